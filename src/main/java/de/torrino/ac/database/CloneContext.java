package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.util.debug.Debug;

/**
 * Clone session which keeps all objects within the same document without remapping.
 */
public class CloneContext implements DatabaseSession {
  private final Drawing document;

  /**
   * Constructor for a clone context in the passed document
   * @param document the document
   */
  public CloneContext(Drawing document) {
    this.document = document;
  }

  @Override
  public Drawing getDrawing() {
    return document;
  }

  @Override
  public Handle mapHandle(Handle source) {
    // No remapping
    return source;
  }

  @Override
  public <T extends CopyTarget<?>> T mapObject(T target) {
    // No remapping
    return target;
  }

  @Override
  public void registerClone(Handle source, Handle destination) {
    // Source and destination handle must be the same!
    Debug.check(source == destination);
  }

  @Override
  public BlockBegin mapBlock(BlockBegin source) {
    // No expanding of BlockReferences
    return source;
  }

  @Override
  public void cloneHandle(Handle source, DatabaseSession.CreateMode copyMode, CloneListener listener) {
    if (copyMode == DatabaseSession.CreateMode.SeparateCreate) {
      // Only SeparateCreate makes a real copy, through the owner in this same document; all other
      // modes report the source as its own clone.
      listener.createdClone(source, source.getOwner().cloneInto(this).getHandle());
    } else {
      listener.createdClone(source, source);
    }
  }

  @Override
  public void finishCloning(Handle source, CloneFinishListener listener) {
    // The clone is the source itself
    Handle newHandle = source;
    // The listener receives the same handle as both original and clone.
    listener.finishedCloning(source, newHandle, this);
  }

  public void release() {
    // No op
  }

  @Override
  public void close() {
    // Nothing is held, so closing only calls the empty release.
    release();
  }

  @Override
  public boolean needsRemapping() {
    // False matches the identity mapping of every method above.
    return false;
  }
}
