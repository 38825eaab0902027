/*
 * Supplies a GenericTextRecognizer from a SapManager and a BlobManager through
 * GalleroSdkModule.provideGenericTextScanner. get() resolves both providers, SapManager first, and
 * passes them through the static method, which rejects a null module result.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sap.SapManager;
import io.gallero.sdk.blob.BlobManager;
import io.gallero.sdk.generictext.GenericTextRecognizer;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideGenericTextScannerFactory implements Factory<GenericTextRecognizer> {
  private final GalleroSdkModule module;

  private final Provider<SapManager> sapManagerProvider;

  private final Provider<BlobManager> blobManagerProvider;

  public GalleroSdkModule_ProvideGenericTextScannerFactory(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    this.module = module;
    this.sapManagerProvider = sapManagerProvider;
    this.blobManagerProvider = blobManagerProvider;
  }

  /**
   * The providers are called again on each invocation, and no recognizer is kept between calls.
   */
  @Override
  public GenericTextRecognizer get() {
    return provideGenericTextScanner(module, sapManagerProvider.get(), blobManagerProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get().
   */
  public static GalleroSdkModule_ProvideGenericTextScannerFactory create(GalleroSdkModule module,
      Provider<SapManager> sapManagerProvider, Provider<BlobManager> blobManagerProvider) {
    return new GalleroSdkModule_ProvideGenericTextScannerFactory(module, sapManagerProvider, blobManagerProvider);
  }

  /**
   * For callers already holding both managers. A null return throws NullPointerException.
   */
  public static GenericTextRecognizer provideGenericTextScanner(GalleroSdkModule instance,
      SapManager sapManager, BlobManager blobManager) {
    return Preconditions.checkNotNullFromProvides(instance.provideGenericTextScanner(sapManager, blobManager));
  }
}
