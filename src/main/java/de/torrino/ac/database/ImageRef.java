package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.cad.ImageLoadListener;
import de.torrino.cad.ImageLoader;
import de.torrino.cad.LoadStatus;

import java.awt.Shape;
import java.util.HashSet;
import java.util.Set;

import unnamed.MultiResImage;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Vector2;

/**
 * An image definition (IMAGEDEF): the file of a raster image, its size in pixels and the size of
 * one pixel, shared by all images that show it.
 */
public class ImageRef extends DxfObject<ImageRef> {
  /**
   * Units of the image resolution (group 281).
   */
  public enum ResolutionUnit {
    /** No unit. */
    None(0),
    /** Centimeters. */
    Centimeter(2),
    /** Inches. */
    Inch(5);

    /**
     * Codes are 0, 2 and 5, not ordinals, so fromCode searches rather than indexing.
     */
    private final int code;

    ResolutionUnit(final int code) {
      this.code = code;
    }

    /** Returns the code stored in drawings. */
    public int getCode() {
      return code;
    }

    /**
     * Returns the unit of the code; unknown codes give {@link #None}.
     */
    public static ResolutionUnit fromCode(final int code) {
      for (final ResolutionUnit unit : values()) {
        if (unit.code == code) {
          return unit;
        }
      }
      // Codes without a unit, such as 1, fall back to None.
      return None;
    }
  }

  private int classVersion;
  private String fileName = "";
  /**
   * By default the name is empty, the size is 0 by 0 pixels and a pixel is 1 by 1.
   */
  private Vector2 imageSize = Vector2.of(0, 0);
  private Vector2 pixelSize = Vector2.of(1, 1);
  private boolean loaded;
  private ResolutionUnit resolutionUnit = ResolutionUnit.None;
  /**
   * A set, so adding the same user twice keeps one entry. It is neither read nor copied by
   * copyFrom.
   */
  private final Set<Object> users = new HashSet<>();
  /**
   * Created on first use and cached; setFileName clears it.
   */
  private Loader loader;

  public ImageRef(final Drawing drawing) {
    super(drawing);
  }

  /** Sets the version of the class data (group 90). */
  public void setClassVersion(final int classVersion) {
    this.classVersion = classVersion;
  }

  /** Returns the file name of the image. */
  public String getFileName() {
    return fileName;
  }

  /** Sets the file name of the image; a loader made before is dropped. */
  public void setFileName(final String fileName) {
    this.fileName = fileName;
    // Clearing the loader makes the next getLoader load the new file instead of the old one.
    this.loader = null;
  }

  /** Returns the size of the image in pixels. */
  public Vector2 getSize() {
    return imageSize;
  }

  /** Sets the size of the image in pixels. */
  public void setImageSize(final Vector2 imageSize) {
    this.imageSize = imageSize;
  }

  /** Returns the size of one pixel in drawing units. */
  public Vector2 getPixelSize() {
    return pixelSize;
  }

  /** Sets the size of one pixel in drawing units. */
  public void setPixelSize(final Vector2 pixelSize) {
    this.pixelSize = pixelSize;
  }

  /** Sets whether the image is loaded in the drawing's program. */
  public void setLoaded(final boolean loaded) {
    this.loaded = loaded;
  }

  /** Sets the unit of the resolution. */
  public void setResolutionUnit(final ResolutionUnit resolutionUnit) {
    this.resolutionUnit = resolutionUnit;
  }

  /** Returns the objects that use this definition. */
  public Set<Object> getUsers() {
    return users;
  }

  /**
   * Starts loading the image file, once.
   */
  public void load() {
    getLoader();
  }

  /**
   * Returns the loader of the image file, started on first use.
   */
  public synchronized Loader getLoader() {
    // Synchronized so that simultaneous first calls share a single loader.
    if (loader == null) {
      // The pixel size is truncated to int, so 640.7 becomes 640.
      loader = new Loader(ImageLoader.load(getDrawing(), fileName, (int) imageSize.getX(), (int) imageSize.getY()));
    }
    return loader;
  }

