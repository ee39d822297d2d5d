/*
 * Supplies TEXT entities, type code 1, to the shared text body reading. That reading picks the
 * flagged or the plain geometry layout depending on whether the reader is packed.
 */
package unnamed;

import de.torrino.ac.database.TextEntity;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Object reader for {@code TEXT} entity.
 */
class TextReader extends AbstractTextReader<TextEntity> {
    @Override
    public String getDxfName() {
        return "TEXT";
    }

    @Override
    public Integer getTypeCode() {
        return 1;
    }

    @Override
    public String getClassName() {
        return "AcDbText";
    }

    @Override
    public TextEntity createObject(DwgReader reader) {
        return new TextEntity(reader.getDrawing());
    }
}
