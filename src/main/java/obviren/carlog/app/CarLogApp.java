/*
 * Builds the app-wide component once in onCreate and exposes it statically, so getComponent
 * returns null until onCreate has run.
 */
package obviren.carlog.app;

import android.app.Application;

public class CarLogApp extends Application{

	private static AppComponent component;

	private void initComponent() {
		component = DaggerAppComponent.builder()
				.appModule(new AppModule(this))
				.build();
	}

	public static AppComponent getComponent(){
	    return component;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		initComponent();
	}
}
