/*
 * Provides the ResultStorage<GenericDocument> that the repository factory consumes, using only the
 * module's no-argument provideGenericDocumentResultStorage plus a null check.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.genericdocument.entity.GenericDocument;
import io.gallero.sdk.ui.result.ResultStorage;

public final class GalleroSdkModule_ProvideGenericDocumentResultStorageFactory implements Factory<ResultStorage<GenericDocument>> {
  private final GalleroSdkModule module;

  public GalleroSdkModule_ProvideGenericDocumentResultStorageFactory(GalleroSdkModule module) {
    this.module = module;
  }

  /**
   * With no dependencies to resolve, each call goes straight to the module and builds a storage
   * again.
   */
  @Override
  public ResultStorage<GenericDocument> get() {
    return provideGenericDocumentResultStorage(module);
  }

  public static GalleroSdkModule_ProvideGenericDocumentResultStorageFactory create(
      GalleroSdkModule module) {
    return new GalleroSdkModule_ProvideGenericDocumentResultStorageFactory(module);
  }

  /**
   * A null storage is rejected with NullPointerException before it can reach the repository.
   */
  public static ResultStorage<GenericDocument> provideGenericDocumentResultStorage(
      GalleroSdkModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideGenericDocumentResultStorage());
  }
}
