/*
 * Reads, writes and describes an sg attribute that carries a name and three integers after the
 * fields of its superclass. readFields and writeFields handle the same four values in the same
 * order, so reading and then writing keeps the layout, and describe lists them under fixed labels.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * ACIS PID_NAME_ATTRIB attribute.
 *
 */

public class PidNameAttribute extends SgAttribute {

    public static final String PID_NAME_TAG = hyphenate("pid_name", SG_TAG);

    /**
     * Holds "unknown" until readFields replaces it with the string read from the input.
     */
    private String name = "unknown";
    private int value1;
    private int value2;
    private int value3;

    public PidNameAttribute(AcisDocument owner) {
        super(owner);
    }

    /**
     * Returns the tag for this entity.
     *
     * @param acisVersion ACIS version
     * @return tag
     */
    @Override
    public String tagFor(int acisVersion) {
        return PID_NAME_TAG;
    }

    /**
     * ACIS attribute visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void acceptVisitor(AcisAttribVisitor visitor) {
        visitor.visitPidNameAttribute(this);
    }

    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        super.readFields(input);

        // The order name, value1, value2, value3 must match writeFields; the name is read with
        // readString but written back with writeSizedString.
        name = input.readString();
        value1 = input.readInt();
        value2 = input.readInt();
        value3 = input.readInt();
    }

    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);

        output.writeSizedString(name);
        output.writeInt(value1);
        output.writeInt(value2);
        output.writeInt(value3);
    }

    /**
     * Describes this entity.
     *
     * @param acisVersion ACIS version
     * @return descriptor attribute list
     */
    @Override
    public AttributeList describe(int acisVersion) {
        return super.describe(acisVersion)
                .addAttribute("Name", name)
                .addAttribute("Value 1", value1)
                .addAttribute("Value 2", value2)
                .addAttribute("Value 3", value3);
    }
}
