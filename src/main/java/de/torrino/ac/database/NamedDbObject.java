/*
 * Stores a name for a database object, copies it along in copyFrom, and exposes it as the entry
 * name and as the "infNAMEDname" property. A rename fires a change event only when the name really
 * changes. The clash kind is forbidden whenever isClashingWith matches the current name.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.Drawing;

import java.util.function.Consumer;

/**
 * Database object with a name.
 */
public abstract class NamedDbObject<T extends NamedDbObject<T>> extends DxfObject<T> implements NamedEntity {
  /**
   * The name.
   */
  private String name;

  protected NamedDbObject(Drawing drawing) {
    this("", drawing);
  }

  protected NamedDbObject(String name, Drawing drawing) {
    super(drawing);

    this.name = name;
  }

  @Override
  protected void copyFrom(CopyTarget<?> src, DatabaseSession session) {
    super.copyFrom(src, session);

    name = ((NamedDbObject) src).name;
  }

  @Override
  public String getEntryName() {
    return name;
  }

  @Override
  public void rename(String newName) {
    // newName must not be null. Renaming "A" to "A" returns without firing a change.
    if (!newName.equals(name)) {
      String oldName = name;
      name = newName;
      fireChange("ac.namedObject.name", oldName, newName);
    }
  }

  @Override
  public void collectProperties(Consumer<Property> consumer) {
    super.collectProperties(consumer);

    consumer.accept(PropertyFactory.create("infNAMEDname", name));
  }

  @Override
  public ClashKind getClashKind() {
    return isClashingWith(getEntryName()) ? ClashKind.ForbiddenClash : ClashKind.NoClash;
  }

  // helpers

  public static boolean isNameTaken(Drawing drawing, String dictionaryName, String name) {
    // A missing objects section or dictionary means the name counts as free. The name is taken
    // only when the dictionary returns a non-null entry.
    ObjectsSection objects = drawing.getObjects();
    if (objects == null) return false;

    Dictionary dict = objects.getDictionary(dictionaryName);
    if (dict == null) return false;

    Object object = dict.getEntryObject(name);
    return object != null;
  }
}
