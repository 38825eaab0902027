/*
 * Creates the JpegComposer that the BaseComposerFactory factory in this package takes as input. It
 * calls GalleroSdkModule.provideJpegComposer with a DocumentStoreStrategy and a PageFileStorage.
 * get() resolves the strategy first, then the file storage, and delegates through the static
 * method's null check.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.docprocessing.compose.JpegComposer;
import io.gallero.sdk.persistence.DocumentStoreStrategy;
import io.gallero.sdk.persistence.PageFileStorage;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideJpegComposerFactory implements Factory<JpegComposer> {
  private final GalleroSdkModule module;

  private final Provider<DocumentStoreStrategy> storeStrategyProvider;

  /**
   * PageFileStorage is used only by this composer among the factories here.
   */
  private final Provider<PageFileStorage> pageFileStorageProvider;

  public GalleroSdkModule_ProvideJpegComposerFactory(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> storeStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    this.module = module;
    this.storeStrategyProvider = storeStrategyProvider;
    this.pageFileStorageProvider = pageFileStorageProvider;
  }

  /**
   * Both providers are resolved on every call, and the module is asked for a new composer each
   * time.
   */
  @Override
  public JpegComposer get() {
    return provideJpegComposer(module, storeStrategyProvider.get(), pageFileStorageProvider.get());
  }

  public static GalleroSdkModule_ProvideJpegComposerFactory create(GalleroSdkModule module,
      Provider<DocumentStoreStrategy> storeStrategyProvider,
      Provider<PageFileStorage> pageFileStorageProvider) {
    return new GalleroSdkModule_ProvideJpegComposerFactory(module, storeStrategyProvider, pageFileStorageProvider);
  }

  /**
   * Direct construction path; a null from the module throws NullPointerException before the
   * composer reaches BaseComposerFactory.
   */
  public static JpegComposer provideJpegComposer(GalleroSdkModule instance,
      DocumentStoreStrategy storeStrategy, PageFileStorage pageFileStorage) {
    return Preconditions.checkNotNullFromProvides(instance.provideJpegComposer(storeStrategy, pageFileStorage));
  }
}
