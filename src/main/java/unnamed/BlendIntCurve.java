/*
 * Builds a blend intersection curve on top of the SubPrimitive data, adding one flag that picks
 * which of the two supporting surfaces the curve comes from. The flag is read and written after
 * the parent's fields, and only for data at or above FIRST_SURFACE_VERSION. createCurve first
 * tries a model-space curve, then a curve from the chosen surface and its parameter curve. As a
 * last resort, for a wrapped blend surface, it builds a cross-section rail from one of the blend's
 * supports.
 */
package unnamed;

import de.torrino.acis.AcisException;

import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BlendSupport;
import de.torrino.acis.BooleanFormat;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.Objects;

public class BlendIntCurve extends SubPrimitive {
	/**
	 * True selects surface1 and pCurve1, false selects surface2 and pCurve2; it stays false for
	 * data older than FIRST_SURFACE_VERSION.
	 */
	private boolean firstSurface;

	@Override
	public String getTypeName(final int version) {
		return "blend_int_cur";
	}

	@Override
	public void read(final AcisTokenInput in) throws AcisException {
		super.read(in);
		// The flag follows the parent's fields, so super.read must run first; write keeps the same
		// order.
		if (in.getVersion() >= FIRST_SURFACE_VERSION) {
			firstSurface = in.readBoolean(BooleanFormat.SURF2_SURF1);
		}
	}

	@Override
	public void write(final AcisWriter out) throws AcisException {
		super.write(out);
		if (out.getVersion() >= FIRST_SURFACE_VERSION) {
			out.writeFlag(BooleanFormat.SURF2_SURF1, firstSurface);
		}
	}

	@Override
	public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(final RealInterval range3d, final boolean forward) {
		final Curve3D<?, ?, ?, Point3, Vector3D> modelCurve = createModelSpaceCurve(range3d, forward);
		if (modelCurve != null) {
			return modelCurve;
		}
		Curve3D<?, ?, ?, Point3, Vector3D> curve = this.firstSurface
				? createCurveFromSurface(surface1, pCurve1, range3d, forward)
				: createCurveFromSurface(surface2, pCurve2, range3d, forward);
		if (curve != null) {
			return curve;
		}
		// fallback for blend splines: extract underlying curve
		final Surface surface = this.firstSurface ? surface1 : surface2;
		if (surface instanceof WrappedSplineSurface) {
			final SubSurface subSurface = ((WrappedSplineSurface) surface).getSubSurface();
			if (subSurface instanceof BlendSurface) {
				final BlendSurface blendSurface = (BlendSurface) subSurface;
				final Curve3D<?, ?, ?, Point3, Vector3D> startCurve = blendSurface.getCurve().evaluate(range3d, forward);
				curve = buildBlendCurve(blendSurface, startCurve);
				// Only a finite range is applied through restrict; an unbounded range leaves the
				// rail as crossSection produced it.
				if (curve != null && range3d.isFinite()) {
					curve = curve.restrict(range3d);
				}
			}
		}
		return curve;
	}

	private Curve3D<?, ?, ?, Point3, Vector3D> buildBlendCurve(final BlendSurface blendSurface, final Curve3D<?, ?, ?, Point3, Vector3D> startCurve) {
		if (startCurve == null) {
			return null;
		}
		// select one of the blend supports
		final BlendSupport support;
		final double offset;
		// A negative knot count picks the left support and its offset; a count of zero or more
		// picks the right one.
		if (blendSurface.getKnotCount() < 0) {
			support = blendSurface.getLeftSupport();
			offset = blendSurface.getLeftOffset();
		} else {
			support = blendSurface.getRightSupport();
			offset = blendSurface.getRightOffset();
		}
		// build the blend spline rail
		final ParametricSurface outerSurface = support.getSurface().evaluate(RealInterval.REALS, RealInterval.REALS);
		if (outerSurface == null) {
			return null;
		}
		// The cast requires the evaluated support surface to have a NurbsSurface base;
		// crossSection maps the start curve at the support offset within the fit tolerance, and a
		// null result means the mapping failed.
		final CurveBase blendCurve = ((NurbsSurface) outerSurface.asBase()).crossSection(
			startCurve, offset, Tolerance.absolute(getFitTolerance())
		);
		if (blendCurve == null) {
			Debug.debug("Blend spline rail curve mapping failed!");
			return null;
		}
		return outerSurface.curveOnSurface(blendCurve);
	}

	@Override
	public Collection<Described<DescribableNode>> getSubIndexes() {
		return DescribableNode.NO_REFERENCES;
	}

	@Override
	public AttributeList describe(final int version) {
		// Adds the flag only for versions that store it, matching read and write.
		return super.describe(version)
			.addAttributeIf(version >= FIRST_SURFACE_VERSION, "First surface", firstSurface);
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;

		if (!(o instanceof BlendIntCurve)) return false;
		// Parent fields are compared first; hashCode combines the parent hash with the flag, so
		// equal objects hash alike.
		if (!super.equals(o)) return false;

		BlendIntCurve that = (BlendIntCurve) o;

		return firstSurface == that.firstSurface;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), firstSurface);
	}
}
