/*
 * Reads MText context data: attachment, axis, insertion point, reference and actual sizes, then an
 * optional column layout. The static readBody and readColumns let other readers parse the same
 * layout into their own context data.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.MTextObjectContextDataClass;
import de.torrino.ac.db.context.MTextContextData;
import de.torrino.ac.io.dwg.DwgReader;

import java.util.function.Function;

class MTextContextReader extends ContextDataReader<MTextObjectContextDataClass, MTextContextData>
{
    /**
     * Shared instance that the attribute context reader uses to call readFields without creating a
     * reader.
     */
    static final MTextContextReader INSTANCE = new MTextContextReader();

    @Override
    protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> target, MTextContextData contextData)
    {
        readBody(reader, contextData);
    }

    static void readBody(DwgReader reader, MTextContextData contextData) {
        contextData.setAttachment(MTextEntity.Attachment.fromCode(reader.readRawShort(), contextData.getAttachment()));
        contextData.setXAxisDir(reader.readPoint3dRaw());
        contextData.setInsertPoint(reader.readPoint3dDouble());
        contextData.setRefWidth(reader.readDouble());
        contextData.setRefHeight(reader.readDouble());
        contextData.setHorSize(reader.readDouble());
        contextData.setVerSize(reader.readDouble());
        // Called after setVerSize so that relative column heights resolve against the value just
        // read.
        readColumns(reader, contextData.getVerSize(), contextData::ensureColumnInfo);
    }

    @Override
    public String getDxfName() {
        return "ACDB_MTEXTOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbMTextObjectContextData";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    protected MTextObjectContextDataClass createObject(DwgReader reader) {
        return new MTextObjectContextDataClass(reader.getDocument());
    }

    /**
     * infoFactory supplies the column info for the type that was read, and it is called only when
     * columns exist.
     */
    static void readColumns(DwgReader reader, double verSize, Function<MTextEntity.ColumnType, MTextContextData.ColumnInfo> infoFactory) {
        MTextEntity.ColumnType columnType = MTextEntity.ColumnType.fromCode(reader.readRawShort(), MTextEntity.ColumnType.NoColumns);
        // With NoColumns, which is also the default for unknown codes, nothing more is read.
        if (columnType != MTextEntity.ColumnType.NoColumns) {
            MTextContextData.ColumnInfo info = infoFactory.apply(columnType);
            // The column count read here also sizes the heights array below.
            info.setColumnCount(reader.readRawShort());
            info.setColumnWidth(reader.readDouble());
            info.setGutter(reader.readDouble());
            info.setAutoHeight(reader.readBit());
            info.setFlowReversed(reader.readBit());
            // Explicit heights exist only for dynamic columns without auto height, with one double
            // per column.
            if (!info.isAutoHeight() && columnType == MTextEntity.ColumnType.DynamicColumns) {
                double[] heights = new double[info.getColumnCount()];
                for (int i = 0; i < heights.length; i++) {
                    double dd = reader.readDouble();
                    // With verSize 10, a value of -3 gives 7, -12 gives 0 through Math.max, and 4
                    // stays 4.
                    if (dd <= 0) {
                        // non-positive values are relative to the vertical size
                        heights[i] = Math.max(verSize + dd, 0);
                    } else {
                        heights[i] = dd;
                    }
                }
                info.setHeights(heights);
            }
        }
    }
}
