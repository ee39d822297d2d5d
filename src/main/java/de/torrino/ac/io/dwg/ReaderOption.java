package de.torrino.ac.io.dwg;

import de.torrino.util.BitFlag;
import de.torrino.util.Flag;
import de.torrino.util.Flags;
import de.torrino.util.Iterables;

/**
 * Reader options for AutoCAD DWG's.
 */
public enum ReaderOption implements Flag {
  /**
   * Keep summary information.
   */
  KeepSummaryInfo(0),
  ;

  private final Flag delegate;

  ReaderOption(final int bit) {
    delegate = BitFlag.forBit(bit);
  }

  @Override
  public boolean isSet(Flags options) {
    return delegate.isSet(options);
  }

  @Override
  public Flags set(Flags options) {
    return delegate.set(options);
  }

  @Override
  public Flags clear(Flags options) {
    return delegate.clear(options);
  }

  /**
   * A default {@link Iterables} containing this class.
   */
  public static final Iterables<ReaderOption> DEFAULT_OPTIONS = Iterables.EMPTY.forType(ReaderOption.class);

  public static final Iterables<ReaderOption> ID_OPTIONS = Iterables.of(1, ReaderOption.class);
}
