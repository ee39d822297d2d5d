/*
 * Enumerates cell content kinds as bit flags on bits 0, 1 and 2. Each constant forwards isSetIn,
 * setIn and clearIn to the flag made for its bit, and fromValue maps a stored int to a set of
 * constants.
 */
package unnamed;

import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

public enum ContentType
  implements BitFlag
{
  /** Cell contains a value. */
  Value(0),
  /** Cell contains a field. */
  Field(1),
  /** Cell contains a block. */
  Block(2),
  ;

  private final BitFlag flag;

  ContentType(int bit)
  {
    this.flag = BitFlags.forBit(bit);
  }

  @Override
  public boolean isSetIn(BitMask flags)
  {
    return flag.isSetIn(flags);
  }

  @Override
  public BitMask setIn(BitMask flags)
  {
    return flag.setIn(flags);
  }

  @Override
  public BitMask clearIn(BitMask flags)
  {
    return flag.clearIn(flags);
  }

  /**
   * These are the fixed sets fromValue returns for 0, 1, 2 and 4. valueSet is empty, and the other
   * three each hold the single constant shown.
   */
  public static final Iterables<ContentType> valueSet = Iterables.Empty.of(ContentType.class);
  public static final Iterables<ContentType> fieldSet = Iterables.of(Value);
  public static final Iterables<ContentType> blockSet = Iterables.of(Field);
  public static final Iterables<ContentType> allSet = Iterables.of(Block);

  public static Iterables<ContentType> fromValue(int value)
  {
    switch (value)
    {
      case 0:
        return valueSet;
      case 1:
        return fieldSet;
      case 2:
        return blockSet;
      case 4:
        return allSet;
      default:
        // Any other value, such as 3, logs a warning and is converted by Iterables.fromMask into
        // the constants whose bits are set.
        Debug.warn("Unexpected multi flag value for cell content type: %0", value);
        return Iterables.fromMask(value, ContentType.class);
    }
  }
}
