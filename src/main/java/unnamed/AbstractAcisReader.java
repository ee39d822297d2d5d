package unnamed;

import de.torrino.ac.database.AcisGeometry;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

/**
 * Base reader of entities that carry ACIS data: an "empty" flag, then a flag and the format
 * version, then the data blocks.
 *
 * @param <T> the entity type
 */
abstract class AbstractAcisReader<T extends AcisGeometry<T>> extends EntityReaderBase<T> {

    @Override
    public void readBody(final DwgReader reader, final ReadContext context, final T entity) throws IOException {
        // A set first bit marks the entity as empty, with no ACIS data to read.
        if (!reader.readBit()) {
            // Read only to step past the flag before the version.
            reader.readBit();
            reader.readAcisData(reader.readBitShort(), entity::addAcisData);
        }
    }
}
