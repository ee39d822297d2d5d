/*
 * Knot curve record that appends an orientation surface after the KnotCurve data, but only for
 * stream versions from 208.0 up to, and not including, VERSION_212_0. read and write test the same
 * version window.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * Knot curve which carries an additional surface for some versions.
 */
public class MarkedKnotCurve extends KnotCurve
{
    private static final int MIN_VERSION = AcisUtil.encodeVersion(208, 0);

    private Surface orientation;

    @Override
    public void read(final AcisTokenInput tokenInput) throws AcisException
    {
        super.read(tokenInput);
        if (tokenInput.getVersion() >= MIN_VERSION && tokenInput.getVersion() < VERSION_212_0)
        {
            // Outside that window the field keeps its previous value, which is null for a new
            // object.
            orientation = Surface.readSurface(tokenInput);
        }
    }

    @Override
    public void write(final AcisWriter tokenOutput) throws AcisException
    {
        super.write(tokenOutput);
        if (tokenOutput.getVersion() >= MIN_VERSION && tokenOutput.getVersion() < VERSION_212_0)
        {
            Surface.writeSurface(tokenOutput, orientation);
        }
    }
}
