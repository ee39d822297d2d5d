/*
 * Same as AciColor, but the color comes from readColorByValue and is reported as type code 22.
 */
package unnamed;

public class ExtendedColor extends AciColor
{
	public ExtendedColor(ProxyDataReader reader)
	{
		super(reader.readColorByValue());
	}

	@Override
	public int getTypeCode()
	{
		return 22;
	}

	@Override
	public String getTypeName()
	{
		return "Extended Color";
	}
}
