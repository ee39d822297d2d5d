/*
 * Holds a helix intersection curve as a SubPrimitive: a range, an axis position, three direction
 * vectors and a radius. From VERSION_212_0 on it also holds an axis vector plus the surfaces and
 * curves that readSurfacesAndCurves handles. read and write do not call the superclass. Instead
 * they walk the revision number, the geometry and the version-gated extras in one fixed order, so
 * write must mirror read field by field. The type name changes at VERSION_212_0, and equals and
 * hashCode compare the radius through DoubleUtil and the other fields with Objects.equals.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

/**
 * Helix intersection curve primitive.
 */
public class HelixIntCurve extends SubPrimitive
{
    private de.torrino.acis.Interval range;
    private Point3 axisPosition;
    private Vector3D xDirection;
    private Vector3D yDirection;
    private Vector3D zDirection;
    private double radius;
    /**
     * Stays null for streams before VERSION_212_0, because read only fills it from that version
     * on.
     */
    private Vector3D axis;

    @Override
    public String getTypeName(final int version)
    {
        // A version at or above VERSION_212_0 gets "helix_int_cur", and any older version gets
        // "helixintcur".
        return version >= VERSION_212_0
            ? "helix_int_cur"
            : "helixintcur";
    }

    @Override
    public void read(final AcisTokenInput in) throws AcisException
    {
        // The revision number leads the record only from VERSION_215_0 on; older streams start
        // directly with the range.
        if (in.getVersion() >= VERSION_215_0)
            revision = in.readInt();
        range = new de.torrino.acis.Interval(in);
        axisPosition = in.readPoint();
        xDirection = in.readVector();
        yDirection = in.readVector();
        zDirection = in.readVector();
        radius = in.readDouble();
        if (in.getVersion() >= VERSION_212_0)
        {
            axis = in.readVector();
            // The surfaces and curves follow the axis here, and write emits them at the same
            // point, so both sides stay aligned.
            readSurfacesAndCurves(in);
        }
    }

    @Override
    public void write(final AcisWriter out) throws AcisException
    {
        if (out.getVersion() >= VERSION_215_0)
            out.writeInt(revision);
        out.write(range);
        out.write(axisPosition);
        out.write(xDirection);
        out.write(yDirection);
        out.write(zDirection);
        out.writeDouble(radius);
        if (out.getVersion() >= VERSION_212_0)
        {
            out.write(axis);
            writeSurfacesAndCurves(out);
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
        return DescribableNode.NO_REFERENCES;
    }

    @Override
    public AttributeList describe(final int version)
    {
        final AttributeList al = super.describe(version);
        if (version >= VERSION_215_0)
            al.addAttribute("Version", revision);
        al.addAttribute("Range", range);
        al.addAttribute("Axis Position", axisPosition);
        al.addAttribute("X Direction", xDirection);
        al.addAttribute("Y Direction", yDirection);
        al.addAttribute("Z Direction", zDirection);
        al.addAttribute("Radius", radius);
        if (version >= VERSION_212_0)
            al.addAttribute("Axis", axis);
        return al;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof HelixIntCurve))
            return false;
        if (!super.equals(obj))
            return false;

        final HelixIntCurve that = (HelixIntCurve)obj;
        // The radius is compared with DoubleUtil.equal rather than ==, and hashCode pairs this
        // with DoubleUtil.hash for the same field.
        return DoubleUtil.equal(that.radius, this.radius)
            && Objects.equals(this.range, that.range)
            && Objects.equals(this.axisPosition, that.axisPosition)
            && Objects.equals(this.xDirection, that.xDirection)
            && Objects.equals(this.yDirection, that.yDirection)
            && Objects.equals(this.zDirection, that.zDirection)
            && Objects.equals(this.axis, that.axis);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(super.hashCode(), range, axisPosition, xDirection, yDirection, zDirection, DoubleUtil.hash(radius), axis);
    }
}
