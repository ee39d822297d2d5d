/*
 * Options for DWG reading. Each constant wraps a BitFlag for one bit, and setting, clearing and
 * testing it on a BitMask all go through that delegate.
 */
package de.torrino.ac.io.dwg;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

/**
 * Reader options for AutoCAD DWG's.
 */
public enum ReaderOption implements BitFlag {
  /**
   * Keep summary information.
   */
  KeepSummaryInfo(0),
  ;

  private final BitFlag delegate;

  ReaderOption(final int bit) {
    // KeepSummaryInfo uses bit 0; a new constant needs a bit that no other constant uses.
    delegate = BitFlags.forBit(bit);
  }

  @Override
  public boolean isSetIn(BitMask options) {
    return delegate.isSetIn(options);
  }

  @Override
  public BitMask setIn(BitMask options) {
    return delegate.setIn(options);
  }

  @Override
  public BitMask clearIn(BitMask options) {
    return delegate.clearIn(options);
  }

  /**
   * A default {@link Iterables} containing this class.
   */
  public static final Iterables<ReaderOption> DEFAULT_OPTIONS = Iterables.EMPTY.forType(ReaderOption.class);

  public static final Iterables<ReaderOption> ID_OPTIONS = Iterables.fromBits(1, ReaderOption.class);
}
