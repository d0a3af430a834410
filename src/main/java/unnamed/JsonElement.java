/*
 * Every accessor throws UnsupportedOperationException naming the runtime class, so a subclass
 * overrides only the conversions that fit its value. JsonNull overrides none, so for example
 * JsonNull.INSTANCE.asInt() fails with the message "JsonNull".
 */
package unnamed;

/**
 * A JSON value. The scalar accessors throw unless a subclass holds that kind of value.
 */
public abstract class JsonElement {

    public Number asNumber() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public String asString() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public double asDouble() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public long asLong() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public int asInt() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }

    public boolean asBoolean() {
        throw new UnsupportedOperationException(getClass().getSimpleName());
    }
}
