package unnamed;

import android.content.Context;

/**
 * Looks the management client's resources up by name, so they can ship with the app that embeds
 * it. init must run before the first lookup; a name the app does not hold gives 0 or null.
 */
public final class Config {
	private static Context context;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
	}

	private static int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getString(String name) {
		int id = getId(name, "string");
		return id == 0 ? null : context.getString(id);
	}

	public static int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public static int getViewId(String name) {
		return getId(name, "id");
	}
}
