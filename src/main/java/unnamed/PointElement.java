package unnamed;

import de.torrino.ac.database.AciColor;

/**
 * A collected point: the vertex and color plus its position already transformed.
 */
public class PointElement extends ElementBase<Vertex>
{
	private final Point3D position;


	/**
	 * Creates a new {@code PointElement} instance.
	 * @param matrix the transformation matrix
	 * @param vertex the vertex to convert
	 * @param color the color
	 */
	public PointElement(Transform matrix, Vertex vertex, AciColor color)
	{
		// Every point element gets Kind.Normal; the kind cannot be chosen by the caller.
		super(vertex, color, Kind.Normal);

		// The position is computed once here, so later transform changes do not affect it.
		position = new Point3D(matrix.transformPoint(vertex.getPoint().getPosition()));
	} // <init>


	public Vertex getVertex()
	{
		return getValue();
	} // getVertex


	public Point3D getPosition()
	{
		// Returns the position fixed at construction, not one recomputed from the vertex.
		return position;
	} // getPosition
} // class PointElement
