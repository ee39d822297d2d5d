/*
 * Base for dimension entities: it holds the fields every dimension shares, parses them by group
 * code in readDouble, readShort and readString, and writes them back in an order that depends on
 * the target version. Drawing is delegated to a referenced block placed by getBlockTransform.
 * onActivate counts a style reference, registers the block in the drawing (renaming it on a name
 * clash) and, while live editing, adds listeners for styles and blocks; onDeactivate releases
 * these. Subclasses supply the dimension type, type name and a per-scale context map, which
 * getAssociatedObjects turns into scaled block entries. Nested enums map each type to a subclass
 * name and factory, and each reference flag to a bit of group 70.
 */
package de.torrino.ac.database;

import de.torrino.util.BitFlags;
import java.util.ArrayList;
import java.util.function.Consumer;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.DimensionContext;
import de.torrino.i18n.Messages;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

import unnamed.Angle;
import unnamed.ContextMap;
import unnamed.Countable;
import unnamed.Geometries;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * A base class for all dimension entities.
 */
public abstract class DimensionBase<T extends DimensionBase<T>> extends Entity<T> {
    // 280 - version number (2010+)

    private short styleFlags;

    // 10/20/30 point - definition point
    private Point3 definitionPoint = Point3.ORIGIN;

    // 11/21 point - text mid point

    private PlanePoint textCenterPoint = PlanePoint.ORIGIN;

    // 2 - block name

    private BlockBegin block;

    // 3 - style name
    private DimStyle style;

    // 70 - detail flags

    private Iterables<DimensionReferenceFlag> referenceFlags;

    // 1 - text (user specified)
    private String text;

    // 51 - horizontal direction

    private Angle horizontal;

    // 53 - text rotation

    private Angle textRotation;

    /**
     * Used as the axis frame in getBlockTransform; copyFrom takes it through copy().
     */
    private Vector3D normal;

    // 54 - rotation

    private Angle rotation;

    // 71 - attachment point

    private MTextEntity.Attachment attachment;

    // 72 - lineSpacingStyle

    private SpacingSource.LineSpacingStyle spacing;

    // 41 - lineSpacingFactor

    private double lineSpacingFactor;

    // 42 - actual measurement

    private double actualMeasure;

    // 73/74/75 - background/frame/leader

    private boolean hasBackground;

    private boolean hasFrame;

    private boolean hasLeader;

    // 12/22/32 - insert point

    private Point3 insertPoint;

    /**
     * The defaults set here: style is looked up by the name STANDARD, flags start as
     * DEFAULT_FLAGS, and angles are zero. The block stays null until group 2 or setBlock assigns
     * one.
     */
    protected DimensionBase(Drawing drawing) {
        super(drawing);

        style = drawing.findDimStyle("STANDARD");
        referenceFlags = DimensionReferenceFlag.DEFAULT_FLAGS;
        text = "";
        horizontal = Angle.ZERO;
        textRotation = Angle.ZERO;
        normal = Vector3D.DEFAULT_NORMAL;
        rotation = Angle.ZERO;
        attachment = MTextEntity.Attachment.TopLeft;
        spacing = SpacingSource.LineSpacingStyle.AtLeast;
        lineSpacingFactor = 1.0;
        insertPoint = Point3.ORIGIN;
    }

    @Override
    protected void copyFrom(CopyTarget<?> itemToCopy, DatabaseSession session) {
        super.copyFrom(itemToCopy, session);

        // Raw cast: the copy source must be a DimensionBase, or a ClassCastException is thrown.
        DimensionBase other = (DimensionBase) itemToCopy;

        // Points are taken through mutableCopy and resolve, the same way the setters take them.
        definitionPoint = other.definitionPoint.mutableCopy();
        textCenterPoint = other.textCenterPoint.resolve();

        // The block is cloned with SeparateCreate and the style with SharedCreate. Each callback
        // assigns this dimension's field once the clone exists.
        block = cloneIfNotNull(other.block, session, DatabaseSession.CreateMode.SeparateCreate, newBlock -> block = newBlock);
        style = cloneIfNotNull(other.style, session, DatabaseSession.CreateMode.SharedCreate, newStyle -> style = newStyle);

        // The flag set, text, angles and enum values are assigned directly; only the normal goes
        // through copy().
        referenceFlags = other.referenceFlags;
        text = other.text;
        horizontal = other.horizontal;
        textRotation = other.textRotation;
        normal = other.normal.copy();
        rotation = other.rotation;
        attachment = other.attachment;
        spacing = other.spacing;
        lineSpacingFactor = other.lineSpacingFactor;
        actualMeasure = other.actualMeasure;

        hasBackground = other.hasBackground;
        hasFrame = other.hasFrame;
        hasLeader = other.hasLeader;

        insertPoint = other.insertPoint.mutableCopy();
    }