  @Override
  protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
    super.copyFrom(source, session);
    // Users and the loader are not copied, so the copy starts its own loading.
    final ImageRef other = (ImageRef) source;
    classVersion = other.classVersion;
    fileName = other.fileName;
    imageSize = other.imageSize;
    pixelSize = other.pixelSize;
    loaded = other.loaded;
    resolutionUnit = other.resolutionUnit;
  }

  @Override
  public boolean readInt(final short code, final int value, final ParseContext context) {
    if (code == 90) {
      classVersion = value;
      return true;
    }
    return super.readInt(code, value, context);
  }

  @Override
  public boolean readShort(final short code, final short value, final ParseContext context) {
    switch (code) {
      case 280:
        // Any nonzero value counts as loaded.
        loaded = value != 0;
        return true;
      case 281:
        resolutionUnit = ResolutionUnit.fromCode(value);
        return true;
      default:
        return super.readShort(code, value, context);
    }
  }

  @Override
  public boolean readString(final short code, final String value, final ParseContext context) {
    if (code == 1) {
      // This goes through setFileName so a loader made for an earlier name is dropped.
      setFileName(value);
      return true;
    }
    return super.readString(code, value, context);
  }

  @Override
  public boolean readDouble(final short code, final double value, final ParseContext context) {
    switch (code) {
      case 10:
        // Groups 10/20 and 11/21 each replace one component and keep the other.
        imageSize = Vector2.of(value, imageSize.getY());
        return true;
      case 20:
        imageSize = Vector2.of(imageSize.getX(), value);
        return true;
      case 11:
        pixelSize = Vector2.of(value, pixelSize.getY());
        return true;
      case 21:
        pixelSize = Vector2.of(pixelSize.getX(), value);
        return true;
      default:
        return super.readDouble(code, value, context);
    }
  }

  @Override
  public void writeDxf(final TrackingWriter writer) {
    super.writeDxf(writer);
    // Groups follow the header in a fixed order: 90, 1, 10, 20, 11, 21, 280, 281, then the extra
    // data.
    writer.writeInt(90, classVersion);
    writer.writeString(1, fileName);
    writer.writeDouble(10, imageSize.getX());
    writer.writeDouble(20, imageSize.getY());
    writer.writeDouble(11, pixelSize.getX());
    writer.writeDouble(21, pixelSize.getY());
    // The flag is stored as 1 or 0.
    writer.writeShort(280, loaded ? 1 : 0);
    writer.writeShort(281, resolutionUnit.getCode());
    writeData(writer);
  }

  @Override
  public String getClassName() {
    return "AcDbRasterImageDef";
  }

  @Override
  public String getTypeName() {
    return "IMAGEDEF";
  }

  @Override
  public void accept(final DbVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected ImageRef createEmpty(final Drawing drawing) {
    return new ImageRef(drawing);
  }

  /**
   * An image definition has no counterpart in another drawing; copies are always made.
   */
  @Override
  public ImageRef createFromDocument(final Drawing drawing) {
    return null;
  }

  /**
   * Gives the image of the definition once its file is loaded.
   */
  public final class Loader {
    private final ImageLoader imageLoader;

    private Loader(final ImageLoader imageLoader) {
      this.imageLoader = imageLoader;
    }

    /** Returns how far loading got. */
    public LoadStatus getStatus() {
      return imageLoader.getState();
    }

    /** Calls the listener once loading is finished. */
    public void addListener(final ImageLoadListener listener) {
      imageLoader.addListener(listener);
    }

    /**
     * Returns the loaded image, or {@code null} when none could be loaded. The shape is the part
     * of the image that is shown, the image's bounds; without one the whole image is given.
     */
    public MultiResImage load(final Shape shape) {
      final MultiResImage image = imageLoader.getPreview(getDrawing());
      // A null image is passed on, and without a shape the preview is returned unwrapped.
      if (image == null || shape == null) {
        return image;
      }
      final DrawingOptions set = getDrawing().getEffectiveSettings();
      // Wrapping uses the drawing's effective scheduler and tolerance.
      return new MultiResImage(set.getScheduler(), set.getTolerance(), getDrawing(), image, shape);
    }
  }
}
