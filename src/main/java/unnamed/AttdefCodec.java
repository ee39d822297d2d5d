/*
 * Reads an ATTDEF entity with type code 3, created through the reader: the shared attribute text
 * fields, then the question text and, when the block flag is set, one more byte.
 */
package unnamed;

import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.io.dwg.DwgReader;

class AttdefCodec extends AbstractAttributeTextCodec<AttributeDefinition> {
    @Override
    public String getClassName() {
        return "ATTDEF";
    }

    @Override
    public Integer getTypeCode() {
        return 3;
    }

    @Override
    public String getDxfName() {
        return "AcDbAttributeDefinition";
    }

    @Override
    public AttributeDefinition createObject(DwgReader reader) {
        return reader.newAttributeDefinition();
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, AttributeDefinition attdef) {
        super.readBody(reader, context, attdef);
        attdef.setQuestionText(reader.readStringB());
        if (reader.hasBlockFlag()) {
            // The byte is read and dropped only to keep the stream position.
            reader.readRawChar();
        }
    }
}
