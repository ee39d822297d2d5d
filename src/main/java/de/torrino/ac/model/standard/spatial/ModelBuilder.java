package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.AbstractCircle;
import de.torrino.ac.database.AttributeFlags;
import de.torrino.ac.database.AttributeText;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.database.BlockInsert;
import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.database.Ellipse;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Face3D;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.HeaderVariables;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Line;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.database.Polyline;
import de.torrino.ac.database.Point2;
import de.torrino.ac.database.PolylineVertex;
import de.torrino.ac.database.ProtoLine;
import de.torrino.ac.database.ProtoText;
import de.torrino.ac.database.ProtoTextConverter;
import de.torrino.ac.database.Spline;
import de.torrino.ac.db.BlockRef;
import de.torrino.ac.model.standard.EntityWriter;
import de.torrino.ac.model.standard.ModelSettings;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import unnamed.Point3;
import unnamed.Shapes;
import unnamed.Transform;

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
	private boolean cached = true;
	private SpatialElement modelElement;
	private SpatialElement paperElement;
	private final List<NamedSpatialEntry> paperLayouts = new ArrayList<>();

	/**
	 * Tells whether a drawing should be shown filled, which its header's fill mode says.
	 *
	 * @param drawing the drawing
	 * @return {@code true} when the drawing asks for filled display
	 */
	public static boolean shouldUseFill(final Drawing drawing) {
		final HeaderVariables header = drawing.getHeader();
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
		if (cached && modelElement != null) {
			return;
		}
		final EntitiesSection entities = drawing.getEntities();
		modelElement = buildGroup(entities.getVisibleModelSpaceEntities(), modelItems);
		paperElement = buildGroup(entities.getVisiblePaperSpaceEntities(), paperItems);
		paperLayouts.clear();
		for (final Layout layout : drawing.getLayouts()) {
			if (!layout.isModel() && layout.hasBlock()) {
				paperLayouts.add(new NamedSpatialEntry(layout.getName(),
						buildGroup(layout.getBlock().getEntities(true), new ArrayList<>())));
			}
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

	/** The builder makes no viewport entries: viewports stay in paper space. */
	@Override
	public Collection<NamedSpatialEntry> getViewports() {
		return new ArrayList<>();
	}

	/** The builder makes no named view entries. */
	@Override
	public Collection<NamedSpatialEntry> getViews() {
		return new ArrayList<>();
	}

	@Override
	public NamedSpatialEntry getActiveLayout() {
		return null;
	}

	private SpatialElement buildGroup(final Collection<Entity<?>> entities, final Collection<Entity<?>> extra) {
		final SpatialGroup2 group = factory.createTransformed(Transform.IDENTITY, entities.size() + extra.size());
		addAll(group, entities);
		addAll(group, extra);
		return group;
	}

	private void addAll(final SpatialGroup2 group, final Collection<Entity<?>> entities) {
		final EntityWriter<SpatialElement> writer = new EntityWriter<>(settings);
		for (final Entity<?> entity : entities) {
			final SpatialElement element = toElement(entity);
			if (element != null) {
				writer.setCell(element, entity);
				group.add(element);
			}
		}
	}

	/**
	 * Makes the element of a hatch in its own plane: a filled shape for a solid fill, else the
	 * outlines of its pattern lines.
	 *
	 * @return the element, or {@code null} when the hatch has nothing to draw
	 */
	private SpatialElement hatchElement(final Hatch hatch) {
		final Shape shape = hatch.isSolidFill() ? hatch.getShape() : hatch.createPatternShape(0);
		if (shape == null) {
			return null;
		}
		final SpatialGroup2 group = factory.createTransformed(hatch.getReferenceFrame(), 1);
		group.add(factory.createShape(shape, false, hatch.isSolidFill()));
		return group;
	}

	/**
	 * Makes the element of a text: a searchable text object with one text shape for each laid out
	 * fragment, placed by the text's own transform.
	 *
	 * @return the element, or {@code null} for an empty text
	 */
	private SpatialElement textElement(final ProtoTextConverter text) {
		final ProtoText[] fragments = text.toProtoTexts(null);
		if (fragments == null || fragments.length == 0) {
			return null;
		}
		final StringBuilder whole = new StringBuilder();
		for (final ProtoText fragment : fragments) {
			whole.append(fragment.getText2());
		}
		final TextObject group = new TextObject(whole.toString());
		group.transform(text.toGeometry(fragments));
		for (final ProtoText fragment : fragments) {
			group.add(factory.createFromInfo(fragment));
		}
		return group;
	}

	/**
	 * Makes the element of a block insert: its block placed by each of the insert's transforms
	 * (insert point, rotation and scale), its attributes as they are, as the insert draws itself.
	 */
	private SpatialElement insertElement(final BlockInsert insert, final Collection<Entity<?>> parts) {
		final List<Transform> cells = insert.getTransforms().allCells();
		final SpatialGroup2 group = factory.createTransformed(Transform.IDENTITY, cells.size() + parts.size() - 1);
		for (final Transform at : cells) {
			final SpatialGroup2 cell = factory.createTransformed(at, 1);
			addAll(cell, List.<Entity<?>>of(insert.getBlock()));
			group.add(cell);
		}
		final List<Entity<?>> attributes = new ArrayList<>(parts);
		attributes.remove(insert.getBlock());
		addAll(group, attributes);
		return group;
	}

	/** Makes a polyline element, repeating the first point at the end of a closed one. */
	private SpatialElement closedPath(final List<Point3> points, final boolean closed) {
		if (points.isEmpty()) {
			return null;
		}
		if (closed) {
			points.add(points.get(0));
		}
		return factory.createCollection(points, false);
	}

	/**
	 * Makes the element for one entity: lines, circles, arcs, ellipses, polylines, splines and 3D
	 * faces by their outline, points as a single point, hatches by their fill or pattern, texts by
	 * their glyphs, block references, dimensions and other compound entities as a transformed group
	 * of their parts.
	 *
	 * @return the element, or {@code null} for an entity without drawable geometry
	 */
	private SpatialElement toElement(final Entity<?> entity) {
		if (entity instanceof Line) {
			final Line line = (Line) entity;
			final List<Point3> points = List.of(line.getStartPoint(), line.getEndPoint());
			return factory.createCollection(points, false);
		} else if (entity instanceof AbstractCircle) {
			return factory.createProtoLine(((AbstractCircle<?>) entity).tessellate(ProtoLine.CIRCLE_SEGMENTS));
		} else if (entity instanceof Ellipse) {
			return factory.createProtoLine(((Ellipse) entity).toPolyline(ProtoLine.CIRCLE_SEGMENTS));
		} else if (entity instanceof LwPolyline) {
			final LwPolyline poly = (LwPolyline) entity;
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
			return closedPath(points, poly.isClosed());
		} else if (entity instanceof Polyline) {
			final Polyline<?, ?, ?> poly = (Polyline<?, ?, ?>) entity;
			final List<Point3> points = new ArrayList<>();
			for (final Object v : poly.getVertices()) {
				points.add(((PolylineVertex<?, ?>) v).getPoint());
			}
			return closedPath(points, poly.getTypeFlags().contains(Polyline.TypeFlags.Closed));
		} else if (entity instanceof Spline) {
			return closedPath(new ArrayList<>(((Spline<?>) entity).getSampledPoints()), false);
		} else if (entity instanceof Face3D) {
			return closedPath(new ArrayList<>(((Face3D) entity).getCorners(false)), true);
		} else if (entity instanceof Point2) {
			final SpatialPrimitive point = factory.createPrimitive(1);
			point.contains(((Point2) entity).getPosition());
			return point;
		} else if (entity instanceof Hatch) {
			return hatchElement((Hatch) entity);
		} else if (entity instanceof AttributeText) {
			// Attributes flagged invisible are not drawn.
			return ((AttributeText<?>) entity).getFlags().contains(AttributeFlags.Invisible)
					? null : textElement((ProtoTextConverter) entity);
		} else if (entity instanceof ProtoTextConverter) {
			return textElement((ProtoTextConverter) entity);
		} else if (entity instanceof DimensionBase) {
			final BlockBegin block = ((DimensionBase<?>) entity).getBlock();
			if (block == null) {
				return null;
			}
			final SpatialGroup2 group = factory.createTransformed(((DimensionBase<?>) entity).getGeometry2(), 1);
			addAll(group, List.of(block));
			return group;
		}
		final Collection<Entity<?>> parts = entity.getSubEntities();
		if (parts == null || parts.isEmpty()) {
			return null;
		}
		if (entity instanceof BlockInsert && ((BlockInsert) entity).getBlock() != null) {
			return insertElement((BlockInsert) entity, parts);
		}
		final Transform t = entity instanceof BlockRef ? ((BlockRef<?>) entity).getTransform()
				: entity instanceof BlockBegin ? ((BlockBegin) entity).getBasePointOffset() : Transform.IDENTITY;
		final SpatialGroup2 group = factory.createTransformed(t, parts.size());
		addAll(group, parts);
		return group;
	}
}
