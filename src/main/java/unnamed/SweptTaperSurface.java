package unnamed;

import de.torrino.acis.AcisException2;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

public class SweptTaperSurface
        extends ExtendedLaw {
    @Override
    public String getTypeName(int version) {
        return "swept_tpr_spl_sur";
    }

    @Override
    public void readData(AcisTokenInput in)
            throws AcisException2 {
        super.readData(in);
        // The angle follows the superclass data as two doubles, only from ANGLE_VERSION on.
        // Otherwise angle keeps its previous value.
        if (in.position() >= ANGLE_VERSION) {
            angle = Angle.of(in.readDouble(), in.readDouble());
        }
    }

    @Override
    public void writeData(AcisWriter out) throws AcisException2 {
        super.writeData(out);
        // angle must be non-null when writing at or above ANGLE_VERSION.
        if (out.getVersion() >= ANGLE_VERSION) {
            out.writeDouble(angle.getFirst());
            out.writeDouble(angle.getSecond());
        }
    }

    @Override
    public AttributeList getProperties(int version) {
        return super.getProperties(version)
                .addAttributeIf(version >= ANGLE_VERSION, "Angle", angle);
    }
}
