package de.torrino.ac.db;

import de.torrino.ac.database.BlockBegin;

import de.torrino.ac.database.*;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * A record of a block table.
 */
public class BlockTableRecord extends FlaggedObject<BlockTableRecord> implements ReferenceResolver {
    private Layout layout;

    private DimensionUnit insertionUnits = DimensionUnit.Unitless;

    /**
     * Whether this block can be exploded into its elements.
     */
    private boolean explodable = true;
    private SpacingRestriction scalability = SpacingRestriction.Unrestricted;

    /**
     * DXF Group Code 310: binary chunk.
     * <p>
     * Preview image data. A BMP image without its bitmap file header.
     */
    private byte[] previewBytes;

    private List<Handle> blockRefs = null;

    /**
     * Associated block definition.
     */
    private BlockBegin blockDef;

    /**
     * Create a block table record for a given block definition.
     *
     * @param blockDef block definition
     */
    public BlockTableRecord(final BlockBegin blockDef) {
        // Order matters: the record must be added to the block definition and named before it is
        // attached, and the back-link is set last so the definition sees a fully set up record.
        this(blockDef.getDrawing());
        blockDef.getDrawing().addObject(this);

        rename(blockDef.getName());
        attachBlockDef(blockDef);
        blockDef.setBlockRecord(this);
    }

    /**
     * Create a block table record with a given name.
     *
     * @param name    block name
     * @param drawing drawing the block is attached to
     */
    public BlockTableRecord(final String name, final Drawing drawing) {
        this(drawing);
        rename(name);
    }

    /**
     * Create a block table record without a name.
     *
     * @param drawing drawing the block is attached to
     */
    public BlockTableRecord(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget source,
                            final DatabaseSession session) {
        super.copyFrom(source, session);
        final var src = (BlockTableRecord) source;

        // The callback may run later, once the referenced layout has been copied, which is why the
        // field is set both here and inside the lambda.
        layout = cloneIfNotNull(src.layout,
                session, DatabaseSession.CreateMode.SeparateCreate,
                l -> layout = l);
        insertionUnits = src.insertionUnits;
        explodable = src.explodable;
        scalability = src.scalability;
        previewBytes = cloneBytes(src.previewBytes);
        if (src.blockRefs != null) {
            blockRefs = new ArrayList<>(src.blockRefs.size());
            for (final Handle h: src.blockRefs) {
                // Block references are only relinked to objects that already exist in the copy,
                // never created; references that are not copied are left out of the new list.
                session.copyReference(h, DatabaseSession.CreateMode.DontCreate,
                        (o, c) -> blockRefs.add(c));
            }
        }
        blockDef = cloneIfNotNull(src.blockDef,
                session, DatabaseSession.CreateMode.SharedCreate, b -> blockDef = b);
    }

    /**
     * Try to resolve block record in a parent drawing.
     * If we're in model space, we return the parent's model space.
     * If in paper space, the parent's paper space.
     * Else, null is returned.
     *
     * @param parent parent drawing
     * @return model or paper space or null
     */
    public BlockTableRecord resolveSpace(final Drawing parent) {
        // Within the same drawing the record resolves to itself. Other blocks have no counterpart
        // in a parent drawing.
        if (parent == getDrawing()) {
            return this;
        } else if (isModelSpace()) {
            return parent.findBlockRecord("*Model_Space");
        } else if (isPaperSpace()) {
            return parent.findBlockRecord("*Paper_Space");
        } else {
            return null;
        }
    }

    protected BlockTableRecord newBlock(Drawing drawing) {
        return new BlockTableRecord(drawing);
    }

    @Override
    public Iterables<XRefState> getFlags() {
        // While a block definition is attached, the flags belong to it, and this record forwards
        // both reads and writes.
        if (blockDef != null) {
            return blockDef.getBlockFlags();
        }
        return super.getFlags();
    }

    /**
     * Returns the block flags that the block entity takes over, the same as {@link #getFlags()}.
     */
    public Iterables<XRefState> getEntities() {
        return getFlags();
    }

    @Override
    public void setFlags(Iterables<XRefState> flags) {
        if (blockDef != null) {
            blockDef.setBlockFlags(flags);
        } else {
            super.setFlags(flags);
        }
    }

