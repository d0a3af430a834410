/*
 * Maps states 1 and 2 to themselves; every other value becomes -1.
 */
package unnamed;

public class StateConverter {

	public static final int toValidState(int state) {
		int result = -1;
		switch (state) {
			case 1:
				result = 1;
				break;
			case 2:
				result = 2;
				break;
		}
		return result;
	}
}
