/*
 * Places each visited entity into the structure named by one handle while a DWG file is read. Most
 * visits go through dispatch, which asks ObjectReaders.resolveBlock for the block record behind
 * the handle and, in a callback, adds the entity and copies the record's owner handle onto it.
 * Attributes, polyline vertices and mesh faces instead go straight to the object behind the handle
 * when it has the matching type. Block begin, block end and sequence end markers and non-entity
 * objects are dropped. Both fields are final, so each owner handle needs its own visitor.
 */
package unnamed;

import de.torrino.ac.database.AcProxyEntity;
import de.torrino.ac.database.Arc;
import de.torrino.ac.database.Attribute;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.EndBlock;
import de.torrino.ac.database.ImageEntity;
import de.torrino.ac.database.Leader2;
import de.torrino.ac.database.SectionObject;
import de.torrino.ac.database.UnknownTypeEntity;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.database.Body;
import de.torrino.ac.database.Circle;
import de.torrino.ac.database.ComplexEntityVisitor;
import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.database.DrawingEntityVisitor;
import de.torrino.ac.database.Ellipse;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.ExtrudedSurface;
import de.torrino.ac.database.Face3D;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.Helix;
import de.torrino.ac.database.IdBlockReference;
import de.torrino.ac.database.BlockInsert;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.Light;
import de.torrino.ac.database.Line;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.database.MLine;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.SubDMesh;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.PointEntity;
import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.Polyline3D;
import de.torrino.ac.database.ProxyEntityVisitor;
import de.torrino.ac.database.RasterImage;
import de.torrino.ac.database.Ray;
import de.torrino.ac.database.Region;
import de.torrino.ac.database.SeqEnd;
import de.torrino.ac.database.ShapeEntity;
import de.torrino.ac.database.AcisGeometry;
import de.torrino.ac.database.SolidEntity;
import de.torrino.ac.database.Spline;
import de.torrino.ac.database.TableEntity;
import de.torrino.ac.database.TextEntity;
import de.torrino.ac.database.Tolerance;
import de.torrino.ac.database.TraceEntity;
import de.torrino.ac.database.Underlay;
import de.torrino.ac.database.VertexVisitor;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.Wipeout;
import de.torrino.ac.database.XLine;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Adds visited entities to the object referenced by the given handle.
 */
