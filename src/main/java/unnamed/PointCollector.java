package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.util.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>A {@link Sink} implementation that simply collects the given data elements
 * of the processed data structure in generic lists ({@link List}).</p>
 * <p>The necessary matrix operation for a point is executed immediately
 * using the {@linkplain #setTransform(Transform) transformation matrix}.</p>
 * @see #tessellate(Iterables)
 */
public class PointCollector implements Sink
{
	private final Iterables<Option> options;
	private final int detailLevel;
	/**
	 * Linked lists keep insertion order; the getters hand out read-only views that reflect later
	 * additions.
	 */
	private final List<PointElement> points  = new LinkedList<>();
	private final List<CurveElement<CurveEntity<?>>> rawCurves = new LinkedList<>();
	private final List<CurveElement<Edge>> preparedCurves = new LinkedList<>();
	private final List<SurfaceElement<SurfaceEntity<?>>> rawSurfaces = new LinkedList<>();
	private final List<SurfaceElement<Face>> preparedSurfaces = new LinkedList<>();
	private final List<OrderedPair<Entity,Throwable>> errors = new LinkedList<>();

	private Transform transform;


	/**
	 * Creates a new PointCollector instance.
	 * @param detailLevel the detail level
	 * @param options The types of extracted data
	 */
	public PointCollector(int detailLevel, Iterables<Option> options)
	{
		// Starts at identity because setTransform asserts that no other transform is active.
		transform = Transform.IDENTITY;
		this.detailLevel = detailLevel;
		this.options = options;
	} // <init>


	/**
	 * Creates a new PointCollector instance.
	 * @param detailLevel the detail level
	 * @param options The types of extracted data
	 */
	public PointCollector(int detailLevel, Option... options)
	{
		this(detailLevel, Iterables.of(options));
	} // <init>


	@Override
	public void setTransform(Transform transform)
	{
		// Transforms do not nest: a new one may only be set after resetTransform.
		assert this.transform.isIdentity();
		this.transform = transform;
	} // setTransform


	@Override
	public void resetTransform()
	{
		transform = Transform.IDENTITY;
	} // resetTransform


	@Override
	public Iterables<Option> getOptions()
	{
		return options;
	} // getOptions


	@Override
	public void addPoint(Vertex vertex, AciColor color)
	{
		// Adding data the sink was not created for violates the Sink contract; with assertions off
		// it is still stored.
		assert options.contains(Option.Points);
		points.add(new PointElement(transform, vertex, color));
	} // addPoint


	@Override
	public List<PointElement> getPoints()
	{
		return Collections.unmodifiableList(points);
	} // getPoints


	@Override
	public void addRawCurve(CurveEntity<?> curve, Curve3D<?, ?, ?, Point3, Vector3D> knots, AciColor color)
	{
		assert options.contains(Option.RawCurves);
		// The curve data is transformed with the transform active at add time.
		rawCurves.add(new CurveElement<>(curve, color, knots.transform(transform)));
	} // addRawCurve


	@Override
	public Collection<CurveElement<CurveEntity<?>>> getRawCurves()
	{
		return Collections.unmodifiableList(rawCurves);
	} // getRawCurves


	@Override
	public void addPreparedCurve(Edge edge, Curve3D<?, ?, ?, Point3, Vector3D> knots, AciColor color)
	{
		assert options.contains(Option.PreparedCurves);
		preparedCurves.add(new CurveElement<>(edge, color, knots.transform(transform)));
	} // addPreparedCurve


	@Override
	public Collection<CurveElement<Edge>> getPreparedCurves()
	{
		return Collections.unmodifiableList(preparedCurves);
	} // getPreparedCurves


	@Override
	public void addRawSurface(SurfaceEntity<?> surface, ParametricSurface<?, ?, ?> knots, AciColor color)
	{
		assert options.contains(Option.RawSurfaces);
		rawSurfaces.add(new SurfaceElement<>(surface, color, knots.transform(transform)));
	} // addRawSurface


	@Override
	public Collection<SurfaceElement<SurfaceEntity<?>>> getRawSurfaces()
	{
		return Collections.unmodifiableList(rawSurfaces);
	} // getRawSurfaces


	@Override
	public void addPreparedSurface(Face face, ParametricSurface<?, ?, ?> knots, AciColor color)
	{
		assert options.contains(Option.PreparedSurfaces);
		preparedSurfaces.add(new SurfaceElement<>(face, color, knots.transform(transform)));
	} // addPreparedSurface


	@Override
	public Collection<SurfaceElement<Face>> getPreparedSurfaces()
	{
		return Collections.unmodifiableList(preparedSurfaces);
	} // getPreparedSurfaces


	@Override
	public void addError(Entity entity, Throwable error)
	{
		// Errors are collected regardless of the options.
		errors.add(OrderedPair.of(entity, error));
	} // addError


	@Override
	public List<OrderedPair<Entity, Throwable>> getErrors()
	{
		return Collections.unmodifiableList(errors);
	} // getErrors


	@Override
	public Bounds3D tessellate(Iterables<Option> options)
	{
		// Only kinds present in both the wanted filter and the collected lists contribute; an
		// empty filter yields an empty builder.
		PointListBuilder stb = new PointListBuilder();

		if (options.contains(Option.Points))
		{
			for (PointElement vertex : points)
			{
				stb.add(vertex.getPosition());
			}
		}
		if (options.contains(Option.RawCurves))
		{
			for (CurveElement<CurveEntity<?>> ce : rawCurves)
			{
				// Applies the transform current at tessellation time on top of the one applied
				// when adding.
				stb.add(ce.getCurveData().transform(transform).getBoundingBox());
			}
		}
		if (options.contains(Option.PreparedCurves))
		{
			for (CurveElement<Edge> ce : preparedCurves)
			{
				stb.add(ce.getCurveData().transform(transform).getBoundingBox());
			} // for all prepared curves
		}

		if (options.contains(Option.RawSurfaces))
		{
			for (SurfaceElement<SurfaceEntity<?>> rse : rawSurfaces)
			{
				stb.add(rse.getSurfaceData().getBaseSurface().transform(transform).getControlMesh().toBounds());
			} // for alle roh-Surfaces
		}
		if (options.contains(Option.PreparedSurfaces))
		{
			for (SurfaceElement<Face> pse : preparedSurfaces)
			{
				// Prepared faces are sampled on a fixed 6 by 6 grid.
				stb.add(pse.getSurfaceData().transform(transform).sectionOf(6, 6, SampleSettings.DEFAULT).getBounds());
			}
		}

		return stb;
	} // tessellate
} // class PointCollector
