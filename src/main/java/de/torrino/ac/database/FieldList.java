/*
 * Keeps the list of a drawing's Field objects. Copying rebuilds the list through the database
 * session. Writing emits the field count and then one handle per field.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;
import de.torrino.cad.Drawing;

import java.util.ArrayList;
import java.util.List;

import unnamed.TrackingWriter;

/**
 * The list of all fields of a drawing (FIELDLIST).
 */
public class FieldList extends DxfObject<FieldList> {
  /**
   * getFields returns this list itself, so callers add and remove fields on it directly.
   */
  private final List<Field> fields = new ArrayList<>();

  public FieldList(final Drawing drawing) {
    super(drawing);
  }

  /**
   * Returns the fields.
   */
  public List<Field> getFields() {
    return fields;
  }

  @Override
  protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
    super.copyFrom(source, session);
    for (final Field field : ((FieldList) source).fields) {
      // The copy is appended in the callback rather than here, so the list holds only the fields
      // the session hands back, in the order it calls back.
      session.copyReference(field, DatabaseSession.CreateMode.DontCreate, (original, copy) -> fields.add(copy));
    }
  }

  @Override
  public void writeDxf(final TrackingWriter writer) {
    super.writeDxf(writer);
    // The count comes first so readers know how many 330 handle groups follow; two fields give
    // 90=2 and then two 330 groups.
    writer.writeInt(90, fields.size());
    for (final Field field : fields) {
      writer.writeObjectHandle(330, field.getHandle());
    }
    writeData(writer);
  }

  @Override
  public String getClassName() {
    return "AcDbFieldList";
  }

  @Override
  public String getTypeName() {
    return "FIELDLIST";
  }

  @Override
  public void accept(final DbVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected FieldList createEmpty(final Drawing drawing) {
    return new FieldList(drawing);
  }

  /**
   * A field list is not looked up in the target drawing; copies are always made.
   */
  @Override
  public FieldList createFromDocument(final Drawing drawing) {
    return null;
  }
}
