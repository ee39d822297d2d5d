package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * Parameter curve with an additional knot value.
 */
public class KnotCurve
    extends ParamCurve
{
    private double knotValue;

    @Override
    public void read(final AcisTokenInput tokenInput) throws AcisException
    {
        // The knot value comes before the ParamCurve data; write must keep the same order.
        knotValue = tokenInput.readDouble();
        super.read(tokenInput);
    }

    @Override
    public void write(final AcisWriter tokenOutput) throws AcisException
    {
        tokenOutput.writeDouble(knotValue);
        super.write(tokenOutput);
    }

    /**
     * Returns a description of this item.
     *
     * @param version the ACIS version number
     * @return an attribute list
     */
    @Override
    public AttributeList describe(final int version)
    {
        return super.describe(version).addAttribute("Knot Value", knotValue);
    }
}
