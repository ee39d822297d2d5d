package de.torrino.ac.io.dwg;

import de.torrino.ac.database.Handle;

/**
 * Reference to a handle.
 */
public final class HandleReference {

  /**
   * Immutable: type and handle are fixed at construction.
   */
  private final Handle.ReferenceType type;

  private final long handle;

  /**
   * Creates a new {@code HandleReference} object.
   *
   * @param type the nature of the reference
   * @param handle the referenced handle value
   */
  HandleReference(final Handle.ReferenceType type, final long handle) {
    this.type = type;
    this.handle = handle;
  }

  /**
   * Gets the reference type.
   * @return the type as defined in {@link Handle.ReferenceType}
   */
  public Handle.ReferenceType getType() {
    return this.type;
  }

  /**
   * Gets the referenced handle.
   *
   * @return the handle
   */
  public long getHandle() {
    return this.handle;
  }

  @Override
  public String toString() {
    // The handle prints in hex, for example "SoftPointerReference, 1f" for handle 0x1f.
    return String.format("%s, %x", this.type, this.handle);
  }
}
