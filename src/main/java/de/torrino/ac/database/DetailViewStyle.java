/*
 * Holds the settings of a detail view style as a database object and reads and writes them as DXF
 * group codes. The settings live in four inner tab objects (boundary, leader, text and marker),
 * plus a format version and a flag set kept on the style itself. While reading inside the
 * AcDbDetailViewStyle subclass, a group 71 value picks the active tab and stores it in the parse
 * context under one key. Most values that follow are forwarded to that tab until the next 71.
 * writeDxf emits the same layout, so each tab's writeTo order must match the order its read
 * methods expect. Copying between drawings runs copyFrom on each tab, which remaps style and block
 * references through the database session.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.util.BitFlag;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import unnamed.ReaderNode;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;
import unnamed.ElementAccess;
import unnamed.ListLike;
import unnamed.Lists;
import unnamed.Counter;

/**
 * Detail view style database object
 */
public class DetailViewStyle extends ModelDocViewStyle<DetailViewStyle> {

    /**
     * Curve style of the marker tab, stored in group 280 as the constant's ordinal. Reordering the
     * constants therefore changes how existing files are read and written.
     */
    public enum CurveType {
        Smooth,
        SmoothWithBorder,
        SmoothWithBoundary,
        Jagged;

        public static final ListLike<CurveType> VALUES = ListLike.of(values());

        /**
         * Picks a constant by its position in VALUES through ElementAccess.getOrDefault, with
         * defaultValue as the fallback. The marker tab passes its current curve type as that
         * fallback.
         */
        public static CurveType fromIndex(int index, CurveType defaultValue) {
            return ElementAccess.getOrDefault(VALUES, index, defaultValue);
        }
    }

    /**
     * Boundary placement options stored as a bit set in group 280 of the boundary tab: bit 0 is
     * WithLeader and bit 1 is OnBoundary. Each constant hands its bit operations to a BitFlag
     * built for its bit.
     */
    public enum BoundaryType implements BitFlag {
        WithLeader(0),
        OnBoundary(1);

        public static final Iterables<BoundaryType> ALL = Iterables.EMPTY.of(BoundaryType.class);
        public static final Iterables<BoundaryType> DEFAULT = ALL;
        /**
         * Prebuilt sets for the codes fromCode handles directly. ON_BOUNDARY_WITH_LEADER carries
         * both bits (code 3) and is the boundary tab's default.
         */
        public static final Iterables<BoundaryType> WITH_LEADER = ALL.with(WithLeader);
        public static final Iterables<BoundaryType> ON_BOUNDARY = ALL.with(OnBoundary);
        public static final Iterables<BoundaryType> ON_BOUNDARY_WITH_LEADER = ON_BOUNDARY.with(WithLeader);

        private final BitFlag delegate;

        BoundaryType(int bit) {
            delegate = BitFlags.forBit(bit);
        }

        @Override
        public boolean isSetIn(BitMask mask) {
            return delegate.isSetIn(mask);
        }

        @Override
        public BitMask setIn(BitMask mask) {
            return delegate.setIn(mask);
        }

        @Override
        public BitMask clearIn(BitMask mask) {
            return delegate.clearIn(mask);
        }

        /**
         * Codes 0 to 3 return the shared constants. For example, 2 (only bit 1) gives ON_BOUNDARY
         * and 3 gives ON_BOUNDARY_WITH_LEADER. Any other value is decoded bit by bit through
         * Iterables.fromBits.
         */
        public static Iterables<BoundaryType> fromCode(int flags) {
            switch (flags) {
                case 0:
                    return DEFAULT;
                case 1:
                    return WITH_LEADER;
                case 2:
                    return ON_BOUNDARY;
                case 3:
                    return ON_BOUNDARY_WITH_LEADER;
                default:
                    return Iterables.fromBits(flags, BoundaryType.class);
            }
        }
    }

    /**
     * Adds no members; the inherited label settings supply the reading, writeTo and copyFrom
     * behaviour that the style calls on this tab.
     */
    public class TextTab extends ModelDocViewStyle<SectionViewStyle>.ViewLabelSettings {
        public TextTab(Drawing drawing) {
            super(drawing);
        }
    }

