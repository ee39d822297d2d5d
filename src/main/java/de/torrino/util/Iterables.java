package de.torrino.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Immutable set of the constants of a flag enum, kept as the bits of its members.
 * A constant that is a {@link BitFlag} has the bits it sets in an empty mask; any other constant
 * has the bit of its ordinal.
 *
 * @param <E> the enum type
 */
public final class Iterables<E extends Enum<E>> implements Iterable<E> {

    /**
     * Creates the empty or the full set of an enum type.
     */
    public static final class SetFactory {
        /**
         * True for the factory that makes sets of all constants.
         */
        private final boolean full;

        private SetFactory(boolean full) {
            this.full = full;
        }

        private <T extends Enum<T>> Iterables<T> make(Class<T> type) {
            // Every public method of the factory ends here.
            return full ? allOf(type) : noneOf(type);
        }

        /** The set of this factory for the type. */
        public <T extends Enum<T>> Iterables<T> forType(Class<T> type) {
            return make(type);
        }

        /** The set of this factory for the type. */
        public <T extends Enum<T>> Iterables<T> of(Class<T> type) {
            return make(type);
        }

        /** The set of this factory for the type. */
        public <T extends Enum<T>> Iterables<T> create(Class<T> type) {
            return make(type);
        }

        /** The set of this factory for the type. */
        public <T extends Enum<T>> Iterables<T> forEnum(Class<T> type) {
            return make(type);
        }

        /** The set of this factory for the type. */
        public <T extends Enum<T>> Iterables<T> ofEnum(Class<T> type) {
            return make(type);
        }

        /** The set of this factory for the type. */
        public <T extends Enum<T>> Iterables<T> typed(Class<T> type) {
            return make(type);
        }

        /** The set of this factory for the type. */
        public <T extends Enum<T>> Iterables<T> ofType(Class<T> type) {
            return make(type);
        }

        /** The set of this factory for the type. */
        public <T extends Enum<T>> Iterables<T> enumSet(Class<T> type) {
            return make(type);
        }

        /** The empty set of the type. */
        public <T extends Enum<T>> Iterables<T> noneOf(Class<T> type) {
            // Typed but without bits, so it iterates nothing yet keeps its type for later
            // additions.
            return new Iterables<>(type, 0);
        }

        /** The set of all constants of the type. */
        public <T extends Enum<T>> Iterables<T> allOf(Class<T> type) {
            long bits = 0;
            for (T c : type.getEnumConstants()) {
                // BitFlag constants may share bits; OR merges them into one mask.
                bits |= maskOf(c);
            }
            return new Iterables<>(type, bits);
        }
    }

    /**
     * Two shared factories; every public constant below aliases one of them, so equal kinds
     * compare equal by reference.
     */
    private static final SetFactory EMPTY_SETS = new SetFactory(false);
    private static final SetFactory FULL_SETS = new SetFactory(true);

    /** Creates empty sets. */
    public static final SetFactory EMPTY = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory NONE = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory NONE_OF = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory EMPTY_FLAGS = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory Empty = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory DEFAULT = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory FACTORY = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory Factory = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory INT_FACTORY = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory BOXED_FACTORY = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory ENUM_FLAG_FACTORY = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory ENUM_SET_FACTORY = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory ENUM_SET = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory enumSetFactory = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory Enums = EMPTY_SETS;
    /** Creates empty sets. */
    public static final SetFactory Bits = EMPTY_SETS;
    /** Creates full sets. */
    public static final SetFactory FULL = FULL_SETS;
    /** Creates full sets. */
    public static final SetFactory ALL = FULL_SETS;
    /** Creates full sets. */
    public static final SetFactory ALL_OF = FULL_SETS;
    /** Creates full sets. */
    public static final SetFactory ANY = FULL_SETS;
    /** Creates full sets. */
    public static final SetFactory Builder = FULL_SETS;

    private final Class<E> type;
    private final long bits;

