package unnamed;

import android.content.Context;

/**
 * Keeps the application context for the MDM client's lookups of its own resources by name.
 */
public final class AppInitializer {
	public static String certificatePath;
	private static Context appContext;

	public static void initialize(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Id of the string resource of that name, 0 when the app has none. */
	public static int getResourceId(String name) {
		if (appContext == null) {
			return 0;
		}
		return appContext.getResources().getIdentifier(name, "string", appContext.getPackageName());
	}
}
