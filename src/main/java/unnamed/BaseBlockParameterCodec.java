package unnamed;

import de.torrino.ac.database.BlockParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

/**
 * Base class for block parameter decoder in Dynamic blocks
 */
abstract class BaseBlockParameterCodec<T extends BlockParameter<T>> extends BaseBlockElementCodec<T> {
    /**
     * The common part of {@link BlockParameter}
     * @param t the object to write the data to
     * @param dd a context for deferred resolution
     * @param reader the reader to read the data from
     * @throws IOException error reading the data
     */
    @Override
    protected void readFields(DwgReader reader, ReadContext dd, T t) throws IOException {
        // The inherited element fields come first in the stream, so super must run before the two
        // parameter bits.
        super.readFields(reader, dd, t);
        t.setShowing(reader.readBit());
        t.setChaining(reader.readBit());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockParameter";
    }
}
