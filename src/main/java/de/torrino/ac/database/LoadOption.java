package de.torrino.ac.database;

import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * An enumeration of flags that control the loading of a file.
 */
public enum LoadOption implements BitFlag {
  /**
   * Allows file loading to continue on failure.
   */
  AllowFailure(0),
  /**
   * Resolve proxy objects.
   */
  ResolveProxy(1);

  /**
   * Preset sets for the common combinations; all includes every constant.
   */
  public static final Iterables<LoadOption> all = Iterables.Factory.allOf(LoadOption.class);
  public static final Iterables<LoadOption> allowFailure = Iterables.of(LoadOption.AllowFailure);
  public static final Iterables<LoadOption> resolveProxy = Iterables.of(LoadOption.ResolveProxy);

  /**
   * Delegate flag
   */
  private final BitFlag delegate;

  /**
   * Initializes the instance
   *
   * @param bit the bit value
   */
  LoadOption(int bit) {
    // The bit number handed to SimpleBitFlag.forBit; each constant needs its own number so the
    // flags stay separable in one BitMask.
    this.delegate = BitFlags.forBit(bit);
  }

  @Override
  public boolean isSetIn(BitMask flag) {
    // Every BitFlag operation forwards to the delegate.
    return this.delegate.isSetIn(flag);
  }

  @Override
  public BitMask setIn(BitMask other) {
    return this.delegate.setIn(other);
  }

  @Override
  public BitMask clearIn(BitMask other) {
    return this.delegate.clearIn(other);
  }

}