    @Override
    public boolean readShort(short code, short value, ParseContext ctx) {
        switch (code) {
            case 70:
                // Unknown unit codes keep the current value instead of failing.
                insertionUnits = DimensionUnit.fromCodeOrDefault(value, insertionUnits);
                return true;

            case 280:
                explodable = (value != 0);
                return true;

            case 281:
                scalability = SpacingRestriction.fromIndex(value, scalability);
                return true;

            default:
                return super.readShort(code, value, ctx);
        }
    }

    /**
     * Appends a chunk of preview data to the chunks read before.
     */
    private static byte[] assignBytes(final byte[] previous, final byte[] chunk) {
        if (previous == null) {
            return chunk.clone();
        }
        final byte[] joined = java.util.Arrays.copyOf(previous, previous.length + chunk.length);
        System.arraycopy(chunk, 0, joined, previous.length, chunk.length);
        return joined;
    }

    @Override
    public boolean readBytes(short code, byte[] bytes, ParseContext ctx) {
        switch (code) {
            case 310:
                previewBytes = assignBytes(previewBytes, bytes);
                return true;

            default:
                return super.readBytes(code, bytes, ctx);
        }
    }

    @Override
    public boolean readString(short code, String value, ParseContext ctx) {
        switch (code) {

            case 102:
                // Group 102 opens and closes the block reference list. The parse context section
                // switches so that the following 331 handles are collected into a fresh list.
                if ("AcDbBlockTableRecord".equals(ctx.getSection()) && "{BLKREFS".equals(value)) {
                    ctx.setSection("InBlockRefs");
                    blockRefs = new ArrayList<>();
                    return true;
                } else if ("InBlockRefs".equals(ctx.getSection()) && "}".equals(value)) {
                    ctx.setSection("AcDbBlockTableRecord");
                    return true;
                }
                break;

            case 331:
                if ("InBlockRefs".equals(ctx.getSection())) {
                    final Long h = Handle.parseHandle(value);
                    // A zero handle means no reference and is skipped. Resolution may be deferred
                    // until the target has been read.
                    if (h != 0) {
                        ctx.resolveHandle(h, r-> blockRefs.add(r));
                    }
                    return true;
                }
                break;

            case 340: {
                final Long h = Handle.parseHandle(value);
                if (h != 0) {
                    ctx.resolveHandle(h, r -> layout = r.getObject(Layout.class));
                }
                return true;
            }

            default:
                break;
        }
        return super.readString(code, value, ctx);
    }

    @Override
    public void writeFields(final TrackingWriter wr) {
        writeFlags(wr, false);

        wr.writeHandle(340, layout);

        // Units, explodability and scalability are written only for document versions that support
        // them. Older versions drop these values.
        if (getDocument().supports(DocumentVersion.BlockUnitsVersion)) {
            wr.writeNumber(70, insertionUnits.ordinal());
            wr.writeBoolean(280, explodable);
            wr.writeNumber(281, scalability.ordinal());
        }
        wr.writeBytesIfChanged(310, previewBytes, null);

        // A null list writes no BLKREFS group at all, while an empty list writes an empty one;
        // loading keeps the same distinction.
        if(blockRefs!=null) {
            wr.writeString(102,"{BLKREFS");
            for(final Handle r : blockRefs) {
                wr.writeHandle(331,r);
            }
            wr.writeString(102,"}");
        }

        writeTrailer(wr);
    }

    /**
     * Links this record with the layout among the drawing's objects that uses it as its block.
     *
     * @param object the handle of one object of the drawing
     */
    @Override
    public void resolve(final Handle object) {
        final Layout candidate = object.getObject(Layout.class, LookupOption.allowFailure);
        if (candidate != null && candidate.getBlockRecord() == this) {
            setLayout(candidate);
        }
    }

    /**
     * Get the block table record's layout.
     *
     * @return the object's layout
     */
    public Layout getLayout() {
        return layout;
    }

    /**
     * Set the block table record's layout.
     *
     * @param layout The object's layout
     */
    public void setLayout(Layout layout) {
        if (layout != this.layout) {
            final Layout oldLayout = this.layout;
            this.layout = layout;
            fireChange("AC.LAYOUT", oldLayout, layout);

            // The layout is registered in the drawing's style map only while this record is
            // attached.
            if (layout != null && isActive()) {
                getDrawing().addPlotStyle(layout);
            }
        }
    }

    @Override
    public void rename(String newName) {
        // Renaming is forwarded to the block definition. The equality check stops endless
        // recursion with the listener set up in attachBlockDef. A null name throws.
        if (!newName.equals(getName())) {
            super.rename(newName);
            final BlockBegin blockDef = getBlockDef();
            if (blockDef != null) {
                blockDef.renameBlock(newName);
            }
        }
    }