    public void setStyleFlags(short styleFlags) {
        this.styleFlags = styleFlags;
    }

    public void setDefinitionPoint(Point3 definitionPoint) {
        this.definitionPoint = definitionPoint.mutableCopy();
    }

    public void setTextCenterPoint(PlanePoint textCenterPoint) {
        this.textCenterPoint = textCenterPoint.resolve();
    }

    public Iterables<DimensionReferenceFlag> getReferenceFlags() {
        return referenceFlags;
    }

    public void setReferenceFlags(Iterables<DimensionReferenceFlag> flags) {
        this.referenceFlags = flags;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setHorizontal(Angle horizontal) {
        this.horizontal = horizontal;
    }

    public void setTextRotation(Angle textRotation) {
        this.textRotation = textRotation;
    }

    public void setNormal(Vector3D normal) {
        this.normal = normal;
    }

    public void setRotation(Angle rotation) {
        this.rotation = rotation;
    }

    public void setAttachment(MTextEntity.Attachment attachment) {
        this.attachment = attachment;
    }

    public void setSpacing(SpacingSource.LineSpacingStyle spacing) {
        this.spacing = spacing;
    }

    public void setLineSpacingFactor(double lineSpacingFactor) {
        this.lineSpacingFactor = lineSpacingFactor;
    }

    public BlockBegin getBlock() {
        return block;
    }

    public void setBlock(BlockBegin block) {
        this.block = block;
    }

    public void setStyle(DimStyle style) {
        this.style = style;
    }

    public double getActualMeasure() {
        return actualMeasure;
    }

    public void setActualMeasureValue(double d) {
        this.actualMeasure = d;
    }

    public void setHasBackground(boolean hasBackground) {
        this.hasBackground = hasBackground;
    }

    public void setHasFrame(boolean hasFrame) {
        this.hasFrame = hasFrame;
    }

    public void setHasLeader(boolean hasLeader) {
        this.hasLeader = hasLeader;
    }

    public void setInsertPoint(Point3 insertPoint) {
        this.insertPoint = insertPoint.mutableCopy();
    }

    /**
     * Composed as the insert-point translation times the entity transform, times the rotation from
     * group 54, times the axis frame built from the normal. drawWith uses this in place of the
     * transform it is given.
     */
    public Transform getBlockTransform() {
        return Geometries
            .translation(insertPoint)
            .multiply(getTransformOrIdentity())
            .multiply(Geometries.rotationFrom(rotation))
            .multiply(Geometries.fromAxes(normal.getX(), normal.getY(), normal.getZ()))
            ;
    }

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext q) {
        // Each coordinate group sets one axis through AxisScaling.withCoordinate; for example,
        // group 20 sets the Y of the definition point and leaves X and Z unchanged.
        switch (groupCode) {
            case 10: case 20: case 30:
                definitionPoint = AxisScaling.withCoordinate(definitionPoint, groupCode, value);
                return true;
            case 11: case 21:
                textCenterPoint = AxisScaling.withCoordinate(textCenterPoint, groupCode, value);
                return true;
            case 12: case 22: case 32:
                insertPoint = AxisScaling.withCoordinate(insertPoint, groupCode, value);
                return true;
            // Group 31 is stored as the shared elevation. writeDxf uses that elevation as the Z of
            // both the text center (11) and the insert point (12), so a Z read from group 32 is
            // not what gets written.
            case 31:
                elevation = value;
                markElevationSet();
                return true;
            case 41:
                lineSpacingFactor = value;
                return true;
            case 42:
                actualMeasure = value;
                return true;
            case 51:
                horizontal = Angle.of(value);
                return true;
            case 53:
                textRotation = Angle.of(value);
                return true;
            case 54:
                rotation = Angle.of(value);
                return true;
            // Groups not handled here go to the superclass; the return value tells the caller
            // whether the group was consumed.
            default:
                return super.readDouble(groupCode, value, q);
        }
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext q) {
        switch (groupCode) {
            case 71:
                // fromCode receives the constructor's default as its second argument, the same as
                // for group 72.
                this.attachment = MTextEntity.Attachment.fromCode(value, MTextEntity.Attachment.TopLeft);
                return true;
            case 72:
                this.spacing = SpacingSource.LineSpacingStyle.fromCode(value, SpacingSource.LineSpacingStyle.AtLeast);
                return true;
            case 73:
                // Any nonzero short counts as true, for groups 73 to 75 alike.
                this.hasBackground = value != 0;
                return true;
            case 74:
                this.hasFrame = value != 0;
                return true;
            case 75:
                this.hasLeader = value != 0;
                return true;
            case 280:
                // Group 280 is stored in styleFlags and written back only for V2010 and later.
                styleFlags = value;
                return true;
            default:
                return super.readShort(groupCode, value, q);
        }
    }

