package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.i18n.Messages;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Coord2D;
import unnamed.Coord3D;
import unnamed.TupleLike;
import unnamed.Vector4Like;
import unnamed.Vector3D;
import unnamed.Point3Impl;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Vector2;
import unnamed.Transform;
import unnamed.MutableVector2;
import unnamed.MutableVector3D;
import unnamed.YFlip;
import unnamed.Vector2Impl;
import unnamed.Vector3;
import unnamed.AffineTransform2;
import unnamed.Matrix3x4;
import unnamed.MutablePoint;
import unnamed.Point3D;
import unnamed.Geometries;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Lists;
import unnamed.Shapes;
import unnamed.Sink3D;
import unnamed.Contour;

/**
 * An image entity.
 */
public abstract class ImageEntity<T extends ImageEntity<T>> extends Entity<T>
{

	public static final Vector2 halfOffset = new Vector2Impl(0.5, 0.5);

	public static final Vector2 unitSize = new Vector2Impl(1.0, 1.0);


	protected final Point3D insertPoint = new Point3D();

	protected final MutableVector3D uVector = new MutableVector3D(1.0, 0.0, 0.0);

	protected final MutableVector3D vVector = new MutableVector3D(0.0, 1.0, 0.0);

	protected final MutableVector2 imageSize = new MutableVector2();

	protected int classVersion;

	/**
	 * The &quot;normal DXF&quot; reference to the image definition.
	 */
	protected ImageRef imageDef;

	/**
	 * The display properties.
	 */
	protected de.torrino.util.Iterables<DisplayFlag> displayProperties;

	/**
	 * The 'clipping enabled' state.
	 */
	protected boolean clippingState;

	/**
	 * The image brightness: 0-100
	 */
	protected short brightness = 50;

	/**
	 * The image contrast: 0-100
	 */
	protected short contrast = 50;

	/**
	 * The image fade: 0-100
	 */
	protected short fade = 0;

	/**
	 * The reactor to the image def object.
	 */
	protected DxfObject<?> imageDefReactor;

	/**
	 * The clip bounding type.
	 */
	protected ClipBoundaryType clippingBoundaryType;

	/**
	 * The clip bounding points.
	 */
	protected List<MutablePoint> clippingBoundaryPoints = new LinkedList<MutablePoint>();

	/**
	 * Flag to controll whether to clip inside or outside the boundary.
	 */
	protected boolean clipOutside;


	/**
	 * Constructor.
	 *
	 * @param drawing the drawing this entity is embedded in
	 */
	public ImageEntity(de.torrino.cad.Drawing drawing)
	{
		super(drawing);
		// New images start with every display flag set and a rectangular clip boundary.
		displayProperties = DisplayFlag.allFlags;
		clippingBoundaryType = ClipBoundaryType.Rectangular;
	}

	/**
	 * Copies all attributes from the copy source to this object.
	 *
	 * @param source  the copy source. The object will not be modified, but the
	 * more specific types allow access to type specific information.
	 * @param session the database session
	 */
	@Override
	protected void copyFrom(CopyTarget<?> source, DatabaseSession session)
	{
		super.copyFrom(source, session);

		ImageEntity<?> imageSource = (ImageEntity<?>) source;
		insertPoint.set((Vector4Like) imageSource.insertPoint);
		uVector.set((Vector4Like) imageSource.uVector);
		vVector.set((Vector4Like) imageSource.vVector);
		imageSize.set((Coord2D) imageSource.imageSize);
		clippingBoundaryPoints = Lists.copyAll(imageSource.clippingBoundaryPoints, MutablePoint.COPIER);
		clippingState = imageSource.clippingState;
		fade = imageSource.fade;
		classVersion = imageSource.classVersion;
		clipOutside = imageSource.clipOutside;
		// The image definition is shared between copies. The callback may set the field again once
		// the copy is resolved, so the returned value can be overwritten later.
		imageDef = cloneIfNotNull(imageSource.imageDef, session, DatabaseSession.CreateMode.SharedCreate, t -> this.imageDef = t);
		contrast = imageSource.contrast;
		brightness = imageSource.brightness;
		clippingBoundaryType = imageSource.clippingBoundaryType;
		if (imageSource.imageDefReactor != null)
		{
			// The reactor is created separately for each copy, and the field is only set when the
			// copy session runs the callback.
			session.copyReference(imageSource.imageDefReactor.getHandle(), DatabaseSession.CreateMode.SeparateCreate, (h, o) -> this.imageDefReactor = o.getObject(DxfObject.class));
		}
		// The flag set is assigned directly rather than copied, so source and copy hold the same
		// object.
		displayProperties = imageSource.displayProperties;
	}

