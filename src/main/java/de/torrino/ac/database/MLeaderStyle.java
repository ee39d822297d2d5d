package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.Leader.AttachmentDirection;
import de.torrino.ac.database.Leader.LeaderLineType;
import de.torrino.ac.database.Leader.LeaderType;
import de.torrino.ac.database.Leader.TextAlignment;
import de.torrino.ac.database.Leader.TextAttachment;
import de.torrino.ac.database.Leader.TextContentMode;
import de.torrino.ac.database.Leader.TextDirection;
import de.torrino.ac.database.Leader.TextJustification;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import unnamed.Angle;
import unnamed.Axis;
import unnamed.EedEntryFactory;
import unnamed.EedGroup;
import unnamed.ElementAccess;
import unnamed.Pair;
import unnamed.ParseContext;
import unnamed.ShortValue;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

/**
 * AcDbMLeaderStyle.
 */
public class MLeaderStyle extends NamedDbObject<MLeaderStyle> {

    /**
     * Capability set shared by all multileader styles.
     */
    static final Iterables<ObjectCapability> DESCRIPTOR = ObjectCapability.MASK_4095;

    /**
     * Order of head and tail; the ordinal is the stored code, so constants must not be reordered.
     */
    public enum HeadOrder {
        HeadFirst(new Ordering() {
            @Override
            public <T> Pair<T> order(final T first, final T second) {
                return Pair.ofSame(first, second);
            }
        }),
        TailFirst(new Ordering() {
            @Override
            public <T> Pair<T> order(final T first, final T second) {
                return Pair.ofSame(second, first);
            }
        });

        private final Ordering orderer;

        HeadOrder(final Ordering orderer) {
            this.orderer = orderer;
        }

        /**
         * Sorts two objects according to {@link #orderer}.
         *
         * @param <T>   The objects' type
         * @param first first object
         * @param second second object
         * @return sorted objects
         */
        public <T> Pair<T> order(final T first, final T second) {
            return orderer.order(first, second);
        }

        /**
         * Cached because values() makes a new array on each call.
         */
        private static final HeadOrder[] VALUES = values();

        /**
         * Gets the enum value for the given code or the default, if the code is invalid.
         *
         * @param code the code
         * @param defaultValue the default value
         * @return the enum value for the code or the default
         */
        public static HeadOrder ofCode(final int code, final HeadOrder defaultValue) {
            return ElementAccess.getOrDefault(VALUES, code, defaultValue);
        }

        private interface Ordering {
            <T> Pair<T> order(T first, T second);
        }

    }

    // ====================================================================================================
    public enum LeaderOrder {
        ContentFirst(Pair::ofSame),
        LeaderFirst(new Ordering() {
            @Override
            public <T> Pair<T> order(final T first, final T second) {

                return Pair.ofSame(second, first);
            }
        });

        private final Ordering orderer;

        LeaderOrder(final Ordering orderer) {
            this.orderer = orderer;
        }

        /**
         * Sorts two objects according to {@link #orderer}.
         *
         * @param <T>   The objects' type
         * @param first first object
         * @param second second object
         * @return sorted objects
         */
        public <T> Pair<T> order(final T first, final T second) {
            return orderer.order(first, second);
        }

        private static final LeaderOrder[] VALUES = values();

        /**
         * Gets the enum value for the given code or the default, if the code is invalid.
         *
         * @param code the code
         * @param defaultValue the default value
         * @return the enum value for the code or the default
         */
        public static LeaderOrder ofCode(final int code, final LeaderOrder defaultValue) {
            return ElementAccess.getOrDefault(VALUES, code, defaultValue);
        }

        private interface Ordering {
            <T> Pair<T> order(T first, T second);
        }

    }
    // ====================================================================================================

    private short flags = 2; // flags
    /**
     * The enum fields below are written by ordinal in writeTo and read back with ofCode, so they
     * must never be null when writing.
     */
    private LeaderType contentType;
    private LeaderOrder drawOrder;
    private HeadOrder headOrder;
    private int maxLeaderSegments;
    private Angle firstSegmentAngle;
    private Angle secondSegmentAngle;
    private LeaderLineType leaderLineType;
    private AciColor lineWeight;
    private TextStyle textStyle;
    private short blockConnectionType; // BlockConnectionType
    private boolean annotative;
    private double landingGap;
    private boolean dogleg;
    private double doglegLength;
    private String description;
    private Handle leaderLineObject;

