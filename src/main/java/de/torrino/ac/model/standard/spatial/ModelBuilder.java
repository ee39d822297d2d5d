package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.AbstractCircle;
import de.torrino.ac.database.AcProxyEntity;
import de.torrino.ac.database.AttributeDefinition;
import de.torrino.ac.database.AttributeFlags;
import de.torrino.ac.database.AttributeText;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.database.BlockInsert;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.database.Ellipse;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Face3D;
import de.torrino.ac.database.GeometryUtil;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.ImageEntity;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.HeaderVariables;
import de.torrino.ac.database.LayerStyle;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Leader;
import de.torrino.ac.database.Leader2;
import de.torrino.ac.database.Line;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.database.MLine;
import de.torrino.ac.database.OleObject;
import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.Polyline;
import de.torrino.ac.database.PointEntity;
import de.torrino.ac.database.PointStyle;
import de.torrino.ac.database.PolylinePath;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.PolylineVertex;
import de.torrino.ac.database.ProtoLine;
import de.torrino.ac.database.ProtoText;
import de.torrino.ac.database.ProtoTextConverter;
import de.torrino.ac.database.Region;
import de.torrino.ac.database.Solid;
import de.torrino.ac.database.Spline;
import de.torrino.ac.database.SubDMesh;
import de.torrino.ac.database.TextRuns;
import de.torrino.ac.database.Tolerance;
import de.torrino.ac.database.UnknownTypeEntity;
import de.torrino.ac.database.ViewRecord;
import de.torrino.ac.database.Wipeout;
import de.torrino.ac.database.XLine;
import de.torrino.ac.db.BlockRef;
import de.torrino.ac.model.standard.EntityWriter;
import de.torrino.ac.model.standard.ModelSettings;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import unnamed.Angle;
import unnamed.ArcShape;
import unnamed.Bounds3DBuilder;
import unnamed.Coord2D;
import unnamed.Counter;
import unnamed.EntityRenderer;
import unnamed.Geometries;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.ProxyDataReader;
import unnamed.Readable2DArray;
import unnamed.Shapes;
import unnamed.SubPath;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * Turns the entities of a drawing into spatial elements: model space, paper space and the items
 * added on top, each becoming a group of elements made through a {@link SpatialFactory}.
 */
public class ModelBuilder implements SpatialSource {

	private final SpatialFactory factory = new StandardSpatialFactory();
	private final List<Entity<?>> modelItems = new ArrayList<>();
	private final List<Entity<?>> paperItems = new ArrayList<>();
	private ModelSettings settings = new ModelSettings();
	private SpatialModel model;
	/**
	 * While true, build returns at once after the first build, so items added or settings changed
	 * later only take effect with caching off.
	 */
	private boolean cached = true;
	private SpatialElement modelElement;
	private SpatialElement paperElement;
	/**
	 * These lists are refilled by build; the getters hand out copies, so callers never see them
	 * change.
	 */
	private final List<NamedSpatialEntry> paperLayouts = new ArrayList<>();
	private final List<NamedSpatialEntry> viewports = new ArrayList<>();
	private final List<NamedSpatialEntry> views = new ArrayList<>();
	private NamedSpatialEntry activeLayout;

	/**
	 * Tells whether a drawing should be shown filled, which its header's fill mode says.
	 *
	 * @param drawing the drawing
	 * @return {@code true} when the drawing asks for filled display
	 */
	public static boolean shouldUseFill(final Drawing drawing) {
		final HeaderVariables header = drawing.getHeader();
		// A drawing without a header is shown unfilled.
		return header != null && header.isFillMode();
	}

	/** Sets the model this builder fills. */
	public void setModel(final SpatialModel model) {
		this.model = model;
	}

	/** Returns the model this builder fills, or {@code null}. */
	public SpatialModel getModel() {
		return model;
	}

	/** Sets the settings that decide which entity attributes the elements take. */
	public void setSettings(final ModelSettings settings) {
		this.settings = settings;
	}

	/**
	 * Sets whether built elements are kept: when not cached, every {@link #build} starts afresh.
	 */
	public void setCached(final boolean cached) {
		this.cached = cached;
	}

	/**
	 * Adds an item drawn on top of the drawing's own entities; an entity or a map entry holding one.
	 *
	 * @param item  the item
	 * @param paper {@code true} to add it to paper space, else to model space
	 */
	public void addItem(final Object item, final boolean paper) {
		// A map entry is unwrapped to its value; anything that is not an entity, including null,
		// is dropped silently.
		final Object value = item instanceof Map.Entry ? ((Map.Entry<?, ?>) item).getValue() : item;
		if (value instanceof Entity) {
			(paper ? paperItems : modelItems).add((Entity<?>) value);
		}
	}

