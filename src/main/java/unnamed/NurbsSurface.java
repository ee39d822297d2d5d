/*
 * Defines the NURBS surface contract: parameter domains, singular points, an optional normal
 * inversion flag, trimming (tailoring), projection of 3D points onto the surface, and cross
 * sections with curves. Its defaults adapt 2D parameter points to separate u and v arguments, and
 * evaluate points only inside the domain. writeXml and fromXml store and restore the U knots, V
 * knots, control mesh, singularities and optional tailoring in the same order, and the reader
 * rebuilds the surface as a TrimmedSurface.
 */
package unnamed;

import java.awt.Shape;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public interface NurbsSurface<P extends Coord, MP extends HomogeneousPoint, D extends Coord> extends ParametricSurface<P, MP, D> {
	/**
	 * An interface field, so it is a shared static constant: a tolerance of 0.0001 for callers
	 * that pass none.
	 */
	Tolerance defaultTolerance = Tolerance.ofTolerance(0.0001);

	Singularity.SingularityType singularityAt(double u, double v, Tolerance options);

	default Singularity.SingularityType singularityAt(Coord2D uv, Tolerance options) {
		// x is taken as u and y as v, the same convention used by the other Coord2D overloads
		// here.
		return this.singularityAt(uv.getX(), uv.getY(), options);
	}

	Singularity createSingularity(double u, double v, Tolerance options);

	default Singularity createSingularityAt(Coord2D uv, Tolerance options) {
		return this.createSingularity(uv.getX(), uv.getY(), options);
	}

	@Override
	boolean isTrimmed();

	void setNormalInverted(Boolean normalInverted);

	Boolean getNormalInverted();

	void addSingularity(Singularity singularity);

	List<Singularity> getSingularities();

	SurfaceTailoring getTailoring();

	NurbsSurface<P, MP, D> trimTo(RealInterval uRange, RealInterval vRange);

	NurbsSurface<P, MP, D> trimTo(double minU, double maxU, double minV, double maxV);

	@Override
	default NurbsSurface<P, MP, D> asBase() {
		return this;
	}

	NurbsSurface<P, MP, D> copy();

	@Override
	NurbsSurface<P, MP, D> transform3D(Transform transform);

	ParametricSurface.Projection evaluateAt(Point3 point3D);

	ParametricSurface.Projection evaluateNormalAt(Point3 point3D);

	ParametricSurface.Projection projectOn(Point3 point3D, Tolerance options, double precision);

	ParametricSurface.Projection projectOn(ParametricSurface.Projection uvCoord, Tolerance options, double precision,
			DistanceFunction distanceFunction);

	<CP extends Coord, CMP extends HomogeneousPoint, CDir extends Coord, CPE extends Coord, CDE extends Coord> CurveBase<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> crossSection(
			Curve3D<CP, CMP, CDir, CPE, CDE> curve, double precision, Tolerance options);

	@Override
	default ParametricSurface.SubSurface sectionOf(int i, int j, SampleSettings settings) {
		return ParametricSurface.super.sectionOf(i, j, settings);
	}

	/** Returns the parameter interval along u. */
	default RealInterval getUInterval() {
		return getUDomain();
	}

	/** Returns the parameter interval along v. */
	default RealInterval getVInterval() {
		return getVDomain();
	}

	/** Tells whether the parameters lie in the domain of the surface. */
	default boolean covers(Coord2D uv) {
		return isInDomain(uv.getX(), uv.getY());
	}

	/** Returns the surface point at the parameters (x = u, y = v). */
	default Point3D toSurfacePoint(PlanePoint uv) {
		return new Point3D(toPoint3(uv));
	}

	/** Returns the surface point at the parameters, or null outside the domain. */
	default Point3D findNode(double u, double v) {
		// Returns null outside the domain instead of evaluating there, so callers must check for
		// it.
		return isInDomain(u, v) ? new Point3D(toPoint3(new TrimPoint(u, v))) : null;
	}

	/** Returns the surface point at the parameters, or null outside the domain. */
	default Point3D findNodeAt(PlanePoint uv) {
		return findNode(uv.getX(), uv.getY());
	}

	default Bounds3D getBounds() {
		// Bounds come from the surface returned by getSurface, without any trimming.
		return this.getSurface().toBounds();
	}

	Shape toShape(Countable<? extends Countable<? extends MapCurveProvider>> curveLists, double value, boolean firstFlag,
			Tolerance options, boolean secondFlag);

	default void writeXml(final XmlWriter writer) {
		// The normal inversion flag is a Boolean, so it is written as an attribute that may carry
		// a null value.
		writer.writeStart("nurbssurface", "version", 1, "norm_inv", this.getNormalInverted());
		this.getUParams().writeXml(writer);
		this.getVParams().writeXml(writer);
		this.getSurface().writeXml(writer);
		final List<Singularity> singularities = this.getSingularities();
		// The singularities element is always written, even when the list is empty, because the
		// reader requires it.
		writer.writeStart("singularities", new Object[0]);
		singularities.forEach(sing -> sing.writeTo(writer));
		writer.writeEnd("singularities");
		final SurfaceTailoring tailoring = this.getTailoring();
		// Tailoring is optional. The reader treats an absent element as no tailoring.
		if (tailoring != null) {
			tailoring.writeXml(writer);
		}
		writer.writeEnd("nurbssurface");
	}

	static NurbsSurface<?, ?, ?> fromXml(final Element element) {
		try {
			// Only version 1 is accepted; any other value is reported as an unsupported storage
			// version.
			final int version = XmlUtil.readVersion(element, "nurbssurface", 1);
			if (version != 1) {
				throw new SAXException(String.format("Unsupported storage version %d!", version));
			}
			final Boolean normalInverted = XmlUtil.readBoolean(element, "norm_inv");
			// Exactly two knotvector children are required. The first is U and the last is V,
			// matching the write order.
			final ListLike<Element> knots = XmlUtil.readChildrenExactly(element, "knotvector", 2);
			final KnotVector knotsU = KnotVector.readXml(knots.first());
			final KnotVector knotsV = KnotVector.readXml(knots.last());
			final ControlMesh ctrlMesh = ControlMesh.loadXml(XmlUtil.readElement(element, "ctrlmesh"));
			final List<Singularity> singularities = Lists.transform(
					XmlUtil.readChildren(XmlUtil.readElement(element, "singularities"), "singularity"), Singularity::fromXml);
			final Element tailoring = XmlUtil.readOptionalElement(element, "tailoring");
			final SurfaceTailoring surfaceTailoring = (tailoring != null) ? SurfaceTailoring.fromXml(tailoring) : null;
			return new TrimmedSurface<>(ctrlMesh, knotsU, knotsV, surfaceTailoring, singularities, normalInverted);
		} catch (Throwable throwable) {
			// Any failure, including the checked SAXException, leaves as itself without being
			// wrapped, so fromXml needs no throws clause.
			throw rethrow(throwable);
		}
	}

	@Override
	default ParametricSurface asSurfaceBase() {
		// Returns a copy, so changes through the returned base do not reach this surface.
		return this.copy();
	}

	// Rethrows any throwable without declaring it.
	static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		// T is inferred as RuntimeException at the call site, so the compiler asks for no
		// declaration, while the unchecked cast leaves the throwable unchanged at run time. The
		// method never returns; the caller's throw only satisfies flow analysis.
		throw (T) t;
	}
}
