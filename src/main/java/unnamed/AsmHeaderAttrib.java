/*
 * Entity holding an extended version string, which is read and written after the base entity
 * fields and registered with the document as its ASM header on attach.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

public class AsmHeaderAttrib extends Entity {

    private String extendedVersion;

    public AsmHeaderAttrib(AcisDocument source) {
        super(source);
    }

    @Override
    protected void readFields(AcisTokenInput s) throws AcisException {
        super.readFields(s);
        extendedVersion = s.readString();
    }

    @Override
    protected void writeFields(AcisWriter s) throws AcisException {
        super.writeFields(s);
        // Written after the base fields, in the same position readFields reads it from, using the
        // sized string form.
        s.writeSizedString(extendedVersion);
    }

    @Override
    public void attach(AcisDocument document) {
        // This override does not call super.attach; it only registers this entity as the
        // document's ASM header.
        document.setAsmHeader(this);
    }

    @Override
    public String tagFor(int currentSatVersion) {
        return "asmheader";
    }

    @Override
    public void accept(AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public AttributeList describe(int version) {
        return super.describe(version)
                .addAttribute("Extended Version", extendedVersion);
    }
}
