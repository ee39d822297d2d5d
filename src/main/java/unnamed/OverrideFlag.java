/*
 * Enumerates six override flags on bits 0 to 5. Each constant forwards the BitFlag checks and
 * updates to the flag made for its bit, and fromValue turns an int mask into a set of constants.
 */
package unnamed;

import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

public enum OverrideFlag
  implements BitFlag
{
  BorderTypeOverride(0),
  LineWeightOverride(1),
  LineTypeOverride(2),
  ColorOverride(3),
  InvisibilityOverride(4),
  DoubleLineSpacingOverride(5),
  ;

  private final BitFlag flag;

  OverrideFlag(int bit)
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
   * An empty set of these flags.
   */
  public static final Iterables<OverrideFlag> flagSet = Iterables.Empty.of(OverrideFlag.class);

  public static Iterables<OverrideFlag> fromValue(int value)
  {
    // Bit i of value selects the constant built with bit i. For example, 9 (bits 0 and 3) gives
    // BorderTypeOverride and ColorOverride.
    return Iterables.fromMask(value, OverrideFlag.class);
  }
}
