/*
 * Maps a reflected Field to a string name, one call per field.
 */
package unnamed;

import java.lang.reflect.Field;

public interface FieldNameTranslator {
	
	String translateName(Field field);
	
}
