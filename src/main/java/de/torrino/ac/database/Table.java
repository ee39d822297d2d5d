package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;
import de.torrino.cad.Drawing;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * The reactor (IMAGEDEF_REACTOR) that links an image definition to an image entity using it. Its owner is the
 * image entity; it carries only a class version (group 90).
 */
public class Table extends DxfObject<Table> {
  /**
   * Used when no group 90 is read.
   */
  private int classVersion = 2;

  public Table(final Drawing drawing) {
    super(drawing);
  }

  /**
   * Returns the class version.
   */
  public int getClassVersion() {
    return classVersion;
  }

  /**
   * Sets the class version.
   */
  public void setClassVersion(final int classVersion) {
    this.classVersion = classVersion;
  }

  @Override
  protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
    super.copyFrom(source, session);
    // The source must be a Table; any other type throws ClassCastException.
    classVersion = ((Table) source).classVersion;
  }

  @Override
  public boolean readInt(final short code, final int value, final ParseContext context) {
    // Group 90 counts only inside the reactor's subclass section; elsewhere it goes to the
    // superclass.
    if (code == 90 && context.isSubclass("AcDbRasterImageDefReactor")) {
      classVersion = value;
      return true;
    }
    return super.readInt(code, value, context);
  }

  @Override
  public void writeDxf(final TrackingWriter writer) {
    // Inherited groups come first, then the class version as group 90.
    super.writeDxf(writer);
    writer.writeInt(90, classVersion);
  }

  @Override
  public String getClassName() {
    return "AcDbRasterImageDefReactor";
  }

  @Override
  public String getTypeName() {
    return "IMAGEDEF_REACTOR";
  }

  @Override
  public void accept(final DbVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected Table createEmpty(final Drawing drawing) {
    return new Table(drawing);
  }

  /**
   * A reactor belongs to one image; copies are always made.
   */
  @Override
  public Table createFromDocument(final Drawing drawing) {
    return null;
  }
}
