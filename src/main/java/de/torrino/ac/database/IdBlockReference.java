/*
 * Represents an ACIDBLOCKREFERENCE entity: a block reference that also carries an opaque binary
 * payload and an optional viewport link. While parsing, group 160 announces the payload length and
 * registers a fixed-size reader for the following BINARY_310 data. Only R13 and later files get
 * output, with the payload placed in the entity header, then the block name, insert point, scale,
 * rotation and attributes. When drawn, it composes its own transform with the caller's and lets
 * the referenced block record do the drawing.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockRef;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

import unnamed.ByteArrayTag;
import unnamed.EmptyArrays;
import unnamed.LongValue;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;

public class IdBlockReference extends BlockRef<IdBlockReference> {
    /**
     * Starts as the shared empty array, so writeDxf skips the 160/310 tags until a payload is
     * loaded.
     */
    private byte[] binaryData = EmptyArrays.EMPTY_BYTES;
    private Viewport viewport;

    public IdBlockReference(Drawing c) {
        super(c);
    }

    @Override
    protected void copyFrom(CopyTarget<?> source, DatabaseSession session) {
        super.copyFrom(source, session);
        final IdBlockReference other = (IdBlockReference) source;
        // The payload is cloned, so the copy and the source do not share a byte array.
        binaryData = other.binaryData.clone();

        if (other.viewport != null) {
            // The viewport is resolved through the session with SharedCreate, and the field is set
            // in the callback once the target handle is known, not in this statement.
            session.copyReference(other.viewport.getHandle(), DatabaseSession.CreateMode.SharedCreate,
                    (sourceHandle, targetHandle) -> viewport = targetHandle.getObject(Viewport.class));
        }
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        // Registers the viewport so a copy session can map it together with this entity.
        visitor.addObject(viewport);
    }

    @Override
    protected IdBlockReference createEmpty(Drawing c) {
        return new IdBlockReference(c);
    }

    public Viewport getViewport() {
        return viewport;
    }

    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    @Override
    public boolean readLong(short groupCode, long value, ParseContext q) {
        switch (groupCode) {
            case 160:
                // The length becomes an int array size for the reader, so values above
                // Integer.MAX_VALUE are refused by returning false.
                if (value > Integer.MAX_VALUE) {
                    return false;
                } else {
                    // Registers a loader for the BINARY_310 chunks; once the announced number of
                    // bytes has been read, onComplete stores them in binaryData.
                    q.registerLoader(this, "BINARY_310", new de.torrino.ac.db.FixedBinaryReader<IdBlockReference>(this, (int) value) {
                        @Override
                        protected void onComplete(IdBlockReference target, byte[] bytes) {
                            target.binaryData = bytes;
                        }
                    });
                    return true;
                }
            default:
                // Every other group code returns false here, without a call to the superclass
                // readLong.
                return false;
        }
    }

    @Override
    public void writeDxf(TrackingWriter writer) {
        // Files before R13 get no output at all for this entity; only a debug line is logged.
        if (!getDxfVersion().isR13OrLater()) {
            Debug.debug("Cannot write ACIDBLOCKREFERENCE for pre-R13 version!");
            return;
        }
        if (binaryData.length > 0) {
            // The length tag 160 is written before the 310 data tag, the same order readLong needs
            // to set up the reader.
            final LongValue length = new LongValue((short) 160, binaryData.length);
            final ByteArrayTag dataTag = new ByteArrayTag((short) 310, binaryData);
            writeEntity(writer, "AcIdBlockReference", Lists.listOf(length, dataTag));
        } else {
            writeEntity(writer, "AcIdBlockReference");
        }

        final BlockBegin blockRecord = getBlock();
        if (blockRecord != null) {
            // Without a block record the name tag 2 is left out, but the insert point and the rest
            // are still written.
            writer.writeString(2, blockRecord.getName());
        }
        writer.writePoint3(10, getInsertPoint());
        // Scale factors are compared against 1.0 and rotation against 0.0, the neutral values of
        // an insert.
        writer.writeDoubleIfChanged(41, getScaleX(), 1.0);
        writer.writeDoubleIfChanged(42, getScaleY(), 1.0);
        writer.writeDoubleIfChanged(43, getScaleZ(), 1.0);
        writer.writeDoubleIfChanged(50, getRotation(), 0.0);
        if (attributes != null) {
            attributes.writeDxf(writer);
            // Attributes are closed by a sequence end, which ensureSequenceEnd supplies.
            ensureSequenceEnd().writeDxf(writer);
        }
    }

    @Override
    public String getDxfName() {
        return "ACIDBLOCKREFERENCE";
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.ACID_BLOCK_REFERENCE;
    }

    @Override
    public void drawWith(Sink3D renderer, Transform transform, CompletionMode context, boolean explode) {
        final BlockBegin blockRecord = getBlock();
        if (blockRecord != null) {
            // The block is drawn in the caller's space with this reference's own transform
            // composed onto it; without a block record nothing is drawn.
            Transform composed = transform.compose(getTransform());
            blockRecord.drawWith(renderer, composed, context, explode);
        }
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return version.isR13OrLater();
    }

    @Override
    public String getObjectName() {
        return "AcIdBlockReference";
    }

    @Override
    public <T> void accept(EntityContextVisitor<T> visitor, T object) {
        visitor.visit(this, object);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public void collectProperties(Consumer<Property> consumer) {
        super.collectProperties(consumer);
        consumer.accept(PropertyFactory.create("infViewport", viewport, viewport));
    }
}