    /**
     * Leader settings made of a color, a referenced style and a size, read from groups 62/420/430,
     * 340 and 90. Unlike the boundary and marker tabs it keeps no occurrence counters, so a
     * repeated group simply overwrites the earlier value.
     */
    public class LeaderTab implements ReaderNode {
        private AciColor color = AciColor.BY_LAYER;
        private TextStyle style;
        /**
         * Read from group 90 as an int and narrowed to short; written back with writeAsInt.
         */
        private short size;

        private LeaderTab(Drawing drawing) {
            style = drawing.getDefaultLineType();
            // A new leader starts at size 25, with the color at BY_LAYER from the field
            // initializer.
            size = 25;
        }

        /**
         * Color and size are plain copies. The style reference is remapped through the session
         * with SharedCreate, and the callback keeps the current style when the remapped handle
         * yields no TextStyle.
         */
        private void copyFrom(LeaderTab source, DatabaseSession session) {
            color = source.color;
            session.copyReference(source.style.getHandle(), DatabaseSession.CreateMode.SharedCreate,
                    (x, y) -> style = Lists.firstNonNull(y.getObject(TextStyle.class), style));
            size = source.size;
        }

        public void setColor(AciColor color) {
            this.color = color;
        }

        /**
         * The style is checked against this object's drawing with checkSameDrawing before it is
         * stored.
         */
        public void setStyle(TextStyle style) {
            checkSameDrawing(style);
            this.style = style;
        }

        public void setSize(short size) {
            this.size = size;
        }

        @Override
        public boolean readDouble(short group, double value, ParseContext parseContext) {
            return false; // No doubles in our tab
        }

        /**
         * Only group 62, the color index, is consumed. Returning false for any other group tells
         * the caller the value was not taken.
         */
        @Override
        public boolean readShort(short group, short value, ParseContext parseContext) {
            if (group == 62) {
                color = AciColor.ofIndexAlt(value);
            } else {
                return false;
            }
            return true;
        }

        /**
         * Group 90 is the size, narrowed to short, so 40000 becomes -25536. Group 420 keeps the
         * current color index and replaces only the true-color value, so it has to arrive after
         * the 62 it belongs to.
         */
        @Override
        public boolean readInt(short group, int value, ParseContext parseContext) {
            switch (group) {
                case 90:
                    size = (short) value;
                    return true;
                case 420:
                    color = AciColor.of(color.getShortIndex(), value, 0, null);
                    return true;
            }
            return false; // Nothing else
        }

        @Override
        public boolean readLong(short group, long value, ParseContext parseContext) {
            return false; // Nothing defined
        }

