package de.torrino.cad;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.Iterables;

/**
 * Initialization phases.
 */
public enum InitPhase implements BitFlag {
  /**
   * Initialize classes.
   */
  InitClasses(0),
  /**
   * Initialize tables.
   */
  InitTables(1),
  /**
   * Initialize blocks.
   */
  InitBlocks(2),
  /**
   * Initialize objects.
   */
  InitObjects(3);

  /**
   * Set created for this {@link Enum} class.
   */
  public static final Iterables<InitPhase> CLASS_SET = Iterables.ALL_OF.create(InitPhase.class);

  /**
   * All elements.
   */
  public static final Iterables<InitPhase> ALL_VALUES = Iterables.of(values());

  /** All phases except {@link #InitObjects}. */
  public static final Iterables<InitPhase> STARTUP_PHASES = Iterables.of(
      new InitPhase[]{InitClasses, InitTables, InitBlocks});

  private final BitFlag flagValue;

  /**
   * Each phase owns one distinct bit from 0 to 3, so phases combine in one BitFlagSet. Bit numbers
   * must stay unique.
   */
  InitPhase(final int bitValue) {
    flagValue = BitFlags.forBit(bitValue);
  }

  @Override
  public boolean isSetIn(final BitMask flags) {
    return flagValue.isSetIn(flags);
  }

  @Override
  public BitMask setIn(final BitMask flags) {
    return flagValue.setIn(flags);
  }

  @Override
  public BitMask clearIn(final BitMask flags) {
    return flagValue.clearIn(flags);
  }

}