	/**
	 * Builds the model and paper space elements of the drawing.
	 *
	 * @param drawing the drawing
	 */
	public void build(final Drawing drawing) {
		// With caching, the first build wins, even when a later call passes another drawing.
		if (cached && modelElement != null) {
			return;
		}
		final EntitiesSection entities = drawing.getEntities();
		// Cleared before the groups are built, since building a paper space viewport adds its
		// entry here.
		viewports.clear();
		// Model space is built before paper space: viewport elements wrap modelElement, which must
		// already be the new one.
		modelElement = buildGroup(entities.getVisibleModelSpaceEntities(), modelItems);
		paperElement = buildGroup(entities.getVisiblePaperSpaceEntities(), paperItems);
		paperLayouts.clear();
		activeLayout = null;
		for (final Layout layout : drawing.getLayouts()) {
			// Only paper layouts with a block get an entry; the layout block shares paperElement,
			// others build their own group with no added items.
			if (!layout.isModel() && layout.hasBlock()) {
				paperLayouts.add(new NamedSpatialEntry(layout.getName(), layout.getBlock().isLayout() ? paperElement
						: buildGroup(layout.getBlock().getEntities(true), new ArrayList<>())));
				// While the header says a layout is active, each layout-block layout overwrites
				// the active one, so the last such layout wins.
				if (layout.getBlock().isLayout() && drawing.getHeader().isLayoutActive()) {
					activeLayout = paperLayouts.get(paperLayouts.size() - 1);
				}
			}
		}
		views.clear();
		// Views come after model space, since viewElement places modelElement.
		for (final ViewRecord view : drawing.getViews()) {
			views.add(new NamedSpatialEntry(view.getLabel(), viewElement(view), view, null));
		}
	}

	/**
	 * Returns the built model space element, or {@code null} before {@link #build}.
	 */
	@Override
	public SpatialElement getModelElement() {
		return modelElement;
	}

	@Override
	public SpatialElement getPaperElement() {
		return paperElement;
	}

	/** Model space has no layouts besides the model element itself. */
	@Override
	public Collection<NamedSpatialEntry> getLayouts() {
		return new ArrayList<>();
	}

	/** Returns one entry for each paper space layout that holds entities. */
	@Override
	public Collection<NamedSpatialEntry> getPaperLayouts() {
		return new ArrayList<>(paperLayouts);
	}

	/** Returns one entry for each paper space viewport onto model space, showing the model. */
	@Override
	public Collection<NamedSpatialEntry> getViewports() {
		return new ArrayList<>(viewports);
	}

	/**
	 * Returns one entry for each named view, showing model space as the view frames it, along its
	 * direction when 3D views are shown, else from the top.
	 */
	@Override
	public Collection<NamedSpatialEntry> getViews() {
		return new ArrayList<>(views);
	}

	/** Returns the paper layout current when the drawing was saved, or {@code null} for model space. */
	@Override
	public NamedSpatialEntry getActiveLayout() {
		return activeLayout;
	}

	private SpatialElement buildGroup(final Collection<Entity<?>> entities, final Collection<Entity<?>> extra) {
		// Capacity counts drawing entities and added items; entities giving no element are
		// skipped, so the group may hold fewer.
		final SpatialElementGroup group = factory.createTransformed(Transform.IDENTITY, entities.size() + extra.size());
		addAll(group, entities);
		addAll(group, extra);
		// With line types used, the group is resolved once with identity transform, continuous
		// line type and a fresh cache; a null result keeps the unresolved group.
		final SpatialElement resolved = settings.isWritingExtras()
				? group.resolve(Transform.IDENTITY, null, LineTypeRef.CONTINUOUS_REF, new SpatialCache()) : group;
		return resolved != null ? resolved : group;
	}

	private void addAll(final SpatialElementGroup group, final Collection<Entity<?>> entities) {
		// A new writer per call copies each entity's attributes onto its element as the settings
		// say.
		final EntityWriter<SpatialElement> writer = new EntityWriter<>(settings);
		for (final Entity<?> entity : entities) {
			final SpatialElement element = toElement(entity);
			if (element != null) {
				writer.setCell(element, entity);
				// A block's contents take their line type from whatever places the block.
				if (entity instanceof BlockBegin) {
					element.setLineType(LineTypeRef.BY_BLOCK);
				}
				// The invisible wrapper goes around the element only after its attributes are set.
				group.add(entity.isFlaggedInvisible() ? invisible(element) : element);
			}
		}
	}

	/**
	 * Makes the element of a hatch in its own plane: for a solid fill its shape, filled as the fill
	 * mode says, else the outlines of its pattern lines.
	 *
	 * @return the element, or {@code null} when the hatch has nothing to draw
	 */
	private SpatialElement hatchElement(final Hatch hatch) {
		// Pattern lines are capped at Hatch.MAX_HATCH_LINES; a null shape means nothing to draw.
		final Shape shape = hatch.isSolidFill() ? hatch.getBoundaryShape() : hatch.createPatternShape(Hatch.MAX_HATCH_LINES);
		if (shape == null) {
			return null;
		}
		final SpatialElementGroup group = factory.createTransformed(hatch.getReferenceFrame(), 1);
		// Only a solid fill can be filled, and only while the drawing's fill mode is on.
		group.add(factory.createShape(shape, hatch.isSolidFill() && shouldUseFill(hatch.getDrawing()), !hatch.isSolidFill()));
		return group;
	}