    private double textHeight;
    private String defaultTextContent;
    private TextStyleRecord mTextStyle;
    private TextAttachment leftAttachment;
    private TextAttachment rightAttachment;
    private TextDirection textDirection;
    private TextAlignment textAlignment;
    private AciColor borderLineWeight;
    private double textGap;
    private boolean textBorder;
    private boolean textFrame;

    private double blockScale;
    private Handle blockObject;
    private AciColor blockLineWeight;
    private Vector3D contentOffset;
    private boolean blockScaleEnabled;
    private Angle landingAngle;
    private boolean blockRotationEnabled;
    private TextContentMode textContentMode;
    private double breakSize;
    private boolean overwritePropertyValue;
    private boolean alwaysAlignText;
    private double landingDistance; // default = 3.75
    private boolean unlockedCallout;


    private AttachmentDirection attachmentDirection; // default = horizontal
    private TextAttachment topAttachment; // default = centerOfTextUnderlineAll
    private TextAttachment bottomAttachment; // default = centerOfTextUnderlineAll

    /**
     * Creates a MLeaderStyle with default text content.
     * @param drawing the drawing
     */
    MLeaderStyle(final Drawing drawing) {
        this("", drawing);
    }

    /**
     * Creates a MLeaderStyle with default text content.
     * @param name the initial name
     * @param drawing the drawing
     */
    MLeaderStyle(final String name, final Drawing drawing) {
        super(drawing);
    	// Files older than WithMLeaderStyleVersion hold no group code 179; the flags go as a 1070
    	// item into the ACAD_MLEADERVER entry instead, and writeTo skips 179 for them.
    	if (!drawing.getVersion().isAtLeast(DocumentVersion.WithMLeaderStyleVersion)) {
			// older formats keep the style version in a dictionary entry
			final DictionaryEntry entry = drawing.getTables().requireAppId("ACAD_MLEADERVER", 0L);
			// flags is still at its field initializer value of 2 here, because the constructor
			// runs before any parsing.
			getOrCreateXData().add(new EedGroup(entry.getName(), EedEntryFactory.shortEntry(flags)));
		}

		description = name;

        leaderLineType = LeaderLineType.Straight;
        lineWeight = AciColor.DEFAULT_COLOR; // default
        textStyle = drawing.getByBlockLineType();
        blockConnectionType = -2;
        annotative = true;
        landingGap = 2;
        dogleg = true;
        doglegLength = 8;

        textHeight = 4;

        contentType = LeaderType.MText;
        mTextStyle = drawing.getStandardTextStyle();
        leftAttachment = TextAttachment.MiddleOfTopLine;
        rightAttachment = TextAttachment.MiddleOfTopLine;
        textDirection = TextDirection.Horizontal;
        textContentMode = TextContentMode.ContentExtents;
        borderLineWeight = AciColor.DEFAULT_COLOR; // default
        // Gap and block scale start equal to the text height, so with the default of 4 both are 4
        // too.
        textGap = textHeight;
        textBorder = false;
        textFrame = false;


        blockScale = textHeight;
        blockLineWeight = AciColor.DEFAULT_COLOR; // default
        contentOffset = Vector3D.ZERO;
        landingAngle = Angle.ZERO;

        textAlignment = TextAlignment.Left;
        attachmentDirection = AttachmentDirection.Horizontal;
        topAttachment = TextAttachment.CenterOfTextUnderlineAll;
        bottomAttachment = TextAttachment.CenterOfTextUnderlineAll;
        drawOrder = LeaderOrder.LeaderFirst;
        headOrder = HeadOrder.HeadFirst;
        maxLeaderSegments = 2;
        firstSegmentAngle = Angle.ZERO;
        secondSegmentAngle = Angle.ZERO;
        breakSize = 1;

        defaultTextContent = "";

        blockScaleEnabled = true;
        blockRotationEnabled = true;

        landingDistance = 3.75;
    }