    @Override
    public boolean readString(short groupCode, String value, ParseContext q) {
        switch (groupCode) {
            case 1:
                this.text = value;
                return true;
            case 2:
                // The name is trimmed before the lookup. If no block by that name is known yet,
                // the lookup is repeated through the parse context's deferral, and whatever it
                // returns then is stored, which may still be null.
                final String blockName = value.trim();
                block = getDrawing().getBlock(blockName);
                if (block == null) {
                    // the block may not be read yet, so resolve it later
                    q.defer(() -> block = getDrawing().getBlock(blockName));
                }
                return true;
            case 3:
                // Replaces the constructor's STANDARD lookup with the style named in the file.
                this.style = getDrawing().findDimStyle(value);
                return true;
            default:
                return super.readString(groupCode, value, q);
        }
    }

    @Override
    public boolean readInt(short groupCode, int value, ParseContext q) {
        return super.readInt(groupCode, value, q);
    }

    @Override
    public boolean readLong(short groupCode, long l, ParseContext q) {
        return super.readLong(groupCode, l, q);
    }

    protected int computeTypeCode() {
        // & binds tighter than |, so this is (ordinal & 0xF) | flag mask. The low four bits carry
        // the DimensionType ordinal, e.g. Aligned gives 1, so reordering the enum constants
        // changes the written type code.
        return getDimensionType().ordinal() & 0xF | getReferenceFlags().toBitMask().intValue();
    }

    @Override
    public void writeDxf(TrackingWriter tw) {
        // Decides where writeUpwardDir output goes: before groups 71 and 72 for older versions,
        // after 73 to 75 for R13 and later.
        final boolean isR13OrLater = tw.getVersion().isR13OrLater();

        writeEntity(tw, "AcDbDimension");
        if (tw.getVersion().isAtLeast(DocumentVersion.V2010)) {
            // 280 - the version number
            tw.write(280, styleFlags);
        }

        // 2 - name of the block containing the dimension entities
        if (block != null) {
            // Without a block, group 2 is left out entirely.
            tw.write(2, block.getName());
        }

        // 10/20/30 - defining point
        tw.write(10, definitionPoint, null);

        // 11/21 - text center point
        tw.write(11, new Point3Impl(textCenterPoint.getX(), textCenterPoint.getY(), elevation));

        // 70 - dimension type bits
        tw.write(70, computeTypeCode());

        // For versions before R13 the upward direction follows group 70 directly.
        if (!isR13OrLater) {
            writeUpwardDir(tw);
        }

        // Groups 71, 72, 41 and 42 are written only from V2000 on; collectProperties shows the
        // same four fields under the same version test.
        if (tw.getVersion().isAtLeast(DocumentVersion.V2000)) {
            // 71 - attachment point code
            tw.write(71, attachment.getCode(), 1);

            // 72 - spacing type code
            tw.write(72, spacing.getCode(), 1);

            // 41 - line spacing factor
            tw.write(41, lineSpacingFactor, 1.0);

            // 42 - actual measurement/value
            tw.write(42, getActualMeasure(), 0.0);
        }

        // 1 - text of entity
        tw.write(1, this.text);

        // 53 - text rotation
        tw.write(53, textRotation, 0.0);

        // 51 - horizontal direction
        tw.write(51, horizontal, 0.0);

        // The background, frame and leader flags are written only from V2007 on.
        if (tw.getVersion().isAtLeast(DocumentVersion.V2007)) {
            // 73/74/75 for background fill, frame, and leader flag
            tw.write(73, hasBackground);
            tw.write(74, hasFrame);
            tw.write(75, hasLeader);
        }

        if (isR13OrLater) {
            writeUpwardDir(tw);
        }

        // 3 - style name
        if (style != null) {
            // Without a style, group 3 is omitted.
            tw.write(3, style.getName());
        }

        // 12/22/32 - insert point
        tw.write(12, new Point3Impl(insertPoint.getX(), insertPoint.getY(), elevation), Point3.ORIGIN);
    }