	/**
	 * Makes the element of a text: a searchable text object with one text shape for each laid out
	 * fragment, placed by the text's own transform.
	 *
	 * @return the element, or {@code null} for an empty text
	 */
	private SpatialElement textElement(final ProtoTextConverter text) {
		return textElement(new TextRuns(text, "", null));
	}

	/** Makes the element of laid out text runs, placed by their extents. */
	private SpatialElement textElement(final TextRuns runs) {
		return runs.hasFragments() ? textElement(runs.getFragments(), runs.getExtents()) : null;
	}

	/** Makes the element of laid out text fragments: a searchable text object placed by the transform. */
	private SpatialElement textElement(final ProtoText[] fragments, final Transform placement) {
		// Fragment texts are joined without separators to make the searchable text.
		final StringBuilder whole = new StringBuilder();
		for (final ProtoText fragment : fragments) {
			whole.append(fragment.getText());
		}
		final TextObject group = new TextObject(whole.toString());
		group.transform(placement);
		for (final ProtoText fragment : fragments) {
			final SpatialElement element = factory.createFromInfo(fragment);
			// Each fragment element takes its own fragment's color.
			element.setColor(fragment.getColor());
			group.add(element);
		}
		return group;
	}

	/**
	 * Makes the element of a block insert: its block placed by each of the insert's transforms
	 * (insert point, rotation and scale), its attributes as they are, as the insert draws itself.
	 */
	private SpatialElement insertElement(final BlockInsert insert, final Collection<Entity<?>> parts) {
		// Each cell places the whole block by one of the insert's transforms.
		final List<Transform> cells = insert.getTransforms().allCells();
		// Capacity is the cells plus the parts less the block, which is not added as a part.
		final SpatialElementGroup group = factory.createTransformed(Transform.IDENTITY, cells.size() + parts.size() - 1);
		for (final Transform at : cells) {
			final SpatialElementGroup cell = factory.createTransformed(at, 1);
			addAll(cell, List.<Entity<?>>of(insert.getBlock()));
			group.add(cell);
		}
		final List<Entity<?>> attributes = new ArrayList<>(parts);
		// The block is drawn through the cells only; the remaining parts are added with no cell
		// transform.
		attributes.remove(insert.getBlock());
		addAll(group, attributes);
		return group;
	}

	/**
	 * Wraps the element of an invisible entity: drawn only while invisible entities are shown, and
	 * counted so that showing them can be switched on.
	 */
	private SpatialElement invisible(final SpatialElement element) {
		return factory.createMapped((context, e) -> {
			// The counter is bumped every time the element is evaluated, drawn or not, so callers
			// learn that invisible entities exist.
			final Object counter = context.getProperty("Register.Invisible", null);
			if (counter instanceof Counter) {
				((Counter) counter).increment();
			}
			// Invisible elements stay hidden unless Draw.Invisible is set.
			return context.getBooleanProperty("Draw.Invisible", false);
		}, element, false);
	}

	/**
	 * Makes the element of a filled outline through the corners: filled with Fill Faces on or, by
	 * default, with the drawing's fill mode, else drawn as its outline.
	 */
	private SpatialElement filled(final Entity<?> entity, final Collection<? extends Coord2D> corners) {
		// Corners are joined in the given order as one polygon.
		final SubPath outline = Shapes.createPolygon(corners.size());
		for (final Coord2D corner : corners) {
			outline.addVertex(corner.getX(), corner.getY());
		}
		return factory.createShape(outline, shouldUseFill(entity.getDrawing()), false);
	}

	/** Makes the element of an arrow head placed by the transform: its block, else the standard arrow. */
	private SpatialElement arrowElement(final Entity<?> entity, final Transform at, final BlockBegin block) {
		final SpatialElementGroup group = factory.createTransformed(at, 1);
		// Without a block a unit-size standard arrow at the origin is used, sized and turned only
		// by the transform.
		if (block == null) {
			group.add(factory.createShape(Leader2.createArrowShape(0.0, 0.0, 1.0, Angle.ZERO),
					shouldUseFill(entity.getDrawing()), false));
		} else {
			addAll(group, List.of(block));
		}
		return group;
	}

	/** Makes the element of a leader: its path and, where it has one, its arrow head at the first vertex. */
	private SpatialElement leaderElement(final Leader2 leader) {
		final PolylinePath path = leader.toRenderable();
		if (path == null) {
			return null;
		}
		final SpatialElementGroup group = factory.createTransformed(Transform.IDENTITY, 2);
		group.add(factory.createProtoLine(path));
		final double size = leader.getArrowSize();
		// A zero or negative arrow size draws no head.
		if (size > 0.0) {
			final Point3 tip = leader.getPoints().get(0);
			final Point3 next = leader.getPoints().get(1);
			// Right to left: scale to the arrow size, turn to point from the second vertex toward
			// the tip, then move to the tip.
			final Transform at = Geometries.translationTo(tip)
					.compose(Geometries.rotationFrom(Angle.fromComponents(tip.getY() - next.getY(), tip.getX() - next.getX())))
					.compose(Transform.scaling(size));
			group.add(arrowElement(leader, at, leader.getArrowBlock()));
		}
		return group;
	}

