package unnamed;

import de.torrino.cad.UnexpectedGroupException;

import java.io.EOFException;
import java.io.PrintStream;

/**
 * Proxy graphics command 33: a lightweight polyline, stored as the bit coded data of an LWPOLYLINE
 * entity.
 */
public class LwPolyline extends AbstractPrintable
{
	private final de.torrino.ac.database.LwPolyline polyline;

	/**
	 * Reads the byte count and decodes that many bytes as LWPOLYLINE data.
	 */
	LwPolyline(ProxyDataReader reader)
	{
		// The byte count comes before the data, and exactly that many bytes are read.
		byte[] data = new byte[reader.readInt()];
		reader.readBytes(data);
		// Aligns the reader after the data so the next command is read from the right position.
		reader.alignPosition();
		polyline = new de.torrino.ac.database.LwPolyline(reader.getDocument());
		try
		{
			DwgBitReader.readSplineData(new DwgBitReader(reader.getDocument(), data), polyline);
		}
		catch (EOFException e)
		{
			throw new UnexpectedGroupException("Truncated polyline data in proxy graphics!");
		}
	}

	@Override
	public int getTypeCode()
	{
		return 33;
	}

	@Override
	public String getTypeName()
	{
		return "Lightweight Polyline";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		// Drawing is left to the polyline, which receives the layer style from the renderer.
		renderer.setLayerStyle(polyline::drawWith);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "vertices", polyline.getVertices().length);
	}
}
