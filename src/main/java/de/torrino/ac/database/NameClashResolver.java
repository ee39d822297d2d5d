/*
 * Decides how a clash between names of blocks, layers, text styles, coordinate systems and
 * viewports is handled, returning a ClashResult for each. Two shared resolvers are built on
 * ResolverAdapter through its resolveKind hook: NO_CLASH reports no clash for every entity, and
 * STRICT follows the entity's own ClashKind. A forbidden clash under STRICT throws
 * InvalidVersionException with the entity's display name and entry name.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.cad.InvalidVersionException;

public interface NameClashResolver {
  ClashResult resolveClash(BlockBegin block);

  ClashResult resolveClash(BlockTableRecord block);

  ClashResult resolveClash(DbRecord layer);

  ClashResult resolveClash(TextStyleRecord textstyle);

  ClashResult resolveClash(UcsRecord ucs);

  ClashResult resolveClash(ViewportEntity vp, boolean isEmbedded);

  NameClashResolver NO_CLASH = new ResolverAdapter() {
    @Override
    protected ClashResult resolveKind(NamedEntity entity) {
      return ClashResult.NoClash;
    }
  };

  NameClashResolver STRICT = new ResolverAdapter() {
    @Override
    protected ClashResult resolveKind(NamedEntity entity) {
      switch (entity.getClashKind()) {
        case NoClash:
          return ClashResult.NoClash;
        case AllowedClash:
          return ClashResult.AllowedClash;
        case ForbiddenClash:
          // The cast requires the entity to implement CopyTarget; one that does not fails with a
          // ClassCastException before the exception is built.
          throw new InvalidVersionException("err!NameClash", ((CopyTarget) entity).getDisplayName(), entity.getEntryName());
        default:
          return ClashResult.NoClash;
      }
    }
  };

  // ============ Contents ===========

  enum ClashResult {
    NoClash,
    AllowedClash,
    Renamed,
    SubstituteOld,
    SubstituteStandard
  }
}
