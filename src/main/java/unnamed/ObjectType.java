package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Attribute types, each backed by a bit flag.
 */
public enum ObjectType implements BitFlag
{
  /**
   * The constructor argument is the bit index handed to BitFlags.of, not the ordinal. Markers is
   * ordinal 3 but uses index 5.
   */
  Colors(0),

  Layers(1),

  LineTypes(2),

  Markers(5),

  Visibilities(6),

  Normals(7),

  Orientations(10);

  /**
   * Cached once so ALL_SET does not clone the values array again.
   */
  private final static ObjectType[] VALUES = values();

  /**
   * An empty set typed to this enum.
   */
  public final static Iterables<ObjectType> CLASS_SET = Iterables.EMPTY.typed(ObjectType.class);

  /** The set of all values */
  public final static Iterables<ObjectType> ALL_SET = Iterables.of(VALUES);

  // ========================================================================
  /**
   * @param x an integer with bits set
   * @return the set of values indicated by the bits within x
   */
  public static Iterables<ObjectType> fromBits(final int x)
  {
    // Bits that match no constant add no value to the set.
    return Iterables.fromBits(x, ObjectType.class);
  }

  // ========================================================================
  // ===  Bitflag handling
  // ========================================================================

  @Override
  public boolean isSetIn(final BitMask x)
  {
    return bit.isSetIn(x);
  }

  @Override
  public BitMask setIn(final BitMask x)
  {
    return bit.setIn(x);
  }

  @Override
  public BitMask clearIn(final BitMask x)
  {
    return bit.clearIn(x);
  }

  private final BitFlag bit;

  ObjectType(final int index)
  {
    bit = BitFlags.forBit(index);
  }
}
