/*
 * Bit flags for shadow display. Each constant wraps the BitFlag for its bit position (GroundPlane
 * bit 0, Objects bit 1) and hands isSetIn, setIn and clearIn to it. fromValue passes an int to
 * Iterables.fromValue for this enum class.
 */
package unnamed;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.Iterables;

public enum ShadowDisplay implements BitFlag {
  GroundPlane(0),
  Objects(1);

  public static final Iterables<ShadowDisplay> ALL = Iterables.ANY.of(ShadowDisplay.class);

  private final BitFlag flag;

  ShadowDisplay(int bit) {
    this.flag = BitFlags.forBit(bit);
  }

  @Override
  public boolean isSetIn(BitMask flag) {
    return this.flag.isSetIn(flag);
  }

  @Override
  public BitMask setIn(BitMask flag) {
    return this.flag.setIn(flag);
  }

  @Override
  public BitMask clearIn(BitMask flag) {
    return this.flag.clearIn(flag);
  }

  public static Iterables<ShadowDisplay> fromValue(int value) {
    return Iterables.fromValue(value, ShadowDisplay.class);
  }
}
