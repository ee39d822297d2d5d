/*
 * Reads a multiline style: name, description, remapped flags, fill color, angles and a list of
 * elements. Each element gets a fill color and a line type. The line type comes from a handle when
 * the reader has large handles, and otherwise from a numeric index that is resolved in a task run
 * after reading.
 */
package unnamed;

import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.MLineStyle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

class MLineStyleReader extends DxfObjectReaderBase<MLineStyle> {

    @Override
    protected MLineStyle createObject(DwgReader reader) {
        return new MLineStyle(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, MLineStyle value) {
        long handle = value.getObject().getValue();
        value.setName(reader.readStringB());
        value.setDescription(reader.readStringB());
        value.setFlags(remapFlags(reader.readRawShort()));
        value.setFillColor(reader.readTextStringA());
        value.setStartAngle(Angle.of(reader.readDouble()));
        value.setEndAngle(Angle.of(reader.readDouble()));
        // The count is an unsigned char, so anywhere from 0 to 65535 elements are read.
        char count = reader.readRawChar();
        for (int i = 0; i < count; i++) {
            MLineStyle.MLineStyleElement element = new MLineStyle.MLineStyleElement(reader.getDocument(), reader.readDouble());
            // The element is added before its color and line type are set; in the index case, the
            // post-read task sets the line type later.
            value.addElement(element);
            element.setFillColor(reader.readTextStringA());
            if (reader.hasLargeHandle())
                ObjectReaders.readLineTypeHandle(reader, handle, element);
            else {
                int lineTypeIndex = NumberUtil.toInt(reader.readRawShort());
                // The search is deferred to a post-read task that looks through the document's
                // line types; the index is captured as a final local.
                reader.addPostReadTask(() -> {
                    switch (lineTypeIndex) {
                    // 32766 and 32767 select the ByLayer and ByBlock line types, and any other
                    // value counts through the list.
                    case 32766:
                        element.lineTypeChanged(reader.getDocument().getByLayerLineType());
                        break;
                    case 32767:
                        element.lineTypeChanged(reader.getDocument().getByBlockLineType());
                        break;
                    default:
                        // TextStyle by index
                        int lineTypeCounter = 0;
                        // Only types that are neither by-block nor layer-dependent are counted, so
                        // index 2 picks the third such type.
                        for (TextStyle lineType : reader.getDocument().getLineTypes()) {
                            if (!lineType.isByBlock() && !lineType.isLayerDependent())
                                if (lineTypeCounter == lineTypeIndex) {
                                    element.lineTypeChanged(lineType);
                                    return;
                                } else
                                    lineTypeCounter++;
                        }
                        Debug.warn("Did not find LTYPE with index %0!", lineTypeIndex);
                        break;
                    }
                });
            }
        }

    }

    @Override
    public String getDxfName() {
        return "MLINESTYLE";
    }

    @Override
    public String getClassName() {
        return "AcDbMlineStyle";
    }

    @Override
    public Integer getTypeCode() {
        return 0x49;
    }

    /**
     * Swaps bit pairs 0/1, 5/6 and 9/10, keeps bits 4 and 8, and drops all other bits; for
     * example, 0x012 becomes 0x011.
     */
    private static Iterables<MLineStyle.MLineStyleFlag> remapFlags(int i) {
        return MLineStyle.MLineStyleFlag.fromBits(i & 0x110|(i<<1)&0x442|(i>>>1)&0x221);
    }
}
