package unnamed;

import de.torrino.util.BitFlags;
import de.torrino.util.Flag;
import de.torrino.util.FlagMask;
import de.torrino.util.Iterables;

/**
 * Each constant is one bit of a flag value. GroundPlane is value 1 and Objects value 2, so value 3
 * holds both.
 */
public enum ShadowDisplay implements Flag {
  GroundPlane(0),
  Objects(1);

  public static final Iterables<ShadowDisplay> ALL = Iterables.ANY.of(ShadowDisplay.class);

  private final Flag flag;

  ShadowDisplay(int bit) {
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

  public static Iterables<ShadowDisplay> fromValue(int value) {
    return Iterables.fromValue(value, ShadowDisplay.class);
  }
}
