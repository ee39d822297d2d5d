package de.torrino.ac.database;

import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Proxy capability flags of a DXF class (group 90 of a CLASS entry): what an application without the class may do
 * with its objects.
 */
public enum ObjectCapability implements BitFlag {
    /**
     * The argument is the bit number, not the mask: EraseAllowed is bit 0 (value 1), and
     * CloningAllowed is bit 7 (value 128).
     */
    EraseAllowed(0),
    TransformAllowed(1),
    ColorChangeAllowed(2),
    LayerChangeAllowed(3),
    LinetypeChangeAllowed(4),
    LinetypeScaleChangeAllowed(5),
    VisibilityChangeAllowed(6),
    CloningAllowed(7),
    LineweightChangeAllowed(8),
    PlotStyleNameChangeAllowed(9),
    DisablesProxyWarning(10),
    /**
     * Bits 11 to 14 have no constant; R13FormatProxy is bit 15, value 32768.
     */
    R13FormatProxy(15);

    /** Every capability. */
    public static final Iterables<ObjectCapability> ALL = Iterables.ofInt(values());
    /** The capabilities within the low twelve bits (mask 4095). */
    public static final Iterables<ObjectCapability> MASK_4095 = fromMask(4095);
    /** All operations allowed (mask 1023), without the proxy flags. */
    public static final Iterables<ObjectCapability> LOW_BITS = fromMask(1023);
    /** Erasing and cloning allowed, proxy warning disabled (mask 1153). */
    public static final Iterables<ObjectCapability> ERASE_CLONE_PROXY = fromMask(1153);
    /** Cloning allowed, proxy warning disabled (mask 1152). */
    public static final Iterables<ObjectCapability> CLONE_PROXY = fromMask(1152);
    /** Erasing allowed, proxy warning disabled (mask 1025). */
    public static final Iterables<ObjectCapability> ERASE_PROXY = fromMask(1025);
    /** Only the proxy warning disabled (mask 1024). */
    public static final Iterables<ObjectCapability> PROXY_WARNING = fromMask(1024);
    /** No operation allowed, proxy warning disabled (mask 1024). */
    public static final Iterables<ObjectCapability> PROXY_ONLY = PROXY_WARNING;
    /** The flag of classes stored in R13 format (mask 32768). */
    public static final Iterables<ObjectCapability> R13_PROXY = fromMask(32768);
    /** Both erasing and transforming allowed (mask 3). */
    public static final Iterables<ObjectCapability> bothFlags = fromMask(3);

    private final BitFlag flagBits;

    ObjectCapability(int bit) {
        // Each constant delegates to a single-bit flag, so isSetIn, setIn and clearIn touch only
        // its own bit.
        flagBits = BitFlags.forBit(bit);
    }

    @Override
    public boolean isSetIn(BitMask x) {
        return flagBits.isSetIn(x);
    }

    @Override
    public BitMask setIn(BitMask x) {
        return flagBits.setIn(x);
    }

    @Override
    public BitMask clearIn(BitMask x) {
        return flagBits.clearIn(x);
    }

    /**
     * Returns the label shown in class listings, the name in angle brackets.
     */
    public String getLabel() {
        // Example: CloningAllowed gives <CloningAllowed>.
        return "<" + name() + ">";
    }

    /**
     * Converts a raw int mask into the set of capabilities whose bits are set.
     */
    public static Iterables<ObjectCapability> fromMask(int mask) {
        // Example: 1153 = 1024 + 128 + 1 gives DisablesProxyWarning, CloningAllowed and
        // EraseAllowed.
        return Iterables.fromIntMask(mask, ObjectCapability.class);
    }
}