	/**
	 * Makes the element of a multileader from its context data: its text or block content, its
	 * leader lines with their extra lines and arrow heads.
	 */
	private SpatialElement multiLeaderElement(final Leader leader) {
		final SpatialElementGroup group = factory.createTransformed(Transform.IDENTITY, 4);
		// Text and block content are independent; either, both or neither may be drawn.
		final TextRuns runs = leader.getContentRuns(null);
		final SpatialElement text = runs == null ? null : textElement(runs);
		if (text != null) {
			group.add(text);
		}
		final Leader.BlockContent content = leader.getBlockContent();
		if (content != null) {
			final SpatialElementGroup block = factory.createTransformed(content.getTransform(), 1);
			addAll(block, List.of(content.getBlock()));
			group.add(block);
			// Attributes are placed at the block's base point offset within the content transform,
			// in a group apart from the block.
			final SpatialElementGroup attributes = factory.createTransformed(
					content.getTransform().compose(content.getBlock().getBasePointOffset()), 1);
			for (final TextRuns attribute : content.getTextRuns(null)) {
				final SpatialElement element = textElement(attribute);
				if (element != null) {
					attributes.add(element);
				}
			}
			group.add(attributes);
		}
		for (final Leader.LeaderCluster cluster : leader.getLeaderClusters()) {
			for (final Leader.LeaderSegment segment : cluster.getSegments()) {
				group.add(factory.createProtoLine(segment.getPolyline()));
				for (final PolylinePath extra : segment.getExtraPolylines()) {
					group.add(factory.createProtoLine(extra));
				}
				// A segment without a placement has no arrow head.
				if (segment.getPlacement() != null) {
					group.add(arrowElement(leader, segment.getPlacement().getTransform(), segment.getPlacement().getBlock()));
				}
			}
		}
		return group;
	}

	/** Makes the element of a polyline's path in its plane: the band of a wide one, else its line. */
	private SpatialElement pathElement(final Entity<?> polyline, final PolylinePath path) {
		final SpatialElementGroup group = factory.createTransformed(polyline.getTransformOrIdentity(), 1);
		// Paths reporting isSelectable are drawn as a band filled by the fill mode; the others as
		// curves.
		group.add(path.isSelectable() ? factory.createWithScale(path, 0.0, false, shouldUseFill(polyline.getDrawing()))
				: curveElement(polyline, path));
		return group;
	}

	/** Makes the element of a curve's path: with line types used, through its points, else as it is. */
	private SpatialElement curveElement(final Entity<?> entity, final PolylinePath path) {
		return settings.isWritingExtras() ? curveElement(entity, path.getVertices(), path.isClosed())
				: factory.createProtoLine(path);
	}

	/**
	 * Makes the element of a curve through the points: with line types used, a path in the entity's
	 * plane drawn with the line type its layer, block or itself gives, scaled by the header's and its
	 * own line type scale; else the plain polyline.
	 */
	private SpatialElement curveElement(final Entity<?> entity, final List<? extends Point3> points, final boolean closed) {
		// Without line types, or with no points, a plain polyline is made; no points gives null.
		if (!settings.isWritingExtras() || points.isEmpty()) {
			return closedPath(new ArrayList<>(points), closed);
		}
		final PolylinePath path = new PolylinePath(points.size(), entity.getUpwardDir());
		for (final Point3 point : points) {
			path.addVertex(point);
		}
		if (closed) {
			path.close();
		}
		final ShapeCache element = (ShapeCache) factory.createWithScale(path, 0.0, false, closed);
		final HeaderVariables header = entity.getDrawing().getHeader();
		// Header scale times entity scale, 1.0 standing for a missing header; e.g. 2.0 and 0.5
		// give 1.0.
		element.setLineTypeScale((header != null ? header.getLineTypeScale() : 1.0) * entity.getLtScale());
		return element;
	}

	/** Makes a polyline element, repeating the first point at the end of a closed one. */
	private SpatialElement closedPath(final List<Point3> points, final boolean closed) {
		// No points gives null, which callers must allow for.
		if (points.isEmpty()) {
			return null;
		}
		if (closed) {
			// Closing appends the first point to the given list itself, so callers hand in a copy.
			points.add(points.get(0));
		}
		return factory.createCollection(points, false);
	}

	/** Makes a group of one polyline for each list of points, each closed when asked. */
	private SpatialElementGroup outlinesElement(final List<List<Point3>> outlines, final boolean closed) {
		final SpatialElementGroup group = factory.createTransformed(Transform.IDENTITY, outlines.size());
		for (final List<Point3> outline : outlines) {
			group.add(closedPath(new ArrayList<>(outline), closed));
		}
		return group;
	}

