package de.torrino.ac.database;

/**
 * The arrow heads of dimensions and leaders, named by the block that draws them; no block stands
 * for the closed filled arrow.
 */
public enum ArrowHead {
  /** Closed filled arrow, the default. */
  ClosedFilled(""),
  /** Closed blank arrow. */
  ClosedBlank("_ClosedBlank"),
  /** Closed arrow. */
  Closed("_Closed"),
  /** Dot. */
  Dot("_Dot"),
  /** Architectural tick. */
  ArchTick("_ArchTick"),
  /** Oblique stroke. */
  Oblique("_Oblique"),
  /** Open arrow. */
  Open("_Open"),
  /** Origin indicator. */
  Origin("_Origin"),
  /** Open arrow with a right angle. */
  Open90("_Open90"),
  /** Open arrow with 30 degrees. */
  Open30("_Open30"),
  /** Small dot. */
  DotSmall("_DotSmall"),
  /** Blank dot. */
  DotBlank("_DotBlank"),
  /** Small mark. */
  Small("_Small"),
  /** Blank box. */
  BoxBlank("_BoxBlank"),
  /** Filled box. */
  BoxFilled("_BoxFilled"),
  /** Blank datum triangle. */
  DatumBlank("_DatumBlank"),
  /** Filled datum triangle. */
  DatumFilled("_DatumFilled"),
  /** Integral sign. */
  Integral("_Integral"),
  /** No arrow head. */
  None("_None"),
  /** A block of the drawing's own. */
  UserDefined(null);

  /**
   * Null only for UserDefined, so fromBlock never returns it by a name match.
   */
  private final String blockName;

  ArrowHead(final String blockName) {
    this.blockName = blockName;
  }

  /**
   * Returns the arrow head drawn by the block the handle refers to; no handle gives the closed
   * filled arrow.
   */
  public static ArrowHead fromBlock(final Handle block) {
    // A missing arrow block means the default arrow, not a block of the drawing's own.
    if (block == null) {
      return ClosedFilled;
    }
    final CopyTarget<?> owner = block.getOwner();
    // An owner without an entry name cannot be matched by name, so it counts as the drawing's own
    // block.
    if (!(owner instanceof NamedEntity)) {
      return UserDefined;
    }
    final String name = ((NamedEntity) owner).getEntryName();
    for (final ArrowHead head : values()) {
      // Names compare without case, so a block named _closedblank gives ClosedBlank; the null
      // check skips UserDefined.
      if (head.blockName != null && head.blockName.equalsIgnoreCase(name)) {
        return head;
      }
    }
    return UserDefined;
  }
}
