/*
 * Reads, writes and describes a swept taper surface record: the ExtendedLaw fields come first,
 * followed, in streams at ANGLE_VERSION or later, by a draft angle stored as sine and then cosine.
 */
package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

public class SweptTaperSurface
        extends ExtendedLaw {
    /**
     * The draft angle, stored as its sine and cosine.
     */
    private Angle angle;

    @Override
    public String getTypeName(int version) {
        return "swept_tpr_spl_sur";
    }

    @Override
    public void readBody(AcisTokenInput in)
            throws AcisException {
        super.readBody(in);
        if (in.getVersion() >= ANGLE_VERSION) {
            // Java evaluates the arguments left to right, so the first double read is the sine,
            // matching the write order.
            angle = Angle.of(in.readDouble(), in.readDouble());
        }
    }

    @Override
    public void writeBody(AcisWriter out) throws AcisException {
        super.writeBody(out);
        if (out.getVersion() >= ANGLE_VERSION) {
            out.writeDouble(angle.getSine());
            out.writeDouble(angle.getCosine());
        }
    }

    @Override
    public AttributeList describe(int version) {
        return super.describe(version)
                .addAttributeIf(version >= ANGLE_VERSION, "Angle", angle);
    }
}
