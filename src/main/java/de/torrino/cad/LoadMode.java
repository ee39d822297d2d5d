package de.torrino.cad;

import de.torrino.util.BitFlags;
import de.torrino.util.Flag;
import de.torrino.util.FlagSet;
import de.torrino.util.Iterables;

/**
 * Flags to describe what to load from a document.
 */
public enum LoadMode implements Flag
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


    private final Flag delegate;

    /**
     * Each constant owns one bit (0 to 3) of a flag set, so bit numbers must stay distinct. Flag
     * operations are passed to the bit flag.
     */
    LoadMode(int bit)
    {
        delegate = BitFlags.forBit(bit);
    }

    @Override
    public boolean accepts(FlagSet set)
    {
        return delegate.accepts(set);
    }

    @Override
    public FlagSet addTo(FlagSet set)
    {
        return delegate.addTo(set);
    }

    @Override
    public FlagSet removeFrom(FlagSet set)
    {
        return delegate.removeFrom(set);
    }
}