    /**
     * type is null only for sets built from no constants; such a set iterates nothing.
     */
    private Iterables(Class<E> type, long bits) {
        this.type = type;
        this.bits = bits;
    }

    /** The bits a constant stands for. */
    static long maskOf(Enum<?> c) {
        // A BitFlag stands for whatever it sets in an empty mask, possibly several bits or none.
        // Other constants get 1 << ordinal, which wraps for ordinals 64 and up, as long shifts use
        // the count mod 64.
        return c instanceof BitFlag ? ((BitFlag) c).setIn(BitMask.EMPTY).bits() : 1L << c.ordinal();
    }

    // ---- creation from constants

    /** The set of the given constants. */
    @SafeVarargs
    public static <E extends Enum<E>> Iterables<E> of(E... flags) {
        // The type comes from the constants, so none given leaves it null.
        Class<E> type = null;
        long bits = 0;
        for (E f : flags) {
            type = f.getDeclaringClass();
            bits |= maskOf(f);
        }
        return new Iterables<>(type, bits);
    }

    /** The set of the given constants. */
    @SafeVarargs
    public static <E extends Enum<E>> Iterables<E> ofSome(E... flags) {
        return of(flags);
    }

    /** The set of the given constants. */
    @SafeVarargs
    public static <E extends Enum<E>> Iterables<E> ofArray(E... flags) {
        return of(flags);
    }

    /** The set of the given constants. */
    @SafeVarargs
    public static <E extends Enum<E>> Iterables<E> fromArray(E... flags) {
        return of(flags);
    }

    /** The set of the given constants. */
    @SafeVarargs
    public static <E extends Enum<E>> Iterables<E> ofInt(E... flags) {
        return of(flags);
    }

    /** The set of the given constants. */
    @SafeVarargs
    public static <E extends Enum<E>> Iterables<E> ofBoxed(E... flags) {
        return of(flags);
    }

    /** The set of the given constants. */
    @SafeVarargs
    public static <E extends Enum<E>> Iterables<E> flagsOf(E... flags) {
        return of(flags);
    }

    /** The set of the given constants. */
    @SafeVarargs
    public static <E extends Enum<E>> Iterables<E> allSet(E... flags) {
        return of(flags);
    }

    /** The set of one constant. */
    public static <E extends Enum<E>> Iterables<E> single(E flag) {
        return of(flag);
    }

    /** The set of one constant. */
    public static <E extends Enum<E>> Iterables<E> asSet(E flag) {
        return of(flag);
    }

    /** The set of the constants in the iterable. */
    public static <E extends Enum<E>> Iterables<E> fromIterable(Iterable<E> flags) {
        // As in of, an empty iterable gives a typeless set.
        Class<E> type = null;
        long bits = 0;
        for (E f : flags) {
            type = f.getDeclaringClass();
            bits |= maskOf(f);
        }
        return new Iterables<>(type, bits);
    }

    /** The set of the constants in the collection. */
    public static <E extends Enum<E>> Iterables<E> fromCollection(Collection<E> flags) {
        return fromIterable(flags);
    }

    // ---- creation from bits

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> fromBits(long value, Class<E> type) {
        // Only constants whose whole mask is in the value count, and other bits are dropped: with
        // masks 1 and 6, the value 5 yields just the first, as 5 & 6 is 4.
        long bits = 0;
        for (E c : type.getEnumConstants()) {
            long m = maskOf(c);
            if ((value & m) == m) {
                bits |= m;
            }
        }
        return new Iterables<>(type, bits);
    }

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> fromMask(long value, Class<E> type) {
        return fromBits(value, type);
    }

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> fromIntMask(long value, Class<E> type) {
        return fromBits(value, type);
    }

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> fromBoxedMask(long value, Class<E> type) {
        return fromBits(value, type);
    }

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> fromBitMask(long value, Class<E> type) {
        return fromBits(value, type);
    }

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> fromCode(long value, Class<E> type) {
        return fromBits(value, type);
    }

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> fromFlags(long value, Class<E> type) {
        return fromBits(value, type);
    }

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> fromValue(long value, Class<E> type) {
        return fromBits(value, type);
    }

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> ofValue(long value, Class<E> type) {
        return fromBits(value, type);
    }

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> ofMask(long value, Class<E> type) {
        return fromBits(value, type);
    }

