/*
 * Wraps a renderer element as a named spatial item and derives its bounds, visibility, bounding
 * volume and preview images from it. ensureInitialized measures the renderer once into bounds and
 * primitiveCount, and getDrawing, isVisible, getNode, is2D and toString depend on that
 * measurement. getPaper separately caches a box taken from the viewport entity, from the
 * renderer's own bounds or from the measured bounds. renderIcon and renderImage draw the renderer
 * into a BufferedImage scaled to fit that paper box, going through a Viewport when an entity is
 * present.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.Layer;
import de.torrino.ac.database.ViewportLike;
import de.torrino.ac.database.PlotSettings;
import de.torrino.drawing.model.BasicStyle;
import de.torrino.drawing.model.DocumentModel;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelContext;
import de.torrino.drawing.model.ModelWrapper;
import de.torrino.drawing.model.ViewportStyle;
import de.torrino.ac.model.standard.DocumentModel.Kind;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import unnamed.Point3;
import unnamed.Vector3;
import unnamed.Vector3D;
import unnamed.Transform;
import unnamed.Geometries;
import unnamed.RenderHintSet;
import unnamed.Counter;
import unnamed.PlainCounter;
import unnamed.Bounds3DBuilder;
import unnamed.Bounds3D;
import unnamed.Sink3D;

/**
 * Base implementation of a spatial item.
 */
public abstract class SpatialBase implements SpatialItem {

    protected final String name;
    protected final SpatialElement renderer;
    protected final DocumentModel context;
    /**
     * Null until ensureInitialized runs; a non-null value is what marks measuring as done.
     */
    protected Bounds3DBuilder bounds;
    /**
     * Paper-space box, built on the first getPaper call and kept afterwards.
     */
    protected Sink3D boundingBox;
    /**
     * Result of renderer.measure; stays 0 until ensureInitialized has run.
     */
    protected int primitiveCount;
    /**
     * Box solid cached by getNode; stays null while bounds are invalid.
     */
    private SpatialElement boundingVolume;
    private final Kind spaceType;
    /**
     * When non-null, supplies the paper box and makes drawInto render through a Viewport.
     */
    private final ViewportLike entity;
    private final PlotSettings owner;
    /**
     * Whether measuring incremented the counter handed out under Register.Invisible.
     */
    private boolean registered;

    protected SpatialBase(String name, DocumentModel context, SpatialElement renderer, Kind spaceType,
                          ViewportLike entity, PlotSettings owner){
        this.name = name;
        this.context = context;
        this.renderer = renderer;
        this.spaceType = spaceType;
        this.entity = entity;
        this.owner = owner;
    }

