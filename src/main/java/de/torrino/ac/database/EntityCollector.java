/*
 * Walks the entities of a drawing and files each one into a per-layer bucket, counting how often
 * it appears once block contents are expanded. visitDrawing creates a bucket per layer in two
 * maps, then walks model space into the primary map and paper space into the secondary one. Each
 * visit method hands the entity to the current VisitContext, which picks the layer and adds the
 * entity with its multiplier. Block references, inserts and dimensions then walk their block with
 * a nested context, so contents fall back to the reference's layer and multiply by its scale.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockRef;

import de.torrino.cad.Drawing;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * State is kept between visitDrawing and the getters; calling visitDrawing again replaces both
 * maps.
 */
@SuppressWarnings("ClassWithTooManyMethods")
public class EntityCollector implements EntityContextVisitor<EntityCollector.VisitContext> {

    /**
     * Model-space buckets keyed by the layer name that drawing.lookupLayer returns; null until
     * visitDrawing runs.
     */
    private Map<String, EntityBucket> primary;
    /**
     * Paper-space buckets with the same keys as primary.
     */
    private Map<String, EntityBucket> secondary;

    @Override
    public void visitDrawing(Drawing drawing) {
        primary = new HashMap<String, EntityBucket>();
        secondary = new HashMap<String, EntityBucket>();
        // Fallback layer for top-level entities whose own layer is null or unresolved.
        final DbRecord defaultLayer = drawing.getDefaultLayer();
        for (DbRecord layerRecord : drawing.getLayers()) {
            // VisitContext looks buckets up by layer name, so every layer an entity can end up on
            // needs a bucket created here.
            String key = drawing.lookupLayer(layerRecord.getName()).getName();
            primary.put(key, new EntityBucket());
            secondary.put(key, new EntityBucket());
        }
        // Both walks share the default layer but write into separate maps.
        visitEntities(drawing.getEntities().getModelSpaceList(), new VisitContext(defaultLayer, primary));
        visitEntities(drawing.getEntities().getPaperSpaceList(), new VisitContext(defaultLayer, secondary));
    }

    @Override
    public void visit(Ole2Frame ole2Frame, VisitContext ctx) {
        dispatch(ole2Frame, ctx);
    }