    /** The set of the constants of the type whose bits are all set in the value. */
    public static <E extends Enum<E>> Iterables<E> ofType(long value, Class<E> type) {
        return fromBits(value, type);
    }

    // ---- conversions

    /** The elements of an iterable that are of the type. */
    public static <T> List<T> ofType(Iterable<?> items, Class<T> type) {
        // Null elements are skipped, as isInstance is false for null.
        List<T> result = new ArrayList<>();
        for (Object o : items) {
            if (type.isInstance(o)) {
                result.add(type.cast(o));
            }
        }
        return result;
    }

    /** The constants of the set as a collection. */
    public static <E extends Enum<E>> Collection<E> toCollection(Iterables<E> set, Class<E> type) {
        // Goes through the set's iterator, so constants come in ordinal order.
        return ofType(set, type);
    }

    /** The bits a single flag stands for. */
    public static int toMask(BitFlag flag) {
        // An int, unlike the long bits kept by sets.
        return flag.setIn(BitMask.EMPTY).getValue();
    }

    // ---- queries

    /** Whether the set holds the constant. */
    public boolean contains(E flag) {
        long m = maskOf(flag);
        // A multi-bit constant is held only when all its bits are set; a constant with no bits is
        // held by every set.
        return (bits & m) == m;
    }

