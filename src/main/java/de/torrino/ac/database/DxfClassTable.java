/*
 * Keeps the CLASSES section as an ordered list of class entries, seeded by createDefaults with a
 * version-dependent set and grown as objects are registered. registerClass and unregisterClass
 * look an entry up by the sample's type name, and registerClass creates one on first use. Both
 * adjust the instance count only for versions from V2004 on. Entries are written between the
 * section header and end marker in list order, and that order also fixes the number getByHandle
 * maps to each entry.
 */
package de.torrino.ac.database;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.Countable;
import unnamed.PreparationListener;
import unnamed.SectionReader;
import unnamed.TrackingWriter;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

/**
 * The CLASSES section of a drawing.
 */
public class DxfClassTable extends Section implements Countable<DxfClassEntry> {

  /**
   * Insertion order is kept and getByHandle relies on it, so removing or reordering entries
   * changes which entry a class number resolves to.
   */
  private final List<DxfClassEntry> entries = new LinkedList<DxfClassEntry>();

  /**
   * Branches are tested from the newest version down, so only one set is added. For example, a
   * V2000 drawing gets the ten middle entries, an R13 drawing the three R13_PROXY entries, and a
   * drawing older than R13 an empty table.
   */
  static DxfClassTable createDefaults(final Drawing file) {
    final DxfClassTable table = new DxfClassTable(file);
    final DocumentVersion v = file.getVersion();
    if (v.isAtLeast(DocumentVersion.V2004)) {
      // The table starts empty, so from V2004 on this first entry answers class number 500.
      table.add(new DxfClassEntry(file, "ACDBDICTIONARYWDFLT", "AcDbDictionaryWithDefault", "ObjectDBX Classes", ObjectCapability.ALL, false, false));
      table.add(new DxfClassEntry(file, "DICTIONARYVAR", "AcDbDictionaryVar", "ObjectDBX Classes", DictionaryVariable.valueDescriptor, false, false));
      table.add(new DxfClassEntry(file, "TABLESTYLE", "AcDbTableStyle", "ObjectDBX Classes", ObjectCapability.MASK_4095, false, false));
      table.add(new DxfClassEntry(file, "MATERIAL", "AcDbMaterial", "ObjectDBX Classes", Material.DEFAULT, false, false));
      table.add(new DxfClassEntry(file, "VISUALSTYLE", "AcDbVisualStyle", "ObjectDBX Classes", VisualStyle.DEFINITION_TYPE, false, false));
      table.add(new DxfClassEntry(file, "SCALE", "AcDbScale", "ObjectDBX Classes", Scale.DEFINITION, false, false));
      table.add(new DxfClassEntry(file, "MLEADERSTYLE", "AcDbMLeaderStyle", "ACDB_MLEADERSTYLE_CLASS", MLeaderStyle.DESCRIPTOR, false, false));
      table.add(new DxfClassEntry(file, "CELLSTYLEMAP", "AcDbCellStyleMap", "ObjectDBX Classes", ObjectCapability.CLONE_PROXY, false, false));
      table.add(new DxfClassEntry(file, "EXACXREFPANELOBJECT", "ExAcXREFPanelObject", "EXAC_ESW", ObjectCapability.ERASE_PROXY, false, false));
      table.add(new DxfClassEntry(file, "NPOCOLLECTION", "AcDbImpNonPersistentObjectsCollection", "ObjectDBX Classes", ObjectCapability.ERASE_CLONE_PROXY, false, false));
      table.add(new DxfClassEntry(file, "LAYER_INDEX", "AcDbIndex", "ObjectDBX Classes", ObjectCapability.ALL, false, false));
      table.add(new DxfClassEntry(file, "SPATIAL_INDEX", "AcDbSpatialIndex", "ObjectDBX Classes", ObjectCapability.ALL, false, false));
      table.add(new DxfClassEntry(file, "IDBUFFER", "AcDbIdBuffer", "ObjectDBX Classes", ObjectCapability.ALL, false, false));
      table.add(new DxfClassEntry(file, "ACDBSECTIONVIEWSTYLE", "AcDbSectionViewStyle", "ObjectDBX Classes", ObjectCapability.ERASE_PROXY, false, false));
      table.add(new DxfClassEntry(file, "ACDBDETAILVIEWSTYLE", "AcDbDetailViewStyle", "ObjectDBX Classes", ObjectCapability.ERASE_PROXY, false, false));
    } else if (v.isAtLeast(DocumentVersion.V2000)) {
      table.add(new DxfClassEntry(file, "ACDBDICTIONARYWDFLT", "AcDbDictionaryWithDefault", "ObjectDBX Classes", ObjectCapability.ALL, false, false));
      table.add(new DxfClassEntry(file, "ACDBPLACEHOLDER", "AcDbPlaceHolder", "ObjectDBX Classes", PlaceHolder.placeHolderFilter, false, false));
      table.add(new DxfClassEntry(file, "LAYOUT", "AcDbLayout", "ObjectDBX Classes", Layout.SHADE_FORMAT, false, false));
      table.add(new DxfClassEntry(file, "DICTIONARYVAR", "AcDbDictionaryVar", "ObjectDBX Classes", DictionaryVariable.valueDescriptor, false, false));
      table.add(new DxfClassEntry(file, "TABLESTYLE", "AcDbTableStyle", "ObjectDBX Classes", ObjectCapability.MASK_4095, false, false));
      table.add(new DxfClassEntry(file, "MATERIAL", "AcDbMaterial", "ObjectDBX Classes", Material.DEFAULT, false, false));
      table.add(new DxfClassEntry(file, "VISUALSTYLE", "AcDbVisualStyle", "ObjectDBX Classes", VisualStyle.DEFINITION_TYPE, false, false));
      table.add(new DxfClassEntry(file, "SCALE", "AcDbScale", "ObjectDBX Classes", Scale.DEFINITION, false, false));
      table.add(new DxfClassEntry(file, "MLEADERSTYLE", "AcDbMLeaderStyle", "ACDB_MLEADERSTYLE_CLASS", MLeaderStyle.DESCRIPTOR, false, false));
      table.add(new DxfClassEntry(file, "CELLSTYLEMAP", "AcDbCellStyleMap", "ObjectDBX Classes", ObjectCapability.CLONE_PROXY, false, false));
    } else if (v.isAtLeast(DocumentVersion.R14)) {
      // Two of these three entries are marked as entities (last argument true); IMAGEDEF is not.
      table.add(new DxfClassEntry(file, "LWPOLYLINE", "AcDbPolyline", "\"AutoCAD\"", ObjectCapability.ALL, false, true));
      table.add(new DxfClassEntry(file, "IMAGEDEF", "AcDbRasterImageDef", "ISM", ObjectCapability.ALL, false, false));
      table.add(new DxfClassEntry(file, "HATCH", "AcDbHatch", "\"ACAD_SEDONA\"", ObjectCapability.ALL, false, true));
    } else if (v.equals(DocumentVersion.R13)) {
      table.add(new DxfClassEntry(file, "LWPOLYLINE", "AcDbPolyline", "\"AutoCAD\"", ObjectCapability.R13_PROXY, false, true));
      table.add(new DxfClassEntry(file, "IMAGEDEF", "AcDbRasterImageDef", "\"AutoCAD\"", ObjectCapability.R13_PROXY, false, false));
      table.add(new DxfClassEntry(file, "HATCH", "AcDbHatch", "\"ACAD_SEDONA\"", ObjectCapability.R13_PROXY, false, true));
    }
    return table;
  }

