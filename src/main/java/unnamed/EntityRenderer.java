package unnamed;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.GeometryUtil;
import de.torrino.ac.database.LayerStyle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.PolylinePath;
import de.torrino.ac.database.ProtoLine;
import de.torrino.ac.database.ProtoText;
import de.torrino.ac.database.TextLayout;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.fonts.CadFont;
import de.torrino.ac.fonts.CombinedFont;
import de.torrino.ac.fonts.FontListener;

import java.util.List;
import java.util.Stack;

/**
 * A {@link ProxyRenderer} implementation which renders the contents into the given target.
 * <p>
 * It is further possible to pass a {@link Transform} in order to re-map every drawn item to an other location.
 * </p>
 *
 * @see Transform
 * @see Sink3D
 */
public class EntityRenderer implements ProxyRenderer
{
	// ===============================================================================================
	// Instance fields
	// ===============================================================================================

	/**
	 * The target for all drawing output. Will be filled by all drawing actions.
	 */
	private final Sink3D target;
	/**
	 * The context for the current drawing.
	 */
	private final CompletionMode context;
	/**
	 * The stack of transformations applied to drawn items.
	 */
	private final Stack<Transform> transforms = new Stack<>();
	/**
	 * The entity being rendered.
	 */
	private final Entity<?> document;
	/**
	 * The drawing from which all settings are taken.
	 */
	private final Drawing settings;
	private final CadFont fontResolver;
	private de.torrino.ac.database.AciColor currentLineType;
	private final boolean extendedFlag;

	/**
	 * Constructor.
	 * <p>
	 * The initial <code>transforms</code> stack will consist of the given <code>transform</code>.
	 * </p>
	 *
	 * @param document  The entity being rendered
	 * @param target    The target which will take all drawn items
	 * @param transform The transform which will initially map the items into the target sink
	 * @param context   The desired context of the rendering
	 */
	public EntityRenderer(Entity<?> document, Sink3D target, Transform transform, CompletionMode context)
	{
		this.document = document;
		this.target = target;
		this.context = context;
		// The initial transform is the stack bottom. Every draw calls peek(), so pops must never
		// outnumber pushes.
		transforms.push(transform);
		this.settings = document.getDrawing();
		// When the standard text style yields no font resolver, both text methods draw nothing.
		fontResolver = this.settings.getStandardTextStyle().getFontObject();
		extendedFlag = this.settings.getStandardTextStyle().isVertical();
		// Text is laid out with this color until setColor() replaces it.
		currentLineType = document.getEffectiveColor();
	}

	// ===============================================================================================
	// Implemented interfaces
	// ===============================================================================================

	/**
	 * Adds the given item transformed with the current transformation matrix.
	 *
	 * @param shape The item to add
	 */
	@Override
	public void drawSolid(Bounds3D shape)
	{
		target.accept(ArcDrawer.transformRegion(shape, transforms.peek()));
	}

	/**
	 * Adds a circle approximation with the current transformation matrix.
	 *
	 * @param shape The circle to add
	 */
	@Override
	public void drawText(ArcShape shape)
	{
		// The polyline is built around the origin with the default segment count, then mapped into
		// the circle's plane and by the current transform. Its points are passed in order, a closed
		// one ending at its start.
		final PolylinePath polyline = shape.toPolyline(ProtoLine.CIRCLE_SEGMENTS);
		final List<Point3> points = polyline.tessellate(transforms.peek().compose(shape.toPlaneTransform()));
		target.addPoints(points);
		if (polyline.isClosed())
		{
			target.add(points.get(0));
		}
	}

	/**
	 * Draws an arc with the current transformation matrix.
	 *
	 * @param arc The arc to draw
	 */
	@Override
	public void drawImage(ArcPathBuilder arc)
	{
		// Arcs go through the same circle path as drawText(), so an ArcPathBuilder is accepted
		// wherever an ArcShape is.
		drawText(arc);
	}

	/**
	 * Draws a polygon.
	 *
	 * @param points The points of the polygon
	 */
	@Override
	public void drawPolygon(List<Point3> points)
	{
		// Drawn as a polyline that ends at its first point again.
		drawPolyline(points);
		if (!points.isEmpty())
		{
			target.accept(transforms.peek().transformPoint(points.get(0)));
		}
	}

	/**
	 * Draws a polyline.
	 *
	 * @param points The points of the polyline
	 */
	@Override
	public void drawPolyline(List<Point3> points)
	{
		// Each point is passed to the sink on its own, in order.
		final Transform currentTransform = transforms.peek();
		for (final Point3 point : points)
		{
			target.accept(currentTransform.transformPoint(point));
		}
	}