    /**
     * Get the block preview image.
     *
     * @return image or null
     */
    public BufferedImage getPreview() {
        if (previewBytes == null) {
            return null;
        }
        // Expand bitmap file header
        //  0- 1 "BM"
        //  2- 5 File size in bytes
        //  6- 9 Reserved
        // 10-13 Offset to image data
        int bmpSize = previewBytes.length + 14;
        byte[] bmpBytes = new byte[bmpSize];
        bmpBytes[ 0] = 'B';  // 42
        bmpBytes[ 1] = 'M';  // 4d
        // File size is stored little-endian across bytes 2 to 5, lowest byte first.
        bmpBytes[ 2] = (byte) (bmpSize & 0xff);
        bmpBytes[ 3] = (byte) ((bmpSize >>>  8) & 0xff);
        bmpBytes[ 4] = (byte) ((bmpSize >>> 16) & 0xff);
        bmpBytes[ 5] = (byte) ((bmpSize >>> 24) & 0xff);
        bmpBytes[ 6] = 0;  // 00
        bmpBytes[ 7] = 0;
        bmpBytes[ 8] = 0;
        bmpBytes[ 9] = 0;
        // Bytes 10 to 13 hold the pixel data offset 0x0436 = 1078, i.e. 14 header bytes, a 40-byte
        // info header and a 256-entry, 4-byte-per-entry palette. Previews laid out differently
        // will decode wrongly.
        bmpBytes[10] = 54; // 36
        bmpBytes[11] = 4;  // 04
        bmpBytes[12] = 0;  // 00
        bmpBytes[13] = 0;

        // Copy raw bitmap data
        System.arraycopy(previewBytes, 0, bmpBytes, 14, previewBytes.length);

        // Read failures are logged and turn into a null result, the same result as having no
        // preview at all.
        try {
            return ImageIO.read(new ByteArrayInputStream(bmpBytes));
        } catch (IOException e) {
            Debug.debug("Couldn't read BMP data!");
            Debug.debug(e);
        }
        return null;
    }

    /**
     * Set preview bytes (bitmap image).
     * They are prepended with a bitmap file header when read.
     *
     * @param bytes pixel data
     * @see #getPreview()
     */
    public void setPreviewBytes(byte[] bytes) {
        // The array is copied, so later changes to the caller's array do not affect the stored
        // preview.
        if (bytes == null) {
            previewBytes = null;
        } else {
            previewBytes = new byte[bytes.length];
            System.arraycopy(bytes, 0, previewBytes, 0, bytes.length);
        }
    }

    /**
     * Insertion unit of this block definition.
     */
    public DimensionUnit getInsertionUnits() {
        return insertionUnits;
    }

    /**
     * Insertion unit of this block definition.
     */
    public void setInsertionUnits(DimensionUnit insertionUnits) {
        this.insertionUnits = insertionUnits;
    }

    /**
     * Set whether the whole block is explodable.<br>
     * Default: <code>true</code>.
     */
    public void setExplodable(boolean explodable) {
        this.explodable = explodable;
    }

    /**
     * Allowed scaling of this block.
     */
    public SpacingRestriction getScalability() {
        return scalability;
    }

    /**
     * Set allowed scaling of this block.
     */
    public void setScalability(final SpacingRestriction scalability) {
        this.scalability = scalability;
    }

    @Override
    public String getTypeName() {
        return "BLOCK_RECORD";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockTableRecord";
    }

    @Override
    protected BlockTableRecord copyTo(DatabaseSession session,
                                           Drawing dstDrawing) {
        if (session.lookup(this) == null) {
            dstDrawing.addTableEntry((SymbolTableRecordBase<?>) visit(session));
        }
        return session.lookup(this);
    }

