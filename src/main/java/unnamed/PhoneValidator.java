/*
 * Accepts exactly 11 digits whose first is 1 and second is 3 to 9; the ^ and $ anchors make find()
 * test the whole string.
 */
package unnamed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneValidator {
	private static  Pattern pattern=null;
	private static  Matcher matcher =null;
	
	public static boolean isValidPhone(String Value)
    {
        String phoneRegex = "^[1][3-9]\\d{9}$";
        pattern = Pattern.compile(phoneRegex);
        matcher = pattern.matcher(Value);
        return matcher.find();
    }
}
