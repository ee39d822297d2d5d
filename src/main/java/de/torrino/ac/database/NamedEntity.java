package de.torrino.ac.database;

public interface NamedEntity {
  /**
   * Returns the name of this entity.
   *
   * @return the name of this entity.
   */
  String getEntryName();

  /**
   * Returns the name of this entity; the same as {@link #getEntryName()}.
   */
  default String getName() {
    return getEntryName();
  }

  /**
   * Renames this entity.
   *
   * @param name the new name.
   */
  void rename(String name);

  /**
   * NameClashResolver.STRICT throws for ForbiddenClash and passes the other kinds through.
   */
  ClashKind getClashKind();

  boolean isClashingWith(String name);

  // ============ Contents ===========

  enum ClashKind {
    NoClash,
    AllowedClash,
    ForbiddenClash
  }
}
