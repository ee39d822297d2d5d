/*
 * Collects a block's base point, name and description while reading, defaulting to the origin and
 * empty strings. applyTo copies them, together with the record's entity flags, onto a BlockBegin.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.db.BlockTableRecord;

import unnamed.Point3;

public class EntityProps {

  private final BlockTableRecord document;

  private Point3 units = Point3.ORIGIN;
  private String name = "";
  private String description = "";

  public EntityProps(final BlockTableRecord document) {
    this.document = document;
  }

  public void applyTo(BlockBegin model) {
    model.setBlockFlags(document.getEntities());
    model.setBasePoint(units);
    model.setTypeName(name);
    // The same name serves as both the type name and the external path.
    model.setExternalPath(name);
    model.setDescription(description);
  }

  public void setUnits(final Point3 units) {
    this.units = units;
  }

  public void setDescription(final String description) {
    this.description = description;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public BlockTableRecord getDocument() {
    return document;
  }
}
