/*
 * Builds an IdCardScanner by passing a SapManager and a BlobManager to
 * GalleroSdkModule.provideIdCardScanner. The two providers are stored at construction. get()
 * resolves them in that order and routes them through the static null-checking method.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.idcardscanner.IdCardScanner;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideIdCardScannerFactory implements Factory<IdCardScanner> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvideIdCardScannerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  /**
   * Each call resolves both managers before the module runs; an exception from either provider
   * means no scanner is built.
   */
  @Override
  public IdCardScanner get() {
    return provideIdCardScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  /**
   * Wiring entry point that forwards to the constructor without resolving anything.
   */
  public static GalleroSdkModule_ProvideIdCardScannerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvideIdCardScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  /**
   * A null scanner from the module becomes a NullPointerException.
   */
  public static IdCardScanner provideIdCardScanner(GalleroSdkModule instance, SapManager sapManager,
      BlobManager blobManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideIdCardScanner(sapManager, blobManager));
  }
}
