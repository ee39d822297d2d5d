/*
 * Holds a table style in one of two shapes, chosen by the constructor from the drawing's version
 * and file type. One is a TableLayout of title, header and data CellStyle values with spacing and
 * suppression flags. The other is a CellStyles set of indexed cell styles. Parsing feeds group
 * codes through the readX overrides, which route them to whichever CellStyle the ParseContext
 * marks as current, and each code 7 advances that marker. Writing goes through getLayout, so a
 * CellStyles-based style is first turned into a temporary TableLayout, and copying deep-copies
 * whichever shape the source has.
 */
package de.torrino.ac.database;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.DrawingOptions;
import de.torrino.util.Iterables;
import unnamed.ElementAccess;
import unnamed.AutoScaleOverride;
import unnamed.CellFormat;
import unnamed.CellLineType;
import unnamed.CellMargin;
import unnamed.CellOverride;
import unnamed.TableFormat;

import unnamed.IntValue;
import unnamed.Lists;
import unnamed.OverrideFlag;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TableDataKind;
import unnamed.TableEdge;
import unnamed.TrackingWriter;

/**
 * A table style.
 */
public class TableStyle extends NamedDbObject<TableStyle> {
    /**
     * Formatting for one kind of table row: text style and height, alignment, colors, data type,
     * unit and format, plus six edge borders. It is filled from drawing defaults, from another
     * CellStyle through a DatabaseSession, or from a TableFormat, and it reads and writes its own
     * group codes. Each readX method returns true only for codes it consumes, so callers can fall
     * back to other handlers.
     */
    public static class CellStyle implements ReaderNode {
        private TextStyleRecord textStyle;
        private double textHeight;
        private MTextEntity.Attachment alignment;
        private AciColor contentColor;
        private AciColor backgroundColor;
        private boolean hasBackground;
        private ValueType dataType;
        private UnitType unitType;
        private String dataFormat;

        /**
         * The six borders are final and each keeps the edge it is built with; setters and the read
         * methods change them in place rather than replacing them.
         */
        private final CellBorder topBorder;
        private final CellBorder insideHorizontalBorder;
        private final CellBorder bottomBorder;
        private final CellBorder leftBorder;
        private final CellBorder insideVerticalBorder;
        private final CellBorder rightBorder;

        CellStyle(Drawing drawing) {
            super();

            // Default text height follows the unit system: 4.5 for metric drawings and 0.2
            // otherwise. TableLayout later overrides the header height.
            if (drawing.getEffectiveSettings().getUnits() == DrawingOptions.UnitSystem.Metric) {
                this.textHeight = 4.5;
            } else {
                this.textHeight = 0.2;
            }
            this.textStyle = drawing.getStandardTextStyle();
            this.alignment = MTextEntity.Attachment.MiddleCenter;
            this.contentColor = AciColor.BY_BLOCK;
            this.backgroundColor = AciColor.DEFAULT_COLOR;
            this.hasBackground = false;
            this.dataType = ValueType.Unknown;
            this.unitType = UnitType.None;
            this.dataFormat = "";
            this.topBorder = new CellBorder(TableEdge.Top);
            this.insideHorizontalBorder = new CellBorder(TableEdge.InsideHorizontal);
            this.bottomBorder = new CellBorder(TableEdge.Bottom);
            this.leftBorder = new CellBorder(TableEdge.Left);
            this.insideVerticalBorder = new CellBorder(TableEdge.InsideVertical);
            this.rightBorder = new CellBorder(TableEdge.Right);
        }

        /**
         * Copies a cell style into the session's drawing. The text style starts as that drawing's
         * standard style and is replaced only if the session's callback yields a TextStyleRecord owner.
         * Borders are copied so that the two styles do not share them.
         */
        CellStyle(CellStyle source, DatabaseSession session) {
            this.textStyle = session.getDrawing().getStandardTextStyle();
            // source.textStyle must be non-null here, because getObject is called on it before any
            // other field is copied.
            session.copyReference(source.textStyle.getObject(), DatabaseSession.CreateMode.SharedCreate, (s, c) -> {
                TextStyleRecord newStyle = c.getObject(TextStyleRecord.class);
                if (newStyle != null) {
                    this.textStyle = newStyle;
                }
            });
            this.textHeight = source.textHeight;
            this.alignment = source.alignment;
            this.contentColor = source.contentColor;
            this.backgroundColor = source.backgroundColor;
            this.hasBackground = source.hasBackground;
            this.dataType = source.dataType;
            this.unitType = source.unitType;
            this.dataFormat = source.dataFormat;

            // The CellBorder copy constructor keeps the source's edge, so each copied border stays
            // on the same edge as its original.
            this.topBorder = new CellBorder(source.topBorder);
            this.insideHorizontalBorder = new CellBorder(source.insideHorizontalBorder);
            this.bottomBorder = new CellBorder(source.bottomBorder);
            this.leftBorder = new CellBorder(source.leftBorder);
            this.insideVerticalBorder = new CellBorder(source.insideVerticalBorder);
            this.rightBorder = new CellBorder(source.rightBorder);
        }

        /**
         * Only the text style is handed to the visitor; colors, borders and the other fields are
         * plain values with no object references.
         */
        public void visit(CopyTarget.CopyVisitor visitor) {
            visitor.addObject(textStyle);
        }

