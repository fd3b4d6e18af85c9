/*
 * Builds the AppDatabase when asked, in the style of a Dagger provider. get() takes a Context from
 * the injected provider and passes it, with the module, to provideDatabaseInstance, which calls
 * the module's factory method and rejects a null result. Nothing is cached here, so each get()
 * builds through the module again.
 */
package obviren.carlog.db;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Preconditions;

public final class DatabaseFactory implements Provider<AppDatabase> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  public DatabaseFactory(DatabaseModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    return provideDatabase(module, contextProvider);
  }

  public static DatabaseFactory create(DatabaseModule module,
      Provider<Context> contextProvider) {
    return new DatabaseFactory(module, contextProvider);
  }

  public static AppDatabase provideDatabase(DatabaseModule module, Provider<Context> contextProvider) {
    return provideDatabaseInstance(module, contextProvider.get());
  }

  public static AppDatabase provideDatabaseInstance(DatabaseModule module, Context context) {
    AppDatabase database = module.provideDatabase(context);
    // A null from the module becomes a NullPointerException carrying this message, rather than a
    // null injected downstream.
    Preconditions.checkNotNull(database, "Cannot return null from a non-@Nullable @Provides method");
    return database;
  }
}
