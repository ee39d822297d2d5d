/*
 * A plane is stored as a point and a normal. From U_VECTOR_VERSION on it also holds a u vector and
 * a flag that reverses the v direction. read, write and describe apply the same version check.
 * getFrame builds a transform from the unit u, v and normal directions, and evaluate builds a
 * bilinear patch over the requested u and v ranges. Both use uVector, which is null after reading
 * an older stream.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Objects;

public class Plane extends Surface {
    private Point3 position;
    private Vector3D normal;
    private Vector3D uVector;
    private boolean vReversed;

    @Override
    public String getTypeName(int version) {
        return "plane";
    }

    @Override
    public void read(AcisTokenInput in) throws AcisException {
        position = in.readPoint();
        normal = in.readVector();
        if (in.getVersion() >= U_VECTOR_VERSION) {
            uVector = in.readVector();
            vReversed = in.readBoolean(DIRECTION_FLAG);
        } else {
            // Explicit resets keep values from an earlier read from surviving when an older stream
            // is read.
            uVector = null;
            vReversed = false;
        }

        // The parent's tokens follow the plane's own fields, so this call comes last.
        super.read(in);
    }

    @Override
    public void write(AcisWriter out) throws AcisException {
        out.write(position);
        out.write(normal);

        if (out.getVersion() >= U_VECTOR_VERSION) {
            out.write(uVector);
            out.write(DIRECTION_FLAG, vReversed);
        }

        super.write(out);
    }

    @Override
    public AttributeList describe(int version) {
        AttributeList list = super.describe(version);
        list.addAttribute("Position", position);
        list.addAttribute("Normal", normal);
        if (version >= U_VECTOR_VERSION) {
            list.addAttribute("U Vector", uVector);
            list.addAttribute("V Direction Reversed?", vReversed);
        }
        return list;
    }

    @Override
    public Collection<Described<CurveBearing>> getCurves() {
        return EMPTY_CURVES;
    }

    @Override
    public Collection<Described<DescribableNode>> getSurfaces() {
        return EMPTY_SURFACES;
    }

    /**
     * Rows are the unit u, v and normal directions, combined with a uniform scale of 1/|uVector|
     * so one unit of u parameter matches |uVector| in evaluate.
     */
    public Transform getFrame() {
        double uLen = uVector.length();
        Vector3D nDir = normal.normalize();
        Vector3D uDir = uVector.normalize();
        // n×u gives the default v axis and u×n flips it, which is the same choice evaluate makes
        // through the sign of the scale.
        Vector3D vDir = (vReversed ? uDir.cross(nDir) : nDir.cross(uDir)).normalize();

        return Transform.affine(
                uDir.getX(), uDir.getY(), uDir.getZ(), 0,
                vDir.getX(), vDir.getY(), vDir.getZ(), 0,
                nDir.getX(), nDir.getY(), nDir.getZ(), 0).multiply(Geometries.uniformScaling(1 / uLen)).multiply(Geometries.inverseTranslation(position));
    }

    @Override
    public ParametricSurface<?, ?, ?> evaluate(RealInterval u, RealInterval v) {
        // Example: uVector (2,0,0) and normal (0,0,1) give (0,2,0), or (0,-2,0) when vReversed, so
        // v steps have the same length as u steps.
        Vector3D vVector = normal.cross(uVector).normalize().scale(vReversed ? -uVector.length() : uVector.length());

        // unbounded intervals are replaced by a bounded default range
        if (u.isUnbounded()) u = RealInterval.UNIT_INTERVAL;
        if (v.isUnbounded()) v = RealInterval.UNIT_INTERVAL;

        // Corners in the order (uStart,vStart), (uStart,vEnd), (uEnd,vStart), (uEnd,vEnd), so v
        // varies fastest; with origin position and u, v in [0,1] as above, pt3 is (2,2,0).
        Point3 pt0 = position.add(uVector.scale(u.getStart())).add(vVector.scale(v.getStart()));
        Point3 pt1 = position.add(uVector.scale(u.getStart())).add(vVector.scale(v.getEnd()));
        Point3 pt2 = position.add(uVector.scale(u.getEnd())).add(vVector.scale(v.getStart()));
        Point3 pt3 = position.add(uVector.scale(u.getEnd())).add(vVector.scale(v.getEnd()));

        // A degree-1 grid of two by two points with identity knot vectors gives a flat bilinear
        // patch spanning the four corners.
        return new TrimmedSurface<>(new ControlPointGrid<>(BasisFactory.NONRATIONAL_3D, 2, new Point3[]{pt0, pt1, pt2, pt3}), KnotVector.IDENTITY, KnotVector.IDENTITY);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Plane)) return false;
        if (!super.equals(o)) return false;
        Plane plane = (Plane) o;
        return vReversed == plane.vReversed &&
                Objects.equals(position, plane.position) &&
                Objects.equals(normal, plane.normal) &&
                Objects.equals(uVector, plane.uVector);
    }

    @Override
    public boolean hasSameDomain(Surface other) {
        if (this == other) return true;
        if (!(other instanceof Plane)) return false;
        if (!super.hasSameDomain(other)) return false;
        Plane plane = (Plane) other;
        // Checks the same fields as equals, after the parent's domain check.
        return vReversed == plane.vReversed &&
                Objects.equals(position, plane.position) &&
                Objects.equals(normal, plane.normal) &&
                Objects.equals(uVector, plane.uVector);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), position, normal, uVector, vReversed);
    }
}
