package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.ac.fonts.FontListener;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.ContextTag;
import de.torrino.ac.db.context.MLeaderContext;
import de.torrino.i18n.Messages;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.Bounds3DBuilder;
import unnamed.ChainablePredicate;
import unnamed.ContextMap;
import unnamed.Coord2D;
import unnamed.Coord3D;
import unnamed.Countable;
import unnamed.ElementAccess;
import unnamed.Geometries;
import unnamed.Lists;
import unnamed.Matrix3x3;
import unnamed.ObjectReader;
import unnamed.ParseContext;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.ListLike;
import unnamed.ReaderHandler;
import unnamed.ReaderStacks;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Vector3;
import unnamed.Vector3D;

/**
 * The multi leader entity ({@code MULTILEADER}).
 */
public class Leader extends Entity<Leader> {

    /**
     * The minimum version this entity is allowed in
     */
    public static final DocumentVersion MIN_VERSION = DocumentVersion.V2007;

    /**
     * Override flags
     */
    public enum OverrideFlag implements BitFlag {
        /**
         * out: flag for Leader Type
         */
        LeaderType              (0),
        /**
         * out: flag for Leader line color
         */
        LeaderColor             (1),
        /**
         * out: flag for Leader line type ID
         */
        LeaderLineType          (2),
        /**
         * out: flag for Leader line weight
         */
        LeaderLineWeight        (3),
        /**
         * out: flag for Enable landing
         */
        Landing                 (4),
        /**
         * out: flag for Landing gap
         */
        LandingGap              (5),
        /**
         * out: flag for Enable dogleg
         */
        DogLeg                  (6),
        /**
         * out: flag for DogLeg length
         */
        DogLegLength            (7),
        /**
         * out: flag for Arrow head symbol
         */
        ArrowHeadSymbol         (8),
        /**
         * out: flag for Arrow head size
         */
        ArrowHeadSize           (9),
        /**
         * out: flag for Content type
         */
        ContentType             (10),
        /**
         * out: flag for Text style ID
         */
        TextStyle               (11),
        /**
         * out: flag for Text left attachment
         */
        TextLeftAttachment      (12),
        /**
         * out: flag for Text angle type
         */
        TextAngleType           (13),
        /**
         * out: flag for Text Adjustment
         */
        TextAdjustment          (14),
        /**
         * out: flag for Text color
         */
        TextColor               (15),
        /**
         * out: flag for Text height
         */
        TextHeight              (16),
        /**
         * out: flag for Text frame
         */
        TextFrame               (17),
        /**
         * out: flag for Default text contents
         */
        DefaultText             (18),
        /**
         * out: flag for Block ID
         */
        ContentBlock            (19),
        /**
         * out: flag for Block color
         */
        ContentBlockColor       (20),
        /**
         * out: flag for Block scale
         */
        ContentBlockScale       (21),
        /**
         * out: flag for Block rotation
         */
        ContentBlockRotation    (22),
        /**
         * out: flag for Block connection type
         */
        ContentBlockAttachment  (23),
        /**
         * out: flag for Scale
         */
        Scale                   (24),
        /**
         * out: flag for Text right attachment
         */
        TextRightAttachment     (25),
        /**
         * out: flag for Text justification
         */
        TextJustification       (26),
        /**
         * out: flag for Text attachment direction
         */
        TextAttachmentDirection (27),
        /**
         * out: flag for Text top attachment
         */
        TextTopAttachment       (28),
        /**
         * out: flag for Text bottom attachment
         */
        TextBottomAttachment    (29),
        /**
         * out: flag for Extend leader to text
         */
        ExtendLeaderToText      (30),
        ;

        ///
        private final BitFlag flag;

        /**
         * All flags set.
         */
        public static final Iterables<OverrideFlag> ALL_FLAGS = Iterables.Bits.allOf(OverrideFlag.class);

        /**
         * Ctor
         */
        private OverrideFlag(final int bit) {
            // Each constant maps to the single bit at its index, from 0 to 30, so all flags fit
            // into an int. The constructors run before ALL_FLAGS is initialized and must not use
            // it.
            this.flag = BitFlags.forBit(bit);
        }

        /** {@inheritDoc} */
        @Override
        public boolean isSetIn(final BitMask value) {
            return flag.isSetIn(value);
        }

        /** {@inheritDoc} */
        @Override
        public BitMask setIn(final BitMask value) {
            return flag.setIn(value);
        }

        /** {@inheritDoc} */
        @Override
        public BitMask clearIn(final BitMask value) {
            return flag.clearIn(value);
        }

        /**
         * Returns the iterable of all set flags
         */
        public static Iterables<OverrideFlag> fromBits(final int bits) {
            // For example, the bits value 5 sets bits 0 and 2, which yields LeaderType and
            // LeaderLineType.
            return Iterables.fromFlags(bits, OverrideFlag.class);
        }
    }

    /**
     * Leader (MultiLeador) type
     */
    public enum LeaderLineType {
        /**
         * The index order must match the values of code 170, which are read by index and written
         * as ordinals.
         */
        Invisible,
        Straight,
        Spline;
        private static final LeaderLineType[] VALUES = values();

        /**
         * Returns the value corresponding to the given index or {@code fallback} on failure
         * @param index the index to convert
         * @param fallback the value to return if the index cannot be converted to an enum
         * @return the resulting enum value
         */
        public static LeaderLineType fromIndex(final int index, final LeaderLineType fallback) {
            return ElementAccess.getOrDefault(VALUES, index, fallback);
        }
    }

    /**
     * Leader (MultiLeador) content type
     */
    public enum LeaderType {
        /**
         * MText and Tolerance count as text, Block counts as a block, and None counts as neither.
         * The index order matches code 172.
         */
        None(false, false),
        Block(false, true),
        MText(true, false),
        Tolerance(true, false),
        ;
        private final boolean text;
        private final boolean block;
        private static final LeaderType[] VALUES = values();

        private LeaderType(final boolean text, final boolean block) {
            this.text = text;
            this.block = block;
        }

        /**
         * Returns {@code true} if this type is a text (e. g. {@link #MText})
         */
        public boolean hasText() {
            return text;
        }

        /**
         * Returns {@code true} if this type is a block (e. g. {@link #Block})
         */
        public boolean hasBlock() {
            return block;
        }

        /**
         * Returns the value corresponding to the given index or {@code fallback} on failure
         * @param index the index to convert
         * @param fallback the value to return if the index cannot be converted to an enum
         * @return the resulting enum value
         */
        public static LeaderType fromIndex(final int index, final LeaderType fallback) {
            return ElementAccess.getOrDefault(VALUES, index, fallback);
        }
    }

    /**
     * Attachment types
     */
    public enum AttachmentDirection {
        /**
         * The index order matches code 271.
         */
        Horizontal,
        Vertical,
        ;
        private static final AttachmentDirection[] VALUES = values();

        /**
         * Returns the value corresponding to the given index or {@code fallback} on failure
         * @param index the index to convert
         * @param fallback the value to return if the index cannot be converted to an enum
         * @return the resulting enum value
         */
        public static AttachmentDirection fromIndex(final int index, final AttachmentDirection fallback) {
            return ElementAccess.getOrDefault(VALUES, index, fallback);
        }
    }

    /**
     * Types of top/bottom attachments
     */
    public enum TextAttachment {
        /**
         * The index order matches codes 173, 95, 272 and 273. buildClusters only draws an
         * underline for the BottomLine attachment line.
         */
        TopOfTopLine                    (AttachmentLine.None),
        MiddleOfTopLine                 (AttachmentLine.None),
        MiddleOfText                    (AttachmentLine.None),
        MiddleOfBottomLine              (AttachmentLine.None),
        BottomOfBottomLine              (AttachmentLine.None),
        BottomOfTopTextLineUnderlineBottom  (AttachmentLine.BottomLine),
        BottomOfBottomTextLineUnderlineTop  (AttachmentLine.TopLine),
        BottomOfBottomTextLineUnderlineAll  (AttachmentLine.AllLines),
        CenterOfText                    (AttachmentLine.None),
        CenterOfTextUnderlineAll        (AttachmentLine.AllLines),
        ;
        private final AttachmentLine attachmentLine;
        private static final TextAttachment[] VALUES = values();

        private TextAttachment(final AttachmentLine attachmentLine) {
            this.attachmentLine = attachmentLine;
        }

        public AttachmentLine getLine() {
            return attachmentLine;
        }

        /**
         * Returns the value corresponding to the given index or {@code fallback} on failure
         * @param index the index to convert
         * @param fallback the value to return if the index cannot be converted to an enum
         * @return the resulting enum value
         */
        public static TextAttachment fromIndex(final int index, final TextAttachment fallback) {
            return ElementAccess.getOrDefault(VALUES, index, fallback);
        }
    }

    public enum AttachmentLine {
        None,
        BottomLine,
        TopLine,
        AllLines,
    }

    /**
     * Types of text directions
     */
    public enum TextDirection {
        /**
         * The index order matches code 174.
         */
        LikeLeader,
        Horizontal,
        LikeLeaderUpright,
        ;
        private static final TextDirection[] VALUES = values();

        /**
         * Returns the value corresponding to the given index or {@code fallback} on failure
         * @param index the index to convert
         * @param fallback the value to return if the index cannot be converted to an enum
         * @return the resulting enum value
         */
        public static TextDirection fromIndex(final int index, final TextDirection fallback) {
            return ElementAccess.getOrDefault(VALUES, index, fallback);
        }
    }

    /**
     * The index order matches code 176. With ContentExtents buildClusters measures the block, and
     * with InsertionPoint it uses the context's point.
     */
    public enum TextContentMode {
        ContentExtents,
        InsertionPoint,
        ;
        private static final TextContentMode[] VALUES = values();

        /**
         * Returns the value corresponding to the given index or {@code fallback} on failure
         * @param index the index to convert
         * @param fallback the value to return if the index cannot be converted to an enum
         * @return the resulting enum value
         */
        public static TextContentMode fromIndex(final int index, final TextContentMode fallback) {
            return ElementAccess.getOrDefault(VALUES, index, fallback);
        }
    }

    /**
     * The index order matches code 175.
     */
    public enum TextAlignment {
        Left,
        Center,
        Right,
        ;
        private static final TextAlignment[] VALUES = values();

        /**
         * Returns the value corresponding to the given index or {@code fallback} on failure
         * @param index the index to convert
         * @param fallback the value to return if the index cannot be converted to an enum
         * @return the resulting enum value
         */
        public static TextAlignment fromIndex(final int index, final TextAlignment fallback) {
            return ElementAccess.getOrDefault(VALUES, index, fallback);
        }
    }

    public enum TextJustification {
        /**
         * The values 1 to 3 are the file values of code 179 and do not depend on the constant
         * order.
         */
        Left    (1, MTextEntity.HorizontalAlignment.Left, MTextEntity.Attachment.TopLeft),
        Center  (2, MTextEntity.HorizontalAlignment.Center, MTextEntity.Attachment.TopCenter),
        Right   (3, MTextEntity.HorizontalAlignment.Right, MTextEntity.Attachment.TopRight),
        ;
        private final int value;
        private final MTextEntity.HorizontalAlignment horizontalAlignment;
        private final MTextEntity.Attachment attachment;

        private TextJustification(final int value, final MTextEntity.HorizontalAlignment horizontalAlignment, final MTextEntity.Attachment attachment) {
            this.value = value;
            this.horizontalAlignment = horizontalAlignment;
            this.attachment = attachment;
        }

        public int getValue() {
            return value;
        }

        public MTextEntity.Attachment getAttachment() {
            return attachment;
        }

        public static TextJustification fromValue(final int value) {
            // Any value other than 1, 2 or 3, including 0, yields null. The two-argument form
            // substitutes the fallback.
            switch (value) {
                case 1: return Left;
                case 2: return Center;
                case 3: return Right;
                default: return null;
            }
        }

