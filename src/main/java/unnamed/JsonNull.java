package unnamed;

/**
 * The JSON null value; JsonArray stores it in place of null.
 */
public final class JsonNull extends JsonElement {
    public static final JsonNull INSTANCE = new JsonNull();

    private JsonNull() {
    }
}
