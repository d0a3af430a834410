/*
 * Generic lookup that produces a value of T for a reflected Type.
 */
package unnamed;

import java.lang.reflect.Type;

public interface Resolver<T> {
  T resolve(Type type);
}
