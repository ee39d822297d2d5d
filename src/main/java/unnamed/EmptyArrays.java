package unnamed;

/**
 * Shared empty arrays, so code that returns "no elements" need not allocate.
 */
public final class EmptyArrays {
    /** The empty boolean array. */
    public static final boolean[] BOOLEANS = {};
    /** The empty byte array. */
    public static final byte[] BYTES = {};
    /** The empty byte array. */
    public static final byte[] EMPTY_BYTES = BYTES;
    /** The empty char array. */
    public static final char[] EMPTY_CHARS = {};
    /** The empty short array. */
    public static final short[] SHORTS = {};
    /** The empty short array. */
    public static final short[] EMPTY_SHORTS = SHORTS;
    /** The empty short array. */
    public static final short[] EMPTY_SHORT_ARRAY = SHORTS;
    /** The empty int array. */
    public static final int[] INTS = {};
    /** The empty int array. */
    public static final int[] EMPTY_INTS = INTS;
    /** The empty long array. */
    public static final long[] LONGS = {};
    /** The empty long array. */
    public static final long[] EMPTY_LONG_ARRAY = LONGS;
    /** The empty float array. */
    public static final float[] FLOATS = {};
    /** The empty float array. */
    public static final float[] EMPTY_FLOATS = FLOATS;
    /** The empty double array. */
    public static final double[] DOUBLE = {};
    /** The empty double array. */
    public static final double[] EMPTY_DOUBLES = DOUBLE;
    /** The empty object array. */
    public static final Object[] OBJECTS = {};
    /** The empty object array. */
    public static final Object[] EMPTY_OBJECTS = OBJECTS;
    /** The empty object array. */
    public static final Object[] EMPTY_OBJECT_ARRAY = OBJECTS;
    /** The empty string array. */
    public static final String[] EMPTY_STRINGS = {};

    /**
     * Never instantiated; the class only holds the arrays. Each alias refers to the same array as
     * its plain name, so comparing by reference gives the same answer under either name. A
     * zero-length array has no element to write, so one instance can go to every caller.
     */
    private EmptyArrays() {
    }
}
