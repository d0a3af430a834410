package unnamed;

/**
 * Gets the answer of an EmmAuth request; type is the RequestThread request type.
 */
public interface EmmCallback {
  void onResult(String json, int type);
}