    /**
     * Output comes only from the referenced block, placed with getBlockTransform rather than the
     * transform passed in. Without a block nothing is drawn.
     */
    @Override
    public void drawWith(Sink3D sink, Transform transform, CompletionMode mode, boolean withEntities) {
        if (block != null) {
            block.drawWith(sink, getBlockTransform(), mode, withEntities);
        }
    }

    public abstract DimensionType getDimensionType();

    @Override
    public void collectProperties(Consumer<Property> tgt) {
        super.collectProperties(tgt);

        final StringBuilder typeInfo = new StringBuilder();
        final DimensionType dtype = getDimensionType();

        // The switch has no default branch, so a DimensionType constant added later contributes no
        // type text here.
        switch (dtype) {
            case Standard:
                typeInfo.append(Messages.get("valDIM_TYPE_STANDARD"));
                break;
            case Aligned:
                typeInfo.append(Messages.get("valDIM_TYPE_ALIGNED"));
                break;
            case Angular:
                typeInfo.append(Messages.get("valDIM_TYPE_ANGULAR"));
                break;
            case Diameter:
                typeInfo.append(Messages.get("valDIM_TYPE_DIAMETER"));
                break;
            case Radius:
                typeInfo.append(Messages.get("valDIM_TYPE_RADIUS"));
                break;
            case Angular3Point:
                typeInfo.append(Messages.get("valDIM_TYPE_ANGULAR_3POINT"));
                break;
            case Ordinate:
                typeInfo.append(Messages.get("valDIM_TYPE_ORDINATE"));
        }

        // Details are appended with " / " separators. For example, an Ordinate dimension with
        // SingleReference and OrdinateX set reads as its type text, then the single-reference
        // text, then the X text. An Ordinate without OrdinateX always shows Y.
        if (referenceFlags.contains(DimensionReferenceFlag.SingleReference)) {
            typeInfo.append(" / ").append(Messages.get("valDIM_SINGLE_REF"));
        }
        if (dtype == DimensionType.Ordinate) {
            typeInfo.append(" / ").append(Messages.get(referenceFlags.contains(DimensionReferenceFlag.OrdinateX) ? "valDIM_ORDINATE_X" : "valDIM_ORDINATE_Y"));
        }
        if (referenceFlags.contains(DimensionReferenceFlag.UserDefinedTextPosition)) {
            typeInfo.append(" / ").append(Messages.get("valDIM_USER_TEXT_POS"));
        }

        tgt.accept(PropertyFactory.createCoded("infDIMtype", typeInfo.toString(), 70));
        tgt.accept(PropertyFactory.createElementCoded("infDIMdefinitionPoint", definitionPoint, 10));
        // As in writeDxf, the text center gets the elevation as its Z.
        tgt.accept(PropertyFactory.createElementCoded("infDIMtextCenterPoint", new Point3Impl(textCenterPoint.getX(), textCenterPoint.getY(), elevation), 11));
        tgt.accept(PropertyFactory.createElementCoded("infDIMinsertPoint", insertPoint, 12));

        if (block != null) {
            tgt.accept(PropertyFactory.createGroupedSingle("infDIMblockName", block.getName(), block, 2));
        }
        if (style != null) {
            tgt.accept(PropertyFactory.createGroupedSingle("infDIMstyleName", style.getName(), style, 3));
        }

        tgt.accept(PropertyFactory.createCoded("infDIMtext", text, 1));
        tgt.accept(PropertyFactory.createCoded("infDIMhorizontal", horizontal, 51));
        tgt.accept(PropertyFactory.createCoded("infDIMtextRot", textRotation, 53));

        // This test uses the drawing's DXF version, not a writer's version.
        if (getDxfVersion().isAtLeast(DocumentVersion.V2000)) {
            tgt.accept(PropertyFactory.createCoded("infMTEXTattach", attachment.getDisplayName(), 71));
            tgt.accept(PropertyFactory.createCoded("infMTEXTspacing", spacing.getDisplayName(), 72));
            tgt.accept(PropertyFactory.createCoded("infDIMlineSpacingFactor", Double.valueOf(lineSpacingFactor), 41));
            tgt.accept(PropertyFactory.createCoded("infDIMactualMeasure", Double.valueOf(actualMeasure), 42));
        }
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion feature) {
        return false;
    }

