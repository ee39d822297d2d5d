package de.torrino.ac.database;

import de.torrino.util.BitFlag;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.InvalidVersionException;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import unnamed.ParseContext;
import unnamed.Resolvable;
import unnamed.TrackingWriter;

/**
 * Base class of POLYLINE entities, which own a list of vertices and a sequence end.
 */
public abstract class Polyline<T extends Polyline<T,V,PT>,V extends PolylineVertex<V,PT>,PT extends Resolvable>
        extends Entity<T>
        implements VertexHost
{
    /**
     * Number of segments a full circle of a bulged segment is drawn with, by default.
     */
    public static final int DEFAULT_SEGMENTS = ProtoLine.CIRCLE_SEGMENTS;

    //////////////////////////////////////////////////////////////////////////
    private de.torrino.util.Iterables<TypeFlags> typeFlags;
    //////////////////////////////////////////////////////////////////////////
    protected final VertexList<V> vertices;
    private SeqEnd seqEnd;

    //////////////////////////////////////////////////////////////////////////
    ///// CONSTRUCTION

    protected Polyline(Drawing drawing, de.torrino.util.Iterables<TypeFlags> typeFlags, EntityResolver resolver)
    {
        super(drawing);
        // Vertices are resolved through the given resolver, and the list is told that its sequence
        // is closed by a SEQEND entity.
        this.vertices = new VertexList<>(drawing, "SEQEND", resolver);
        this.typeFlags = typeFlags;
    }

    //////////////////////////////////////////////////////////////////////////
    ///// COPYING

    @Override
    protected void copyFrom(CopyTarget<?> source, DatabaseSession session)
    {
        // The base entity is copied first so that the vertex and sequence-end copies below are
        // made for an already initialized target.
        super.copyFrom(source, session);
        Polyline other = (Polyline)source;
        // Existing vertices are dropped before copying, so the target holds exactly the source's
        // vertices rather than the union of both lists.
        this.vertices.clear();
        this.vertices.addAll(other.vertices, session);
        // The callback also assigns the copy to this.seqEnd, so the field is set even when the
        // copy is created separately from this call; the returned value then overwrites it with
        // the same result.
        this.seqEnd = cloneIfNotNull(other.seqEnd, session, DatabaseSession.CreateMode.SeparateCreate, (SeqEnd copy) -> this.seqEnd = copy);
        // The flag set is shared with the source rather than rebuilt.
        this.typeFlags = other.typeFlags;
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor)
    {
        super.collectHandles(visitor);
        // Vertices are visited before the sequence end, which is the same order they have in the
        // sequence.
        visitor.addAllObjects(this.vertices);
        visitor.addObject(this.seqEnd);
    }

    //////////////////////////////////////////////////////////////////////////
    ///// RUNTIME USE

    /**
     * Set the internal vertex flag (bit) specified in <code>flag</code>
     *
     * @param flag the vertex flag to set
     */
    public void setVertexFlag(int flag)
    {
        this.vertices.setFlag(flag);
    }

    /**
     * Set the internal flags of this polyline to the values passed in.
     * This fires a change if the new set is different from the current one.
     * @param typeFlags the flags to set.
     */
    protected void setTypeFlags(de.torrino.util.Iterables<TypeFlags> typeFlags)
    {
        // Equal sets are ignored, so no change notification fires when nothing differs. A null
        // argument throws here, because equals is called on it.
        if (!typeFlags.equals(this.typeFlags))
        {
            de.torrino.util.Iterables<TypeFlags> oldValue = this.typeFlags;
            this.typeFlags = typeFlags;
            fireChange("AC.POLYLINE.typeFlags", oldValue, typeFlags);
        }
    }

    /**
     * Returns the current type flags.
     * @return the type flags of this polyline
     */
    public de.torrino.util.Iterables<TypeFlags> getTypeFlags()
    {
        return this.typeFlags;
    }

    //////////////////////////////////////////////////////////////////////////
    ///// VERTEX HOST

    /**
     * Add the specified (generic) vertex to this polyline.
     * @param vertex the vertex to add
     */
    public void addVertex(V vertex)
    {
        this.vertices.add(vertex);
    }

    public VertexList<V> getVertices()
    {
        return this.vertices;
    }

    @Override
    public VertexHost asVertexHost()
    {
        return this;
    }

    //////////////////////////////////////////////////////////////////////////
    ///// ENTITY METHODS

    @Override
    public String getDxfName()
    {
        return "POLYLINE";
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType()
    {
        return EntityContextVisitor.POLYLINE;
    }

    public EntityResolver getResolver()
    {
        return this.vertices.getResolver();
    }

    protected abstract V createVertex(Entity<?> e);

    /**
     * {@inheritDoc}
     * This implementation will add children (vertices) to this polyline, or
     * attach the sequence end to this polyline if one is encountered.
     * Subclasses implement {@link #createVertex(Entity)} to provide
     * a vertex from the input {@code Entity} specifically for that class, or
     * return {@code null} to just reject it.
     * @param e the entity to accept
     * @return {@code true = results in a child}
     * @throws InvalidVersionException if {@code createVertex()} returns {@code null}
     */
    public boolean acceptEntity(Entity<?> e)
    {
        // A sequence end finishes the vertex run. It is stored and attached, but it does not count
        // as a child.
        if (e.isSentinel())
        {
            this.seqEnd = e.resolveAs(SeqEnd.class, LookupOption.DEFAULT);
            // The sequence end is attached only if the entity really converts to a SeqEnd;
            // otherwise the field is left null.
            if (this.seqEnd != null)
                this.seqEnd.setOwnerObject(this);
            return false;
        }
        V v = this.createVertex(e);
        // Any entity other than a sequence end that the subclass cannot turn into its vertex type
        // aborts reading, instead of being silently dropped.
        if (v == null)
            throw new InvalidVersionException("err!VertexAfterPolyline", e.getDxfName(), e.getHandleName());
        this.vertices.add(v);
        return true;
    }

    @Override
    public Collection<Entity<?>> getSubEntities()
    {
        // The capacity leaves room for all vertices plus the optional sequence end, which is
        // always placed last.
        List<Entity<?>> list = new ArrayList<>(this.vertices.size() + 1);
        list.addAll(this.vertices.asList());
        if (this.seqEnd != null)
            list.add(this.seqEnd);
        return list;
    }

    @Override
    protected String getBlockName()
    {
        return "SEQEND";
    }

    @Override
    protected void onActivate()
    {
        super.onActivate();
        // Vertices are resolved before the sequence end is registered. getSeqEnd() creates a
        // sequence end if reading supplied none, so an attached polyline always has one; a created
        // one is already registered, as this polyline counts as active here.
        this.vertices.resolveAll();
        final SeqEnd end = getSeqEnd();
        if (!end.isActive())
        {
            end.activate();
        }

        // When tracking is on, a fresh listener is created and added to every vertex present at
        // attach time.
        if (isLoading())
        {
            PropertyChangeListener listener = createListener();
            for (PolylineVertex i : this.vertices.asList())
                i.getChangeSupport().addPropertyChangeListener(listener);
        }

    }

    @Override
    protected void onDeactivate()
    {
        if (isLoading())
        {
            // A new listener instance is created here for removal, so it only takes effect if the
            // listeners created by createListener() compare equal to each other.
            PropertyChangeListener listener = createListener();
            for (PolylineVertex i : this.vertices.asList())
                i.getChangeSupport().removePropertyChangeListener(listener);
        }
        // Teardown runs in reverse order to onAttached: listeners come off first, then vertices
        // and the sequence end, and the base entity is detached last.
        this.vertices.release();
        getSeqEnd().deactivate();
        super.onDeactivate();
    }

    /**
     * Sets the sequence end read for this polyline.
     * @param seqEnd the sequence end
     */
    public void setSeqEnd(SeqEnd seqEnd)
    {
        this.seqEnd = seqEnd;
    }

    /**
     * Returns the sequence end for this polyline.
     * If there is none yet, a new sequence end is created,
     * and registered if this polyline is loaded.
     * @return the {@link SeqEnd} object
     */
    SeqEnd getSeqEnd()
    {
        // The sequence end is created lazily. It is registered right away only when the polyline
        // is already loaded, because onAttached registers it otherwise.
        if (this.seqEnd == null)
        {
            this.seqEnd = new SeqEnd(getDrawing());
            if (isActive())
                this.seqEnd.activate();
        }
        return this.seqEnd;
    }


    //////////////////////////////////////////////////////////////////////////
    ///// PROPERTY READING

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext q)
    {
        switch (groupCode)
        {
            // The base point of a POLYLINE has no meaning here, so its coordinates are consumed.
            // Only a non-zero value produces a warning.
            case 10: // x
            case 20: // y
            case 30: // z
                if (value != 0)
                    Debug.warn("POLYLINE with non-zero base: " + this);
                return true;
            default:
                return super.readDouble(groupCode, value, q);
        }
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext q)
    {
        switch (groupCode)
        {
            // Group 66 should be non-zero because vertices always follow. A zero value is only
            // warned about, since vertices are still read afterwards.
            case 66: // vertices follow
                if (value == 0)
                    Debug.warn("POLYLINE with unset VERTEXes follow flag: %0", this);
                return true;
            case 70: // polyline flags
                // The raw group-70 bits are converted directly, without a check against
                // getAllowedFlags().
                this.typeFlags = TypeFlags.fromBits(value);
                return true;
            default:
                return super.readShort(groupCode, value, q);
        }
    }

    ///////////////////////////////////////////////////////////////////////
    ///// PROPERTY IO

    public abstract de.torrino.util.Iterables<TypeFlags> getAllowedFlags();

    @Override
    public void collectProperties(Consumer<Property> target)
    {
        super.collectProperties(target);
        target.accept(PropertyFactory.create(
                "infPOLYtype",
                this.typeFlags,
                new EnumBitMaskProvider<>(TypeFlags.values(), this.typeFlags, getAllowedFlags()),
                70));
    }

    protected void writeVertices(TrackingWriter t)
    {
        this.vertices.write(t);
    }

    protected void writeSeqEnd(TrackingWriter t)
    {
        getSeqEnd().writeDxf(t);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version)
    {
        // POLYLINE needs no class entry in any document version.
        return false;
    }

    @Override
    public Category getCategory()
    {
        return Category.Substantial;
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags()
    {
        return getDependencies().with(EntityType.ComplexShape);
    }

    ///////////////////////////////////////////////////////////////////////

    public enum TypeFlags implements LocalizedLabel, BitFlag
    {
        /**
         * The numbers are bit indices, not masks. For example, Closed is bit 0 (value 1) and
         * PolyFace is bit 6 (value 64), so together they read as 65.
         */
        Closed(0, "AcPolyline#TypeFlags#Closed"),
        WithFit(1, "AcPolyline#TypeFlags#WithFit"),
        Spline(2, "AcPolyline#TypeFlags#Spline"),
        ThreeDimensional(3, "AcPolyline#TypeFlags#3D"),
        Mesh(4, "AcPolyline#TypeFlags#Mesh"),
        MeshClosed(5, "AcPolyline#TypeFlags#MeshClosed"),
        PolyFace(6, "AcPolyline#TypeFlags#PolyFace"),
        ContinuousLineType(7, "AcPolyline#TypeFlags#Continuous");

        private final BitFlag flag;
        private final String label;

        TypeFlags(int bitIndex, String label)
        {
            this.flag = BitFlags.forBit(bitIndex);
            this.label = label;
        }

        @Override
        public String getKey()
        {
            return label;
        }

        @Override
        public boolean isSetIn(BitMask value)
        {
            return this.flag.isSetIn(value);
        }

        @Override
        public BitMask setIn(BitMask other)
        {
            return this.flag.setIn(other);
        }

        @Override
        public BitMask clearIn(BitMask other)
        {
            return this.flag.clearIn(other);
        }

        public static de.torrino.util.Iterables<TypeFlags> fromBits(int bits)
        {
            return de.torrino.util.Iterables.fromBits(bits, TypeFlags.class);
        }

        /** An empty set of {@link TypeFlags} */
        public static final de.torrino.util.Iterables<TypeFlags> NONE = de.torrino.util.Iterables.EMPTY.forType(TypeFlags.class);
        /** Flag signifying 3D polyline */
        public static final de.torrino.util.Iterables<TypeFlags> THREE_D = de.torrino.util.Iterables.of(ThreeDimensional);
        /** Flag signifying polygon mesh */
        public static final de.torrino.util.Iterables<TypeFlags> MESH = de.torrino.util.Iterables.of(Mesh);
        /** Flags signifying polyface mesh */
        public static final de.torrino.util.Iterables<TypeFlags> POLY_FACE = de.torrino.util.Iterables.of(PolyFace);
        /** Curve-fit polyline flags */
        public static final de.torrino.util.Iterables<TypeFlags> CURVE_FIT = de.torrino.util.Iterables.of(WithFit, Spline, Closed, ContinuousLineType);
        /** Spline-fit 3D polyline flags */
        public static final de.torrino.util.Iterables<TypeFlags> SPLINE_3D = de.torrino.util.Iterables.of(ThreeDimensional, Spline, Closed, ContinuousLineType);
        /**
         * {@link TypeFlags} for a complete mesh; includes the flag Spline.
         */
        public static final de.torrino.util.Iterables<TypeFlags> MESH_CLOSED_SET = de.torrino.util.Iterables.of(Mesh, MeshClosed, Closed, Spline);
        /** {@link TypeFlags} set for a complete polyface mesh */
        public static final de.torrino.util.Iterables<TypeFlags> POLY_FACE_SET = POLY_FACE;

        private static final de.torrino.util.Iterables<TypeFlags> ALL = de.torrino.util.Iterables.of(TypeFlags.values());
    }
}