        /**
         * Group 340 is a handle resolved through the parse context. An unresolved handle still
         * returns true, which consumes the value and keeps the previous style. A handle that is
         * not a TextStyle also keeps the old style through firstNonNull. Group 430 keeps index and
         * true-color value and sets only the color name.
         */
        @Override
        public boolean readString(short group, String value, ParseContext parseContext) {
            switch (group) {
                case 340: {
                    Handle handle = parseContext.lookup(Handle.parseHandle(value));
                    if (handle != null) {
                        style = Lists.firstNonNull(handle.getObject(TextStyle.class), style);
                        return true;
                    }
                    return true; // Handle seems to be invalid
                }
                case 430: {
                    color = AciColor.of(color.getShortIndex(), color.getValue(), 0, value);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean readBytes(short group, byte[] value, ParseContext parseContext) {
            return false; // Nothing defined
        }

        @Override
        public boolean readObject(ParseContext parseContext) {
            return true;
        }

        @Override
        public void collectChildren(PreparationListener preparationListener) {
            // Do nothing
        }

        /**
         * writeColor receives the group codes 62, 420 and 430, which readShort, readInt and
         * readString map back onto the color.
         */
        @Override
        public void writeTo(TrackingWriter trackingWriter) {
            trackingWriter.write(340, style);
            trackingWriter.writeAsInt(90, size);
            trackingWriter.writeColor(62, 420, 430, color);
        }

        /**
         * Reports the style reference to the copy visitor; the enclosing collectHandles calls this
         * for the tab.
         */
        void collectHandles(CopyTarget.CopyVisitor visitor) {
            visitor.addObject(style);
        }
    }
    /**
     * Marker settings in two sets (color, style and size, then a second color, style and size)
     * plus a curve type. Both sets use the same group codes 340, 90 and 62. The readers therefore
     * count occurrences with counters kept in the parse context: the first occurrence fills the
     * first set, the second fills the second set, and further ones are rejected.
     */
    public class MarkerTab implements ReaderNode {
        private AciColor color = AciColor.BY_LAYER;
        private TextStyle style;
        private short size;
        private CurveType curveType;
        private AciColor secondColor;
        private TextStyle secondStyle;
        private short secondSize;

        /**
         * The second color starts at BY_LAYER, the second style and size copy the first ones, and
         * the curve type starts at Smooth.
         */
        private MarkerTab(Drawing drawing) {
            style = drawing.getDefaultLineType();
            size = 25;
            curveType = CurveType.Smooth;
            secondColor = AciColor.BY_LAYER;
            secondStyle = style;
            secondSize = size;
        }

        /**
         * Each style reference is remapped separately through the session, and each callback falls
         * back to that field's current value. The other fields are copied directly.
         */
        private void copyFrom(MarkerTab source, DatabaseSession session) {
            color = source.color;
            session.copyReference(source.style.getHandle(), DatabaseSession.CreateMode.SharedCreate,
                    (x, y) -> style = Lists.firstNonNull(y.getObject(TextStyle.class), style));
            size = source.size;
            curveType = source.curveType;
            secondColor = source.secondColor;
            session.copyReference(source.secondStyle.getHandle(), DatabaseSession.CreateMode.SharedCreate,
                    (x, y) -> secondStyle = Lists.firstNonNull(y.getObject(TextStyle.class), secondStyle));
            secondSize = source.secondSize;
        }

        public void setColor(AciColor color) {
            this.color = color;
        }

        public void setStyle(TextStyle style) {
            this.style = style;
        }

        public void setSize(short size) {
            this.size = size;
        }

        public CurveType getCurveType() {
            return curveType;
        }

        public void setCurveType(CurveType value) {
            this.curveType = value;
        }

        public void setSecondColor(AciColor secondColor) {
            this.secondColor = secondColor;
        }

        public void setSecondStyle(TextStyle secondStyle) {
            this.secondStyle = secondStyle;
        }

        public void setSecondSize(short secondSize) {
            this.secondSize = secondSize;
        }

        @Override
        public boolean readDouble(short group, double value, ParseContext parseContext) {
            return false; // No doubles in our tab
        }

        /**
         * Each group 62 increments its counter: the first sets color, the second sets secondColor,
         * and any later one returns false. Group 280 is the curve type, with the current value
         * passed as the default.
         */
        @Override
        public boolean readShort(short group, short value, ParseContext parseContext) {
            switch (group) {
                case 62: {
                    switch (getOrCreateCounter(parseContext, 4, group).increment()) {
                        case 1:
                            color = AciColor.ofIndexAlt(value);
                            break;
                        case 2:
                            secondColor = AciColor.ofIndexAlt(value);
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
                case 280: {
                    curveType = CurveType.fromIndex(value, curveType);
                    return true;
                }
            }
            return false; // Nothing else
        }

        /**
         * Group 90 sizes are counted like the 62 colors. Group 420 does not count. It reads
         * current() of the group-62 counter, so a true-color value lands on whichever color was
         * read last; after two 62 values it updates secondColor. The arguments 4 and 62 must match
         * those of readShort's group-62 call, or 420 would read a different counter.
         */
        @Override
        public boolean readInt(short group, int value, ParseContext parseContext) {
            switch (group) {
                case 90: {
                    switch (getOrCreateCounter(parseContext, 4, group).increment()) {
                        case 1:
                            size = (short) value;
                            break;
                        case 2:
                            secondSize = (short) value;
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
                case 420: {
                    switch (getOrCreateCounter(parseContext, 4, 62).current()) {
                        case 1:
                            color = AciColor.of(color.getShortIndex(), value, 0, null);
                            break;
                        case 2:
                            secondColor = AciColor.of(secondColor.getShortIndex(), value, 0, null);
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            }
            return false; // Nothing else
        }

        @Override
        public boolean readLong(short group, long value, ParseContext parseContext) {
            return false; // Nothing in this section
        }

        /**
         * Group 340 increments its own counter before the lookup, so an unresolved first handle
         * still advances the count and the next handle goes to secondStyle. Unresolved handles
         * return true, while a resolved third one returns false. Group 430, like 420, is attached
         * to the color last read through the group-62 counter.
         */
        @Override
        public boolean readString(short group, String value, ParseContext parseContext) {
            switch (group) {
                case 340: {
                    Counter index = getOrCreateCounter(parseContext, 2, group);
                    index.increment();
                    Handle handle = parseContext.lookup(Handle.parseHandle(value));
                    if (handle != null) {
                        switch (index.current()) {
                            case 1:
                                style = Lists.firstNonNull(handle.getObject(TextStyle.class), style);
                                break;
                            case 2:
                                secondStyle = Lists.firstNonNull(handle.getObject(TextStyle.class), secondStyle);
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                    return true; // Handle seems to be invalid
                }
                case 430: {
                    switch (getOrCreateCounter(parseContext, 4, 62).current()) {
                        case 1:
                            color = AciColor.of(color.getShortIndex(), color.getValue(), 0, value);
                            return true;
                        case 2:
                            secondColor = AciColor.of(secondColor.getShortIndex(), secondColor.getValue(), 0, value);
                            return true;
                    }
                    return false;
                }
            }
            return false;
        }

        @Override
        public boolean readBytes(short group, byte[] value, ParseContext parseContext) {
            return false; // Nothing defined
        }

        @Override
        public boolean readObject(ParseContext parseContext) {
            return true;
        }

        @Override
        public void collectChildren(PreparationListener preparationListener) {
            // Do nothing
        }

        /**
         * Writes the first set, then the second set, then the curve ordinal. The read counters
         * rely on the first set coming first, because 340, 90 and 62 repeat.
         */
        @Override
        public void writeTo(TrackingWriter trackingWriter) {
            trackingWriter.write(340, style);
            trackingWriter.writeAsInt(90, size);
            trackingWriter.writeColor(62, 420, 430, color);
            trackingWriter.write(340, secondStyle);
            trackingWriter.writeAsInt(90, secondSize);
            trackingWriter.writeColor(62, 420, 430, secondColor);
            trackingWriter.write(280, curveType.ordinal());
        }

        /**
         * Reports both style references to the copy visitor.
         */
        void collectHandles(CopyTarget.CopyVisitor visitor) {
            visitor.addObject(style);
            visitor.addObject(secondStyle);
        }
    }

    /**
     * Boundary settings: a text style, two colors, a block reference, a text, three sizes and the
     * boundary type set. Repeated groups 40, 62 and 340 are told apart by occurrence counters, as
     * in the marker tab, so the written order decides which field each value reaches.
     */
    public class BoundaryTab implements ReaderNode {
        private TextStyleRecord textStyle;
        private AciColor color;
        private double firstSize;
        private BlockTableRecord block;
        private AciColor secondColor;
        private double secondSize;
        private String text;
        private double thirdSize;
        /**
         * Decoded from group 280 through BoundaryType.fromCode and written back as a set.
         */
        private Iterables<BoundaryType> boundaryTypes;

        private BoundaryTab(Drawing drawing) {
            // Any unit system other than Imperial counts as metric. A metric drawing starts
            // firstSize at 5 and an Imperial one at 0.24; secondSize copies that value and
            // thirdSize starts at 0.
            boolean isMetric = drawing.getEffectiveSettings().getUnits() != DrawingOptions.UnitSystem.Imperial;
            textStyle = drawing.getStandardTextStyle();
            color = AciColor.BY_LAYER;
            firstSize = (isMetric) ? 5 : 0.24;
            block = null;
            secondColor = AciColor.BY_LAYER;
            secondSize = firstSize;
            text = "";
            thirdSize = 0;
            boundaryTypes = BoundaryType.ON_BOUNDARY_WITH_LEADER;
        }

        /**
         * The block is remapped only when the source has one, so with no source block the
         * destination keeps its own block. Unlike the text style, the block callback stores the
         * handle's BlockTableRecord with no fallback.
         */
        private void copyFrom(BoundaryTab source, DatabaseSession session) {
            session.copyReference(source.textStyle.getHandle(), DatabaseSession.CreateMode.SharedCreate,
                    (x, y) -> textStyle = Lists.firstNonNull(y.getObject(TextStyleRecord.class), textStyle));
            color = source.color;
            firstSize = source.firstSize;
            if (source.block != null) {
                session.copyReference(source.block.getHandle(), DatabaseSession.CreateMode.SharedCreate,
                        (x, y) -> block = y.getObject(BlockTableRecord.class));
            }
            secondColor = source.secondColor;
            secondSize = source.secondSize;
            text = source.text;
            thirdSize = source.thirdSize;
            boundaryTypes = source.boundaryTypes;
        }

        /**
         * The text style is checked against this object's drawing with checkSameDrawing before it
         * is stored.
         */
        public void setTextStyle(TextStyleRecord textStyle) {
            checkSameDrawing(textStyle);
            this.textStyle = textStyle;
        }

        public void setColor(AciColor color) {
            this.color = color;
        }

        public void setFirstSize(double firstSize) {
            this.firstSize = firstSize;
        }

        /**
         * The block is checked against this object's drawing with checkSameDrawing before it is
         * stored.
         */
        public void setBlock(BlockTableRecord block) {
            checkSameDrawing(block);
            this.block = block;
        }

        public void setSecondColor(AciColor secondColor) {
            this.secondColor = secondColor;
        }

        public void setSecondSize(double secondSize) {
            this.secondSize = secondSize;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setThirdSize(double thirdSize) {
            this.thirdSize = thirdSize;
        }

        public void setBoundaryTypes(Iterables<BoundaryType> boundaryTypes) {
            this.boundaryTypes = boundaryTypes;
        }

        /**
         * Group 40 values are counted: the first is firstSize, the second secondSize and the third
         * thirdSize, and a fourth returns false. A new metric style writes 5, 5 and 0, which read
         * back into the same three fields in that order.
         */
        @Override
        public boolean readDouble(short group, double value, ParseContext parseContext) {
            if (group == 40) {
                Counter index = getOrCreateCounter(parseContext, 1, group);
                switch (index.increment()) {
                    case 1:
                        firstSize = value;
                        return true;
                    case 2:
                        secondSize = value;
                        return true;
                    case 3:
                        thirdSize = value;
                        return true;
                }
            }
            return false;
        }

        /**
         * Group 62 colors are counted like the sizes, with the counter under the arguments 1 and
         * 62. Group 280 is the boundary code decoded by BoundaryType.fromCode, so 3 gives both
         * WithLeader and OnBoundary.
         */
        @Override
        public boolean readShort(short group, short value, ParseContext parseContext) {
            switch (group) {
                case 62: {
                    switch (getOrCreateCounter(parseContext, 1, group).increment()) {
                        case 1:
                            color = AciColor.ofIndexAlt(value);
                            break;
                        case 2:
                            secondColor = AciColor.ofIndexAlt(value);
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
                case 280: {
                    boundaryTypes = BoundaryType.fromCode(value);
                    return true;
                }
            }
            return false; // Nothing else
        }

        /**
         * Group 420 attaches a true-color value to the color last set by group 62, using the same
         * counter arguments (1, 62). A counter at neither 1 nor 2 rejects the value.
         */
        @Override
        public boolean readInt(short group, int value, ParseContext parseContext) {
            if (group == 420) {
                switch (getOrCreateCounter(parseContext, 1, 62).current()) {
                    case 1:
                        color = AciColor.of(color.getShortIndex(), value, 0, null);
                        break;
                    case 2:
                        secondColor = AciColor.of(secondColor.getShortIndex(), value, 0, null);
                        break;
                    default:
                        return false;
                }
                return true;
            }
            return false; // Nothing else
        }

        @Override
        public boolean readLong(short group, long value, ParseContext parseContext) {
            return false; // Nothing in this section
        }

        /**
         * Group 300 is the text. Group 340 counts handles: the first resolves to the text style,
         * which is kept if the handle yields no TextStyleRecord, and the second resolves to the
         * block with no fallback. An unresolved handle is accepted while the count is below 3. A
         * third handle is rejected whether or not it resolves.
         */
        @Override
        public boolean readString(short group, String value, ParseContext parseContext) {
            switch (group) {
                case 300:
                    text = value;
                    return true;
                case 340: {
                    Counter index = getOrCreateCounter(parseContext, 1, group);
                    index.increment();
                    Handle handle = parseContext.lookup(Handle.parseHandle(value));
                    if (handle != null) {
                        switch (index.current()) {
                            case 1:
                                textStyle = Lists.firstNonNull(handle.getObject(TextStyleRecord.class), textStyle);
                                break;
                            case 2:
                                block = handle.getObject(BlockTableRecord.class);
                                break;
                            default:
                                return false;
                        }
                        return true;
                    }
                    return index.current() < 3; // Handle values are only expected for handle 1 and 2, not for 3
                }
                case 430: {
                    switch (getOrCreateCounter(parseContext, 1, 62).current()) {
                        case 1:
                            color = AciColor.of(color.getShortIndex(), color.getValue(), 0, value);
                            return true;
                        case 2:
                            secondColor = AciColor.of(secondColor.getShortIndex(), secondColor.getValue(), 0, value);
                            return true;
                    }
                    return false;
                }
            }
            return false;
        }

        @Override
        public boolean readBytes(short group, byte[] value, ParseContext parseContext) {
            return false; // Nothing defined
        }

        @Override
        public boolean readObject(ParseContext parseContext) {
            return true;
        }

        @Override
        public void collectChildren(PreparationListener preparationListener) {
            // Do nothing
        }

        /**
         * The sequence 340, color, 40 appears for the first and the second set, followed by the
         * text and the third size. The counters in the read methods assume exactly this order.
         */
        @Override
        public void writeTo(TrackingWriter trackingWriter) {
            trackingWriter.write(340, textStyle);
            trackingWriter.writeColor(62, 420, 430, color);
            trackingWriter.write(40, firstSize);
            trackingWriter.write(340, block);
            trackingWriter.writeColor(62, 420, 430, secondColor);
            trackingWriter.write(40, secondSize);
            trackingWriter.write(300, text);
            trackingWriter.write(40, thirdSize);
            trackingWriter.write(280, boundaryTypes);
        }

        /**
         * Reports the text style and the block to the copy visitor. The block is null until one is
         * set or read.
         */
        void collectHandles(CopyTarget.CopyVisitor visitor) {
            visitor.addObject(textStyle);
            visitor.addObject(block);
        }
    }

    /**
     * View flags of the style, stored as an int bit set in group 90 before any tab is selected.
     * Each constant hands its bit operations to a BitFlag for its bit number, 0 to 6.
     */
    public enum ViewFlag implements BitFlag {
        Unknown1(0),
        Unknown2(1),
        Unknown3(2),
        Unknonw4(3),
        Unknown5(4),
        Unknown6(5),
        Unknown7(6);

        public static final Iterables<ViewFlag> ALL = Iterables.FULL.of(ViewFlag.class);
        /**
         * Default for a new style: the flags at bits 0 and 1.
         */
        public static final Iterables<ViewFlag> DEFAULT_SET = Iterables.of(new ViewFlag[]{Unknown1, Unknown2});

        private final BitFlag delegate;

        ViewFlag(int bit) {
            delegate = BitFlags.forBit(bit);
        }

        @Override
        public boolean isSetIn(BitMask mask) {
            return delegate.isSetIn(mask);
        }

        @Override
        public BitMask setIn(BitMask mask) {
            return delegate.setIn(mask);
        }

        @Override
        public BitMask clearIn(BitMask mask) {
            return delegate.clearIn(mask);
        }

        /**
         * Builds the flag set from the stored int through Iterables.fromValue.
         */
        public static Iterables<ViewFlag> fromCode(int flags) {
            return Iterables.fromValue(Integer.valueOf(flags), ViewFlag.class);
        }
    }

    /**
     * Value of group 70. readShort logs a warning for anything but 0 yet still stores it, and
     * writeDxf writes it back unchanged.
     */
    private short formatVersion;
    /**
     * Replaced as a whole by setFlags, copyFrom and group 90. copyFrom assigns the source's set
     * object rather than building a new one.
     */
    private Iterables<ViewFlag> flags = ViewFlag.DEFAULT_SET;
    /**
     * Each tab is created once in the constructor and kept for the object's lifetime; reading and
     * copying change its fields but never replace it.
     */
    private final BoundaryTab boundaryTab;
    private final LeaderTab leaderTab;
    private final TextTab textTab;
    private final MarkerTab markerTab;

    public DetailViewStyle(Drawing drawing) {
        this(drawing, "");
    }

    /**
     * Each tab takes its defaults from the given drawing; for example, the boundary sizes follow
     * its unit system.
     */
    public DetailViewStyle(Drawing drawing, String name) {
        super(drawing, name);
        boundaryTab = new BoundaryTab(drawing);
        leaderTab = new LeaderTab(drawing);
        textTab = new TextTab(drawing);
        markerTab = new MarkerTab(drawing);
    }

    /**
     * The source is cast to DetailViewStyle without a check, so it must be one. Base fields are
     * copied first, then the version and flag set are taken over, and each tab copies its own
     * fields and remaps its references through the session.
     */
    @Override
    protected void copyFrom(CopyTarget source, DatabaseSession session) {
        super.copyFrom(source, session);
        DetailViewStyle other = (DetailViewStyle) source;
        this.formatVersion = other.formatVersion;
        this.flags = other.flags;
        boundaryTab.copyFrom(other.boundaryTab, session);
        leaderTab.copyFrom(other.leaderTab, session);
        textTab.copyFrom(other.textTab, session);
        markerTab.copyFrom(other.markerTab, session);
    }

    /**
     * Returns true for every document version, so this type always asks for a class entry.
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return ObjectCapability.ERASE_PROXY;
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.all;
    }

    /**
     * Looks up a style with this object's entry name in the given drawing's objects section.
     * Returns null when the drawing has no objects section.
     */
    public DetailViewStyle findInDatabase(Drawing drawing) {
        ObjectsSection objects = drawing.getObjects();
        if (objects != null) {
            return objects.getDetailViewStyles().getByName(getEntryName());
        }
        return null;
    }

    protected DetailViewStyle createInstance(Drawing drawing) {
        return new DetailViewStyle(drawing);
    }

    @Override
    public void accept(DbVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * The type name and the DXF name differ. The readers test for the subclass name
     * AcDbDetailViewStyle, which writeDxf writes through writeOptionalString.
     */
    @Override
    public String getTypeName() {
        return "ACDBDETAILVIEWSTYLE";
    }

    @Override
    public String getDxfName() {
        return "AcDbDetailViewStyle";
    }

    /**
     * A name clashes when isNameTaken reports it under ACAD_DETAILVIEWSTYLE in this object's
     * drawing.
     */
    @Override
    public boolean isClashingWith(String name) {
        return isNameTaken(getDrawing(), "ACAD_DETAILVIEWSTYLE", name);
    }

    public void setFormatVersion(short formatVersion) {
        this.formatVersion = formatVersion;
    }

    public void setFlags(Iterables<ViewFlag> flags) {
        this.flags = flags;
    }

    public BoundaryTab getBoundaryTab() {
        return boundaryTab;
    }

    public LeaderTab getLeaderTab() {
        return leaderTab;
    }

    public TextTab getTextTab() {
        return textTab;
    }

    public MarkerTab getMarkerTab() {
        return markerTab;
    }

    /**
     * Within the AcDbDetailViewStyle subclass, 70 is the format version and 71 selects the tab
     * that later values go to. A 71 of 0 leaves the current tab unchanged, which matches writeDxf
     * writing 71 0 before the flags, and values above 4 are logged as errors and rejected. Any
     * other short goes to the current tab, or is rejected with a warning if none is set. Outside
     * the subclass the base class handles it.
     */
    @Override
    public boolean readShort(short group, short value, ParseContext parseContext) {
        if (parseContext.isInSubclass("AcDbDetailViewStyle")) {
            switch (group) {
                case 70:
                    formatVersion = value;
                    if (value != 0) {
                        Debug.warn("Unexpected format version %0 for %1", value, this);
                    }
                    return true;
                case 71: {
                    switch (value) {
                        case 0:
                            // Do nothing
                            break;
                        case 1:
                            parseContext.setCurrent("AcDetailViewStyle#TAB", boundaryTab);
                            break;
                        case 2:
                            parseContext.setCurrent("AcDetailViewStyle#TAB", leaderTab);
                            break;
                        case 3:
                            parseContext.setCurrent("AcDetailViewStyle#TAB", textTab);
                            break;
                        case 4:
                            parseContext.setCurrent("AcDetailViewStyle#TAB", markerTab);
                            break;
                        default:
                            Debug.error("Unexpected section %0 in %1!", value, this);
                            return false;
                    }
                    return true;
                }
            }
            ReaderNode nowSynchronized = parseContext.getCurrent("AcDetailViewStyle#TAB", ReaderNode.class);
            if (nowSynchronized == null) {
                Debug.warn("Expected a tab, but didn't get one for group %0:%1 reading %2", group, value, this);
                return false;
            }
            return nowSynchronized.readShort(group, value, parseContext);
        }
        return super.readShort(group, value, parseContext);
    }

    /**
     * Group 90 becomes the flag set only while no tab is current. Once a 71 has selected a tab,
     * every int, including 90, goes to that tab, where 90 means a size. writeDxf therefore writes
     * the flags before the first 71 1.
     */
    @Override
    public boolean readInt(short group, int value, ParseContext parseContext) {
        if (parseContext.isInSubclass("AcDbDetailViewStyle")) {
            ReaderNode nowSynchronized = parseContext.getCurrent("AcDetailViewStyle#TAB", ReaderNode.class);
            if (nowSynchronized == null) {
                if (group == 90) {
                    flags = ViewFlag.fromCode(value);
                    return true;
                }
                Debug.warn("Unexpected group %0:%1 for %2", group, value, this);
                return false;
            }
            return nowSynchronized.readInt(group, value, parseContext);
        }
        return super.readInt(group, value, parseContext);
    }

    /**
     * Strings within the subclass always go to the current tab, and with none selected they are
     * rejected with a warning.
     */
    @Override
    public boolean readString(short group, String value, ParseContext parseContext) {
        if (parseContext.isInSubclass("AcDbDetailViewStyle")) {
            ReaderNode nowSynchronized = parseContext.getCurrent("AcDetailViewStyle#TAB", ReaderNode.class);
            if (nowSynchronized == null) {
                Debug.warn("Unexpected group %0:%1 for %2", group, value, this);
                return false;
            }
            return nowSynchronized.readString(group, value, parseContext);
        }
        return super.readString(group, value, parseContext);
    }

    /**
     * Like strings, doubles within the subclass go to the current tab and are rejected without
     * one.
     */
    @Override
    public boolean readDouble(short group, double value, ParseContext parseContext) {
        if (parseContext.isInSubclass("AcDbDetailViewStyle")) {
            ReaderNode nowSynchronized = parseContext.getCurrent("AcDetailViewStyle#TAB", ReaderNode.class);
            if (nowSynchronized == null) {
                Debug.warn("Unexpected group %0:%1 for %2", group, value, this);
                return false;
            }
            return nowSynchronized.readDouble(group, value, parseContext);
        }
        return super.readDouble(group, value, parseContext);
    }

    /**
     * The order is fixed for readers: the version, then 71 0 and the flags, then each tab preceded
     * by 71 and its number 1 to 4. readShort maps those numbers back to boundary, leader, text and
     * marker.
     */
    @Override
    public void writeDxf(TrackingWriter trackingWriter) {
        super.writeDxf(trackingWriter);
        writeOptionalString(trackingWriter, "AcDbDetailViewStyle");
        trackingWriter.write(70, formatVersion);
        trackingWriter.write(71, 0);
        trackingWriter.write(90, flags);
        trackingWriter.write(71, 1);
        boundaryTab.writeTo(trackingWriter);
        trackingWriter.write(71, 2);
        leaderTab.writeTo(trackingWriter);
        trackingWriter.write(71, 3);
        textTab.writeTo(trackingWriter);
        trackingWriter.write(71, 4);
        markerTab.writeTo(trackingWriter);
    }

    /**
     * Collects the base references, then each tab's; the text tab uses the inherited
     * collectReferences.
     */
    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        boundaryTab.collectHandles(visitor);
        leaderTab.collectHandles(visitor);
        textTab.collectReferences(visitor);
        markerTab.collectHandles(visitor);
    }

    /**
     * A copy target starts as a fresh style for the destination drawing with an empty name, built
     * through createInstance.
     */
    @Override
    protected DetailViewStyle createEmpty(Drawing destination) {
        return createInstance(destination);
    }

    /**
     * Returns the destination's existing style of the same name, or null when findInDatabase finds
     * none.
     */
    @Override
    public CopyTarget createFromDocument(Drawing destination) {
        return findInDatabase(destination);
    }
}
