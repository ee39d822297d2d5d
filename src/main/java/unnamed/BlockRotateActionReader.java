package unnamed;

import de.torrino.ac.database.Gamma;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

public class BlockRotateActionReader extends BaseBlockActionWithBasePtCodec<Gamma> {

    @Override
    protected void readData(DwgReader reader, ReadContext context, Gamma obj) throws IOException {
        super.readData(reader, context, obj);
        obj.setRotation(readValue(reader));
    }

    @Override
    protected Gamma createObject(DwgReader reader) {
        return new Gamma(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockRotateAction";
    }

    @Override
    public String getDxfName() {
        return "BLOCKROTATEACTION";
    }
}
