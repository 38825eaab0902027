/*
 * Builds the DocumentStoreStrategy that the cleaner, JPEG composer, draft extractor and PDF
 * renderer factories in this package take as input. Context and SharedPreferences come from two
 * providers. get() resolves them in that order and calls
 * GalleroSdkModule.provideDocumentStoreStrategy through the static method, which enforces a
 * non-null result.
 */
package io.gallero.sdk.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.persistence.DocumentStoreStrategy;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideDocumentStoreStrategyFactory implements Factory<DocumentStoreStrategy> {
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  private final Provider<SharedPreferences> preferencesProvider;

  public GalleroSdkModule_ProvideDocumentStoreStrategyFactory(GalleroSdkModule module,
      Provider<Context> contextProvider, Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * No strategy is retained here, so whether those consumers share one strategy depends on the
   * Provider they are given, not on this class.
   */
  @Override
  public DocumentStoreStrategy get() {
    return provideDocumentStoreStrategy(module, contextProvider.get(), preferencesProvider.get());
  }

  public static GalleroSdkModule_ProvideDocumentStoreStrategyFactory create(
      GalleroSdkModule module, Provider<Context> contextProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new GalleroSdkModule_ProvideDocumentStoreStrategyFactory(module, contextProvider, preferencesProvider);
  }

  /**
   * A null strategy from the module throws NullPointerException here, before any dependent factory
   * can receive it.
   */
  public static DocumentStoreStrategy provideDocumentStoreStrategy(GalleroSdkModule instance,
      Context context, SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideDocumentStoreStrategy(context, preferences));
  }
}
