/*
 * Holds an exact intersection curve record as a SubPrimitive and adds an optional parameter range
 * and two extension kinds to the base data. read and write handle the base fields first and then
 * the extra fields, with each group guarded by its own version threshold, so the fields present
 * depend on the stream's version. describe applies the same thresholds to the version it is given.
 * equals and hashCode combine the superclass result with these three fields.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

/**
 * Exactly represented intersection curve.
 */
public class ExactIntCurve extends SubPrimitive
{
    private de.torrino.acis.Interval range;
    /**
     * Both kinds keep the Unextended default when the stream version is below VERSION_215_0,
     * because read then leaves them untouched.
     */
    private ExtensionKind extendType1 = ExtensionKind.Unextended;
    private ExtensionKind extendType2 = ExtensionKind.Unextended;

    @Override
    public void read(final AcisTokenInput in) throws AcisException
    {
        super.read(in);
        // Streams older than RANGE_VERSION carry no range, so the field stays null; write skips it
        // under the same test.
        if (in.getVersion() >= RANGE_VERSION)
            range = new de.torrino.acis.Interval(in);
        if (in.getVersion() >= VERSION_215_0)
        {
            // ExtensionKind.fromCode turns each code read from the stream into its enum constant,
            // first kind then second, the order write repeats.
            extendType1 = in.readEnum(ExtensionKind.class, ExtensionKind::fromCode);
            extendType2 = in.readEnum(ExtensionKind.class, ExtensionKind::fromCode);
        }
    }

    @Override
    public void write(final AcisWriter out) throws AcisException
    {
        super.write(out);
        if (out.getVersion() >= RANGE_VERSION)
            out.write(range);
        if (out.getVersion() >= VERSION_215_0)
        {
            out.write(extendType1);
            out.write(extendType2);
        }
    }

    @Override
    public String getTypeName(final int version)
    {
        return "exact_int_cur";
    }

    @Override
    public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(final RealInterval requestedRange, final boolean reverse)
    {
        return super.createCurve(requestedRange, reverse);
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes()
    {
        return DescribableNode.NO_REFERENCES;
    }

    @Override
    public AttributeList describe(final int version)
    {
        final AttributeList al = super.describe(version);
        // describe takes the version from its parameter, while read and write take it from the
        // stream's version; both must use the same thresholds.
        if (version >= RANGE_VERSION)
            al.addAttribute("Range", range);
        if (version >= VERSION_215_0)
        {
            al.addAttribute("Extend Type 1", extendType1);
            al.addAttribute("Extend Type 2", extendType2);
        }
        return al;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof ExactIntCurve))
            return false;
        if (!super.equals(obj))
            return false;
        final ExactIntCurve that = (ExactIntCurve)obj;
        // Objects.equals counts two null ranges as equal, which is the case for two curves read
        // from streams older than RANGE_VERSION.
        return Objects.equals(this.range, that.range)
            && this.extendType1 == that.extendType1
            && this.extendType2 == that.extendType2;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), range, extendType1, extendType2);
    }
}
