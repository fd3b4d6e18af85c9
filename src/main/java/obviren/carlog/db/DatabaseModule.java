/*
 * Dagger module that supplies the AppDatabase built by AppDatabase.buildDatabase, marked
 * @Singleton.
 */
package obviren.carlog.db;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class DatabaseModule {
	@Provides
	@Singleton
	AppDatabase provideDatabase(Context context) {
		return AppDatabase.buildDatabase(context);
	}

}
