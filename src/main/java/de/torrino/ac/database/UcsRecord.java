/*
 * Stores a UCS table record: origin, normalized X and Y axes, elevation, base and parent UCS
 * references and at most one view vector per OrthoType. Groups arrive through readShort,
 * readDouble and readString. Group 71 leaves the ortho type in the parser context for the 13/23/33
 * coordinates that follow. writeTo emits the same groups, the newer ones only from V2000, and the
 * view map is null whenever no view is set.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.EnumMap;
import java.util.Map;

import unnamed.Coord3D;
import unnamed.ElementAccess;
import unnamed.Geometries;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

/**
 * Represents a UCS table record.
 */
public class UcsRecord extends FlaggedObject<UcsRecord>
{
    public enum OrthoType {
        None, Top, Bottom, Front, Back, Left, Right;

        private static final OrthoType[] VALUES = values();

        /**
         * Uses ElementAccess.getOrDefault with None as the fallback for a code it cannot map.
         */
        public static OrthoType fromCode(int code) {
            return ElementAccess.getOrDefault(VALUES, code, None);
        }
    }

    protected UcsRecord(Drawing d) {
       // Empty-name form, used by createEmpty.
       this("", d);
    }

    /**
     * Creates a new UCS record.
     */
    public UcsRecord(String name, Drawing d) {
        super(name, d);
    }

    @Override
    public String getTypeName() {
        return "UCS";
    }

    @Override
    protected void copyFrom(final CopyTarget source, final DatabaseSession session) {
        super.copyFrom(source, session);
        // Point and vector fields are shared with the source, while base and parent UCS go through
        // cloneIfNotNull in SharedCreate mode with a callback that also assigns the field. The
        // view map gets its own EnumMap, so later puts and removes do not reach the source.
        final UcsRecord src = (UcsRecord) source;
        origin = src.origin;
        xAxis = src.xAxis;
        yAxis = src.yAxis;
        elevation = src.elevation;
        baseUcs = cloneIfNotNull(src.baseUcs, session, DatabaseSession.CreateMode.SharedCreate, rg -> baseUcs = rg);
        parentUcs = cloneIfNotNull(src.parentUcs, session, DatabaseSession.CreateMode.SharedCreate, rg -> parentUcs = rg);
        if(src.orthoViews != null) {
            orthoViews = new EnumMap<>(src.orthoViews);
        }
    }

    @Override
    protected void collectHandles(final CopyVisitor visitor) {
        super.collectHandles(visitor);
        visitor.addObject(baseUcs);
        visitor.addObject(parentUcs);
    }

    @Override
    public UcsRecord createEntity(final Drawing drawing) {
        return drawing.findUcs(getEntryName());
    }

    @Override
    protected UcsRecord createEmpty(final Drawing d) {
        return new UcsRecord(d);
    }

    public void setOrigin(final Point3 origin) {
        // Keeps the mutable copy, not the caller's point.
        this.origin = origin.mutableCopy();
    }

    public void setXAxis(final Vector3D v) {
        // The stored axis is normalized, and a vector that normalizes to zero, such as (0,0,0), is
        // rejected; (3,0,0) is stored as (1,0,0).
        Vector3D xa = v.normalize();
        if(Geometries.pointsEqual((Coord3D) xa, (Coord3D) Vector3D.ZERO)) {
            throw new IllegalArgumentException("xAxis cannot be normalized!");
        }
        this.xAxis = xa;
    }

