/*
 * Bit flags for material properties. Each constant wraps the BitFlag for its bit position (Opacity
 * bit 0, Specular bit 1) and hands isSetIn, setIn and clearIn to it. fromValue passes an int to
 * Iterables.fromValue for this enum class.
 */
package unnamed;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.Iterables;

public enum  MaterialProperty implements BitFlag {
  Opacity(0),
  Specular(1);

  public static final Iterables<MaterialProperty> ALL = Iterables.ALL.of(MaterialProperty.class);

  private final BitFlag flag;

  MaterialProperty(int bit) {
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

  public static Iterables<MaterialProperty> fromValue(int value) {
    return Iterables.fromValue(value, MaterialProperty.class);
  }
}
