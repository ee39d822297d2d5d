package unnamed;

import de.torrino.ac.database.AciColor;

/**
 * An element in a curve set.
 */
public class CurveElement<T extends MappingTarget> extends ElementBase<T>
{
	private final Curve3D<?, ?, ?, Point3, Vector3D> curveData;


	/**
	 * Creates a new Kind.Normal CurveElement.
	 * @param curve The curve
	 * @param color The color
	 * @param curveData The curve data
	 */
	public CurveElement(T curve, AciColor color, Curve3D<?, ?, ?, Point3, Vector3D> curveData)
	{
		this(curve, color, Kind.Normal, curveData);
	} // <init>


	/**
	 * Creates a new CurveElement.
	 * @param curve The curve
	 * @param color The color
	 * @param kind The kind
	 * @param curveData The curve data
	 */
	public CurveElement(T curve, AciColor color, Kind kind, Curve3D<?, ?, ?, Point3, Vector3D> curveData)
	{
		super(curve, color, kind);
		this.curveData = curveData;
	} // <init>


	/**
	 * Returns the represented curve entity.
	 * @return the represented curve entity.
	 */
	public T getCurve()
	{
		return getValue();
	} // getCurve


	/**
	 * Returns the data of the curve.
	 * @return the data of the curve.
	 */
	public Curve3D<?, ?, ?, Point3, Vector3D> getCurveData()
	{
		return curveData;
	} // getCurveData
} // class CurveElement
