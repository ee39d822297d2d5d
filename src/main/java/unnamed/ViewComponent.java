package unnamed;

import de.torrino.util.BitFlags;
import de.torrino.util.Flag;
import de.torrino.util.FlagMask;
import de.torrino.util.Iterables;

/**
 * Each constant is one bit of a flag value. Backgrounds is bit 0 (value 1) and Textures bit 3
 * (value 8), so value 5 holds Backgrounds and Materials.
 */
public enum ViewComponent implements Flag {
  Backgrounds(0),
  Lights(1),
  Materials(2),
  Textures(3);

  public static final Iterables<ViewComponent> ALL = Iterables.ALL.of(ViewComponent.class);
  public static final Iterables<ViewComponent> DEFAULT = Iterables.of(Backgrounds);

  private final Flag flag;

  ViewComponent(int bit) {
    this.flag = BitFlags.bit(bit);
  }

  @Override
  public boolean contains(FlagMask flag) {
    return this.flag.contains(flag);
  }

  @Override
  public FlagMask union(FlagMask flag) {
    return this.flag.union(flag);
  }

  @Override
  public FlagMask intersection(FlagMask flag) {
    return this.flag.intersection(flag);
  }

  public static Iterables<ViewComponent> fromValue(int value) {
    return Iterables.fromValue(value, ViewComponent.class);
  }
}
