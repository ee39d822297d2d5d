package unnamed;

import de.torrino.ac.database.AciColor;

/**
 * An element in a surface set.
 */
public class SurfaceElement<T extends Entity & MappingTarget> extends ElementBase<T>
{
	private final ParametricSurface<?, ?, ?> surfaceData;

	/**
	 * Creates a new Kind.Normal SurfaceElement.
	 * @param surface The surface
	 * @param color The color
	 * @param surfaceData The surface data
	 */
	public SurfaceElement(T surface, AciColor color, ParametricSurface<?, ?, ?> surfaceData)
	{
		this(surface, color, Kind.Normal, surfaceData);
	} // <init>


	/**
	 * Creates a new SurfaceElement.
	 * @param surface The surface
	 * @param color The color
	 * @param kind The kind
	 * @param surfaceData The surface data
	 */
	public SurfaceElement(T surface, AciColor color, Kind kind, ParametricSurface<?, ?, ?> surfaceData)
	{
		super(surface, color, kind);
		this.surfaceData = surfaceData;
	} // <init>


	public T getSurface()
	{
		return getValue();
	} // getSurface


	public ParametricSurface<?, ?, ?> getSurfaceData()
	{
		return surfaceData;
	} // getSurfaceData
} // class SurfaceElement