	/**
	 * Draws the edges of the given {@link Mesh}, along its rows and columns.
	 *
	 * @param surface The surface grid to render
	 */
	@Override
	public void drawMesh(Mesh surface)
	{
		// Each vertex is joined to the one before it in its row and to the one above it in its column.
		for (int y = 0; y < surface.getRowCount(); ++y)
		{
			for (int x = 0; x < surface.getColumnCount(); ++x)
			{
				if (x > 0)
				{
					drawPolyline(List.of(surface.getVertex(y, x - 1), surface.getVertex(y, x)));
				}
				if (y > 0)
				{
					drawPolyline(List.of(surface.getVertex(y - 1, x), surface.getVertex(y, x)));
				}
			}
		}
	}

	/**
	 * Draws the edges of the given shell's faces.
	 *
	 * @param view The shell
	 */
	@Override
	public void drawShell(ShellCommand view)
	{
		for (final ShellCommand.Edge edge : view.getEdges())
		{
			drawPolyline(List.of(edge.getStart(), edge.getEnd()));
		}
	}

	/**
	 * Draws a text line using the standard font of the current drawing.
	 *
	 * @param title             The text to draw
	 * @param insertionPt       Insertion point of the text
	 * @param extrusionDir      Extrusion direction
	 * @param horizontalDir     The horizontal direction for the text
	 * @param heightFactor      Height of the text
	 * @param widthFactor       Width factor of the text
	 * @param obliquingAngle    Obliquing of the text
	 */
	@Override
	public void drawTextLine(String title, Point3 insertionPt, Vector3D extrusionDir, Vector3D horizontalDir, double heightFactor, double widthFactor, Angle obliquingAngle)
	{
		if (fontResolver == null)
		{
			// do not continue
			return;
		}

		final StringBuilder changeBuffer = new StringBuilder(title.length());
		// The text starts at the insertion point and runs along the horizontal direction in the
		// plane of the extrusion direction, placed by the current transform. The standard font
		// serves as both font arguments.
		final ProtoText[] texts = TextLayout.layoutString(title, false, fontResolver,
		                                                  heightFactor, widthFactor, obliquingAngle, currentLineType,
		                                                  false, false, extendedFlag, fontResolver,
		                                                  changeBuffer);
		if (texts.length > 0)
		{
			drawTexts(texts, transforms.peek().compose(Transform.fromAxes(horizontalDir, extrusionDir, insertionPt)));
		}
	}

	/**
	 * Draws a text line using the given fonts.
	 *
	 * @param title                The text to draw
	 * @param multiline            Multiline flag passed to the text layout
	 * @param insertionPt          Insertion point of the text
	 * @param extrusionDir         Extrusion direction
	 * @param horizontalDir        The horizontal direction for the text
	 * @param heightFactor         Height of the text
	 * @param widthFactor          Width factor of the text
	 * @param obliquingAngle       Obliquing of the text
	 * @param extendedAlignmentPt  Additional direction
	 * @param fontFile             The name of the font file
	 * @param bigFontFile          The name of the big font file, possibly empty
	 */
	@Override
	public void drawFormattedText(String title, boolean multiline, Point3 insertionPt, Vector3D extrusionDir, Vector3D horizontalDir, double heightFactor, double widthFactor, Angle obliquingAngle, Vector3D extendedAlignmentPt, String fontFile, String bigFontFile)
	{
		if (fontResolver == null)
		{
			// do not continue
			return;
		}
		// A missing main font skips the text entirely, while a missing big font only skips the
		// combination.
		final CadFont tileFont = settings.findFont(fontFile, (FontListener) null);
		if (tileFont == null)
		{
			// well, if we do not have a font, do not draw a text ...
			return;
		}
		CadFont font = tileFont;
		// bigFontFile must not be null; an empty name means no big font.
		if (!bigFontFile.isEmpty())
		{
			final CadFont bigFont = settings.getFont(bigFontFile, (FontListener) null);
			if (bigFont != null)
			{
				font = new CombinedFont(font, bigFont);
			}
		}

		final StringBuilder changeBuffer = new StringBuilder(title.length());
		// The unmerged main font is passed as the second font argument even when a CombinedFont is
		// used for layout.
		ProtoText[] formattedText = TextLayout.layoutString(title, multiline, font,
		                                                    heightFactor, widthFactor, obliquingAngle, currentLineType,
		                                                    false, false, extendedFlag, tileFont,
		                                                    changeBuffer);
		if (formattedText.length > 0)
		{
			drawTexts(formattedText, transforms.peek().compose(Transform.fromAxes(horizontalDir, extrusionDir, insertionPt)));
		}
	}

