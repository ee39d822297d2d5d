package unnamed;

import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbObjectBase;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

/**
 * Base reader of object context data: the common context header, then the fields of the
 * context kind.
 *
 * @param <T> the object type
 * @param <C> the context type
 */
abstract class ContextDataReader<T extends DbObjectBase<T, C>, C extends ContextHolder.AnnotScaleAware<C>> extends DxfObjectReaderBase<T> {

    /**
     * Reads the fields of the context kind.
     *
     * @param reader  the reader of the DWG file
     * @param context the read context
     * @param owner   the object holding the context
     * @param data    the context to fill
     * @throws IOException error reading the data
     */
    protected abstract void readFields(DwgReader reader, ReadContext context, CopyTarget<?> owner, C data) throws IOException;

    /**
     * Every subclass gets the header read first, then its own fields.
     */
    @Override
    protected void readFields(final DwgReader reader, final ReadContext context, final T object) throws IOException {
        // context header: class version, then the "default" flag
        reader.readBitShort();
        reader.readBit();
        // The fields go into the object's existing context data, filled in place.
        readFields(reader, context, object, object.getContext().getData());
    }
}
