/*
 * Supplies a ComposerCache by passing a Context from its provider to
 * GalleroSdkModule.provideComposerCache, with a null check on the result.
 */
package io.gallero.sdk.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.gallero.sdk.docprocessing.compose.ComposerCache;

import javax.inject.Provider;

public final class GalleroSdkModule_ProvideComposerCacheFactory implements Factory<ComposerCache> {
  private final GalleroSdkModule module;

  private final Provider<Context> contextProvider;

  public GalleroSdkModule_ProvideComposerCacheFactory(GalleroSdkModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  /**
   * The context is resolved on every call, and the module builds the cache again each time.
   */
  @Override
  public ComposerCache get() {
    return provideComposerCache(module, contextProvider.get());
  }

  public static GalleroSdkModule_ProvideComposerCacheFactory create(GalleroSdkModule module,
      Provider<Context> contextProvider) {
    return new GalleroSdkModule_ProvideComposerCacheFactory(module, contextProvider);
  }

  /**
   * A null from the module is rejected with a NullPointerException instead of being injected.
   */
  public static ComposerCache provideComposerCache(GalleroSdkModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideComposerCache(context));
  }
}
