package unnamed;

import java.io.PrintStream;

/**
 * Proxy graphics command 35: the mapper that lays a material's texture onto the following
 * geometry (projection, tiling, automatic transform and the mapping matrix).
 */
public class TextureMapper extends AbstractPrintable
{
	private final int projection;
	private final int tiling;
	private final int autoTransform;
	private final Transform transform;

	TextureMapper(ProxyDataReader reader)
	{
		// The three ints and the 4×4 matrix are read in stream order; reordering these lines
		// misreads the command.
		projection = reader.readInt();
		tiling = reader.readInt();
		autoTransform = reader.readInt();
		transform = reader.readMatrix4();
	}

	@Override
	public int getTypeCode()
	{
		// 35 is the command number this class is read for, as in the class comment.
		return 35;
	}

	@Override
	public String getTypeName()
	{
		return "Texture Mapper";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		// Texture mapping only matters to shaded output; the renderer draws geometry only, so the
		// mapper has nothing to hand over.
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "projection", projection);
		ps.printf("%s%20s: %s\n", indent, "tiling", tiling);
		ps.printf("%s%20s: %s\n", indent, "auto transform", autoTransform);
		ps.printf("%s%20s: %s\n", indent, "transform", transform);
	}
}
