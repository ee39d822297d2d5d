package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.util.Iterables;

import java.util.Collection;
import java.util.List;

/**
 * Receives tessellation data; each add method is allowed only when the matching option was
 * configured.
 */
public interface Sink
{
	/**
	 * <p>Sets the {@linkplain Transform matrix} to use in the following operations.</p>
	 * @param transform the transformation matrix to use
	 */
	void setTransform(Transform transform);


	/**
	 * <p>Removes the {@linkplain Transform matrix} from the following operations.</p>
	 */
	void resetTransform();


	/**
	 * <p>Returns the operations this Sink has been initialized for.</p>
	 * @return the options
	 */
	Iterables<Option> getOptions();


	/**
	 * Is this sink able to handle points?
	 * @return <var>true</var> if this Sink can handle points.
	 */
	default boolean hasPoints()
	{
		return getOptions().contains(Option.Points);
	}

	/**
	 * <p>Adds the given point to this sink, transforming
	 * it using the current {@linkplain Transform} value.</p>
	 * <p>This method must not be called if {@link #hasPoints()} is <var>false</var>.
	 * @param point the 3-dimensional point to add
	 * @param color the color of the entity to which the tseselated element belongs.
	 * @throws AssertionError if hasPoints() is false.
	 */
	void addPoint(Vertex point, AciColor color);

	/**
	 * <p>Returns all collected points.</p>
	 * @return a list of all collected points.
	 * @see #addPoint(Vertex, AciColor)
	 */
	List<PointElement> getPoints();


	/**
	 * Is this sink able to handle raw curves (as defined in the ACIS model)?
	 * @return <var>true</var> if this Sink can handle raw curves (on the model level).
	 */
	default boolean hasRawCurves()
	{
		return getOptions().contains(Option.RawCurves);
	}

	/**
	 * <p>Adds the given represented and prepared Curve to this sink, transforming
	 * it using the current {@linkplain Transform} value.</p>
	 * <p>This method must not be called if {@link #hasRawCurves()} is <var>false</var>.
	 * @param curve the ACIS-curve that has been processed
	 * @param knots the knot vector of the visual representation of the curve
	 * @param color the color of the entity to which the curve belongs
	 * @throws AssertionError if hasRawCurves() is false.
	 */
	void addRawCurve(CurveEntity<?> curve, Curve3D<?, ?, ?, Point3, Vector3D> knots, AciColor color);

	/**
	 * <p>Returns all collected raw curves.</p>
	 * @return a list of all collected raw curves.
	 * @see #addRawCurve(CurveEntity, Curve3D, AciColor)
	 */
	Collection<CurveElement<CurveEntity<?>>> getRawCurves();


	/**
	 * Is this sink able to handle prepared edges (with built curves) (as defined in the ACIS model)?
	 * @return <var>true</var> if this Sink can handle prepared edges (on the model level).
	 */
	default boolean hasPreparedCurves()
	{
		return getOptions().contains(Option.PreparedCurves);
	}

	/**
	 * <p>Adds the given represented and prepared edge curve to this sink, transforming
	 * it using the current {@linkplain Transform} value.</p>
	 * <p>This method must not be called if {@link #hasPreparedCurves()} is <var>false</var>.
	 * @param curve the represented edge entity
	 * @param knots the knot vector of the visual representation of the edge entity's curve element
	 * @param color the color of the entity to which the curve belongs
	 * @throws AssertionError if hasPreparedCurves() is false.
	 */
	void addPreparedCurve(Edge curve, Curve3D<?, ?, ?, Point3, Vector3D> knots, AciColor color);

	/**
	 * <p>Returns all collected prepared curves.</p>
	 * @return a list of all collected prepared curves.
	 * @see #addPreparedCurve(Edge, Curve3D, AciColor)
	 */
	Collection<CurveElement<Edge>> getPreparedCurves();


	/**
	 * Is this sink able to handle raw surfaces (as defined in the ACIS model)?
	 * @return <var>true</var> if this Sink can handle raw surfaces (on the model level).
	 */
	default boolean hasRawSurfaces()
	{
		return getOptions().contains(Option.RawSurfaces);
	}

	/**
	 * <p>Adds the given raw surface to this sink, transforming
	 * it using the current {@linkplain Transform} value.</p>
	 * <p>This method must not be called if {@link #hasRawSurfaces()} is <var>false</var>.
	 * @param surface the ACIS-surface that has been processed
	 * @param knots the summarized subsurface data of the visual representation of the surface
	 * @param color the color to use when painting this surface
	 * @throws AssertionError if hasRawSurfaces() is false.
	 */
	void addRawSurface(SurfaceEntity<?> surface, ParametricSurface<?, ?, ?> knots, AciColor color);

	/**
	 * <p>Returns all collected surfaces.</p>
	 * @return a list of all collected surfaces.
	 * @see #addRawSurface(SurfaceEntity, ParametricSurface, AciColor)
	 */
	Collection<SurfaceElement<SurfaceEntity<?>>> getRawSurfaces();


	/**
	 * Is this sink able to handle prepared faces (with built surfaces) (as defined in the ACIS model)?
	 * @return <var>true</var> if this Sink can handle prepared faces (on the model level).
	 */
	default boolean hasPreparedSurfaces()
	{
		return getOptions().contains(Option.PreparedSurfaces);
	}

	/**
	 * <p>Adds the given prepared face's surface to this sink, transforming
	 * it using the current {@linkplain Transform} value.</p>
	 * <p>This method must not be called if {@link #hasPreparedSurfaces()} is <var>false</var>.
	 * @param prepared the prepared face that has been processed
	 * @param knots the summarized subsurface data of the visual representation of the surface
	 * @param color the color to use when painting this surface
	 * @throws AssertionError if hasPreparedSurfaces() is false.
	 */
	void addPreparedSurface(Face prepared, ParametricSurface<?, ?, ?> knots, AciColor color);

	/**
	 * <p>Returns all collected surfaces.</p>
	 * @return a list of all collected prepared faces.
	 * @see #addPreparedSurface(Face, ParametricSurface, AciColor)
	 */
	Collection<SurfaceElement<Face>> getPreparedSurfaces();


	/**
	 * <p>Adds an error which occurred while processing the given entity.</p>
	 * @param target the entity that could not be processed
	 * @param x the reason why no processing is possible
	 */
	void addError(Entity target, Throwable x);

	/**
	 * Returns all collected errors.
	 * @see #addError(Entity, Throwable)
	 */
	List<OrderedPair<Entity, Throwable>> getErrors();


	/**
	 * Tesselate all collected data.
	 * @return a knot vector that contains all gathered data
	 */
	default Bounds3D tessellateAll()
	{
		// Uses every option, so all collected kinds are tessellated.
		return tessellate(Option.ALL);

	} // tessellateAll


	/**
	 * Tesselate all collected data (or the data that is represented by the supplied value).
	 * @param wanted the filter indicating the data that is to be tesselated.
	 * @return a knot vector that contains all (or wanted) gathered data
	 */
	Bounds3D tessellate(Iterables<Option> wanted);
} // interface Sink
