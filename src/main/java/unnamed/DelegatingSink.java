/*
 * Forwards every Sink operation unchanged to one wrapped sink and returns its results as they are,
 * so a subclass can override chosen methods and leave the rest to the delegate. The interface
 * defaults are not overridden here. hasPoints and the other has-methods call this object's
 * getOptions, and tessellateAll calls this object's tessellate. An override of either method in a
 * subclass therefore changes those answers too.
 */
package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.util.Iterables;

import java.util.Collection;
import java.util.List;

/**
 * A Sink that delegates all operations to an inner Sink.
 */
public class DelegatingSink implements Sink
{
	/**
	 * Set once in the constructor and never checked for null; a null delegate fails with a
	 * NullPointerException on the first forwarded call.
	 */
	private final Sink delegate;


	/**
	 * Creates a new DelegatingSink instance.
	 * @param delegate the sink to work on.
	 */
	public DelegatingSink(Sink delegate)
	{
		this.delegate = delegate;
	} // <init>


	@Override
	public void setTransform(Transform transform)
	{
		// Only the delegate holds the transform, so it is the delegate's add methods that apply
		// it.
		delegate.setTransform(transform);
	} // setTransform


	@Override
	public void resetTransform()
	{
		delegate.resetTransform();
	} // resetTransform


	@Override
	public Iterables<Option> getOptions()
	{
		return delegate.getOptions();
	} // getOptions


	@Override
	public void addPoint(Vertex point, AciColor color)
	{
		delegate.addPoint(point, color);
	} // addPoint


	@Override
	public List<PointElement> getPoints()
	{
		// Returns the delegate's list as it is; a PointCollector delegate, for example, hands back
		// an unmodifiable view.
		return delegate.getPoints();
	} // getPoints


	@Override
	public void addRawCurve(CurveEntity<?> curve, Curve3D<?, ?, ?, Point3, Vector3D> knots, AciColor color)
	{
		delegate.addRawCurve(curve, knots, color);
	} // addRawCurve


	@Override
	public Collection<CurveElement<CurveEntity<?>>> getRawCurves()
	{
		return delegate.getRawCurves();
	} // getRawCurves


	@Override
	public void addPreparedCurve(Edge curve, Curve3D<?, ?, ?, Point3, Vector3D> knots, AciColor color)
	{
		delegate.addPreparedCurve(curve, knots, color);
	} // addPreparedCurve


	@Override
	public Collection<CurveElement<Edge>> getPreparedCurves()
	{
		return delegate.getPreparedCurves();
	} // getPreparedCurves


	@Override
	public void addRawSurface(SurfaceEntity<?> surface, ParametricSurface<?, ?, ?> knots, AciColor color)
	{
		delegate.addRawSurface(surface, knots, color);
	} // addRawSurface


	@Override
	public Collection<SurfaceElement<SurfaceEntity<?>>> getRawSurfaces()
	{
		return delegate.getRawSurfaces();
	} // getRawSurfaces


	@Override
	public void addPreparedSurface(Face face, ParametricSurface<?, ?, ?> knots, AciColor color)
	{
		delegate.addPreparedSurface(face, knots, color);
	} // addPreparedSurface


	@Override
	public Collection<SurfaceElement<Face>> getPreparedSurfaces()
	{
		return delegate.getPreparedSurfaces();
	} // getPreparedSurfaces


	@Override
	public void addError(Entity entity, Throwable error)
	{
		delegate.addError(entity, error);
	} // addError


	@Override
	public List<OrderedPair<Entity, Throwable>> getErrors()
	{
		return delegate.getErrors();
	} // getErrors


	@Override
	public Bounds3D tessellate(Iterables<Option> wanted)
	{
		// The bounds are built from the data the delegate has collected, filtered by the wanted
		// options.
		return delegate.tessellate(wanted);
	} // tessellate
} // class DelegatingSink
