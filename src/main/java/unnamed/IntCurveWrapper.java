/*
 * Wraps a SubPrimitive sub curve together with a reversed flag and forwards geometry work to it.
 * evaluate is the hub: when reversed is set it flips the requested range and the direction before
 * asking the sub curve for a Curve3D. projectParameter, getParameterRange, pointAt and getBasis
 * all evaluate over the unbounded range and throw AcisRuntimeException when no curve comes back.
 * prepare passes tessellation straight to the sub curve, and getStatus and acceptsSurface also
 * answer from it. readFields sets both fields, so the other methods depend on it having run.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisRuntimeException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Collections;

/**
 * Intersection curve defined by a sub curve, optionally reversed.
 */
public class IntCurveWrapper
    extends AbstractCurve
{
    /**
     * Read and written in the FORWARD_REVERSED boolean format.
     */
    private boolean reversed;
    private SubPrimitive subCurve;

    @Override
    public boolean isReversed()
    {
        return reversed;
    }

    public SubPrimitive getSubCurve()
    {
        return subCurve;
    }

    @Override
    public void readFields(final AcisTokenInput in) throws AcisException
    {
        // The reversed flag is read first, then the sub curve, then the base data; writeFields must
        // write them in the same order.
        reversed = in.readBoolean(BooleanFormat.FORWARD_REVERSED);
        // prepare, evaluate, getStatus and acceptsSurface check subCurve for null before using it.
        subCurve = SubPrimitive.readSubCurve(in);
        super.readFields(in);
    }

    @Override
    public void writeFields(final AcisWriter out) throws AcisException
    {
        out.writeBoolean(BooleanFormat.FORWARD_REVERSED, reversed);
        SubPrimitive.writeSubCurve(out, subCurve);
        super.writeFields(out);
    }

    @Override
    public AttributeList describe(final int version)
    {
        final AttributeList al = super.describe(version);
        al.addAttribute("Direction Reversed", reversed);
        return al;
    }

    @Override
    public String getTypeName(final int version)
    {
        return "intcurve";
    }

    @Override
    public void prepare(final CurveEntity<?> parent,
                           final Coedge trimmingCoEdge,
                           final DEList buffer,
                           final Tolerance tolerance)
    {
        // With no coedge or no sub curve, nothing is added to the buffer.
        if (trimmingCoEdge == null ||
            subCurve == null)
            return;
        subCurve.fillModelSpace(parent, trimmingCoEdge, buffer, tolerance);
    }

    @Override
    public Collection<Described<CurveBearing>> getCurves()
    {
        return EMPTY_CURVES;
    }

    @Override
    public Collection<Described<DescribableNode>> getSurfaces()
    {
        // Exposes the sub curve as the single child, under the label "Sub Curve".
        return Collections.singleton(Described.of("Sub Curve", subCurve));
    }

    @Override
    public Curve3D<?,?,?,Point3,Vector3D> evaluate(final RealInterval requestedRange, final boolean reverse)
    {
        // With reversed set and reverse false, the sub curve gets requestedRange.reversed() and
        // true. With both set, the XOR gives false while the range is still reversed.
        return subCurve != null
            ? subCurve.createCurve(reversed ? requestedRange.reversed() : requestedRange, reversed ^ reverse)
            : null;
    }

    public double projectParameter(final Point3 pnt)
    {
        // evaluate returns null when there is no sub curve or when the sub curve yields no curve,
        // and in that case the caller gets an exception instead of a parameter.
        final Curve3D<?,?,?,Point3,Vector3D> curve = evaluate(RealInterval.UNBOUNDED, false);
        if (curve == null)
        {
            throw new AcisRuntimeException("Cannot extract NURBS curve from "+this);
        }
        final Curve3D.Evaluation evaluation = curve.project(pnt);
        if (evaluation == null)
        {
            throw new AcisRuntimeException("Cannot project point to NURBS curve for "+this);
        }
        // The parameter is already in the domain of the curve from evaluate, which pointAt also
        // uses.
        return evaluation.getParameter();
    }

    @Override
    public PeriodicInterval getParameterRange()
    {
        final Curve3D<?,?,?,Point3,Vector3D> curve = evaluate(RealInterval.UNBOUNDED, false);
        if (curve == null)
        {
            throw new AcisRuntimeException("Cannot extract parametric curve from "+this);
        }
        // For a periodic curve the period is the domain length, so a domain of [0, 2π] gives a
        // period of 2π. Otherwise the WrappedInterval is built from the domain alone.
        return curve.isPeriodic()
            ? new WrappedInterval(curve.getDomain(), curve.getDomain().getLength())
            : new WrappedInterval(curve.getDomain());
    }

    public Point3 pointAt(final double parameter)
    {
        final Curve3D<?,?,?,Point3,Vector3D> curve = evaluate(RealInterval.UNBOUNDED, false);
        if (curve == null)
        {
            throw new AcisRuntimeException("Cannot extract NURBS curve from "+this);
        }
        return curve.getStandardPoint(parameter);
    }

    public Bounds3D getBasis()
    {
        final Curve3D<?,?,?,Point3,Vector3D> curve = evaluate(RealInterval.UNBOUNDED, false);
        if (curve == null)
        {
            throw new AcisRuntimeException("Cannot extract NURBS curve from "+this);
        }
        return curve.getBoundingBox();
    }

    @Override
    public SubPrimitive.PCurveSelector getStatus(final int version)
    {
        // flipped(reversed) adjusts the sub curve's selector to the wrapper's direction; without a
        // sub curve NONE is returned.
        return subCurve != null ? subCurve.getSelector(version).flipped(reversed) : SubPrimitive.PCurveSelector.NONE;
    }

    @Override
    public boolean acceptsSurface(final int version, final Surface surface)
    {
        // Without a sub curve no surface is accepted.
        return subCurve != null && subCurve.matchesSurface(version, surface);
    }

    /**
     * The parameter range of the wrapped curve, with its period if it is periodic.
     *
     * @return the range
     */
    @Override
    public MeasuredInterval getRange()
    {
        // Goes through getParameterRange, so it throws the same AcisRuntimeException when no curve
        // can be evaluated.
        final PeriodicInterval range = getParameterRange();
        return new WrappedInterval(range, range.period());
    }
}