    @Override
    public void accept(TableRecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean visit(TableRecordVisitor visitor) {
        return visitor.accepts(this);
    }

    public boolean isModelSpace() {
        return "*Model_Space".equalsIgnoreCase(getName());
    }

    public boolean isPaperSpace() {
        return "*Paper_Space".equalsIgnoreCase(getName());
    }

    /**
     * Get the block definition associated with this record.
     *
     * @return block definition or <code>null</code>
     */
    public BlockBegin getBlockDef() {
        return blockDef;
    }

    /**
     * Attach this block record to a block definition
     *
     * @param blockDef blockDef to connect
     */
    public final void attachBlockDef(BlockBegin blockDef) {
        this.blockDef = blockDef;
        rename(blockDef.getName());
        // Keeps the record's name in step with later renames of the definition.
        blockDef.addNameListener(evt -> rename((String) evt.getNewValue()));
    }

    /**
     * Get the sort entities table (owned object).
     *
     * @return sort entities table or null
     */
    public SortentsTable getSortEntities() {
        final Dictionary eDict = getExtensionDictionary();
        if (eDict != null) {
            return eDict.getEntryObject("ACAD_SORTENTS", SortentsTable.class);
        }
        return null;
    }

    @Override
    public void collectProperties(final Consumer<Property> propertyVisitor) {
        super.collectProperties(propertyVisitor);

        // add block information
        final BlockBegin assocBlock = getDrawing().getBlock(getName());
        if (assocBlock != null) {
            propertyVisitor.accept(PropertyFactory.create("infBLOCK_RECORDassocBlock", assocBlock, assocBlock));
        }

        if (layout != null) {
            propertyVisitor.accept(PropertyFactory.create("infBLOCK_RECORDlayout", layout.getName(), layout, 340));
        }

        final BufferedImage image = getPreview();
        if (image != null) {
            propertyVisitor.accept(PropertyFactory.create("infBLOCK_RECORDpreview", image, new int[]{310}));
        }

        if (getDocument().supports(DocumentVersion.BlockUnitsVersion)) {
            propertyVisitor.accept(PropertyFactory.create("infBLOCK_RECORDinsertionUnits", insertionUnits, new int[]{70}));
            propertyVisitor.accept(PropertyFactory.create("infBLOCK_RECORDexplodability", explodable, 280));
            propertyVisitor.accept(PropertyFactory.create("infBLOCK_RECORDscalability", scalability, new int[]{281}));
        }

        if (blockRefs!=null) {
            int i=0;
            for(final Handle ref : blockRefs) {
                propertyVisitor.accept(PropertyFactory.create("infBLOCK_RECORDblockRef", new Object[]{i++}, ref, ref.getOwner(), new int[]{331}));
            }
        }
    }

    @Override
    public NamedEntity.ClashKind getClashKind() {
        return isClashingWith(getName()) ? NamedEntity.ClashKind.ForbiddenClash : NamedEntity.ClashKind.NoClash;
    }

    @Override
    public boolean isClashingWith(String name) {
        return getDrawing().getTables().blockRecordsTable().containsName(name);
    }

    /**
     * Ensure this block has a block definition associated.
     *
     * @return the existing or newly created block definition.
     */
    public BlockBegin ensureBlockDef() {
        if (blockDef != null) {
            // Throws when an existing definition belongs to an ordinary block, so returning an
            // existing definition only happens for model or paper space.
            if (!isModelSpace() && !isPaperSpace()) {
                throw new UnexpectedGroupException("Only model or paper space may reuse an existing block definition!");
            }
            return blockDef;
        }
        // A missing definition is created and registered in the drawing's block container.
        blockDef = new BlockBegin(this);
        getDrawing().getOrCreateBlocks().add(blockDef);
        return blockDef;
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        visitor.addObject(layout);
        visitor.addAllHandles(blockRefs);
    }

    @Override
    public <S extends CopyTarget<?>> S resolveAs(final Class<S> type, final Iterables<LookupOption> options) {
        // Failure is allowed for the inner lookups so that the fallback to the block definition
        // can run. Missing objects are reported only once, at the end.
        final Iterables<LookupOption> allownull = options.with(LookupOption.AllowFailure);
        S nObject = super.resolveAs(type, allownull);
        if (nObject != null) {
            return nObject;
        }

        if (blockDef != null && type.isAssignableFrom(BlockBegin.class)) {
            nObject = type.cast(blockDef.resolveAs(type, allownull));
            if (nObject != null) {
                return nObject;
            }
        }

        // report the missing object unless failure is allowed
        if (!options.contains(LookupOption.AllowFailure)) {
            de.torrino.util.debug.Debug.warn("Object %0 is no %1", describe(this), type.getSimpleName());
        }

        return null;
    }

    @Override
    protected BlockTableRecord createEmpty(Drawing drawing) {
        return newBlock(drawing);
    }

    @Override
    public BlockTableRecord createEntity(Drawing parent) {
        return resolveSpace(parent);
    }
}
