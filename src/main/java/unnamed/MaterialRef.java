package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Material;

import java.io.PrintStream;

/**
 * Proxy graphics command 34: a material change, given by the handle of the material object.
 */
public class MaterialRef extends AbstractPrintable
{
	private final long handle;
	private final Material material;

	MaterialRef(ProxyDataReader reader)
	{
		// Handles are 64-bit values.
		handle = reader.readLong();
		// An unknown handle gives no material.
		material = Handle.findObject(reader.getDocument().getObject(handle), Material.class);
	}

	@Override
	public int getTypeCode()
	{
		return 34;
	}

	@Override
	public String getTypeName()
	{
		return "Material";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		// The material may be null and is passed on as it is.
		renderer.applyStyle(material);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		// Prints the handle in hex, the way handles are usually shown.
		ps.printf("%s%20s: %s\n", indent, "handle", Handle.toHexString(handle));
		ps.printf("%s%20s: %s\n", indent, "material", material);
	}
}
