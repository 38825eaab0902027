/*
 * Builds an OpticalCharacterRecognizer by passing a Context, SapManager, TextRecognition and
 * BlobManager to GalleroSdkModule.ocrRecogniser. The instance holds the module plus one Provider
 * per argument. get() resolves those providers and delegates to the static ocrRecogniser, which
 * callers already holding the four objects can also call directly. Nothing is stored between
 * calls, so every get() asks the module again.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.ocr.OpticalCharacterRecognizer;
import io.gallero.sdk.ocr.process.TextRecognition;

import javax.inject.Provider;

public final class GalleroSdkModule_OcrRecogniserFactory implements Factory<OpticalCharacterRecognizer> {
  /**
   * Module whose ocrRecogniser method does the real construction; the same module object serves
   * every get() call.
   */
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<TextRecognition> textRecognitionProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_OcrRecogniserFactory(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<SapManager> sapManagerProvider,
      Provider<TextRecognition> textRecognitionProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sapManagerProvider = sapManagerProvider;
    this.textRecognitionProvider = textRecognitionProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  /**
   * Providers are resolved left to right (context, SapManager, text recognition, blob manager)
   * before the module runs, so a provider that throws stops construction before ocrRecogniser is
   * reached.
   */
  @Override
  public OpticalCharacterRecognizer get() {
    return ocrRecogniser(module, contextProvider.get(), sapManagerProvider.get(), textRecognitionProvider.get(), blobManagerProvider.get());
  }

  public static GalleroSdkModule_OcrRecogniserFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<SapManager> sapManagerProvider,
      Provider<TextRecognition> textRecognitionProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_OcrRecogniserFactory(module, contextProvider, sapManagerProvider, textRecognitionProvider, blobManagerProvider);
  }

  /**
   * checkNotNullFromProvides turns a null from the module into a NullPointerException at this
   * point instead of passing null on to the classes that receive the recognizer.
   */
  public static OpticalCharacterRecognizer ocrRecogniser(GalleroSdkModule instance, Context context,
      SapManager sapManager, TextRecognition textRecognition, BlobManager blobManager) {
    return Preconditions.checkNotNullFromProvides(instance.ocrRecogniser(context, sapManager, textRecognition, blobManager));
  }
}
