/*
 * Produces a ResultRepository<Object> from a ResultStorage<GenericDocument> via
 * GalleroSdkModule.provideGenericDocumentResultRepository. The storage comes from a provider whose
 * type matches what the result storage factory in this package yields. get() resolves it and
 * forwards it through the static method's null check.
 */
package io.gallero.sdk.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.genericdocument.entity.GenericDocument;
import io.gallero.sdk.ui.result.ResultRepository;
import io.gallero.sdk.ui.result.ResultStorage;

import javax.inject.Provider;

/**
 * The repository is typed to Object while its storage is typed to GenericDocument; injection sites
 * must request ResultRepository<Object> to receive it.
 */
public final class GalleroSdkModule_ProvideGenericDocumentResultRepositoryFactory implements Factory<ResultRepository<Object>> {
  private final GalleroSdkModule module;

  private final Provider<ResultStorage<GenericDocument>> storageProvider;

  public GalleroSdkModule_ProvideGenericDocumentResultRepositoryFactory(
      GalleroSdkModule module, Provider<ResultStorage<GenericDocument>> storageProvider) {
    this.module = module;
    this.storageProvider = storageProvider;
  }

  /**
   * The storage is resolved before the module runs, so an exception in the storage provider
   * prevents repository construction.
   */
  @Override
  public ResultRepository<Object> get() {
    return provideGenericDocumentResultRepository(module, storageProvider.get());
  }

  public static GalleroSdkModule_ProvideGenericDocumentResultRepositoryFactory create(
      GalleroSdkModule module, Provider<ResultStorage<GenericDocument>> storageProvider) {
    return new GalleroSdkModule_ProvideGenericDocumentResultRepositoryFactory(module, storageProvider);
  }

  /**
   * A null repository from the module becomes a NullPointerException here.
   */
  public static ResultRepository<Object> provideGenericDocumentResultRepository(
      GalleroSdkModule instance, ResultStorage<GenericDocument> storage) {
    return Preconditions.checkNotNullFromProvides(instance.provideGenericDocumentResultRepository(storage));
  }
}