        /**
         * Returns the value corresponding to the given numeric value or {@code fallback} on failure
         * @param value the numerix value to convert
         * @param fallback the value to return if the value cannot be converted to an enum
         * @return the resulting enum value
         */
        public static TextJustification fromValue(final int value, final TextJustification fallback) {
            final TextJustification result = fromValue(value);
            return result != null ? result : fallback;
        }
    }

    /**
     * Storage class, expected to be 2.
     */
    private short storageClass = 2;
    private MLeaderContext contextData;
    private MLeaderStyle leaderStyle;
    private Iterables<OverrideFlag> overrideFlags;
    private LeaderLineType leaderType;
    private AciColor leaderColor;
    private TextStyle leaderLineType;
    private short leaderLineWeight;
    private boolean landing;
    private boolean dogLeg;
    private double dogLegLength;
    private Handle arrowHeadBlock;
    private double arrowHeadSize;
    private LeaderType contentType;
    private TextStyleRecord textStyle;
    private TextAttachment textLeftAttachment;
    private TextAttachment textRightAttachment;
    private TextDirection textAngleType;
    private TextAlignment textAdjustment;
    private AciColor textColor;
    private boolean textFrame;
    private Handle contentBlock;
    private AciColor contentBlockColor;
    private Vector3D contentBlockScale;
    private Angle contentBlockRotation;
    private TextContentMode contentBlockAttachment;
    private final List<ArrowHeadEntry> arrowHeads = new LinkedList<>();
    private final List<AttributeEntry> attributes = new LinkedList<>();
    private boolean textDirectionInverse;
    private short textAlignment;
    private TextJustification textJustification;
    private double scaleFactor;
    private AttachmentDirection attachmentDirection;
    private TextAttachment bottomAttachment;
    private TextAttachment topAttachment;
    private boolean extendLeaderToText;
    private boolean annotative;

    /** Ctor */
    public Leader(final Drawing drawing) {
        super(drawing);

        contextData = new MLeaderContext(drawing);
        // With all flags set, every getter returns the leader's own field until code 90 or
        // setOverrideFlags changes the flags. Once a flag is cleared, the getter reads
        // leaderStyle, which stays null until onActivate, bindProxy or code 340 provides it.
        overrideFlags = OverrideFlag.ALL_FLAGS;
        leaderType = LeaderLineType.Straight;
        leaderColor = AciColor.BY_BLOCK;
        leaderLineType = drawing.getByBlockLineType();
        leaderLineWeight = LineWeights.BY_BLOCK;
        landing = true;
        dogLeg = false;
        // With content type None, getContentRuns and BlockContent.create return null until a type
        // is set.
        contentType = LeaderType.None;
        textStyle = drawing.getStandardTextStyle();
        textLeftAttachment = TextAttachment.TopOfTopLine;
        textRightAttachment = TextAttachment.TopOfTopLine;
        textAngleType = TextDirection.LikeLeader;
        contentBlockAttachment = TextContentMode.ContentExtents;
        textColor = AciColor.BY_BLOCK;
        textFrame = false;
        contentBlockColor = AciColor.BY_BLOCK;
        contentBlockScale = Vector3D.ONES;
        contentBlockRotation = Angle.ZERO;
        textAdjustment = TextAlignment.Left;
        attachmentDirection = AttachmentDirection.Horizontal;
        bottomAttachment = TextAttachment.CenterOfTextUnderlineAll;
        topAttachment = TextAttachment.CenterOfTextUnderlineAll;
        textJustification = TextJustification.Center;
        scaleFactor = 1.0;
    }

    /**
     * This copies every field of another Leader. Handles and shared objects go through the
     * session, whose callbacks may assign the new references later. Entries are appended, so the
     * target lists should start empty, as they do in an object from createEmpty.
     */
    @Override
    protected void copyFrom(CopyTarget<?> source, DatabaseSession session) {
        super.copyFrom(source, session);

        Leader other = (Leader) source;

        storageClass = other.storageClass;
        // The copy gets its own context data through the session.
        contextData = other.contextData.copyFor(session);
        this.leaderStyle = cloneIfNotNull(other.leaderStyle, session, DatabaseSession.CreateMode.SharedCreate, (newValue -> this.leaderStyle = newValue));
        overrideFlags = other.overrideFlags;
        leaderType = other.leaderType;
        leaderColor = other.leaderColor;
        leaderLineType = session.getDrawing().getByBlockLineType();
        // The target drawing's by-block line type is the fallback passed to cloneOr.
        leaderLineType = other.leaderLineType.cloneOr(session.getDrawing().getByBlockLineType(), session, DatabaseSession.CreateMode.SharedCreate, newValue -> this.leaderLineType = newValue);
        leaderLineWeight = other.leaderLineWeight;
        landing = other.landing;
        dogLeg = other.dogLeg;
        dogLegLength = other.dogLegLength;
        // A null source handle is not copied, so the field stays null in the copy.
        if (other.arrowHeadBlock != null) {
            session.copyReference(other.arrowHeadBlock, DatabaseSession.CreateMode.SharedCreate, (oldHandle, newHandle) -> this.arrowHeadBlock = newHandle);
        }
        arrowHeadSize = other.arrowHeadSize;
        contentType = other.contentType;
        // This uses the raw text style, so the copy keeps the override value rather than the
        // style-resolved one.
        this.textStyle = other.getRawTextStyle().cloneOr(session.getDrawing().getStandardTextStyle(), session, DatabaseSession.CreateMode.SharedCreate, newValue -> this.textStyle = newValue);
        textLeftAttachment = other.textLeftAttachment;
        textRightAttachment = other.textRightAttachment;
        textAngleType = other.textAngleType;
        contentBlockAttachment = other.contentBlockAttachment;
        attachmentDirection = other.attachmentDirection;
        textFrame = other.textFrame;
        if (other.contentBlock != null) {
            session.copyReference(other.contentBlock, DatabaseSession.CreateMode.SharedCreate, (oldHandle, newHandle) -> this.contentBlock = newHandle);
        }
        textColor = other.textColor;
        contentBlockColor = other.contentBlockColor;
        contentBlockScale = other.contentBlockScale;
        contentBlockRotation = other.contentBlockRotation;
        textAdjustment = other.textAdjustment;
        bottomAttachment = other.bottomAttachment;
        topAttachment = other.topAttachment;
        annotative = other.annotative;
        for (final Leader.ArrowHeadEntry entry: other.arrowHeads) {
            arrowHeads.add(new Leader.ArrowHeadEntry(entry, session));
        }
        for (final Leader.AttributeEntry entry: other.attributes) {
            attributes.add(new Leader.AttributeEntry(entry, session));
        }
        textDirectionInverse = other.textDirectionInverse;
        textAlignment = other.textAlignment;
        textJustification = other.textJustification;
        scaleFactor = other.scaleFactor;
        extendLeaderToText = other.extendLeaderToText;
    }

    /**
     * This registers every object and handle a copy will need, including those held by the entries
     * and the context data.
     */
    @Override
    protected void collectHandles(final CopyVisitor visitor) {
        super.collectHandles(visitor);
        contextData.writeProperties(visitor);
        visitor.addObject(textStyle);
        visitor.addObject(leaderStyle);
        visitor.add(contentBlock);
        visitor.add(arrowHeadBlock);
        visitor.addObject(leaderLineType);

        arrowHeads.forEach(entry -> visitor.add(entry.arrowHead));
        attributes.forEach(entry -> visitor.addObject(entry.attributeDef));
    }

    @Override
    protected Leader createEmpty(Drawing drawing) {
        return new Leader(drawing);
    }

    /**
     * Returns the arrow head block begin if any
     */
    public BlockBegin getArrowBlock() {
        // This resolves the effective arrow head handle, so the override flag decides which block
        // is returned.
        return BlockBegin.getBlockOf(getArrowHeadBlock());
    }

    /**
     * This supplies the drawing's default leader style when none was read, because every getter
     * with a cleared override flag reads it.
     */
    @Override
    protected void onActivate() {
        super.onActivate();
        if (leaderStyle == null) {
            leaderStyle = getDrawing().requireObjects().getOrCreateStandardMLeaderStyle();
        }
    }

    @Override
    void bindProxy(AcProxyEntity entity) {
        // bindProxy applies the same fallback to the default leader style.
        super.bindProxy(entity);
        if (leaderStyle == null) {
            leaderStyle = getDrawing().requireObjects().getOrCreateStandardMLeaderStyle();
        }
    }

    ////////////////////////
    // Getters & Setters  //
    ////////////////////////

    /**
     * Getter for field {@link #contextData}
     */
    public MLeaderContext getContextData() {
        return contextData;
    }

    /**
     * Setter for field {@link #contextData}
     */
    public void setContextData(MLeaderContext contextData) {
        // A text content is laid out with the leader style, so the default style is ensured
        // before the new context is stored.
        final MLeaderContext.TextContent text = contextData.getTextContent();
        if (text != null && leaderStyle == null) {
            leaderStyle = getDrawing().requireObjects().getOrCreateStandardMLeaderStyle();
        }
        this.contextData = contextData;
    }

    /**
     * Getter for field {@link #leaderStyle}
     */
    public MLeaderStyle getLeaderStyle() {
        return leaderStyle;
    }

    /**
     * Setter for field {@link #leaderStyle}
     */
    public void setLeaderStyle(MLeaderStyle leaderStyle) {
        this.leaderStyle = leaderStyle;
    }

    /**
     * Setter for field {@link #overrideFlags}
     */
    public void setOverrideFlags(Iterables<OverrideFlag> overrideFlags) {
        this.overrideFlags = overrideFlags;
    }

    /**
     * Returns the leaders type if overridden or of its own style
     */
    public LeaderLineType getLeaderType() {
        // All resolving getters follow this pattern: a set override flag returns the leader's own
        // field, and otherwise the value comes from leaderStyle, which must then be non-null.
        if (overrideFlags.contains(OverrideFlag.LeaderType)) {
            return leaderType;
        } else {
            return leaderStyle.getLeaderLineType();
        }
    }

    /**
     * Setter for field {@link #leaderType}
     */
    public void setLeaderType(LeaderLineType leaderType) {
        this.leaderType = leaderType;
    }

    /**
     * Returns the leaders line color if overridden or of its own style
     */
    public AciColor getLeaderColor() {
        if (overrideFlags.contains(OverrideFlag.LeaderColor)) {
            return leaderColor;
        } else {
            return leaderStyle.getLineWeight();
        }
    }

    /**
     * Setter for field {@link #leaderColor}
     */
    public void setLeaderColor(AciColor leaderColor) {
        this.leaderColor = leaderColor;
    }

    /**
     * Returns the leaders line type if overridden or of its own style
     */
    public TextStyle getLeaderLineType() {
        if (overrideFlags.contains(OverrideFlag.LeaderLineType)) {
            return leaderLineType;
        } else {
            return leaderStyle.getTextStyle();
        }
    }

    /**
     * Sets the own line type of the leader lines, used while the override flag is set.
     *
     * @param leaderLineType the line type
     */
    public void setLeaderLineType(TextStyle leaderLineType) {
        this.leaderLineType = leaderLineType;
    }

    /**
     * Returns the leaders line weight if overridden or of its own style
     */
    public short getLeaderLineWeight() {
        if (overrideFlags.contains(OverrideFlag.LeaderLineWeight)) {
            return leaderLineWeight;
        } else {
            return leaderStyle.getBlockConnectionType();
        }
    }

    /**
     * Setter for field {@link #leaderLineWeight}
     */
    public void setLeaderLineWeight(short leaderLineWeight) {
        this.leaderLineWeight = leaderLineWeight;
    }

    /**
     * Returns the leaders landing flag if overridden or of its own style
     */
    public boolean isLanding() {
        if (overrideFlags.contains(OverrideFlag.Landing)) {
            return landing;
        } else {
            return leaderStyle.isLandingEnabled();
        }
    }

    /**
     * Setter for field {@link #landing}
     */
    public void setLanding(boolean landing) {
        this.landing = landing;
    }