    @Override
    public void visit(AttributeDefinition entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(MLine mLine, VisitContext ctx) {
        dispatch(mLine, ctx);
    }

    @Override
    public void visit(MTextEntity mTextEntity, VisitContext ctx) {
        dispatch(mTextEntity, ctx);
    }

    @Override
    public void visit(Hatch hatch, VisitContext ctx) {
        dispatch(hatch, ctx);
    }

    @Override
    public void visit(Helix entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(RasterImage rasterImage, VisitContext ctx) {
        dispatch(rasterImage, ctx);
    }

    public void visit(Light entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    public void visit(OrdinateDimension entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    public void visit(EndBlock object, VisitContext ctx) {
        dispatch(object, ctx);
    }

    @Override
    public void visit(SurfaceEntity surface, VisitContext ctx) {
        dispatch(surface, ctx);
    }

    @Override
    public void visit(TableEntity entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Region entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Face3D entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Arc entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(XLine entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(ShapeEntity entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(RevolvedSurface entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Tolerance entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Viewport viewport, VisitContext ctx) {
        dispatch(viewport, ctx);
    }

    @Override
    public void visit(Circle entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Line entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(BlockBegin block, VisitContext ctx) {
        // The block record is counted first, then its entities, then the record ensureEndBlock
        // returns, all under the caller's context.
        dispatch(block, ctx);
        visitEntities(block.getEntityContainer(), ctx);
        visit(block.ensureEndBlock(), ctx);
    }

    @Override
    public void visit(Attribute attribute, VisitContext ctx) {
        dispatch(attribute, ctx);
    }

    @Override
    public void visit(DimensionBase<?> entity, VisitContext ctx) {
        // dispatch returns the layer the dimension was filed under, which becomes the fallback
        // layer for its block's entities; the multiplier stays the caller's.
        DbRecord newLayer = dispatch(entity, ctx);
        BlockBegin block = entity.getBlock();
        if (block != null) {
            visit(block, new VisitContext(newLayer, ctx));
        }
    }

    /**
     * The block's contents are weighted by X scale times Y scale cast to int: scales 2 and 3 give
     * 6, while 0.5 by 0.5 gives 0.25, which truncates to 0.
     */
    public void visit(BlockRef<?> entity, VisitContext ctx) {
        DbRecord newLayer = dispatch(entity, ctx);
        BlockBegin block = entity.getBlock();
        if (block != null) {
            // The nested constructor multiplies this factor by ctx.scale, so nesting compounds: a
            // 2 by 1 reference inside a 3 by 1 reference gives 6.
            visit(block, new VisitContext(newLayer, ctx, (int) (entity.getScaleX() * entity.getScaleY())));
        }
    }

    @Override
    public void visit(IdBlockReference entity, VisitContext ctx) {
        // Like a dimension, passes on the layer used for the reference and keeps the outer
        // multiplier unchanged.
        DbRecord newLayer = dispatch(entity, ctx);
        BlockBegin block = entity.getBlock();
        if (block != null) {
            visit(block, new VisitContext(newLayer, ctx));
        }
    }

    @Override
    public void visit(Body entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(SectionObject entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Leader entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Ray entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(SubDMesh entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(OleFrame entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(AcProxyEntity entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    /**
     * Shared by every polyline kind: the polyline itself counts once at the context scale, and the
     * first vertex gets the context scale times the vertex count, so three vertices at scale 2 add
     * it with weight 6; an empty list adds no vertex.
     */
    private void visitPolyline(Polyline<?,?,?> polyline2d, VisitContext ctx) {
        dispatch(polyline2d, ctx);
        EntityList<?> entityList = polyline2d.getVertices();
        int elementCount = entityList.size();
        if (elementCount > 0) {
            // the first vertex stands for all vertices, weighted with their count
            dispatchScaled(entityList.entityAt(0), ctx, elementCount);
        }
    }

    @Override
    public void visit(Polyline2d polyline2d, VisitContext ctx) {
        visitPolyline(polyline2d, ctx);
    }

    @Override
    public void visit(PolyFaceMesh entity, VisitContext ctx) {
        visitPolyline(entity, ctx);
    }

    @Override
    public void visit(PolygonMesh entity, VisitContext ctx) {
        visitPolyline(entity, ctx);
    }

    @Override
    public void visit(Polyline3D polyline3d, VisitContext ctx) {
        visitPolyline(polyline3d, ctx);
        // After the shared polyline handling, control vertices are weighted the same way: the
        // first one, times the control vertex count.
        java.util.List<Polyline3D.Vertex3D> entityList = polyline3d.getControlVertices();
        int elementCount = entityList.size();
        if (elementCount > 0) {
            dispatchScaled(entityList.get(0), ctx, elementCount);
        }
    }

    @Override
    public void visit(PlaneSurface entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(TraceEntity trace, VisitContext ctx) {
        dispatch(trace, ctx);
    }

    @Override
    public void visit(TextEntity text, VisitContext ctx) {
        dispatch(text, ctx);
    }

    public void visit(ImageEntity<?> xref, VisitContext ctx) {
        dispatch(xref, ctx);
    }

    public void visit(Solid entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(PointEntity entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    /**
     * Double dispatch: accept calls back the visit overload for the entity's runtime type, passing
     * ctx along.
     */
    public void visitEntities(EntityCollection<?> entities, VisitContext ctx) {
        for (Entity<?> e : entities.asCollection()) {
            e.accept(this, ctx);
        }
    }

    /**
     * Fallback overload for entity types without a more specific one; only the entity itself is
     * counted.
     */
    @Override
    public void visit(Entity<?> entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    /**
     * An insert counts like any block reference: itself, then its block's content.
     */
    @Override
    public void visit(BlockInsert entity, VisitContext ctx) {
        // The cast picks the BlockRef overload; without it, the call would resolve to this same
        // method and recurse without end.
        visit((BlockRef<?>) entity, ctx);
    }

    @Override
    public void visit(Ellipse entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(ExtrudedSurface entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Leader2 entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Solid3D entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(SolidEntity entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Spline2 entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(SweptSurfaceEntity entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    @Override
    public void visit(Wipeout entity, VisitContext ctx) {
        dispatch(entity, ctx);
    }

    /**
     * Thin helpers; the layer choice and counting happen in VisitContext.
     */
    private static DbRecord dispatch(Entity<?> entity, VisitContext ctx) {
        return ctx.visitEntity(entity);
    }

    private static DbRecord dispatchScaled(Entity<?> entity, VisitContext ctx, int elementCount) {
        return ctx.visitEntityScaled(entity, elementCount);
    }

    /**
     * This is a read-only view over the live primary map. It fails until visitDrawing has run,
     * because the map is still null.
     */
    public Map<String, EntityBucket> getPrimary() {
        return Collections.unmodifiableMap(primary);
    }

    /**
     * Returns a new TreeMap sorted by DbRecord.NAME_ORDER, with each primary bucket converted by
     * EntityBucket.toProperties.
     */
    public Map<String, Collection<Property>> getCollected() {
        return toSortedCollections(getPrimary());
    }

    private static Map<String, Collection<Property>> toSortedCollections(Map<String, EntityBucket> map) {
        Map<String, Collection<Property>> copy = new TreeMap<String, Collection<Property>>(DbRecord.NAME_ORDER);
        for (Map.Entry<String, EntityBucket> entry : map.entrySet()) {
            copy.put(entry.getKey(), EntityBucket.toProperties(entry.getValue(), true));
        }
        return copy;
    }

    /**
     * Per-walk state: the fallback layer, the bucket map being filled and the running multiplier.
     * Nested contexts take the map from their parent and multiply its scale.
     */
    public static class VisitContext {
        private final DbRecord owner;
        private final Map<String, EntityBucket> styles;
        private final int scale;

        /**
         * Top-level context; the multiplier starts at 1.
         */
        private VisitContext(DbRecord owner, Map<String, EntityBucket> styles) {
            this(owner, styles, 1);
        }

        private VisitContext(DbRecord owner, Map<String, EntityBucket> styles, int scale) {
            this.owner = owner;
            this.styles = styles;
            this.scale = scale;
        }

        /**
         * Nested context with a new fallback layer; the multiplier equals the parent's.
         */
        private VisitContext(DbRecord owner, VisitContext ctx) {
            this(owner, ctx, 1);
        }

        private VisitContext(DbRecord owner, VisitContext ctx, int scale) {
            this.owner = owner;
            this.styles = ctx.styles;
            this.scale = scale * ctx.scale;
        }

        /**
         * Returns the layer actually used, so callers can hand it to a nested context.
         */
        public DbRecord visitEntity(Entity<?> e) {
            DbRecord layer = e.getLayer();
            if (layer == null || layer.isUnresolved()) {
                layer = owner;
            }
            styles.get(layer.getName()).add(e, scale);
            return layer;
        }

        /**
         * Same layer fallback as visitEntity, with the context multiplier further multiplied by
         * scaleFactor.
         */
        public DbRecord visitEntityScaled(Entity<?> e, int scaleFactor) {
            DbRecord layer = e.getLayer();
            if (layer == null || layer.isUnresolved()) {
                layer = owner;
            }
            styles.get(layer.getName()).add(e, scale * scaleFactor);
            return layer;
        }
    }
}
