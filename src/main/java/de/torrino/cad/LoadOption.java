package de.torrino.cad;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

/**
 * Load options.
 */
public enum LoadOption implements BitFlag
{
  /**
   * Always load layers, even if they are switched off
   */
  IncludeInvisibleLayers(0),

  /**
   * Always load entities, even if they are switched off
   *
   * @deprecated use {@link #IncludeSwitchedOffEntities} instead
   */
  @Deprecated
  IncludeInvisibleEntities(1),

  /**
   * Include entities which are switched off.
   */
  IncludeSwitchedOffEntities(1),

  /**
   * @see #idBlockOptions
   */
  IncludeAllIdBlocks(2),

  /**
   * Include ray start points.
   *
   * @see #rayPointOptions
   */
  IncludeRayStartPoints(3),

  /**
   * Include ray end points.
   *
   * @see #rayPointOptions
   */
  IncludeRayEndPoints(4);

  /**
   * An empty option set typed to LoadOption; it holds no options.
   */
  public static final Iterables<LoadOption> classOptions = Iterables.EMPTY.typed(LoadOption.class);
  public static final Iterables<LoadOption> allOptions = Iterables.fromArray(values());
  /**
   * Keeps only the two ray point options from the full set.
   */
  public static final Iterables<LoadOption> rayPointOptions = allOptions.retain(new LoadOption[] { IncludeRayStartPoints, IncludeRayEndPoints });
  public static final Iterables<LoadOption> layerOptions = Iterables.single(IncludeInvisibleLayers);
  public static final Iterables<LoadOption> idBlockOptions = Iterables.single(IncludeAllIdBlocks);
  /**
   * The deprecated IncludeInvisibleEntities and IncludeSwitchedOffEntities both use bit 1, so
   * testing or setting either one affects the other.
   */
  private final BitFlag flags;

  LoadOption(int i)
  {
    flags = BitFlags.forBit(i);
  }

  @Override
  public boolean isSetIn(final BitMask flags)
  {
    return this.flags.isSetIn(flags);
  }

  @Override
  public BitMask setIn(final BitMask flags)
  {
    return this.flags.setIn(flags);
  }

  @Override
  public BitMask clearIn(final BitMask flags)
  {
    return this.flags.clearIn(flags);
  }
}