        /**
         * Starts from the defaults of the single-argument constructor and then overwrites only the
         * fields whose flag appears in the content format's overrides. A null content format
         * yields CellOverride.NONE, so each assert below stands for the rule that a set flag
         * implies fmt is present.
         */
        CellStyle(TableFormat base, Drawing drawing) {
            this(drawing);
            CellFormat fmt = base.getContentFormat();
            Iterables<CellOverride> overrides = fmt != null
                ? fmt.getOverrides()
                : CellOverride.NONE;

            // A flagged but null text style leaves the drawing's standard style in place.
            if (overrides.contains(CellOverride.OverrideTextStyle)) {
                assert fmt != null;
                TextStyleRecord newStyle = fmt.getStyle();
                if (newStyle != null) {
                    this.textStyle = newStyle;
                }
            }
            if (overrides.contains(CellOverride.OverrideTextHeight)) {
                assert fmt != null;
                this.textHeight = fmt.getContentRatio();
            }
            if (overrides.contains(CellOverride.OverrideContentColor)) {
                assert fmt != null;
                this.contentColor = fmt.getFontStyle();
            }
            if (overrides.contains(CellOverride.OverrideBackgroundColor)) {
                assert fmt != null;
                this.backgroundColor = base.getTableStyle();
            }
            // hasBackground is not taken from any flag. It is recomputed from the final color, so
            // it is true whenever that color is not the NO_COLOR instance, even when no background
            // override was set.
            this.hasBackground = this.backgroundColor != AciColor.NO_COLOR;

            if (overrides.contains(CellOverride.OverrideDataType)) {
                assert fmt != null;
                this.dataType = base.getAlignment();
            }
            this.dataFormat = "";
            if (overrides.contains(CellOverride.OverrideDataFormat)) {
                assert fmt != null;
                this.dataFormat = base.getName();
            }

            // Each grid line from the format is applied to every border whose edge appears in its
            // edge set, and only the properties its own flags mark are copied. When several lines
            // name the same edge, the later one in iteration order wins.
            final Iterable<CellLineType> cells = base.getCells();
            final List<CellBorder> borders = Lists.asList(
                    this.topBorder,
                    this.insideHorizontalBorder,
                    this.bottomBorder,
                    this.leftBorder,
                    this.insideVerticalBorder,
                    this.rightBorder);

            for (CellLineType cell : cells) {
                Iterables<OverrideFlag> flags = cell.getGridStyle();
                Iterables<TableEdge> edges = cell.getGridFlags();

                for (CellBorder border : borders) {
                    if (!edges.contains(border.getEdge())) {
                        continue;
                    }

                    if (flags.contains(OverrideFlag.ColorOverride)) {
                        border.setColor(cell.getGridColor());
                    }
                    if (flags.contains(OverrideFlag.InvisibilityOverride)) {
                        // Visibility is stored inverted in the snap-to-grid flag, mirroring
                        // CellBorder.toCellLine, which sets snapToGrid to !visible; a line with
                        // snapToGrid false yields a visible border.
                        border.setVisible(!cell.isSnapToGrid());
                    }
                    if (flags.contains(OverrideFlag.LineWeightOverride)) {
                        // Narrowed to short to match CellBorder's lineWeight field.
                        border.setLineWeight((short) cell.getGridLineWeight());
                    }
                }
            }
        }

        public TextStyleRecord getTextStyle() {
            return this.textStyle;
        }

        public void setTextStyle(final TextStyleRecord textStyle) {
            this.textStyle = textStyle;
        }

        public void setTextHeight(final double textHeight) {
            this.textHeight = textHeight;
        }

        public void setAlignment(final MTextEntity.Attachment alignment) {
            this.alignment = alignment;
        }

        public void setContentColor(final AciColor contentColor) {
            this.contentColor = contentColor;
        }

