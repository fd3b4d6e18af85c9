/*
 * Holds the Android Context that ContextFactory hands out to the component.
 */
package obviren.carlog.app;

import android.content.Context;

class AppModule {
	private final Context context;

	AppModule(Context context) {
		this.context = context;
	}

	Context getContext() {
		return context;
	}
}