	/** Makes the element of a polyface mesh: the visible edges of its faces. */
	private SpatialElement polyFaceElement(final PolyFaceMesh mesh) {
		final List<List<Point3>> edges = new ArrayList<>();
		for (final PolyFaceMesh.FaceRecord face : mesh.getFaceRecords()) {
			final List<PolyFaceMesh.FaceVertexRef> corners = face.getFaceVertices();
			for (int i = 0; i < corners.size(); i++) {
				if (corners.get(i).isVisible()) {
					// Corner i's visibility governs the edge from it to the next corner, the last
					// wrapping to the first.
					edges.add(List.of(corners.get(i).getVertex(), corners.get((i + 1) % corners.size()).getVertex()));
				}
			}
		}
		return outlinesElement(edges, false);
	}

	/**
	 * Makes the element of a 3D face: its edges, those flagged invisible drawn only while invisible
	 * entities are shown.
	 */
	private SpatialElement faceElement(final Face3D face) {
		final List<Point3> corners = face.getCorners(false);
		final SpatialElementGroup group = factory.createTransformed(Transform.IDENTITY, corners.size());
		for (int i = 0; i < corners.size(); i++) {
			final SpatialElement edge = factory.createCollection(
					List.of(corners.get(i), corners.get((i + 1) % corners.size())), false);
			// Bit i of the invisible-edge flags hides edge i, from corner i to the next; e.g. 5
			// (binary 101) hides edges 0 and 2.
			group.add((face.getInvisibleEdges() & 1 << i) != 0 ? invisible(edge) : edge);
		}
		return group;
	}

	/** Makes the element of a polygon mesh: the lines of its grid in both directions. */
	private SpatialElement polygonMeshElement(final PolygonMesh mesh) {
		final Readable2DArray<Point3> grid = mesh.getPointGrid();
		final List<List<Point3>> rows = new ArrayList<>();
		final List<List<Point3>> columns = new ArrayList<>();
		// Example: a 3 by 4 grid gives 3 row lines of 4 points and 4 column lines of 3 points.
		for (int m = 0; m < grid.rowCount(); m++) {
			final List<Point3> row = new ArrayList<>();
			for (int n = 0; n < grid.columnCount(); n++) {
				row.add(grid.get(m, n));
			}
			rows.add(row);
		}
		for (int n = 0; n < grid.columnCount(); n++) {
			final List<Point3> column = new ArrayList<>();
			for (int m = 0; m < grid.rowCount(); m++) {
				column.add(grid.get(m, n));
			}
			columns.add(column);
		}
		final SpatialElementGroup group = factory.createTransformed(Transform.IDENTITY, 2);
		// Rows close by isMeshClosed, columns by isClosed.
		group.add(outlinesElement(rows, mesh.isMeshClosed()));
		group.add(outlinesElement(columns, mesh.isClosed()));
		return group;
	}

	/**
	 * Makes the element of an image or wipeout in its pixel frame: a wipeout masks what lies below
	 * its clip shape, an image shows its picture, or its clip shape when the picture isn't found.
	 */
	private SpatialElement imageElement(final ImageEntity<?> image) {
		final Shape clip = image.getClipShape();
		// Without a clip shape the image bounds frame it.
		final Shape frame = clip != null ? clip : image.getImageBounds();
		final List<Point3> outline = new ArrayList<>();
		// The frame is flattened within 1E-4 into the outline that serves as fallback drawing.
		for (final Point2D p : Shapes.toPolyline(frame, 1E-4)) {
			outline.add(Point3.of(p.getX(), p.getY(), 0));
		}
		final SpatialElementGroup group = factory.createTransformed(image.getDisplayTransform(), 1);
		// A wipeout becomes a plain fill of the frame; an image is clipped to the frame.
		group.add(image instanceof Wipeout ? factory.createFill(frame)
				: factory.createClipped(image.getImageDef(), closedPath(outline, true), frame, -2, true));
		return group;
	}

	/**
	 * Makes the element of a paper space viewport: model space seen through its outline, at its
	 * scale; the layout's own viewport, the paper itself, has none.
	 */
	private SpatialElement viewportElement(final de.torrino.ac.database.Viewport viewport) {
		// The paper's own viewport adds neither an entry nor an element.
		if (viewport.isPaperSpaceView()) {
			return null;
		}
		// Label and id together keep entry names apart when labels repeat.
		final String name = viewport.getLabel() + " " + viewport.getViewportId();
		// The entry shares modelElement, so model space must already be built.
		viewports.add(new NamedSpatialEntry(name, modelElement, viewport, null));
		return framedElement(name, viewport, viewport.getMatrix(), viewport.getLayer());
	}

