/*
 * Reads a multileader style object, filling an MLeaderStyle field by field in stream order. Leader
 * line, content and text settings are read as plain values. The line type, leader line object,
 * text style and block come from references that are resolved through callbacks. Enum codes are
 * mapped with the style's current value passed in. The flags word and the last attachment values
 * are present only when the reader's block flag is set.
 */
package unnamed;

import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.io.dwg.DwgReader;

class MLeaderStyleReader extends DxfObjectReaderBase<MLeaderStyle> {

    @Override
    protected MLeaderStyle createObject(DwgReader reader) {
        return reader.newMLeaderStyle();
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, MLeaderStyle style) {
        // The style's own handle is passed to every resolveReference call below.
        long handle = style.getObject().getValue();
        if (reader.hasBlockFlag())
            style.setFlags(reader.readRawShort());
        style.setContentType(Leader.LeaderType.fromIndex(reader.readRawShort(), style.getContentType()));
        // Draw order and head order use ofCode, while the other enums use fromIndex; both are
        // given the current value alongside the code.
        style.setDrawOrder(MLeaderStyle.LeaderOrder.ofCode(reader.readRawShort(), style.getDrawOrder()));
        style.setHeadOrder(MLeaderStyle.HeadOrder.ofCode(reader.readRawShort(), style.getHeadOrder()));
        style.setMaxLeaderSegments(reader.readInt());
        // Both segment angles are wrapped with Angle.of, as is the landing angle further down.
        style.setFirstSegmentAngle(Angle.of(reader.readDouble()));
        style.setSecondSegmentAngle(Angle.of(reader.readDouble()));
        style.setLeaderLineType(Leader.LeaderLineType.fromIndex(reader.readRawShort(), style.getLeaderLineType()));
        // The line weight, border line weight and block line weight are all read with
        // readTextStringA.
        style.setLineWeight(reader.readTextStringA());
        reader.resolveReference(handle, value -> {
            // A missing TextStyle is reported as an unhandled LTYPE, and the style keeps its
            // previous value.
            TextStyle lineType = value.getObject(TextStyle.class);
            if (lineType == null)
                reader.warnUnhandled(value, "LTYPE");
            else
                style.setTextStyle(lineType);
        });
        // The value is narrowed from int to short, so values outside the short range wrap.
        style.setBlockConnectionType((short)reader.readInt());
        style.setAnnotative(reader.readBit());
        style.setLandingGap(reader.readDouble());
        style.setDogleg(reader.readBit());
        style.setDoglegLength(reader.readDouble());
        // The description and the default text content are read with readStringB.
        style.setDescription(reader.readStringB());
        reader.resolveReference(handle, style::setLeaderLineObject);
        style.setTextHeight(reader.readDouble());
        style.setDefaultTextContent(reader.readStringB());
        reader.resolveReference(handle, value -> {
            // A reference that is not a TextStyleRecord only triggers a STYLE warning.
            de.torrino.ac.database.TextStyleRecord textStyle = value.getObject(de.torrino.ac.database.TextStyleRecord.class);
            if (textStyle == null)
                reader.warnUnhandled(value, "STYLE");
            else
                style.setMTextStyle(textStyle);
        });
        style.setLeftAttachment(Leader.TextAttachment.fromIndex(reader.readRawShort(), style.getLeftAttachment()));
        style.setRightAttachment(Leader.TextAttachment.fromIndex(reader.readRawShort(), style.getRightAttachment()));
        style.setTextDirection(Leader.TextDirection.fromIndex(reader.readRawShort(), style.getTextDirection()));
        style.setTextAlignment(Leader.TextAlignment.fromIndex(reader.readRawShort(), style.getTextAlignment()));
        style.setBorderLineWeight(reader.readTextStringA());
        style.setTextGap(reader.readDouble());
        style.setTextBorder(reader.readBit());
        style.setTextFrame(reader.readBit());
        style.setBlockScale(reader.readDouble());
        // The block object is stored as resolved, without a type check.
        reader.resolveReference(handle, style::setBlockObject);
        style.setBlockLineWeight(reader.readTextStringA());
        style.setContentOffset(reader.readPoint3dRaw());
        style.setBlockScaleEnabled(reader.readBit());
        style.setLandingAngle(Angle.of(reader.readDouble()));
        style.setBlockRotationEnabled(reader.readBit());
        style.setTextContentMode(Leader.TextContentMode.fromIndex(reader.readRawShort(), style.getTextContentMode()));
        style.setBreakSize(reader.readDouble());
        style.setOverwritePropertyValue(reader.readBit());
        style.setAlwaysAlignText(reader.readBit());
        // This is the last field read regardless of flags; everything after it depends on the
        // block flag.
        style.setLandingDistance(reader.readDouble());
        // These three attachment values come only with the block flag, and the callout flag also
        // requires the R2013 fields.
        if (reader.hasBlockFlag()) {
            style.setAttachmentDirection(Leader.AttachmentDirection.fromIndex(reader.readRawShort(), style.getAttachmentDirection()));
            style.setTopAttachment(Leader.TextAttachment.fromIndex(reader.readRawShort(), style.getTopAttachment()));
            style.setBottomAttachment(Leader.TextAttachment.fromIndex(reader.readRawShort(), style.getBottomAttachment()));
            if (reader.isExtended())
                style.setUnlockedCallout(reader.readBit());
        }
    }

    @Override
    public String getDxfName() {
        return "MLEADERSTYLE";
    }

    @Override
    public String getClassName() {
        return "AcDbMLeaderStyle";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }
}
