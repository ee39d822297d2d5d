/*
 * Offset intersection curve record that stores a nested original curve, a range and an offset
 * plane normal after the SubPrimitive base data, followed by either two laws or two plain
 * distances. A test against LAW_VERSION in read, write and describe picks which pair is present,
 * so only one pair carries data for a given stream. The original curve is reported as an attribute
 * and the laws as sub-indexes. equals and hashCode cover every field.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

/**
 * Intersection curve defined as offset of an original curve.
 */
public class OffsetCurve extends SubPrimitive
{
    private AbstractCurve originalCurve;
    private RealInterval range;
    private Vector3D offsetNormal;
    private double offsetDistance;
    private double draftDistance;
    private Law distanceLaw;
    private Law twistLaw;

    @Override
    public String getTypeName(final int version)
    {
        return "offset_int_cur";
    }

    @Override
    public void read(final AcisTokenInput in) throws AcisException
    {
        super.read(in);
        // The nested curve is read through AbstractCurve.readCurve and written back with
        // writeCurve at the same position.
        originalCurve = AbstractCurve.readCurve(in);
        // Start is read before end, the same order write uses.
        range = RealInterval.of(in.readDouble(), in.readDouble());
        offsetNormal = in.readVector();

        // From LAW_VERSION on, distance and twist come as laws; older streams carry a fixed offset
        // distance and draft distance instead.
        if (in.getVersion() >= LAW_VERSION)
        {
            distanceLaw = new Law(in);
            twistLaw= new Law(in);
        }
        else
        {
            offsetDistance = in.readDouble();
            draftDistance = in.readDouble();
        }
    }

    @Override
    public void write(final AcisWriter out) throws AcisException
    {
        super.write(out);
        AbstractCurve.writeCurve(out, originalCurve);
        out.writeDouble(range.getStart());
        out.writeDouble(range.getEnd());
        out.write(offsetNormal);
        if (out.getVersion() >= LAW_VERSION)
        {
            distanceLaw.write(out);
            twistLaw.write(out);
        }
        else
        {
            out.writeDouble(offsetDistance);
            out.writeDouble(draftDistance);
        }
    }

    @Override
    public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(final RealInterval requestedRange, final boolean reverse)
    {
        return super.createCurve(requestedRange, reverse);
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes()
    {
        // Adds to the collection returned by the superclass rather than building a new one.
        final Collection<Described<CurveBearing>> result = super.getAttributes();
        result.add(Described.of("Original Curve", originalCurve));
        return result;
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes()
    {
        final Collection<Described<DescribableNode>> result = new LinkedList<>();
        // Both laws are null for objects read from streams before LAW_VERSION, so the result can
        // be empty.
        if (distanceLaw != null)
            result.add(Described.of("Distance Law", distanceLaw));
        if (twistLaw != null)
            result.add(Described.of("Twist Law", twistLaw));
        return result;
    }

    @Override
    public AttributeList describe(final int version)
    {
        final AttributeList al = super.describe(version);
        al.addAttribute("Range", range);
        al.addAttribute("Offset Plane Normal", offsetNormal);
        // From LAW_VERSION on, the distances appear only through the laws in getSubIndexes.
        if (version < LAW_VERSION)
        {
            al.addAttribute("Offset Distance", offsetDistance);
            al.addAttribute("Draft Distance", draftDistance);
        }
        return al;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof OffsetCurve))
            return false;
        if (!super.equals(obj))
            return false;
        final OffsetCurve that = (OffsetCurve)obj;
        // The doubles are compared with DoubleUtil.equal and hashed with DoubleUtil.hash, while
        // the other fields go through Objects.equals, which accepts nulls.
        return DoubleUtil.equal(that.offsetDistance, this.offsetDistance)
            && DoubleUtil.equal(that.draftDistance, this.draftDistance)
            && Objects.equals(this.originalCurve, that.originalCurve)
            && Objects.equals(this.range, that.range)
            && Objects.equals(this.offsetNormal, that.offsetNormal)
            && Objects.equals(this.distanceLaw, that.distanceLaw)
            && Objects.equals(this.twistLaw, that.twistLaw);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(),
            originalCurve, range, offsetNormal,
            DoubleUtil.hash(offsetDistance), DoubleUtil.hash(draftDistance),
            distanceLaw, twistLaw);
    }
}
