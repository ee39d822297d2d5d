/*
 * Law intersection curve record that stores an optional parameter range, one basic law and a
 * counted list of additional laws after the SubPrimitive base data. read and write walk the same
 * sequence: base data, then the range only before RANGE_REMOVED_VERSION, then the basic law, the
 * count and each additional law. The two methods must therefore change together. getSubIndexes
 * exposes every law as a child, with the additional ones numbered from one.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Law intersection curve.
 */
public class LawIntCurve extends SubPrimitive
{
    private RealInterval range;
    private Law basicLaw;
    private List<Law> additionalLaws;

    @Override
    public String getTypeName(final int version)
    {
        return "law_int_cur";
    }

    @Override
    public void read(final AcisTokenInput in) throws AcisException
    {
        super.read(in);
        // From RANGE_REMOVED_VERSION on the stream has no range and the field stays null.
        if (in.getVersion() < RANGE_REMOVED_VERSION)
        {
            // Start is read before end because Java evaluates arguments left to right, which
            // matches the order write uses.
            range = RealInterval.of(in.readDouble(), in.readDouble());
        }
        basicLaw = new Law(in);
        // A count of zero or less leaves the list empty, since the loop body never runs.
        final int count = in.readInt();
        additionalLaws = new ArrayList<>();
        for (int i=0; i<count; i++)
        {
            additionalLaws.add(new Law(in));
        }
    }

    @Override
    public void write(final AcisWriter out) throws AcisException
    {
        super.write(out);
        if (out.getVersion() < RANGE_REMOVED_VERSION)
        {
            out.writeDouble(range.getStart());
            out.writeDouble(range.getEnd());
        }
        basicLaw.write(out);
        // The count written is the list size, so a later read loops exactly that many times.
        out.writeInt(additionalLaws.size());
        for (final Law law : additionalLaws)
        {
            law.write(out);
        }
    }

    @Override
    public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(final RealInterval requestedRange, final boolean reverse)
    {
        return super.createCurve(requestedRange, reverse);
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes()
    {
        Collection<Described<DescribableNode>> result = new LinkedList<>();
        result.add(Described.of("Basic Law", basicLaw));
        int index = 1;
        for (Law law : additionalLaws)
        {
            // Three additional laws are labelled "Additional Law 1" to "Additional Law 3", after
            // "Basic Law".
            result.add(Described.of(String.format("Additional Law %d", index++), law));
        }
        return result;
    }

    @Override
    public AttributeList describe(final int version)
    {
        final AttributeList al = super.describe(version);
        if (version < RANGE_REMOVED_VERSION)
            al.addAttribute("Range", range);
        return al;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof LawIntCurve))
            return false;
        if (!super.equals(obj))
            return false;
        final LawIntCurve that = (LawIntCurve)obj;
        return Objects.equals(this.range, that.range)
            && Objects.equals(this.basicLaw, that.basicLaw)
            && Objects.equals(this.additionalLaws, that.additionalLaws);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), range, basicLaw, additionalLaws);
    }
}
