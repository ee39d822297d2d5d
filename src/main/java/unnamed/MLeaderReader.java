/*
 * Reads a multileader entity's body from the stream into a Leader. Plain values are read in stream
 * order. The style, line type, arrowhead block, text style and content block arrive as references,
 * and their resolved objects are applied through callbacks. One object cursor, opened from the
 * entity's handle, is shared by the context data, the arrowhead entries and the attribute entries.
 * Some fields depend on the reader's block and summary flags: the storage class and the trailing
 * attachment values appear only with the block flag, and arrowhead entries appear only without it.
 */
package unnamed;

import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.LookupOption;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.MLeaderStyle;
import de.torrino.ac.db.context.MLeaderContext;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

class MLeaderReader extends EntityReaderBase<Leader>
{
    @Override
    public Leader createObject(DwgReader reader) {
        return reader.newMLeader();
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, Leader leader) {
        long handle = leader.getObject().getValue();
        // Created once, before any field is read, so the context data and the entry constructors
        // below all read through the same cursor.
        ObjectReader cursor = reader.createObjectCursor(handle);
        if (reader.hasBlockFlag())
            leader.setStorageClass(reader.readRawShort());
        leader.setContextData(new MLeaderContext(reader.getDocument(), cursor));
        reader.resolveReference(handle, value -> {
            // Embedded reads restrict the lookup to ResolveProxy, while other reads let any kind
            // of object match. A miss is reported with warnUnhandled and leaves the style unset.
            MLeaderStyle style = value.getObject(MLeaderStyle.class, context.isEmbedded() ? Iterables.of(LookupOption.ResolveProxy) : LookupOption.ANY);
            if (style == null)
                reader.warnUnhandled(value, "MLEADERSTYLE");
            else
                leader.setLeaderStyle(style);
        });
        leader.setOverrideFlags(Leader.OverrideFlag.fromBits(reader.readInt()));
        // Straight is given as the default for codes that fromIndex does not map.
        leader.setLeaderType(Leader.LeaderLineType.fromIndex(reader.readRawShort(), Leader.LeaderLineType.Straight));
        leader.setLeaderColor(reader.readColor());
        reader.resolveReference(handle, value -> {
            TextStyle lineType = value.getObject(TextStyle.class);
            if (lineType == null)
                reader.warnUnhandled(value, "LTYPE");
            else
                leader.setLeaderLineType(lineType);
        });
        // The weight arrives as an int and is narrowed to short, so values beyond the short range
        // wrap.
        leader.setLeaderLineWeight((short)reader.readInt());
        leader.setLanding(reader.readBit());
        leader.setDogLeg(reader.readBit());
        leader.setDogLegLength(reader.readDouble());
        // The method reference passes the resolved reference on unchanged, without the type check
        // or warning used in the lambdas.
        reader.resolveReference(handle, leader::setArrowHeadBlock);
        leader.setArrowHeadSize(reader.readDouble());
        leader.setContentType(Leader.LeaderType.fromIndex(reader.readRawShort(), Leader.LeaderType.None));
        reader.resolveReference(handle, value -> {
            de.torrino.ac.database.TextStyleRecord textStyle = value.getObject(de.torrino.ac.database.TextStyleRecord.class);
            if (textStyle == null)
                reader.warnUnhandled(value, "STYLE");
            else
                leader.setTextStyle(textStyle);
        });
        // Each of these four enum reads passes the leader's current raw value to fromIndex
        // together with the read code.
        leader.setTextLeftAttachment(Leader.TextAttachment.fromIndex(reader.readRawShort(), leader.getRawTextLeftAttachment()));
        leader.setTextRightAttachment(Leader.TextAttachment.fromIndex(reader.readRawShort(), leader.getRawTextRightAttachment()));
        leader.setTextAngleType(Leader.TextDirection.fromIndex(reader.readRawShort(), leader.getRawTextAngleType()));
        leader.setTextAdjustment(Leader.TextAlignment.fromIndex(reader.readRawShort(), leader.getRawTextAdjustment()));
        leader.setTextColor(reader.readColor());
        leader.setTextFrame(reader.readBit());
        reader.resolveReference(handle, leader::setContentBlock);
        leader.setContentBlockColor(reader.readColor());
        leader.setContentBlockScale(reader.readPoint3dRaw());
        leader.setContentBlockRotation(Angle.of(reader.readDouble()));
        leader.setContentBlockAttachment(Leader.TextContentMode.fromIndex(reader.readRawShort(), leader.getRawContentBlockAttachment()));
        leader.setAnnotative(reader.readBit());
        if (!reader.hasBlockFlag()) {
            // Read arrow head entries
            int iCount = reader.readInt();
            // The count comes from the reader, but each entry reads its own fields through the
            // shared cursor.
            for (int i = 0; i < iCount; i++)
                leader.getArrowHeads().add(new Leader.ArrowHeadEntry(cursor));
        }
        // Read attribute entries
        int iCount = reader.readInt();
        // Attribute entries are read whatever the flags are, and a count of zero or less adds
        // nothing.
        for (int i = 0; i < iCount; i++) {
            leader.getAttributes().add(leader.createAttributeEntry(cursor));
        }
        leader.setTextDirectionInverse(reader.readBit());
        leader.setTextAlignment(reader.readRawShort());
        leader.setTextJustification(Leader.TextJustification.fromValue(reader.readRawShort(), leader.getRawTextJustification()));
        leader.setScaleFactor(reader.readDouble());
        if (reader.hasBlockFlag()) {
            leader.setAttachmentDirection(Leader.AttachmentDirection.fromIndex(reader.readRawShort(), leader.getRawAttachmentDirection()));
            leader.setTopAttachment(Leader.TextAttachment.fromIndex(reader.readRawShort(), leader.getRawTopAttachment()));
            leader.setBottomAttachment(Leader.TextAttachment.fromIndex(reader.readRawShort(), leader.getRawBottomAttachment()));
            // Within the block-flag fields, the extend-to-text bit exists only when the summary
            // flag is also set.
            if (reader.hasSummaryFlag())
                leader.setExtendLeaderToText(reader.readBit());
        }
    }

    @Override
    public String getDxfName() {
        return "MULTILEADER";
    }

    @Override
    public String getClassName() {
        return "AcDbMLeader";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }
}
