/*
 * Supplies a PDFRenderer by handing seven collaborators to GalleroSdkModule.pdfRenderer: Context,
 * DocumentDraftExtractor, DocumentProcessor, DocumentStoreStrategy, SimpleComposer, Cleaner and
 * SapManager. Each collaborator arrives through its own Provider, held in a final field that the
 * constructor sets once. get() resolves all seven and routes them through the static pdfRenderer,
 * which rejects a null result. No renderer is kept, so repeated get() calls repeat the module
 * call.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.docprocessing.DocumentProcessor;
import io.gallero.sdk.docprocessing.compose.SimpleComposer;
import io.gallero.sdk.docprocessing.draft.DocumentDraftExtractor;
import io.gallero.sdk.persistence.DocumentStoreStrategy;
import io.gallero.sdk.persistence.cleanup.Cleaner;
import io.gallero.sdk.process.PDFRenderer;

import javax.inject.Provider;

public final class GalleroSdkModule_PdfRendererFactory implements Factory<PDFRenderer> {
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<DocumentDraftExtractor> draftExtractorProvider;

  private final Provider<DocumentProcessor> processorProvider;

  private final Provider<DocumentStoreStrategy> storeStrategyProvider;

  /**
   * The renderer is given a SimpleComposer directly, not the BaseComposerFactory built elsewhere
   * in this package.
   */
  private final Provider<SimpleComposer> composerProvider;

  private final Provider<Cleaner> cleanerProvider;

  private final Provider<SapManager> sapManagerProvider;

  /**
   * Parameters, fields and create() arguments must keep the same order. Because all seven provider
   * types differ here, a swap would fail to compile rather than miswire silently.
   */
  public GalleroSdkModule_PdfRendererFactory(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<DocumentDraftExtractor> draftExtractorProvider,
      Provider<DocumentProcessor> processorProvider,
      Provider<DocumentStoreStrategy> storeStrategyProvider,
      Provider<SimpleComposer> composerProvider, Provider<Cleaner> cleanerProvider,
      Provider<SapManager> sapManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.draftExtractorProvider = draftExtractorProvider;
    this.processorProvider = processorProvider;
    this.storeStrategyProvider = storeStrategyProvider;
    this.composerProvider = composerProvider;
    this.cleanerProvider = cleanerProvider;
    this.sapManagerProvider = sapManagerProvider;
  }

  /**
   * All seven providers are resolved before pdfRenderer runs, in the order context, draft
   * extractor, processor, store strategy, composer, cleaner, SapManager. An exception from any of
   * them means no renderer is built.
   */
  @Override
  public PDFRenderer get() {
    return pdfRenderer(module, contextProvider.get(), draftExtractorProvider.get(), processorProvider.get(), storeStrategyProvider.get(), composerProvider.get(), cleanerProvider.get(), sapManagerProvider.get());
  }

  /**
   * Only forwards to the constructor and resolves nothing, so no collaborator is created until
   * get() is first called.
   */
  public static GalleroSdkModule_PdfRendererFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<DocumentDraftExtractor> draftExtractorProvider,
      Provider<DocumentProcessor> processorProvider,
      Provider<DocumentStoreStrategy> storeStrategyProvider,
      Provider<SimpleComposer> composerProvider, Provider<Cleaner> cleanerProvider,
      Provider<SapManager> sapManagerProvider) {
    return new GalleroSdkModule_PdfRendererFactory(module, contextProvider, draftExtractorProvider, processorProvider, storeStrategyProvider, composerProvider, cleanerProvider, sapManagerProvider);
  }

  /**
   * Callers that already hold the seven objects can use this directly. A null from the module
   * becomes a NullPointerException here.
   */
  public static PDFRenderer pdfRenderer(GalleroSdkModule instance, Context context,
      DocumentDraftExtractor draftExtractor, DocumentProcessor processor,
      DocumentStoreStrategy storeStrategy, SimpleComposer composer, Cleaner cleaner,
      SapManager sapManager) {
    return Preconditions.checkNotNullFromProvides(instance.pdfRenderer(context, draftExtractor, processor, storeStrategy, composer, cleaner, sapManager));
  }
}
