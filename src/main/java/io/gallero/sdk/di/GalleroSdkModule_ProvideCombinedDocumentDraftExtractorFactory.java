/*
 * Provides a CombinedDocumentDraftExtractor built by
 * GalleroSdkModule.provideCombinedDocumentDraftExtractor from a DocumentStoreStrategy and
 * SharedPreferences. get() resolves the store strategy, then the preferences, and forwards both
 * through the static method, which turns a null module result into an exception.
 */
package io.gallero.sdk.di;

import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.docprocessing.draft.CombinedDocumentDraftExtractor;
import io.gallero.sdk.persistence.DocumentStoreStrategy;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory implements Factory<CombinedDocumentDraftExtractor> {
  private final GalleroSdkModule module;

  private final Provider<DocumentStoreStrategy> storeStrategyProvider;

  /**
   * Same SharedPreferences type that feeds the DocumentStoreStrategy factory, so both may read
   * from one preferences source, depending on what the provider returns.
   */
  private final Provider<SharedPreferences> preferencesProvider;

  public GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory(
      GalleroSdkModule module, Provider<DocumentStoreStrategy> storeStrategyProvider,
      Provider<SharedPreferences> preferencesProvider) {
    this.module = module;
    this.storeStrategyProvider = storeStrategyProvider;
    this.preferencesProvider = preferencesProvider;
  }

  /**
   * Provider order is fixed: storage strategy first, preferences second. A failure in the first
   * prevents the second from being requested.
   */
  @Override
  public CombinedDocumentDraftExtractor get() {
    return provideCombinedDocumentDraftExtractor(module, storeStrategyProvider.get(), preferencesProvider.get());
  }

  public static GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory create(
      GalleroSdkModule module, Provider<DocumentStoreStrategy> storeStrategyProvider,
      Provider<SharedPreferences> preferencesProvider) {
    return new GalleroSdkModule_ProvideCombinedDocumentDraftExtractorFactory(module, storeStrategyProvider, preferencesProvider);
  }

  /**
   * Static route for callers holding both dependencies. A null from the module becomes a
   * NullPointerException.
   */
  public static CombinedDocumentDraftExtractor provideCombinedDocumentDraftExtractor(
      GalleroSdkModule instance, DocumentStoreStrategy storeStrategy,
      SharedPreferences preferences) {
    return Preconditions.checkNotNullFromProvides(instance.provideCombinedDocumentDraftExtractor(storeStrategy, preferences));
  }
}