    @Override
    public String getDxfName() {
        return "DIMENSION";
    }

    @Override
    public String getClassName() {
        return "AcDbDimension";
    }

    public abstract String getTypeName();

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.DIMENSION;
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> tgt, S user) {
        tgt.visit(this, user);
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        // Counted here and released by removeReference in onDeactivate.
        if (style != null) {
            style.addReference();
        }

        final Drawing drawing = getDrawing();
        if (block != null) {
            // If the block is not yet active, it is added to the drawing. A different block
            // already holding the name forces a rename to a generated name with prefix D; if that
            // holder is this very block, nothing is added.
            block.detachBlockRecord();
            if (!block.isActive()) {
                final BlockBegin existing = drawing.getBlock(block.getName());

                if (existing != null) {
                    if (existing != block) {
                        // name clash with another block: use a generated name
                        block.rename(drawing.getOrCreateBlocks().getBlockIndex().nextName("D"));
                        drawing.addBlock(block);
                    }
                } else {
                    drawing.addBlock(block);
                }
            }
        }
        // While live editing, the listeners keep the style valid. A removed style falls back to
        // "STANDARD", and a replaced one is swapped for its replacement.
        if (getDrawing().isLiveEditing()) {
            // getKey returns this dimension, which is the key that onDeactivate passes to
            // removeListener. The added-item callback does nothing.
            drawing.getTables().getDimStyles().addListener(new CollectionListener<DimStyle>() {
                @Override
                public void onItemAdded(ObservableCollection<? extends DimStyle> collection, DimStyle dimStyle) {
                }

                @Override
                public void onItemRemoved(ObservableCollection<? extends DimStyle> collection, DimStyle dimStyle) {
                    if (dimStyle == style) {
                        style = drawing.findDimStyle("STANDARD");
                    }
                }

                @Override
                public void onItemReplaced(ObservableCollection<? extends DimStyle> collection, DimStyle oldStyle, DimStyle newStyle) {
                    if (oldStyle == style) {
                        setStyle(newStyle);
                    }
                }

                @Override
                public Object getKey() {
                    return DimensionBase.this;
                }
            });

            // Only the removal of this dimension's own block triggers anything. The block field is
            // read when the event arrives, so a block reassigned after activation is the one
            // compared.
            drawing.getOrCreateBlocks().addListener(new ObjectListener<BlockBegin>() {
                @Override
                public void onObjectAdded(ObjectContainer<? extends BlockBegin> collection, BlockBegin blockBegin) {

                }

                @Override
                public void onObjectRemoved(ObjectContainer<? extends BlockBegin> collection, BlockBegin blockBegin) {
                    final BlockBegin myBlock = DimensionBase.this.block;

                    if (blockBegin == myBlock) {
                        DimensionBase.this.canBeAdded();
                    }
                }

                @Override
                public void onObjectReplaced(ObjectContainer<? extends BlockBegin> collection, BlockBegin oldObject, BlockBegin newObject) {

                }

                @Override
                public Object getOwner() {
                    return DimensionBase.this;
                }
            });
        }
    }

    /**
     * This undoes onAttach in reverse order: the block record is reattached and the block listener
     * removed, then the style reference is released. The superclass runs last here and first in
     * onAttach.
     */
    @Override
    protected void onDeactivate() {
        if (getDrawing().isLiveEditing()) {
            getDrawing().getTables().getDimStyles().removeListener(this);
        }

        if (block != null) {
            block.attachBlockRecord();
            // Reattaches the block record and asks the block container to drop this dimension's
            // record, mirroring the detach and registration done in onActivate.
            getDrawing().getOrCreateBlocks().removeBlockRecord(this);
        }
        if (style != null) {
            removeReference(style);
        }
        super.onDeactivate();
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    /**
     * Returns the context map.
     *
     * @return the context map
     */
    public abstract ContextMap<Scale, ? extends DimensionContext<?>> getContextMap();

    /**
     * Returns null for non-annotative dimensions. Without a current scale, a dirty dimension whose
     * layer has a link and which has a block gets two entries; every other case returns null.
     */
    public Countable<ScaledValue<T, BlockBegin>> getAssociatedObjects() {
        if (!isAnnotative()) {
            return null;
        }
        @SuppressWarnings("unchecked")
        final T self = (T) this;

        Scale scale = getCurrentScale();

        if (scale == null) {
            if (isDirty()) {
                DbRecord.LayerLink link = getLayer().getLayerLink();
                BlockBegin bb = getBlock();
                if (link != null && bb != null) {
                    return Countable.of(
                        new ScaledValue<>(self, link.getLayer(), bb),
                        new ScaledValue<>(self, link.getLayer(), link.getOwner(), link.getOwner(), Point3.UNDEFINED, bb)
                    );
                }
            }
            return null;
        }

        ContextMap<Scale, ? extends DimensionContext<?>> map = getContextMap();

        final ArrayList<ScaledValue<T, BlockBegin>> values;

        // For an always-visible dimension, the current scale's own context block comes first; the
        // capacity map.size() + 1 leaves room for that extra entry.
        if (isAlwaysVisible()) {
            values = new ArrayList<>(map.size() + 1);
            DimensionContext<?> context = map.get(scale);
            // Precondition: the context map must hold an entry for the current scale.
            assert context != null;
            BlockBegin block = context.getBlock();
            if (block != null) {
                values.add(new ScaledValue<>(self, block));
            }
        } else {
            values = new ArrayList<>(map.size());
        }

        // One entry per context-map entry, built only when that context has a block. The array is
        // trimmed afterwards because entries without a block may leave it short of its capacity.
        Lists.fill(values, map.entries(), (entry) -> {
            BlockBegin block = entry.getValue().getBlock();
            if (block != null) {
                return new ScaledValue<>(self, entry.getKey(), scale, Point3.UNDEFINED, block);
            }
            return null;
        }, null);

        values.trimToSize();
        return Countable.fromCollection(values);
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor handleCollector) {
        super.collectHandles(handleCollector);

        // Both references are offered to the collector so a copy can map them, matching the block
        // and style clones in copyFrom.
        handleCollector.addObject(block);
        handleCollector.addObject(style);
    }

    /**
     * Internal representation of the dimension type for reading/writing.
     *
     */
    public enum DimensionType {
        /**
         * Declaration order fixes each ordinal, which computeTypeCode writes into group 70
         * (Standard 0 through Ordinate 6). Each constant pairs a subclass name with a constructor
         * reference that builds the matching subclass from an EntityReader.
         */
        Standard("AcDbRotatedDimension", RotatedDimension::new),
        Aligned("AcDbAlignedDimension", AlignedDimension::new),
        Angular("AcDb2LineAngularDimension", LineAngularDimension::new),
        Diameter("AcDbDiametricDimension", DiametricDimension::new),
        Radius("AcDbRadialDimension", RadialDimension::new),
        Angular3Point("AcDb3PointAngularDimension", ThreePointAngularDimension::new),
        Ordinate("AcDbOrdinateDimension", OrdinateDimension::new),
        ;

        private final String dxfName;
        private final DimensionFactory factory;

        DimensionType(String name, DimensionFactory factory) {
            this.dxfName = name;
            this.factory = factory;
        }

        public String getDxfName() {
            return dxfName;
        }

        private static final DimensionType[] VALUES = values();

        public DimensionBase<?> create(EntityReader entityBase, ParseContext q) {
            return factory.specialize(entityBase, q);
        }
    }

    /**
     * A dimension reference flag.
     *
     */
    public enum DimensionReferenceFlag implements BitFlag {
        /**
         * Each flag is the BitFlag that BitFlags.forBit returns for the given bit; all three
         * BitFlag methods delegate to it.
         */
        SingleReference(5),

        OrdinateX(6),

        UserDefinedTextPosition(7),
        ;

        private final BitFlag flagValue;

        DimensionReferenceFlag(int bit) {
            flagValue = BitFlags.forBit(bit);
        }

        @Override
        public boolean isSetIn(BitMask otherFlag) {
            return flagValue.isSetIn(otherFlag);
        }

        @Override
        public BitMask setIn(BitMask otherFlag) {
            return flagValue.setIn(otherFlag);
        }

        @Override
        public BitMask clearIn(BitMask otherFlag) {
            return flagValue.clearIn(otherFlag);
        }

        /** The set of flags. */
        public static final Iterables<DimensionReferenceFlag> FLAG_SET = Iterables.FACTORY.forEnum(DimensionReferenceFlag.class);

        /** The default set of flags. */
        public static Iterables<DimensionReferenceFlag> DEFAULT_FLAGS = Iterables.of(new DimensionReferenceFlag[]{SingleReference});
    }

    /**
     * Matches the constructor references in DimensionType, so create can build the subclass for a
     * type.
     */
    private interface DimensionFactory {
        DimensionBase<?> specialize(EntityReader e, ParseContext q);
    }
}
