/*
 * Bit flags for view components, from Backgrounds at bit 0 to Textures at bit 3. Each constant
 * hands isSetIn, setIn and clearIn to the BitFlag for its bit. DEFAULT holds only Backgrounds, and
 * fromValue passes an int to Iterables.fromValue for this enum class.
 */
package unnamed;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.Iterables;

public enum ViewComponent implements BitFlag {
  Backgrounds(0),
  Lights(1),
  Materials(2),
  Textures(3);

  public static final Iterables<ViewComponent> ALL = Iterables.ALL.of(ViewComponent.class);
  public static final Iterables<ViewComponent> DEFAULT = Iterables.of(Backgrounds);

  private final BitFlag flag;

  ViewComponent(int bit) {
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

  public static Iterables<ViewComponent> fromValue(int value) {
    return Iterables.fromValue(value, ViewComponent.class);
  }
}