class EntityVisitor implements DrawingEntityVisitor, ComplexEntityVisitor,
        VertexVisitor, ProxyEntityVisitor {
    /**
     * Used for block lookup and for reporting vertex or face owners that cannot be found.
     */
    private final DwgReader reader;
    /**
     * The owner handle: dispatch resolves it to a block record, while attribute, vertex and face
     * visits look it up as one specific object type.
     */
    private final Handle handle;

    EntityVisitor(DwgReader reader, Handle handle) {
        this.reader = reader;
        this.handle = handle;
    }

    /**
     * The entity is added only inside the resolver's callback, so nothing is stored unless
     * resolveBlock supplies a record; when the record has no owner handle, the entity's own owner
     * handle is left as it was.
     */
    private void dispatch(Entity<?> entity) {
        ObjectReaders.resolveBlock(reader, handle, record -> {
            record.add(entity);
            final Handle ownerHandle = record.getOwnerHandle();
            if (ownerHandle != null) {
                entity.setOwnerHandle(ownerHandle);
            }
        });
    }

    /**
     * Solids, dimensions, OLE frames and most other drawable entities share the dispatch path;
     * only the owner handle decides where they end up.
     */
    @Override
    public void visitSolid3d(AcisGeometry<?> entity) {
        dispatch(entity);
    }

    @Override
    public void visitDimension(DimensionBase<?> entity) {
        dispatch(entity);
    }

    @Override
    public void visitOleFrame(OleObject<?> entity) {
        dispatch(entity);
    }

    @Override
    public void visitSpline(Spline<?> entity) {
        dispatch(entity);
    }

    @Override
    public void visitArc(Arc entity) {
        dispatch(entity);
    }

    @Override
    public void visitFace3d(Face3D entity) {
        dispatch(entity);
    }

    @Override
    public void visitBody(Body entity) {
        dispatch(entity);
    }

    /**
     * An attribute belongs to its insert when the handle refers to an BlockInsert; otherwise it
     * is added to the block like any other entity.
     */
    @Override
    public void visitAttribute(Attribute entity) {
        final BlockInsert insUnits = handle.getObject(BlockInsert.class);
        if (insUnits != null) {
            insUnits.addAttribute(entity);
        } else {
            dispatch(entity);
        }
    }

    @Override
    public void visitTable(TableEntity entity) {
        dispatch(entity);
    }

    @Override
    public void visitIdBlockReference(IdBlockReference entity) {
        dispatch(entity);
    }

    /**
     * Dropped: a block begin marker is neither added to the block nor linked to an owner.
     */
    @Override
    public void visitBlockBegin(BlockBegin entity) {
        // not added to any owner
    }

    @Override
    public void visitCircle(Circle entity) {
        dispatch(entity);
    }

    @Override
    public void visitEllipse(Ellipse entity) {
        dispatch(entity);
    }

    @Override
    public void visitExtrudedSurface(ExtrudedSurface entity) {
        dispatch(entity);
    }

    @Override
    public void visitHatch(Hatch entity) {
        dispatch(entity);
    }

    @Override
    public void visitRasterImage(RasterImage entity) {
        dispatch(entity);
    }

    /**
     * The insert itself is placed by dispatch; linking attributes to an insert happens in
     * visitAttribute, not here.
     */
    @Override
    public void visitInsert(BlockInsert entity) {
        dispatch(entity);
    }

    @Override
    public void visitHelix(Helix entity) {
        dispatch(entity);
    }

    @Override
    public void visitLine(Line entity) {
        dispatch(entity);
    }

    @Override
    public void visitLight(Light entity) {
        dispatch(entity);
    }

    @Override
    public void visitLwPolyline(LwPolyline entity) {
        dispatch(entity);
    }

    @Override
    public void visitMLine(MLine entity) {
        dispatch(entity);
    }

    @Override
    public void visitMesh(SubDMesh entity) {
        dispatch(entity);
    }

    @Override
    public void visitMText(MTextEntity entity) {
        dispatch(entity);
    }

    @Override
    public void visitLeader(Leader entity) {
        dispatch(entity);
    }

    @Override
    public void visitPoint(PointEntity entity) {
        dispatch(entity);
    }

    /**
     * The mesh header goes into the block through dispatch; its vertices and faces arrive through
     * the vertex and face visits, whose handle must name this mesh.
     */
    @Override
    public void visitPolyfaceMesh(PolyFaceMesh entity) {
        dispatch(entity);
    }

    @Override
    public void visitPolyfaceMeshVertex(PolyFaceMesh.PolyFaceVertex entry) {
        // Vertices attach only to a PolyFaceMesh; when the handle names no such object, the reader
        // reports the missing owner under the label POLYLINE and the vertex is dropped.
        final PolyFaceMesh polyRecord = handle.getObject(PolyFaceMesh.class);
        if (polyRecord == null) {
            reader.reportMissingOwner(handle.getValue(), "POLYLINE");
        } else {
            polyRecord.getVertices().add(entry);
        }
    }

    @Override
    public void visitPolyfaceMeshFace(PolyFaceMesh.FaceRecord vertex) {
        // Faces go through addFace, while mesh vertices are appended to the vertex list, so the
        // two kinds are kept apart on the same mesh.
        final PolyFaceMesh polyRecord = handle.getObject(PolyFaceMesh.class);
        if (polyRecord == null) {
            reader.reportMissingOwner(handle.getValue(), "POLYLINE");
        } else {
            polyRecord.addFace(vertex);
        }
    }

    @Override
    public void visitPolyline2d(Polyline2d entity) {
        dispatch(entity);
    }

    @Override
    public void visitPolyline2dVertex(Polyline2d.Vertex2d vertex) {
        // Same owner lookup as for mesh vertices, but against Polyline2d; a vertex whose handle
        // does not resolve to a 2D polyline is reported and discarded.
        final Polyline2d polyRecord = handle.getObject(Polyline2d.class);
        if (polyRecord == null) {
            reader.reportMissingOwner(handle.getValue(), "POLYLINE");
        } else {
            polyRecord.addVertex(vertex);
        }
    }

    @Override
    public void visitPolyline3d(Polyline3D entity) {
        dispatch(entity);
    }

    @Override
    public void visitPolyline3dVertex(Polyline3D.Vertex3D entry) {
        // Same owner lookup against Polyline3D; any other owner type leads to a missing-owner
        // report and the vertex is discarded.
        final Polyline3D polyRecord = handle.getObject(Polyline3D.class);
        if (polyRecord == null) {
            reader.reportMissingOwner(handle.getValue(), "POLYLINE");
        } else {
            polyRecord.addVertex(entry);
        }
    }

    @Override
    public void visitPolygonMesh(PolygonMesh entity) {
        dispatch(entity);
    }

    @Override
    public void visitPolygonMeshVertex(PolygonMesh.PolygonMeshVertex entry) {
        // Same owner lookup against PolygonMesh; the report uses the POLYLINE label here as well,
        // so the label does not tell which polyline kind was expected.
        final PolygonMesh polyRecord = handle.getObject(PolygonMesh.class);
        if (polyRecord == null) {
            reader.reportMissingOwner(handle.getValue(), "POLYLINE");
        } else {
            polyRecord.addVertex(entry);
        }
    }

    @Override
    public void visitRay(Ray entity) {
        dispatch(entity);
    }

    @Override
    public void visitRegion(Region entity) {
        dispatch(entity);
    }

    /**
     * Dropped: a sequence end is neither added to a block nor linked to the polyline it closes.
     */
    @Override
    public void visitSeqEnd(SeqEnd entity) {
        // not added to any owner
    }

    @Override
    public void visitShape(ShapeEntity entity) {
        dispatch(entity);
    }

    @Override
    public void visitSolid(SolidEntity entity) {
        dispatch(entity);
    }

    @Override
    public void visitText(TextEntity entity) {
        dispatch(entity);
    }

    @Override
    public void visitTolerance(Tolerance entity) {
        dispatch(entity);
    }

    @Override
    public void visitTrace(TraceEntity entity) {
        dispatch(entity);
    }

    @Override
    public void visitViewport(Viewport entity) {
        dispatch(entity);
    }

    @Override
    public void visitWipeout(Wipeout entity) {
        dispatch(entity);
    }

    @Override
    public void visitXLine(XLine entity) {
        dispatch(entity);
    }

    /**
     * Proxy entities are kept in the block like native ones, through the same dispatch path.
     */
    @Override
    public void visitProxyEntity(AcProxyEntity entity) {
        dispatch(entity);
    }

    @Override
    public void visitUnderlay(Underlay entity) {
        dispatch(entity);
    }
    /**
     * The overloads named visit cover the remaining entity kinds; those that are dispatched take
     * the same path as the visitX methods above.
     */
    @Override
    public void visit(AttributeDefinition entity) {
        dispatch(entity);
    }

    @Override
    public void visit(Leader2 entity) {
        dispatch(entity);
    }

    @Override
    public void visit(ImageEntity<?> entity) {
        dispatch(entity);
    }

    @Override
    public void visit(SectionObject entity) {
        dispatch(entity);
    }

    /**
     * Entities of unknown type are still added to the block, so they are kept rather than lost
     * during reading.
     */
    @Override
    public void visit(UnknownTypeEntity entity) {
        dispatch(entity);
    }

    /**
     * Block end markers, like block begin markers, only delimit a block.
     */
    @Override
    public void visit(EndBlock entity) {
        // not added to any owner
    }

    /**
     * Objects that are not entities have no block to be added to.
     */
    @Override
    public void visit(AbstractDbObject entity) {
        // not added to any owner
    }
}
