/*
 * Reads leader context data: a vertex list followed by a horizontal direction, a hook-line bit and
 * two offsets. The static, package-visible readLeaderContext takes only a reader and the target
 * context, and readFields just forwards to it.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.LeaderObjectContextData;
import de.torrino.ac.db.context.LeaderContextData;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Codec for LEADER context data.
 */
class LeaderContextCodec extends ContextDataReader<LeaderObjectContextData, LeaderContextData> {

    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, CopyTarget<?> target, LeaderContextData object) {
        readLeaderContext(reader, object);
    }

    static void readLeaderContext(final DwgReader reader, final LeaderContextData contextData) {
        // read in Leadercontext
        final int numLePoints = DoubleUtil.toUnsigned(reader.readRawShort());
        for (int i = 0 ; i < numLePoints; i++) {
            contextData.addVertex(reader.readPoint3dDouble());
        }
        // The direction and both offsets use readPoint3dRaw, not the readPoint3dDouble used for
        // the vertices.
        contextData.setHorizontalDir(reader.readPoint3dRaw());
        contextData.setParallelHookLine(reader.readBit());
        contextData.setBlockRefOffset(reader.readPoint3dRaw());
        contextData.setAnnotationOffset(reader.readPoint3dRaw());
    }

    @Override
    public String getDxfName() {
        return "ACDB_LEADEROBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbLeaderObjectContextData";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    protected LeaderObjectContextData createObject(DwgReader reader) {
        return new LeaderObjectContextData(reader.getDocument());
    }
}