    @Override
    protected void copyFrom(final CopyTarget source, final DatabaseSession session) {
        super.copyFrom(source, session);

        final MLeaderStyle other = (MLeaderStyle) source;

        flags = other.flags;
        description = other.description;
        leaderLineType = other.leaderLineType;
        lineWeight = other.lineWeight;

        // The text style is copied into the target drawing with the target's continuous line type
        // as the fallback; the callback updates the field when the shared copy is ready.
        textStyle = other.textStyle.cloneOr(
                session.getDrawing().getContinuousLineType(), session, DatabaseSession.CreateMode.SharedCreate,
                dstLineType -> textStyle = dstLineType
        );
        blockConnectionType = other.blockConnectionType;
        annotative = other.annotative;
        dogleg = other.dogleg;
        doglegLength = other.doglegLength;

        // A missing reference stays null, and writeTo then leaves out group code 341.
        if (other.leaderLineObject != null) {
            session.copyReference(other.leaderLineObject, DatabaseSession.CreateMode.SharedCreate,
                    (srcHandle, leaderLineObject) -> this.leaderLineObject = leaderLineObject
            );
        }

        textHeight = other.textHeight;
        contentType = other.contentType;
        // Falls back to the target's standard text style in case the referenced one does not
        // resolve to a TextStyleRecord; the callback only replaces it on success.
        mTextStyle = session.getDrawing().getStandardTextStyle();
        session.copyReference(other.mTextStyle.getHandle(), DatabaseSession.CreateMode.SharedCreate, (srcHandle, srcStyle) -> {
            final TextStyleRecord style = srcStyle.getObject(TextStyleRecord.class);
            if (style == null) {
                Debug.debug("Not a STYLE: %0", srcStyle.getOwner());
            } else {
                mTextStyle = style;
            }
        });

        leftAttachment = other.leftAttachment;
        rightAttachment = other.rightAttachment;
        textDirection = other.textDirection;
        textContentMode = other.textContentMode;
        borderLineWeight = other.borderLineWeight;
        textBorder = other.textBorder;

        if (other.blockObject != null) {
            session.copyReference(other.blockObject, DatabaseSession.CreateMode.SharedCreate,
                    (srcHandle, blockObject) -> this.blockObject = blockObject
            );
        }

        blockLineWeight = other.blockLineWeight;
        contentOffset = other.contentOffset;
        landingAngle = other.landingAngle;
        textAlignment = other.textAlignment;
        attachmentDirection = other.attachmentDirection;
        topAttachment = other.topAttachment;
        bottomAttachment = other.bottomAttachment;
        drawOrder = other.drawOrder;
        headOrder = other.headOrder;
        maxLeaderSegments = other.maxLeaderSegments;
        firstSegmentAngle = other.firstSegmentAngle;
        secondSegmentAngle = other.secondSegmentAngle;
        landingGap = other.landingGap;
        defaultTextContent = other.defaultTextContent;
        textGap = other.textGap;
        textFrame = other.textFrame;
        blockScale = other.blockScale;
        blockScaleEnabled = other.blockScaleEnabled;
        blockRotationEnabled = other.blockRotationEnabled;
        breakSize = other.breakSize;
        overwritePropertyValue = other.overwritePropertyValue;
        alwaysAlignText = other.alwaysAlignText;
        landingDistance = other.landingDistance;
        unlockedCallout = other.unlockedCallout;
    }

    @Override
    protected void collectHandles(final CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        visitor.addObject(textStyle);
        visitor.add(leaderLineObject);
        visitor.addObject(mTextStyle);
        visitor.add(blockObject);
    }

    /**
     * Override styles are not supported.
     *
     * @param blockReference the drawing
     * @return always {@code null}
     */
    public MLeaderStyle createOverride(final Drawing blockReference) {

        return null;
    }

    protected MLeaderStyle createEmpty(final Drawing drawing) {
        return new MLeaderStyle(drawing);
    }

    @Override
    public String getClassName() {
        return "MLEADERSTYLE";
    }

    @Override
    public void accept(final DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        return true;
    }

    @Override
    public String getObjectName() {
        return "AcDbMLeaderStyle";
    }

    /**
     * Handles are resolved later through the parse context, because the referenced objects may not
     * have been read yet.
     */
    @Override
    public boolean readString(final short pGroupCode, final String pValue, final ParseContext pContext) {
        switch (pGroupCode) {

            case 3:
                description = pValue;
                return true;

            case 300:
                defaultTextContent = pValue;
                return true;

            case 340:
                pContext.resolveHandle(Handle.parseHandle(pValue), handle -> {
                    final TextStyle style = handle.getObject(TextStyle.class);
                    // A handle that resolves to some other object type keeps the current style.
                    if (style != null) {
                        textStyle = style;
                    }
                });
                return true;

            case 341:
                pContext.resolveHandle(Handle.parseHandle(pValue), handle -> leaderLineObject = handle);
                return true;

            case 342:
                pContext.resolveHandle(Handle.parseHandle(pValue), handle -> {
                    final TextStyleRecord style = handle.getObject(TextStyleRecord.class);
                    if (style != null) {
                        mTextStyle = style;
                    }
                });
                return true;

            case 343:
                 pContext.resolveHandle(Handle.parseHandle(pValue), handle -> blockObject = handle);
                 return true;

        }
        return super.readString(pGroupCode, pValue, pContext);
    }

