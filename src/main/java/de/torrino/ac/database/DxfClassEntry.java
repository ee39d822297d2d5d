/*
 * Holds one record of a drawing's CLASSES section: a DXF record name, a C++ class name, an
 * application name, a capability set, an instance counter and two flags. Readers fill the fields
 * through readShort, readInt and readString by DXF group code. writeTo emits the same codes in a
 * fixed order, and collectProperties exposes them for display under localised keys. The instance
 * counter changes only through addInstance and removeInstance, which the owning table calls as
 * objects of the class are registered and unregistered.
 */
package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.i18n.Messages;
import de.torrino.util.Iterables;
import unnamed.AtomicCounter;
import unnamed.Counter;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;

/**
 * An entry for the CLASSES section.
 */
public class DxfClassEntry extends AbstractDbObject<DxfClassEntry> implements PropertyCollector {

  /**
   * First version whose output carries the instance count (group 91); both writeTo and the table's
   * counting check against it.
   */
  public static final DocumentVersion INSTANCE_COUNT_VERSION = DocumentVersion.V2004;

  private String dxfRecordName;
  private String cppClassName;
  private String appName;
  private final Counter instanceCount = new AtomicCounter();
  private boolean wasAProxy;
  private boolean isAnEntity;
  private Iterables<ObjectCapability> capabilities;

  /**
   * Empty entry used by createEmpty before copyFrom fills it; the names start as empty strings,
   * capabilities as ObjectCapability.ALL and both flags false.
   */
  public DxfClassEntry(final Drawing document) {
    super(document);
    this.dxfRecordName = "";
    this.cppClassName = "";
    this.appName = "";
    this.capabilities = ObjectCapability.ALL;
  }


  /**
   * Instantiates a new dxf class.
   *
   * @param document    containing the object
   * @param dxfRecord   the dxf record
   * @param cppName     the cpp name
   * @param myAppName   the app name
   * @param proxyFlags  the flags
   * @param wasProxy    true if it was a proxy object
   * @param isEntity    true if it is an entity
   */
  public DxfClassEntry(final Drawing document, final String dxfRecord, final String cppName, final String myAppName,
                       final Iterables<ObjectCapability> proxyFlags, final boolean wasProxy, final boolean isEntity) {
    super(document);
    this.dxfRecordName = dxfRecord;
    this.cppClassName = cppName;
    this.appName = myAppName;
    this.capabilities = proxyFlags;
    this.wasAProxy = wasProxy;
    this.isAnEntity = isEntity;
  }

  @Override
  protected DxfClassEntry createEmpty(final Drawing drawing) {
    return new DxfClassEntry(drawing);
  }

