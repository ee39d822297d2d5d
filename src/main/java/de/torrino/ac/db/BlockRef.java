/*
 * Models one insertion of a block: the referenced block definition, an insertion point, a scale
 * per axis, a rotation, and an optional attribute list ended by a sequence end entity. DXF groups
 * arrive through readDouble, readShort and readString. Group 66 creates the attribute list, and
 * only after that does addSubEntity take ATTRIB entities and then the closing SEQEND. Public
 * setters fire change events only when the value really changes. Activation spreads the active
 * state to the block, the attributes and the sequence end, and registers a listener that follows
 * removal or replacement of the block; deactivation releases them again.
 */
package de.torrino.ac.db;

import de.torrino.ac.database.*;

import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.util.Iterables;

import java.util.Collection;
import java.util.LinkedList;
import java.util.function.Consumer;

import unnamed.Point3Impl;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Geometries;
import unnamed.Transform;
import unnamed.Vector3D;
import unnamed.Vector4Like;
import unnamed.ParseContext;
import unnamed.Angle;

/**
 * An instance of a block in the database.
 */
public abstract class BlockRef<T extends BlockRef<T>> extends Entity<T> implements AttributeHolder {
    /**
     * Entities nested under an insert are resolved here. Only ATTRIB and SEQEND are passed on to
     * the drawing's registry; any other DXF name throws InvalidVersionException, so a foreign
     * entity inside an attribute sequence stops reading.
     */
    private final static EntityResolver insertResolver = new EntityResolver() {
        @Override
        public Entity<?> findEntity(final Drawing drawing, final String dxfName) {
            switch (dxfName) {
                case "ATTRIB":
                case "SEQEND":
                    return drawing.getEntityRegistry().findEntity(drawing, dxfName);
                default:
                    throw new InvalidVersionException("err!UnexpectedEntity4Insert", dxfName);
            }
        }

        @Override
        public boolean isKnown(final String dxfName) {
            // Answers true for exactly the two names that findEntity passes on, so both methods
            // agree.
            switch (dxfName) {
                case "ATTRIB":
                case "SEQEND":
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Final and changed in place: getInsertPoint hands out this live object, and copyFrom and
     * setInsertPoint write into it instead of replacing it.
     */
    private final Point3D insertPoint = new Point3D();

    protected BlockBegin block;

    /**
     * Each factor starts at 1, so an insert read without groups 41, 42 or 43 keeps the block's
     * size on that axis.
     */
    private double scaleX = 1, scaleY = 1, scaleZ = 1;

    private Angle rotation = Angle.ZERO;

    protected EntityList<Attribute> attributes;

    protected SeqEnd sequenceEnd;

    /**
     * Create an instance.
     *
     * @param drawing the object's drawing.
     */
    protected BlockRef(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget<?> source, DatabaseSession session) {
        super.copyFrom(source, session);
        BlockRef<?> src = (BlockRef<?>) source;

        insertPoint.set((Vector4Like) src.insertPoint);

        // The callback also stores the copy in block, next to the value that cloneIfNotNull
        // returns.
        block = cloneIfNotNull(src.block,
                session, DatabaseSession.CreateMode.SharedCreate,
                b -> block = b);

        scaleX = src.scaleX;
        scaleZ = src.scaleZ;
        rotation = src.rotation;
        scaleY = src.scaleY;

        // The copied list uses insertResolver too, so a copy follows the same ATTRIB/SEQEND rule;
        // a null list stays null, and hasAttributes is then false on the copy as well.
        if (src.attributes != null) {
            attributes = new EntityList<>(src.attributes, insertResolver, session);
        }

        if (src.sequenceEnd != null) {
            sequenceEnd = src.sequenceEnd.cloneInto(session);
        }
    }

    /**
     * Sets the sequence end object read for this block reference.
     *
     * @param sequenceEnd the sequence end
     */
    public void setSeqEnd(final SeqEnd sequenceEnd) {
        this.sequenceEnd = sequenceEnd;
    }

    /**
     * Ensure this block reference has an associated sequence end object.
     *
     * @return the block's sequence end, if is already existed, or
     * a newly created one.
     */
    public SeqEnd ensureSequenceEnd() {
        // A sequence end is created only once; later calls return the same object.
        if (sequenceEnd == null) {
            sequenceEnd = new SeqEnd(getDrawing());
            // The sequence end is owned by this reference.
            sequenceEnd.setOwnerHandle(getHandle());
            // A new sequence end on an active reference is activated at once, so it is in the same
            // state as one activated by onActivate.
            if (isActive()) {
                sequenceEnd.activate();
            }
        }
        return sequenceEnd;
    }

    public EntityResolver getEntityResolver() {
        return getDrawing().getEntityRegistry();
    }

    /**
     * While this reference is active it counts as a user of the block.
     */
    private void linkBlock(final BlockBegin linked) {
        // An inactive reference does nothing here; onActivate activates the block later.
        if (isActive()) {
            linked.activate();
        }
    }

    /**
     * Ends the use of the block that {@link #linkBlock(BlockBegin)} began.
     */
    private void unlinkBlock(final BlockBegin linked) {
        if (isActive()) {
            linked.deactivate();
        }
    }

    /**
     * Insertion point.
     *
     * @return insertion point
     */
    public final Point3 getInsertPoint() {
        return insertPoint;
    }

    public void setInsertPoint(final Point3 insertPoint) {
        // No event when the points are equal. The old point is copied before set because
        // insertPoint is changed in place, otherwise the event would report the new value as the
        // old one.
        if (!Geometries.equalPoints(insertPoint, this.insertPoint)) {
            final Point3Impl oldPoint = new Point3Impl(this.insertPoint);
            this.insertPoint.set(insertPoint);
            fireChange("BlockRef.insertPoint", oldPoint, insertPoint);
        }
    }

    /**
     * Block being referenced.
     *
     * @return block definition
     */
    public final BlockBegin getBlock() {
        return block;
    }

    public void setBlock(BlockBegin block) {
        // Identity comparison. The old block is unlinked before the field changes and the new one
        // linked after, so an active reference moves its activation from the old block to the new
        // one.
        if (this.block != block) {
            if (this.block != null) {
                unlinkBlock(this.block);
            }

            final BlockBegin oldBlock = this.block;
            this.block = block;

            if (block != null) {
                linkBlock(block);
            }
            fireChange("AcBlock.block", oldBlock, block);
        }
    }

    /**
     * Scale factor.
     *
     * @return factor
     */
    public final double getScaleX() {
        return scaleX;
    }

    public void setScaleX(final double scaleX) {
        // Exact comparison: any difference, however small, fires an event; NaN never equals
        // itself, so setting NaN fires every time.
        if (scaleX != this.scaleX) {
            final double oldScale = this.scaleX;
            this.scaleX = scaleX;
            fireChange("BlockRef.scaleX", oldScale, scaleX);
        }
    }

    /**
     * Scale factor.
     *
     * @return scale factor
     */
    public final double getScaleY() {
        return scaleY;
    }

    public void setScaleY(final double scaleY) {
        if (scaleY != this.scaleY) {
            final double oldScale = this.scaleY;
            this.scaleY = scaleY;
            fireChange("BlockRef.scaleY", oldScale, scaleY);
        }
    }

    /**
     * Scale factor.
     *
     * @return factor
     */
    public final double getScaleZ() {
        return scaleZ;
    }

    public void setScaleZ(final double scaleZ) {
        if (scaleZ != this.scaleZ) {
            final double oldScale = this.scaleZ;
            this.scaleZ = scaleZ;
            fireChange("BlockRef.scaleZ", oldScale, scaleZ);
        }
    }

    /**
     * Rotation angle.
     *
     * @return rotation
     */
    public final Angle getRotation() {
        return rotation;
    }

    public void setRotation(final Angle rotation) {
        // A null argument throws NullPointerException here, because equals is called on it.
        if (!rotation.equals(this.rotation)) {
            final Angle oldAngle = this.rotation;
            this.rotation = rotation;
            fireChange("BlockRef.rotation", oldAngle, rotation);
        }
    }

    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
        // Reading assigns fields directly and fires no change events. Groups 10, 20 and 30 fill x,
        // y and z of the insertion point, 41 to 43 are the scale factors, and 50 is read in
        // degrees, e.g. 90 becomes Angle.fromDegrees(90).
        switch (groupCode) {
            case 10:
            case 20:
            case 30:
                writeDouble(insertPoint, groupCode, value);
                return true;

            case 41:
                scaleX = value;
                return true;

            case 42:
                scaleY = value;
                return true;

            case 43:
                scaleZ = value;
                return true;

            case 50:
                rotation = Angle.fromDegrees(value);
                return true;

            default:
                return super.readDouble(groupCode, value, ctx);
        }
    }

    @Override
    public boolean readShort(short code, short value, ParseContext ctx) {
        switch (code) {
            case 66:
                // Any nonzero value announces attributes and creates an empty list closed by
                // SEQEND, which lets addSubEntity accept sub entities; 0 leaves the list null, but
                // the group still counts as handled.
                final boolean hasAttributes = value != 0;
                if (hasAttributes) {
                    attributes = new EntityList<>(getDrawing(), "SEQEND",
                            insertResolver);
                }
                return true;

            default:
                return super.readShort(code, value, ctx);
        }
    }

    @Override
    public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
        switch (groupCode) {
            case 2:
                // The name is trimmed before lookup; if the drawing has no block of that name yet,
                // the same lookup runs again as a deferred action, which can still leave block
                // null.
                final String blockName = value.trim();
                block = getDrawing().getBlock(blockName);
                if (block == null) {
                    // Must be later resolved!
                    ctx.defer(() -> block = getDrawing().getBlock(blockName));
                }
                return true;

            default:
                return super.readString(groupCode, value, ctx);
        }
    }

    public final boolean hasAttributes() {
        return attributes != null;
    }

    public void addAttribute(final Attribute attribute) {
        // Created lazily with the same terminator and resolver as in readShort; after the first
        // call hasAttributes is true and getAttributeHolder returns this reference.
        if (attributes == null) {
            attributes = new EntityList<>(getDrawing(), "SEQEND", insertResolver);
        }
        attributes.add(attribute);
    }

    /**
     * Add a sub entity following this block reference.
     * Attributes are collected in the {@link #attributes} list,
     * any other entity has to be the sequence end.
     *
     * @param e the sub entity to add
     * @return true if the entity was added as an attribute, otherwise false
     */
    @Override
    public boolean addSubEntity(final Entity<?> e) {
        // Sub-entities are accepted only when attributes were announced. Every non-attribute must
        // be a SeqEnd, or the file is rejected.
        if (attributes != null) {
            if (e instanceof Attribute) {
                attributes.add((Attribute) e);
                return true;
            }

            try {
                // A failing cast becomes InvalidVersionException naming the entity's DXF name; a
                // SeqEnd is kept and owned by this reference, and false is returned for it as for
                // every non-attribute.
                sequenceEnd = (SeqEnd) e;
                sequenceEnd.setOwnerObject(this);
            } catch (ClassCastException x) {
                throw new InvalidVersionException(x, "err!EntityNotAllowedHere", e.getDxfName());
            }
        }
        return false;
    }

    @Override
    public AttributeHolder getAttributeHolder() {
        // This reference acts as attribute holder only while it has an attribute list.
        return attributes != null ? this : null;
    }

    /**
     * Attribute values for attribute definitions.
     *
     * @return list of attributes
     * @see #addAttribute(Attribute)
     */
    public EntityCollection<Attribute> getAttributes() {
        return attributes;
    }

    @Override
    public void collectProperties(Consumer<Property> propertyVisitor) {
        super.collectProperties(propertyVisitor);

        // add block information
        if (block != null) {
            // Each property carries its DXF group code: 2 for the block name, 10 for the point, 41
            // to 43 for the scales and 50 for the rotation.
            propertyVisitor.accept(PropertyFactory.create("infINSERTblock", block.getName(), block, 2));
        }

        // The parameters
        propertyVisitor.accept(PropertyFactory.create("infINSERTinsertPos", insertPoint, 10));
        propertyVisitor.accept(PropertyFactory.create("infINSERTscaleX", scaleX, new int[]{41}));
        propertyVisitor.accept(PropertyFactory.create("infINSERTscaleY", scaleY, new int[]{42}));
        propertyVisitor.accept(PropertyFactory.create("infINSERTscaleZ", scaleZ, new int[]{43}));
        propertyVisitor.accept(PropertyFactory.create("infINSERTrotation", rotation, new int[]{50}));
    }

    @Override
    public Collection<Entity<?>> getSubEntities() {
        // Only the referenced block is reported; attributes and the sequence end are not included,
        // and the collection is empty while block is null.
        final Collection result = new LinkedList<>();
        if (block != null) {
            result.add(block);
        }
        return result;
    }

    public Transform getTransform() {
        return computeTransform(scaleX, scaleY, scaleZ, rotation, getUpwardDir(), insertPoint);
    }

    public static Transform computeTransform(double scaleX, double scaleY, double scaleZ,
                                             Angle rotation, Vector3D upwardDir,
                                             Point3 point) {
        // The product is built as elevation × (translation × (rotation × scale)), with elevation
        // from the upward direction and translation from the insertion point.
        final Transform scale = Geometries.scaling(scaleX, scaleY, scaleZ);
        final Transform rot = Geometries.rotationFrom(rotation);
        return zeroElevationTransform(upwardDir)
                .multiply(Geometries.translation(point).multiply(rot.multiply(scale)));
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        // act as reference holder for block
        if (block != null) {
            // The listener compares by identity. Removal of this reference's block deactivates it
            // and clears block; replacement moves the activation from the old object to the new
            // one.
            getDrawing().getOrCreateBlocks().addListener(new ObjectListener<BlockBegin>() {
                @Override
                public void onObjectAdded(ObjectContainer<? extends BlockBegin> blocks, BlockBegin blockDef) {
                    // nothing to do here
                }

                @Override
                public void onObjectRemoved(ObjectContainer<? extends BlockBegin> blocks, BlockBegin blockDef) {
                    if (blockDef == block) {
                        block.deactivate();
                        block = null;
                        BlockRef.this.canBeAdded();
                    }
                }

                @Override
                public void onObjectReplaced(ObjectContainer<? extends BlockBegin> blocks, BlockBegin oldObject, BlockBegin newObject) {
                    if (oldObject == block) {
                        oldObject.deactivate();
                        block = newObject;
                        block.activate();
                    }
                }

                @Override
                public Object getOwner() {
                    return BlockRef.this;
                }
            });
            // The block is activated after the listener is registered, so it counts this reference
            // as a user while it is active.
            block.activate();
        }
        // activate sub objects
        if (attributes != null) {
            attributes.attach();
        }
        if (sequenceEnd != null) {
            sequenceEnd.activate();
        }
    }

    @Override
    protected void onDeactivate() {
        // detach sub objects
        if (attributes != null) {
            attributes.detach();
        }
        if (sequenceEnd != null) {
            sequenceEnd.deactivate();
        }
        // detach from block
        if (block != null) {
            block.deactivate();
            getDrawing().getOrCreateBlocks().removeBlockRecord(this);
        }
        super.onDeactivate();
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        // Block, attributes and sequence end are reported so that a copy visitor reaches them
        // together with this entity.
        visitor.addObject(block);
        visitor.addAllObjects(attributes);
        visitor.addObject(sequenceEnd);
    }
}
