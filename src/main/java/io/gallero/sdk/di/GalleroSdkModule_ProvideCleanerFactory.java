/*
 * Creates a Cleaner from a DocumentStoreStrategy and a PageStorageProcessor through
 * GalleroSdkModule.provideCleaner. The two providers are held until get(), which resolves the
 * store strategy first and then the page storage processor before delegating to the static
 * provideCleaner. That static method adds a null check.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.DocumentStoreStrategy;
import io.gallero.sdk.persistence.PageStorageProcessor;
import io.gallero.sdk.persistence.cleanup.Cleaner;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideCleanerFactory implements Factory<Cleaner> {
  private final GalleroSdkModule module;

  /**
   * Also consumed by the PDF renderer, JPEG composer and draft extractor factories in this
   * package; this class itself keeps no instance.
   */
  private final Provider<DocumentStoreStrategy> storeStrategyProvider;

  private final Provider<PageStorageProcessor> pageStorageProcessorProvider;

  public GalleroSdkModule_ProvideCleanerFactory(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> storeStrategyProvider,
      Provider<PageStorageProcessor> pageStorageProcessorProvider) {
    this.module = module;
    this.storeStrategyProvider = storeStrategyProvider;
    this.pageStorageProcessorProvider = pageStorageProcessorProvider;
  }

  /**
   * Each call resolves both providers and invokes the module again. Nothing is cached here.
   */
  @Override
  public Cleaner get() {
    return provideCleaner(module, storeStrategyProvider.get(), pageStorageProcessorProvider.get());
  }

  public static GalleroSdkModule_ProvideCleanerFactory create(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> storeStrategyProvider,
      Provider<PageStorageProcessor> pageStorageProcessorProvider) {
    return new GalleroSdkModule_ProvideCleanerFactory(module, storeStrategyProvider, pageStorageProcessorProvider);
  }

  /**
   * Usable without a factory when both collaborators are at hand; a null from the module throws
   * NullPointerException.
   */
  public static Cleaner provideCleaner(GalleroSdkModule instance,
      DocumentStoreStrategy storeStrategy, PageStorageProcessor pageStorageProcessor) {
    return Preconditions.checkNotNullFromProvides(instance.provideCleaner(storeStrategy, pageStorageProcessor));
  }
}
