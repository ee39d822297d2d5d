package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

/**
 * ACIS rh_entity carrying a data ID.
 *
 */

public class DataEntity extends Entity {

    /**
     * This single integer is the only field after the inherited ones.
     */
    private int dataId;

    public DataEntity(AcisDocument owner) {
        super(owner);
    }

    @Override
    public String tagFor(int acisVersion) {
        // The tag is the same for every version.
        return "rh_entity";
    }

    /**
     * Reads this entity's fields.
     *
     * @param input input
     * @throws AcisException on read errors
     */
    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        super.readFields(input);
        dataId = input.readInt();
    }

    /**
     * Writes this entity's fields.
     *
     * @param output output
     * @throws AcisException on write errors
     */
    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);
        output.writeInt(dataId);
    }

    /**
     * Entity visitor.
     *
     * @param visitor visitor
     */
    @Override
    public void accept(AcisEntityVisitor visitor) {
        visitor.visit(this);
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
                .addAttribute("Data ID", dataId);
    }
}
