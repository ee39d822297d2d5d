package unnamed;

import de.torrino.util.BitFlags;
import de.torrino.util.Flag;
import de.torrino.util.FlagMask;
import de.torrino.util.Iterables;

/**
 * Each constant is one bit of a flag value. Opacity is value 1 and Specular value 2, so value 3
 * holds both.
 */
public enum  MaterialProperty implements Flag {
  Opacity(0),
  Specular(1);

  public static final Iterables<MaterialProperty> ALL = Iterables.ALL.of(MaterialProperty.class);

  private final Flag flag;

  MaterialProperty(int bit) {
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

  public static Iterables<MaterialProperty> fromValue(int value) {
    return Iterables.fromValue(value, MaterialProperty.class);
  }
}