    /** Whether the set holds any of the constants. */
    @SafeVarargs
    public final boolean containsAny(E... flags) {
        for (E f : flags) {
            if (contains(f)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the set holds all constants of the other set. */
    public boolean containsAll(Iterables<E> other) {
        // True when the other set's bits are a subset; an empty other set is always contained.
        return (bits & other.bits) == other.bits;
    }

    /** Whether the set holds all the constants. */
    @SafeVarargs
    public final boolean containsAll(E... flags) {
        return containsAll(of(flags));
    }

    /** Whether the set holds any constant of the other set. */
    public boolean containsAny(Iterables<E> other) {
        return intersects(other);
    }

    /** Whether the sets share a constant. */
    public boolean intersects(Iterables<E> other) {
        // Any shared bit counts, even one of a multi-bit constant.
        return (bits & other.bits) != 0;
    }

    /** Whether the set holds no constant. */
    public boolean isEmpty() {
        return bits == 0;
    }

    /** The bits of the set's constants. */
    public BitMask getMask() {
        return BitMask.of(bits);
    }

    /** The bits of the set's constants. */
    public BitMask getBits() {
        return getMask();
    }

    /** The bits of the set's constants. */
    public BitMask mask() {
        return getMask();
    }

    /** The bits of the set's constants. */
    public BitMask toBitMask() {
        return getMask();
    }

    /** The bits of the set's constants that are also in the other set. */
    public int toBitMask(Iterables<E> relevant) {
        // The cast keeps only the lower 32 bits.
        return (int) (bits & relevant.bits);
    }

    /** The bits of the set's constants that are also in the other set. */
    public int encodeWith(Iterables<E> relevant) {
        return toBitMask(relevant);
    }

    /** The set's constants in the order of the given array. */
    public List<E> toList(E[] constants) {
        // Follows the array: duplicates appear twice, and held constants missing from it are left
        // out.
        List<E> result = new ArrayList<>();
        for (E c : constants) {
            if (contains(c)) {
                result.add(c);
            }
        }
        return result;
    }

    /** The set's constants, sorted by the comparator. */
    public List<E> toSortedList(java.util.Comparator<? super E> order) {
        List<E> result = new ArrayList<>();
        // Iteration gives ordinal order; List.sort is stable, so ties keep it, and a null
        // comparator sorts by ordinal.
        forEach(result::add);
        result.sort(order);
        return result;
    }

    // ---- derived sets

    private Iterables<E> withBits(long newBits, E sample) {
        // A set without a type takes it from the constant, so adding to a typeless empty set makes
        // it iterable.
        Class<E> t = type != null ? type : sample == null ? null : sample.getDeclaringClass();
        // Sets are immutable, so an unchanged result can be this set itself.
        return newBits == bits && t == type ? this : new Iterables<>(t, newBits);
    }

    /** This set with the constant added. */
    public Iterables<E> with(E flag) {
        return withBits(bits | maskOf(flag), flag);
    }

    /** This set with the constant added or removed. */
    public Iterables<E> with(E flag, boolean present) {
        return present ? with(flag) : without(flag);
    }

    /** This set with the constant added or removed. */
    public Iterables<E> set(E flag, boolean present) {
        return with(flag, present);
    }

    /** This set with the constant added. */
    public Iterables<E> add(E flag) {
        return with(flag);
    }

    /** This set with the constant added. */
    public Iterables<E> combine(E flag) {
        return with(flag);
    }

    /** This set with the constant added. */
    public Iterables<E> including(E flag) {
        return with(flag);
    }

    /** This set with the constant added. */
    public Iterables<E> withOption(E flag) {
        return with(flag);
    }

    /** This set with the constant removed. */
    public Iterables<E> without(E flag) {
        return withBits(bits & ~maskOf(flag), flag);
    }

    /** This set with the constants of the other set added. */
    public Iterables<E> withAll(Iterables<E> other) {
        // The other set's type is used when this one has none.
        return new Iterables<>(type != null ? type : other.type, bits | other.bits);
    }

    /** This set without the constants of the other set. */
    public Iterables<E> withoutAll(Iterables<E> other) {
        return new Iterables<>(type != null ? type : other.type, bits & ~other.bits);
    }

    /** This set with the constants added. */
    @SafeVarargs
    public final Iterables<E> withAll(E... flags) {
        return withAll(of(flags));
    }

    /** This set without the constants. */
    @SafeVarargs
    public final Iterables<E> withoutAll(E... flags) {
        return withoutAll(of(flags));
    }

    /** This set with only the given constants that it holds. */
    @SafeVarargs
    public final Iterables<E> retain(E... flags) {
        // Keeps this set's type, even when it is null.
        return new Iterables<>(type, bits & of(flags).bits);
    }

    /** This set with only the given constant, if it holds it. */
    public Iterables<E> filter(E flag) {
        return retain(flag);
    }

    /** This set with only the given constant, if it holds it. */
    public Iterables<E> getKeys(E flag) {
        return retain(flag);
    }

    /** This set with only the given constant, if it holds it. */
    public Iterables<E> restrictTo(E flag) {
        return retain(flag);
    }

    /** This set with only the two given constants that it holds. */
    public Iterables<E> only(E first, E second) {
        return retain(first, second);
    }

    /** This set (sets are immutable, so a copy is the same set). */
    public Iterables<E> copy() {
        return this;
    }

    @Override
    public Iterator<E> iterator() {
        // A set without a type yields nothing, whatever its bits.
        E[] constants = type == null ? null : type.getEnumConstants();
        return new Iterator<E>() {
            private int next = advance(0);

            private int advance(int from) {
                // A constant is yielded when all its bits are present, so a multi-bit constant
                // also shows when other constants cover its bits together.
                while (constants != null && from < constants.length && !contains(constants[from])) {
                    from++;
                }
                return from;
            }

            @Override
            public boolean hasNext() {
                return constants != null && next < constants.length;
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                E e = constants[next];
                next = advance(next + 1);
                return e;
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        // Empty sets are equal whatever their type; non-empty ones need the same type and bits.
        // hashCode uses the bits only, which fits this.
        return o instanceof Iterables && ((Iterables<?>) o).bits == bits
                && (bits == 0 || ((Iterables<?>) o).type == type);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(bits);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (E e : this) {
            // The builder holds only "[" before the first element, so no separator precedes it.
            sb.append(sb.length() > 1 ? ", " : "").append(e);
        }
        return sb.append(']').toString();
    }
}
