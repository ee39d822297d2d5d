package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.Drawing;

import unnamed.TrackingWriter;

/**
 * An object that is loaded from a DXF file (with subclass marker 100).
 */
public abstract class DxfObject<T extends DxfObject<T>> extends DbObject<T> {

  protected DxfObject(Drawing drawing) {
    super(drawing);
  }

  @Override
  public void writeDxf(TrackingWriter writer) {
    // Writes the base data followed by this class's subclass marker. Subclasses that pass false
    // write their own markers instead.
    writeWithSubclassMarker(writer, true);
  }

  public void writeWithSubclassMarker(TrackingWriter writer, boolean writeSubclassMarker) {
    super.writeDxf(writer);

    if (writeSubclassMarker) {
      writeOptionalString(writer, getClassName());
    }
  }

  @SuppressWarnings({"CastToConcreteClass", "unchecked"})
  @Override
  protected T createClone(DatabaseSession session, Drawing drawing) {
    return visit(session);
  }

  public abstract void accept(DbVisitor visitor);

  // Returns the name of the type
  @Override
  public String getDisplayName() {
    return getTypeName();
  }

  void setProxyObject(AcProxyObject proxyObject) {
    // The owner is set before the hook runs, so onProxySet already sees the new owner.
    ownerObject = proxyObject;
    onProxySet(proxyObject);
  }

  /**
   * Called when the object became part of a proxy object; the proxy is recorded as its owner.
   */
  protected void onProxySet(AcProxyObject proxyObject) {
    setOwnerHandle(proxyObject == null ? null : proxyObject.getObject());
  }

}
