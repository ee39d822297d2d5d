/*
 * Decodes a block polar parameter: after the shared parameter fields it reads four strings and a
 * distance, then two value ranges stored as the start and end points.
 */
package unnamed;

import de.torrino.ac.database.BlockPolarParameter;
import de.torrino.ac.database.ValueRange;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

/**
 * Reads the body of block polar parameter
 */
class BlockPolarParameterCodec extends AbstractBlockParameterCodec<BlockPolarParameter> {

    @Override
    protected void readFields(DwgReader reader, ReadContext dd, BlockPolarParameter t) throws IOException {
        // The inherited fields sit first in the stream, so this call must come before the strings.
        super.readFields(reader, dd, t);
        t.setTableName(reader.readStringB());
        t.setDescription(reader.readStringB());
        t.setCategory(reader.readStringB());
        t.setLabel(reader.readStringB());
        t.setDistance(reader.readDouble());

        // Both ranges use the same reader, and only their order decides the role: the first
        // becomes the start point and the second the end point.
        final ValueRange basePoint = readParameter(reader);
        t.setStartPoint(basePoint); // Base point
        final ValueRange endPoint = readParameter(reader);
        t.setEndPoint(endPoint); // Endpoint parameter
    }

    @Override
    protected BlockPolarParameter createObject(DwgReader reader) {
        return new BlockPolarParameter(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockPolarParameter";
    }

    @Override
    public String getDxfName() {
        return "BLOCKPOLARPARAMETER";
    }
}