	/**
	 * Makes the element of a named view: model space as the view frames it, from the top unless 3D
	 * views are shown; a view along another direction than the z axis, shown in 3D, turns the whole
	 * model to look along it.
	 */
	private SpatialElement viewElement(final ViewRecord view) {
		final Vector3D direction = settings.isShowing3dViews() ? view.getMatrix() : Vector3D.Z_AXIS;
		// A zero cross product means the direction lies along the z axis, either way; only then is
		// the view framed, else the whole model is turned.
		if (direction.cross(Vector3D.Z_AXIS).isZero()) {
			return framedElement(view.getLabel(), view, direction, null);
		}
		// Right to left: move the view origin to zero, then align the direction.
		final SpatialElementGroup group = factory.createTransformed(Geometries.alignFrom(direction)
				.compose(Geometries.inverseTranslation(view.getOrigin())), 1);
		group.add(modelElement);
		return group;
	}

	/**
	 * Makes model space seen through a viewport or a named view: its bordered outline around its
	 * center, showing the model around its view center and target, looking along the direction.
	 */
	private ViewportSpatial framedElement(final String name, final de.torrino.ac.database.ViewportLike viewport,
			final Vector3D direction, final DbRecord layer) {
		final Point3 center = viewport.getCenter();
		// The value of getFitTolerance serves as the view center.
		final PlanePoint viewCenter = viewport.getFitTolerance();
		final Rectangle2D outline = new Rectangle2D.Double(center.getX() - 0.5 * viewport.getWidth(),
				center.getY() - 0.5 * viewport.getHeight(), viewport.getWidth(), viewport.getHeight());
		// Right to left: move the origin to zero, align the direction, move the view center to
		// zero, then flip y.
		final Transform view = Geometries.scaling(1, -1, 1)
				.compose(Geometries.translation(-viewCenter.getX(), -viewCenter.getY(), 0))
				.compose(Geometries.alignFrom(direction))
				.compose(Geometries.inverseTranslation(viewport.getOrigin()));
		final ViewportSpatial element = factory.createLabel(name, modelElement, layer,
				new ParallelViewport(outline, viewport.getFar(), view));
		element.setShowBorder(true);
		return element;
	}

	/**
	 * Makes the element of a point drawn with point shapes: the figure of the drawing's point
	 * display mode at its point display size, placed at the point; its dot drawn as a point.
	 */
	private SpatialElement pointShapeElement(final PointEntity point) {
		final HeaderVariables header = point.getDrawing().getHeader();
		// The header's display mode code picks the point figure.
		final PointStyle style = PointStyle.fromCode(header.getPointDisplayMode().getCode());
		// Capacity 2: the figure and, for a dot mark, the dot.
		final SpatialElementGroup group = factory.createTransformed(Geometries.translationTo(point.getPosition()), 2);
		group.add(factory.createShape(style.buildShape(header.getPointDisplaySize()), false, true));
		if (style.getMark() == PointStyle.PointMark.Dot) {
			final SpatialPrimitive dot = factory.createPrimitive(1);
			// The dot sits at the group origin, which the translation puts on the point.
			dot.addPoint(Point3.ORIGIN);
			group.add(dot);
		}
		return group;
	}

	/**
	 * Makes the element of a region, or of an entity drawn from its proxy graphics: the outlines
	 * its drawing gives one after the other, each ending at its start or, in proxy graphics, where
	 * the next polyline, lightweight polyline, polygon, circle, arc or edge of a mesh or shell
	 * begins; proxy texts, xlines and rays are drawn as TEXT, XLINE and RAY entities are.
	 */
	private SpatialElement regionElement(final Entity<?> region, final boolean proxyGraphics) {
		final List<List<Point3>> outlines = new ArrayList<>();
		final List<SpatialElement> placed = new ArrayList<>();
		final Bounds3DBuilder sink = new Bounds3DBuilder() {
			@Override
			public void add(final Point3 point) {
				final List<Point3> last = outlines.isEmpty() ? null : outlines.get(outlines.size() - 1);
				// A new outline starts when none exists or the last has returned to its start with
				// at least two points; e.g. A, B, C, A closes one and the next point opens
				// another.
				if (last == null || last.size() > 1 && Geometries.samePoint(last.get(0), last.get(last.size() - 1))) {
					outlines.add(new ArrayList<>());
				}
				outlines.get(outlines.size() - 1).add(point);
			}
		};
		// Proxy graphics are used only when asked for and present; else the entity draws itself
		// into the sink.
		final ProxyDataReader graphics = proxyGraphics ? region.getProxyGraphicsObject() : null;
		if (graphics == null) {
			region.drawWith(sink, Transform.IDENTITY, null, proxyGraphics);
		} else {
			graphics.playTo(new EntityRenderer(region, sink, Transform.IDENTITY, null) {
				@Override
				public void drawPolyline(final List<Point3> points) {
					// Each polyline, text and layer style change starts a fresh outline, so
					// separate pieces are never joined.
					outlines.add(new ArrayList<>());
					super.drawPolyline(points);
				}

				@Override
				public void drawText(final ArcShape shape) {
					outlines.add(new ArrayList<>());
					super.drawText(shape);
				}

				@Override
				public void setLayerStyle(final LayerStyle polyline) {
					outlines.add(new ArrayList<>());
					super.setLayerStyle(polyline);
				}

				@Override
				protected void drawTexts(final ProtoText[] texts, final Transform placement) {
					// Texts, points and lines become elements of their own, not outlines.
					placed.add(textElement(texts, placement));
				}

				@Override
				public void drawPoint(final Point3 base, final Vector3D direction) {
					// The renderer's current transform is applied here, as the element is made
					// directly.
					placed.add(factory.createElement(getTransform().transformPoint(base),
							getTransform().transformVector(direction), true));
				}

				@Override
				public void drawLine(final Point3 start, final Vector3D direction) {
					placed.add(factory.createElement(getTransform().transformPoint(start),
							getTransform().transformVector(direction), false));
				}
			});
			// Drops the empty outlines left by the fresh starts above.
			outlines.removeIf(List::isEmpty);
		}
		final SpatialElementGroup group = outlinesElement(outlines, false);
		// Placed elements follow all outlines in the group.
		placed.forEach(group::add);
		return group;
	}