        public void setBackgroundColor(final AciColor backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setHasBackground(final boolean hasBackground) {
            this.hasBackground = hasBackground;
        }

        public void setDataType(final ValueType dataType) {
            this.dataType = dataType;
        }

        public void setUnitType(final UnitType unitType) {
            this.unitType = unitType;
        }

        public void setDataFormat(final String dataFormat) {
            this.dataFormat = dataFormat;
        }

        public CellBorder getTopBorder() {
            return this.topBorder;
        }

        public CellBorder getInsideHorizontalBorder() {
            return this.insideHorizontalBorder;
        }

        public CellBorder getBottomBorder() {
            return this.bottomBorder;
        }

        public CellBorder getLeftBorder() {
            return this.leftBorder;
        }

        public CellBorder getInsideVerticalBorder() {
            return this.insideVerticalBorder;
        }

        public CellBorder getRightBorder() {
            return this.rightBorder;
        }

        /**
         * A cell style has no child nodes to register, so nothing is reported.
         */
        @Override
        public void collectChildren(PreparationListener listener) {
            // nop
        }

        /**
         * Writes the cell style's codes in the forms the readX methods accept. The data type, unit
         * and format codes appear only for V2007 and later, so reading older output keeps their
         * defaults. Each border then writes with an index from 4 for top to 9 for right, which
         * CellBorder turns into the codes readShort handles.
         */
        @Override
        public void writeTo(TrackingWriter writer) {
            // Code 7 is the text style name. TableStyle.readString treats each code 7 as the start
            // of the next cell style, so it must come first.
            writer.writeString(7, this.textStyle.getEntryName());
            writer.writeDouble(140, this.textHeight);
            writer.writeShort(170, this.alignment.getCode());
            writer.writeShort(62, this.contentColor.getShortIndex());
            writer.writeShort(63, this.backgroundColor.getShortIndex());
            writer.writeBoolean(283, this.hasBackground);

            if (writer.getVersion().isAtLeast(DocumentVersion.V2007)) {
                writer.writeInt(90, this.dataType.getCode());
                // The unit type is written as its ordinal and read back with
                // UnitType.fromIndexOrDefault, so reordering UnitType constants changes the stored
                // values.
                writer.writeInt(91, this.unitType.ordinal());
                // readString appends every code 1 and 3 value to dataFormat, so what is written
                // here under those codes is rebuilt by concatenation.
                AbstractDbObject.writeLongString(writer, 1, 3, this.dataFormat);
            }

            this.topBorder.writeTo(writer, 4);
            this.insideHorizontalBorder.writeTo(writer, 5);
            this.bottomBorder.writeTo(writer, 6);
            this.leftBorder.writeTo(writer, 7);
            this.insideVerticalBorder.writeTo(writer, 8);
            this.rightBorder.writeTo(writer, 9);
        }

        @Override
        public boolean readDouble(short code, double value, ParseContext context) {
            // Only code 140, the text height, is a double for a cell style; anything else is left
            // to the caller.
            switch (code) {
                case 140:
                    this.textHeight = value;
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean readShort(short code, short value, ParseContext context) {
            switch (code) {
                case 62:
                    // Codes 62 and 63 hold the content and background colors; 64 to 69 are the
                    // border colors from top to right, matching the 60 plus index scheme of
                    // CellBorder.writeTo.
                    this.contentColor = AciColor.ofIndexAlt(value);
                    return true;
                case 63:
                    this.backgroundColor = AciColor.ofIndexAlt(value);
                    return true;
                case 64:
                    this.topBorder.setColor(AciColor.ofIndexAlt(value));
                    return true;
                case 65:
                    this.insideHorizontalBorder.setColor(AciColor.ofIndexAlt(value));
                    return true;
                case 66:
                    this.bottomBorder.setColor(AciColor.ofIndexAlt(value));
                    return true;
                case 67:
                    this.leftBorder.setColor(AciColor.ofIndexAlt(value));
                    return true;
                case 68:
                    this.insideVerticalBorder.setColor(AciColor.ofIndexAlt(value));
                    return true;
                case 69:
                    this.rightBorder.setColor(AciColor.ofIndexAlt(value));
                    return true;
                case 170:
                    // An unrecognized attachment code is mapped with TopLeft as the fallback
                    // argument, not the MiddleCenter constructor default.
                    this.alignment = MTextEntity.Attachment.fromCode(value, MTextEntity.Attachment.TopLeft);
                    return true;
                case 274:
                    // Codes 274 to 279 are border line weights, 270 plus the border index 4 to 9.
                    this.topBorder.setLineWeight(value);
                    return true;
                case 275:
                    this.insideHorizontalBorder.setLineWeight(value);
                    return true;
                case 276:
                    this.bottomBorder.setLineWeight(value);
                    return true;
                case 277:
                    this.leftBorder.setLineWeight(value);
                    return true;
                case 278:
                    this.insideVerticalBorder.setLineWeight(value);
                    return true;
                case 279:
                    this.rightBorder.setLineWeight(value);
                    return true;
                case 283:
                    // Any non-zero value counts as true, not just 1.
                    this.hasBackground = value != 0;
                    return true;
                case 284:
                    // Codes 284 to 289 are border visibility flags, 280 plus the index; for
                    // example, the right border at index 9 uses 289.
                    this.topBorder.setVisible(value != 0);
                    return true;
                case 285:
                    this.insideHorizontalBorder.setVisible(value != 0);
                    return true;
                case 286:
                    this.bottomBorder.setVisible(value != 0);
                    return true;
                case 287:
                    this.leftBorder.setVisible(value != 0);
                    return true;
                case 288:
                    this.insideVerticalBorder.setVisible(value != 0);
                    return true;
                case 289:
                    this.rightBorder.setVisible(value != 0);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean readInt(short code, int value, ParseContext context) {
            switch (code) {
                case 90:
                    // An unknown data type code keeps the current value, while an unknown unit
                    // index resets the unit to None.
                    this.dataType = ValueType.fromCodeOrDefault(value, this.dataType);
                    return true;
                case 91:
                    this.unitType = UnitType.fromIndexOrDefault(value, UnitType.None);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean readLong(short code, long value, ParseContext context) {
            return false;
        }

        @Override
        public boolean readString(short code, String value, ParseContext context) {
            switch (code) {
                case 1:
                case 3:
                    // Codes 1 and 3 append rather than replace, so a format arriving in several
                    // chunks is joined; for example, "ab" followed by "cd" leaves "abcd" when
                    // dataFormat started empty.
                    this.dataFormat += value;
                    return true;
                case 7: {
                    // The style is looked up by name in the parse drawing. An unknown name keeps
                    // the current style but still reports the code as consumed.
                    TextStyleRecord newStyle = context.getDrawing().getTextStyle(value);
                    if (newStyle != null) {
                        this.textStyle = newStyle;
                    }
                    return true;
                }
                default:
                    return false;
            }
        }

        @Override
        public boolean readBytes(short code, byte[] value, ParseContext context) {
            return false;
        }

        @Override
        public boolean readObject(ParseContext context) {
            // Returns true unconditionally, accepting the object without reading anything from the
            // context.
            return true;
        }

        /**
         * Builds the TableFormat for one of the fixed table rows. The height argument, not this
         * style's own text height, becomes the content ratio. Top and bottom margins use the
         * horizontal spacing and left and right use the vertical spacing. The header and footer
         * margins are three times those values; for example, a spacing of 1.5 gives 4.5.
         */
        unnamed.CellStyle buildCell(Drawing drawing,
                             final TableLayout layout,
                             final ValueType valueType,
                             final MTextEntity.Attachment attachment,
                             double height,
                             final int flags,
                             final CellType cellType,
                             final String format) {
            // Starts with index -1 and the generic name CELLSTYLE; flags, value type and format
            // are applied last.
            unnamed.CellStyle cell = new unnamed.CellStyle(TableDataKind.Table, "CELLSTYLE", -1);
            CellFormat cellFormat = cell.getContentFormat();
            cell.setScaleOverrides(AutoScaleOverride.all);
            cell.setAlignment(valueType);
            cell.setFontStyle(AciColor.BY_BLOCK);

            cell.setBorder(Border.fromInt(UnitType.Distance.ordinal(), Border.None));
            cellFormat.setAlignment(ValueType.General);
            cellFormat.setAnchor(attachment);
            cellFormat.setStyle(getTextStyle());
            cellFormat.setContentRatio(height);

            // ensureCellStyleMap returns the margin object filled in here. TableLayout's private
            // constructor reads top and left from a cell's margin, through getCellStyleMap, as its
            // two spacings.
            CellMargin margin = cell.ensureCellStyleMap();
            margin.setTop(layout.getHorizontalSpacing());
            margin.setLeft(layout.getVerticalSpacing());
            margin.setRight(layout.getVerticalSpacing());
            margin.setBottom(layout.getHorizontalSpacing());
            margin.setHeader(3 * layout.getHorizontalSpacing());
            margin.setFooter(3 * layout.getVerticalSpacing());

            // One grid line per border is appended, in top, right, bottom, left, inside vertical,
            // inside horizontal order. CellStyle(TableFormat) matches lines to borders by edge, so
            // this order does not affect that mapping.
            final Collection<CellLineType> cells = cell.getCells();
            cells.add(topBorder.toCellLine(drawing));
            cells.add(rightBorder.toCellLine(drawing));
            cells.add(bottomBorder.toCellLine(drawing));
            cells.add(leftBorder.toCellLine(drawing));
            cells.add(insideVerticalBorder.toCellLine(drawing));
            cells.add(insideHorizontalBorder.toCellLine(drawing));

            cell.setFlags(flags);
            cell.setValueType(cellType);
            cell.setFormat(format);
            return cell;
        }
    }

    /**
     * One edge of a cell style's grid: line weight, visibility and color, with the edge fixed at
     * construction. New borders are visible, with BY_BLOCK weight and color.
     */
    public static class CellBorder {
        private final TableEdge edge;
        private short lineWeight;
        private boolean visible;
        private AciColor color;

        CellBorder(TableEdge edge) {
            this.edge = edge;
            this.lineWeight = LineWeights.BY_BLOCK; // default
            this.visible = true;
            this.color = AciColor.BY_BLOCK;
        }

        CellBorder(CellBorder source) {
            super();
            this.edge = source.edge;
            this.lineWeight = source.lineWeight;
            this.visible = source.visible;
            this.color = source.color;
        }

        public TableEdge getEdge() {
            return this.edge;
        }

        public void setLineWeight(final short lineWeight) {
            this.lineWeight = lineWeight;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public void setColor(final AciColor color) {
            this.color = color;
        }

        /**
         * Writes three codes offset by the border index. For the top border at index 4 that is 274
         * for weight, 284 for visibility and 64 for color, the same codes CellStyle.readShort maps
         * back to the top border.
         */
        public void writeTo(TrackingWriter writer, int index) {
            writer.writeShort(270 + index, this.lineWeight);
            writer.writeBoolean(280 + index, this.visible);
            writer.writeShort(60 + index, this.color.getShortIndex());
        }

        /**
         * Builds a grid line covering only this border's edge, storing visibility as the inverted
         * snap-to-grid flag that CellStyle(TableFormat) reads back.
         */
        CellLineType toCellLine(Drawing drawing) {
            CellLineType clt = new CellLineType(drawing, Iterables.of(this.edge));
            clt.setGridLineWeight(this.lineWeight);
            clt.setSnapToGrid(!this.visible);
            clt.setGridColor(color);
            return clt;
        }
    }

    /**
     * How a built cell is typed; the numeric values start at 1 and follow declaration order, which
     * fromValue depends on.
     */
    public enum CellType {
        Data(1),
        Label(2);

        private final int value;

        CellType(final int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }

        static private final CellType[] all = values();

        /**
         * Uses value - 1 as an index into the declaration order, so 1 gives Data and 2 gives
         * Label, the same numbers getValue returns; other values are resolved by
         * ElementAccess.getOrDefault with defaultValue.
         */
        public static CellType fromValue(int value, CellType defaultValue) {
            return ElementAccess.getOrDefault(all, value - 1, defaultValue);
        }
    }

    /**
     * Layout form of the style: flow direction, spacing, title and header suppression, and the
     * three row styles. TableStyle reads and writes its fields directly, and getLayout also builds
     * one on demand from CellStyles.
     */
    public static final class TableLayout {
        private TableEntity.FlowDirection direction;
        private short spacingMode;
        private double horizontalSpacing;
        private double verticalSpacing;
        private boolean titleSuppressed;
        private boolean headerSuppressed;

        private final CellStyle titleStyle;
        private final CellStyle headerStyle;
        private final CellStyle dataStyle;

        /**
         * Spacing defaults depend on the unit system: 1.5 in metric drawings and 0.06 otherwise.
         */
        public TableLayout(final Drawing drawing) {
            super();
            this.direction = TableEntity.FlowDirection.Downwards;
            final boolean metric = drawing.getEffectiveSettings().getUnits() == DrawingOptions.UnitSystem.Metric;
            if (metric) {
                this.horizontalSpacing = 1.5;
                this.verticalSpacing = 1.5;
            } else {
                this.horizontalSpacing = 0.06;
                this.verticalSpacing = 0.06;
            }

            this.titleStyle = new CellStyle(drawing);
            this.titleStyle.setAlignment(MTextEntity.Attachment.TopCenter);
            this.headerStyle = new CellStyle(drawing);
            this.dataStyle = new CellStyle(drawing);

            // Only the header differs from the CellStyle defaults: 6.0 against 4.5 in metric, 0.3
            // against 0.2 otherwise. The title's alignment was also changed from MiddleCenter
            // above.
            if (metric) {
                this.titleStyle.setTextHeight(4.5);
                this.headerStyle.setTextHeight(6.0);
                this.dataStyle.setTextHeight(4.5);
            } else {
                this.titleStyle.setTextHeight(0.2);
                this.headerStyle.setTextHeight(0.3);
                this.dataStyle.setTextHeight(0.2);
            }
        }

        /**
         * Scalar settings are copied directly. Each row style is rebuilt through the session, so
         * its text style is resolved in the target drawing.
         */
        public TableLayout(final TableLayout source, final DatabaseSession session) {
            super();
            this.direction = source.direction;
            this.spacingMode = source.spacingMode;
            this.horizontalSpacing = source.horizontalSpacing;
            this.verticalSpacing = source.verticalSpacing;
            this.titleSuppressed = source.titleSuppressed;
            this.headerSuppressed = source.headerSuppressed;

            this.titleStyle = new CellStyle(source.titleStyle, session);
            this.headerStyle = new CellStyle(source.headerStyle, session);
            this.dataStyle = new CellStyle(source.dataStyle, session);
        }

        public void visit(CopyTarget.CopyVisitor visitor) {
            this.titleStyle.visit(visitor);
            this.headerStyle.visit(visitor);
            this.dataStyle.visit(visitor);
        }

        /**
         * Derives a layout from the indexed cell styles. Spacing comes from the table cell's
         * margin top and left when a margin exists, else from the unit-system defaults. Direction,
         * spacing mode and suppression flags start at fixed values and are not taken from
         * CellStyles.
         */
        private TableLayout(final CellStyles cellStyles, final Drawing drawing) {
            super();
            this.direction = TableEntity.FlowDirection.Downwards;
            this.spacingMode = 0;

            CellMargin margin = cellStyles.getTable().getCellStyleMap();
            if (margin != null) {
                this.horizontalSpacing = margin.getTop();
                this.verticalSpacing = margin.getLeft();
            } else {
                if (drawing.getEffectiveSettings().getUnits() == DrawingOptions.UnitSystem.Metric) {
                    this.horizontalSpacing = 1.5;
                    this.verticalSpacing = 1.5;
                } else {
                    this.horizontalSpacing = 0.06;
                    this.verticalSpacing = 0.06;
                }
            }
            this.titleSuppressed = false;
            this.headerSuppressed = false;

            // Each row style applies only the overrides present in the matching fixed cell style,
            // on top of drawing defaults.
            this.titleStyle = new CellStyle(cellStyles.getTitle(), drawing);
            this.headerStyle = new CellStyle(cellStyles.getHeader(), drawing);
            this.dataStyle = new CellStyle(cellStyles.getData(), drawing);
        }

        public void setDirection(TableEntity.FlowDirection direction) {
            this.direction = direction;
        }

        public void setSpacingMode(short spacingMode) {
            this.spacingMode = spacingMode;
        }

        public double getHorizontalSpacing() {
            return this.horizontalSpacing;
        }

        public void setHorizontalSpacing(final double horizontalSpacing) {
            this.horizontalSpacing = horizontalSpacing;
        }

        public double getVerticalSpacing() {
            return this.verticalSpacing;
        }

        public void setVerticalSpacing(final double verticalSpacing) {
            this.verticalSpacing = verticalSpacing;
        }

        public void setTitleSuppressed(final boolean titleSuppressed) {
            this.titleSuppressed = titleSuppressed;
        }

        public void setHeaderSuppressed(final boolean headerSuppressed) {
            this.headerSuppressed = headerSuppressed;
        }


        public CellStyle getTitleStyle() {
            return this.titleStyle;
        }

        public CellStyle getHeaderStyle() {
            return this.headerStyle;
        }

        public CellStyle getDataStyle() {
            return this.dataStyle;
        }

        /**
         * Appends the three row cells to the map, with flags 1, 2 and 3 and names matching the
         * fixed CellStyles entries. The heights passed become each cell's content ratio as fixed
         * values: 6.0 for the title and 4.5 for the others, whatever the unit system or the
         * style's own text height.
         */
        private void addCells(CellStyleMap cellStyleMap) {
            final Drawing drawing = cellStyleMap.getDrawing();
            final List<unnamed.CellStyle> cells = cellStyleMap.getCellStyles();
            cells.add(this.titleStyle.buildCell(drawing, this, ValueType.Unknown15, MTextEntity.Attachment.MiddleCenter, 6.0, 1, CellType.Data, "_TITLE"));
            cells.add(this.headerStyle.buildCell(drawing, this, ValueType.Unknown, MTextEntity.Attachment.MiddleCenter, 4.5, 2, CellType.Data, "_HEADER"));
            cells.add(this.dataStyle.buildCell(drawing, this, ValueType.Unknown, MTextEntity.Attachment.TopCenter, 4.5, 3, CellType.Label, "_DATA"));
        }
    }

    /**
     * Indexed form of the style: four fixed cell styles with indices 1 to 4 (title, header, data,
     * table) plus any extra styles, kept by name and by index. It is an inner class because
     * resolveCell uses the enclosing style's runtime context.
     */
    public class CellStyles {
        private final unnamed.CellStyle table;
        private final unnamed.CellStyle title;
        private final unnamed.CellStyle header;
        private final unnamed.CellStyle data;
        private Map<String, unnamed.CellStyle> cellsByName = new HashMap<String, unnamed.CellStyle>();
        private Map<Integer, unnamed.CellStyle> cellsByIndex = new HashMap<Integer, unnamed.CellStyle>();

        public CellStyles() {
            super();
            this.table = new unnamed.CellStyle(TableDataKind.Table, "Table", 4);
            this.title = new unnamed.CellStyle(TableDataKind.Table, "_TITLE", 1);
            this.header = new unnamed.CellStyle(TableDataKind.Table, "_HEADER", 2);
            this.data = new unnamed.CellStyle(TableDataKind.Table, "_DATA", 3);
        }

        /**
         * Fixed styles are copied through the session; extra styles are copied from the name map.
         */
        public CellStyles(final CellStyles source, final DatabaseSession session) {
            super();
            this.table = new unnamed.CellStyle(source.table, session);
            this.title = new unnamed.CellStyle(source.title, session);
            this.header = new unnamed.CellStyle(source.header, session);
            this.data = new unnamed.CellStyle(source.data, session);
            for (Map.Entry<String, unnamed.CellStyle> srcCell : source.cellsByName.entrySet()) {
                //noinspection ObjectAllocationInLoop
                this.cellsByName.put(srcCell.getKey(), new unnamed.CellStyle(srcCell.getValue(), session));
            }
        }

        public void visit(CopyTarget.CopyVisitor visitor) {
            this.table.visitCopy(visitor);
            this.title.visitCopy(visitor);
            this.header.visitCopy(visitor);
            this.data.visitCopy(visitor);

            // Extra styles are visited through the index map.
            this.cellsByIndex.values().forEach(c -> c.visitCopy(visitor));
        }

        /**
         * For indices 1 to 4, merges a parsed cell into the fixed instance and returns that
         * instance, so references to the fixed fields stay valid. Any other index stores the given
         * cell itself under its name and index, replacing an earlier entry with the same key; for
         * example, a cell with index 5 named "X" becomes reachable through getCell(5).
         */
        public unnamed.CellStyle resolveCell(unnamed.CellStyle cell) {
            final int ndx = cell.getIndex();
            switch (ndx) {
                case 1:
                    this.title.assignFrom(cell, getRuntimeContext());
                    return this.title;
                case 2:
                    this.header.assignFrom(cell, getRuntimeContext());
                    return this.header;
                case 3:
                    this.data.assignFrom(cell, getRuntimeContext());
                    return this.data;
                case 4:
                    this.table.assignFrom(cell, getRuntimeContext());
                    return this.table;
                default:
                    this.cellsByName.put(cell.getName(), cell);
                    this.cellsByIndex.put(ndx, cell);
                    return cell;
            }
        }

        /**
         * Returns the fixed style for 1 to 4. Other indices go to the index map, and null comes
         * back when nothing was resolved under that index.
         */
        public unnamed.CellStyle getCell(final int index) {
            switch (index) {
                case 1:
                    return this.title;
                case 2:
                    return this.header;
                case 3:
                    return this.data;
                case 4:
                    return this.table;
                default:
                    return this.cellsByIndex.get(index);
            }
        }

        public unnamed.CellStyle getTable() {
            return this.table;
        }

        public unnamed.CellStyle getTitle() {
            return this.title;
        }

        public unnamed.CellStyle getHeader() {
            return this.header;
        }

        public unnamed.CellStyle getData() {
            return this.data;
        }
    }

    /**
     * Fixed tag sequence handed as-is to the Camera record built in createDefault.
     */
    static private final Tag[] defaultEntries = {
            new StringValue((short) 102, "ACAD_ROUNDTRIP_PRE2007_TABLESTYLE"),
            new IntValue((short) 90, 512),
            new IntValue((short) 91, 0),
            new StringValue((short) 1, ""),
            new IntValue((short) 92, 512),
            new IntValue((short) 93, 0),
            new StringValue((short) 2, ""),
            new IntValue((short) 94, 512),
            new IntValue((short) 95, 0),
            new StringValue((short) 3, ""),
    };

    /**
     * Builds the Standard style for a new drawing. Its extension dictionary receives a cell style
     * map and a record holding defaultEntries. The map is created through getLayout, so this works
     * whichever form the constructor picked.
     */
    static TableStyle createDefault(final Drawing drawing) {
        TableStyle style = new TableStyle(drawing);
        style.getObject().setValue(0x7f);
        style.rename("Standard");
        Dictionary dict = style.getXDictionary();
        dict.getObject().setValue(0x162);
        CellStyleMap map = style.createStyleMap();
        map.getObject().setValue(0x35c);

        dict.addEntry("ACAD_ROUNDTRIP_2008_TABLESTYLE_CELLSTYLEMAP", map);

        Camera record = new Camera(drawing, defaultEntries);
        record.setDuplicateAction(DimDuplicateAction.KeepExisting);
        record.getObject().setValue(0x368);
        dict.addEntry("ACAD_XREC_ROUNDTRIP", record);

        return style;
    }

    /**
     * Read from the first code 280 during parsing. For V2010 and later it is written as code
     * 0x118, which is 280, ahead of the title suppression flag.
     */
    private short roundTripFlag;

    /**
     * The constructor sets exactly one of layout and cellStyles, depending on version and file
     * type.
     */
    private TableLayout layout;

    private CellStyles cellStyles;

    public TableStyle(final Drawing drawing) {
        super(drawing);
        // V2010 or later DWG drawings keep the indexed CellStyles form; every other combination
        // uses a TableLayout.
        if (drawing.getVersion().isAtLeast(DocumentVersion.V2010) && (drawing.getFileType() == FileType.Dwg)) {
            this.cellStyles = new CellStyles();
        } else {
            this.layout = new TableLayout(drawing);
        }
    }

    @Override
    protected void copyFrom(CopyTarget source, DatabaseSession session) {
        super.copyFrom(source, session);

        // The cast requires source to be a TableStyle. Each present form is deep-copied through
        // the session; a form the source lacks leaves this object's own value in place.
        TableStyle other = (TableStyle) source;
        this.roundTripFlag = other.roundTripFlag;

        if (other.cellStyles != null) {
            this.cellStyles = new CellStyles(other.cellStyles, session);
        }

        if (other.layout != null) {
            this.layout = new TableLayout(other.layout, session);
        }
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);

        if (this.cellStyles != null) {
            this.cellStyles.visit(visitor);
        }
        if (this.layout != null) {
            this.layout.visit(visitor);
        }
    }

    @Override
    public TableStyle createFromDocument(final Drawing drawing) {
        return null;
    }

    protected TableStyle newInstance(final Drawing drawing) {
        return new TableStyle(drawing);
    }

    public void setRoundTripFlag(final short roundTripFlag) {
        this.roundTripFlag = roundTripFlag;
    }

    @Override
    public String getClassName() {
        return "AcDbTableStyle";
    }

    @Override
    public String getTypeName() {
        return "TABLESTYLE";
    }

    /**
     * The current cell style lives in the ParseContext under a fixed key, so all readX calls of
     * one parse share it.
     */
    private static CellStyle getCurrentCellStyle(ParseContext context) {
        return (CellStyle) context.getValue("CurrentCellStyle");
    }

    private static void setCurrentCellStyle(ParseContext context, CellStyle style) {
        context.setValue("CurrentCellStyle", style);
    }

    private static void clearCurrentCellStyle(ParseContext context) {
        context.remove("CurrentCellStyle");
    }

    /**
     * Handles code 7 first, advancing the current cell style from none to title, header, data and
     * then back to none. While a style is current, every string code goes to it, including code 3,
     * which the style treats as data format. The style name in code 3 must therefore precede the
     * first code 7. This path needs layout to be set, since it reads the layout's row styles.
     */
    @Override
    public boolean readString(short code, String value, ParseContext context) {
        CellStyle style = getCurrentCellStyle(context);
        switch (code) {
            case 7:
                // each code 7 starts the next cell style: title, header, data
                if (style == null) {
                    style = this.layout.titleStyle;
                } else if (style == this.layout.titleStyle) {
                    style = this.layout.headerStyle;
                } else if (style == this.layout.headerStyle) {
                    style = this.layout.dataStyle;
                } else {
                    style = null;
                }
                if (style != null) {
                    setCurrentCellStyle(context, style);
                } else {
                    clearCurrentCellStyle(context);
                }
                break;
        }

        // The code 7 that selected the style is passed on here too, where it sets that style's
        // text style.
        if (style != null) {
            return style.readString(code, value, context);
        }

        switch (code) {
            case 3: // name
                rename(value);
                return true;
            default:
                return super.readString(code, value, context);
        }
    }

    /**
     * Cell style codes take precedence once a style is current, so table-level codes 70, 71, 280
     * and 281 must arrive before the first code 7, as writeTo orders them.
     */
    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        CellStyle cellStyle = getCurrentCellStyle(context);
        if (cellStyle != null) {
            return cellStyle.readShort(code, value, context);
        }

        switch (code) {
            case 70:
                this.layout.direction = TableEntity.FlowDirection.of(value, TableEntity.FlowDirection.Downwards);
                return true;
            case 71:
                this.layout.spacingMode = value;
                return true;
            case 280:
                // For V2010 and later, code 280 appears twice in writeTo's output: first the
                // round-trip flag, then the title suppression. A marker in the context tells them
                // apart and is removed after the second, so a lone 280 is taken as the round-trip
                // flag.
                if (context.getValue("280_READ") != null) { // bummer, duplicate 280...
                    context.remove("280_READ");
                    this.layout.titleSuppressed = value != 0;
                } else {
                    this.roundTripFlag = value;
                    context.setValue("280_READ", Boolean.TRUE);
                }
                return true;
            case 281:
                this.layout.headerSuppressed = value != 0;
                return true;
            default:
                return super.readShort(code, value, context);
        }
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
        // No int codes belong to the table level, so without a current style everything goes to
        // the superclass.
        CellStyle style = getCurrentCellStyle(context);
        if (style != null) {
            return style.readInt(code, value, context);
        }

        switch (code) {
            default:
                return super.readInt(code, value, context);
        }
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        CellStyle style = getCurrentCellStyle(context);
        if (style != null) {
            return style.readDouble(code, value, context);
        }

        switch (code) {
            // Codes 40 and 41 are horizontal and vertical spacing and, like the other layout
            // fields read here, need layout to be set.
            case 40:
                this.layout.horizontalSpacing = value;
                return true;
            case 41:
                this.layout.verticalSpacing = value;
                return true;
            default:
                return super.readDouble(code, value, context);
        }
    }

    /**
     * The order here is what the readers expect: round-trip flag, name, layout fields, then the
     * title, header and data cell styles, each starting with its code 7.
     */
    @Override
    public void writeTo(TrackingWriter writer) {
        writeDxf(writer);

        if (writer.getVersion().isAtLeast(DocumentVersion.V2010)) {
            // 0x118 is 280, the same code the title suppression flag uses below; readShort
            // separates the two by order.
            writer.writeShort(0x118, this.roundTripFlag);
        }
        writer.writeString(3, getEntryName());

        // For the CellStyles form this is a fresh layout derived from the cell styles.
        final TableLayout layout = getLayout();
        writer.writeShort(70, layout.direction.ordinal());
        writer.writeInt16(71, layout.spacingMode);
        writer.writeDouble(40, layout.horizontalSpacing);
        writer.writeDouble(41, layout.verticalSpacing);
        writer.writeBoolean(280, layout.titleSuppressed);
        writer.writeBoolean(281, layout.headerSuppressed);

        layout.titleStyle.writeTo(writer);
        layout.headerStyle.writeTo(writer);
        layout.dataStyle.writeTo(writer);

        writeData(writer);
    }

    /**
     * Returns the stored layout, or for the CellStyles form a new layout built on each call.
     * Changes to that returned object are not kept by this style.
     */
    public TableLayout getLayout() {
        if (this.layout != null) {
            return this.layout;
        }

        return new TableLayout(this.cellStyles, getDrawing());
    }

    public CellStyles getCellStyles() {
        return this.cellStyles;
    }

    @Override
    public NamedEntity.ClashKind getClashKind() {
        // A name is a forbidden clash when the drawing already has a visual style with that name.
        return isClashingWith(getEntryName()) ? NamedEntity.ClashKind.ForbiddenClash : NamedEntity.ClashKind.NoClash;
    }

    @Override
    public boolean isClashingWith(final String name) {
        final Drawing d = getDrawing();
        return d.getVisualStyle(name) != null;
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return ObjectCapability.MASK_4095;
    }

    @Override
    public void accept(DbVisitor aVisitor) {
        aVisitor.visit(this);
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies().restrictTo(EntityType.Name);
    }

    @Override
    protected void onActivate() {
        super.onActivate();
    }

    /**
     * Builds a new map holding the title, header and data cells from the current layout; the map
     * is not stored on this style.
     */
    CellStyleMap createStyleMap() {
        final CellStyleMap map = new CellStyleMap(getDrawing());
        final TableLayout layout = getLayout();
        layout.addCells(map);
        return map;
    }

    @Override
    protected TableStyle createEmpty(Drawing drawing) {
        return newInstance(drawing);
    }
}
