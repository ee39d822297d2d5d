package unnamed;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;
import de.torrino.ac.database.AciColor;

import java.util.Collection;

/**
 * A pcurve either stores its parameter-space curve inline (selector 0) or refers to a curve entity
 * with a nonzero subcurve selector.
 */
public class PCurveElement extends PatternableEntity
{
	private int subcurveSelector;
	private ParamSpaceCurve paramCurve;
	private CurveEntity<?> curve;
	/**
	 * Zero unless read from data new enough to store an offset.
	 */
	private Vector2 curveOffset = Vector2.ZERO;


	public PCurveElement(AcisDocument doc)
	{
		super(doc);
	} // <init>


	@Override
	public String tagFor(int asmVersion)
	{
		return "pcurve";
	} // tagFor


	/**
	 * Gibt die auf das Pcurve_element gespeicherte Subkurven-Selektor-Zahl zurück.
	 *
	 * @return Die Subkurven-Selektor-Zahl
	 */
	public int getSubcurveSelector()
	{
		return subcurveSelector;
	} // getSubcurveSelector


	public ParamSpaceCurve getParamCurve()
	{
		return paramCurve;
	}


	public CurveEntity<?> getCurve()
	{
		return curve;
	}


	/**
	 * Indicates whether the given surface (or parameter space) contains (is equal to)
	 * the parameter space of this PCurveElement.
	 * @param surface the surface to test
	 * @return true iff the given information builds the basis for the parameter space of this PCurveElement.
	 */
	public boolean containsPoint(Surface surface)
	{
		if (paramCurve != null)
		{
			return paramCurve.isOnSurface(surface);
		}
		else if (curve != null)
		{
			// The selector's sign is dropped for this test but kept when selecting the subcurve.
			return curve.accepts(Math.abs(subcurveSelector), surface);
		}
		else
		{
			return false;
		}
	} // containsPoint


	@Override
	protected void readFields(AcisTokenInput in) throws AcisException
	{
		super.readFields(in);

		subcurveSelector = in.readInt();
		// Selector 0 means the parameter curve follows inline; otherwise a curve reference and an
		// optional offset follow.
		if (subcurveSelector == 0)
		{
			paramCurve = new ParamSpaceCurve();
			paramCurve.read(in);
		}
		else
		{
			in.forEachOfType(CurveEntity.class, curve -> this.curve = curve);
			if (in.getVersion() >= CURVE_OFFSET_VERSION)
			{
				curveOffset = Vector2.of(in.readDouble(), in.readDouble());
			}
		}
	} // readFields


	@Override
	protected void writeFields(AcisWriter out) throws AcisException
	{
		super.writeFields(out);
		out.writeInt(subcurveSelector);
		// Must mirror readFields: selector 0 implies an inline parameter curve.
		if (subcurveSelector == 0)
		{
			assert paramCurve != null;
			paramCurve.write(out);
		}
		else
		{
			out.write(curve);
			if (out.getVersion() >= CURVE_OFFSET_VERSION)
			{
				out.writeDouble(curveOffset.getX());
				out.writeDouble(curveOffset.getY());
			}
		}
	} // writeFields


	/**
	 * <p>Returns the curve of this element in parameter space.</p>
	 * <p>If a curve offset is set, the parameter space curve is translated by it.</p>
	 * @param d the interval
	 * @return <var>null</var> if this PCurveElement instance does not define a curve.
	 */
	public CurveBase<?, ?, ?, PlanePoint, Vector2> getCurveOnSurface(RealInterval d)
	{
		if (paramCurve != null)
		{
			assert subcurveSelector == 0;
			CurveBase<?, ?, ?, PlanePoint, Vector2> c = paramCurve.createCurveWithOffset(d, false);
			// A translation is applied only for a nonzero offset; the referenced-curve branch
			// ignores the offset.
			return (c == null) ? null : curveOffset.isZero() ? c : c.transform(Affine2D.translation(curveOffset));
		}
		else if (curve != null)
		{
			assert subcurveSelector != 0;
			return curve.getGeometry().getStatus(subcurveSelector).createCurve(d, false);
		}
		else
		{
			return null;
		}
	} // getCurveOnSurface


	/**
	 * Returns the curve of this element.
	 * @param d the interval
	 * @param apply passed on to the curve creation
	 * @return <var>null</var> if there is no curve
	 */
	public Curve3D<?, ?, ?, Point3, Vector3D> getCurveOn(RealInterval d, boolean apply)
	{
		if (paramCurve != null)
		{
			return paramCurve.createCurve(d, apply);
		}
		else if (curve != null)
		{
			return curve.getGeometry().evaluate(d, apply);
		}
		else
		{
			return null;
		}
	} // getCurveOn


	@Override
	public AttributeList describe(int version)
	{
		AttributeList as = super.describe(version);
		as.addAttribute("Subcurve Selector", subcurveSelector);
		as.addAttribute("Curve Offset", curveOffset);

		return as;
	} // describe


	@Override
	public Collection<Entity> getChildren()
	{
		Collection<Entity> c = super.getChildren();
		if (curve != null)
		{
			c.add(curve);
		}
		return c;
	} // getChildren


	@Override
	public Described<CurveBearing> getExtra()
	{
		if (paramCurve != null)
		{
			return Described.of("Parameter Space Curve", paramCurve);
		}
		else
		{
			return null;
		}
	} // getExtra


	@Override
	public void accept(AcisEntityVisitor v)
	{
		v.visit(this);
	} // accept


	@Override
	public void mapEdge(EntityGraphBuilder mapper, AciColor parentEntityColor, AciColor volumeColor)
	{
		// no helpful data
	} // mapEdge


	@Override
	public void mapSurface(Sink target, AciColor bodyColor, AciColor volumeColor)
	{
		// no helpful data
	} // mapSurface
} // class PCurveElement
