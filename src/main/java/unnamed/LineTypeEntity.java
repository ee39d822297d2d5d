/*
 * Reads a line type, held as the TextStyle that readLineType returns, and passes it to the
 * renderer's setLineType on replay; EntityRenderer does nothing with it.
 */
package unnamed;

import de.torrino.ac.database.TextStyle;

import java.io.PrintStream;

/**
 * Line type change.
 */
public class LineTypeEntity extends AbstractPrintable
{
	private final TextStyle lineType;

	LineTypeEntity(ProxyDataReader reader)
	{
		lineType = reader.readLineType();
	}

	@Override
	public int getTypeCode()
	{
		return 18;
	}

	@Override
	public String getTypeName()
	{
		return "Line Type";
	}

	@Override
	public void writeTo(ProxyRenderer renderer)
	{
		renderer.setLineType(lineType);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent)
	{
		ps.printf("%s%20s: %s\n", indent, "line type", lineType);
	}
}