    @Override
    public boolean readDouble(final short pGroupCode, final double pValue, final ParseContext pContext) {
        switch (pGroupCode) {
            case 40:
                firstSegmentAngle = Angle.of(pValue);
                return true;

            case 41:
                secondSegmentAngle = Angle.of(pValue);
                return true;

            case 42:
                landingGap = pValue;
                return true;

            case 43:
                doglegLength = pValue;
                return true;

            case 44:
                textHeight = pValue;
                return true;

            case 45:
                textGap = pValue;
                return true;

            case 46:
                blockScale = pValue;
                return true;

            case 47:
                // The content offset comes in three separate codes (47, 49, 140), and each one
                // replaces just one coordinate of the current vector.
                contentOffset = AxisScaling.withCoordinate(contentOffset, Axis.X, pValue);
                return true;

            case 49:
                contentOffset = AxisScaling.withCoordinate(contentOffset, Axis.Y, pValue);
                return true;

            case 140:
                contentOffset = AxisScaling.withCoordinate(contentOffset, Axis.Z, pValue);
                return true;

            case 141:
                landingAngle = Angle.of(pValue);
                return true;

            case 142:
                breakSize = pValue;
                return true;

            case 143:
                landingDistance = pValue;
                return true;

        }
        return super.readDouble(pGroupCode, pValue, pContext);
    }

    @Override
    public boolean readShort(final short pGroupCode, final short pValue, final ParseContext pContext) {
        switch (pGroupCode) {
            case 170:
                // Codes out of range keep the current value, not the default.
                contentType = LeaderType.fromIndex(pValue, contentType);
                return true;

            case 171:
                drawOrder = LeaderOrder.ofCode(pValue, drawOrder);
                return true;

            case 172:
                headOrder = HeadOrder.ofCode(pValue, headOrder);
                return true;

            case 173:
                leaderLineType = LeaderLineType.fromIndex(pValue, leaderLineType);
                return true;

            case 174:
                leftAttachment = TextAttachment.fromIndex(pValue, leftAttachment);
                return true;

            case 175:
                textDirection = TextDirection.fromIndex(pValue, textDirection);
                return true;

            case 176:
                textAlignment = TextAlignment.fromIndex(pValue, textAlignment);
                return true;

            case 177:
                textContentMode = TextContentMode.fromIndex(pValue, textContentMode);
                return true;

            case 178:
                rightAttachment = TextAttachment.fromIndex(pValue, rightAttachment);
                return true;

            case 179:
                flags = pValue;
                return true;

            case 271:
                attachmentDirection = AttachmentDirection.fromIndex(pValue, attachmentDirection);
                return true;

            case 272:
                topAttachment = TextAttachment.fromIndex(pValue, topAttachment);
                return true;

            case 273:
                bottomAttachment = TextAttachment.fromIndex(pValue, bottomAttachment);
                return true;

            case 290:
                // Any value other than zero counts as true.
                annotative = pValue != 0;
                return true;

            case 291:
                dogleg = pValue != 0;
                return true;

            case 292:
                textBorder = pValue != 0;
                return true;

            case 293:
                blockScaleEnabled = pValue != 0;
                return true;

            case 294:
                blockRotationEnabled = pValue != 0;
                return true;

            case 295:
                overwritePropertyValue = pValue != 0;
                return true;

            case 296:
                alwaysAlignText = pValue != 0;
                return true;

            case 297:
                textFrame = pValue != 0;
                return true;

            case 298:
                unlockedCallout = pValue != 0;
                return true;

        }
        return super.readShort(pGroupCode, pValue, pContext);
    }

    @Override
    public boolean readInt(final short pGroupCode, final int pValue, final ParseContext pContext) {
        switch (pGroupCode) {

            case 90:
                maxLeaderSegments = pValue;
                return true;

            case 91:
                lineWeight = AciColor.fromShortcutOr(pValue, lineWeight);
                return true;

            case 92:
                // The 32-bit value is cut down to short, so values beyond the short range wrap
                // around.
                blockConnectionType = (short) pValue;
                return true;

            case 93:
                borderLineWeight = AciColor.fromShortcutOr(pValue, borderLineWeight);
                return true;

            case 94:
                blockLineWeight = AciColor.fromShortcutOr(pValue, blockLineWeight);
                return true;

        }
        return super.readInt(pGroupCode, pValue, pContext);
    }

    @Override
    public boolean readLong(final short pGroupCode, final long pValue, final ParseContext pContext) {
        return super.readLong(pGroupCode, pValue, pContext);
    }