  @Override
  protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
    super.copyFrom(source, session);
    // The cast assumes the source is a DxfClassEntry, as produced by createEmpty.
    final DxfClassEntry other = (DxfClassEntry) source;
    dxfRecordName = other.dxfRecordName;
    cppClassName = other.cppClassName;
    appName = other.appName;
    capabilities = other.capabilities;
    wasAProxy = other.wasAProxy;
    isAnEntity = other.isAnEntity;
  }

  @Override
  public String getTypeName() {
    return "CLASS";
  }

  public String getDxfRecordName() {
    return dxfRecordName;
  }

  public String getCppName() {
    return cppClassName;
  }

  /**
   * Reports the entity flag (group 281) under this name.
   */
  @Override
  public boolean isSentinel() {
    return isAnEntity;
  }

  @Override
  public String getClassName() {
    return null;
  }

  @Override
  public void collectChildren(final PreparationListener listener) {
    // The parent's children are reported before this entry itself.
    super.collectChildren(listener);
    listener.preparing(this);
  }

  @Override
  public void writeTo(final TrackingWriter dxf) {
    dxf.beginEntity(this);
    dxf.writeString(0, "CLASS");
    dxf.writeString(1, dxfRecordName);
    dxf.writeString(2, cppClassName);
    dxf.writeString(3, appName);
    dxf.writeCapabilities(90, capabilities);
    // For versions before V2004 group 91 is omitted, so the output goes straight from the
    // capability mask (90) to the two flags.
    if (getDxfVersion().isAtLeast(INSTANCE_COUNT_VERSION)) {
      dxf.writeInt(91, instanceCount.get());
    }
    dxf.writeBoolean(280, wasAProxy);
    dxf.writeBoolean(281, isAnEntity);
  }

  @Override
  public boolean readShort(final short code, final short value, final ParseContext context) {
    switch (code) {
      // Any nonzero short counts as true for both flags, so a value of 2 reads as true.
      case 280:
        wasAProxy = value != 0;
        return true;
      case 281:
        isAnEntity = value != 0;
        return true;
      default:
        return super.readShort(code, value, context);
    }
  }

  @Override
  public boolean readInt(final short code, final int value, final ParseContext context) {
    switch (code) {
      case 90:
        // The whole mask replaces the capability set rather than adding to it.
        capabilities = ObjectCapability.fromMask(value);
        return true;
      case 91:
        instanceCount.set(value);
        return true;
      default:
        return super.readInt(code, value, context);
    }
  }

  @Override
  public boolean readString(final short code, final String value, final ParseContext context) {
    switch (code) {
      case 1:
        dxfRecordName = value;
        return true;
      case 2:
        cppClassName = value;
        return true;
      case 3:
        appName = value;
        return true;
      default:
        return super.readString(code, value, context);
    }
  }

  @Override
  public void collectProperties(final Consumer<Property> collector) {
    collector.accept(PropertyFactory.createCoded("infCLASSdxfRecordName", dxfRecordName, new int[]{1}));
    collector.accept(PropertyFactory.createCoded("infCLASScppClassName", cppClassName, new int[]{2}));
    collector.accept(PropertyFactory.createCoded("infCLASSappName", appName, new int[]{3}));
    final String describedFlags;
    // An empty capability set shows a localised "none" text instead of an empty string.
    if (capabilities.isEmpty()) {
      describedFlags = Messages.getMessage("valCLASScapNone");
    } else {
      final StringBuilder all = new StringBuilder();
      // Walks the enum in declaration order, so labels appear in that order whatever order the set
      // holds them in.
      for (final ObjectCapability oc : ObjectCapability.values()) {
        if (capabilities.contains(oc)) {
          all.append(oc.getLabel());
        }
      }
      // Puts a separator between adjacent labels: labels "<A>" and "<B>" first join as "<A><B>"
      // and then become "<A> | <B>"; a single label is unchanged.
      describedFlags = all.toString().replace("><", "> | <");
    }
    collector.accept(PropertyFactory.createGroupedSingle("infCLASScapabilityFlags", describedFlags, EnumBitMaskProvider.fromClass(capabilities, ObjectCapability.class), 90));
    collector.accept(PropertyFactory.createCoded("infCLASSinstanceCount", instanceCount, new int[]{91}));
    collector.accept(PropertyFactory.createBooleanCoded("infCLASSwasAProxy", wasAProxy, 280));
    collector.accept(PropertyFactory.createBooleanCoded("infCLASSisAnEntity", isAnEntity, 281));
  }

  /**
   * Add another instance.
   */
  void addInstance() {
    instanceCount.increment();
  }

  /**
   * Remove an instance.
   */
  void removeInstance() {
    instanceCount.decrement();
  }

  /**
   * Returning false makes the table's registerClass and unregisterClass return at once when a
   * class entry itself is passed as the sample.
   */
  @Override
  protected boolean needsClassEntry(final DocumentVersion version) {
    return false;
  }

  @Override
  public String getDisplayName() {
    return "CLASS";
  }

  @Override
  public String toString() {
    return super.toString() +
            ' ' +
            dxfRecordName;
  }

  @Override
  public Category getCategory() {
    // A Dwg file yields Fatal, and every other file type yields Venial.
    switch (getDrawing().getFileType()) {
      case Dwg:
        return Category.Fatal;
      default:
        return Category.Venial;
    }
  }

  @Override
  public Iterables<EntityType> getDisplayFlags() {
    // The display flags are the dependencies taken from the parent.
    return getDependencies();
  }
}
