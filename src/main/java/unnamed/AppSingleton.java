/*
 * One instance is created eagerly and is reachable only through getInstance.
 */
package unnamed;

public final class AppSingleton {

	private static AppSingleton instance = new AppSingleton();

	private AppSingleton() {
	}

	public static AppSingleton getInstance() {
		return instance;
	}
}
