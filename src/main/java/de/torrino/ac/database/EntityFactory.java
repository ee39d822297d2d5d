package de.torrino.ac.database;

import de.torrino.cad.Drawing;

/**
 * Interface for objects, creating entities for a database.
 */
public interface EntityFactory extends EntityResolver {
  SymbolTableRecordBase<?> createSetting(Drawing owner, String name);

  DxfObject<?> createPropertyHolder(Drawing owner, String name);

  DbObject createProperty(Drawing owner, String name);

}
