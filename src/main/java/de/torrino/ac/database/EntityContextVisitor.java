/*
 * Declares a visitor over drawing entities, with one visit overload per entity class and
 * visitDrawing for the whole drawing; each call carries a caller-defined context of type T. It
 * also defines the entity type names as shared constants and builds two sets from them: the
 * handled types and a subset of overlay types. Java picks overloads by the argument's compile-time
 * type, so an entity held as Entity<?> reaches the generic visit(Entity<?>, T) overload. The two
 * default methods route proxy entities and section objects to that same overload.
 */
package de.torrino.ac.database;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import de.torrino.cad.Drawing;
import unnamed.Lists;

public interface EntityContextVisitor<T> {
    /**
     * Equality and hashing go by identity, so only the constant instances below match in sets and
     * maps; a new EntityTypeName("LINE") is not equal to LINE. The package-private constructor
     * keeps other packages from creating new instances.
     */
    final class EntityTypeName implements Comparable {
        private final String name;

        EntityTypeName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }

        @Override
        public boolean equals(final Object o) {
            return o == this;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Orders by String.compareTo, so "3DFACE" sorts before "ARC" because digits come before
         * letters.
         */
        public int compareName(EntityTypeName o) {
            return name.compareTo(o.name);
        }

        @Override
        public int compareTo(Object o) {
            // The unchecked cast throws ClassCastException for anything that is not an
            // EntityTypeName.
            return compareName((EntityTypeName) o);
        }
    }

    /**
     * Interface fields are implicitly public static final, so each name exists exactly once.
     */
    EntityTypeName FACE_3D = new EntityTypeName("3DFACE");
    EntityTypeName ARC = new EntityTypeName("ARC");
    EntityTypeName BLOCK = new EntityTypeName("BLOCK");
    EntityTypeName CIRCLE = new EntityTypeName("CIRCLE");
    EntityTypeName DIMENSION = new EntityTypeName("DIMENSION");
    EntityTypeName INSERT = new EntityTypeName("INSERT");
    EntityTypeName LINE = new EntityTypeName("LINE");
    EntityTypeName POINT = new EntityTypeName("POINT");
    EntityTypeName POLYLINE = new EntityTypeName("POLYLINE");
    EntityTypeName SHAPE = new EntityTypeName("SHAPE");
    EntityTypeName SOLID = new EntityTypeName("SOLID");
    EntityTypeName TEXT = new EntityTypeName("TEXT");
    EntityTypeName TRACE = new EntityTypeName("TRACE");
    EntityTypeName ATTDEF = new EntityTypeName("ATTDEF");
    EntityTypeName ATTRIB = new EntityTypeName("ATTRIB");
    EntityTypeName LWPOLYLINE = new EntityTypeName("LWPOLYLINE");
    EntityTypeName ELLIPSE = new EntityTypeName("ELLIPSE");
    EntityTypeName SPLINE = new EntityTypeName("SPLINE");
    EntityTypeName MTEXT = new EntityTypeName("MTEXT");
    EntityTypeName HATCH = new EntityTypeName("HATCH");
    EntityTypeName HELIX = new EntityTypeName("HELIX");
    EntityTypeName LEADER = new EntityTypeName("LEADER");
    EntityTypeName LIGHT = new EntityTypeName("LIGHT");
    EntityTypeName VIEWPORT = new EntityTypeName("VIEWPORT");
    EntityTypeName REGION = new EntityTypeName("REGION");
    EntityTypeName TOLERANCE = new EntityTypeName("TOLERANCE");
    EntityTypeName MULTILEADER = new EntityTypeName("MULTILEADER");
    EntityTypeName MLINE = new EntityTypeName("MLINE");
    EntityTypeName ACAD_TABLE = new EntityTypeName("ACAD_TABLE");
    EntityTypeName IMAGE = new EntityTypeName("IMAGE");
    EntityTypeName WIPEOUT = new EntityTypeName("WIPEOUT");
    EntityTypeName ACID_BLOCK_REFERENCE = new EntityTypeName("ACIDBLOCKREFERENCE");
    EntityTypeName OLEFRAME = new EntityTypeName("OLEFRAME");
    EntityTypeName OLE2FRAME = new EntityTypeName("OLE2FRAME");
    EntityTypeName MESH = new EntityTypeName("MESH");
    EntityTypeName RAY = new EntityTypeName("RAY");
    EntityTypeName XLINE = new EntityTypeName("XLINE");
    EntityTypeName SOLID3D = new EntityTypeName("3DSOLID");
    EntityTypeName BODY = new EntityTypeName("BODY");
    EntityTypeName EXTRUDED_SURFACE = new EntityTypeName("EXTRUDEDSURFACE");
    EntityTypeName LOFTED_SURFACE = new EntityTypeName("LOFTEDSURFACE");
    EntityTypeName PLANE_SURFACE = new EntityTypeName("PLANESURFACE");
    EntityTypeName REVOLVED_SURFACE = new EntityTypeName("REVOLVEDSURFACE");
    EntityTypeName SURFACE = new EntityTypeName("SURFACE");
    EntityTypeName SWEPT_SURFACE = new EntityTypeName("SWEPTSURFACE");
    EntityTypeName SECTION_OBJECT = new EntityTypeName("SECTIONOBJECT");