    /**
     * Returns the leaders dog leg flag if overridden or of its own style
     */
    public boolean isDogLeg() {
        if (overrideFlags.contains(OverrideFlag.DogLeg)) {
            return dogLeg;
        } else {
            return leaderStyle.isDogleg();
        }
    }

    /**
     * Setter for field {@link #dogLeg}
     */
    public void setDogLeg(boolean dogLeg) {
        this.dogLeg = dogLeg;
    }

    /**
     * Returns the leaders dog leg length if overridden or of its own style
     */
    public double getDogLegLength() {
        if (overrideFlags.contains(OverrideFlag.DogLegLength)) {
            return dogLegLength;
        } else {
            return leaderStyle.getDoglegLength();
        }
    }

    /**
     * Setter for field {@link #dogLegLength}
     */
    public void setDogLegLength(double dogLegLength) {
        this.dogLegLength = dogLegLength;
    }

    /**
     * Returns the leaders arrow head block handle if overridden or of its own style
     */
    public Handle getArrowHeadBlock() {
        if (overrideFlags.contains(OverrideFlag.ArrowHeadSymbol)) {
            return arrowHeadBlock;
        } else {
            return leaderStyle.getLeaderLineObject();
        }
    }

    /**
     * Setter for field {@link #arrowHeadBlock}
     */
    public void setArrowHeadBlock(Handle arrowHeadBlock) {
        this.arrowHeadBlock = arrowHeadBlock;
    }

    /**
     * Returns the leaders arrow head size if overridden or of its own style
     */
    public double getArrowHeadSize() {
        if (overrideFlags.contains(OverrideFlag.ArrowHeadSize)) {
            return arrowHeadSize;
        } else {
            return leaderStyle.getTextHeight();
        }
    }

    /**
     * Setter for field {@link #arrowHeadSize}
     */
    public void setArrowHeadSize(double arrowHeadSize) {
        this.arrowHeadSize = arrowHeadSize;
    }

    /**
     * Returns the leaders content type if overridden or of its own style
     * @see #getRawContentType()
     * @see #setContentType(LeaderType)
     */
    public LeaderType getContentType() {
        // The raw getter below skips the flag check. Callers that need the effective value must
        // use this method.
        if (overrideFlags.contains(OverrideFlag.ContentType)) {
            return contentType;
        } else {
            return leaderStyle.getContentType();
        }
    }

    /**
     * Returns the leaders content type flag
     * @see #getContentType()
     * @see #setContentType(LeaderType)
     */
    public LeaderType getRawContentType() {
        return contentType;
    }

    /**
     * Setter for field {@link #contentType}
     */
    public void setContentType(LeaderType contentType) {
        this.contentType = contentType;
    }

    /**
     * Returns the leaders text style if overridden or of its own style
     * @see #getRawTextStyle()
     * @see #setTextStyle(TextStyleRecord)
     */
    public TextStyleRecord getTextStyle() {
        if (overrideFlags.contains(OverrideFlag.TextStyle)) {
            return textStyle;
        } else {
            return leaderStyle.getMTextStyle();
        }
    }

    /**
     * Returns the leaders text style flag
     * @see #getTextStyle()
     * @see #setTextStyle(TextStyleRecord)
     */
    public TextStyleRecord getRawTextStyle() {
        return textStyle;
    }

    /**
     * Setter for field {@link #textStyle}
     */
    public void setTextStyle(TextStyleRecord textStyle) {
        this.textStyle = textStyle;
    }

    /**
     * Getter for field {@link #textLeftAttachment}
     */
    public TextAttachment getTextLeftAttachment() {
        if (overrideFlags.contains(OverrideFlag.TextLeftAttachment)) {
            return textLeftAttachment;
        } else {
            return leaderStyle.getLeftAttachment();
        }
    }

    /**
     * Getter for raw field {@link #textLeftAttachment}
     * @see #getTextLeftAttachment()
     */
    public TextAttachment getRawTextLeftAttachment() {
        return textLeftAttachment;
    }

    /**
     * Setter for field {@link #textLeftAttachment}
     */
    public void setTextLeftAttachment(TextAttachment textLeftAttachment) {
        this.textLeftAttachment = textLeftAttachment;
    }

    /**
     * Returns the leaders right text attachment if overridden or of its own style
     * @see #getRawTextRightAttachment()
     * @see #setTextRightAttachment(TextAttachment)
     */
    public TextAttachment getTextRightAttachment() {
        if (overrideFlags.contains(OverrideFlag.TextRightAttachment)) {
            return textRightAttachment;
        } else {
            return leaderStyle.getRightAttachment();
        }
    }

    /**
     * Returns the leaders right text attachment flag
     * @see #getTextRightAttachment()
     * @see #setTextRightAttachment(TextAttachment)
     */
    public TextAttachment getRawTextRightAttachment() {
        return textRightAttachment;
    }

    /**
     * Setter for field {@link #textRightAttachment}
     */
    public void setTextRightAttachment(TextAttachment textRightAttachment) {
        this.textRightAttachment = textRightAttachment;
    }

    /**
     * Returns the leaders text angle type if overridden or of its own style
     * @see #getRawTextAngleType()
     * @see #setTextAngleType(TextDirection)
     */
    public TextDirection getTextAngleType() {
        if (overrideFlags.contains(OverrideFlag.TextAngleType)) {
            return textAngleType;
        } else {
            return leaderStyle.getTextDirection();
        }
    }

    /**
     * Returns the leaders text angle type flag
     * @see #getTextAngleType()
     * @see #setTextAngleType(TextDirection)
     */
    public TextDirection getRawTextAngleType() {
        return textAngleType;
    }

    /**
     * Setter for field {@link #textAngleType}
     */
    public void setTextAngleType(TextDirection textAngleType) {
        this.textAngleType = textAngleType;
    }

    /**
     * Returns the leaders text adjustment (aka horizontal alignment) if overridden or of its own style
     * @see #getRawTextAdjustment()
     * @see #setTextAdjustment(TextAlignment)
     */
    public TextAlignment getTextAdjustment() {
        if (overrideFlags.contains(OverrideFlag.TextAdjustment)) {
            return textAdjustment;
        } else {
            return leaderStyle.getTextAlignment();
        }
    }

    /**
     * Returns the leaders text adjustment (aka horizontal alignment) flag
     * @see #getTextAdjustment()
     * @see #setTextAdjustment(TextAlignment)
     */
    public TextAlignment getRawTextAdjustment() {
        return textAdjustment;
    }

    /**
     * Setter for field {@link #textAdjustment}
     */
    public void setTextAdjustment(TextAlignment textAdjustment) {
        this.textAdjustment = textAdjustment;
    }

    /**
     * Returns the leaders text color if overridden or of its own style
     * @see #setTextColor(AciColor)
     */
    public AciColor getTextColor() {
        if (overrideFlags.contains(OverrideFlag.TextColor)) {
            return textColor;
        } else {
            return leaderStyle.getBorderLineWeight();
        }
    }

    /**
     * Setter for field {@link #textColor}
     */
    public void setTextColor(AciColor textColor) {
        this.textColor = textColor;
    }

    /**
     * Returns the leaders text frame flag if overridden or of its own style
     * @see #setTextFrame(boolean)
     */
    public boolean isTextFrame() {
        if (overrideFlags.contains(OverrideFlag.TextFrame))
            return textFrame;
        else
            return leaderStyle.isTextBorder();
    }

    /**
     * Setter for field {@link #textFrame}
     */
    public void setTextFrame(boolean textFrame) {
        this.textFrame = textFrame;
    }

    /**
     * Returns the leaders content block handle if overridden or of its own style
     * @see #setContentBlock(Handle)
     */
    public Handle getContentBlock() {
        if (overrideFlags.contains(OverrideFlag.ContentBlock)) {
            return contentBlock;
        } else {
            return leaderStyle.getBlockObject();
        }
    }

    /**
     * Setter for field {@link #contentBlock}
     */
    public void setContentBlock(Handle contentBlock) {
        this.contentBlock = contentBlock;
    }

    /**
     * Returns the leaders content block color if overridden or of its own style
     * @see #setContentBlockColor(AciColor)
     */
    public AciColor getContentBlockColor() {
        if (overrideFlags.contains(OverrideFlag.ContentBlockColor)) {
            return contentBlockColor;
        } else {
            return leaderStyle.getBlockLineWeight();
        }
    }

    /**
     * Setter for field {@link #contentBlockColor}
     */
    public void setContentBlockColor(AciColor contentBlockColor) {
        this.contentBlockColor = contentBlockColor;
    }

    /**
     * Returns the leaders content block scale vector if overridden or of its own style
     * @see #setContentBlockScale(Vector3D)
     */
    public Vector3D getContentBlockScale() {
        if (overrideFlags.contains(OverrideFlag.ContentBlockScale)) {
            return contentBlockScale;
        } else {
            return leaderStyle.getContentOffset();
        }
    }

    /**
     * Setter for field {@link #contentBlockScale}
     */
    public void setContentBlockScale(Vector3D contentBlockScale) {
        this.contentBlockScale = contentBlockScale;
    }

    /**
     * Returns the leaders content block rotation angle if overridden or of its own style
     * @see #setContentBlockRotation(Angle)
     */
    public Angle getContentBlockRotation() {
        if (overrideFlags.contains(OverrideFlag.ContentBlockRotation)) {
            return contentBlockRotation;
        } else {
            return leaderStyle.getLandingAngle();
        }
    }

    /**
     * Setter for field {@link #contentBlockRotation}
     */
    public void setContentBlockRotation(Angle contentBlockRotation) {
        this.contentBlockRotation = contentBlockRotation;
    }

    /**
     * Returns the leaders content block attachment if overridden or of its own style
     * @see #getRawContentBlockAttachment()
     * @see #setContentBlockAttachment(TextContentMode)
     */
    public TextContentMode getContentBlockAttachment() {
        if (overrideFlags.contains(OverrideFlag.ContentBlockAttachment)) {
            return contentBlockAttachment;
        } else {
            return leaderStyle.getTextContentMode();
        }
    }

    /**
     * Returns the leaders content block attachment flag
     * @see #getContentBlockAttachment()
     * @see #setContentBlockAttachment(TextContentMode)
     */
    public TextContentMode getRawContentBlockAttachment() {
        return contentBlockAttachment;
    }

    /**
     * Setter for field {@link #contentBlockAttachment}
     */
    public void setContentBlockAttachment(TextContentMode contentBlockAttachment) {
        this.contentBlockAttachment = contentBlockAttachment;
    }

    /**
     * Returns the leaders attachment direction if overridden or of its own style
     * @see #getRawAttachmentDirection()
     * @see #setAttachmentDirection(AttachmentDirection)
     */
    public AttachmentDirection getAttachmentDirection() {
        if (overrideFlags.contains(OverrideFlag.TextAttachmentDirection)) {
            return attachmentDirection;
        } else {
            return leaderStyle.getAttachmentDirection();
        }
    }

    /**
     * Returns the leaders attachment direction flag
     * @see #getAttachmentDirection()
     * @see #setAttachmentDirection(AttachmentDirection)
     */
    public AttachmentDirection getRawAttachmentDirection() {
        return attachmentDirection;
    }

    /**
     * Setter for field {@link #attachmentDirection}
     */
    public void setAttachmentDirection(AttachmentDirection attachmentDirection) {
        this.attachmentDirection = attachmentDirection;
    }

    /**
     * Returns the leaders bottom attachment type if overridden or of its own style
     * @see #getRawBottomAttachment()
     * @see #setBottomAttachment(TextAttachment)
     */
    public TextAttachment getTextBottomAttachment() {
        if (overrideFlags.contains(OverrideFlag.TextBottomAttachment)) {
            return bottomAttachment;
        } else {
            return leaderStyle.getTopAttachment();
        }
    }

    /**
     * Returns the leaders bottom attachment type flag
     * @see #getTextBottomAttachment()
     * @see #setBottomAttachment(TextAttachment)
     */
    public TextAttachment getRawBottomAttachment() {
        return bottomAttachment;
    }