	/**
	 * Collects all references.
	 *
	 * @param collector the collector
	 */
	@Override
	protected void collectHandles(CopyTarget.CopyVisitor collector)
	{
		super.collectHandles(collector);
		collector.visit(imageDef);
		collector.visit(imageDefReactor);
	}

	@Override
	public String getAppName(de.torrino.cad.DocumentVersion version)
	{
		return "ISM";
	}

	// +--------------------------------+----------------------------------+
	// | Point positioning			|
	// +--------------------------------+----------------------------------+

	public Point3 getInsertPoint()
	{
		return insertPoint;
	}

	public void setInsertPoint(Point3 insertPoint)
	{
		if (!Geometries.equalCoords(insertPoint, this.insertPoint))
		{
			Point3Impl oldP = new Point3Impl(this.insertPoint);
			this.insertPoint.set(insertPoint);
			fireChange("IMAGE.insertPoint", oldP, insertPoint);
		}
	}

	// +--------------------------------+----------------------------------+
	// | U- and V-Vectors			|
	// +--------------------------------+----------------------------------+

	public Vector3D getUVector()
	{
		return uVector;
	}

	public void setUVector(Vector3D uVector)
	{
		if (!Geometries.equalCoords((Coord3D) uVector, (Coord3D) this.uVector))
		{
			Vector3 oldP = new Vector3(this.uVector);
			this.uVector.set((Coord3D) uVector);
			fireChange("IMAGE.uVector", oldP, uVector);
		}
	}

	public Vector3D getVVector()
	{
		return vVector;
	}

	public void setVVector(Vector3D vVector)
	{
		if (!Geometries.equalCoords((Coord3D) vVector, (Coord3D) this.vVector))
		{
			Vector3 oldP = new Vector3(this.vVector);
			this.vVector.set((Coord3D) vVector);
			fireChange("IMAGE.vVector", oldP, vVector);
		}
	}

	// +--------------------------------+----------------------------------+
	// | Image Size				|
	// +--------------------------------+----------------------------------+

	public Vector2 getImageSize()
	{
		return imageSize;
	}

	public void setImageSize(Vector2 imageSize)
	{
		if (!Geometries.equalCoords(imageSize, this.imageSize))
		{
			Vector2Impl oldP = new Vector2Impl(this.imageSize);
			this.imageSize.set((Coord2D) imageSize);
			fireChange("IMAGE.imageSize", oldP, imageSize);
		}
	}

	// +--------------------------------+----------------------------------+
	// | Class Version				|
	// +--------------------------------+----------------------------------+

	public void setClassVersion(int classVersion)
	{
		this.classVersion = classVersion;
	}

	// +--------------------------------+----------------------------------+
	// | The &quot;official DXF&quot; reference to image def object	|
	// +--------------------------------+----------------------------------+

	public ImageRef getImageDef()
	{
		return imageDef;
	}

	public void setImageDef(ImageRef imageDef)
	{
		if (imageDef != this.imageDef)
		{
			ImageRef oldImageDef = this.imageDef;
			this.imageDef = imageDef;
			// The definition is loaded only when this entity is attached. Otherwise
			// attachReferences loads it later.
			if (isActive())
			{
				if (imageDef != null)
				{
					imageDef.load();
				}
			}
			fireChange("ac.image.imageDef", oldImageDef, imageDef);
		}
	}

	// +--------------------------------+----------------------------------+
	// | Display Properties				|
	// +--------------------------------+----------------------------------+

