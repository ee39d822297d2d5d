package unnamed;

import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.DetailViewStyle;
import de.torrino.ac.database.ModelDocViewStyle;
import de.torrino.ac.database.SectionViewStyle;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.TextStyle2;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * {@link DetailViewStyle} reader for DWG.
 */
class DetailViewStyleReader extends EntityFieldsReader<DetailViewStyle> {

    /** {@inheritDoc} */
    @Override
    protected void readFields(DwgReader reader, ReadContext context, DetailViewStyle object) {
        // Fields are read strictly in stream order: the base entity fields, then the boundary,
        // leader, text and marker tabs. Each tab starts with a style or line type reference, so
        // moving any read shifts every later value.
        super.readFields(reader, context, object);
        object.setFormatVersion(reader.readRawShort());
        object.setViewFlag(DetailViewStyle.ViewFlag.fromCode(reader.readInt()));

        // Every reference below is resolved relative to this object's handle. The callbacks write
        // into the tab instances fetched here.
        final long handle = object.getHandle().getValue();

        final DetailViewStyle.BoundaryTab boundaryTab = object.getBoundaryTab();
        final DetailViewStyle.LeaderTab leaderTab = object.getLeaderTab();
        final DetailViewStyle.TextTab textTab = object.getTextTab();
        final DetailViewStyle.MarkerTab markerTab = object.getMarkerTab();

        // A target that is not a TextStyle2 is reported as an unhandled STYLE, and the boundary
        // text style keeps its previous value.
        reader.resolveReference(handle, to -> {
            final TextStyle2 textStyle = to.getObject(TextStyle2.class);
            if (textStyle == null) {
                reader.warnUnhandled(to, "STYLE");
            } else {
                boundaryTab.setTextStyle(textStyle);
            }
        });
        boundaryTab.setText(reader.readTextStringA());
        boundaryTab.setTextHeight(reader.readDouble());
        // This reference is not checked: whatever getObject returns for BlockTableRecord, null
        // included, is set as the block record.
        reader.resolveReference(handle, to -> boundaryTab.setBlockRecord(to.getObject(BlockTableRecord.class)));
        boundaryTab.setLabel(reader.readStringB());

        boundaryTab.setGapDistance(reader.readDouble());

        boundaryTab.setBoundaryType(DetailViewStyle.BoundaryType.fromCode(reader.readRawChar()));
        boundaryTab.setLayerName(reader.readTextStringA());
        boundaryTab.setCurveTolerance(reader.readDouble());

        // Line type references follow one pattern: a target of another class is reported as LTYPE
        // and leaves the tab unchanged.
        reader.resolveReference(handle, to -> {
            final TextStyle lineType = to.getObject(TextStyle.class);
            if (lineType == null) {
                reader.warnUnhandled(to, "LTYPE");
            } else {
                leaderTab.setLineType(lineType);
            }
        });

        // The arrow type is read as an int and narrowed to short, so values outside the short
        // range wrap.
        leaderTab.setArrowType((short) reader.readInt());
        leaderTab.setLeaderLabel(reader.readTextStringA());

        reader.resolveReference(handle, to -> {
            final TextStyle2 textStyle = to.getObject(TextStyle2.class);
            if (textStyle == null) {
                reader.warnUnhandled(to, "STYLE");
            } else {
                textTab.setTextStyle(textStyle);
            }
        });
        textTab.setTextLabel(reader.readTextStringA());
        textTab.setTextHeight(reader.readDouble());
        // Unknown side and alignment codes fall back to the tab's current value rather than
        // failing.
        textTab.setPlacement(SectionViewStyle.ViewSide.fromValue(reader.readInt(), textTab.getPlacement()));
        textTab.setGap(reader.readDouble());
        textTab.setAlignment(ModelDocViewStyle.Alignment.fromCode(reader.readInt(), textTab.getAlignment()));
        textTab.setFormatString(reader.readStringB());

        reader.resolveReference(handle, to -> {
            final TextStyle lineType = to.getObject(TextStyle.class);
            if (lineType == null) {
                reader.warnUnhandled(to, "LTYPE");
            } else {
                markerTab.setLineType(lineType);
            }
        });
        markerTab.setSymbolType((short) reader.readInt());
        markerTab.setSymbolName(reader.readTextStringA());
        // The marker tab holds a second line type, arrow type and symbol name, read in the same
        // order as the first set.
        reader.resolveReference(handle, to -> {
            final TextStyle lineType = to.getObject(TextStyle.class);
            if (lineType == null) {
                reader.warnUnhandled(to, "LTYPE");
            } else {
                markerTab.setOtherLineType(lineType);
            }
        });
        markerTab.setOtherArrowType((short) reader.readInt());
        markerTab.setOtherSymbolName(reader.readTextStringA());

        // An unknown curve type code keeps the marker tab's current curve type.
        markerTab.setCurveType(DetailViewStyle.CurveType.fromCode(reader.readRawChar(), markerTab.getCurveType()));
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