    /**
     * Setter for field {@link #bottomAttachment}
     */
    public void setBottomAttachment(TextAttachment bottomAttachment) {
        this.bottomAttachment = bottomAttachment;
    }

    /**
     * Returns the leaders top attachment type if overridden or of its own style
     * @see #getRawTopAttachment()
     * @see #setTopAttachment(TextAttachment)
     */
    public TextAttachment getTextTopAttachment() {
        if (overrideFlags.contains(OverrideFlag.TextTopAttachment)) {
            return topAttachment;
        } else {
            return leaderStyle.getBottomAttachment();
        }
    }

    /**
     * Returns the leaders top attachment type flag
     * @see #getTextTopAttachment()
     * @see #setTopAttachment(TextAttachment)
     */
    public TextAttachment getRawTopAttachment() {
        return topAttachment;
    }

    /**
     * Setter for field {@link #topAttachment}
     */
    public void setTopAttachment(TextAttachment topAttachment) {
        this.topAttachment = topAttachment;
    }

    /**
     * Getter for field {@link #annotative}
     */
    @Override
    public boolean isAnnotative() {
        return annotative;
    }

    /**
     * Setter for field {@link #annotative}
     */
    public void setAnnotative(boolean annotative) {
        this.annotative = annotative;
    }

    /**
     * Returns the optional arrow head entries
     */
    public List<ArrowHeadEntry> getArrowHeads() {
        return arrowHeads;
    }

    /**
     * Returns the optional leaders attribute entries
     */
    public List<AttributeEntry> getAttributes() {
        return attributes;
    }

    /**
     * Getter for field {@link #textDirectionInverse}
     */
    public boolean isTextDirectionInverse() {
        return textDirectionInverse;
    }

    /**
     * Setter for field {@link #textDirectionInverse}
     */
    public void setTextDirectionInverse(boolean textDirectionInverse) {
        this.textDirectionInverse = textDirectionInverse;
    }

    /**
     * Getter for field {@link #textAlignment}
     */
    public short getTextAlignment() {
        return textAlignment;
    }

    /**
     * Setter for field {@link #textAlignment}
     */
    public void setTextAlignment(short textAlignment) {
        this.textAlignment = textAlignment;
    }

    /**
     * Returns the leaders text justification if overridden or of its own style
     * @see #getRawTextJustification()
     * @see #setTextJustification(TextJustification)
     */
    public TextJustification getTextJustification() {
        if (overrideFlags.contains(OverrideFlag.TextJustification)) {
            return textJustification;
        } else {
            return leaderStyle.getTextJustification();
        }
    }

    /**
     * Returns the leaders text justification flag
     * @see #getTextJustification()
     * @see #setTextJustification(TextJustification)
     */
    public TextJustification getRawTextJustification() {
        return textJustification;
    }

    /**
     * Setter for field {@link #textJustification}
     */
    public void setTextJustification(TextJustification textJustification) {
        this.textJustification = textJustification;
    }

    /**
     * Returns the leaders scale factor if overridden or of its own style
     * @see #setScaleFactor(double)
     */
    public double getScaleFactor() {
        if (overrideFlags.contains(OverrideFlag.Scale)) {
            return scaleFactor;
        } else {
            return leaderStyle.getBreakSize();
        }
    }

    /**
     * Setter for field {@link #scaleFactor}
     */
    public void setScaleFactor(double scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    /**
     * Returns {@code true} if the leader is extended to the text
     * @see #setExtendLeaderToText(boolean)
     */
    public boolean isExtendLeaderToText() {
        if (overrideFlags.contains(OverrideFlag.ExtendLeaderToText)) {
            return extendLeaderToText;
        } else {
            return leaderStyle.isUnlockedCallout();
        }
    }

    /**
     * Setter for field {@link #extendLeaderToText}
     */
    public void setExtendLeaderToText(boolean extendLeaderToText) {
        this.extendLeaderToText = extendLeaderToText;
    }

    //////////////////
    // Input / Read //
    //////////////////

    /** {@inheritDoc} */
    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        // only codes of the MLeader subclass are handled here
        if (ENTITY_NAME.equals(context.getClassName())) {

            // While a nested reader such as the context data reader is on the stack, every value
            // of this subclass goes to it first. The codes below are therefore only handled
            // outside that section.
            final ReaderHandler reader = ReaderStacks.currentReader(context);
            if (reader != null) {
                return reader.readDouble(code, value, context);
            }
            switch (code) {
                // Each of the three codes updates one coordinate of the block scale vector.
                case 10: case 20: case 30:
                    // block scale vector
                    contentBlockScale = AxisScaling.withCoordinate(contentBlockScale, code, value);
                    return true;
                case 41:
                    dogLegLength = value;
                    return true;
                case 42:
                    arrowHeadSize = value;
                    return true;
                case 43:
                    // The rotation is kept in radians on both read and write.
                    contentBlockRotation = Angle.ofRadians(value);
                    return true;
                case 44:
                    // attribute width; belongs to last attribute entry
                    if (!attributes.isEmpty()) {
                        attributes.get(attributes.size() - 1).width = value;
                        return true;
                    }
                    break;
                case 45:
                    scaleFactor = value;
                    return true;
                default:
                    break;
            }
        }
        return super.readDouble(code, value, context);
    }