	public void setDisplayProperties(de.torrino.util.Iterables<DisplayFlag> displayProperties)
	{
		if (!displayProperties.equals(this.displayProperties))
		{
			de.torrino.util.Iterables<DisplayFlag> oldProps = this.displayProperties;
			this.displayProperties = displayProperties;
			fireChange("IMAGE.displayProperties", oldProps, displayProperties);
		}
	}

	// +--------------------------------+----------------------------------+
	// | Clipping State				|
	// +--------------------------------+----------------------------------+

	public void setClippingState(boolean clippingState)
	{
		if (clippingState != this.clippingState)
		{
			this.clippingState = clippingState;
			// The old value is always the negation of the new one, since the change is only
			// reported when the two differ.
			fireChange("IMAGE.clippingState", !clippingState, clippingState);
		}
	}

	// +--------------------------------+----------------------------------+
	// | Brightness, Contrast, Fade			|
	// +--------------------------------+----------------------------------+

	public void setBrightness(int brightness)
	{
		// Range checks apply only to setters. Values read in loadShort are stored without any
		// bounds check.
		if (brightness < 0 || brightness > 100)
		{
			throw new IllegalArgumentException("brightness needs to be between 0 and 100!");
		}
		if (brightness != this.brightness)
		{
			short oldValue = this.brightness;
			this.brightness = (short) brightness;
			fireChange("IMAGE.brightness", oldValue, this.brightness);
		}
	}

	public void setContrast(int contrast)
	{
		if (contrast < 0 || contrast > 100)
		{
			throw new IllegalArgumentException("contrast needs to be between 0 and 100!");
		}
		if (contrast != this.contrast)
		{
			short oldValue = this.contrast;
			this.contrast = (short) contrast;
			fireChange("IMAGE.contrast", oldValue, this.contrast);
		}
	}

	public void setFade(int fade)
	{
		if (fade < 0 || fade > 100)
		{
			throw new IllegalArgumentException("fadet needs to be between 0 and 100!");
		}
		if (fade != this.fade)
		{
			short oldValue = this.fade;
			this.fade = (short) fade;
			fireChange("IMAGE.fade", oldValue, this.fade);
		}
	}

	// +--------------------------------+----------------------------------+
	// | The ImageDef reactor					|
	// +--------------------------------+----------------------------------+

	public void setImageDefReactor(DxfObject<?> imageDefReactor)
	{
		if (imageDefReactor != this.imageDefReactor)
		{
			DxfObject<?> oldProps = this.imageDefReactor;
			this.imageDefReactor = imageDefReactor;
			// Reactor attachment is only kept in step while attached. The old reactor is detached
			// before the new one is attached, and detached entities pick the reactor up in
			// onActivate.
			if (isActive())
			{
				if (oldProps != null)
				{
					detachReactor(oldProps);
				}
				if (imageDefReactor != null)
				{
					attachReactor(imageDefReactor);
				}
			}
			fireChange("ac.image.imageDefReactor", oldProps, imageDefReactor);
		}
	}

	// +--------------------------------+----------------------------------+
	// | Clip Boundary Type				|
	// +--------------------------------+----------------------------------+

	public void setClippingBoundaryType(ClipBoundaryType clippingBoundaryType)
	{
		if (clippingBoundaryType != this.clippingBoundaryType)
		{
			ClipBoundaryType oldProps = this.clippingBoundaryType;
			this.clippingBoundaryType = clippingBoundaryType;
			fireChange("IMAGE.clippingBoundaryType", oldProps, clippingBoundaryType);
		}
	}

	// +--------------------------------+----------------------------------+
	// | Clipping Boundary Points			|
	// +--------------------------------+----------------------------------+

	public void setClippingBoundary(Iterable<? extends PlanePoint> points)
	{
		if (!Lists.sameElements(points, clippingBoundaryPoints))
		{
			// The old points are reported as a read-only view of the previous list. The field is
			// replaced rather than changed, so that view keeps the old content.
			Iterable<MutablePoint> oldValue = Collections.unmodifiableList(clippingBoundaryPoints);
			this.clippingBoundaryPoints = Lists.map(new ArrayList<MutablePoint>(), points, (PlanePoint p) -> new MutablePoint(p));
			fireChange("IMAGE.clippingBoundary", oldValue, points);
		}
	}

