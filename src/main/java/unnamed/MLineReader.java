/*
 * Reads a multiline entity: its scale, justification, start point, direction and flags, then a
 * list of segments, each holding one element per line of the multiline, and finally its required
 * style reference.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.MLine;
import de.torrino.ac.database.MLineStyle;
import de.torrino.ac.io.dwg.DwgReader;

import java.util.ArrayList;
import java.util.List;

class MLineReader extends EntityReaderBase<MLine>
{
    @Override
    public MLine createObject(DwgReader reader) {
        return reader.newMLine();
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, MLine mline) {
        mline.setScaleFactor(reader.readDouble());
        // Eight bits hold the justification, and Center is given as the default for codes that
        // valueOrDefault does not match.
        mline.setJustification(MLine.Justification.valueOrDefault(reader.readBits(8), MLine.Justification.Center));
        mline.setStartPoint(reader.readPoint3dDouble());
        mline.setUpwardDir(reader.readPoint3dRaw());
        mline.setFlags(MLine.MLineFlags.ofBits(reader.readRawShort()));
        // A raw char is widened to short; it is the number of elements that every segment below
        // reads.
        short lineCount = (short)reader.readRawChar();
        mline.setLineCount(lineCount);

        // Read segments
        short segmentCount = reader.readRawShort();
        // A negative count makes the ArrayList constructor throw IllegalArgumentException.
        List<MLine.Segment> segments = new ArrayList<>(segmentCount);
        for (int i = 0; i < segmentCount; i++) {
            Point3 startPoint = reader.readPoint3dDouble();
            Vector3D startDirection = reader.readPoint3dRaw();
            Vector3D endDirection = reader.readPoint3dRaw();
            MLine.Segment segment = new MLine.Segment(startPoint, startDirection, endDirection);
            // Each segment has lineCount elements, so 2 segments with 3 lines read 6 elements,
            // each with its own dash-length and parameter lists.
            List<MLine.Segment.SegmentElement> elements = new ArrayList<>(lineCount);
            for (int j = 0; j < lineCount; j++) {
                int dashCount = NumberUtil.toInt(reader.readRawShort());
                List<Double> dashLengths = new ArrayList<>(dashCount);
                for (int k = 0; k < dashCount; k++)
                    dashLengths.add(Double.valueOf(reader.readDouble()));
                // The parameter list has its own count, independent of the dash count.
                int paramCount = NumberUtil.toInt(reader.readRawShort());
                List<Double> dashParams = new ArrayList<>(paramCount);
                for (int k = 0; k < paramCount; k++)
                    dashParams.add(reader.readDouble());
                elements.add(new MLine.Segment.SegmentElement(dashLengths, dashParams));
            }
            segment.setElements(elements);
            segments.add(segment);
        }
        mline.setSegments(segments);
        // Unlike the leader readers, a reference that is not an MLineStyle aborts the read with
        // UnexpectedGroupException instead of a warning.
        reader.resolveReference(mline.getObject().getValue(), value -> {
            MLineStyle style = value.getObject(MLineStyle.class);
            if (style == null)
                throw new UnexpectedGroupException("Not a MLINESTYLE: " + value.toString());
            mline.setStyle(style);
        });
    }

    @Override
    public String getDxfName() {
        return "MLINE";
    }

    @Override
    public String getClassName() {
        return "AcDbMLine";
    }

    @Override
    public Integer getTypeCode() {
        return 0x2f;
    }
}
