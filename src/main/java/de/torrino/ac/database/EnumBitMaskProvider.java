package de.torrino.ac.database;

import de.torrino.i18n.Messages;
import de.torrino.util.BitFlag;
import de.torrino.util.Iterables;

import java.util.function.Consumer;

import unnamed.Lists;
import unnamed.ListLike;

/**
 * Collect properties from an enum class and a bit mask holding flags
 */
public class EnumBitMaskProvider<E extends Enum<E> & BitFlag & LocalizedLabel> implements PropertyCollector {

  /**
   * Iteration order here is the order in which properties are reported.
   */
  final Iterable<E> constants;
  private final Iterables<E> flags;
  private final Iterables<E> mask;

  /**
   * Initialize the provider, using all passed constants as mask
   * @param constants the possible enum constants to scan
   * @param flagEnum the enum set holding the boolean flags
   */
  public EnumBitMaskProvider(E[] constants, Iterables<E> flagEnum) {
    // The full constants array doubles as the mask, so every constant is reported.
    this(constants, flagEnum, Iterables.fromArray(constants));
  }

  /**
   * Initialize the provider, using all passed constants as mask
   * @param constants the possible enum constants to scan
   * @param flagEnum the enum set holding the boolean flags
   */
  public EnumBitMaskProvider(Iterable<E> constants, Iterables<E> flagEnum) {
     // The iterable is traversed here and again on each collection, so it must be re-iterable.
     this(constants, flagEnum, Iterables.fromIterable(constants));
  }

  /**
   * Initialize the provider
   * @param constants the possible enum constants to scan
   * @param flags the enum set holding the boolean flags
   * @param mask the enum set holding the used flags
   */
  public EnumBitMaskProvider(E[] constants, Iterables<E> flags, Iterables<E> mask) {
    this(Lists.of(constants), flags, mask);
  }

  /**
   * Initialize the provider
   * @param constants the possible enum constants to scan
   * @param flags the enum set holding the boolean flags
   * @param mask the enum set holding the used flags
   */
  public EnumBitMaskProvider(Iterable<E> constants, Iterables<E> flags, Iterables<E> mask) {
    this.constants = constants;
    this.flags = flags;
    this.mask = mask;
  }

  @Override
  public void collectProperties(Consumer<Property> action) {
    for (E e: constants) {
      // Constants outside the mask are left out entirely rather than reported as off.
      if (mask.contains(e)) {
        // This value is used
        boolean isOn = flags.contains(e);
        // The label comes from the localized key, whereas fromIterable uses the raw enum name.
        action.accept(
            PropertyFactory.create(
                e.getKey(),
                Messages.getString(isOn ? "EnumBitMaskPropertyInfoProvider#FlagOn" : "EnumBitMaskPropertyInfoProvider#FlagOff")
            )
        );
      }
    }
  }

  @Override
  public String toString() {
    // Shows only the set flags, not the mask.
    return flags.toString();
  }

  /**
   * Creates a property collector from a flags iterable and an iterable of genuine enum values
   * @param flags the bit field iterator
   * @param toIterate the enums to iterate
   * @param <F> the enum type
   * @return a new property collector
   */
  public static <F extends Enum<F> & BitFlag> PropertyCollector
  fromIterable(Iterables<F> flags, Iterable<F> toIterate) {
    // No mask applies: every element of toIterate yields an on or off property, read when the
    // collector runs.
    return action -> {
      for (F f : toIterate) {
        action.accept(
            PropertyFactory.createRaw(
                f.name(),
                Messages.getString(flags.contains(f) ? "EnumBitMaskPropertyInfoProvider#FlagOn" : "EnumBitMaskPropertyInfoProvider#FlagOff")
            )
        );
      }
    };
  }

  /**
   * Creates a property collector from a flags iterable and an enum whose values are a superset
   * @param flags the bit field iterator
   * @param toScan the superset of the enums to scan
   * @param <F> the enum type
   * @return a new property collector
   */
  public static <F extends Enum<F> & BitFlag> PropertyCollector
  fromClass(Iterables<F> flags, Class<F> toScan) {
    // For an enum class getEnumConstants returns all constants in declaration order.
    return fromIterable(flags, ListLike.of(toScan.getEnumConstants()));
  }
}
