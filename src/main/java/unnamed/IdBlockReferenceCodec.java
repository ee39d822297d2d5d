/*
 * Reads an id block reference: the shared block-reference body from BlockRefReaderBase, followed
 * by one viewport reference. It reports a DXF name and a class name but no fixed type code.
 */
package unnamed;

import de.torrino.ac.database.IdBlockReference;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.io.dwg.DwgReader;

class IdBlockReferenceCodec extends BlockRefReaderBase<IdBlockReference>{

    @Override
    public IdBlockReference createObject(DwgReader reader) {
        return new IdBlockReference(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext readContext, IdBlockReference object) {
        // The base body must be read first because the viewport reference comes after it; a result
        // that is not a Viewport is warned about and left unset.
        super.readBody(reader, readContext, object);
        reader.resolveReference(object.getObject().getValue(), dbObject -> {
            final Viewport viewport = dbObject.getObject(Viewport.class);
            if (viewport == null) {
                reader.warnUnhandled(dbObject, "VIEWPORT");
                return;
            }
            object.setViewport(viewport);
        });
    }

    @Override
    public String getDxfName() {
        return "ACIDBLOCKREFERENCE";
    }

    @Override
    public String getClassName() {
        return "AcIdBlockReference";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }
}