    public void setYAxis(final Vector3D v) {
        // Same rule as setXAxis.
        Vector3D ya = v.normalize();
        if(Geometries.pointsEqual((Coord3D) ya, (Coord3D) Vector3D.ZERO)) {
            throw new IllegalArgumentException("yAxis cannot be normalized!");
        }
        this.yAxis = ya;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public void setBaseUcs(UcsRecord baseUcs) {
        this.baseUcs = baseUcs;
    }

    public void setParentUcs(UcsRecord parentUcs) {
        this.parentUcs = parentUcs;
    }

    public Vector3D getOrthoView(OrthoType which) {
        // A missing map and a missing entry both read as Vector3D.ZERO, which setOrthoView treats
        // as no view.
        if(orthoViews != null) {
            Vector3D v = orthoViews.get(which);
            if(v != null) {
                return v;
            }
        }
        return Vector3D.ZERO;
    }

    public void setOrthoView(OrthoType which, Vector3D view) {
        // A zero vector removes the entry and drops the map once it is empty, so null stays the
        // only form of no views; other vectors are stored as copies.
        if(Geometries.pointsEqual((Coord3D) view, (Coord3D) Vector3D.ZERO)) {
            if(orthoViews != null) {
                orthoViews.remove(which);
                if(orthoViews.isEmpty()) {
                    orthoViews = null;
                }
            }
        } else {
            if(orthoViews == null) {
                orthoViews = new EnumMap<>(OrthoType.class);
            }
            orthoViews.put(which, view.copy());
        }
    }

    @Override
    public boolean readShort(final short groupCode, final short value,
                                     final ParseContext parser) {
        switch(groupCode) {
            case 71:
                // The type is kept in the parser context, not in the record, until the following
                // 13/23/33 groups use it.
                OrthoType ot = OrthoType.fromCode(value);
                if(ot != null) {
                    parser.storeValue("UCS.orthoType", ot);
                } else {
                    parser.removeValue("UCS.orthoType");
                }
                return true;
            case 79:
                // Only 0 is expected; other values are logged and dropped, and writeTo always
                // writes 0.
                if(value != 0) {
                    Debug.warn("Group 79 of UCS is not 0 but %0!", value);
                }
                return true;
            default:
                return super.readShort(groupCode, value, parser);
        }
    }

    @Override
    public boolean readDouble(final short groupCode, final double value,
                                      final ParseContext parser) {
        switch(groupCode) {
            case 10:
            case 20:
            case 30:
                // Each of the three groups sets the coordinate chosen by its group code on the
                // current value, so x, y and z may arrive in any order.
                origin = AxisScaling.withCoordinate(origin, groupCode, value);
                return true;
            case 11:
            case 21:
            case 31:
                xAxis = AxisScaling.withCoordinate(xAxis, groupCode, value);
                return true;
            case 12:
            case 22:
            case 32:
                yAxis = AxisScaling.withCoordinate(yAxis, groupCode, value);
                return true;
            case 13:
            case 23:
            case 33:
                // the ortho type was stored by a preceding group 71
                OrthoType ot = (OrthoType) parser.getValue("UCS.orthoType");
                // Without a preceding group 71 naming a real view, the group is reported as
                // unconsumed and is not passed to the base class.
                if(ot == null || ot == OrthoType.None) {
                    return false;
                }
                // Builds the vector onto the stored view, and zero intermediates are not stored.
                // For Top with 13=0, 23=0, 33=1, the first two leave no entry and the third stores
                // (0,0,1).
                setOrthoView(ot, AxisScaling.withCoordinate(getOrthoView(ot), groupCode, value));
                return true;
            case 146:
                elevation = value;
                return true;
            default:
                return super.readDouble(groupCode, value, parser);
        }
    }

    @Override
    public boolean readString(final short groupCode,
                                      final String value,
                                      final ParseContext parser) {
        switch(groupCode) {
            case 346:
                // The base UCS is set only once the handle resolves, after parsing has moved on.
                parser.whenHandleResolved(Handle.parseHandle(value), h -> baseUcs = h.getObject(UcsRecord.class));
                return true;
            default:
                return super.readString(groupCode, value, parser);
        }
    }

    @Override
    public void writeTo(final TrackingWriter writer) {
        writeFields(writer);
        writer.writePoint(10, origin);
        writer.writeVector(11, xAxis);
        writer.writeVector(12, yAxis);
        // Groups 79, 146 and 346 and the views exist only from V2000; older output has just the
        // origin and the axes.
        if(writer.getVersion().isAtLeast(DocumentVersion.V2000)) {
            writer.writeInt(79, 0);
            writer.writeDouble(146, elevation);
            writer.writeReference(346, baseUcs, false);
            if(orthoViews != null) {
                // Views go out in enum order, each as group 71 with the ordinal followed by group
                // 13 with the vector.
                for(OrthoType ot : OrthoType.values()) {
                    Vector3D v = orthoViews.get(ot);
                    if(v != null) {
                        writer.writeInt(71, ot.ordinal());
                        writer.writeVector(13, v);
                    }
                }
            }
        }
    }

    @Override
    public String getClassName() {
        return "AcDbUCSTableRecord";
    }

    @Override
    public void accept(final TableRecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean visit(final TableRecordVisitor visitor) {
        return visitor.accepts(this);
    }

    @Override
    public NamedEntity.ClashKind getClashKind() {
        // A name already in the drawing's UCS table is a forbidden clash.
        return isClashingWith(getEntryName()) ? NamedEntity.ClashKind.ForbiddenClash : NamedEntity.ClashKind.NoClash;
    }

    @Override
    public boolean isClashingWith(final String name) {
        return getDrawing().getTables().getUcsTable().containsName(name);
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    private Point3 origin = Point3.ORIGIN;
    private Vector3D xAxis = Vector3D.X_AXIS;
    private Vector3D yAxis = Vector3D.Y_AXIS;
    private double elevation = 0;
    private UcsRecord baseUcs = null;
    private UcsRecord parentUcs = null;
    /**
     * Null when no view is set; see setOrthoView.
     */
    private Map<OrthoType, Vector3D> orthoViews;
}
