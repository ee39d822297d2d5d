/*
 * Reads an ATTRIB entity with type code 2, created through the reader; its body is only the shared
 * attribute text layout.
 */
package unnamed;

import de.torrino.ac.database.Attribute;
import de.torrino.ac.io.dwg.DwgReader;

class AttribCodec extends AbstractAttributeTextCodec<Attribute> {
    @Override
    public String getClassName() {
        return "ATTRIB";
    }

    @Override
    public Integer getTypeCode() {
        return 2;
    }

    @Override
    public String getDxfName() {
        return "AcDbAttribute";
    }

    @Override
    public Attribute createObject(DwgReader reader) {
        return reader.newAttribute();
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, Attribute attrib) {
        // Nothing follows the shared fields, unlike the question text that ATTDEF reads.
        super.readBody(reader, context, attrib);
    }
}