	// +--------------------------------+----------------------------------+
	// | clip Outside				|
	// +--------------------------------+----------------------------------+

	public void setClipOutside(boolean clipOutside)
	{
		if (clipOutside != this.clipOutside)
		{
			this.clipOutside = clipOutside;
			fireChange("IMAGE.clipOutside", !clipOutside, clipOutside);
		}
	}

	// +--------------------------------+----------------------------------+
	// | Data							|
	// +--------------------------------+----------------------------------+

	public abstract boolean isImageLoaded();

	// +--------------------------------+----------------------------------+
	// | I/O of specific properties			|
	// +--------------------------------+----------------------------------+

	/**
	 * Called from the load process when a double value for a
	 * specific group code has been parsed from file. Derived classes
	 * may override this method if they want to read specific
	 * properties themselves.
	 *
	 * @param groupCode	the group code
	 * @param value	the parsed value
	 * @param context   the parse context
	 * @return <tt>true</tt> if the value was identified and read by
	 * the method.
	 */
	@Override
	public boolean readDouble(short groupCode, double value, ParseContext context)
	{
		switch (groupCode)
		{
			case 10:
				// no break
			case 20:
				// no break
			case 30:
				writeDouble(insertPoint, groupCode, value);
				return true;
			case 11:
				// no break
			case 21:
				// no break
			case 31:
				uVector.setComponent(AxisScaling.getAxis(groupCode), value);
				return true;
			case 12:
				// no break
			case 22:
				// no break
			case 32:
				vVector.setComponent(AxisScaling.getAxis(groupCode), value);
				return true;
			case 13:
				// no break
			case 23:
				imageSize.setComponent(AxisScaling.getAxis(groupCode), value);
				return true;
			case 14:
			{
				// A 14 value starts a new boundary point with y set to 0; the following 24 value
				// fills in y.
				clippingBoundaryPoints.add(new MutablePoint(value, 0));
				return true;
			}
			case 24:
			{
				// A 24 value sets y of the point most recently started by a 14 value, so each 14
				// must come before its 24. A 24 with no preceding 14 throws, because get(-1) is
				// out of range on an empty list.
				clippingBoundaryPoints.get(clippingBoundaryPoints.size() - 1).y = value;
				return true;
			}
			default:
				return super.readDouble(groupCode, value, context);
		}
	}

	/**
	 * Called from the load process when a short value for a
	 * specific group code has been parsed from file. Derived classes
	 * may override this method if they want to read specific
	 * properties themselves.
	 *
	 * @param groupCode	the group code
	 * @param value	the parsed value
	 * @param context   the parse context
	 * @return <tt>true</tt> if the value was identified and read by
	 * the method.
	 */
	@Override
	public boolean readShort(short groupCode, short value, ParseContext context)
	{
		switch (groupCode)
		{
			case 70:
				displayProperties = DisplayFlag.fromBits(value);
				return true;
			case 71:
				clippingBoundaryType = ClipBoundaryType.fromCode(value);
				return true;
			case 280:
				clippingState = (value != 0);
				return true;
			case 281:
				brightness = value;
				return true;
			case 282:
				contrast = value;
				return true;
			case 283:
				fade = value;
				return true;
			case 291:
				clipOutside = (value != 0);
				return true;
			default:
				return super.readShort(groupCode, value, context);
		}
	}

	/**
	 * Parses a string value. Unidentified group codes are handed down
	 * to the super class.
	 *
	 * @param groupCode	the group code
	 * @param value	the parsed value
	 * @param context   the parse context
	 * @return <tt>true</tt> if the value was identified and read by
	 * the method.
	 */
	@Override
	public boolean readString(short groupCode, String value, ParseContext context)
	{
		switch (groupCode)
		{
			case 340:
			{
				final Long handle = Handle.parseHandle(value);
				// A zero handle counts as no reference, and the field is left unchanged. Otherwise
				// the field is only set once the parse context resolves the handle.
				if (handle != 0)
				{
					context.resolveHandle(handle, h -> imageDef = h.getObject(ImageRef.class));
				}
				return true;
			}
			case 360:
			{
				final Long handle = Handle.parseHandle(value);
				if (handle != 0)
				{
					context.resolveHandle(handle, h -> imageDefReactor = h.getObject(DxfObject.class));
				}
				return true;
			}
			default:
				return super.readString(groupCode, value, context);
		}
	}