	/**
	 * Draws laid out text fragments.
	 *
	 * @param texts     The fragments, laid out from the origin
	 * @param placement The transform that places them
	 */
	protected void drawTexts(ProtoText[] texts, Transform placement)
	{
		for (ProtoText text : texts)
		{
			text.draw(target, placement, ProtoText.TextOption.ALL);
		}
	}

	/**
	 * Returns the current transformation.
	 *
	 * @return The transform that maps drawn items into the target
	 */
	protected Transform getTransform()
	{
		return transforms.peek();
	}

	/**
	 * Draws a point with the current transformation.
	 *
	 * @param pos       The location of the point
	 * @param direction The direction of the point
	 */
	@Override
	public void drawPoint(Point3 pos, Vector3D direction)
	{
		// drawPoint and drawLine differ only in the final flag: true here, false in drawLine.
		GeometryUtil.drawOriented(target, transforms.peek(), context, pos, direction, true);
	}

	@Override
	public void drawLine(Point3 pos, Vector3D direction)
	{
		GeometryUtil.drawOriented(target, transforms.peek(), context, pos, direction, false);
	}

	/**
	 * Draws the given item with the current transformation.
	 *
	 * @param layer The item to draw
	 */
	@Override
	public void setLayerStyle(LayerStyle layer)
	{
		// The style is drawn immediately with the current transform and is not stored.
		layer.draw(target, transforms.peek(), context, true);
	}

	/**
	 * Configures the current style.
	 *
	 * @param color The current color
	 */
	@Override
	public void setColor(de.torrino.ac.database.AciColor color)
	{
		// Only affects text laid out afterwards; other geometry does not use the color.
		currentLineType = color;
	}

	/**
	 * Selects the layer where subsequent items will be added.
	 *
	 * @param layer The current layer
	 */
	@Override
	public void setLayer(DbRecord layer)
	{
		// currently not used
	}

	/**
	 * Configures the current style.
	 *
	 * @param lineType The new line type
	 */
	@Override
	public void setLineType(TextStyle lineType)
	{
		// currently not used
	}

	/**
	 * Adds an integer property.
	 *
	 * @param property The integer property
	 */
	@Override
	public void setIntProperty(int property)
	{
		// currently not used
	}

	/**
	 * Adds a flag property.
	 *
	 * @param flagSet The flag property
	 */
	@Override
	public void setFlag(boolean flagSet)
	{
		// currently not used
	}

	/**
	 * Adds a short property.
	 *
	 * @param property The short property
	 */
	@Override
	public void setShortProperty(short property)
	{
		// currently not used
	}

	/**
	 * Adds an opacity value.
	 *
	 * @param opacity The opacity
	 */
	@Override
	public void setOpacity(double opacity)
	{
		// currently not used
	}

	/**
	 * Adds a scaling factor.
	 *
	 * @param lengthFactor The scaling factor
	 */
	@Override
	public void setScale(double lengthFactor)
	{
		// currently not used
	}

	/**
	 * Draws an image on a given location.
	 *
	 * @param normal    The image normal
	 * @param location  The location of the image
	 * @param clip      The clip boundary
	 * @param img2world The matrix to remap the image to the world
	 * @param world2img The matrix to remap a world location to the image
	 * @param uStep     Step in u direction
	 * @param vStep     Step in v direction
	 */
	@Override
	public void drawRasterImage(Vector3D normal, Point3 location, List<PlanePoint> clip, Transform img2world, Transform world2img, Double uStep, Double vStep)
	{
		// currently not used
	}

	/**
	 * Pops the clip bounds.
	 */
	@Override
	public void popClip()
	{
		// currently not used
	}

	/**
	 * Pushes a transform onto the current transformation stack.
	 * All following drawn items will be added in the local coordinate system.
	 *
	 * @param transform The transformation matrix of the local coordinate system
	 */
	@Override
	public void pushTransform(Transform transform)
	{
		// Composing with the current top makes each pushed transform relative to the enclosing
		// one, not to the world.
		transforms.push(transforms.peek().compose(transform));
	}

	/**
	 * Pops the current transformation from the rendering stack.
	 */
	@Override
	public void popTransform()
	{
		// Each pop must pair with an earlier pushTransform(). Popping the initial transform leaves
		// later draws with an empty stack.
		transforms.pop();
	}

	/**
	 * Applies a material.
	 *
	 * @param material The material
	 */
	@Override
	public void applyStyle(Material material)
	{
		// currently not used
	}

}
