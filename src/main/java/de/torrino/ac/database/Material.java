package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Transform;

/**
 * A material (MATERIAL object in the ACAD_MATERIAL dictionary): name, description, the ambient, diffuse and
 * specular channels with their factors and override colors, and the texture maps.
 */
public class Material extends DxfObject<Material> implements NamedEntity {
  /** Proxy capabilities of the MATERIAL class: erase and clone allowed, proxy warning disabled. */
  public static final Iterables<ObjectCapability> DEFAULT = ObjectCapability.ERASE_CLONE_PROXY;

  private String name = "";
  private String description = "";
  private final Channel ambient = new Channel();
  private final Channel diffuse = new Channel();
  private final Channel specular = new Channel();
  /**
   * Defaults for a material whose file gives no groups 44, 145 or 148.
   */
  private double glossFactor = 0.5;
  private double refractionIndex = 1.0;
  private double translucenceFactor;
  private final Map ambientMap = new Map();
  private final Map diffuseMap = new Map();
  private final Map specularMap = new Map();
  private final Map bumpMap = new Map();
  private final Map refractionMap = new Map();
  private final Map normalMap = new Map();

  public Material(final Drawing drawing) {
    super(drawing);
  }

  /**
   * Sets the field directly, so no change event fires for the first name.
   */
  private static Material named(final Drawing drawing, final String name) {
    final Material material = new Material(drawing);
    material.name = name;
    return material;
  }

  /** Creates the standard material ByBlock. */
  public static Material createFirst(final Drawing drawing) {
    return named(drawing, "ByBlock");
  }

  /** Creates the standard material ByLayer. */
  public static Material createSecond(final Drawing drawing) {
    return named(drawing, "ByLayer");
  }

  /** Creates the standard material Global. */
  public static Material createThird(final Drawing drawing) {
    return named(drawing, "Global");
  }

  public String getName() { return name; }

  /** Returns the name of the material. */
  @Override
  public String getEntryName() { return name; }

  /** Renames the material. */
  @Override
  public void rename(final String newName) {
    // An equal name fires nothing; a null newName throws a NullPointerException.
    if (!newName.equals(name)) {
      final String oldName = name;
      name = newName;
      fireChange("ac.namedObject.name", oldName, newName);
    }
  }

  /** A material name must be unique in the material dictionary. */
  @Override
  public ClashKind getClashKind() {
    final Material stored = getDrawing().getMaterial(name);
    // Finding this material itself under the name is no clash; only another one is.
    return stored != null && stored != this ? ClashKind.ForbiddenClash : ClashKind.NoClash;
  }

  /** Tells whether another material of the drawing has the name. */
  @Override
  public boolean isClashingWith(final String otherName) {
    return NamedDbObject.isNameTaken(getDrawing(), "ACAD_MATERIAL", otherName);
  }
  /**
   * Unlike rename, this fires no change event.
   */
  public void setName(final String name) { this.name = name; }
  public String getDescription() { return description; }
  public void setDescription(final String description) { this.description = description; }

  public void setAmbientEnabled(final boolean enabled) { ambient.enabled = enabled; }
  public void setAmbientFactor(final double factor) { ambient.factor = factor; }
  public void setAmbientColor(final AciColor color) { ambient.color = color; }
  /** Tells whether the ambient channel has its own color. */
  public boolean isAmbientOverridden() { return ambient.enabled; }

  public void setDiffuseEnabled(final boolean enabled) { diffuse.enabled = enabled; }
  public void setDiffuseFactor(final double factor) { diffuse.factor = factor; }
  public void setDiffuseColor(final AciColor color) { diffuse.color = color; }
  /** Tells whether the diffuse channel has its own color. */
  public boolean isDiffuseOverridden() { return diffuse.enabled; }

  public void setSpecularEnabled(final boolean enabled) { specular.enabled = enabled; }
  public void setSpecularFactor(final double factor) { specular.factor = factor; }
  public void setSpecularColor(final AciColor color) { specular.color = color; }
  /** Tells whether the specular channel has its own color. */
  public boolean isSpecularOverridden() { return specular.enabled; }