	/**
	 * Parses an integer value. Derived classes
	 * may override this method if they want to read specific
	 * properties themselves.
	 *
	 * @param groupCode	the group code
	 * @param value	the parsed value
	 * @param context   the parse context
	 * @return <tt>true</tt> if the value was identified and read by
	 * the method.
	 */
	@Override
	public boolean readInt(short groupCode, int value, ParseContext context)
	{
		switch (groupCode)
		{
			case 90:
				classVersion = value;
				return true;
			case 91:
				// The 91 value is the count of boundary points, but it is not used as a size. It
				// only swaps an empty list for an ArrayList so that the get(size - 1) lookups for
				// group 24 are indexed. A non-empty list is kept, and its points stay ahead of
				// those read afterwards.
				if (clippingBoundaryPoints.isEmpty())
				{
					clippingBoundaryPoints = new ArrayList<MutablePoint>();
				}
				return true;
			default:
				return super.readInt(groupCode, value, context);
		}
	}

	@Override
	public void writeDxf(TrackingWriter writer)
	{
		// Nothing at all is written for drawings that are not AutoCAD version, including the
		// entity header.
		if (!getDrawing().isAcadVersion()) return;
		writeEntity(writer, true);
		writer.writeInt32(
				90, classVersion);
		writer.writePoint(
				10, insertPoint);
		writer.writeVector(
				11, uVector);
		writer.writeVector(
				12, vVector);
		writer.writeDirection(
				13, imageSize);
		writer.writeReference(
				340, imageDef, false);
		writer.writeFlagSet(
				70, displayProperties);
		writer.writeInt(
				280, clippingState ? 1 : 0);
		writer.writeShort(
				281, brightness);
		writer.writeShort(
				282, contrast);
		writer.writeShort(
				283, fade);
		writer.writeReference(
				360, imageDefReactor, false);
		writer.writeInt(
				71, clippingBoundaryType.getCode());
		// The point count is written before the 14 points, matching the load order in which 91 is
		// read before the boundary points.
		writer.writeInt32(
				91, clippingBoundaryPoints.size());
		for (MutablePoint p : clippingBoundaryPoints)
			writer.writePoint(
					14, p);
		writer.writeBoolean(
				291, clipOutside);
	}

	// +--------------------------------+----------------------------------+
	// | Entity implementation			|
	// +--------------------------------+----------------------------------+