    /**
     * Unmodifiable, with membership by identity; SECTION_OBJECT is the only constant above that is
     * not included.
     */
    Set<EntityTypeName> SUPPORTED_TYPES = Collections.unmodifiableSet(new HashSet<>(
            Lists.asList(
                    FACE_3D,
                    ACID_BLOCK_REFERENCE,
                    ARC,
                    ATTDEF,
                    ATTRIB,
                    BLOCK,
                    CIRCLE,
                    DIMENSION,
                    ELLIPSE,
                    HATCH,
                    HELIX,
                    IMAGE,
                    INSERT,
                    LEADER,
                    LIGHT,
                    LINE,
                    LWPOLYLINE,
                    MESH,
                    MULTILEADER,
                    MLINE,
                    MTEXT,
                    POINT,
                    POLYLINE,
                    OLEFRAME,
                    OLE2FRAME,
                    RAY,
                    REGION,
                    SHAPE,
                    SOLID,
                    SPLINE,
                    ACAD_TABLE,
                    TEXT,
                    TOLERANCE,
                    TRACE,
                    VIEWPORT,
                    WIPEOUT,
                    XLINE,

                    SOLID3D,
                    BODY,
                    EXTRUDED_SURFACE,
                    LOFTED_SURFACE,
                    PLANE_SURFACE,
                    REVOLVED_SURFACE,
                    SURFACE,
                    SWEPT_SURFACE
            )));

    /**
     * Every member is also in SUPPORTED_TYPES.
     */
    Set<EntityTypeName> OVERLAY_TYPES = Collections.unmodifiableSet(new HashSet<>(
            Lists.asList(
                    IMAGE,
                    WIPEOUT,
                    OLEFRAME,
                    OLE2FRAME
            )));

    void visitDrawing(Drawing d);

    void visit(Face3D entity, T context);

    void visit(Arc entity, T context);

    void visit(BlockBegin entity, T context);

    void visit(Circle entity, T context);

    void visit(DimensionBase<?> entity, T context);

    void visit(BlockInsert entity, T context);

    void visit(Line entity, T context);

    void visit(PointEntity entity, T context);

    void visit(Polyline2d entity, T context);

    void visit(Polyline3D entity, T context);

    void visit(PolygonMesh entity, T context);

    void visit(PolyFaceMesh entity, T context);

    void visit(ShapeEntity entity, T context);

    void visit(SolidEntity entity, T context);

    void visit(TextEntity entity, T context);

    void visit(TraceEntity entity, T context);

    void visit(AttributeDefinition entity, T context);

    void visit(Attribute entity, T context);

    /**
     * Catch-all for entities with no more specific overload; the specific overloads are never
     * reached through it.
     */
    void visit(Entity<?> entity, T context);

    /**
     * The cast forces the Entity<?> overload; without it this call would choose this same method
     * again and recurse without end.
     */
    default void visit(AcProxyEntity entity, T context) {
        visit((Entity<?>) entity, context);
    }

    void visit(Ellipse entity, T context);

    void visit(Spline2 entity, T context);

    void visit(MTextEntity entity, T context);

    void visit(Hatch entity, T context);

    void visit(Helix entity, T context);

    void visit(Leader2 entity, T context);

    void visit(Viewport entity, T context);

    void visit(Region entity, T context);

    void visit(Tolerance entity, T context);

    void visit(MLine entity, T context);

    void visit(TableEntity entity, T context);

    void visit(RasterImage entity, T context);

    void visit(Wipeout entity, T context);

    void visit(IdBlockReference entity, T context);

    void visit(OleFrame entity, T context);

    void visit(Ole2Frame entity, T context);

    void visit(SubDMesh entity, T context);

    void visit(Leader entity, T context);

    void visit(Ray entity, T context);

    void visit(XLine entity, T context);

    void visit(Solid3D entity, T context);

    void visit(Body entity, T context);

    void visit(ExtrudedSurface entity, T context);

    void visit(PlaneSurface entity, T context);

    void visit(RevolvedSurface entity, T context);

    void visit(SurfaceEntity entity, T context);

    void visit(SweptSurfaceEntity entity, T context);

    /**
     * Same forwarding as for proxy entities, with the cast again preventing self-recursion.
     */
    default void visit(SectionObject section, T context) {
        visit((Entity<?>) section, context);
    }
}