  public void setGlossFactor(final double glossFactor) { this.glossFactor = glossFactor; }
  public void setRefractionIndex(final double refractionIndex) { this.refractionIndex = refractionIndex; }
  public void setTranslucenceFactor(final double translucenceFactor) { this.translucenceFactor = translucenceFactor; }

  public Map getAmbientMap() { return ambientMap; }
  public Map getDiffuseMap() { return diffuseMap; }
  public Map getSpecularMap() { return specularMap; }
  public Map getBumpMap() { return bumpMap; }
  public Map getRefractionMap() { return refractionMap; }
  public Map getNormalMap() { return normalMap; }

  @Override
  protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
    super.copyFrom(source, session);
    final Material other = (Material) source;
    name = other.name;
    description = other.description;
    // Channels and maps are final fields, so they are filled from the source rather than replaced;
    // colors and transforms are shared with it.
    ambient.copy(other.ambient);
    diffuse.copy(other.diffuse);
    specular.copy(other.specular);
    glossFactor = other.glossFactor;
    refractionIndex = other.refractionIndex;
    translucenceFactor = other.translucenceFactor;
    ambientMap.copy(other.ambientMap);
    diffuseMap.copy(other.diffuseMap);
    specularMap.copy(other.specularMap);
    bumpMap.copy(other.bumpMap);
    refractionMap.copy(other.refractionMap);
    normalMap.copy(other.normalMap);
  }

  @Override
  public boolean readString(final short code, final String value, final ParseContext context) {
    // These groups are taken only inside the AcDbMaterial subclass; the same codes elsewhere go to
    // the superclass.
    if (context.isSubclass("AcDbMaterial")) {
      switch (code) {
        case 1: name = value; return true;
        case 2: description = value; return true;
        // Groups 3 and 4 set only the file names of the diffuse and specular maps; no other map
        // field is read here.
        case 3: diffuseMap.fileName = value; return true;
        case 4: specularMap.fileName = value; return true;
      }
    }
    return super.readString(code, value, context);
  }

  @Override
  public boolean readDouble(final short code, final double value, final ParseContext context) {
    if (context.isSubclass("AcDbMaterial")) {
      switch (code) {
        case 40: ambient.factor = value; return true;
        case 41: diffuse.factor = value; return true;
        case 44: glossFactor = value; return true;
        case 45: specular.factor = value; return true;
        case 145: refractionIndex = value; return true;
        case 148: translucenceFactor = value; return true;
      }
    }
    return super.readDouble(code, value, context);
  }

  @Override
  public boolean readShort(final short code, final short value, final ParseContext context) {
    if (context.isSubclass("AcDbMaterial")) {
      // Color method 1 means the channel uses its own color.
      switch (code) {
        // Any value but 1 counts as not overridden.
        case 70: ambient.enabled = value == 1; return true;
        case 71: diffuse.enabled = value == 1; return true;
        case 76: specular.enabled = value == 1; return true;
      }
    }
    return super.readShort(code, value, context);
  }

  @Override
  public void writeDxf(final TrackingWriter writer) {
    super.writeDxf(writer);
    writer.writeString(1, name);
    writer.writeString(2, description);
    // Only the override flags are written, as 1 or 0; the channel colors and the maps other than
    // their file names are not.
    writer.writeShort(70, ambient.enabled ? 1 : 0);
    writer.writeDouble(40, ambient.factor);
    writer.writeShort(71, diffuse.enabled ? 1 : 0);
    writer.writeDouble(41, diffuse.factor);
    // A null file name writes no group, and reading then leaves it null.
    if (diffuseMap.fileName != null) {
      writer.writeString(3, diffuseMap.fileName);
    }
    writer.writeDouble(44, glossFactor);
    writer.writeShort(76, specular.enabled ? 1 : 0);
    writer.writeDouble(45, specular.factor);
    if (specularMap.fileName != null) {
      writer.writeString(4, specularMap.fileName);
    }
    writer.writeDouble(145, refractionIndex);
    writer.writeDouble(148, translucenceFactor);
  }

  @Override
  public String getClassName() {
    return "AcDbMaterial";
  }

  @Override
  public String getTypeName() {
    return "MATERIAL";
  }

  @Override
  public void accept(final DbVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  protected Material createEmpty(final Drawing drawing) {
    return new Material(drawing);
  }

  /**
   * The target drawing's material of the same name, if it has one.
   */
  @Override
  public Material createFromDocument(final Drawing drawing) {
    // Null when the target drawing has no material of that name.
    return drawing.getMaterial(name);
  }

  /** One lighting channel: whether it has its own color, its factor and that color. */
  private static final class Channel {
    boolean enabled;
    /**
     * A channel without group 40, 41 or 45 keeps factor 1.0.
     */
    double factor = 1.0;
    AciColor color;

    void copy(final Channel other) {
      enabled = other.enabled;
      factor = other.factor;
      color = other.color;
    }
  }

  /** How a map is projected onto a surface. */
  public enum Projection {
    Planar, Box, Cylinder, Sphere;

    /** Returns the projection with the code (1 to 4), or Planar for other codes. */
    public static Projection fromCode(final int code) {
      // Codes 1 to 4 map by position, e.g. 3 gives Cylinder; 0 and everything else give Planar.
      return code >= 1 && code <= 4 ? values()[code - 1] : Planar;
    }
  }

  /** How a map repeats across a surface. */
  public enum Wrap {
    Tile, Crop, Clamp, Mirror;

    /** Returns the wrap mode with the code (1 to 4), or Tile for other codes. */
    public static Wrap fromCode(final int code) {
      return code >= 1 && code <= 4 ? values()[code - 1] : Tile;
    }
  }

  /** How map pixels are filtered. */
  public enum Filter {
    Default, None, Bilinear;

    /** Returns the filter with the code (0 to 2), or Default for other codes. */
    public static Filter fromCode(final int code) {
      // Unlike Projection and Wrap, the codes start at 0, e.g. 2 gives Bilinear.
      return code >= 0 && code <= 2 ? values()[code] : Default;
    }
  }

  /** Where the data of a map comes from. */
  public enum Source {
    CurrentScene, ImageFile, OtherSource;

    /** Returns the source with the code (0 to 2), or the fallback for other codes. */
    public static Source fromCode(final int code, final Source fallback) {
      // The caller picks the result for codes out of range.
      return code >= 0 && code <= 2 ? values()[code] : fallback;
    }
  }

  /** A texture map of a channel. */
  public static final class Map {
    private double intensity = 1.0;
    private Projection projection = Projection.Planar;
    private Wrap wrap = Wrap.Tile;
    private Filter filter = Filter.Default;
    private Transform transform = Transform.IDENTITY;
    private Source source = Source.CurrentScene;
    /**
     * Null until set.
     */
    private String fileName;

    void copy(final Map other) {
      intensity = other.intensity;
      projection = other.projection;
      wrap = other.wrap;
      filter = other.filter;
      transform = other.transform;
      source = other.source;
      fileName = other.fileName;
    }

    public double getIntensity() { return intensity; }
    public void setIntensity(final double intensity) { this.intensity = intensity; }
    public Projection getProjection() { return projection; }
    public void setProjection(final Projection projection) { this.projection = projection; }
    public Wrap getWrap() { return wrap; }
    public void setWrap(final Wrap wrap) { this.wrap = wrap; }
    public Filter getFilter() { return filter; }
    public void setFilter(final Filter filter) { this.filter = filter; }
    public Transform getTransform() { return transform; }
    public void setTransform(final Transform transform) { this.transform = transform; }
    public Source getSource() { return source; }
    public void setSource(final Source source) { this.source = source; }
    /** Returns the image file of an image source, or null. */
    public String getFileName() { return fileName; }
    public void setFileName(final String fileName) { this.fileName = fileName; }
  }
}
