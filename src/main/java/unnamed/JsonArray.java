package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Ordered list of elements. The scalar accessors only work on a one-element array and delegate to
 * that element. Any other size, including empty, throws IllegalStateException.
 */
public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
    private final List<JsonElement> values = new ArrayList<JsonElement>();

    /**
     * Adds the specified element to self.
     *
     * @param e the element that needs to be added to the array.
     */
    public void add(JsonElement e) {
        // Null is stored as JsonNull.INSTANCE, so iteration never yields null.
        if (e == null) {
            e = JsonNull.INSTANCE;
        }
	    values.add(e);
    }

    /*Returns an iterator to navigate the elements of the array. Since the array is an ordered list,
    * the iterator navigates the elements in the order they were inserted.
    */
    @Override
    public Iterator<JsonElement> iterator() {
        return values.iterator();
    }

    @Override
    public Number asNumber() {
	    if (values.size() == 1) {
		    return values.get(0).asNumber();
	    } else {
		    throw new IllegalStateException();
	    }
    }

    @Override
    public String asString() {
	    if (values.size() == 1) {
		    return values.get(0).asString();
	    } else {
		    throw new IllegalStateException();
	    }
    }

    @Override
    public double asDouble() {
        if (values.size() == 1) {
            return values.get(0).asDouble();
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public long asLong() {
        if (values.size() == 1) {
            return values.get(0).asLong();
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public int asInt() {
        if (values.size() == 1) {
            return values.get(0).asInt();
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public boolean asBoolean() {
        if (values.size() == 1) {
            return values.get(0).asBoolean();
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash follow the element list, so order matters: [1,2] and [2,1] are not
        // equal.
        return o == this || o instanceof JsonArray && ((JsonArray) o).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
