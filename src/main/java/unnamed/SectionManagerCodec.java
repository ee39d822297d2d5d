/*
 * Reads a section manager: an enabled bit, then a count of section references, each resolved
 * against the manager's handle and added only when it is a SectionObject.
 */
package unnamed;

import de.torrino.ac.database.SectionManager;
import de.torrino.ac.database.SectionObject;
import de.torrino.ac.io.dwg.DwgReader;

class SectionManagerCodec extends DxfObjectReaderBase<SectionManager> {
    @Override
    public String getDxfName() {
        return "SECTION_MANAGER";
    }

    @Override
    public String getClassName() {
        return "AcDbSectionManager";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    protected SectionManager createObject(DwgReader reader) {
        return new SectionManager(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, SectionManager object) {
        final long objHandle = object.getObject().getValue();
        object.setEnabled(reader.readBit());
        // A count of zero or below reads no references; otherwise one resolveReference call is
        // made per section, and objects that do not match are only warned about.
        final int numSections = reader.readInt();
        for (int i = 0 ; i < numSections ; i++) {
            reader.resolveReference(objHandle, dbObject -> {
                final SectionObject section = dbObject.getObject(SectionObject.class);
                if (section == null) {
                    reader.warnUnhandled(dbObject, "SECTIONOBJECT");
                    return;
                }
                object.addSection(section);
            });
        }
    }
}
