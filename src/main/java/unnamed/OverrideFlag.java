package unnamed;

import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Bits;
import de.torrino.util.Iterables;

/**
 * Each constant occupies one bit; for example, ColorOverride is bit 3, mask value 8.
 */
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
    this.flag = Bits.flag(bit);
  }

  @Override
  public boolean isSet(BitMask flags)
  {
    return flag.isSet(flags);
  }

  @Override
  public BitMask set(BitMask flags)
  {
    return flag.set(flags);
  }

  @Override
  public BitMask clear(BitMask flags)
  {
    return flag.clear(flags);
  }

  /**
   * The empty flag set.
   */
  public static final Iterables<OverrideFlag> flagSet = Iterables.Empty.of(OverrideFlag.class);

  /**
   * Decodes a mask; for example, 9 gives BorderTypeOverride and ColorOverride.
   */
  public static Iterables<OverrideFlag> fromValue(int value)
  {
    return Iterables.fromMask(value, OverrideFlag.class);
  }
}