	@Override
	public void collectProperties(Consumer<Property> target)
	{
		super.collectProperties(target);
		target.accept(PropertyFactory.create("infIMAGEclassVersion",
		        Integer.valueOf(classVersion),
		        new int[] { 90 }));
		target.accept(PropertyFactory.create("infIMAGEinsertPoint",
		        insertPoint,
		        10));
		target.accept(PropertyFactory.create("infIMAGEuVector",
		        uVector,
		        11));
		target.accept(PropertyFactory.create("infIMAGEvVector",
		        vVector,
		        12));
		target.accept(PropertyFactory.create("infIMAGEimageSize",
		        imageSize,
		        13));
		if (imageDef != null)
		{
			target.accept(PropertyFactory.create("infIMAGEimageDefHandle",
			        imageDef.getHandle(),
			        340));
		}
		{
			StringBuilder displayFlags = new StringBuilder();
			if (displayProperties.contains(DisplayFlag.ShowImage))
			{
				displayFlags.append(Messages.getString("valIMAGE_DISP_PROP_SHOW_IMAGE"));
			}
			if (displayProperties.contains(DisplayFlag.ShowNotAligned))
			{
				if (displayFlags.length() > 0) displayFlags.append("|");
				displayFlags.append(Messages.getString("valIMAGE_DISP_PROP_SHOW_NOT_ALIGNED"));
			}
			if (displayProperties.contains(DisplayFlag.UseClippingBoundary))
			{
				if (displayFlags.length() > 0) displayFlags.append("|");
				displayFlags.append(Messages.getString("valIMAGE_DISP_PROP_USE_CLIPPING"));
			}
			if (displayProperties.contains(DisplayFlag.UseTransparency))
			{
				if (displayFlags.length() > 0) displayFlags.append("|");
				displayFlags.append(Messages.getString("valIMAGE_DISP_PROP_USE_TRANSPARENCY"));
			}
			if (displayFlags.length() == 0)
			{
				displayFlags.append(Messages.getString("valIMAGE_DISP_PROP_NONE"));
			}
			target.accept(PropertyFactory.create("infIMAGEdisplayProps",
			        displayFlags.toString(),
			        new int[] { 70 }));
		}
		target.accept(PropertyFactory.create("infIMAGEclippingState",
		        clippingState,
		        280));
		target.accept(PropertyFactory.create("infIMAGEbrightness",
		        Short.valueOf(brightness),
		        new int[] { 281 }));
		target.accept(PropertyFactory.create("infIMAGEcontrast",
		        Short.valueOf(contrast),
		        new int[] { 282 }));
		target.accept(PropertyFactory.create("infIMAGEfade",
		        Short.valueOf(fade),
		        new int[] { 283 }));
		if (imageDefReactor != null)
		{
			target.accept(PropertyFactory.create("infIMAGEimageDefReactor",
			        imageDefReactor.getHandle(),
			        360));
		}
		{
			String boundType;
			switch (clippingBoundaryType)
			{
				case Rectangular:
					boundType = Messages.getString("valIMAGE_CLIPPING_BOUNDS_RECT");
					break;
				case Polygonal:
					boundType = Messages.getString("valIMAGE_CLIPPING_BOUNDS_POLY");
					break;
				default:
					boundType = Messages.getString("valUNKNOWN");
					break;
			}
			target.accept(PropertyFactory.create("infIMAGEclippingBoundaryType",
			        boundType,
			        new int[] { 71 }));
		}
		target.accept(PropertyFactory.create("infIMAGEnrBoundaryPoints",
		        Integer.valueOf(clippingBoundaryPoints.size()),
		        new int[] { 91 }));
		for (MutablePoint p : clippingBoundaryPoints)
		{
			target.accept(PropertyFactory.create("infIMAGEclippingBoundaryPoint",
			        p,
			        14));
		}
		target.accept(PropertyFactory.create("infIMAGEclipOutside",
		        clipOutside,
		        291));
	}

	@Override
	public Transform getDisplayTransform()
	{
		final Vector2 scaling = (imageDef != null ? imageDef.getSize() : imageSize);
		final Vector3D uV = getUVector();
		final Vector3D vV = getVVector();
		final Vector3D upDir = getUpwardDir().normalize();
		final Point3 p = getInsertPoint();

		// Scales each axis so one image pixel maps to one u or v step. The step length is |u|
		// times pixels divided by the definition's size in pixels, or by its own without an image
		// definition.
		final double cx = uV.length() * imageSize.getX() / scaling.getX();
		final double cy = vV.length() * imageSize.getY() / scaling.getY();

		final Vector3D uUnit = uV.normalize();
		final Vector3D vUnit = vV.normalize();
		Transform res = new Matrix3x4(
		        uUnit.getX(), vUnit.getX(), upDir.getX(), p.getX(),
		        uUnit.getY(), vUnit.getY(), upDir.getY(), p.getY(),
		        uUnit.getZ(), vUnit.getZ(), upDir.getZ(), p.getZ()
		);
		// Scaling is applied after the basis matrix, so it acts on image coordinates before they
		// are rotated and placed at the insert point.
		res = res.multiply(Transform.scaling(cx, cy, 1));
		return res;
	}

