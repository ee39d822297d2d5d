package unnamed;

import de.torrino.acis.AcisException;

import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.LocalizedAcisException;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class of the curve primitives read from ACIS data.
 */
public abstract class AbstractCurve implements SubCurveBase, CurveBearing {
	/**
	 * Maps type identifiers read from the data to constructors. It is filled on first use inside
	 * the lock, so concurrent readers see a complete map.
	 */
	private static final Map<String, SafeSupplier<? extends AbstractCurve>> CURVE_FACTORIES = new HashMap<>();

	private RealInterval interval = RealInterval.REALS;

	@Override
	public void read(final AcisTokenInput in) throws AcisException {
		readFields(in);
		// The interval follows the fields. Before INTERVAL_VERSION it is absent and the curve
		// spans all reals.
		if (in.getVersion() >= INTERVAL_VERSION) {
			this.interval = new de.torrino.acis.Interval(in);
		} else {
			this.interval = RealInterval.REALS;
		}
	}

	@Override
	public void write(final AcisWriter out) throws AcisException {
		writeFields(out);
		if (out.getVersion() >= INTERVAL_VERSION) {
			de.torrino.acis.Interval.writeInterval(out, interval);
		}
	}

	public void readFields(final AcisTokenInput in) throws AcisException {
		// default: do nothing
	}

	public void writeFields(final AcisWriter out) throws AcisException {
		// default: do nothing
	}

	/**
	 * Returns the interval of the curve as read from the ACIS data.
	 * @return
	 * 	The interval read at the end of the primitive, or {@link RealInterval#REALS} for older versions.
	 */
	public RealInterval getInterval() {
		return this.interval;
	}



	public boolean isPeriodic() { return false; }

	/**
	 * Whether the curve runs against the curve it wraps; a plain curve wraps none.
	 *
	 * @return {@code false} unless a subclass wraps a reversed curve
	 */
	public boolean isReversed() { return false; }

	/**
	 * Returns the parameter domain of the curve; by default the stored interval, not periodic.
	 *
	 * @return the parameter domain
	 */
	public PeriodicInterval getParameterRange() {
		return new WrappedInterval(getInterval());
	}

	public void prepare(final CurveEntity<?> listener, final Coedge coedge, final DEList units, final Tolerance tolerance) {
		// default: do nothing
	}

	public abstract Curve3D<?, ?, ?, Point3, Vector3D> evaluate(RealInterval range, boolean forward);

	public abstract MeasuredInterval getRange();

	public boolean acceptsSurface(final int primary, final Surface surface) {
		return false;
	}

	public SubPrimitive.PCurveSelector getStatus(final int version) {
		return SubPrimitive.PCurveSelector.NONE;
	}


	/**
	 * Reads and creates a {@code curve} from the ACIS data.
	 *
	 * @param in
	 * 	The token-input stream from which to read the next primitive.
	 * @return
	 * 	The constructed and initialized primitive.
	 */
	public static AbstractCurve readCurve(final AcisTokenInput in) throws AcisException {
		// The identifier selects the subclass and must match a key registered below.
		final String type = in.readIdentifier();
		final SafeSupplier<? extends AbstractCurve> supplier;
		synchronized (CURVE_FACTORIES) {
			if (CURVE_FACTORIES.isEmpty()) {
				// Every null_curve read returns the same shared instance rather than a new object.
				CURVE_FACTORIES.put("null_curve", () -> NullCurve.INSTANCE);
				CURVE_FACTORIES.put("ellipse", EllipseData::new);
				CURVE_FACTORIES.put("straight", StraightLine::new);
				CURVE_FACTORIES.put("intcurve", IntCurveWrapper::new);
			}
			supplier = CURVE_FACTORIES.get(type);
		}
		if (supplier == null) {
			// An unregistered identifier is an error rather than being skipped, because the length
			// of the unknown body cannot be known.
			throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnsupportedCurvePrimitive, type);
		} else {
			final AbstractCurve curve = supplier.fetch();
			curve.read(in);
			return curve;
		}
	}

	/**
	 * Writes a {@code curve} to the ACIS data.
	 *
	 * @param out
	 * 	The output stream to write to.
	 * @param curve
	 * 	The curve to write.
	 */
	public static void writeCurve(final AcisWriter out, final AbstractCurve curve) throws AcisException {
		// The type name is written before the body, in the order readCurve expects.
		out.writeString(curve.getTypeName(out.getVersion()));
		curve.write(out);
	}


	@Override
	public AttributeList describe(final int version) {
		final AttributeList attributes = new AttributeList(getClass(), "Primitive");
		attributes.addAttribute("Tag", getTypeName(version));
		if (version >= INTERVAL_VERSION) {
			attributes.addAttribute("Crossing", interval);
		}
		return attributes;
	}
}