    @Override
    public boolean readBytes(final short pGroupCode, final byte[] pValues, final ParseContext pContext) {
        return super.readBytes(pGroupCode, pValues, pContext);
    }

    /**
     * Gets the object's category.
     *
     * @return Category.Venial.
     */
    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies().withAll(EntityType.Name, EntityType.Text);
    }

    @Override
    public void writeTo(final TrackingWriter writer) {
        this.writeBase(writer);

        // The write order is the group code order expected by readers, so new codes must be added
        // in their place, not at the end.
        if (writer.getVersion().isAtLeast(DocumentVersion.WithMLeaderStyleVersion)) {
            writer.write(179, flags);
        }
        writer.write(170, contentType.ordinal());
        writer.write(171, drawOrder.ordinal());
        writer.write(172, headOrder.ordinal());
        writer.writeInt(90, maxLeaderSegments);
        writer.write(40, firstSegmentAngle.getValue());
        writer.write(41, secondSegmentAngle.getValue());
        writer.write(173, leaderLineType.ordinal());

        writer.writeInt(91, lineWeight.getEncodedValue());
        // The text style must not be null here, since it is written without a null default, unlike
        // 341 and 343.
        writer.write(340, textStyle);
        writer.writeInt(92, blockConnectionType);
        writer.write(290, annotative);
        writer.write(42, landingGap);
        writer.write(291, dogleg);
        writer.write(43, doglegLength);
        writer.write(3, description);
        writer.write(341, leaderLineObject, null);
        // A text height of 0.0 counts as the default for this code.
        writer.write(44, textHeight, 0.0);

        writer.write(300, defaultTextContent);
        writer.write(342, mTextStyle);
        writer.write(174, leftAttachment.ordinal());
        writer.write(178, rightAttachment.ordinal());
        writer.write(175, textDirection.ordinal());
        writer.write(176, textAlignment.ordinal());
        writer.writeInt(93, borderLineWeight.getEncodedValue());
        writer.write(45, textGap);
        writer.write(292, textBorder);
        writer.write(297, textFrame);

        writer.write(46, blockScale);
        writer.write(343, blockObject, null);
        writer.writeInt(94, blockLineWeight.getEncodedValue());
        writer.write(47, contentOffset.getX());
        writer.write(49, contentOffset.getY());
        writer.write(140, contentOffset.getZ());
        writer.write(293, blockScaleEnabled);
        writer.write(141, landingAngle.getValue());
        writer.write(294, blockRotationEnabled);

        writer.write(177, textContentMode.ordinal());
        writer.write(142, breakSize);
        writer.write(295, overwritePropertyValue);
        writer.write(296, alwaysAlignText);
        writer.write(143, landingDistance);

        // These codes only exist from WithMLeaderStyleVersion on, and 298 needs the later
        // WithUnlockedCallout version as well.
        if (writer.getVersion().isAtLeast(DocumentVersion.WithMLeaderStyleVersion)) {
            writer.write(271, attachmentDirection.ordinal());
            writer.write(272, topAttachment.ordinal());
            writer.write(273, bottomAttachment.ordinal());
            if (writer.getVersion().isAtLeast(DocumentVersion.WithUnlockedCallout)) {
                writer.write(298, unlockedCallout);
            }
        }
        writeTrailer(writer);
    }

    /**
     * Sets the 'flags' value.
     * @param flags the flags
     */
    public void setFlags(final int flags) {
        this.flags = (short) flags;
    }

    /**
     * Sets the style name.
     *
     * @param styleName the style name
     */
    @Deprecated
    public void setStyleName(final String styleName) {
        rename(styleName);
    }

    /**
     * Sets the description of the style.
     *
     * @param description the description
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Checks whether the given name clashes with another style.
     *
     * @param name a potential new name
     * @return <code>true</code> if the name is already taken
     */
    @Override
    public boolean isClashingWith(final String name) {
        // Names only have to be unique inside the ACAD_MLEADERSTYLE dictionary.
        return isNameTaken(getDrawing(), "ACAD_MLEADERSTYLE", name);
    }

    /**
     * Gets the draw order of leader and content.
     * @return the order
     */
    public LeaderOrder getDrawOrder() {
        return drawOrder;
    }

    /**
     * Sets the draw order of leader and content.
     * @param drawOrder the order
     */
    public void setDrawOrder(final LeaderOrder drawOrder) {
        this.drawOrder = drawOrder;
    }

    /**
     * Gets the draw order of the leader's head and tail.
     * @return the order
     */
    public HeadOrder getHeadOrder() {
        return headOrder;
    }

    /**
     * Sets the draw order of the leader's head and tail.
     * @param headOrder the order
     */
    public void setHeadOrder(final HeadOrder headOrder) {
        this.headOrder = headOrder;
    }

    /**
     * Sets the maximum number of points defining a leader.
     * @param maxLeaderSegments the maximum number of points
     */
    public void setMaxLeaderSegments(final int maxLeaderSegments) {
        this.maxLeaderSegments = maxLeaderSegments;
    }

    /**
     * Sets the angle of the first leader segment.
     * @param firstSegmentAngle the angle
     */
    public void setFirstSegmentAngle(final Angle firstSegmentAngle) {
        this.firstSegmentAngle = firstSegmentAngle;
    }

    /**
     * Sets the angle of the second leader segment.
     * @param secondSegmentAngle the angle
     */
    public void setSecondSegmentAngle(final Angle secondSegmentAngle) {
        this.secondSegmentAngle = secondSegmentAngle;
    }

    /**
     * Sets the landing gap.
     * @param landingGap the distance
     */
    public void setLandingGap(final double landingGap) {
        this.landingGap = landingGap;
    }

    /**
     * Sets the default text content.
     * @param textContent the default text
     */
    public void setDefaultTextContent(final String textContent) {
        this.defaultTextContent = textContent;
    }

    /**
     * Sets the text gap.
     * @param textGap the text gap
     */
    public void setTextGap(final double textGap) {
        this.textGap = textGap;
    }

    /**
     * Sets the 'text frame' flag.
     * @param textFrame the 'text frame' flag
     */
    public void setTextFrame(final boolean textFrame) {
        this.textFrame = textFrame;
    }

    /**
     * Sets the scale factor of the block content.
     * @param blockScale the scale factor
     */
    public void setBlockScale(final double blockScale) {
        this.blockScale = blockScale;
    }

    /**
     * Sets the 'block scale enabled' flag.
     * @param blockScaleEnabled <code>true</code> if the block will be scaled
     */
    public void setBlockScaleEnabled(final boolean blockScaleEnabled) {
        this.blockScaleEnabled = blockScaleEnabled;
    }

    /**
     * Sets the 'block rotation enabled' flag.
     * @param blockRotationEnabled <code>true</code> if rotation of the block is allowed
     */
    public void setBlockRotationEnabled(final boolean blockRotationEnabled) {
        this.blockRotationEnabled = blockRotationEnabled;
    }

    /**
     * Gets the break size.
     * @return the (current) break size
     */
    public double getBreakSize() {
        return breakSize;
    }

    /**
     * Sets the break size.
     * @param breakSize the new break size
     */
    public void setBreakSize(final double breakSize) {
        this.breakSize = breakSize;
    }

    /**
     * Sets the "overwrite property value" flag.
     * @param overwritePropertyValue the "overwrite property value" flag
     */
    public void setOverwritePropertyValue(final boolean overwritePropertyValue) {
        this.overwritePropertyValue = overwritePropertyValue;
    }

    /**
     * Gets the "always align text" flag.
     * @return the "always align text" flag
     */
    public boolean isAlwaysAlignText() {
        return alwaysAlignText;
    }

    /**
     * Sets the "always align text" flag.
     * @param alwaysAlignText the "always align text" flag
     */
    public void setAlwaysAlignText(final boolean alwaysAlignText) {
        this.alwaysAlignText = alwaysAlignText;
    }

    /**
     * Sets the landing distance.
     * @param landingDistance the landing distance
     */
    public void setLandingDistance(final double landingDistance) {
        this.landingDistance = landingDistance;
    }

    /**
     * Gets the "unlocked callout" flag.
     * @return the "unlocked callout" flag
     */
    public boolean isUnlockedCallout() {
        return unlockedCallout;
    }

    /**
     * Sets the "unlocked callout" flag.
     * @param unlockedCallout the "unlocked callout" flag
     */
    public void setUnlockedCallout(final boolean unlockedCallout) {
        this.unlockedCallout = unlockedCallout;
    }

    /**
     * Gets the type of the leader content object.
     * @return the content type
     */
    public LeaderType getContentType() {
        return contentType;
    }

    /**
     * Sets the type of the leader content object.
     * @param contentType the content type
     */
    public void setContentType(final LeaderType contentType) {
        this.contentType = contentType;
    }

    /**
     * Gets the type of leader line drawn for this style.
     * @return The leader line type
     */
    public LeaderLineType getLeaderLineType() {
        return leaderLineType;
    }

    /**
     * Sets the type of leader line drawn for this style.
     * @param leaderLineType The leader line type
     */
    public void setLeaderLineType(final LeaderLineType leaderLineType) {
        this.leaderLineType = leaderLineType;
    }

    /**
     * Gets the leader line's color.
     * @return The leader line's color
     */
    public AciColor getLineWeight() {
        return lineWeight;
    }

    /**
     * Sets the leader line's color.
     * @param lineWeight The leader line's color
     */
    public void setLineWeight(final AciColor lineWeight) {
        this.lineWeight = lineWeight;
    }

    /**
     * Gets the style referenced by group code 340.
     * @return The style
     */
    public TextStyle getTextStyle() {
        return textStyle;
    }

    /**
     * Sets the style referenced by group code 340.
     * @param textStyle The style
     */
    public void setTextStyle(final TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    /**
     * Gets the block connection type.
     * @return The block connection type
     */
    public short getBlockConnectionType() {
        return blockConnectionType;
    }

    /**
     * Sets the block connection type.
     * @param blockConnectionType The block connection type
     */
    public void setBlockConnectionType(final short blockConnectionType) {
        this.blockConnectionType = blockConnectionType;
    }

    /**
     * Gets the 'annotative' flag.
     * @return which indicates that the multileader is annotative
     */
    public boolean isAnnotative() {
        return annotative;
    }

    /**
     * Sets the 'annotative' flag.
     * @param annotative which indicates that the multileader is annotative
     */
    public void setAnnotative(final boolean annotative) {
        this.annotative = annotative;
    }

    /**
     * Tells whether leaders of this style end in a landing; this is the flag of group 290, which
     * this class keeps in {@code annotative}.
     * @return the landing flag
     */
    public boolean isLandingEnabled() {
        return annotative;
    }

    /**
     * Gets the 'dogleg' flag.
     * @return the 'dogleg' flag
     */
    public boolean isDogleg() {
        return dogleg;
    }

    /**
     * Sets the 'dogleg' flag.
     * @param dogleg the 'dogleg' flag
     */
    public void setDogleg(final boolean dogleg) {
        this.dogleg = dogleg;
    }

    /**
     * Gets the dogleg length.
     * @return the length
     */
    public double getDoglegLength() {
        return doglegLength;
    }

    /**
     * Sets the dogleg length.
     * @param doglegLength the length
     */
    public void setDoglegLength(final double doglegLength) {
        this.doglegLength = doglegLength;
    }

    /**
     * Gets the handle of the leader line object, possibly {@code null}.
     * @return the leader line object
     */
    public Handle getLeaderLineObject() {
        return leaderLineObject;
    }

    /**
     * Sets the handle of the leader line object.
     *
     * @param leaderLineObject the leader line object
     */
    public void setLeaderLineObject(final Handle leaderLineObject) {
        this.leaderLineObject = leaderLineObject;
    }

    /**
     * Gets the text height.
     * @return the text height
     */
    public double getTextHeight() {
        return textHeight;
    }

    /**
     * Sets the text height.
     * @param textHeight the text height
     */
    public void setTextHeight(final double textHeight) {
        this.textHeight = textHeight;
    }

    /**
     * Gets the mtext style for use when the leader content is mtext.
     * @return the style
     */
    public TextStyleRecord getMTextStyle() {
        return mTextStyle;
    }

    /**
     * Sets the mtext style for use when the leader content is mtext.
     * @param style the style
     */
    public void setMTextStyle(final TextStyleRecord style) {
        this.mTextStyle = style;
    }

    /**
     * Gets the left text attachment mode.
     * @return the mode
     */
    public TextAttachment getLeftAttachment() {
        return leftAttachment;
    }

    /**
     * Sets the left text attachment mode.
     * @param mode the mode
     */
    public void setLeftAttachment(final TextAttachment mode) {
        this.leftAttachment = mode;
    }

    /**
     * Gets the right text attachment mode.
     * @return the mode
     */
    public TextAttachment getRightAttachment() {
        return rightAttachment;
    }

    /**
     * Sets the right text attachment mode.
     * @param mode the mode
     */
    public void setRightAttachment(final TextAttachment mode) {
        this.rightAttachment = mode;
    }

    /**
     * Gets the text direction  mode.
     * @return the direction mode
     */
    public TextDirection getTextDirection() {
        return textDirection;
    }

    /**
     * Sets the text direction  mode.
     * @param direction the direction mode
     */
    public void setTextDirection(final TextDirection direction) {
        this.textDirection = direction;
    }

    /**
     * Gets the text alignment mode.
     * @return the alignment mode
     */
    public TextAlignment getTextAlignment() {
        return textAlignment;
    }

    /**
     * Sets the text alignment mode.
     * @param alignment the alignment mode
     */
    public void setTextAlignment(final TextAlignment alignment) {
        this.textAlignment = alignment;
    }

    /**
     * Gets the color of the text border.
     * @return the border color
     */
    public AciColor getBorderLineWeight() {
        return borderLineWeight;
    }

    /**
     * Sets the color of the text border.
     * @param color the color
     */
    public void setBorderLineWeight(final AciColor color) {
        this.borderLineWeight = color;
    }

    /**
     * Gets the 'text border' flag.
     * @return the 'text border' flag
     */
    public boolean isTextBorder() {
        return textBorder;
    }

    /**
     * Sets the 'text border' flag.
     * @param textBorder the 'text border' flag
     */
    public void setTextBorder(final boolean textBorder) {
        this.textBorder = textBorder;
    }

    /**
     * Gets the handle of the Block object.
     * @return the Block object
     */
    public Handle getBlockObject() {
        return blockObject;
    }

    /**
     * Sets the handle of the Block object.
     * @param blockObject the Block object
     */
    public void setBlockObject(final Handle blockObject) {
        this.blockObject = blockObject;
    }

    /**
     * Gets the block content color.
     * @return the block content color
     */
    public AciColor getBlockLineWeight() {
        return blockLineWeight;
    }

    /**
     * Sets the block content color.
     * @param blockLineWeight the block content color
     */
    public void setBlockLineWeight(final AciColor blockLineWeight) {
        this.blockLineWeight = blockLineWeight;
    }

    /**
     * Gets the content offset.
     * @return the offset
     */
    public Vector3D getContentOffset() {
        return contentOffset;
    }

    /**
     * Sets the content offset.
     * @param offset the offset
     */
    public void setContentOffset(final Vector3D offset) {
        this.contentOffset = offset;
    }

    /**
     * Gets the angle of the landing segment.
     * @return the angle
     */
    public Angle getLandingAngle() {
        return landingAngle;
    }

    /**
     * Sets the angle of the landing segment.
     * @param angle the angle
     */
    public void setLandingAngle(final Angle angle) {
        this.landingAngle = angle;
    }

    /**
     * Gets the text content mode.
     * @return the mode
     */
    public TextContentMode getTextContentMode() {
        return textContentMode;
    }

    /**
     * Sets the text content mode.
     * @param mode the mode
     */
    public void setTextContentMode(final TextContentMode mode) {
        this.textContentMode = mode;
    }

    /**
     * Gets the text attachment direction.
     *
     * @return the direction
     */
    public AttachmentDirection getAttachmentDirection() {
        return attachmentDirection;
    }

    /**
     * Sets the text attachment direction.
     *
     * @param direction the direction
     */
    public void setAttachmentDirection(final AttachmentDirection direction) {
        this.attachmentDirection = direction;
    }

    /**
     * Gets the top text attachment position.
     * @return the attachment position
     */
    public TextAttachment getTopAttachment() {
        return topAttachment;
    }

    /**
     * Sets the top text attachment position.
     * @param position the attachment position
     */
    public void setTopAttachment(final TextAttachment position) {
        this.topAttachment = position;
    }

    /**
     * Gets the bottom text attachment position.
     * @return the attachment position
     */
    public TextAttachment getBottomAttachment() {
        return bottomAttachment;
    }

    /**
     * Sets the bottom text attachment position.
     * @param position the attachment position
     */
    public void setBottomAttachment(final TextAttachment position) {
        this.bottomAttachment = position;
    }

    /**
     * Gets the text justification derived from the text alignment.
     * @return the justification
     */
    public TextJustification getTextJustification() {
        // Alignments outside Left, Center and Right fall back to centred justification.
        switch (textAlignment) {
            case Left:
                return TextJustification.Left;
            case Center:
                return TextJustification.Center;
            case Right:
                return TextJustification.Right;
            default:
                return TextJustification.Center;
        }
    }

    /**
     * Creates the default MLeader style.
     * @param drawing the drawing
     * @return the MLeader style
     */
    static MLeaderStyle createDefault(final Drawing drawing) {
        final MLeaderStyle style = new MLeaderStyle(drawing);
        // The deprecated setter is called here, and it passes straight through to setName.
        style.setStyleName("Standard");
        return style;
    }

    protected CopyTarget createObject(final Drawing drawing) {
        return createEmpty(drawing);
    }

    @Override
    public MLeaderStyle createEntity(final Drawing blockReference) {
        return createOverride(blockReference);
    }
}
