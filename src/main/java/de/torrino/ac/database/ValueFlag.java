/*
 * Defines the value flags as bit flags, each delegating its mask tests to BitFlags, and turns an
 * integer code into a set of flags.
 */
package de.torrino.ac.database;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

public enum ValueFlag implements BitFlag {
  Empty(0b00000000),
  ;

  private final BitFlag delegate;

  ValueFlag(int bitmask) {
    this.delegate = BitFlags.forMask(bitmask);
  }

  @Override
  public boolean isSetIn(BitMask other) {
    return delegate.isSetIn(other);
  }

  @Override
  public BitMask setIn(BitMask other) {
    return delegate.setIn(other);
  }

  @Override
  public BitMask clearIn(BitMask other) {
    return delegate.clearIn(other);
  }

  /**
   * Codes 0 and 1 return the shared emptySet and singleSet; any other code builds a new set
   * through Iterables.fromMask.
   */
  public static Iterables<ValueFlag> ofCode(int code) {
    switch (code) {
      case 0:
        return emptySet;
      case 1:
        return singleSet;
      default:
        return Iterables.fromMask(code, ValueFlag.class);
    }
  }

  /**
   * emptySet is also the starting flags of every new DataValue.
   */
  public static Iterables<ValueFlag> emptySet = Iterables.EMPTY.of(ValueFlag.class);
  public static Iterables<ValueFlag> singleSet = Iterables.fromMask(1, ValueFlag.class);
}
