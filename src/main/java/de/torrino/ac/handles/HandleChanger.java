package de.torrino.ac.handles;

import de.torrino.ac.database.CopyTarget;
import de.torrino.cad.Drawing;
import de.torrino.cad.ModelAccessor;

/**
 * Keeps the handle index of a drawing in step when a handle gets or changes its value.
 */
public final class HandleChanger {
  private HandleChanger() {
  }

  /**
   * Enters an object into its drawing's handle index once its handle has a value.
   *
   * @param object the object whose handle was assigned
   */
  public static void handleAssigned(final CopyTarget<?> object) {
    // A null object, or one without a drawing, is skipped silently.
    if (object != null && object.getDrawing() != null) {
      ModelAccessor.register(object);
    }
  }

  /**
   * Moves an object to its new handle value in the drawing's handle index.
   *
   * @param drawing       the drawing of the object
   * @param previousValue the handle value before the change
   * @param admin         {@code true} when reading or writing changed the value, which is not reported
   */
  public static void handleChanged(final Drawing drawing, final long previousValue, final boolean admin) {
    if (drawing != null) {
      // A null drawing has no index to update, so nothing is done; admin is passed on unchanged.
      ModelAccessor.renumber(drawing, previousValue, admin);
    }
  }
}
