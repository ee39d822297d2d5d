/*
 * Singleton curve with no data. Reading and writing touch nothing in the stream, it reports no
 * curves or surfaces, evaluate yields null, and its ranges are the empty and invalid markers.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisTokenInput;

import java.util.Collection;

public class NullCurve extends AbstractCurve
{
    /**
     * The constructor is private, so this field holds the only instance.
     */
    public static final AbstractCurve INSTANCE = new NullCurve();

    private NullCurve()
    {
    }

    @Override
    public String getTypeName(final int version)
    {
        return "null_curve";
    }

    @Override
    public void read(AcisTokenInput in)
    {
    }

    @Override
    public void write(AcisWriter out)
    {
    }

    @Override
    public PeriodicInterval getParameterRange()
    {
        return PeriodicInterval.EMPTY;
    }

    @Override
    public Collection<Described<CurveBearing>> getCurves()
    {
        return EMPTY_CURVES;
    }

    @Override
    public Collection<Described<DescribableNode>> getSurfaces()
    {
        return EMPTY_SURFACES;
    }

    @Override
    public Curve3D<?,?,?,Point3,Vector3D> evaluate(final RealInterval requestedInterval, final boolean reverse)
    {
        return null;
    }

    /**
     * A null curve has no range.
     *
     * @return the invalid range
     */
    @Override
    public MeasuredInterval getRange()
    {
        return MeasuredInterval.INVALID;
    }
}
