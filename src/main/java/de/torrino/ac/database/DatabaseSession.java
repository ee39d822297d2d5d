package de.torrino.ac.database;

import de.torrino.cad.Drawing;

import java.util.function.BiConsumer;

/**
 * A copy of objects into a target drawing: it remembers which source handle went to which copy and
 * hands references to their copies, now or once they are created.
 */
public interface DatabaseSession extends AutoCloseable {
  /**
   * How a referenced object is copied.
   */
  enum CreateMode {
    /** Only a copy made for another reason is used; none is created. */
    DontCreate,
    /** One copy is shared by all references; an equal object of the target may stand in. */
    SharedCreate,
    /** A fresh copy is made for this reference. */
    SeparateCreate
  }

  /**
   * Returns the drawing the copies go to.
   */
  Drawing getDrawing();

  /**
   * Returns the handle of the copy of the source, or {@code null} when there is none yet.
   */
  Handle mapHandle(Handle source);

  /**
   * Returns the copy of an object, or the object itself where no copy is needed.
   */
  <T extends CopyTarget<?>> T mapObject(T target);

  /**
   * Records that the destination is the copy of the source.
   */
  void registerClone(Handle source, Handle destination);

  /**
   * Returns the block to use for a block of the source drawing.
   */
  BlockBegin mapBlock(BlockBegin source);

  /**
   * Asks for the copy of a referenced object; the listener gets it once it exists.
   */
  void cloneHandle(Handle source, CreateMode copyMode, CloneListener listener);

  /**
   * Calls the listener once the copy of the source and all it needs are complete.
   */
  void finishCloning(Handle source, CloneFinishListener listener);

  /**
   * Redeclared without the checked exception of AutoCloseable, so a try-with-resources block over
   * a session needs no catch.
   */
  @Override
  void close();

  /**
   * Tells whether handles of copies differ from their sources.
   */
  boolean needsRemapping();

  /**
   * Returns the drawing the copies go to.
   */
  default Drawing getTarget() {
    return getDrawing();
  }

  /**
   * Tells whether copies keep the handle values of their sources.
   */
  default boolean keepsHandles() {
    // By default copies get new handle values; sessions that keep the source values override this.
    return false;
  }

  /**
   * Returns the copy already made of an object, or {@code null}.
   */
  @SuppressWarnings("unchecked")
  default <T extends CopyTarget<?>> T lookup(final T source) {
    final Handle copy = mapHandle(source.getHandle());
    // A source without a copy yet gives null; otherwise the copy's owner is cast without a check
    // to the source's type.
    return copy == null ? null : (T) copy.getOwner();
  }

  /**
   * Asks for the copy of a possibly {@code null} reference.
   */
  default void copyReference(final Handle source, final CreateMode mode, final CloneListener listener) {
    // A null reference is skipped, so the listener is never called for it.
    if (source != null) {
      cloneHandle(source, mode, listener);
    }
  }

  /**
   * Asks for the copy of a possibly {@code null} object; the listener gets the source handle and
   * the copied object.
   */
  @SuppressWarnings("unchecked")
  default <T extends CopyTarget<?>> void copyReference(final T source, final CreateMode mode, final BiConsumer<Handle, T> listener) {
    if (source != null) {
      // The listener gets the source handle and the copy's owner, cast unchecked to the source's
      // type.
      cloneHandle(source.getHandle(), mode, (original, copy) -> listener.accept(original, (T) copy.getOwner()));
    }
  }
}
