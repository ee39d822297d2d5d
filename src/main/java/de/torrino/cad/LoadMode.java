package de.torrino.cad;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.Iterables;

/**
 * Flags to describe what to load from a document.
 */
public enum LoadMode implements BitFlag
{
    /** Load external references. */
    LoadXRefs(0),
    /** Load external references recursively. */
    LoadXRefsRecursively(1),
    /** Load overlays. */
    LoadOverlays(2),
    /** Load overlays recursively. */
    LoadOverlaysRecursively(3)
    ;

    /**
     * ALL picks up new constants automatically, while the subsets below list theirs explicitly and
     * must be extended by hand.
     */
    public static final Iterables<LoadMode> ALL = Iterables.FACTORY.allOf(LoadMode.class);

    /**
     * All modes except {@link #LoadOverlaysRecursively}.
     */
    public static final Iterables<LoadMode> WITHOUT_RECURSIVE_OVERLAYS =
            Iterables.of(LoadXRefs, LoadXRefsRecursively, LoadOverlays);

    /**
     * The modes loading external references.
     */
    public static final Iterables<LoadMode> XREFS_ONLY =
            Iterables.of(LoadXRefs, LoadXRefsRecursively);

    /**
     * The recursive modes.
     */
    public static final Iterables<LoadMode> RECURSIVE_ONLY =
            Iterables.of(LoadXRefsRecursively, LoadOverlaysRecursively);


    private final BitFlag delegate;

    /**
     * Each constant owns one bit (0 to 3) of a flag set, so bit numbers must stay distinct. Flag
     * operations are passed to the bit flag.
     */
    LoadMode(int bit)
    {
        delegate = BitFlags.forBit(bit);
    }

    @Override
    public boolean isSetIn(BitMask set)
    {
        return delegate.isSetIn(set);
    }

    @Override
    public BitMask setIn(BitMask set)
    {
        return delegate.setIn(set);
    }

    @Override
    public BitMask clearIn(BitMask set)
    {
        return delegate.clearIn(set);
    }
}
