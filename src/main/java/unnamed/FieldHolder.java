/*
 * Wraps one reflective Field; Guava's checkNotNull makes the constructor throw
 * NullPointerException on null.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.lang.reflect.Field;

/**
 * Holds a field reference
 */
public final class FieldHolder {
    private final Field field;

    public FieldHolder(Field field) {
        Preconditions.checkNotNull(field);
        this.field = field;
    }
}