	/**
	 * Makes the element for one entity: lines, circles, arcs, ellipses, polylines, splines and 3D
	 * faces by their outline, wide polylines by their band, points as a single point, hatches by
	 * their fill or pattern, texts by their glyphs, solids and traces by their filled outline, rays
	 * and construction lines as infinite lines, leaders, multileaders and multilines by their
	 * lines, arrow heads and content, block references, tables, dimensions and other compound
	 * entities as a transformed group of their parts.
	 *
	 * @return the element, or {@code null} for an entity without drawable geometry
	 */
	private SpatialElement toElement(final Entity<?> entity) {
		// The first matching branch wins; the compound fallback at the end runs only for entities
		// no branch takes.
		if (entity instanceof Line) {
			final Line line = (Line) entity;
			final List<Point3> points = List.of(line.getStartPoint(), line.getEndPoint());
			return curveElement(line, points, false);
		} else if (entity instanceof AbstractCircle) {
			// Circles and arcs are tessellated with the configured segment count and taken into
			// the entity's plane.
			final PolylinePath circle = ((AbstractCircle<?>) entity).tessellate(settings.getCircleSegments());
			return curveElement(entity, circle.tessellate(entity.getTransformOrIdentity()), circle.isClosed());
		} else if (entity instanceof Ellipse) {
			return curveElement(entity, ((Ellipse) entity).toPolyline(ProtoLine.CIRCLE_SEGMENTS));
		} else if (entity instanceof LwPolyline) {
			final LwPolyline poly = (LwPolyline) entity;
			// A polyline with width goes through its band; others are flattened, bulges included,
			// within 1E-4 and moved into their plane.
			final PolylinePath wide = poly.toWidePath();
			if (wide != null) {
				return pathElement(poly, wide);
			}
			final List<Hatch.PolylineBoundary.Vertex> vertices = new ArrayList<>();
			for (final LwPolyline.Vertex v : poly.getVertices()) {
				vertices.add(new Hatch.PolylineBoundary.Vertex(v.getX(), v.getY(), v.getBulge()));
			}
			final Shape shape = new Hatch.PolylineBoundary(Hatch.BoundaryFlag.fromCode(0), vertices, poly.isClosed())
					.getShape();
			final Transform t = poly.getTransformOrIdentity();
			final List<Point3> points = new ArrayList<>();
			for (final Point2D p : Shapes.toPolyline(shape, 1E-4)) {
				points.add(t.transformPoint(p.getX(), p.getY(), 0.0));
			}
			return curveElement(poly, points, poly.isClosed());
		} else if (entity instanceof PolyFaceMesh) {
			return polyFaceElement((PolyFaceMesh) entity);
		} else if (entity instanceof PolygonMesh) {
			return polygonMeshElement((PolygonMesh) entity);
		} else if (entity instanceof SubDMesh) {
			final List<List<Point3>> faces = new ArrayList<>();
			for (final SubDMesh.Face face : ((SubDMesh) entity).getFaces()) {
				faces.add(List.of(face.getVertices()));
			}
			return outlinesElement(faces, true);
		} else if (entity instanceof ImageEntity) {
			return imageElement((ImageEntity<?>) entity);
		} else if (entity instanceof OleObject) {
			return factory.createProtoLine(((OleObject<?>) entity).buildBounds());
		} else if (entity instanceof de.torrino.ac.database.Viewport) {
			return viewportElement((de.torrino.ac.database.Viewport) entity);
		} else if (entity instanceof Region) {
			return regionElement(entity, false);
		} else if (entity instanceof Polyline2d) {
			return pathElement(entity, ((Polyline2d) entity).toPath());
		} else if (entity instanceof Polyline) {
			final Polyline<?, ?, ?> poly = (Polyline<?, ?, ?>) entity;
			final List<Point3> points = new ArrayList<>();
			for (final Object v : poly.getVertices()) {
				points.add(((PolylineVertex<?, ?>) v).getPoint());
			}
			return curveElement(poly, points, poly.getTypeFlags().contains(Polyline.TypeFlags.Closed));
		} else if (entity instanceof Spline) {
			return curveElement(entity, ((Spline<?>) entity).toCurve(settings.getCurveSampling()));
		} else if (entity instanceof Face3D) {
			return faceElement((Face3D) entity);
		} else if (entity instanceof PointEntity) {
			if (settings.isUsingPointShapes()) {
				return pointShapeElement((PointEntity) entity);
			}
			final SpatialPrimitive point = factory.createPrimitive(1);
			point.addPoint(((PointEntity) entity).getPosition());
			return point;
		} else if (entity instanceof Hatch) {
			return hatchElement((Hatch) entity);
		} else if (entity instanceof AttributeText) {
			// Attributes flagged invisible are not drawn, nor a block's definitions that are not constant.
			return ((AttributeText<?>) entity).getFlags().contains(AttributeFlags.Invisible)
					|| entity instanceof AttributeDefinition && !((AttributeDefinition) entity).isRenderable()
					? null : textElement((ProtoTextConverter) entity);
		} else if (entity instanceof ProtoTextConverter) {
			// Attribute texts never get here; the branch above applies their rules.
			return textElement((ProtoTextConverter) entity);
		} else if (entity instanceof DimensionBase) {
			// A dimension without its block draws nothing.
			final BlockBegin block = ((DimensionBase<?>) entity).getBlock();
			if (block == null) {
				return null;
			}
			final SpatialElementGroup group = factory.createTransformed(((DimensionBase<?>) entity).getBlockTransform(), 1);
			addAll(group, List.of(block));
			return group;
		} else if (entity instanceof Solid) {
			final Solid<?> solid = (Solid<?>) entity;
			final SpatialElementGroup group = factory.createTransformed(solid.getTransformOrIdentity(), 1);
			// The corners are reordered before filling, in the solid's own frame.
			group.add(filled(solid, Solid.reorderCorners(solid.getCornerList(false))));
			return group;
		} else if (entity instanceof de.torrino.ac.database.ShapeEntity) {
			final de.torrino.ac.database.ShapeEntity shape = (de.torrino.ac.database.ShapeEntity) entity;
			final Shape glyph = shape.getShape();
			// The glyph is placed by the entity's full transform; no glyph gives null.
			return glyph == null ? null
					: factory.createText(new TransformedShape<>(Shapes.asPath(glyph), shape.getFullTransform(), false), true);
		} else if (entity instanceof Leader2) {
			return leaderElement((Leader2) entity);
		} else if (entity instanceof Leader) {
			return multiLeaderElement((Leader) entity);
		} else if (entity instanceof MLine) {
			final MLine.MLineGraphic[] graphics = ((MLine) entity).buildGraphics();
			final SpatialElementGroup group = factory.createTransformed(Transform.IDENTITY, graphics.length);
			for (final MLine.MLineGraphic graphic : graphics) {
				final SpatialElement line = graphic.isFilled() ? filled(entity, graphic.getGraphics().getVertices())
						: factory.createProtoLine(graphic.getGraphics());
				line.setColor(graphic.getTransform());
				line.setLineType(graphic.getLayer());
				group.add(line);
			}
			return group;
		} else if (entity instanceof Tolerance) {
			final SpatialPrimitive point = factory.createPrimitive(1);
			point.addPoint(((Tolerance) entity).getPosition());
			return point;
		} else if (entity instanceof GeometryUtil) {
			final GeometryUtil<?> line = (GeometryUtil<?>) entity;
			// The last argument is true only for XLine.
			return factory.createElement(line.getInsertPoint(), line.getNormal(), entity instanceof XLine);
		} else if (entity instanceof AcProxyEntity || entity instanceof UnknownTypeEntity) {
			// Proxy and unknown entities use their proxy graphics only when the settings ask for
			// them.
			return regionElement(entity, settings.isDrawingProxyGraphics());
		}
		final Collection<Entity<?>> parts = entity.getSubEntities();
		// An entity with no branch and no parts has nothing to draw.
		if (parts == null || parts.isEmpty()) {
			return null;
		}
		// An insert with a block is drawn per cell; one without falls through to the plain group.
		if (entity instanceof BlockInsert && ((BlockInsert) entity).getBlock() != null) {
			return insertElement((BlockInsert) entity, parts);
		}
		// Parts of a block reference take its transform, a block definition's parts its base point
		// offset; other compounds stay in place.
		final Transform t = entity instanceof BlockRef ? ((BlockRef<?>) entity).getTransform()
				: entity instanceof BlockBegin ? ((BlockBegin) entity).getBasePointOffset() : Transform.IDENTITY;
		final SpatialElementGroup group = factory.createTransformed(t, parts.size());
		addAll(group, parts);
		return group;
	}
}
