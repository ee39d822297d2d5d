/*
 * Reads a layer record from the proxy data and, on replay, hands it to the renderer's setLayer to
 * select the layer for later items; EntityRenderer ignores the call.
 */
package unnamed;

import de.torrino.ac.database.DbRecord;

import java.io.PrintStream;

/**
 * Layer change.
 *
 */
public class LayerEntity extends AbstractPrintable
{
	private final DbRecord layer;

	public LayerEntity(ProxyDataReader reader)
	{
		layer = reader.readLayer();
	}

	@Override
	public int getTypeCode()
	{
		return 16;
	}

	@Override
	public String getTypeName()
	{
		return "Layer";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.setLayer(layer);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "layer", layer);
	}
}