	/**
	 * Return the shape used for clipping.
	 *
	 * @return the shape or <code>null</code> if not applicable (i.e. clipping
	 * boundary incomplete).
	 */
	public Shape getClipShape()
	{
		Shape polyLine = null;

		if (clippingState && displayProperties.contains(DisplayFlag.UseClippingBoundary))
		{
			// Highest pixel row index, used to flip boundary y values from image rows to y-up
			// coordinates. With an image height of 480.0 this gives 479.
			final int ht = (int) Math.round(imageSize.y) - 1;
			if (clippingBoundaryType == ClipBoundaryType.Rectangular)
			{
				if (clippingBoundaryPoints.size() == 2)
				{
					// Boundary points lie on pixel centres; adding the half offset moves them to
					// pixel corners. For example (-0.5, -0.5) becomes (0, 0), and (639.5, 479.5)
					// becomes (640, 480) on a 640 x 480 image.
					PlanePoint cp1 = clippingBoundaryPoints.get(0).add(ImageEntity.halfOffset);
					PlanePoint cp2 = clippingBoundaryPoints.get(1).add(ImageEntity.halfOffset);
					// A rectangle that covers exactly the whole image needs no clip shape, so null
					// is returned even when clipping is enabled.
					if (cp1.getX() == 0 && cp1.getY() == 0 && cp2.getX() == imageSize.x && cp2.getY() == imageSize.y)
					{
						// no clipping
						return null;
					}
					else
					{
						polyLine = new Rectangle2D.Double(
						        Math.min(cp1.getX(), cp2.getX()),
						        Math.min(ht - cp1.getY(), ht - cp2.getY()),
						        Math.abs(cp2.getX() - cp1.getX()),
						        Math.abs(cp1.getY() - cp2.getY()));
					}
				}
				// This trace also runs after a two-point rectangle was built. A rectangle with any
				// other point count leaves polyLine null, so no clip shape results.
				Debug.trace("Rect clip bounds with %0 points", clippingBoundaryPoints.size());
			}
			else if (clippingBoundaryType == ClipBoundaryType.Polygonal && clippingBoundaryPoints.size() > 2)
			{
				// polygonal clipping bounds
				Contour poly = Shapes.create(clippingBoundaryPoints.size());
				for (MutablePoint cp : clippingBoundaryPoints)
				{
					poly.addPoint(cp.x, ht - cp.y);
				}
				polyLine = poly;
			}
			else
			{
				// This branch also covers a polygonal boundary with two points or fewer. Such a
				// boundary is too small to enclose an area and yields no clip shape.
				Debug.warn("Unknown clipping boundary type: %0", clippingBoundaryType);
			}
		}

		if (polyLine != null)
		{
			// Moves the shape by half a pixel so it lines up with pixel centres. The rows of a y
			// flipped image are counted downwards, which the height minus y above already undid, so
			// only the others are flipped at image height.
			AffineTransform aT = AffineTransform.getTranslateInstance(0.5, 0.5);
			if (!isYFlipped())
			{
				aT.concatenate(new AffineTransform2(YFlip.of(imageSize.y)).toAffineTransform());
			}
			final Shape s1 = aT.createTransformedShape(polyLine);
			// When clipping outside, the result is the image bounds minus the boundary shape, so
			// the inside of the boundary is cut away.
			if (!clipOutside)
			{
				return s1;
			}
			Area a1 = new Area(getImageBounds());
			a1.subtract(new Area(s1));
			return a1;
		}

		return null;
	}

	protected abstract boolean isYFlipped();

	public Rectangle2D getImageBounds()
	{
		return new Rectangle2D.Double(0, 0, imageSize.x, imageSize.y);
	}

