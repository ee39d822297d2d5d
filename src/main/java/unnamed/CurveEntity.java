package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * Base class for curve entities. The type-specific geometry object is created by the subclass and
 * is read and written right after the common fields.
 */
public abstract class CurveEntity<T extends AbstractCurve> extends PatternableEntity implements SubCurveBase {

	/**
	 * The data for the curve.
	 *
	 * @see AbstractCurve
	 */
	private final T geometry;


	// ######################################################################
	// Instance Methods
	// ######################################################################

	protected CurveEntity(AcisDocument document, T geometry) {
		super(document);

		this.geometry = geometry;
	}

	@Override
	protected void readFields(AcisTokenInput input) throws AcisException {
		super.readFields(input);

		loadGeometry(input);
	}

	@Override
	protected void writeFields(AcisWriter output) throws AcisException {
		super.writeFields(output);

		saveGeometry(output);
	}

	/**
	 * Subclasses can override loading and saving to change how the geometry is serialized.
	 */
	protected void loadGeometry(AcisTokenInput input) throws AcisException {
		geometry.read(input);
	}

	protected void saveGeometry(AcisWriter output) throws AcisException {
		geometry.write(output);
	}

	/**
	 * Provides access to the type-specific geometry data part.
	 *
	 * @return fields defining the curve's geometry
	 */
	public T getGeometry() {
		return geometry;
	}

	/**
	 * Checks whether this curve is periodic.
	 *
	 * @return {@code true} iff the curve is periodic
	 */
	public boolean isPeriodic() {
		return geometry.isPeriodic();
	}

	@Override
	public String tagFor(int version) {
		return "curve";
	}

	/**
	 * Standalone curves add nothing to edge output. Edges tessellate their own curves.
	 */
	@Override
	public void mapEdge(EntityGraphBuilder e, AciColor currentColor, AciColor surfaceColor) {
	}

	@Override
	public void mapSurface(Sink q, AciColor currentColor, AciColor surfaceColor) {
		// Skipped when the sink takes no raw curves. Otherwise the curve is evaluated over the
		// empty interval, not oriented, and added as a raw curve.
		if (!q.hasRawCurves()) return;

		Curve3D<?, ?, ?, Point3, Vector3D> cd = geometry.evaluate(RealInterval.EMPTY, false);
		if (cd != null) q.addRawCurve(this, cd, mapAttribute(currentColor, surfaceColor));
	}

	@Override
	public Described<CurveBearing> getExtra() {
		return Described.of(geometry.text(), geometry);
	}


	public Curve3D<?, ?, ?, Point3, Vector3D> evaluate(RealInterval range, boolean inverted) {
		return geometry.evaluate(range, inverted);
	}

	public boolean accepts(int version, Surface surface) {
		return geometry.acceptsSurface(version, surface);
	}

	/**
	 * The type name of a curve entity is its tag.
	 */
	@Override
	public String getTypeName(int version) {
		return tagFor(version);
	}

	public abstract double getParameter(Point3 pt);

	public PeriodicInterval getParameterDomain() {
		return geometry.getParameterRange();
	}

	public abstract Point3 evaluatePoint(double parameter);

	public abstract Bounds3D getRange();
}