  DxfClassTable(final Drawing document) {
    super(document, "CLASSES");
  }

  @Override
  public int size() {
    return entries.size();
  }

  @Override
  public Iterator<DxfClassEntry> iterator() {
    return entries.iterator();
  }

  public void add(final DxfClassEntry entry) {
    entries.add(entry);
  }

  /**
   * Linear scan with an exact, case-sensitive comparison; if a name was added twice the first
   * match wins, and null is returned when none matches.
   */
  public DxfClassEntry getByDxfName(final String dxfRecord) {
    for (final DxfClassEntry entry : entries) {
      if (dxfRecord.equals(entry.getDxfRecordName())) {
        return entry;
      }
    }
    return null;
  }

  public DxfClassEntry getByHandle(final int propertyValue) {
    // class numbers start at 500
    final int index = propertyValue - 500;
    // Out-of-range numbers give null instead of an exception: 502 gives index 2, the third entry,
    // while 499 gives -1 and so null.
    return (index < 0 || index >= entries.size()) ? null : entries.get(index);
  }

  @Override
  void readSection(final SectionReader dxf) {
    dxf.readSection(this);
  }

  @Override
  public void postLoad(final PreparationListener listener) {
    // Each entry reports its children and then itself to the listener, in list order.
    for (final DxfClassEntry entry : entries) {
      entry.collectChildren(listener);
    }
  }

  @Override
  public void writeTo(final TrackingWriter dxf) {
    // The header, every entry and the end marker are written in that order.
    writeHeader(dxf);
    for (final DxfClassEntry entry : entries) {
      entry.writeTo(dxf);
    }
    writeEnd(dxf);
  }

  public void registerClass(final CopyTarget<?> sample, final DocumentVersion version) {
    // Samples that need no class entry for this version are ignored, and this also covers class
    // entries themselves.
    if (!sample.needsClassEntry(version)) {
      return;
    }
    final String dxfRecord = sample.getTypeName();
    DxfClassEntry ourClass = getByDxfName(dxfRecord);
    // A missing entry is created only when the sample has a C++ class name; without one, nothing
    // is added and no instance is counted.
    if (ourClass == null) {
      final String cppName = sample.getClassName();
      final String appName = sample.getAppName(version);
      if (cppName != null) {
        // The capabilities come from the sample's getCapabilities(), and the proxy flag always
        // starts false.
        ourClass = new DxfClassEntry(getDocument(), dxfRecord, cppName, appName, sample.getCapabilities(), false, sample.isSentinel());
        add(ourClass);
      }
    }
    // An entry that was found by name is counted here just like one that was just created, so each
    // such call adds one instance for V2004 and later.
    if (ourClass != null && version.isAtLeast(DxfClassEntry.INSTANCE_COUNT_VERSION)) {
      ourClass.addInstance();
    }
  }

  public void unregisterClass(final CopyTarget<?> sample, final DocumentVersion version) {
    if (!sample.needsClassEntry(version)) {
      return;
    }
    final String dxfRecord = sample.getTypeName();
    // A sample without a type name is ignored rather than looked up.
    if (dxfRecord == null) {
      return;
    }
    final DxfClassEntry ourClass = getByDxfName(dxfRecord);
    // Entries are never removed here, even when their count drops; only the count is decremented.
    if (ourClass != null && version.isAtLeast(DxfClassEntry.INSTANCE_COUNT_VERSION)) {
      ourClass.removeInstance();
    }
  }

  public static String getAppName(final DocumentVersion version) {
    // R14.isAtLeast(version) holds for versions up to R14, so R13 and R14 get the quoted name.
    // Versions after R14 up to V2000 get "AutoCAD 2000", and anything newer falls through to
    // "ObjectDBX Classes".
    if (DocumentVersion.R14.isAtLeast(version)) {
      return "\"AutoCAD\"";
    }
    if (DocumentVersion.V2000.isAtLeast(version)) {
      return "AutoCAD 2000";
    }
    return "ObjectDBX Classes";
  }
}