    /** {@inheritDoc} */
    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        // only codes of the MLeader subclass are handled here
        if (ENTITY_NAME.equals(context.getClassName())) {

            final ReaderHandler reader = ReaderStacks.currentReader(context);
            if (reader != null) {
                return reader.readShort(code, value, context);
            }

            // Unknown indices fall back to fixed defaults for some codes and keep the current
            // value for others, as each call shows.
            switch (code) {
                case 170:
                    leaderType = LeaderLineType.fromIndex(value, LeaderLineType.Straight);
                    return true;
                case 171:
                    leaderLineWeight = value;
                    return true;
                case 172:
                    contentType = LeaderType.fromIndex(value, LeaderType.MText);
                    return true;
                case 173:
                    textLeftAttachment = TextAttachment.fromIndex(value, TextAttachment.TopOfTopLine);
                    return true;
                case 174:
                    textAngleType = TextDirection.fromIndex(value, TextDirection.LikeLeader);
                    return true;
                case 175:
                    textAdjustment = TextAlignment.fromIndex(value, textAdjustment);
                    return true;
                case 176:
                    contentBlockAttachment = TextContentMode.fromIndex(value, TextContentMode.ContentExtents);
                    return true;
                case 178:
                    textAlignment = value;
                    return true;
                case 179:
                    textJustification = TextJustification.fromValue(value, textJustification);
                    return true;
                case 177:
                    // belongs to last attribute entry
                    if (!attributes.isEmpty()) {
                        attributes.get(attributes.size() - 1).index = value;
                        return true;
                    }
                    break;
                case 270:
                    // This stores the value without the check and log that setStorageClass
                    // applies.
                    storageClass = value;
                    return true;
                case 271:
                    attachmentDirection = AttachmentDirection.fromIndex(value, attachmentDirection);
                    return true;
                case 272:
                    bottomAttachment = TextAttachment.fromIndex(value, bottomAttachment);
                    return true;
                case 273:
                    topAttachment = TextAttachment.fromIndex(value, topAttachment);
                    return true;
                case 290:
                    // Codes 290 to 295 are true for any nonzero value.
                    landing = value != 0;
                    return true;
                case 291:
                    dogLeg = value != 0;
                    return true;
                case 292:
                    textFrame = value != 0;
                    return true;
                case 293:
                    annotative = value != 0;
                    return true;
                case 294:
                    textDirectionInverse = value != 0;
                    return true;
                case 295:
                    extendLeaderToText = value != 0;
                    return true;
                default:
                    break;
            }
        }
        return super.readShort(code, value, context);
    }

    /** {@inheritDoc} */
    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        // only codes of the MLeader subclass are handled here
        if (ENTITY_NAME.equals(context.getClassName())) {

            final ReaderHandler reader = ReaderStacks.currentReader(context);
            if (reader != null) {
                return reader.readString(code, value, context);
            }

            switch (code) {
                case 300:
                    if ("CONTEXT_DATA{".equalsIgnoreCase(value.trim())) {
                        ReaderStacks.pushReader(context, contextData);
                        return true;
                    }
                    break;
                case 340:
                    // Handles resolve through the context callback, possibly after this call
                    // returns. The code counts as consumed even before resolution.
                    context.resolveHandle(Handle.parseHandle(value), (h) -> leaderStyle = h.getObject(MLeaderStyle.class));
                    return true;
                case 341:
                    context.resolveHandle(Handle.parseHandle(value), h -> {
                        // A handle that does not resolve to the expected type leaves the current
                        // value, which is the drawing default set in the constructor.
                        final TextStyle style = h.getObject(TextStyle.class);
                        if (style != null) {
                            leaderLineType = style;
                        }
                    });
                    return true;
                case 342:
                    context.resolveHandle(Handle.parseHandle(value), h -> arrowHeadBlock = h);
                    return true;
                case 343:
                    context.resolveHandle(Handle.parseHandle(value), h -> {
                        final TextStyleRecord style = h.getObject(TextStyleRecord.class);
                        if (style != null) {
                            textStyle = style;
                        }
                    });
                    return true;
                case 344:
                    context.resolveHandle(Handle.parseHandle(value), h -> contentBlock = h);
                    return true;
                case 330: {
                    // attribute handle; start a new one
                    final AttributeEntry entry = new AttributeEntry();
                    attributes.add(entry);
                    context.resolveHandle(Handle.parseHandle(value), (h) -> entry.attributeDef = h.getObject(AttributeDefinition.class));
                    return true;
                }
                case 345:
                    // arrow head sub-object id; belongs to last arrow head
                    if (!arrowHeads.isEmpty()) {
                        final ArrowHeadEntry entry = arrowHeads.get(arrowHeads.size()-1);
                        context.resolveHandle(Handle.parseHandle(value), (h) -> entry.arrowHead = h);
                        return true;
                    }
                    break;
                case 302:
                    // attribute text; belongs to last attribute entry
                    if (!attributes.isEmpty()) {
                        attributes.get(attributes.size() - 1).text = value;
                        return true;
                    }
                    break;
                default:
                    break;
            }
        } else if (code == 100 && ENTITY_NAME.equals(value)) {
            // The subclass marker resets the reader stack before any AcDbMLeader codes arrive, so
            // no reader left over from earlier catches them.
            ReaderStacks.init(context);
        }
        return super.readString(code, value, context);
    }

    /** {@inheritDoc} */
    @Override
    public boolean readInt(final short code, final int value, final ParseContext context) {
        // only codes of the MLeader subclass are handled here
        if (ENTITY_NAME.equals(context.getClassName())) {

            final ReaderHandler reader = ReaderStacks.currentReader(context);
            if (reader != null) {
                return reader.readInt(code, value, context);
            }
            switch (code) {
                case 90:
                    // This replaces all override flags at once. Every bit not set here makes the
                    // matching getter defer to the leader style.
                    overrideFlags = OverrideFlag.fromBits(value);
                    return true;
                case 91:
                    // Colors that cannot be decoded keep the current value.
                    leaderColor = AciColor.fromShortcutOr(value, leaderColor);
                    return true;
                case 92:
                    textColor = AciColor.fromShortcutOr(value, textColor);
                    return true;
                case 93:
                    contentBlockColor = AciColor.fromShortcutOr(value, contentBlockColor);
                    return true;
                case 94:
                    // Code 94 starts a new arrow head entry, where nonzero means the default
                    // arrow.
                    final ArrowHeadEntry arrowHeadEntry = new ArrowHeadEntry(value != 0, null);
                    arrowHeads.add(arrowHeadEntry);
                    return true;
                case 95:
                    textRightAttachment = TextAttachment.fromIndex(value, TextAttachment.TopOfTopLine);
                    return true;
                default:
                    break;
            }
        }
        return super.readInt(code, value, context);
    }

    /** {@inheritDoc} */
    @Override
    public boolean readLong(final short code, final long value, final ParseContext context) {
        // Long and byte values go to a pushed reader without the subclass name check that the
        // other read methods apply.
        final ReaderHandler reader = ReaderStacks.currentReader(context);
        if (reader != null) {
            return reader.readLong(code, value, context);
        }
        return super.readLong(code, value, context);
    }

    @Override
    public boolean readBytes(final short code, final byte[] value, final ParseContext context) {
        final ReaderHandler reader = ReaderStacks.currentReader(context);
        if (reader != null) {
            return reader.readBytes(code, value, context);
        }
        return super.readBytes(code, value, context);
    }

    ///////////////////
    // Output / Save //
    ///////////////////

    /** {@inheritDoc} */
    @Override
    public void writeDxf(final TrackingWriter writer) {
        // Files older than 2000 get nothing written for this entity.
        if (!getDxfVersion().isAtLeast(DocumentVersion.V2000)) {
            // MULTILEADER only exists in 2000 and above
            Debug.debug("No MULTILIEADER in version %0", getDxfVersion());
            return;
        }
        writeEntity(writer, false);

        // The storage class is only written for 2010 and later, the same limit collectProperties
        // uses.
        if (writer.getVersion().isAtLeast(DocumentVersion.V2010)) {
            writer.write(270, storageClass);
        }
        writer.writeTag(ContextTag.START);
        contextData.writeTo(writer);
        writer.writeTag(ContextTag.END);
        writer.write(340, leaderStyle);
        // The raw fields are written, not the style-resolved values, together with the flags that
        // say which of them apply.
        writer.write(90, overrideFlags);
        // Enums are written as ordinals and read back by index, so the order of their constants is
        // part of the file format. Reordering constants changes what is saved and loaded.
        writer.write(170, leaderType.ordinal());
        writer.writeIntCompat(91, leaderColor.getEncodedValue());
        writer.write(341, leaderLineType);
        writer.write(171, leaderLineWeight);
        writer.write(290, landing);
        writer.write(291, dogLeg);
        writer.write(41, dogLegLength);
        writer.write(342, arrowHeadBlock, null);
        writer.write(42, arrowHeadSize, 0.0);
        writer.write(172, contentType.ordinal());
        writer.write(343, textStyle);
        writer.write(173, textLeftAttachment.ordinal());
        writer.writeIntCompat(95, textRightAttachment.ordinal());
        writer.write(174, textAngleType.ordinal());
        writer.write(175, textAdjustment.ordinal());
        writer.writeIntCompat(92, textColor.getEncodedValue());
        writer.write(292, textFrame);
        writer.write(344, contentBlock, null);
        writer.writeIntCompat(93, contentBlockColor.getEncodedValue());
        writer.write(10, contentBlockScale);
        writer.write(43, contentBlockRotation.getRadians());
        writer.write(176, contentBlockAttachment.ordinal());
        writer.write(293, annotative);

        // Each arrow head is written as a pair: the default flag, then the handle.
        for (Leader.ArrowHeadEntry entry: arrowHeads) {
            writer.write(94, entry.defaultArrow);
            writer.write(345, entry.arrowHead);
        }
        // Each attribute is written as 330, 177, 44, 302. Code 330 must come first, because
        // reading it starts the entry that the other three attach to.
        for (Leader.AttributeEntry entry: attributes) {
            writer.write(330, entry.attributeDef);
            writer.write(177, entry.index);
            writer.write(44, entry.width);
            writer.write(302, entry.text);
        }

        writer.write(294, textDirectionInverse);
        writer.write(178, textAlignment);
        // Justification is written as its explicit value from 1 to 3, not as an ordinal.
        writer.write(179, textJustification.getValue());
        writer.write(45, scaleFactor);

        // Attachment direction and the top and bottom attachments exist only from 2010 on, and the
        // extend flag only from 2013 to 2017 on.
        if (writer.getVersion().isAtLeast(DocumentVersion.V2010)) {
            writer.write(271, attachmentDirection.ordinal());
            writer.write(272, bottomAttachment.ordinal());
            writer.write(273, topAttachment.ordinal());

            if (writer.getVersion().isAtLeast(DocumentVersion.V2013_2017)) {
                writer.write(295, extendLeaderToText);
            }
        }
        writeData(writer);
    }

    /**
     * {@inheritDoc}
     * <br/>
     * This implementation adds the leader properties, resolved against the leader style where not overridden.
     */
    @Override
    public void collectProperties(final Consumer<Property> consumer) {
        // Properties show the resolved values, except for the override flags, the annotative flag,
        // the text alignment and the entry lists, which are shown raw.
        super.collectProperties(consumer);

        if (getDxfVersion().isAtLeast(DocumentVersion.V2010))
            consumer.accept(PropertyFactory.createCoded("MLeader:formatVersion", storageClass, 270));

        contextData.collectProperties(consumer);
        consumer.accept(PropertyFactory.createGroupedSingle("MLeader:multiLeaderStyle", leaderStyle, leaderStyle, 340));

        consumer.accept(PropertyFactory.createGroupedSingle("MLeader:overrideFlags", overrideFlags, EnumBitMaskProvider.fromClass(overrideFlags, OverrideFlag.class), 90));
        consumer.accept(PropertyFactory.createCoded("MLeader:leaderType", getLeaderType(), 170));
        consumer.accept(PropertyFactory.createCoded("MLeader:leaderColor", getLeaderColor(), 91));
        final TextStyle lineType = getLeaderLineType();
        consumer.accept(PropertyFactory.createGroupedSingle("MLeader:leaderLineType", lineType, lineType, 341));
        consumer.accept(PropertyFactory.createCoded("MLeader:leaderLineWeight", getLeaderLineWeight(), 171));
        consumer.accept(PropertyFactory.createBooleanCoded("MLeader:withLanding", isLanding(), 290));
        consumer.accept(PropertyFactory.createBooleanCoded("MLeader:withDogLeg", isDogLeg(), 291));
        consumer.accept(PropertyFactory.createCoded("MLeader:dogLegLength", getDogLegLength(), 41));

        final BlockBegin arrowBlock = getArrowBlock();
        consumer.accept(PropertyFactory.createGroupedSingle("MLeader:arrowBlock", arrowBlock, arrowBlock, 342));

        consumer.accept(PropertyFactory.createCoded("MLeader:arrowHeadSize", getArrowHeadSize(), 42));
        consumer.accept(PropertyFactory.createCoded("MLeader:contentType", getContentType(), 172));

        final TextStyleRecord textStyle = getTextStyle();
        consumer.accept(PropertyFactory.createGroupedSingle("MLeader:textStyle", textStyle, textStyle, 343));

        consumer.accept(PropertyFactory.createCoded("MLeader:leftAttachment", getTextLeftAttachment(), 173));
        consumer.accept(PropertyFactory.createCoded("MLeader:rightAttachment", getTextRightAttachment(), 95));
        consumer.accept(PropertyFactory.createCoded("MLeader:textAngleType", getTextAngleType(), 174));
        consumer.accept(PropertyFactory.createCoded("MLeader:textAdjustmentType", getTextAdjustment(), 175));
        consumer.accept(PropertyFactory.createCoded("MLeader:textColor", getTextColor(), 92));
        consumer.accept(PropertyFactory.createBooleanCoded("MLeader:withTextFrame", isTextFrame(), 292));

        final Handle contentHandle = getContentBlock();
        // A null content block handle gives a null record.
        final BlockTableRecord contentRecord = contentHandle != null ? contentHandle.getObject(BlockTableRecord.class) : null;
        consumer.accept(PropertyFactory.createGroupedSingle("MLeader:block", contentRecord, contentRecord, 344));
        consumer.accept(PropertyFactory.createCoded("MLeader:blockColor", getContentBlockColor(), 93));
        consumer.accept(PropertyFactory.createCoded("MLeader:blockScale", getContentBlockScale(), 10, 20, 30));
        consumer.accept(PropertyFactory.createCoded("MLeader:blockRotation", getContentBlockRotation(), 43));
        consumer.accept(PropertyFactory.createCoded("MLeader:blockAttachmentType", getContentBlockAttachment(), 176));

        consumer.accept(PropertyFactory.createBooleanCoded("MLeader:annotative", annotative, 293));

        int index = 0;
        for (final ArrowHeadEntry entry: arrowHeads) {
            // Arrow head entries are numbered starting at 1.
            final String name = Messages.format("MLeader:arrowHead", ++index);
            if (entry.isDefault()) {
                consumer.accept(PropertyFactory.createRawCoded(name, Messages.getString("MLeader:valArrowHeadDefault"), 94));
            } else {
                final Handle handle = entry.getArrowHead();
                if (handle != null) {
                    // Non-default arrow heads are shown through the owner of their handle.
                    final CopyTarget<?> target = handle.getOwner();
                    consumer.accept(PropertyFactory.createGroupedCoded(name, target, target, 94, 354));
                } else {
                    Debug.debug("non-default arrow head handle of %0 is null!", this);
                }
            }
        }

        for (final AttributeEntry entry: attributes) {
            final String nameNo = Messages.format("MLeader:attributeName", entry.getIndex());
            consumer.accept(PropertyFactory.createGroupedCoded(Messages.format("MLeader:attributeDefinition", nameNo), entry.getAttributeDefinition(), entry.getAttributeDefinition(), 330));
            consumer.accept(PropertyFactory.createRawCoded(Messages.format("MLeader:attributeWidth", nameNo), entry.getWidth(), 44));
            consumer.accept(PropertyFactory.createRawCoded(Messages.format("MLeader:attributeText", nameNo), entry.getText(), 302));
        }

        consumer.accept(PropertyFactory.createBooleanCoded("MLeader:textDirectionIncerse", isTextDirectionInverse(), 294));
        consumer.accept(PropertyFactory.createCoded("MLeader:ipeAlign", getTextAlignment(), 178));
        consumer.accept(PropertyFactory.createCoded("MLeader:textJustification", getTextJustification(), 179));
        consumer.accept(PropertyFactory.createCoded("MLeader:scaleFactor", getScaleFactor(), 45));

        if (getDxfVersion().isAtLeast(DocumentVersion.V2010)) {
            consumer.accept(PropertyFactory.createCoded("MLeader:attachmentDirection", getAttachmentDirection(), 271));
            consumer.accept(PropertyFactory.createCoded("MLeader:bottomAttachment", getTextBottomAttachment(), 272));
            consumer.accept(PropertyFactory.createCoded("MLeader:topAttachment", getTextTopAttachment(), 273));
            if (getDxfVersion().isAtLeast(DocumentVersion.V2013_2017)) {
                consumer.accept(PropertyFactory.createBooleanCoded("MLeader:leaderExtendedToText", isExtendLeaderToText(), 295));
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void accept(final EntityVisitor visitor) {
        visitor.visit(this);
    }

    // ENTITY

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "MULTILEADER";
    }

    /** {@inheritDoc} */
    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.MULTILEADER;
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return ENTITY_NAME;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean needsClassEntry(DocumentVersion dxfVersion) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void drawWith(Sink3D sink, Transform transform, CompletionMode completionMode, boolean edit) {
        // Drawing order is text content, then block content, then leader lines with their arrow
        // heads. Any part that is absent is skipped.
        final TextRuns leaderRuns = getContentRuns((FontListener) null);
        if (leaderRuns != null) {
            leaderRuns.drawTo(sink, transform);
        }

        final BlockContent blockContent = getBlockContent();
        if (blockContent != null) {
            final BlockBegin begin = blockContent.getBlock();
            // Block geometry uses the block transform alone, while attribute text also applies the
            // block's base point offset.
            final Transform transformation = transform.compose(blockContent.getTransform());
            final Transform textTransform = transformation.compose(begin.getBasePointOffset());
            begin.drawWith(sink, transformation, completionMode, edit);

            for (final TextRuns textRuns: blockContent.getTextRuns(null)) {
                textRuns.drawTo(sink, textTransform);
            }
        }

        for (final LeaderCluster cluster: getLeaderClusters()) {
            for (final LeaderSegment segment: cluster.getSegments()) {
                // draw polyline
                segment.getPolyline().addTo(sink, transform);

                final Placement placement = segment.getPlacement();
                if (placement != null) {
                    final BlockBegin block = placement.getBlock();
                    final Transform fTransform = transform.compose(placement.getTransform());
                    // Without an arrow block, a unit arrowhead at the origin is drawn, and the
                    // placement transform scales, rotates and moves it.
                    if (block == null) {
                        // draw standard arrow head
                        Shapes.feedPoints(sink, fTransform, Leader2.createArrowShape(0.0, 0.0, 1.0, Angle.ZERO));
                    } else {
                        // draw block begin
                        block.drawWith(sink, fTransform, completionMode, edit);
                    }
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S settings) {
        visitor.visit(this, settings);
    }

    /** {@inheritDoc} */
    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    /** {@inheritDoc} */
    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    /**
     * Sets the {@link #storageClass}.
     */
    public void setStorageClass(short storageClass) {
        // Values other than 2 are logged but still stored.
        if (storageClass != 2) {
            Debug.warn("Setting unexpected MLEADER storage class: %0", storageClass);
        }
        this.storageClass = storageClass;
    }

    /////////
    // Tag //
    /////////

    private static final String ENTITY_NAME = "AcDbMLeader";

    ///////////
    // Model //
    ///////////

    /**
     * An attribute of the block content of this leader.
     */
    public class AttributeEntry implements ProtoTextConverter, TextProperties {
        private AttributeDefinition attributeDef;
        private short index;
        private double width;
        private String text = "";

        /**
         * Ctor
         */
        AttributeEntry() {}

        /**
         * @param source the attribute to copy
         * @param session the session of target drawing
         */
        private AttributeEntry(
                AttributeEntry source,
                DatabaseSession session) {
            if (source.attributeDef != null) {
                // The new definition is set when the session reports the new handle, and it stays
                // null if the source had none.
                session.copyReference(source.attributeDef.getHandle(), DatabaseSession.CreateMode.SharedCreate, (oldHandle, newHandle) -> this.attributeDef = newHandle.getObject(AttributeDefinition.class));
            }
            this.index = source.index;
            this.width = source.width;
            this.text = source.text;
        }

        /**
         * Ctor
         */
        AttributeEntry(ObjectReader reader) {
            // Values are taken from the reader in stream order: reference, text, index, width.
            reader.readReference((h) -> attributeDef = h.getObject(AttributeDefinition.class));
            text = reader.getName();
            index = reader.getShortValue();
            width = reader.getDoubleValue();
        }

        /**
         * Getter for field {@link #attributeDef}
         */
        public AttributeDefinition getAttributeDefinition() {
            return attributeDef;
        }

        /**
         * Getter for field {@link #index}
         */
        public short getIndex() {
            return index;
        }

        /**
         * Getter for field {@link #width}
         */
        public double getWidth() {
            return width;
        }

        /**
         * Getter for field {@link #text}
         */
        public String getText() {
            return text;
        }

        /**
         * Returns {@code true} if this attribute is not {@code null} and renderable
         * according to {@link AttributeDefinition#isRenderable()}
         */
        public boolean isUsable() {
            return attributeDef != null && attributeDef.isRenderable();
        }

        @Override
        public Transform getTransformOrIdentity() {
            // These delegating getters require a definition, and an entry without one throws a
            // NullPointerException. isUsable tells whether a definition is present.
            return attributeDef.getTransformOrIdentity();
        }

        // interface TextProperties

        @Override
        public AciColor getResolvedColor() {
            // The color comes from the leader's resolved content block color, not from the
            // definition.
            return Leader.this.getContentBlockColor();
        }

        @Override
        public Point3 getPosition() {
            return attributeDef.getPosition();
        }

        @Override
        public TextVerticalAlignment getVerticalAlignment() {
            return attributeDef.getVerticalAlignment();
        }

        @Override
        public TextHorizontalAlignment getHorizontalAlignment() {
            return attributeDef.getHorizontalAlignment();
        }

        @Override
        public Iterables<TextProperties.TextDirection> getDirections() {
            return attributeDef.getDirections();
        }

        @Override
        public TextStyleRecord getTextStyle() {
            return attributeDef.getTextStyle();
        }

        @Override
        public Angle getBackground() {
            return attributeDef.getBackground();
        }

        @Override
        public double getRotation() {
            return attributeDef.getRotation();
        }

        @Override
        public Angle getFontStyle() {
            return attributeDef.getFontStyle();
        }

        @Override
        public String getContent() {
            // The content is the leader's own attribute text, not the definition's.
            return text;
        }

        @Override
        public double getHeight() {
            return attributeDef.getHeight();
        }

        @Override
        public Point3 getInsertPoint() {
            return attributeDef.getInsertPoint();
        }

        // interface ProtoTextConverter

        @Override
        public ProtoText[] toProtoTexts(FontListener fontListener) {
            return TextLayout.layoutAttributed(this, fontListener);
        }

        @Override
        public Transform toGeometry(ProtoText[] protoTexts) {
            return TextLayout.layoutFrame(this, protoTexts);
        }

        @Override
        public Collection<PathEntry> toPathEntries(ProtoText[] protoTexts) {
            return null;
        }
    }

    /**
     * An arrow head entry of this leader.
     */
    public static class ArrowHeadEntry {
        private boolean defaultArrow;
        private Handle arrowHead;

        /**
         * Ctor
         */
        public ArrowHeadEntry(boolean defaultArrow, Handle arrowHead) {
            this.defaultArrow = defaultArrow;
            this.arrowHead = arrowHead;
        }

        /**
         * @param source the entry to copy
         * @param session the session of target drawing
         */
        private ArrowHeadEntry(
                ArrowHeadEntry source,
                DatabaseSession session) {
            this.defaultArrow = source.defaultArrow;
            if (source.arrowHead != null) {
                session.copyReference(source.arrowHead, DatabaseSession.CreateMode.SharedCreate, (oldHandle, newHandle) -> this.arrowHead = newHandle);
            }
        }

        /**
         * Ctor
         */
        public ArrowHeadEntry(ObjectReader reader) {
            // The default flag is taken from the reader's inline state before the reference is
            // read.
            defaultArrow = reader.isInline();
            reader.readReference((h) -> this.arrowHead = h);
        }

        /**
         * Getter for field {@link #defaultArrow}
         */
        public boolean isDefault() {
            return defaultArrow;
        }

        /**
         * Getter for field {@link #arrowHead}
         */
        public Handle getArrowHead() {
            return arrowHead;
        }
    }

    /**
     * A single drawable leader line with its extra lines and arrow head placement.
     */
    public static class LeaderSegment {
        private final PolylinePath polyline;
        private final Leader leader;
        private final MLeaderContext.LeaderLine leaderLine;
        private final List<PolylinePath> extraPolylines;
        private final Placement placement;

        /**
         * Ctor
         */
        LeaderSegment(PolylinePath polyline, List<PolylinePath> extraPolylines, Placement placement, Leader leader, MLeaderContext.LeaderLine leaderLine) {
            this.polyline = polyline;
            this.extraPolylines = extraPolylines;
            this.placement = placement;
            this.leader = leader;
            this.leaderLine = leaderLine;
        }

        /**
         * Getter for field {@link #polyline}
         */
        public PolylinePath getPolyline() {
            return polyline;
        }

        /**
         * Getter for field {@link #extraPolylines}
         */
        public List<PolylinePath> getExtraPolylines() {
            return extraPolylines;
        }

        /**
         * Getter for field {@link #placement}
         */
        public Placement getPlacement() {
            return placement;
        }

        /**
         * Line type, color and weight are resolved per line against the leader.
         */
        public TextStyle getLineType() { return leaderLine.getLineStyle(leader); }

        public AciColor getColor() { return leaderLine.getColor(leader); }

        public short getWeight() { return leaderLine.getLineWeight(leader); }
    }

    /**
     * The segments created from one leader group.
     */
    public static class LeaderCluster {
        private final List<LeaderSegment> segments;

        /**
         * Ctor
         */
        LeaderCluster(List<LeaderSegment> segments) {
            this.segments = segments;
        }

        /**
         * Getter for field {@link #segments}
         */
        public List<LeaderSegment> getSegments() {
            // Callers get a read-only view of the list passed to the constructor.
            return Collections.unmodifiableList(segments);
        }
    }

    /**
     * Placement of an arrow head.
     */
    public static class Placement {
        private final Transform transform;
        private final BlockBegin block;

        /**
         * Ctor
         */
        public Placement(Transform transform, BlockBegin block) {
            this.transform = transform;
            this.block = block;
        }

        /**
         * Getter for field {@link #transform}
         */
        public Transform getTransform() {
            return transform;
        }

        /**
         * Getter for field {@link #block}
         */
        public BlockBegin getBlock() {
            return block;
        }
    }

    /**
     * Contains the block content of a leader.
     */
    public static class BlockContent {
        /**
         * Entries without a definition are dropped once, at construction.
         */
        private static final ChainablePredicate<AttributeEntry> WITH_DEFINITION = input -> input.attributeDef != null;

        private final MLeaderContext.BlockContent contextBlock;
        private final BlockBegin block;
        private final List<AttributeEntry> attributes;
        private final TextStyleRecord textStyle;

        /**
         * Ctor
         */
        private BlockContent(MLeaderContext.BlockContent contextBlock, BlockBegin block, List<AttributeEntry> attributes, TextStyleRecord textStyle) {
            this.contextBlock = contextBlock;
            this.block = block;
            this.attributes = Lists.filter(attributes, WITH_DEFINITION);
            this.textStyle = textStyle;
        }

        static BlockContent create(Leader leader, MLeaderContext contextData) {
            // This checks the raw content type and ignores the leader style. Any step of the chain
            // that does not resolve yields null.
            if (!leader.getRawContentType().hasBlock())
                return null;
            final MLeaderContext.BlockContent contextBlock = contextData.getBlockContent();
            if (contextBlock == null)
                return null;
            final BlockTableRecord record = contextBlock.getBlockRecord();
            if (record == null)
                return null;
            final BlockBegin block = record.getBlockDef();
            if (block == null)
                return null;

            // now all are present
            return new BlockContent(contextBlock, block, leader.getAttributes(), leader.getRawTextStyle());
        }

        public BlockBegin getBlock() {
            return block;
        }

        public Transform getTransform() {
            return contextBlock.getTransform();
        }

        public List<TextRuns> getTextRuns(FontListener fontListener) {
            if (attributes.isEmpty()) {
                return Collections.emptyList();
            }

            final List<AttributeEntry> sorted = new ArrayList<>(attributes);
            // Entries are sorted by attribute index, so indices 2, 0, 1 are drawn in the order 0,
            // 1, 2.
            sorted.sort(Comparator.comparingInt(AttributeEntry::getIndex));
            // Unusable entries are removed only when there are at least two entries and the first
            // one after sorting is usable. Otherwise every entry with a definition is drawn.
            if (sorted.size() > 1 && sorted.get(0).isUsable()) {
                // if the first attribute is usable, drop all non-usable ones
                Lists.removeIf(sorted, attr -> !attr.isUsable());
            }
            final List<TextRuns> result = new ArrayList<>(sorted.size());
            for (final AttributeEntry attribute: sorted) {
                if (attribute.attributeDef == null) {
                    // not available, ignore
                    continue;
                }
                final MTextEntity textEntity = attribute.attributeDef.getEmbeddedText();
                if (textEntity != null) {
                    textEntity.setText(attribute.getText());
                    result.add(new TextRuns(textEntity, textEntity.getName(), fontListener));
                } else {
                    // Without a text entity, the attribute content is laid out with the leader's
                    // raw text style.
                    result.add(new TextRuns(attribute, TextLayout.layoutText(textStyle, attribute.getContent()), fontListener));
                }
            }
            return result;
        }

        public void drawTo(final Sink3D sink, final Transform transform) {
            // Block and attribute text share one transform here, whereas drawWith adds the base
            // point offset for the text.
            final Transform t2 = transform.compose(contextBlock.getTransform());
            block.drawTo(sink, t2);
            for (final TextRuns attributeRuns: getTextRuns(null)) {
                attributeRuns.drawTo(sink, t2);
            }
        }
    }

    private static class LeaderGeometry implements GeometryProvider {
        private final Leader leader;
        private final MLeaderContext contextData;
        private final MLeaderContext.LeaderGroup group;
        private final MLeaderContext.LeaderLine line;
        private final List<Point3> points;
        private final boolean convex;

        public LeaderGeometry(Leader leader, MLeaderContext contextData, MLeaderContext.LeaderGroup group, MLeaderContext.LeaderLine line) {
            this.leader = leader;
            this.contextData = contextData;
            this.group = group;
            this.line = line;

            // generate points
            final List<Point3> basePoints = new ArrayList<>(line.getPointCount() + 2);
            basePoints.addAll(line.getPoints());

            // The type is resolved per line against the leader. Invisible is refused here, so
            // callers must filter it out first, as buildClusters does.
            switch (line.getLineType(leader)) {
                case Invisible:
                    throw new IllegalArgumentException("Leaader Type must not be Invisible!");
                case Straight: {
                    // Straight lines end at the landing point itself when the group has a landing.
                    if (group.isLeaderFlag()) {
                        basePoints.add(group.getBasePoint());
                    }
                }
                break;
                case Spline: {
                    // Spline lines end at the landing point moved along the group direction, and
                    // only if the landing length is positive. For example, landing point (10, 5,
                    // 0), direction (1, 0, 0) and length 2 give (12, 5, 0).
                    if (group.isLeaderFlag() && group.getScale() > 0.0) {
                        basePoints.add(group.getBasePoint().add(group.getDirection().multiply(group.getScale())));
                    }
                }
                break;
                default:
                    break;
            }

            this.points = basePoints;

            // determine whether the first segment runs along the group direction
            if (points.size() > 1) {
                final Vector3D lineDir0 = points.get(1).vectorFrom(points.get(0));
                convex = lineDir0.dot(group.getDirection()) >= 0.0;
            } else
                convex = true;
        }

        @Override
        public boolean isDrawn() {
            return line.getLineType(leader) != LeaderLineType.Invisible;
        }

        @Override
        public boolean hasArrowHead() {
            return line.getArrowHeadSize(leader) != 0.0;
        }

        @Override
        public boolean isSplinePath() {
            return line.getLineType(leader) == LeaderLineType.Spline;
        }

        @Override
        public boolean isEmpty() {
            return convex;
        }

        @Override
        public boolean hasHookline() {
            return false;
        }

        @Override
        public List<Point3> getPoints() {
            return points;
        }

        @Override
        public Vector3D getHorizontalDirection() {
            return group.getDirection();
        }

        @Override
        public BlockBegin getArrowBlock() {
            return BlockBegin.getBlockOf(line.getArrowHeadBlock(leader));
        }

        @Override
        public double getArrowSize() {
            return line.getArrowHeadSize(leader) * contextData.getOverallScale();
        }

        public void drawTo(final Sink3D sink, final Transform transform) {
            // This uses the resolved content type, whereas getContentRuns checks the raw field.
            switch (leader.getContentType()) {
                case Block:
                    BlockContent blockContent = leader.getBlockContent();
                    if (blockContent != null) {
                        blockContent.drawTo(sink, transform);
                    }
                    break;
                case MText:
                case Tolerance:
                    TextRuns leaderRuns = leader.getContentRuns((FontListener) null);
                    if (leaderRuns != null) {
                        leaderRuns.drawTo(sink, transform);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //////////////
    // Creators //
    //////////////

    public AttributeEntry createAttributeEntry(ObjectReader reader) {
        return new AttributeEntry(reader);
    }

    ///////////////////
    // Public Mehods //
    ///////////////////

    /**
     * Returns the text runs for this leader and its contents.
     * @param fontListener an (optional) handler that is notified about use of fonts
     * @return the {@link TextRuns} or {@code null} if the leader has no text content
     */
    public TextRuns getContentRuns(FontListener fontListener) {
        return getContentRuns(contextData, fontListener);
    }

    /**
     * Returns the text runs for this leader and the given context data
     * @param contextData the context to use
     * @param fontListener an (optional) handler that is notified about use of fonts
     * @return the {@link TextRuns} or {@code null} if the leader has no text content
     */
    public TextRuns getContentRuns(MLeaderContext contextData, FontListener fontListener) {
        // This checks the raw contentType field, so it returns null for None and Block even when
        // the style says otherwise.
        return (contentType.hasText() ? contextData.createRenderer(fontListener) : null);
    }

    /**
     * Returns the block content for this leader and its contents.
     * @return the {@link BlockContent} or {@code null} if the leader has no block content or
     * anything fails to resolve
     */
    public BlockContent getBlockContent() {
        return getBlockContent(contextData);
    }

    /**
     * Returns the block content for this leader and the given context data.
     * @param contextData the context to use
     * @return the {@link BlockContent} or {@code null} if the leader has no block content or
     * anything fails to resolve
     */
    public BlockContent getBlockContent(MLeaderContext contextData) {
        return BlockContent.create(this, contextData);
    }

    /**
     * Returns the leader lines of this leader, grouped by leader group.
     * @return the clusters of leader segments
     */
    public List<LeaderCluster> getLeaderClusters() {
        return buildClusters(this, contextData);
    }

    /**
     * Returns the leader lines of this leader defined by the given context data.
     * @param contextData the context data to use instead of the own.
     * @return the clusters of leader segments
     */
    public List<LeaderCluster> getLeaderClusters(MLeaderContext contextData) {
        return buildClusters(this, contextData);
    }

    // annotative

    public ContextMap<Scale, MLeaderObjectContext> getContextMap() {
        return getScaleContexts(MLeaderObjectContext.class);
    }

    /**
     * Returns the scaled representations of this leader, or {@code null} if it is not annotative
     * or none can be determined.
     */
    public Countable<ScaledValue<Leader, MLeaderContext>> getAssociatedObjects() {
        if (!isAnnotative()) {
            return null;
        }
        final Scale scale = getCurrentScale();
        // Without a current scale, only a dirty leader on a linked layer gets values. There are
        // then two of them, one for the link's layer and one for its owner. In every other case
        // the result is null.
        if (scale == null) {
            if (isDirty()) {
                DbRecord.LayerLink layerLink = getLayer().getLayerLink();
                if (layerLink != null) {
                    return Countable.of(
                            new ScaledValue<>(this, layerLink.getLayer(), contextData),
                            new ScaledValue<>(this, layerLink.getLayer(), layerLink.getOwner(), layerLink.getOwner(), Point3.UNDEFINED, contextData)
                    );
                }
            }
            return null;
        }

        final ContextMap<Scale, MLeaderObjectContext> contextMap = getContextMap();
        final List<ScaledValue<Leader, MLeaderContext>> values;
        // Always-visible leaders also get an unscaled value first, which is why there is one extra
        // slot.
        if (isAlwaysVisible()) {
            // also add an unscaled value
            values = new ArrayList<>(contextMap.size() + 1);
            values.add(new ScaledValue<>(this, contextData));
        } else {
            values = new ArrayList<>(contextMap.size());
        }
        Lists.fillMapped(values, contextMap.entries(), (entry) -> {
            // Each context value must hold a ContextDelegate, or the cast throws. Its delegate
            // becomes the scaled context data.
            return new ScaledValue<Leader, MLeaderContext>(this, entry.getKey(), scale, Point3.UNDEFINED, (MLeaderContext) ((ContextHolder) entry.getValue().getContext()).getDelegate());
        });
        return Countable.fromCollection(values);
    }

    /**
     * Helper method for splitting leader line content.
     * @param leader the leader to split
     * @param contextData the contents of the leader to split
     * @return a list of generated clusters
     */
    public static List<LeaderCluster> buildClusters(Leader leader, MLeaderContext contextData) {
        // There is one cluster per leader group, in group order, even when all of the group's
        // lines are skipped.
        final List<MLeaderContext.LeaderGroup> groups = contextData.getLeaderGroups();
        final List<LeaderCluster> clusters = new ArrayList<>(groups.size());

        for (final MLeaderContext.LeaderGroup group: groups) {
            final List<MLeaderContext.LeaderLine> lines = group.getLeaders();
            final List<LeaderSegment> segments = new ArrayList<>(lines.size());

            for (final MLeaderContext.LeaderLine line: lines) {
                // Invisible lines are skipped before any geometry is built, because the
                // LeaderGeometry constructor throws for them.
                if (line.getLineType(leader) == LeaderLineType.Invisible) {
                    continue;
                }
                final LeaderGeometry geometry = new LeaderGeometry(leader, contextData, group, line);
                final ListLike<Point3> points = Leader2.computeVertexPath(geometry);
                // Empty vertex paths produce no segment, so a cluster may hold fewer segments than
                // its group has lines.
                if (points.isEmpty()) {
                    // leader can have muliple lines, even completely empty ones; ignore them
                    continue;
                }

                final boolean withDogLeg = group.isAttachFlag();
                final PolylinePath polyline;
                // The capacity leaves room for the vertices that may be appended after the path.
                if (withDogLeg) {
                    polyline = new PolylinePath(points.size() + 2, leader.getUpwardDir());
                } else {
                    polyline = new PolylinePath(points.size() + 1, leader.getUpwardDir());
                }

                for (Point3 point: points) {
                    polyline.addVertex(point);
                }
                // The group direction is normalized so that multiplying it by a landing length or
                // a depth gives a distance in drawing units.
                final Vector3D dogLegDir = group.getDirection().normalize();
                final List<PolylinePath> extraPolylines = new LinkedList<>();
                boolean dogLegDirFixed = false;

                // The resolved content type decides the path. MText and Tolerance take the text
                // branch, Block the block branch, and None adds nothing beyond the optional
                // landing extension.
                if (leader.getContentType().hasText()) {
                    final MLeaderContext.TextContent textContent = contextData.getTextContent();
                    if (textContent != null) {
                        final TextRuns textRuns = textContent.createRuns(null);

                        // bounds are collected in text coordinates
                        final Transform textToWorld = textRuns.getExtents();
                        final Transform worldToText = textToWorld.inverse();
                        // This relies on the extents transform being invertible, and the assert
                        // checks that only when assertions are enabled.
                        assert worldToText != null;
                        final Bounds3DBuilder bounds = new Bounds3DBuilder();
                        textRuns.drawTo(bounds, worldToText);
                        if (bounds.hasBounds()) {
                            // The border is a fifth of the text height. With a text height of 2.5
                            // it is 0.5, which widens the frame by 0.5 on each side and sets the
                            // underline snap distance below to 1.0. Because of the float literal
                            // the factor is about 0.20000000298 rather than exactly 0.2.
                            final double borderSize = textContent.getTextHeight() * Math.abs(-0.2F);

                            // With a text frame, the bounds are enlarged by borderSize on every
                            // side. A closed four-vertex box in world coordinates is then added as
                            // an extra polyline.
                            if (leader.isTextFrame()) {
                                final Vector3 border = new Vector3(borderSize, borderSize, 0.0);

                                // enlarge the bounds by the border
                                final Point3 minCorner = bounds.getMaxCorner().subtract(border);
                                final Point3 maxCorner = bounds.getOtherCorner().add(border);
                                // Adding the enlarged corners grows the collected bounds, so the
                                // corners read below and all attachment tests use the framed box.
                                bounds.add(minCorner);
                                bounds.add(maxCorner);
                                // box
                                final PolylinePath borderLine = new PolylinePath(4, leader.getUpwardDir());
                                borderLine.addVertex(textToWorld.transformPoint(minCorner.getX(), minCorner.getY(), 0.0));
                                borderLine.addVertex(textToWorld.transformPoint(maxCorner.getX(), minCorner.getY(), 0.0));
                                borderLine.addVertex(textToWorld.transformPoint(maxCorner.getX(), maxCorner.getY(), 0.0));
                                borderLine.addVertex(textToWorld.transformPoint(minCorner.getX(), maxCorner.getY(), 0.0));
                                borderLine.close();
                                extraPolylines.add(borderLine);
                            }

                            // The three corners are used as these names say: getMinCorner as the
                            // center, getMaxCorner as the lower corner and getOtherCorner as the
                            // upper corner. The frame enlargement above uses the same pairing.
                            final Point3 center = bounds.getMinCorner();
                            final Point3 min = bounds.getMaxCorner();
                            final Point3 max = bounds.getOtherCorner();
                            final Point3 endingPoint = worldToText.transformPoint(points.get(points.size() - 1));
                            // An ending point lying exactly on a vertical edge counts as outside,
                            // since the tests use <= and >=.
                            boolean outsideLeft = endingPoint.getX() <= min.getX();
                            boolean outsideRight = endingPoint.getX() >= max.getX();

                            // outside keeps this first result. outsideLeft and outsideRight may be
                            // recomputed below from the center, and the dog leg cases read both
                            // the original flag and the recomputed ones.
                            final boolean outside = outsideLeft || outsideRight;
                            TextAttachment targetAttach = null;

                            // Left and right attachments take precedence. Top and bottom are only
                            // considered for files of version 2013 to 2017 or later, and only when
                            // the ending point lies within the horizontal extent of the text.
                            if (outsideLeft) {
                                targetAttach = leader.getTextLeftAttachment();
                            } else if (outsideRight) {
                                targetAttach = leader.getTextRightAttachment();
                            } else if (leader.getDxfVersion().isAtLeast(DocumentVersion.V2013_2017)) {
                                final boolean below = endingPoint.getY() <= min.getY();
                                final boolean above = endingPoint.getY() >= max.getY();

                                if (below) {
                                    targetAttach = leader.getTextBottomAttachment();
                                } else if (above) {
                                    targetAttach = leader.getTextTopAttachment();
                                }
                            }

                            // This is the fallback when no side matched: the ending point is
                            // inside the box, or above or below it in an older file. The side is
                            // then chosen by the text center, so exactly one of left and right is
                            // true and targetAttach is never null after this block.
                            if (targetAttach == null) {
                                // decide left/right by the text center
                                outsideLeft = endingPoint.getX() <= center.getX();
                                outsideRight = !outsideLeft;

                                if (outsideLeft) {
                                    targetAttach = leader.getTextLeftAttachment();
                                } else {
                                    targetAttach = leader.getTextRightAttachment();
                                }
                            }

                            // Only BottomLine attachments get an underline, and only without a
                            // frame. TopLine and AllLines variants draw nothing here.
                            switch (targetAttach.getLine()) {
                                case BottomLine:
                                    if (!leader.isTextFrame()) {
                                        // draw underline
                                        final PolylinePath textBorderLine = new PolylinePath(2, leader.getUpwardDir());
                                        double dist = min.getY();
                                        // snap to the ending point if it is close to the underline
                                        if (Math.abs(dist - endingPoint.getY()) < 2.0 * borderSize) {
                                            dist = endingPoint.getY();
                                        }
                                        textBorderLine.addVertex(textToWorld.transformPoint(min.getX(), dist, 0.0));
                                        textBorderLine.addVertex(textToWorld.transformPoint(max.getX(), dist, 0.0));
                                        extraPolylines.add(textBorderLine);
                                    }
                                    break;
                                default:
                                    break;
                            }

                            // Only with a dog leg is an end vertex derived from the attachment
                            // type. lastPoint starts as the last vertex in text coordinates, so
                            // the cases can compare it with min and max, and the case for
                            // targetAttach overwrites it.
                            if (withDogLeg) {
                                // move the dog leg end to the attachment point of the text
                                Point3 lastPoint = worldToText.transformPoint(polyline.getVertices().get(polyline.getSegmentCount() - 1));
                                switch (targetAttach) {
                                    case TopOfTopLine:
                                        if (outsideLeft) {
                                            lastPoint = new Point3Impl(min.getX() - borderSize, max.getY(), 0.0);
                                            break;
                                        }
                                        if (outsideRight) {
                                            lastPoint = new Point3Impl(max.getX() + borderSize, max.getY(), 0.0);
                                            break;
                                        }
                                        lastPoint = new Point3Impl(center.getX(), max.getY(), 0.0);
                                        break;
                                    case MiddleOfTopLine:
                                        // With MiddleOfTopLine, an ending point inside the
                                        // horizontal extent but below the text attaches under the
                                        // bottom edge rather than at the top line.
                                        if (!outside && lastPoint.getY() < min.getY()) {
                                            lastPoint = new Point3Impl(center.getX(), min.getY() - borderSize, 0.0);
                                            break;
                                        }
                                        if (outsideLeft) {
                                            lastPoint = new Point3Impl(min.getX() - borderSize, max.getY(), 0.0);
                                            break;
                                        }
                                        if (outsideRight) {
                                            lastPoint = new Point3Impl(max.getX() + borderSize, max.getY(), 0.0);
                                            break;
                                        }
                                        lastPoint = new Point3Impl(center.getX(), max.getY(), 0.0);
                                        break;
                                    case MiddleOfText:
                                        if (lastPoint.getX() < min.getX()) {
                                            lastPoint = new Point3Impl(min.getX() - borderSize, center.getY(), 0.0);
                                            break;
                                        }
                                        if (lastPoint.getX() > max.getX()) {
                                            lastPoint = new Point3Impl(max.getX() + borderSize, center.getY(), 0.0);
                                            break;
                                        }
                                        lastPoint = center;
                                        break;
                                    case MiddleOfBottomLine:
                                        lastPoint = new Point3Impl(center.getX(), min.getY(), 0.0);
                                        break;
                                    case BottomOfBottomLine:
                                        if (outsideLeft) {
                                            lastPoint = new Point3Impl(min.getX() - borderSize, min.getY(), 0.0);
                                            break;
                                        }
                                        if (outsideRight) {
                                            lastPoint = new Point3Impl(max.getX() + borderSize, min.getY(), 0.0);
                                            break;
                                        }
                                        lastPoint = new Point3Impl(center.getX(), min.getY(), 0.0);
                                        break;
                                    case BottomOfBottomTextLineUnderlineTop:
                                    case BottomOfBottomTextLineUnderlineAll:
                                    case BottomOfTopTextLineUnderlineBottom:
                                        // For the underline variants the target lies on the bottom
                                        // edge. It is the right end when the leader comes from the
                                        // left and the lower corner when it comes from the right,
                                        // so the dog leg runs along the underline.
                                        if (outsideLeft) {
                                            lastPoint = new Point3Impl(max.getX(), min.getY(), 0.0);
                                            break;
                                        }
                                        if (outsideRight) {
                                            lastPoint = min;
                                            break;
                                        }
                                        lastPoint = new Point3Impl(center.getX(), min.getY(), 0.0);
                                        break;
                                    case CenterOfText:
                                    case CenterOfTextUnderlineAll:
                                        // The center variants attach at mid height. With
                                        // outsideRight they use the lower corner's x, and in every
                                        // other case the upper corner's x.
                                        if (outsideRight) {
                                            lastPoint = new Point3Impl(min.getX(), center.getY(), 0.0);
                                            break;
                                        }
                                        lastPoint = new Point3Impl(max.getX(), center.getY(), 0.0);
                                        break;
                                    default:
                                        break;
                                }

                                // A zero offset means the attachment point already equals the
                                // ending point, and then no extra vertex is added.
                                final Vector3D leaderLineDir = lastPoint.vectorFrom(endingPoint);
                                if (!Geometries.isSamePoint((Coord3D) leaderLineDir, (Coord3D) Vector3D.ZERO)) {
                                    final Vector3D v = worldToText.transformVector(dogLegDir).normalize();
                                    // The new vertex lies on the line through the ending point
                                    // along the dog leg direction, shifted by the offset's
                                    // component along that direction. The direction is normalized
                                    // again after the text transform, because that transform may
                                    // scale it, and the result is mapped back to world
                                    // coordinates.
                                    polyline.addVertex(textToWorld.transformPoint(endingPoint.add(v.multiply(leaderLineDir.dot(v)))));
                                }

                                // This is set even when no vertex was added, so the default
                                // extension by the landing length below is skipped.
                                dogLegDirFixed = true;
                            }
                        }
                    }
                } else if (leader.getContentType().hasBlock() && withDogLeg) {
                    if (leader.getContentBlockAttachment() == TextContentMode.ContentExtents) {
                        // use block extents to calculate leader line position
                        final Bounds3DBuilder bounds = new Bounds3DBuilder();
                        final Point3 refPoint = polyline.getVertices().get(polyline.getSegmentCount() - 1);
                        // The block is drawn into a frame whose z axis follows the dog leg
                        // direction and whose origin is refPoint, so the z values of the bounds
                        // measure distance along the dog leg.
                        final Matrix3x3 plane = new Matrix3x3(zeroElevationTransform(dogLegDir));
                        final Transform toPlane = plane.inverse().transformMatrix(Geometries.translationFrom(refPoint));
                        geometry.drawTo(bounds, toPlane);
                        // from the bounds, obtain the relative depth from refPoint
                        if (bounds.hasBounds()) {
                            // depth is the z of getOtherCorner when getMinCorner lies below zero,
                            // and otherwise the z of getMaxCorner. A depth of zero adds no vertex
                            // and leaves the default extension to run.
                            final double depth = bounds.getMinCorner().getZ() < 0.0
                                    ? bounds.getOtherCorner().getZ()
                                    : bounds.getMaxCorner().getZ();
                            if (depth != 0.0) {
                                polyline.addVertex(refPoint.add(dogLegDir.multiply(depth)));
                                dogLegDirFixed = true;
                            }
                        }
                    } else {
                        // use the insertion point provided by the context
                        MLeaderContext.BlockContent blockContent = contextData.getBlockContent();
                        if (blockContent != null) {
                            polyline.addVertex(blockContent.getRotationPoint());
                            dogLegDirFixed = true;
                        }
                    }
                }

                // extend along the dog leg direction if no other end point was determined
                if (withDogLeg && !dogLegDirFixed) {
                    polyline.addVertex(polyline.getVertices().get(polyline.getSegmentCount() - 1).add(dogLegDir.multiply(group.getScale())));
                }

                // place arrow head
                Placement placement = null;
                // The arrow size is the line's length value, and a value of 0.0 means no arrow
                // head placement at all.
                final double scale = line.getArrowHeadSize(leader);
                if (scale != 0.0) {
                    final List<Point3> positions = geometry.getPoints();
                    // The arrow follows the first segment of the generated points, not of the
                    // vertex path. A zero-length first segment gives no placement.
                    if (positions.size() >= 2) {
                        final BlockBegin blockDef = BlockBegin.getBlockOf(line.getArrowHeadBlock(leader));
                        final Point3 firstPoint = positions.get(0);
                        final Vector3D vector = firstPoint.vectorFrom(positions.get(1));
                        if (!Geometries.isSameVector(Coord2D.ZERO, vector)) {
                            // The components are passed y first, as for atan2.
                            final Angle rotation = Angle.fromComponents(vector.getY(), vector.getX());
                            // For example, a line length of 0.18 and an overall context scale of
                            // 2.0 give a scale of 0.36 for the arrow block or the unit arrow.
                            final Transform t = Transform.scaling(scale * contextData.getOverallScale());
                            final Transform r = Geometries.rotationFrom(rotation);
                            final Transform o = Geometries.translationTo(firstPoint);
                            // The transform is built from translation, rotation and scaling,
                            // composed in that order.
                            placement = new Placement(o.compose(r).compose(t), blockDef);
                        }
                    }
                }

                segments.add(new LeaderSegment(polyline, extraPolylines, placement, leader, line));
            }

            clusters.add(new LeaderCluster(segments));
        }

        return clusters;
    }
}
