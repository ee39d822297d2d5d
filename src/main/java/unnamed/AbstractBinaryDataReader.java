/*
 * Reads an OLE object body: a short kept as idHex, a skipped short, then a length-prefixed byte
 * block that is applied only when its length is positive and fits in the bytes left before the
 * target.
 */
package unnamed;

import de.torrino.ac.database.OleObject;
import de.torrino.ac.io.dwg.DwgReader;

abstract class AbstractBinaryDataReader<T extends OleObject<T>> extends EntityReaderBase<T> {
    @Override
    public void readBody(DwgReader reader, ReadContext context, T entity) {
        short idHex = reader.readShort();
        reader.readShort();

        // With fewer than 10 bits left before the target, the body stops after the two shorts and
        // no data is applied.
        if (context.getTarget().getRawBits() - reader.getPosition().getRawBits() < 10) {
            return;
        }

        int length = reader.readInt();
        // length must fit into the remaining bits
        if (length > 0 && length <= (context.getTarget().getRawBits() - reader.getPosition().getRawBits()) / 8) {
            byte[] data = new byte[length];
            reader.readBytes(data);
            reader.applyBinaryData(entity, idHex, data);
        }
    }
}
