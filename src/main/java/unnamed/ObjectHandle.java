/*
 * Callback that receives a resolved Handle through its single method, so a lambda can implement
 * it.
 */
package unnamed;

import de.torrino.ac.database.Handle;

@FunctionalInterface
public interface ObjectHandle {
  void resolveTo(Handle object);
}
