package de.torrino.ac.io.dwg;

import de.torrino.ac.database.Handle;

import java.util.Comparator;

/**
 * A simple handle/location index
 */
public class HandleLocation {
  /**
   * Sort comparator by handle
   */
  public static final Comparator<HandleLocation> BY_HANDLE =
          (m, m1) -> Handle.HANDLE_COMPARATOR.compare(m.handle, m1.handle);

  /**
   * Sort comparator by position
   */
  public static final Comparator<HandleLocation> BY_LOCATION =
          (m, m1) -> Handle.HANDLE_COMPARATOR.compare(m.location, m1.location);

  /**
   * Package-private so the comparators can read the fields directly. Both values are fixed after
   * construction.
   */
  final long handle;
  final long location;

  /**
   * Creates new handle/location index pair
   *
   * @param handle   the handle
   * @param location the file position
   */
  public HandleLocation(long handle, long location) {
    this.handle = handle;
    this.location = location;
  }

  @Override
  public String toString() {
    // The handle is printed in hex, the location in decimal.
    return "HandleLocation{" +
            "handle=" + Handle.toHexString(handle) +
            ", location=" + location +
            '}';
  }
}
