/*
 * Holds one scale's text context by wrapping a DefaultTextContext in a ContextHolder bound to the
 * drawing, and names itself with its DXF type and class names; TextEntity finds these objects by
 * Scale in its scale-context map.
 */
package de.torrino.ac.database;

public class TextObjectContextData extends DbObjectBase<TextObjectContextData, de.torrino.ac.db.context.DefaultTextContext>
{
  public TextObjectContextData(de.torrino.cad.Drawing doc)
  {
    super(doc, new de.torrino.ac.db.context.ContextHolder<>(doc, new de.torrino.ac.db.context.DefaultTextContext()));
  }

  @Override
  protected TextObjectContextData createEmpty(de.torrino.cad.Drawing doc)
  {
    return new TextObjectContextData(doc);
  }

  @Override
  public void accept(DbVisitor visitor)
  {
    visitor.visit(this);
  }

  @Override
  public String getTypeName()
  {
    return "ACDB_TEXTOBJECTCONTEXTDATA_CLASS";
  }

  @Override
  public String getClassName()
  {
    return "AcDbTextObjectContextData";
  }
}
