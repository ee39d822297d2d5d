/*
 * Holds four integers, top, left, bottom and right, and moves them through group codes 91 to 94.
 * readInt stores each code into its field, and writeTo writes them back in the same order. Every
 * other typed read returns false. copy and clone both produce a field-by-field copy.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;

/**
 * Four margin values, read from and written to group codes 91 to 94.
 *
 * @see #readInt
 */
public final class CellRange implements ReaderNode, Cloneable
{
    /** Top margin */
    private int top;
    /** Left margin */
    private int left;
    /** Bottom margin */
    private int bottom;
    /** Right margin */
    private int right;

    /* package */ CellRange()
    {
    }

    /**
     * Creates a new instance.
     *
     * @param t top margin
     * @param l left margin
     * @param b bottom margin
     * @param r right margin
     */
    public CellRange(final int t, final int l, final int b, final int r)
    {
        // The parameter order t, l, b, r matches the code order 91 to 94 used by readInt and
        // writeTo.
        this.top = t;
        this.left = l;
        this.bottom = b;
        this.right = r;
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context)
    {
        // Code 91 sets top, 92 left, 93 bottom and 94 right; a repeated code overwrites the
        // earlier value.
        switch (code)
        {
            case 91:
                this.top = value;
                return true;
            case 92:
                this.left = value;
                return true;
            case 93:
                this.bottom = value;
                return true;
            case 94:
                this.right = value;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readLong(final short code, final long value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readBytes(final short code, final byte[] value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readObject(final ParseContext context)
    {
        return true;
    }

    @Override
    public void collectChildren(final PreparationListener listener)
    {
        // do nothing
    }

    @Override
    public void writeTo(final TrackingWriter t)
    {
        t.writeInt(91, this.top);
        t.writeInt(92, this.left);
        t.writeInt(93, this.bottom);
        t.writeInt(94, this.right);
    }

    public CellRange copy()
    {
        try
        {
            // Object.clone copies the four int fields, so the copy holds its own values and
            // changing one instance does not affect the other.
            return (CellRange)super.clone();
        }
        catch (final CloneNotSupportedException e)
        {
            // The class implements Cloneable, so super.clone does not throw here; the catch only
            // satisfies the checked exception.
            throw new UnexpectedGroupException("Can't happen!");
        }
    }

    @Override
    public Object clone()
    {
        // Delegates to copy, so both copying paths share one implementation.
        return this.copy();
    }
}
