package unnamed;

/**
 * Proxy graphics command 7: a closed polygon through a counted list of points.
 */
public class Polygon extends PolylineCommand
{
	Polygon(ProxyDataReader reader)
	{
		// The point list is read exactly as for an open polyline; only the rendering differs.
		super(reader);
	}

	@Override
	public int getTypeCode()
	{
		return 7;
	}

	@Override
	public String getTypeName()
	{
		return "Polygon";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.drawPolygon(points);
	}
}
