package de.torrino.ac.database;

import static de.torrino.cad.DrawingOptions.ReadMode.ReadForWriting;

import de.torrino.cad.Drawing;

import unnamed.ParseContext;

/**
 * An entity, which can carry data from a read session to rewrite it.
 *
 */
public abstract class WritableEntity<T extends WritableEntity<T>> extends ExtDataEntity<T> {

  protected WritableEntity(Drawing aZeichnung) {
    super(aZeichnung);
  }

  /**
   * Only readable when reading for writing.
   */
  @Override
  protected boolean isReadable(ParseContext aParseContext) {
    // The entity reads its data only when reading for writing; in every other mode this is false.
    return aParseContext.getReadMode() == ReadForWriting;
  }

  @Override
  public void accept(DbVisitor aBesucher) {
    aBesucher.visit(this);
  }
}
