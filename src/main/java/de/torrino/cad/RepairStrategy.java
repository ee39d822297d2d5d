package de.torrino.cad;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.Iterables;

import java.util.Comparator;
import java.util.function.Predicate;

import unnamed.ListLike;

/**
 * A repair strategy can fix known problems in loaded drawing data.
 */
public enum RepairStrategy implements RepairAction, BitFlag {
  /**
   * Removes block insertions which insert themselves directly or indirectly.
   */
  NestedBlocks(0) {
    @Override
    public Offset repair(final Drawing drawing, final Document document, final Predicate<String> extraTokens) {
      // A new remover is created on every call, so no remover instance is shared between drawings.
      return new NestedInsertionRemover().repair(drawing, document, extraTokens);
    }
  },
  /**
   * Fixes items with empty names.
   */
  BrokenNames(1) {
    @Override
    public Offset repair(final Drawing drawing, final Document document, final Predicate<String> extraTokens) {
      return new EmptyNameFixer().repair(drawing, document, extraTokens);
    }
  };

  /**
   * Cached because values() returns a new array on every call.
   */
  private static final RepairStrategy[] VALUES = RepairStrategy.values();

  /**
   * Fixed value set of all {@link RepairStrategy} instances.
   */
  public static final ListLike<RepairStrategy> VALUE_SET = ListLike.of(VALUES);

  /**
   * The order in which strategies run: the order of their declaration.
   */
  public static final Comparator<RepairStrategy> ORDER = Comparator.naturalOrder();

  /**
   * Default set of repair strategies.
   */
  public static final Iterables<RepairStrategy> CLASS_SET = Iterables.NONE_OF.create(RepairStrategy.class);

  /**
   * Holds every constant, unlike CLASS_SET, which is built with NONE_OF and is the LoaderSettings
   * default.
   */
  public static final Iterables<RepairStrategy> ALL_VALUES = Iterables.of(VALUES);

  private final BitFlag flagValue;

  /**
   * Each strategy owns one distinct bit, so bit numbers must stay unique.
   */
  RepairStrategy(final int bitValue) {
    flagValue = BitFlags.forBit(bitValue);
  }

  @Override
  public boolean isSetIn(final BitMask flags) {
    return flagValue.isSetIn(flags);
  }

  @Override
  public BitMask setIn(final BitMask flags) {
    return flagValue.setIn(flags);
  }

  @Override
  public BitMask clearIn(final BitMask flags) {
    return flagValue.clearIn(flags);
  }

}
