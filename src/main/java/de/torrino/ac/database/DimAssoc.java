package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import unnamed.ElementAccess;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.TrackingWriter;

/**
 * El componente de dibujo DIMASSOC.
 */
public class DimAssoc extends DxfObject {
    /** Referencia del padre */
    private Handle ownerHandle;

    private Iterables<PointReference> pointRefs = PointReference.ALL_SET;

    private boolean storeNames;

    private Orientation orientation = Orientation.Parallel;

    private Map<PointReference, List<OsnapPointRef>> refPoints = new EnumMap<PointReference, List<OsnapPointRef>>(PointReference.class);

    /**
     * Crea un nuevo Dimassoc vacío.
     *
     * @param parent el dibujo padre
     */
    DimAssoc(Drawing parent) {
        super(parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void copyFrom(CopyTarget result, DatabaseSession session) {
        super.copyFrom(result, session);
        DimAssoc c = (DimAssoc) result;
        // The owner handle is copied with SharedCreate, and the resulting handle is assigned
        // through a callback. It may therefore be set only after the session resolves it.
        if (c.ownerHandle != null)
            session.copyReference(c.ownerHandle, DatabaseSession.CreateMode.SharedCreate, (kk, nw) -> ownerHandle = nw);
        pointRefs = c.pointRefs;
        storeNames = c.storeNames;
        orientation = c.orientation;
        for (Map.Entry<PointReference, List<OsnapPointRef>> src : c.refPoints.entrySet()) {
            List<OsnapPointRef> dst = new ArrayList<OsnapPointRef>(src.getValue().size());
            refPoints.put(src.getKey(), dst);
            // noinspection Convert2streamapi
            for (OsnapPointRef p : src.getValue()) {
                // Each point is deep-copied through the session, so its handles are remapped
                // instead of shared with the source.
                dst.add(new OsnapPointRef(c, p, session));
            }
        }
    }

    @Override
    public DimAssoc createEmpty(Drawing parent) {
        return create(parent);
    }

    protected DimAssoc create(Drawing parent) {
        return new DimAssoc(parent);
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        // Visits the handles of both entity references of every point, so copy sessions see all
        // referenced objects.
        refPoints.values().forEach(elements -> elements.forEach(e -> e.visitReferences(visitor)));
    }

    /**
     * Returns all osnap point references of given type.
     *
     * @param refType type of reference
     * @return osnap point references of given type
     */
    public List<OsnapPointRef> getPoints(PointReference refType) {
        return refPoints.get(refType);
    }

    /**
     * Creates a new Osnap point reference to given type.
     *
     * @param refType reference type
     * @return new osnap point reference object
     */
    public OsnapPointRef addPoint(PointReference refType) {
        // A type seen for the first time gets its list and is added to pointRefs, so writeTo will
        // emit it. For a known type, every existing point is reactivated before the new one is
        // appended.
        List<OsnapPointRef> pointList = refPoints.get(refType);
        if (pointList == null) {
            pointList = new LinkedList<OsnapPointRef>();
            refPoints.put(refType, pointList);
            pointRefs = pointRefs.with(refType);
        } else {
            for (OsnapPointRef r : pointList) {
                r.setFlagIgnored(false);
            }
        }
        OsnapPointRef result = new OsnapPointRef();
        pointList.add(result);
        return result;
    }

    /**
     * Setup the owner handle.
     *
     * @param owner new owner handle
     */
    public void setOwnerHandle(Handle owner) {
        ownerHandle = owner;
    }

    /**
     * Returns a flag.
     *
     * @return a flag
     */
    public boolean getStoreNames() {
        return storeNames;
    }

    /**
     * Sets a flag.
     *
     * @param storeNames the flag to set
     */
    public void setStoreNames(boolean storeNames) {
        this.storeNames = storeNames;
    }

    /**
     * Returns the orientation of this dimension.
     *
     * @return the orientation of this dimension
     */
    public Orientation getOrientation() {
        return orientation;
    }

    /**
     * Sets the orientation of this dimension.
     *
     * @param orientation the orientation of this dimension
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    @Override
    public String getObjectName() {
        return "DIMASSOC";
    }

    @Override
    public void accept(DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion level) {
        return true;
    }

    @Override
    public String getClassName() {
        return "AcDbDimAssoc";
    }

    /**
     * Looks for the last used point reference in given context.
     *
     * @param q context
     * @return current last point reference or {@code null}
     */
    private OsnapPointRef findLastPoint(ParseContext q) {
        // The point returned here receives the group codes read after the most recent marker.
        // Without a current type, or with an empty list, codes fall through to the superclass.
        PointReference ref = (PointReference) q.getProperty("DIMASSOC.flag");
        if (ref == null)
            return null;
        List<OsnapPointRef> r = getPoints(ref);
        if (r == null || r.isEmpty())
            return null;
        return r.get(r.size() - 1);
    }

    /**
     * Moves to the next valid point reference in given context.
     *
     * @param q context
     * @return new point reference or {@code null} if no more point reference is expected
     */
    private OsnapPointRef advancePoint(ParseContext q) {
        // Works as a small state machine over the parse context. The property "DIMASSOC.flag"
        // holds the reference type that is currently being filled. Each "AcDbOsnapPointRef" marker
        // either adds another point to that type or moves on to the next type set in pointRefs.
        // Once no type is left, the property is cleared and null is returned, so readString stops
        // accepting markers.
        PointReference currentPointType = (PointReference) q.getProperty("DIMASSOC.flag");
        List<PointReference> pointTypes = PointReference.toList(pointRefs);
        PointReference newPointType;
        if (currentPointType == null) {
            // this is the first point
            if (pointTypes.isEmpty()) {
                newPointType = null;
            } else {
                newPointType = pointTypes.get(0);
            }
        } else {
            // stay with the current type while its last point is still active, otherwise move on to the next type
            OsnapPointRef osc = findLastPoint(q);
            if (osc != null && !osc.isFlagIgnored()) {
                newPointType = currentPointType;
            } else {
                int idx = pointTypes.indexOf(currentPointType);
                // The type is unknown if it was dropped from pointRefs, and the last type has no
                // successor. In both cases parsing of further point references ends.
                if (idx < 0 || idx >= (pointTypes.size()-1)) {
                    newPointType = null;
                } else {
                    newPointType = pointTypes.get(idx + 1);
                }
            }
        }
        if (newPointType == null) {
            q.removeProperty("DIMASSOC.flag");
            return null;
        }
        // The type is stored before the point is added, so findLastPoint resolves the new point
        // for all following group codes.
        q.setProperty("DIMASSOC.flag", newPointType);
        return addPoint(newPointType);
    }

    @Override
    public boolean readString(short key, String val, ParseContext q) {
        // Group codes are routed by position. Before any point reference exists, 330, 70, 71 and
        // 90 belong to the DIMASSOC header. After the first marker, codes go to the last point
        // first, and only unclaimed codes reach the superclass.
        if (q.isInSubclass("AcDbDimAssoc")) {
            if (key == 1 && "AcDbOsnapPointRef".equals(val.trim())) {
                return advancePoint(q) != null;
            }
            if (refPoints.isEmpty()) {
                switch (key) {
                    case 330:
                        q.resolveHandle(Handle.parseHandle(val), h -> ownerHandle = h);
                        return true;
                }
            } else {
                OsnapPointRef p = findLastPoint(q);
                if (p != null && p.readString(key, val, q)) {
                    return true;
                }
            }
        }
        return super.readString(key, val, q);
    }

    @Override
    public boolean readDouble(short key, double val, ParseContext q) {
        // Doubles are never header values, so they are always offered to the current point first.
        OsnapPointRef p = findLastPoint(q);
        if (p != null && p.readDouble(key, val, q))
            return true;
        return super.readDouble(key, val, q);
    }

    @Override
    public boolean readShort(short key, short val, ParseContext q) {
        if (refPoints.isEmpty()) {
            switch (key) {
                case 70:
                    storeNames = (val != 0);
                    return true;
                case 71:
                    orientation = Orientation.fromCode(val, orientation);
                    return true;
            }
        } else {
            OsnapPointRef p = findLastPoint(q);
            if (p != null && p.readShort(key, val, q)) {
                return true;
            }
        }
        return super.readShort(key, val, q);
    }

    @Override
    public boolean readInt(short key, int val, ParseContext q) {
        if (refPoints.isEmpty()) {
            switch (key) {
                case 90:
                    // The bit set read here decides which types advancePoint walks through and in
                    // which order. It must therefore arrive before the first point marker, which
                    // the refPoints.isEmpty() guard requires anyway.
                    pointRefs = PointReference.setOf(val);
                    return true;
            }
        } else {
            OsnapPointRef p = findLastPoint(q);
            if (p != null && p.readInt(key, val, q))
                return true;
        }
        return super.readInt(key, val, q);
    }

    @Override
    public void collectChildren(PreparationListener lsnr) {
        super.collectChildren(lsnr);
        // Walks each list with a countdown so that only the final element gets ct == 0. Only that
        // element ends up ignored; all earlier ones are set active. For example, with three points
        // the flags become false, false, true.
        for (List<OsnapPointRef> r : refPoints.values()) {
            int ct = r.size();
            for (OsnapPointRef e : r) {
                --ct;
                e.setFlagIgnored(ct == 0);
            }
        }

        // Brings pointRefs in line with the keys that really hold point lists. writeTo relies on
        // this when it fetches one list for every set flag.
        for (PointReference ptr : PointReference.VALUES) {
            if (refPoints.containsKey(ptr)) {
                if (!pointRefs.contains(ptr)) {
                    Debug.debug("Associativity flag mismatch!");
                    pointRefs = pointRefs.with(ptr);
                }
            } else {
                if (pointRefs.contains(ptr)) {
                    Debug.debug("Associativity flag mismatch!");
                    pointRefs = pointRefs.without(ptr);
                }
            }
        }
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        writeHeader(writer);
        writer.writeHandle(330, ownerHandle);
        writer.writeFlags(90, pointRefs);
        writer.writeBoolean(70, storeNames);
        // Orientation is stored by ordinal, which fromCode reads back. The order of the constants
        // is therefore part of the file format.
        writer.writeShort(71, orientation.ordinal());
        // Points are written grouped by type in the order of the PointReference constants, which
        // is the same order advancePoint reads them back in.
        for (PointReference t : PointReference.toList(pointRefs)) {
            List<OsnapPointRef> r = getPoints(t);
            // Holds only after validate, or after addPoint, has synchronised pointRefs with
            // refPoints.
            assert r != null;
            for (OsnapPointRef v : r) {
                v.writeTo(writer);
            }
        }
        writeTrailer(writer);
    }

    public enum PointReference implements BitFlag {
        FirstPointReference(0),
        SecondPointReference(1),
        ThirdPointReference(2),
        FourthPointReference(3);

        private final BitFlag delegate;

        /**
         * Each constant owns the bit given by its index. A code 90 value of 5 has bits 0 and 2
         * set, so it selects First and Third.
         */
        PointReference(int index) {
            delegate = BitFlags.forBit(index);
        }

        private static final PointReference VALUES[] = values();
        public static final Iterables<PointReference> ALL_SET = de.torrino.util.Iterables.Factory.allOf(PointReference.class);

        @Override
        public boolean isSetIn(BitMask v) {
            return delegate.isSetIn(v);
        }

        @Override
        public BitMask setIn(BitMask v) {
            return delegate.setIn(v);
        }

        @Override
        public BitMask clearIn(BitMask v) {
            return delegate.clearIn(v);
        }

        public static Iterables<PointReference> setOf(int bitSet) {
            return Iterables.fromBits(bitSet, PointReference.class);
        }

        /**
         * Converts a flag set into a list of point references.
         *
         * @param bitSet flag set
         * @return list of point references according to set flags
         */
        public static List<PointReference> toList(Iterables<PointReference> bitSet) {
            return bitSet.toList(VALUES);
        }

    }

    public enum Orientation {
        Parallel,
        Perpendicular;
        private static final Orientation VALUES[] = values();

        /**
         * Unknown codes return defValue instead of failing, so a bad value keeps the previous or
         * default setting.
         */
        public static Orientation fromCode(int code, Orientation defValue) {
            return ElementAccess.getOrDefault(VALUES, code, defValue);
        }
    }

    public enum SubentityType {
        Vertex,
        Edge,
        Face;

        private static final SubentityType VALUES[] = values();

        public static SubentityType fromCode(int code, SubentityType defValue) {
            return ElementAccess.getOrDefault(VALUES, code, defValue);
        }
    }

    /**
     * Codes 72 are stored and read as ordinals, so the position of every constant is fixed. Only
     * Intersection and ApparentIntersection carry a second entity reference.
     */
    public enum OsnapMode {
        None,
        EndPoint,
        MidPoint,
        Center,
        Node,
        Quadrant,
        Intersection(true),
        Insertion,
        Perpendicular,
        Tangent,
        Mearest,
        ApparentIntersection(true),
        Parallel,
        StartPoint;

        private boolean intersectionFlag;

        OsnapMode() {
            this(false);
        }

        OsnapMode(boolean intersectionFlag) {
            this.intersectionFlag = intersectionFlag;
        }

        public boolean isIntersectionFlag() {
            return intersectionFlag;
        }

        private static OsnapMode VALUES[] = values();

        public static OsnapMode fromCode(int code, OsnapMode defValue) {
            return ElementAccess.getOrDefault(VALUES, code, defValue);
        }
    }

    /**
     * Puntos de referencia DIMASSOC
     */
    public class OsnapPointRef implements ReaderNode {
        /**
         * Modo Osnap usado
         */
        private OsnapMode osnapMode;
        /**
         * Puntero a la entidad referida
         */
        private ReferenceData subentityRef;
        /**
         * Distancia (código 40)
         */
        private double distance;
        /**
         * Punto de origen de la referencia asociativa (continuado por C.10/20/30)
         */
        private Point3 point;
        /**
         * Segunda referencia de entidad si el modo osnap es de intersección
         * (si no: <code>null</code>)
         */
        private ReferenceData secondRef;
        /**
         * Flag, das andeutet, dass diese Referenz ignoriert werden sollte.
         * Das ist normalerweise der Fall, wenn die Referenz mit r_flag=0 gespeichert wird
         */
        private boolean flagIgnored;

        /**
         * Inicializa una nueva referencia.
         */
        public OsnapPointRef() {
            subentityRef = new ReferenceData();
            osnapMode = OsnapMode.None;
            point = Point3.ORIGIN;
        }

        /**
         * Inicializa una referencia como copia de otra.
         *
         * @param src la otra asociación
         */
        OsnapPointRef(DimAssoc parent, OsnapPointRef src, DatabaseSession session) {
            osnapMode = src.osnapMode;
            subentityRef = new ReferenceData(parent, src.subentityRef, session);
            distance = src.distance;
            point = src.point.mutableCopy();
            if (src.secondRef != null) {
                secondRef = new ReferenceData(parent, src.secondRef, session);
            }
            flagIgnored = src.flagIgnored;
        }

        /**
         * Returns the current osnap mode setting.
         *
         * @return the current osnap mode setting
         * @see DimAssoc.OsnapMode
         */
        public OsnapMode getOsnapMode() {
            return osnapMode;
        }

        /**
         * Sets the osnap mode.
         *
         * @param osnapMode the new osnap mode value
         * @see DimAssoc.OsnapMode
         */
        public void setOsnapMode(OsnapMode osnapMode) {
            this.osnapMode = osnapMode;
        }

        /**
         * Returns the first subentity reference.
         *
         * @return the first subentity reference
         */
        public ReferenceData getSubentityRef() {
            return subentityRef;
        }

        /**
         * Setup a new distance value of this associativity.
         *
         * @param v the new distance value
         */
        public void setDistance(double v) {
            distance = v;
        }

        /**
         * Setup a new point value of this association.
         *
         * @param v the new point value
         */
        public void setPoint(Point3 v) {
            point = v.mutableCopy();
        }

        /**
         * Returns the refrence data of the second point reference.
         *
         * @return the reference data of the second point reference if this association is an instersection reference
         * (see {@link #getOsnapMode()}) or {@code null} otherwise.
         */
        public ReferenceData getSecondRef() {
            return secondRef;
        }

        /**
         * Returns the "ignored" flag.
         *
         * @return {@code true} if this association can be ignored
         */
        public boolean isFlagIgnored() {
            return flagIgnored;
        }

        /**
         * Setup a flag whether this association are ignored.
         *
         * @param flagIgnored {@code true} if this association are to be ignored
         */
        public void setFlagIgnored(boolean flagIgnored) {
            this.flagIgnored = flagIgnored;
        }

        @Override
        public boolean readDouble(short key, double val, ParseContext q) {
            switch (key) {
                case 10:
                case 20:
                case 30:
                    point = AxisScaling.withCoordinate(point, key, val);
                    return true;
                case 40:
                    distance = val;
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean readShort(short key, short val, ParseContext q) {
            // noinspection SwitchStatementWithoutDefaultBranch
            switch (key) {
                case 72:
                    osnapMode = OsnapMode.fromCode(val, OsnapMode.None);
                    // A second reference is only created for intersection modes. Codes 74, 92, 302
                    // and 332 depend on it and are unclaimed or dropped while it is null.
                    if (osnapMode.isIntersectionFlag()) {
                        secondRef = new ReferenceData();
                    }
                    return true;
                case 73:
                    // An out-of-range subentity code keeps the current type, which starts as
                    // Vertex.
                    subentityRef.subentityType = SubentityType.fromCode(val, subentityRef.subentityType);
                    return true;
                case 74:
                    if (secondRef != null) {
                        secondRef.subentityType = SubentityType.fromCode(val, secondRef.subentityType);
                        return true;
                    }
                    return false;
                case 75:
                    // The file flag means "active", so 0 maps to ignored. writeTo writes the
                    // inverse to preserve the round trip.
                    this.flagIgnored = (val == 0);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean readInt(short key, int val, ParseContext q) {
            switch (key) {
                case 91:
                    subentityRef.index = val;
                    return true;
                case 92:
                    if (secondRef != null) {
                        secondRef.index = val;
                    }
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean readLong(short key, long val, ParseContext q) {
            return false;
        }

        @Override
        public boolean readString(short key, String val, ParseContext q) {
            switch (key) {
                case 301:
                    // Names are collected into a list that is created when the first name is read.
                    if (subentityRef.names == null) {
                        subentityRef.names = new LinkedList<String>();
                    }
                    subentityRef.names.add(val);
                    return true;
                case 302:
                    if (secondRef != null) {
                        if (secondRef.names == null) {
                            secondRef.names = new LinkedList<String>();
                        }
                        secondRef.names.add(val);
                        return true;
                    }
                    return true;
                case 331:
                    q.resolveHandle(Handle.parseHandle(val), h -> subentityRef.points.add(h));
                    return true;
                case 332:
                    if (secondRef != null) {
                        q.resolveHandle(Handle.parseHandle(val), h -> secondRef.points.add(h));
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public boolean readBytes(short key, byte[] val, ParseContext q) {
            return false;
        }

        @Override
        public boolean readObject(ParseContext q) {
            return false;
        }

        @Override
        public void collectChildren(PreparationListener lsnr) {
        }

        @Override
        public void writeTo(TrackingWriter writer) {
            writer.writeString(1, "AcDbOsnapPointRef");
            writer.writeShort(72, osnapMode.ordinal());
            for (Handle hndl : subentityRef.points) {
                writer.writeHandle(331, hndl);
            }
            // Subentity type, index and names are only written for a point that has an osnap mode.
            // The handles from 331 are written either way.
            if (osnapMode != OsnapMode.None) {
                writer.writeShort(73, subentityRef.subentityType.ordinal());
                writer.writeInt(91, subentityRef.index);
                // Names are written only when the owning DIMASSOC has storeNames set.
                if (getStoreNames() && subentityRef.names != null) {
                    for (String t : subentityRef.names) {
                        writer.writeString(301, t);
                    }
                }
            }
            writer.writeDouble(40, distance);
            writer.writePoint(10, point);
            // Both conditions are needed, because a second reference created by an earlier
            // intersection mode survives a later mode change.
            if (secondRef != null && osnapMode.isIntersectionFlag()) {
                for (Handle hndl : secondRef.points) {
                    writer.writeHandle(332, hndl);
                }
                writer.writeShort(74, secondRef.subentityType.ordinal());
                writer.writeInt(92, secondRef.index);
                if (getStoreNames() && secondRef.names != null) {
                    for (String t : secondRef.names) {
                        writer.writeString(302, t);
                    }
                }
            }
            // This is written last; on reading, a 0 here makes the following marker advance to the
            // next reference type.
            writer.writeBoolean(75, !flagIgnored);
        }

        void visitReferences(CopyTarget.CopyVisitor visitor) {
            subentityRef.visitPoints(visitor);
            if (secondRef != null) {
                secondRef.visitPoints(visitor);
            }
        }

        /**
         * Datos de referencia para un punto
         */
        public class ReferenceData {
            /**
             * Punteros a la entidad referida
             */
            private final List<Handle> points;
            /**
             * Tipo de la subentidad
             */
            private SubentityType subentityType;
            /**
             * Indice de la entidad
             */
            private int index;

            /**
             * Nombres guardados (códigos 301/302)
             */
            private List<String> names;

            ReferenceData() {
                points = new LinkedList<Handle>();
                subentityType = SubentityType.Vertex;
            }

            /**
             * Kopiert die Quellenwerte
             *
             * @param src Quelle
             */
            ReferenceData(DimAssoc parent, ReferenceData src, DatabaseSession session) {
                // Each handle gets a null placeholder at its index first, so a reference that
                // resolves later lands in its original position even if other copies complete out
                // of order.
                points = new ArrayList<Handle>(src.points.size());
                for (Handle hp : src.points) {
                    final int index = points.size();
                    points.add(null);
                    session.copyReference(hp, DatabaseSession.CreateMode.SharedCreate, (kk, nw) -> {
                        points.set(index, nw);
                    });
                }
                // After copying finishes, placeholders that no referenced object was ever supplied
                // for remain null and are removed. The list then holds only resolved handles.
                session.finishCloning(parent.getHandle(), (kk, nw, q) -> {
                    ListIterator<Handle> i = points.listIterator();
                    while (i.hasNext()) {
                        Handle h = i.next();
                        if (h == null) {
                            // Referenz nicht vorhanden -> löschen!
                            i.remove();
                        }
                    }
                });
                subentityType = src.subentityType;
                index = src.index;
                if (src.names != null) {
                    names = new ArrayList<String>(src.names);
                }
            }

            /**
             * Returns the list of referenced object handles.
             *
             * @return a list of object handles
             */
            public List<Handle> getPoints() {
                return points;
            }

            /**
             * Returns the subentity type.
             *
             * @return the subentity type
             * @see SubentityType
             */
            public SubentityType getSubentityType() {
                return subentityType;
            }

            /**
             * Setup a new subentity type.
             *
             * @param subentityType the new subentity type
             * @see SubentityType
             */
            public void setSubentityType(SubentityType subentityType) {
                this.subentityType = subentityType;
            }

            /**
             * Setup a new index value.
             *
             * @param index the new index value
             */
            public void setIndex(int index) {
                this.index = index;
            }

            /**
             * Returns the list of names.
             * If there is no list yet, an empty one is created and {@link DimAssoc#getStoreNames()} is switched on.
             *
             * @return the list of names
             */
            public List<String> getNames() {
                // Asking for the names list switches on storeNames for the owning DIMASSOC, so the
                // names become part of the written output.
                if (names == null) {
                    names = new LinkedList<String>();
                    storeNames = true;
                }
                return names;
            }

            void visitPoints(CopyTarget.CopyVisitor visitor) {
                visitor.addAllHandles(points);
            }
        }
    }
}
