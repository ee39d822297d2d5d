/*
 * Reads a detail view style. It first reads the fields common to entities, then the format version
 * and flags, then the boundary, leader, text and marker tabs in stream order. Each reference to a
 * text style, line type or block record is handed to resolveReference with a callback, and the
 * callback sets the matching tab property. Every read advances the stream, so the statements must
 * stay in this order.
 */
package unnamed;

import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.DetailViewStyle;
import de.torrino.ac.database.ModelDocViewStyle;
import de.torrino.ac.database.SectionViewStyle;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * {@link DetailViewStyle} reader for DWG.
 */
class DetailViewStyleReader extends EntityFieldsReader<DetailViewStyle> {

    /** {@inheritDoc} */
    @Override
    protected void readFields(DwgReader reader, ReadContext context, DetailViewStyle object) {
        // The base entity fields come first in the stream. They must be consumed before the format
        // version and flags can be read.
        super.readFields(reader, context, object);
        object.setFormatVersion(reader.readRawShort());
        object.setFlags(DetailViewStyle.ViewFlag.fromCode(reader.readInt()));

        // The style's own handle is passed to every resolveReference call below.
        final long handle = object.getHandle().getValue();

        // The four tab objects are fetched once and captured by the reference callbacks, so each
        // resolved target is set on these tab instances.
        final DetailViewStyle.BoundaryTab boundaryTab = object.getBoundaryTab();
        final DetailViewStyle.LeaderTab leaderTab = object.getLeaderTab();
        final DetailViewStyle.TextTab textTab = object.getTextTab();
        final DetailViewStyle.MarkerTab markerTab = object.getMarkerTab();

        // A target that is not a TextStyleRecord is reported as an unhandled STYLE, and the boundary
        // text style keeps its previous value.
        reader.resolveReference(handle, to -> {
            final TextStyleRecord textStyle = to.getObject(TextStyleRecord.class);
            if (textStyle == null) {
                reader.warnUnhandled(to, "STYLE");
            } else {
                boundaryTab.setTextStyle(textStyle);
            }
        });
        // Colors use readTextStringA, sizes use readDouble and texts use readStringB. Swapping any
        // of these would shift every later field.
        boundaryTab.setColor(reader.readTextStringA());
        boundaryTab.setFirstSize(reader.readDouble());
        // This reference is not checked: whatever getObject returns for BlockTableRecord, null
        // included, is set as the block record.
        reader.resolveReference(handle, to -> boundaryTab.setBlock(to.getObject(BlockTableRecord.class)));
        boundaryTab.setText(reader.readStringB());

        boundaryTab.setSecondSize(reader.readDouble());

        boundaryTab.setBoundaryTypes(DetailViewStyle.BoundaryType.fromCode(reader.readRawChar()));
        boundaryTab.setSecondColor(reader.readTextStringA());
        boundaryTab.setThirdSize(reader.readDouble());

        // The leader reference must resolve to a TextStyle. Any other target is reported as LTYPE,
        // and the leader style is left unchanged.
        reader.resolveReference(handle, to -> {
            final TextStyle lineType = to.getObject(TextStyle.class);
            if (lineType == null) {
                reader.warnUnhandled(to, "LTYPE");
            } else {
                leaderTab.setStyle(lineType);
            }
        });

        // The size is read as an int and narrowed to short. A value outside the short range wraps;
        // for example, 40000 becomes -25536.
        leaderTab.setSize((short) reader.readInt());
        leaderTab.setColor(reader.readTextStringA());

        reader.resolveReference(handle, to -> {
            final TextStyleRecord textStyle = to.getObject(TextStyleRecord.class);
            if (textStyle == null) {
                reader.warnUnhandled(to, "STYLE");
            } else {
                textTab.setTextStyle(textStyle);
            }
        });
        textTab.setColor(reader.readTextStringA());
        textTab.setHeight(reader.readDouble());
        // The current placement is passed to fromValue together with the code. The alignment and
        // the marker curve type are read the same way, each with its current value.
        textTab.setPlacement(SectionViewStyle.ViewSide.fromValue(reader.readInt(), textTab.getPlacement()));
        textTab.setOffset(reader.readDouble());
        textTab.setAlignment(ModelDocViewStyle.Alignment.fromCode(reader.readInt(), textTab.getAlignment()));
        textTab.setFormat(reader.readStringB());

        // The marker tab has two line-type references. Each is followed by its own size and color.
        // The first sets the style and the second sets the second style, and both report LTYPE on
        // a mismatch.
        reader.resolveReference(handle, to -> {
            final TextStyle lineType = to.getObject(TextStyle.class);
            if (lineType == null) {
                reader.warnUnhandled(to, "LTYPE");
            } else {
                markerTab.setStyle(lineType);
            }
        });
        markerTab.setSize((short) reader.readInt());
        markerTab.setColor(reader.readTextStringA());
        reader.resolveReference(handle, to -> {
            final TextStyle lineType = to.getObject(TextStyle.class);
            if (lineType == null) {
                reader.warnUnhandled(to, "LTYPE");
            } else {
                markerTab.setSecondStyle(lineType);
            }
        });
        markerTab.setSecondSize((short) reader.readInt());
        markerTab.setSecondColor(reader.readTextStringA());

        // The curve type is the last field and is read as a raw char.
        markerTab.setCurveType(DetailViewStyle.CurveType.fromIndex(reader.readRawChar(), markerTab.getCurveType()));
    }

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "ACDBDETAILVIEWSTYLE";
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return "AcDbDetailViewStyle";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected DetailViewStyle createObject(DwgReader reader) {
        return new DetailViewStyle(reader.getDocument());
    }
}
