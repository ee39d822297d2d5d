/*
 * Intersection curve record of two offset surfaces that appends two offset distances, first then
 * second, after the SubPrimitive base data in both read and write. describe lists them after the
 * base attributes, and equals and hashCode add them to the superclass comparison.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

/**
 * Intersection curve of two offset surfaces.
 */
public class OffsetIntCurve extends SubPrimitive
{
    private double firstOffset;
    private double secondOffset;

    @Override
    public String getTypeName(final int version)
    {
        return "off_int_cur";
    }

    @Override
    public void read(final AcisTokenInput in) throws AcisException
    {
        super.read(in);
        // The order firstOffset then secondOffset must match write; otherwise the two values swap
        // on a round trip.
        firstOffset = in.readDouble();
        secondOffset = in.readDouble();
    }

    @Override
    public void write(final AcisWriter out) throws AcisException
    {
        super.write(out);
        out.writeDouble(firstOffset);
        out.writeDouble(secondOffset);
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
        return super.describe(version).addAttribute("1st Surface Offset", firstOffset).addAttribute("2nd Surface Offset", secondOffset);
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof OffsetIntCurve))
            return false;
        if (!super.equals(obj))
            return false;
        final OffsetIntCurve that = (OffsetIntCurve)obj;
        // Both doubles go through DoubleUtil.equal here and through DoubleUtil.hash in hashCode,
        // so equals and hashCode use the same helper.
        return DoubleUtil.equal(that.firstOffset, this.firstOffset)
            && DoubleUtil.equal(that.secondOffset, this.secondOffset);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), DoubleUtil.hash(firstOffset), DoubleUtil.hash(secondOffset));
    }
}
