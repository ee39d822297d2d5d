/*
 * Abstract Swing presenter that draws a spatial item into an off-screen image, keeps that image
 * until it is invalidated or resized, and can draw a bounded reduced subset when reduced mode is
 * on. The same item feeds print parts, direct printing to a Renderer, and tree searches by
 * rectangle or by matcher. Painters, resize notices, preparers and selection geometry all come
 * from the SpatialCanvas given to setController. After each buffered redraw the registered
 * SpatialChangeListeners receive the current reduced flag. Reduction mode and limits follow the
 * view settings through property listeners installed in the constructor.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoadOption;
import de.torrino.ac.database.DbRecord;
import de.torrino.drawing.model.DocumentModel;
import de.torrino.drawing.model.DrawParams.DrawParamsHolder;
import de.torrino.drawing.model.ModelContext;
import de.torrino.drawing.model.ModelWrapper;
import de.torrino.ac.model.standard.ContainerNode;
import de.torrino.ac.model.standard.DrawStateInfo;
import de.torrino.ac.model.standard.Searchable;
import de.torrino.ac.model.standard.SpatialMatcher;
import de.torrino.ac.model.standard.ModelTreeNode;
import de.torrino.ac.model.standard.spatial.RectangleRegion;
import de.torrino.ac.model.standard.spatial.SpatialElement;
import de.torrino.ac.model.standard.spatial.ViewPainter;
import de.torrino.ac.model.standard.spatial.SpatialGroup;
import de.torrino.ac.model.standard.spatial.Painter;
import de.torrino.ac.model.standard.spatial.StrokedPainter;
import de.torrino.ac.model.standard.spatial.ClippingPainter;
import de.torrino.ac.model.standard.spatial.SpatialItem;
import de.torrino.ac.model.standard.spatial.GraphicsTarget;
import de.torrino.ac.model.standard.spatial.RenderTarget;
import de.torrino.ac.model.standard.spatial.SpatialModel;
import de.torrino.ac.view.ReductionPolicy;
import de.torrino.ac.view.standard.ModelPreparer;
import de.torrino.ac.view.standard.OverlayRenderer;
import de.torrino.ac.view.standard.PrintPage;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.standard.print.PrintItem;
import de.torrino.ac.view.standard.print.PrintRenderContext;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.measure.Length;
import de.torrino.util.swing.SwingUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import unnamed.EnumPreference;
import unnamed.Bounds3D;
import unnamed.ChainablePredicate;
import unnamed.ComposableFunction;
import unnamed.Lists;
import unnamed.OrderedPair;
import unnamed.RenderHintSet;
import unnamed.Renderer;
import unnamed.Transform;
import unnamed.WriteListener;

public abstract class SpatialView extends OverlayRenderer implements SpatialChangeSource
{
	/**
	 * Read once at class load and false by default; when true, createRenderContext gives painters
	 * a RectangleRegion over the clip bounds instead of a GraphicsTarget wrapping the buffer
	 * graphics.
	 */
	final static boolean NO_DRAWING = ImageUtils.getBooleanProperty( "3d.no.drawing", false );
	private static final ContainerNode[] EMPTY_RESULT = new ContainerNode[ 0 ];

	/**
	 * Hints that favour speed over quality, such as antialiasing off and nearest-neighbour
	 * interpolation; they are applied to the buffer graphics before each redraw and are wrapped
	 * unmodifiable so every view can share them.
	 */
	public static final Map<RenderingHints.Key, Object> RENDERING_HINTS;

	static
	{
		Map<RenderingHints.Key, Object> tmp = new HashMap<RenderingHints.Key, Object>();
		tmp.put( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF );
		tmp.put( RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED );
		tmp.put( RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED );
		tmp.put( RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE );
		tmp.put( RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF );
		tmp.put( RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
		tmp.put( RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED );
		tmp.put( RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE );
		tmp.put( RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF );

		RENDERING_HINTS = Collections.unmodifiableMap( tmp );
	}

	protected abstract Component createComponent();

	/**
	 * Supplies painters, viewport resize handling, line weight and invisible flags, and preparers;
	 * it stays null until setController is called.
	 */
	private SpatialCanvas controller;
	private final SpatialViewController parent;
	private SpatialItem model;
	/**
	 * Tracked apart from model so that fireModelChanged runs only when the underlying document
	 * model changes.
	 */
	private DocumentModel currentModel;

	/**
	 * Reused across paints and replaced on each size change; renderImage returns this image to the
	 * caller.
	 */
	private Image buffer = null;
	/**
	 * Starts at 0x0, so the first render with a positive size always allocates the buffer and
	 * notifies the canvas.
	 */
	private Dimension viewSize = new Dimension();

	/**
	 * Set by invalidate and by a resize, and cleared as soon as a redraw starts.
	 */
	private boolean needsRedraw = true;
	/**
	 * Divisors in reduced drawing; a value of zero or less makes renderImage skip that reduction
	 * mode and draw in full.
	 */
	private int maxStaticObjects = 20000, maxDynamicObjects = 2000;
	private ReductionPolicy.LineWeightMode reduceMode = ReductionPolicy.LineWeightMode.NO_REDUCE;
	/**
	 * Toggled by setReduced; reduced drawing happens only while this is true and the mode is not
	 * NO_REDUCE.
	 */
	private boolean reduced = false;
	/**
	 * Depth reported by the painter after the last full redraw; the dynamic reduce factor is
	 * derived from it.
	 */
	private int dynamicCounter;

	private final List<Object> pendingObjects = new LinkedList<Object>();

	private Component component;
	/**
	 * Stays -1 until the first full redraw; reduced redraws leave it unchanged.
	 */
	private long lastRedrawTime = -1;
	/**
	 * When true, a reduced redraw first draws the item's node before the reduced range.
	 */
	private boolean prepareBackground = true;

	private final ListenerSupport listeners = new ListenerSupport();
	private final PropertyChangeListener[] preferenceListeners = new PropertyChangeListener[ 3 ];
	private final RenderingHints hints = new RenderingHints( RENDERING_HINTS );
	private ModelPreparer preparer = ModelPreparer.DEFAULT;

	/**
	 * With settings, the initial mode and limits are read and three listeners keep them current.
	 * Without settings, the mode comes from the limits: with the field defaults of 2000 and 20000
	 * this picks DYNAMICALLY_REDUCED.
	 */
	public SpatialView( SpatialViewController parent )
	{
		this.parent = parent;

		final ViewSettings settings = parent.getSettings();
		if ( settings != null )
		{
			reduceMode = settings.getReducedDrawMode();
			maxDynamicObjects = settings.getMaxDynamicReducedObjects();
			maxStaticObjects = settings.getMaxStaticReducedLines();
			preferenceListeners[ 0 ] = new PropertyChangeListener()
			{
				public void propertyChange( PropertyChangeEvent evt )
				{
					// The setting hands on its chosen entry, whose value is the mode.
					setReduceMode( ( ReductionPolicy.LineWeightMode ) ( ( EnumPreference<?> ) evt.getNewValue() ).getValue() );
				}
			};
			settings.addListener( "View_ReducedDrawMode", preferenceListeners[ 0 ], true );
			preferenceListeners[ 1 ] = new PropertyChangeListener()
			{
				public void propertyChange( PropertyChangeEvent evt )
				{
					// The setting delivers a Number; only its integer part is kept.
					setMaxDynamicObjects( ( ( Number ) evt.getNewValue() ).intValue() );
				}
			};
			settings.addListener( "View_MaxDynamicReducedObjects", preferenceListeners[ 1 ], true );
			preferenceListeners[ 2 ] = new PropertyChangeListener()
			{
				public void propertyChange( PropertyChangeEvent evt )
				{
					setMaxStaticObjects( ( ( Number ) evt.getNewValue() ).intValue() );
				}
			};
			settings.addListener( "View_MaxStaticReducedLines", preferenceListeners[ 2 ], true );
		}
		else if ( maxDynamicObjects > 0 )
		{
			reduceMode = ReductionPolicy.LineWeightMode.DYNAMICALLY_REDUCED;
		}
		else if ( maxStaticObjects > 0 )
		{
			reduceMode = ReductionPolicy.LineWeightMode.STATICALLY_REDUCED;
		}
		else
		{
			reduceMode = ReductionPolicy.LineWeightMode.NO_REDUCE;
		}
	}

	/**
	 * Creates the component on first use and keeps it, so every component accessor shares a single
	 * instance.
	 */
	protected Component ensureComponent()
	{
		if ( component == null )
		{
			component = createComponent();
		}
		return component;
	}

	void setController( SpatialCanvas controller )
	{
		this.controller = controller;
	}

	/**
	 * Sets the underlying document model.
	 *
	 * @param model the document to edit
	 */
	public void setModel( SpatialItem model )
	{
		// Compares by identity. Listeners hear about a change only when the underlying document
		// model differs. The overlay listeners hear about every new item.
		if ( model != this.model )
		{
			this.model = model;
			// A null item yields a null document model, so clearing a view that had a model also
			// fires fireModelChanged.
			final DocumentModel newModel = model != null ? model.getModel() : null;
			if ( newModel != currentModel )
			{
				currentModel = newModel;
				fireModelChanged();
			}
			fireViewChanged( model );
		}
	}

	public SpatialItem getModel()
	{
		return model;
	}

	@Override
	public void invalidate()
	{
		// Marks the buffer stale before asking for a repaint, so the next renderImage call does a
		// full redraw instead of returning the old image.
		needsRedraw = true;
		repaint();
	}

	@Override
	public Bounds3D getSpatialInfo()
	{
		return model != null ? model.getDrawing() : null;
	}

	/**
	 * The attributes of the shown model's paper, before color filters; <tt>null</tt> without a model.
	 */
	@Override
	public Bounds3D getAttributes()
	{
		return model != null ? model.getPaper() : null;
	}

	@Override
	public Bounds3D renderOverlayed()
	{
		return attributesOf( model != null ? model.getPaper() : null );
	}

	boolean isEmptyView()
	{
		// A present item with an empty drawing also counts as empty.
		return model == null || model.getDrawing().isEmpty();
	}

	/**
	 * Returns the freshly drawn buffer, or the unchanged buffer when nothing is stale. It returns
	 * null when there is no model, the size has no area, there is no controller or there is no
	 * buffer. Line weight and invisible flags are pushed to the parent before each redraw, so
	 * painters created afterwards see them.
	 */
	@Override
	protected Image renderImage( final Graphics graphics, final Dimension size, boolean overlay, boolean alwaysRepaint )
	{
		final boolean success;

		if ( model != null )
		{
			if ( !size.equals( viewSize ) )
			{
				// update view port bounds
				if ( size.width <= 0 || size.height <= 0 )
				{
					// A zero or negative size cannot back an image, so the component is
					// revalidated and repainted to try again once it has area.
					ensureComponent().invalidate();
					ensureComponent().repaint();
					return null;
				}
				// The canvas learns the new size before the buffer is replaced and the redraw
				// starts.
				controller.onViewportResized( this, size );

				needsRedraw = true;
				viewSize = size;
				if ( buffer != null )
				{
					// Releases the old image's resources before a new one of the new size takes
					// its place.
					buffer.flush();
				}
				if ( size.width > 0 && size.height > 0 )
				{
					// An accelerated image is tried first; if it cannot be created, a plain image
					// is used.
					buffer = ImageUtils.createAcceleratedImage( size.width, size.height );
					if ( buffer == null )
					{
						buffer = ImageUtils.createImage( size.width, size.height );
					}
				}
				else
				{
					buffer = null;
				}
			}

			if ( needsRedraw || alwaysRepaint || buffer == null )
			{
				needsRedraw = false;
				if ( controller == null )
				{
					Debug.error( "controller is null" );
					return null;
				}

				// Process line weight
				if ( controller.isLineWeightEnabled() && parent.getSettings() != null )
				{
					// The factor is a percentage: a setting of 150 gives a reference scale of 1.5.
					parent.setReferenceScale( 0.01 * parent.getSettings().getLineWeightFactor() );
				}
				else
				{
					// Negative infinity is passed whenever line weight is off or there are no
					// settings.
					parent.setReferenceScale( Double.NEGATIVE_INFINITY );
				}

				// Process invisible flag
				if ( controller.isShowInvisible() )
				{
					// Both flags are set to TRUE together or cleared together with null.
					parent.setProperty( "Draw.Invisible", Boolean.TRUE );
					parent.setProperty( "Draw.Invisible.Edges", Boolean.TRUE );
				}
				else
				{
					parent.setProperty( "Draw.Invisible", null );
					parent.setProperty( "Draw.Invisible.Edges", null );
				}

				if ( buffer != null )
				{
					// Each redraw clears the whole buffer to the background colour and clips to
					// the view, so nothing from the previous frame remains.
					final Graphics2D bufferGraphics = ( Graphics2D ) buffer.getGraphics();
					bufferGraphics.setRenderingHints( RENDERING_HINTS );
					bufferGraphics.setColor( parent.getBackgroundColor() );
					bufferGraphics.fillRect( 0, 0, viewSize.width, viewSize.height );
					bufferGraphics.setClip( new Rectangle( 0, 0, viewSize.width, viewSize.height ) );

					// In this class the second element is null, so drawModel takes the untagged
					// draw path.
					OrderedPair<RenderTarget, DrawStateInfo> context = createRenderContext( bufferGraphics );
					Painter drawer = controller.create( context.first );

					// Reduced drawing needs the reduced flag, a reducing mode and a positive limit
					// for that mode. For example, STATICALLY_REDUCED with maxStaticObjects 0 falls
					// through to a full redraw.
					if ( reduced && reduceMode != ReductionPolicy.LineWeightMode.NO_REDUCE &&
							( ( maxStaticObjects > 0 && reduceMode == ReductionPolicy.LineWeightMode.STATICALLY_REDUCED ) ||
							( maxDynamicObjects > 0 && reduceMode == ReductionPolicy.LineWeightMode.DYNAMICALLY_REDUCED ) ) )
					{
						if ( prepareBackground )
						{
							SpatialElement background = model.getNode();
							if ( background != null )
							{
								background.draw(
										preparer.prepare( parent ), drawer,
										new DrawParamsHolder( model.getModel().getDrawParams() )
								);
							}
						}

						if ( reduceMode == ReductionPolicy.LineWeightMode.DYNAMICALLY_REDUCED )
						{
							// Integer division: with dynamicCounter 4500 and maxDynamicObjects
							// 2000 the factor is 1 + 2 = 3.
							drawer.setReduceFactor( 1 + ( dynamicCounter / maxDynamicObjects ) );
							model.getSpatial().drawRange(
									preparer.prepare( parent ), drawer,
									new DrawParamsHolder( model.getModel().getDrawParams() ), 0, 0
							);
						}
						else
						{
							// The range end is the item's order divided by the limit: an order of
							// 50000 and a limit of 20000 give 2.
							model.getSpatial().drawRange(
									preparer.prepare( parent ), drawer,
									new DrawParamsHolder( model.getModel().getDrawParams() ), 0,
									model.getOrder() / maxStaticObjects
							);
						}

						if ( overlay )
						{
							// The true flag tells the overlay painter that this frame is reduced.
							paintTopOverlays( bufferGraphics, viewSize, true );
						}
					}
					else
					{
						// Only full redraws are timed and reported through onRenderStart and
						// onRenderEnd. The view preparer is applied on top of the canvas preparer.
						parent.onRenderStart( this );
						final long startTime = System.currentTimeMillis();
						drawModel(
								drawer, model, preparer.prepare( controller.getPreparer().prepare( parent ) ),
								context.second
						);
						if ( overlay )
						{
							paintTopOverlays( bufferGraphics, viewSize, false );
						}
						lastRedrawTime = System.currentTimeMillis() - startTime;
						Debug.trace( "Full redraw time: %0", lastRedrawTime );
						parent.onRenderEnd( this, lastRedrawTime );
						// Stored so the next dynamic reduced redraw can scale its reduce factor to
						// the size of this full drawing.
						dynamicCounter = drawer.getDepth();
					}

					// Fired after every buffered redraw, both reduced and full, carrying the
					// reduced flag rather than the mode.
					listeners.fireVisibilityChanged( reduced );

					return buffer;
				}

				success = false;
			}
			else
			{
				success = true;
			}
		}
		else
		{
			// Without a model, the caller's graphics gets only the background and overlays. The
			// overlays use the stored viewSize rather than the passed size.
			graphics.setColor( parent.getBackgroundColor() );
			graphics.fillRect( 0, 0, size.width, size.height );
			if ( overlay )
			{
				paintTopOverlays( graphics, viewSize, false );
			}
			success = false;
		}
		return success ? buffer : null;
	}

	protected OrderedPair<RenderTarget, DrawStateInfo> createRenderContext( Graphics2D g )
	{
		// Works on a copy of the graphics, so state changes made by painters do not leak into the
		// buffer graphics.
		final Graphics2D c = ( Graphics2D ) g.create();
		return OrderedPair.of(
				NO_DRAWING ? new RectangleRegion( c.getClipBounds() )
						: new GraphicsTarget( c, RenderHintSet.capture( c ) ),
				null
		);
	}

	@Override
	protected long getRenderTime()
	{
		return lastRedrawTime;
	}

	/**
	 * Spread drawing that reports progress to the listener; printTo and PrintPart.render use it.
	 */
	protected static void drawModel(
			final Painter drawer, final SpatialItem item, final ModelContext top,
			final WriteListener listener )
	{
		item.getSpatial().drawSpread(
				top, drawer, new DrawParamsHolder( item.getModel().getDrawParams() ), listener
		);
	}

	/**
	 * A non-null state info selects tagged drawing; otherwise the element is drawn plainly.
	 */
	protected static void drawModel(
			final Painter drawer, final SpatialItem item, final ModelContext top,
			final DrawStateInfo context )
	{
		final SpatialElement element = item.getSpatial();
		if ( context != null )
		{
			element.drawTagged( top, drawer, new DrawParamsHolder( item.getModel().getDrawParams() ), context );
		}
		else
		{
			element.draw( top, drawer, new DrawParamsHolder( item.getModel().getDrawParams() ) );
		}
	}

	/**
	 * Levels above 1 draw the range 0 to level and then the item's node on top of it; any other
	 * level draws the whole spatial tree. Does nothing without a model.
	 */
	public void drawWithReduction( Painter painter, final int level )
	{
		if ( model == null )
		{
			return;
		}

		final ModelContext context = prepareContext();
		if ( level > 1 )
		{
			model.getSpatial().drawRange( context, painter, new DrawParamsHolder( model.getModel().getDrawParams() ), 0, level );

			SpatialElement background = model.getNode();
			if ( background != null )
			{
				background.draw( context, painter, new DrawParamsHolder( model.getModel().getDrawParams() ) );
			}
		}
		else
		{
			model.getSpatial().draw( context, painter, new DrawParamsHolder( model.getModel().getDrawParams() ) );
		}
	}

	/**
	 * Fits the component's aspect into the page. For a 800x600 component on a 400x400 page, the
	 * scale is min(0.5, 0.667) = 0.5, giving a centred 400x300 rectangle. The page lands in
	 * PrintPart's clipBounds field and this fitted rectangle in its printBounds field.
	 */
	PrintPart createPrintPart( final Rectangle2D pageBounds, boolean monochrome )
	{
		if ( model == null )
		{
			return null;
		}

		// Every entity of the document model goes into the print context; 1024 is only the initial
		// capacity.
		final Collection<DbRecord> records = new ArrayList<DbRecord>( 1024 );
		records.addAll( Lists.asList( model.getModel().getEntities() ) );
		final PrintRenderContext context = new PrintRenderContext(
				parent, monochrome, records.toArray( EMPTY_ITEMS )
		);

		final double w = ensureComponent().getWidth(), h = ensureComponent().getHeight();

		final double printScale = Math.min( pageBounds.getWidth() / w, pageBounds.getHeight() / h );
		final Rectangle2D.Double clipBounds = new Rectangle2D.Double(
				pageBounds.getCenterX() - 0.5 * printScale * w,
				pageBounds.getCenterY() - 0.5 * printScale * h,
				printScale * w,
				printScale * h
		);

		Painter drawer = controller.createClipped( null, clipBounds );

		double scale;
		if ( controller.isFitToView() )
		{
			// A scale of 0 is passed on when the canvas fits the model to the view.
			scale = 0;
		}
		else
		{
			// This painter has no target and is only used to read its reference distance; the cast
			// requires the canvas to return a ViewPainter.
			final Painter fullCoords = controller.create( ( RenderTarget ) null );
			scale = clipBounds.getWidth() / ( ( ViewPainter ) fullCoords ).getReferenceDistance();
		}

		return new PrintPart( context, drawer, model, pageBounds, clipBounds, scale );
	}

	/**
	 * Returns null when there is no model, when the canvas gives no layout for the page and scale,
	 * or when the canvas has no spatial item. The clip is taken from the bounds evaluated on the
	 * canvas's item, while drawing uses this view's item.
	 */
	PrintPart createScaledPrintPart( final Rectangle2D pageBounds, double printScale, boolean monochrome )
	{
		if ( model == null )
		{
			return null;
		}

		final Transform layoutFor = controller.layoutFor( pageBounds, printScale );
		if ( layoutFor == null )
		{
			return null;
		}

		final SpatialItem m = controller.getSpatialModel();
		if ( m == null )
		{
			return null;
		}

		final Collection<DbRecord> records = new ArrayList<DbRecord>( 1024 );
		records.addAll( Lists.asList( model.getModel().getEntities() ) );
		final PrintRenderContext context = new PrintRenderContext(
				parent, monochrome, records.toArray( EMPTY_ITEMS )
		);

		final Bounds3D info = SpatialModel.evaluate(
				m.getSpatial(), context, layoutFor, m.getModel().getDrawParams(), LoadOption.classOptions
		);
		final Rectangle2D.Double clipBounds = new Rectangle2D.Double(
				info.getOrigin().getX(), info.getOrigin().getY(),
				info.getSize().getX(), info.getSize().getY()
		);

		ClippingPainter drawer = new ClippingPainter( null, layoutFor );
		// The print scale doubles as the painter's tolerance.
		drawer.setTolerance( printScale );

		return new PrintPart( context, drawer, model, pageBounds, clipBounds, printScale );
	}

	/**
	 * A null mode makes the enum switch throw a NullPointerException. Only a change of mode
	 * triggers a redraw, and only while reduced, since full redraws ignore the mode.
	 */
	public void setReduceMode( final ReductionPolicy.LineWeightMode reduceMode )
	{
		switch ( reduceMode )
		{
			case NO_REDUCE:
				// nothing to do
				break;
			case STATICALLY_REDUCED:
				// nothing to do
				break;
			case DYNAMICALLY_REDUCED:
				// nothing to do
				break;
			default:
				throw new IllegalArgumentException( "Wrong argument: mode=" + reduceMode );
		}
		if ( reduceMode != this.reduceMode )
		{
			this.reduceMode = reduceMode;
			if ( reduced )
			{
				invalidate();
			}
		}
	}

	public void setReduced( final boolean reduced )
	{
		// Redraws only on an actual change of the flag.
		if ( reduced != this.reduced )
		{
			this.reduced = reduced;
			invalidate();
		}
	}

	/**
	 * No redraw is triggered; the new limit applies at the next redraw.
	 */
	public void setMaxStaticObjects( final int maxStaticObjects )
	{
		this.maxStaticObjects = maxStaticObjects;
	}

	public void setMaxDynamicObjects( final int maxDynamicObjects )
	{
		this.maxDynamicObjects = maxDynamicObjects;
	}

	@Override
	public Component getComponent()
	{
		return ensureComponent();
	}

	@Override
	public void repaint()
	{
		ensureComponent().repaint();
	}

	@Override
	public Rectangle getBounds()
	{
		// printTo derives its print scale from these content bounds.
		return SwingUtils.getContentBounds( ensureComponent() );
	}

	@Override
	public Transform getSelectionFilter()
	{
		return controller.getSelectionFilter();
	}

	@Override
	public ModelContext getViewContext()
	{
		return parent;
	}

	public ModelContext prepareContext()
	{
		return preparer.prepare( parent );
	}

	/**
	 * Builds a print context over all entities of the document model and delegates to printTo;
	 * returns false without a model.
	 */
	@Override
	public boolean accept(
			final Renderer renderer, final double w, final double h, boolean monochrome, int desiredMaxObjects,
			WriteListener listener
	)
	{
		if ( model == null )
		{
			return false;
		}
		final Collection<DbRecord> records = new ArrayList<DbRecord>( Lists.asList( model.getModel().getEntities() ) );
		final PrintRenderContext context = new PrintRenderContext(
				parent, monochrome, records.toArray( EMPTY_ITEMS )
		);
		return printTo( context, renderer, w, h, desiredMaxObjects, listener );
	}


	/**
	 * Returns false without a model or without a positive page size, and true otherwise. The page
	 * background is filled before drawing, and strokes are scaled by min(w / width, h / height) of
	 * the view bounds.
	 */
	public boolean printTo(
			final PrintPage context, final Renderer renderer, final double w, final double h, int desiredMaxObjects,
			final WriteListener listener
	)
	{
		if ( model == null )
		{
			return false;
		}

		if ( w <= 0 || h <= 0 )
		{
			return false;
		}

		final Rectangle2D.Double pageBounds = new Rectangle2D.Double( 0, 0, w, h );

		final Rectangle bounds = getBounds();
		final double printScale = Math.min( w / bounds.getWidth(), h / bounds.getHeight() );
		final StrokedPainter strokes = new StrokedPainter( renderer, printScale );

		// Creating the Painter and configuring it
		final Painter drawer = controller.createClipped( strokes, pageBounds );

		renderer.drawShape( pageBounds, context.getBackgroundColor(), true );

		// The number of passes is the order divided by the limit, and values below 2 mean a full
		// drawing. For example, an order of 30000 with a limit of 10000 gives drawRange(0, 3),
		// while an order of 15000 gives 1, which becomes a full drawing.
		int pass = desiredMaxObjects > 0 ? model.getOrder() / desiredMaxObjects : 0;
		if ( pass < 2 )
		{
			pass = 0;
		}
		// The canvas preparer is applied to the print context itself, not to the parent view
		// context.
		final ModelContext top = controller.getPreparer().prepare( context );
		if ( pass == 0 )
		{
			drawModel( drawer, model, top, listener );
		}
		else
		{
			model.getSpatial().drawRange( top, drawer, new DrawParamsHolder( model.getModel().getDrawParams() ), 0, pass );
		}
		return true;
	}

	/**
	 * Locate all elements of the given area in the given region.
	 *
	 * @param rect the required region in parameters of the root coordinate system
	 *
	 * @return the matched items, possibly empty
	 */
	public ContainerNode[] findSelectedObjects( Rectangle2D rect )
	{
		// Uses the view context unchanged as the model context.
		return findSelectedObjects( rect, IDENTITY_MAPPER );
	}

	public static final ComposableFunction<ModelContext, ModelContext> IDENTITY_MAPPER = new ComposableFunction<ModelContext, ModelContext>()
	{
		public ModelContext apply( ModelContext arg )
		{
			return arg;
		}
	};

	/**
	 * Locate all elements of the given area in the given region.
	 *
	 * @param rect   the required region in parameters of the root coordinate system
	 * @param mapper a mapping from view ModelContext to model ModelContext
	 *
	 * @return the matched items, possibly empty
	 */
	public ContainerNode[] findSelectedObjects( Rectangle2D rect, ComposableFunction<ModelContext, ModelContext> mapper )
	{
		// Holds at most one node, wrapping the single group found in the rectangle.
		final Collection<ContainerNode> result = new LinkedList<ContainerNode>();
		if ( model != null )
		{
			final SpatialGroup group = model.getSpatial().createGroupIn(
					rect, mapper.apply( parent ), controller, model.getModel().getDrawParams()
			);
			if ( group != null )
			{
				final Drawing drawing = model.getModel().getDrawing();
				assert drawing != null;
				result.add( new ContainerNode( drawing, Lists.asList( new ModelTreeNode[] { group } ) ) );
			}
		}
		return result.toArray( EMPTY_RESULT );
	}

	/**
	 * Locate SpatialElements by predicate.
	 *
	 * @param matcher the predicate, SpatialElements satisfying it should match
	 *
	 * @return container of the matched items or null if no one matches
	 */
	public ContainerNode findFirstMatch( final SpatialMatcher<SpatialElement> matcher )
	{
		if ( model != null )
		{
			// Returns one container for the matched subtree of the whole spatial tree, or null.
			final SpatialGroup group = searchMatches( matcher, model.getSpatial() );
			if ( group != null )
			{
				final Drawing drawing = model.getModel().getDrawing();
				assert drawing != null;
				return new ContainerNode( drawing, group );
			}
		}
		return null;
	}

	/**
	 * Localize subtrees or elements of the given geometry element that meet
	 * the predicate given by matcher. So either the element itself matches,
	 * or at least one child matches recursively.
	 * If the element matches with pruning, it is returned without its children.
	 * If no element in the subtree matches, the result is null.
	 *
	 * @param matcher the predicate, SpatialElements satisfying it should match
	 * @param element SpatialElements subtree to search
	 *
	 * @return SpatialGroup with found elements or null, if there is no element meeting the predicate
	 */
	private static SpatialGroup searchMatches( final SpatialMatcher<SpatialElement> matcher, SpatialElement element )
	{
		// c stays null until the element matches with MatchContinue or a child yields a group.
		// With MatchContinue the element is returned even when no child matches, and with
		// MatchPrune its children are not searched. Any other result leaves the element in the
		// result only if some child matches.
		Collection<SpatialGroup> c = null;
		switch ( matcher.match( element ) )
		{
			case FailPrune:
				return null;
			case MatchPrune:
				return new SpatialGroup( element );
			case MatchContinue:
				c = new LinkedList<SpatialGroup>();
				break;
		}
		if ( element.hasChildren() )
		{
			// Push and pop bracket the children so the matcher sees the current path; finally
			// keeps its stack balanced if a child search throws.
			matcher.push( element );
			try
			{
				final Iterable<SpatialElement> children = element.getChildren();
				assert children != null;
				for ( SpatialElement child : children )
				{
					final SpatialGroup group = searchMatches( matcher, child );
					if ( group != null )
					{
						if ( c == null )
						{
							c = new LinkedList<SpatialGroup>();
						}
						c.add( group );
					}
				}
			}
			finally
			{
				matcher.pop();
			}
		}
		return c != null ? new SpatialGroup( element, c ) : null;
	}

	/**
	 * Installs the given listener to listen for visual changes.
	 *
	 * @param listener the listener to install
	 */
	@Override
	public void addListener( final SpatialChangeListener listener )
	{
		listeners.addListener( listener );
	}

	/**
	 * Removes the given listener.
	 *
	 * @param listener the listener to remove
	 */
	@Override
	public void removeListener( final SpatialChangeListener listener )
	{
		listeners.removeListener( listener );
	}

	public void collectObjects( final Collection<Searchable> result )
	{
		if ( model != null )
		{
			// Collects from the root with the identity transform, an empty path stack and a
			// predicate that accepts everything.
			model.getSpatial().collectInto( Transform.IDENTITY, new Stack<SpatialElement>(), result, ChainablePredicate.acceptAll() );
		}
	}

	/**
	 * Print item whose render fills its clipBounds with the base colour, routes the stored painter
	 * to a fresh StrokedPainter and draws the item with itself as model context. getScaledValue
	 * raises results to the minimum given by setScale.
	 */
	private static class PrintPart extends ModelWrapper implements PrintItem
	{
		private final Painter drawer;
		private final SpatialItem model;
		private final Rectangle2D clipBounds;
		private final Rectangle2D printBounds;
		private final double scale;
		/**
		 * Zero until setScale is called, so by default only values below zero are raised to zero.
		 */
		private double minimumScale;

		PrintPart(
				ModelContext context, Painter drawer, SpatialItem model,
				Rectangle2D clipBounds,
				Rectangle2D printBounds,
				double printScale
		)
		{
			super( context );
			this.drawer = drawer;
			this.model = model;
			// The clone keeps later changes to the caller's rectangle from affecting this part.
			this.clipBounds = ( Rectangle2D ) clipBounds.clone();
			this.printBounds = printBounds;
			this.scale = printScale;
		}

		@Override
		public void render( Renderer context, WriteListener listener )
		{
			final StrokedPainter strokes = new StrokedPainter( context );
			context.drawShape( clipBounds, getBaseColor(), true );
			// The stored painter's delegate is replaced on each render, so consecutive renders
			// draw to the newest renderer.
			drawer.setDelegate( strokes );
			drawModel( drawer, model, this, listener );
		}

		@Override
		public Transform getGeometry()
		{
			return drawer.getTransform();
		}

		@Override
		public Rectangle2D getBounds()
		{
			return printBounds;
		}

		@Override
		public double getScale()
		{
			return scale;
		}

		@Override
		public void setScale( final double minimumScale )
		{
			// Stores only the floor used by getScaledValue; getScale still returns the value given
			// to the constructor.
			this.minimumScale = minimumScale;
		}

		@Override
		public double getScaledValue( final short index, final Length ofs )
		{
			// For example, a scaled value of 0.1 with a minimum of 0.25 comes back as 0.25.
			double measureLength = super.getScaledValue( index, ofs );
			if ( measureLength < minimumScale )
			{
				measureLength = minimumScale;
			}
			return measureLength;
		}
	}
}