    protected void ensureInitialized() {
        // bounds is assigned before measuring, so a measure call that throws is not retried on
        // later calls.
        if (bounds == null) {
            bounds = new Bounds3DBuilder();
            ModelContext modelContext = BasicStyle.BLACK;
            // Paper and layout spaces wrap the style with the paper-space name; other kinds use
            // the plain black style.
            switch (spaceType) {
                case Paper:
                case Layout:
                    modelContext = new ViewportStyle(modelContext, "*Paper_Space");
                    break;
            }
            // Include invisible items and count them
            final Counter r = new PlainCounter();
            // The wrapper answers three properties itself and passes all others to the wrapped
            // context.
            ModelContext context = new ModelWrapper(modelContext) {
                @Override
                public Object getProperty(final String property, final Object defaultValue) {
                    switch (property) {
                        case "Draw.Invisible":
                        case "Draw.Invisible.Edges":
                            return Boolean.FALSE;
                        case "Register.Invisible":
                            return r;
                    }
                    return super.getProperty(property, defaultValue);
                }
            };
            primitiveCount = renderer.measure(
                    context,
                    bounds,
                    Transform.IDENTITY,
                    this.context.getDrawParams(),
                    LoadOption.classOptions);
            // A valid measurement or an element with no primitives stops here. Only primitives
            // without valid extent trigger a second pass, which uses the unwrapped context with
            // IncludeRayStartPoints and overwrites primitiveCount.
            if (!bounds.isValid() && primitiveCount > 0) {
                // Retry including ray start points
                primitiveCount = renderer.measure(
                        modelContext,
                        bounds,
                        Transform.IDENTITY,
                        this.context.getDrawParams(),
                        Iterables.asSet(LoadOption.IncludeRayStartPoints));
            }
            // Only counts made through the first pass's wrapper reach r, since the retry uses the
            // plain context.
            registered = r.getCount() != 0;
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Bounds3D getDrawing() {
        ensureInitialized();
        return bounds;
    }

    @Override
    public boolean isVisible() {
        ensureInitialized();
        return registered;
    }

    @Override
    public Bounds3D getView(Transform trafo) {
        // Not cached and independent of ensureInitialized: every call evaluates the renderer under
        // trafo again.
        return SpatialModel.evaluate(renderer,
                DrawParams.DEFAULT,
                trafo,
                context.getDrawParams(),
                LoadOption.classOptions);
    }

    @Override
    public Bounds3D getPaper() {
        // Built once and cached; a viewport mask takes precedence over the renderer's own bounds.
        if (boundingBox == null) {
            boundingBox = new Bounds3DBuilder();
            if (entity != null) {
                // Subtracting and adding half of width and height from the mask's center gives
                // the two opposite corners.
                Vector3 halfDiagonal = new Vector3(0.5 * entity.getWidth(), 0.5 * entity.getHeight(), 0);
                // A mask of width 10 and height 4 around center (5, 2) gives the corners (0, 0)
                // and (10, 4).
                boundingBox.add(entity.getCenter().subtract(halfDiagonal));
                boundingBox.add(entity.getCenter().add(halfDiagonal));
            } else {
                if (renderer instanceof HasBounds) {
                    HasBounds hasBounds = (HasBounds) renderer;
                    boundingBox.add(hasBounds.getBounds());
                } else {
                    // Falling back to the measured drawing bounds triggers ensureInitialized.
                    boundingBox.add(getDrawing());
                }
            }
        }
        return boundingBox;
    }

    @Override
    public SpatialElement getNode() {
        ensureInitialized();

        // Built once; while bounds stay invalid, null is returned and the build is attempted again
        // on the next call.
        if (boundingVolume == null && bounds.isValid()) {
            final Point3 min = bounds.getMin();
            final Point3 max = bounds.getMax();
            SpatialFactory bvFactory = new StandardSpatialFactory();
            SpatialPrimitive volumeBuilder = bvFactory.createPrimitive(4);
            // The four corners of the bottom face at min z, in order around the rectangle, are
            // extruded by max z - min z along Vector3D.UP.
            volumeBuilder.addPoint(min.getX(), min.getY(), min.getZ());
            volumeBuilder.addPoint(max.getX(), min.getY(), min.getZ());
            volumeBuilder.addPoint(max.getX(), max.getY(), min.getZ());
            volumeBuilder.addPoint(min.getX(), max.getY(), min.getZ());
            volumeBuilder.reset();
            boundingVolume = volumeBuilder.extrude(max.getZ() - min.getZ(), Vector3D.UP, bvFactory);
        }
        return boundingVolume;
    }

    @Override
    public int getOrder() {
        // Does not call ensureInitialized, so it reads 0 until another accessor has triggered
        // measuring.
        return primitiveCount;
    }

    @Override
    public DocumentModel getModel() {
        return context;
    }

    /**
     * Tells whether the graphics are flat: their bounds have no depth beyond the flattening
     * threshold of their width or height.
     */
    public boolean is2D() {
        // Invalid bounds count as flat; otherwise extents of 100 by 50 by d count as 2D while |d|
        // <= 100 · DEFAULT_THRESHOLD.
        final Bounds3D box = getDrawing();
        if (!box.isValid()) {
            return true;
        }
        final Vector3D size = box.getSize();
        return Math.abs(size.getZ()) <= Math.max(Math.abs(size.getX()), Math.abs(size.getY())) * FlatteningSpatial.DEFAULT_THRESHOLD;
    }

    @Override
    public String toString() {
        // Calling is2D triggers measuring.
        return name + (is2D() ? " (2D)" : " (3D)");
    }

    @Override
    public BufferedImage renderIcon(final int size, Color color) {
        // The icon keeps the paper box's aspect: a 200 by 100 box at size 64 gives a 64 by 32
        // image, with the shorter side rounded up.
        Bounds3D bounds = getPaper();
        if (bounds.isValid()) {
            Vector3D drawingSize = bounds.getMax().vectorFrom(bounds.getMin());
            if (drawingSize.getX() > 0 && drawingSize.getY() > 0) {
                BufferedImage img;
                if (drawingSize.getX() >= drawingSize.getY()) {
                    img = ImageUtils.createImage(size, (int) Math.ceil(size * drawingSize.getY() / drawingSize.getX()));
                } else {
                    img = ImageUtils.createImage((int) Math.ceil(size * drawingSize.getX() / drawingSize.getY()), size);
                }
                return drawInto(img, bounds, color);
            }
        }
        // An invalid box, or one without both width and height, falls back to a square image.
        return renderImage(size, size, color);
    }

    public BufferedImage renderImage(int width, int height, Color color) {
        return drawInto(ImageUtils.createImage(width, height), getPaper(), color);
    }


    private BufferedImage drawInto(BufferedImage img, Bounds3D bounds, Color color) {
        // The whole image is filled with color and the clip is set to its area before drawing.
        Graphics2D g = (Graphics2D) img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setClip(0, 0, img.getWidth(), img.getHeight());
        if (bounds.isValid()) {
            Vector3D drawingSize = bounds.getMax().vectorFrom(bounds.getMin());
            // Either extent may be zero here: with width 0 the x ratio is (w - 1)/0 = Infinity in
            // double arithmetic, so Math.min takes the y ratio, e.g. (65 - 1)/10 = 6.4 for an
            // image 65 pixels tall.
            if (drawingSize.getX() > 0 || drawingSize.getY() > 0) {
                // Every layer resolves as thawed, so layer state hides nothing in the preview.
                BasicStyle colorContext = new BasicStyle(color) {
                    @Override
                    public Layer.LayerAppearance resolve(final Layer layer) {
                        return Layer.LayerAppearance.OnThawed;
                    }
                };

                // Using one less than the pixel size puts the extremes on the last pixel index.
                final double scale = Math.min(
                        (img.getWidth() - 1) / drawingSize.getX(),
                        (img.getHeight() - 1) / drawingSize.getY());

                // Center in the image, Y is mirrored
                final Transform pivot = Geometries
                        .translation(0.5 * (img.getWidth() - 1), 0.5 * (img.getHeight() - 1), 0)
                        .compose(Geometries.scaling(scale, -scale, scale))
                        .compose(Geometries.inverseTranslation(bounds.getCenter()))
                        ;

                GraphicsTarget target = new GraphicsTarget(g, RenderHintSet.capture(g));

                if (entity != null) {
                    // Layouts are rendered through a viewport
                    ViewPainter stub = LayoutSpatials.of(entity, bounds);
                    // Layouts draw through a Viewport built around a stub painter for the entity
                    // and the paper box.
                    Viewport viewport = new Viewport(entity.getLabel(), getSpatial(), context.getDrawParams(), stub);
                    viewport.draw(colorContext,
                            new BufferedPainter(target, pivot),
                            new DrawParams.DrawParamsHolder(context.getDrawParams()));
                } else {
                    getSpatial().draw(colorContext,
                            new BufferedPainter(target, pivot),
                            new DrawParams.DrawParamsHolder(context.getDrawParams()));
                }
            }
        }
        // The graphics context is released before the image is returned.
        g.dispose();
        return img;
    }

    @Override
    public Kind getKind() {
        return spaceType;
    }

    @Override
    public SpatialElement getSpatial() {
        return renderer;
    }

    @Override
    public ViewportLike getLabel() {
        return entity;
    }

}
