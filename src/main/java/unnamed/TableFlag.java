/*
 * Enumerates the table break flags on bits 0 to 4. Each constant forwards the BitFlag checks and
 * updates to the flag made for its bit, and fromValue converts an int mask.
 */
package unnamed;

import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * The break flags for a table.
 */
public enum TableFlag
  implements BitFlag
{
  EnableBreaks(0),
  RepeatTopLabels(1),
  RepeatBottomLables(2),
  AllowManualPositions(3),
  AllowManualHeights(4),
  ;

  private final BitFlag flag;

  TableFlag(int bit)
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
   * An empty set, which TableSettings uses as its starting break flags.
   */
  public static final Iterables<TableFlag> flagSet = Iterables.Empty.of(TableFlag.class);

  public static Iterables<TableFlag> fromValue(int value)
  {
    // Bit i selects the constant built with bit i. For example, 3 gives EnableBreaks and
    // RepeatTopLabels.
    return Iterables.fromMask(value, TableFlag.class);
  }
}
