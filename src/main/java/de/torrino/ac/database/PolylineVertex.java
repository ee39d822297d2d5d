/*
 * Holds the state that every polyline vertex shares: a position of a resolvable type and a set of
 * VertexType flags. Both are replaced through setters that fire change events only when the value
 * differs, and positions are stored in resolved form on construction, copy and set. Parsing takes
 * the flag word from group 70. Writing emits the entity data, an optional subclass name, the flags
 * and the point, in that order. attachOwner keeps a vertex from moving from one polyline to
 * another, then takes layer, color and line weight from its new owner.
 */
package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Resolvable;
import unnamed.TrackingWriter;

/**
 * A vertex in a polyline.
 */
public abstract class PolylineVertex<
        T extends PolylineVertex<T, PT>,
        PT extends Resolvable>
        extends Entity<T> {
    protected PolylineVertex(final Drawing drawing, final PT position, final Iterables<VertexType> vertexType) {
        super(drawing);
        // The unchecked cast relies on resolve returning an object of the same position type.
        this.position = (PT) position.resolve();
        this.vertexType = vertexType;
    }

    @Override
    protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
        super.copyFrom(source, session);
        final PolylineVertex<?, ?> o = (PolylineVertex<?, ?>) source;
        position = (PT) o.position.resolve();
        vertexType = o.vertexType;
    }

    protected void attachOwner(final Entity<?> owner) {
        // check if we are allowed to change the owner
        final CopyTarget<?> oldOwner = getOwnerObject();
        // Only a move from one non-null owner to another is checked; attaching to or detaching
        // from no owner goes straight to setOwnerObject.
        if (oldOwner != null && owner != null) {
            // we change ownership;
            if (oldOwner != owner || isActive()) {
                // A different owner, or the same owner while this vertex is active, is logged. It
                // throws only if the old owner resolves to a Polyline, so a vertex held by some
                // other kind of entity can still move.
                Debug.debug("Adding already owned vertex! Old: %0, New: %1", oldOwner, owner);
                final Polyline parent = oldOwner instanceof Entity ? ((Entity<?>) oldOwner).getAsChecked(Polyline.class, LoadOption.allowFailure) : null;
                if (parent != null) {
                    throw new UnexpectedGroupException(String.format("Cannot add vertex %s to different polyline!", this));
                }
            }
        }

        // Attributes are copied after the owner is set. A null owner clears ownership and leaves
        // layer, color and line weight as they were.
        super.setOwnerObject(owner);

        // take over properties from the new owner, if set
        if (owner != null)
            copyAttributesFrom(owner);
    }

    public Iterables<VertexType> getVertexType() {
        return vertexType;
    }

    protected void setVertexType(final Iterables<VertexType> value) {
        // An equal set is ignored and fires no event. addVertexType and removeVertexType both go
        // through here, so they fire events too.
        if (!value.equals(vertexType)) {
            final Iterables<VertexType> oldType = vertexType;
            vertexType = value;
            fireChange("AC.VERTEX.type", oldType, value);
        }
    }

    protected void addVertexType(final VertexType additionalFlags) {
        setVertexType(vertexType.with(additionalFlags));
    }

    protected void removeVertexType(final VertexType reducedFlags) {
        setVertexType(vertexType.without(reducedFlags));
    }

    public PT getPosition() {
        return position;
    }

    public void setPosition(final PT value) {
        // The comparison is made against the unresolved value, and the event carries the stored,
        // resolved position as its new value.
        if (!value.equals(position)) {
            final PT oldPosition = position;
            position = (PT) value.resolve();
            fireChange("AC.VERTEX.position", oldPosition, position);
        }
    }

    @Override
    public boolean readShort(final short groupCode, final short value, final ParseContext context) {
        switch (groupCode) {
            case 70:
                // A parsed flag word replaces the whole set directly, without a change event.
                vertexType = VertexType.fromBits(value);
                return true;
            default:
                return super.readShort(groupCode, value, context);
        }
    }


    @Override
    public String getDxfName() {
        return "VERTEX";
    }

    protected boolean canOwn(final DocumentVersion version) {
        // A polyline vertex never owns other objects, whatever the document version.
        return false;
    }

    @Override
    public String getClassName() {
        return "AcDbVertex";
    }

    public abstract String getSubclassName();

    public abstract Point3 getPoint();

    protected void copyAttributesFrom(Entity<?> owner) {
        setLayer(owner.getLayer());
        // The owner's effective color is copied, while layer and line weight are copied as the
        // owner holds them.
        setColor(owner.getEffectiveColor());
        setLineWeight(owner.getLineWeight());
    }

    @Override
    public void writeTo(TrackingWriter t) {
        // Group order in the output is fixed: entity data, the optional subclass name, the flags
        // under 70, and the point from getPoint under 10.
        writeEntity(t, false);
        writeOptionalString(t, getSubclassName());

        // The flags are written as the integer bits of their mask, through writeIntIfChanged with
        // 0 as the value compared against.
        t.writeIntIfChanged(70, (int) vertexType.mask().bits(), 0);
        t.writePoint(10, getPoint());
    }

    /**
     * Returns the set of VertexType values that this vertex supports.
     *
     * @return a set of all applicable types
     */
    public abstract Iterables<VertexType> getAllowedFlags();

    @Override
    public void collectProperties(Consumer<Property> targetMap) {
        super.collectProperties(targetMap);
        // Only the flags in getAllowedFlags are offered for editing.
        targetMap.accept(PropertyFactory.createGroupedSingle(
                "infVERTEXtype", vertexType, new EnumBitMaskProvider(VertexType.values(), vertexType, getAllowedFlags()), 70));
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
     * Both fields are protected. Subclasses such as PointVertex assign position directly while
     * parsing, which bypasses setPosition and its event.
     */
    protected Iterables<VertexType> vertexType;
    protected PT position;

    /**
     * The common enumeration for vertex flags.
     */
    public enum VertexType implements LocalizedLabel, BitFlag {
        /**
         * Each constant is bound to one bit position. Positions 0, 1 and 3 to 7 are used, and
         * position 2 has no constant.
         */
        CurveFit(0, "AcVertex#TypeFlag#CurveFit"),
        ValidTangent(1, "AcVertex#TypeFlag#Tangent"),
        SplineFit(3, "AcVertex#TypeFlag#SplineFit"),
        SplineControl(4, "AcVertex#TypeFlag#SplineControl"),
        Polyline3D(5, "AcVertex#TypeFlag#3D"),
        PolyMesh(6, "AcVertex#TypeFlag#PolyMesh"),
        PolyFace(7, "AcVertex#TypeFlag#PolyFace");

        private final BitFlag flagSet;
        private final String label;

        VertexType(final int flagBit, final String label) {
            // All of the enum's BitFlag methods delegate to this single-bit flag.
            this.flagSet = BitFlags.forBit(flagBit);
            this.label = label;
        }

        @Override
        public String getKey() {
            return label;
        }

        @Override
        public boolean isSetIn(BitMask flags) {
            return flagSet.isSetIn(flags);
        }

        @Override
        public BitMask setIn(BitMask addingFlags) {
            return flagSet.setIn(addingFlags);
        }

        @Override
        public BitMask clearIn(BitMask stillRequiredFlags) {
            return flagSet.clearIn(stillRequiredFlags);
        }

        public static Iterables<VertexType> fromBits(int value) {
            // Converts a raw group 70 value into the set of constants whose bits it contains.
            return Iterables.fromMask(value, VertexType.class);
        }

        /**
         * The empty set of flags.
         */
        public static final Iterables<VertexType> NONE = Iterables.fromMask(0, VertexType.class);

        /**
         * A set containing all possible flags.
         */
        public static final Iterables<VertexType> ALL_TYPES = Iterables.enumSetFactory.allOf(VertexType.class);

        public static final Iterables<VertexType> meshTypes = Iterables.of(PolyMesh, PolyFace);
        public static final Iterables<VertexType> curveFitTypes = Iterables.of(CurveFit, SplineFit);
        public static final Iterables<VertexType> faceTypes = Iterables.of(PolyFace);
        public static final Iterables<VertexType> fitOrTangentTypes = Iterables.ofSome(CurveFit, ValidTangent, SplineFit, SplineControl);
        public static final Iterables<VertexType> spline3DTypes = Iterables.ofSome(Polyline3D, SplineFit, SplineControl);
        public static final Iterables<VertexType> meshSplineTypes = Iterables.ofSome(PolyMesh, SplineFit, SplineControl);
    }
}
