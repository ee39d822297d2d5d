/*
 * Extends ExtendedLaw's body format with a tail that depends on the stream version: an angle
 * stored as its cosine and sine, then an integer rule, each added only when the version reaches
 * its threshold. readBody and writeBody call the superclass first, so the extra values always
 * follow the inherited data. describe, equals and hashCode cover the same extras.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Objects;

public class RuledSurface extends ExtendedLaw {
    private int uRule;

    @Override
    public String getTypeName(int version) {
        return "ruled_tpr_spl_sur";
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    protected void readBody(AcisTokenInput input) throws AcisException {
        super.readBody(input);
        // The rule integer sits inside the angle check, so it is read only when both thresholds
        // are met. writeBody nests the same way, which keeps the token order identical in both
        // directions.
        if(input.getVersion() >= RULED_ANGLE_VERSION) {
            this.interval = Angle.fromCosSin(input.readDouble(), input.readDouble());
            if(input.getVersion() >= U_RULE_VERSION) {
                this.uRule = input.readInt();
            }
        }
    }

    @Override
    protected void writeBody(AcisWriter output) throws AcisException {
        super.writeBody(output);
        if(output.getVersion() >= RULED_ANGLE_VERSION) {
            output.writeDouble(interval.cos());
            output.writeDouble(interval.sin());
            if(output.getVersion() >= U_RULE_VERSION) {
                output.writeInt(this.uRule);
            }
        }
    }

    @Override
    public AttributeList describe(int version) {
        // Each attribute is added only for versions that actually carry it in the stream.
        return super.describe(version)
                .addAttributeIf(version >= RULED_ANGLE_VERSION, "Angle", this.interval)
                .addAttributeIf(version >= U_RULE_VERSION, "U Rule", this.uRule)
                ;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RuledSurface)) return false;
        if (!super.equals(o)) return false;
        RuledSurface that = (RuledSurface) o;
        return uRule == that.uRule;
    }

    public int hashCode() {
        return Objects.hash(super.hashCode(), uRule);
    }

}