	@Override
	public void drawWith(Sink3D s3D, Transform tF, de.torrino.cad.CompletionMode nodeType, boolean past)
	{
		// Without boundary points or an image definition, the four corners of the full image
		// rectangle are emitted. Otherwise the boundary points are sent through the display
		// transform.
		if (clippingBoundaryPoints.isEmpty() || imageDef == null)
		{
			// no clipping boundary: emit the four image corners
			MutableVector3D u = uVector.scale(imageSize.x);
			// u and v are scaled by the image size in pixels, so the corners span the whole image:
			// insert point, +u, +v and +u+v.
			MutableVector3D v = vVector.scale(imageSize.y);

			final Point3[] corners = new Point3[4];
			corners[0] = insertPoint;
			corners[1] = insertPoint.add((Vector3D) u);
			corners[2] = insertPoint.add((Vector3D) v);
			corners[3] = insertPoint.add((Vector3D) u).add(v);

			for (Point3 corner : corners)
			{
				s3D.emit(tF.transformPoint(corner));
			}
		}
		else
		{
			final Transform displayXfrm = getDisplayTransform();
			// The entity transform is applied last, after the display transform has mapped pixel
			// coordinates into drawing space.
			Transform tFx = tF.multiply(displayXfrm);
			for (MutablePoint p : clippingBoundaryPoints)
			{
				s3D.emit(tFx.transform(p));
			}
		}
	}

	/**
	 * Loads the image definition and attaches the image def reactor.
	 */
	@Override
	protected void onActivate()
	{
		super.onActivate();
		if (imageDef != null)
		{
			imageDef.load();
		}
		if (imageDefReactor != null)
		{
			attachReactor(imageDefReactor);
		}
	}

	/**
	 * Detaches the image def reactor.
	 */
	@Override
	protected void onDeactivate()
	{
		// The reactor is detached before the superclass detach runs, the reverse of the order used
		// in onActivate.
		if (imageDefReactor != null)
		{
			detachReactor(imageDefReactor);
		}
		super.onDeactivate();
	}

	// The reactor object belongs to this image while the image is part of the drawing.
	private void attachReactor(final DxfObject<?> reactor)
	{
		reactor.setOwnerObject(this);
	}

	// A detached image gives up the reactor, unless another image took it over meanwhile.
	private void detachReactor(final DxfObject<?> reactor)
	{
		if (reactor.getOwnerObject() == this)
		{
			reactor.setOwnerObject(null);
		}
	}

	// +--------------------------------+----------------------------------+
	// | The &quot;object type&quot; & the property set			|
	// +--------------------------------+----------------------------------+

	@Override
	public Category getCategory()
	{
		return Category.Substantial;
	}

	@Override
	public de.torrino.util.Iterables<EntityType> getDisplayFlags()
	{
		return getDependencies();
	}

	// +--------------------------------+----------------------------------+
	// | Helper classes				|
	// +--------------------------------+----------------------------------+

	public enum DisplayFlag implements BitFlag
	{
		ShowImage(0),
		ShowNotAligned(1),
		UseClippingBoundary(2),
		UseTransparency(3);

		private final BitFlag flag;

		DisplayFlag(int bitNo)
		{
			// Each flag wraps the single bit at its position. ShowImage is bit 0, and
			// UseTransparency is bit 3.
			this.flag = BitFlags.forBit(bitNo);
		}

		@Override
		public boolean isSetIn(BitMask value)
		{
			return flag.isSetIn(value);
		}

		@Override
		public BitMask setIn(BitMask value)
		{
			return flag.setIn(value);
		}

		@Override
		public BitMask clearIn(BitMask value)
		{
			return flag.clearIn(value);
		}

		public static final de.torrino.util.Iterables<DisplayFlag> flagSetFactory = de.torrino.util.Iterables.EMPTY.forType(DisplayFlag.class);

		public static de.torrino.util.Iterables<DisplayFlag> fromBits(int bits)
		{
			return de.torrino.util.Iterables.fromBits(bits, DisplayFlag.class);
		}

		public static final de.torrino.util.Iterables<DisplayFlag> allFlags = de.torrino.util.Iterables.of(values());
	}

	public enum ClipBoundaryType
	{
		Rectangular(1),
		Polygonal(2);

		private final int code;

		ClipBoundaryType(int code)
		{
			this.code = code;
		}

		public int getCode()
		{
			return code;
		}

		public static ClipBoundaryType fromCode(int code)
		{
			switch (code)
			{
				case 1:
					return Rectangular;
				case 2:
					return Polygonal;
				default:
					Debug.warn("Unknown value for clipping boundary type: %0", code);
					// Unknown codes fall back to Polygonal after a warning, so loading never fails
					// on an unexpected boundary type.
					return Polygonal;
			}
		}
	}

}
