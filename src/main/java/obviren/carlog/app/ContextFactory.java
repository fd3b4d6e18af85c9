/*
 * Supplies the Context held by an AppModule as a javax.inject Provider. The get, provideContext
 * and proxyGetContext methods all end in the same call, which throws with the given message when
 * the module holds null.
 */
package obviren.carlog.app;

import android.content.Context;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ContextFactory implements Provider<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static ContextFactory create(AppModule module) {
    return new ContextFactory(module);
  }

  public static Context provideContext(AppModule instance) {
    return proxyGetContext(instance);
  }

  public static Context proxyGetContext(AppModule instance) {
    return Preconditions.checkNotNull(instance.getContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
