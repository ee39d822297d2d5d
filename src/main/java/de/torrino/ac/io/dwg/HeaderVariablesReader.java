package de.torrino.ac.io.dwg;

import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.HeaderVariables;
import de.torrino.ac.database.LineWeights;
import de.torrino.ac.database.MLineStyle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.NamedEntity;
import de.torrino.ac.database.TextStyle;
import de.torrino.ac.database.UcsRecord;

import java.io.EOFException;
import java.util.function.Consumer;

import unnamed.BooleanTag;
import unnamed.ByteValue;
import unnamed.DoubleTag;
import unnamed.Point3DValue;
import unnamed.PointValue;
import unnamed.ShortValue;
import unnamed.StringValue;

/**
 * Reads the variables of the header section of a DWG file, in the order the file stores them,
 * into the {@link HeaderVariables} of the drawing, under their DXF names and group codes.
 * From R2007 on, texts come from the string stream and handles from the handle stream of the
 * section; before, both are part of the data.
 */
final class HeaderVariablesReader {

  /**
   * Before R2007 the strings and handles streams are the data stream itself, so every read
   * advances one shared position. The order of reads must therefore follow the file exactly.
   */
  private final DwgReader reader;
  private final HeaderVariables header;
  private final DocumentVersion version;
  private final DwgBitStream data;
  private final DwgBitStream strings;
  private final DwgBitStream handles;

  /**
   * Creates a reader.
   *
   * @param reader  the file reader, for versions and handle lookups
   * @param header  the variables to fill
   * @param data    the data stream, at the first variable
   * @param strings the string stream, the data stream before R2007
   * @param handles the handle stream, the data stream before R2007
   */
  HeaderVariablesReader(final DwgReader reader, final HeaderVariables header, final DwgBitStream data,
                        final DwgBitStream strings, final DwgBitStream handles) {
    this.reader = reader;
    this.header = header;
    this.version = reader.getVersion();
    this.data = data;
    this.strings = strings;
    this.handles = handles;
  }

  /**
   * This relies on version codes growing with each later format.
   */
  private boolean since(final DocumentVersion v) {
    return version.getCode() >= v.getCode();
  }

  private boolean before(final DocumentVersion v) {
    return version.getCode() < v.getCode();
  }

  /**
   * Reads all variables.
   *
   * @throws EOFException the section ends too early
   */
  void read() throws EOFException {
    // This value is derived, not read. For example, a version code of 1015 gives "AC1015" under
    // group code 1.
    header.initVariable("$ACADVER", new StringValue((short) 1, "AC" + version.getCode()));
    if (since(DocumentVersion.V2013_2017)) {
      data.readLong(); // required versions
    }
    // These values have no variable but must still be read, or every later variable shifts. The
    // same holds for all reads whose result is dropped.
    data.readBitDouble();
    data.readBitDouble();
    data.readBitDouble();
    data.readBitDouble();
    // A null name reads the text and drops it. From R2007 this consumes the string stream, not the
    // data stream.
    text(null);
    text(null);
    text(null);
    text(null);
    data.readBitLong();
    data.readBitLong();
    // R13 and R14 store extra variables and put the dimension variables in another order and with
    // other types. This flag chooses those branches.
    final boolean r13r14 = before(DocumentVersion.V2000);
    if (r13r14) {
      data.readBitShort();
    }
    if (before(DocumentVersion.V2004)) {
      // The handle is consumed to keep the stream position, and its value is dropped.
      handle(); // current viewport entity header
    }
    flag("$DIMASO");
    flag("$DIMSHO");
    if (r13r14) {
      flag(null); // DIMSAV
    }
    flag("$PLINEGEN");
    flag("$ORTHOMODE");
    flag("$REGENMODE");
    flag("$FILLMODE");
    flag("$QTEXTMODE");
    flag("$PSLTSCALE");
    flag("$LIMCHECK");
    if (r13r14) {
      flag("$BLIPMODE");
    }
    if (since(DocumentVersion.V2004)) {
      // This is an unnamed flag that only R2004 and later store.
      flag(null);
    }
    flag("$USRTIMER");
    flag("$SKPOLY");
    flag("$ANGDIR");
    flag("$SPLFRAME");
    if (r13r14) {
      flag("$ATTREQ");
      flag("$ATTDIA");
    }
    flag("$MIRRTEXT");
    flag("$WORLDVIEW");
    if (r13r14) {
      flag(null); // WIREFRAME
    }
    flag("$TILEMODE");
    flag("$PLIMCHECK");
    flag("$VISRETAIN");
    if (r13r14) {
      flag("$DELOBJ");
    }
    flag("$DISPSILH");
    flag("$PELLIPSE");
    shorts("$PROXYGRAPHICS");
    if (r13r14) {
      shorts("$DRAGMODE");
    }
    shorts("$TREEDEPTH", "$LUNITS", "$LUPREC", "$AUNITS", "$AUPREC");
    if (r13r14) {
      shorts("$OSMODE");
    }
    shorts("$ATTMODE");
    if (r13r14) {
      shorts("$COORDS");
    }
    shorts("$PDMODE");
    if (r13r14) {
      shorts("$PICKSTYLE");
    }
    if (since(DocumentVersion.V2004)) {
      // These three bit longs have no variable and are skipped.
      data.readBitLong();
      data.readBitLong();
      data.readBitLong();
    }
    shorts("$USERI1", "$USERI2", "$USERI3", "$USERI4", "$USERI5", "$SPLINESEGS", "$SURFU", "$SURFV",
            "$SURFTYPE", "$SURFTAB1", "$SURFTAB2", "$SPLINETYPE", "$SHADEDGE", "$SHADEDIF", "$UNITMODE",
            "$MAXACTVP", "$ISOLINES", "$CMLJUST", "$TEXTQLTY");
    reals("$LTSCALE", "$TEXTSIZE", "$TRACEWID", "$SKETCHINC", "$FILLETRAD", "$THICKNESS");
    // The angle base uses group code 50 rather than the 40 that reals() gives.
    real("$ANGBASE", 50);
    reals("$PDSIZE", "$PLINEWID", "$USERR1", "$USERR2", "$USERR3", "$USERR4", "$USERR5", "$CHAMFERA",
            "$CHAMFERB", "$CHAMFERC", "$CHAMFERD", "$FACETRES", "$CMLSCALE", "$CELTSCALE");
    if (before(DocumentVersion.V2007)) {
      // From R2007 there is no menu name in the header.
      text("$MENU");
    }
    date("$TDCREATE");
    date("$TDUPDATE");
    if (since(DocumentVersion.V2004)) {
      data.readBitLong();
      data.readBitLong();
      data.readBitLong();
    }
    date("$TDINDWG");
    date("$TDUSRTIMER");
    color("$CECOLOR", 62);
    // the handle seed is part of the data, not of the handle stream
    header.setHandSeed(data.resolve(0L).getHandle());
    // The current layer is only set if the handle's object is a DbRecord, and only after all
    // objects are read.
    reference(DbRecord.class, header::setCurrentLayer);
    name("$TEXTSTYLE", 7);
    reference(TextStyle.class, header::setCurrentLineType);
    if (since(DocumentVersion.V2007)) {
      reference(Material.class, header::setCurrentMaterial);
    }
    reference(DimStyle.class, header::setDimensionStyle);
    reference(MLineStyle.class, header::setMultiLineStyle);
    if (since(DocumentVersion.V2000)) {
      reals("$PSVPSCALE");
    }
    // Paper space comes before model space in the file. The prefix also tells readSpace() which
    // UCS setters to use.
    readSpace("$P");
    readSpace("$");
    // From R2000, DIMPOST and DIMAPOST come here. In R13/R14 they follow the dimension reals
    // further down, so each is read once in either case.
    if (!r13r14) {
      texts("$DIMPOST", "$DIMAPOST");
    }
    if (r13r14) {
      // In R13/R14 these dimension variables are flags and bytes in this order. Later versions
      // store most of them as bit shorts after the reals.
      flags("$DIMTOL", "$DIMLIM", "$DIMTIH", "$DIMTOH", "$DIMSE1", "$DIMSE2", "$DIMALT", "$DIMTOFL", "$DIMSAH",
              "$DIMTIX", "$DIMSOXD");
      bytes("$DIMALTD", "$DIMZIN");
      flags("$DIMSD1", "$DIMSD2");
      bytes("$DIMTOLJ", "$DIMJUST", "$DIMFIT");
      flags("$DIMUPT");
      bytes("$DIMTZIN", "$DIMALTZ", "$DIMALTTZ", "$DIMTAD");
      shorts("$DIMUNIT", "$DIMAUNIT", "$DIMDEC", "$DIMTDEC", "$DIMALTU", "$DIMALTTD");
      name("$DIMTXSTY", 7);
    }
    reals("$DIMSCALE", "$DIMASZ", "$DIMEXO", "$DIMDLI", "$DIMEXE", "$DIMRND", "$DIMDLE", "$DIMTP", "$DIMTM");
    if (since(DocumentVersion.V2007)) {
      reals("$DIMFXL");
      real("$DIMJOGANG", 40);
      shorts("$DIMTFILL");
      color("$DIMTFILLCLR", 70);
    }
    if (!r13r14) {
      flags("$DIMTOL", "$DIMLIM", "$DIMTIH", "$DIMTOH", "$DIMSE1", "$DIMSE2");
      shorts("$DIMTAD", "$DIMZIN", "$DIMAZIN");
    }
    if (since(DocumentVersion.V2007)) {
      shorts("$DIMARCSYM");
    }
    reals("$DIMTXT", "$DIMCEN", "$DIMTSZ", "$DIMALTF", "$DIMLFAC", "$DIMTVP", "$DIMTFAC", "$DIMGAP");
    if (r13r14) {
      texts("$DIMPOST", "$DIMAPOST", "$DIMBLK", "$DIMBLK1", "$DIMBLK2");
    }
    else {
      reals("$DIMALTRND");
      flags("$DIMALT");
      shorts("$DIMALTD");
      flags("$DIMTOFL", "$DIMSAH", "$DIMTIX", "$DIMSOXD");
    }
    color("$DIMCLRD", 70);
    color("$DIMCLRE", 70);
    color("$DIMCLRT", 70);
    if (!r13r14) {
      shorts("$DIMADEC", "$DIMDEC", "$DIMTDEC", "$DIMALTU", "$DIMALTTD", "$DIMAUNIT", "$DIMFRAC", "$DIMLUNIT",
              "$DIMDSEP", "$DIMTMOVE", "$DIMJUST");
      flags("$DIMSD1", "$DIMSD2");
      shorts("$DIMTOLJ", "$DIMTZIN", "$DIMALTZ", "$DIMALTTZ");
      flags("$DIMUPT");
      shorts("$DIMATFIT");
    }
    if (since(DocumentVersion.V2007)) {
      flags("$DIMFXLON");
    }
    if (since(DocumentVersion.V2010)) {
      flags("$DIMTXTDIRECTION");
      reals("$DIMALTMZF");
      text("$DIMALTMZS");
      reals("$DIMMZF");
      text("$DIMMZS");
    }
    if (!r13r14) {
      name("$DIMTXSTY", 7);
      name("$DIMLDRBLK", 1);
      name("$DIMBLK", 1);
      name("$DIMBLK1", 1);
      name("$DIMBLK2", 1);
    }
    if (since(DocumentVersion.V2007)) {
      name("$DIMLTYPE", 6);
      name("$DIMLTEX1", 6);
      name("$DIMLTEX2", 6);
    }
    if (!r13r14) {
      shorts("$DIMLWD", "$DIMLWE");
    }
    // the control objects of the tables and the main dictionaries
    for (int i = 0; i < 9; i++) {
      handle();
    }
    if (before(DocumentVersion.V2004)) {
      handle();
    }
    handle();
    handle();
    handle();
    if (r13r14) {
      // R13 and R14 headers end here.
      return;
    }
    data.readBitShort(); // TSTACKALIGN
    data.readBitShort(); // TSTACKSIZE
    texts("$HYPERLINKBASE", "$STYLESHEET");
    handle();
    handle();
    handle();
    if (since(DocumentVersion.V2004)) {
      handle();
      handle();
    }
    if (since(DocumentVersion.V2007)) {
      handle();
    }
    if (since(DocumentVersion.V2013_2017)) {
      handle();
    }
    // Bit layout: bits 0-4 give the line weight, 5-6 the end caps, 7-8 the join style. Bits 9 and
    // 10 set mean line weight display and XEdit are off. Bits 11, 13 and 14 set mean extended
    // names, plot style mode and OLE startup are on. Example: 0x2A5 gives weight 5, end caps 1,
    // join 1, and display off.
    final int flags = data.readBitLong();
    header.setCurrentLineWeight(LineWeights.toStandard((short) (flags & 0x1f)));
    header.set("$ENDCAPS", new ShortValue((short) 280, (short) ((flags & 0x60) >> 5)));
    header.set("$JOINSTYLE", new ShortValue((short) 280, (short) ((flags & 0x180) >> 7)));
    header.setLineWeightDisplay((flags & 0x200) == 0);
    header.setXEdit((flags & 0x400) == 0);
    header.setExtendedNames((flags & 0x800) != 0);
    header.set("$PSTYLEMODE", new BooleanTag((short) 290, (flags & 0x2000) != 0));
    header.setOleStartup((flags & 0x4000) != 0);
    shorts("$INSUNITS");
    final short plotStyleType = data.readBitShort();
    header.set("$CEPSNTYPE", new ShortValue((short) 380, plotStyleType));
    // The plot style handle is only present when the type is 3.
    if (plotStyleType == 3) {
      handle(); // current plot style
    }
    // The GUIDs use group code 2 rather than 1.
    text("$FINGERPRINTGUID", 2);
    text("$VERSIONGUID", 2);
    if (before(DocumentVersion.V2004)) {
      // R2000 headers end here.
      return;
    }
    // These are single bytes stored as ByteValue under group code 280.
    bytes280("$SORTENTS", "$INDEXCTL", "$HIDETEXT", "$XCLIPFRAME", "$DIMASSOC", "$HALOGAP");
    shorts("$OBSCUREDCOLOR", "$INTERSECTIONCOLOR");
    bytes280("$OBSCUREDLTYPE", "$INTERSECTIONDISPLAY");
    text("$PROJECTNAME");
  }

  /**
   * Reads the paper or model space block of variables, from the insertion base to the UCS origins.
   *
   * @param prefix {@code "$P"} for paper space, {@code "$"} for model space
   * @throws EOFException the section ends too early
   */
  private void readSpace(final String prefix) throws EOFException {
    point3(prefix + "INSBASE");
    point3(prefix + "EXTMIN");
    point3(prefix + "EXTMAX");
    point2(prefix + "LIMMIN");
    point2(prefix + "LIMMAX");
    reals(prefix + "ELEVATION");
    point3(prefix + "UCSORG");
    point3(prefix + "UCSXDIR");
    point3(prefix + "UCSYDIR");
    // "$P" has length 2 and "$" has length 1, so only the paper space prefix counts as paper.
    final boolean paper = prefix.length() > 1;
    reference(UcsRecord.class, paper ? header::setPaperUcs : header::setUcs);
    if (since(DocumentVersion.V2000)) {
      reference(UcsRecord.class, paper ? header::setPaperUcsOrthoReference : header::setUcsOrthoReference);
      shorts(prefix + "UCSORTHOVIEW");
      reference(UcsRecord.class, paper ? header::setPaperUcsBase : header::setUcsBase);
      // The six orthographic UCS origins come in this fixed order.
      for (final String side : new String[]{"TOP", "BOTTOM", "LEFT", "RIGHT", "FRONT", "BACK"}) {
        point3(prefix + "UCSORG" + side);
      }
    }
  }

  /**
   * A null name reads the bit and drops it, so the stream stays aligned.
   */
  private void flag(final String name) {
    final boolean on = data.readBoolean();
    if (name != null) {
      header.set(name, on ? HeaderVariables.trueFlag : HeaderVariables.falseFlag);
    }
  }

  private void flags(final String... names) {
    for (final String name : names) {
      flag(name);
    }
  }

  private void shorts(final String... names) {
    for (final String name : names) {
      // Every bit short is stored under group code 70.
      header.set(name, new ShortValue((short) 70, data.readBitShort()));
    }
  }

  private void bytes(final String... names) {
    for (final String name : names) {
      // A byte is widened to a short and stored under group code 70.
      header.set(name, new ShortValue((short) 70, (short) data.readChar()));
    }
  }

  private void bytes280(final String... names) {
    for (final String name : names) {
      header.set(name, new ByteValue((short) 280, (short) data.readChar()));
    }
  }

  private void real(final String name, final int code) {
    header.set(name, new DoubleTag((short) code, data.readBitDouble()));
  }

  private void reals(final String... names) {
    for (final String name : names) {
      real(name, 40);
    }
  }

  private void point3(final String name) {
    header.set(name, new Point3DValue((short) 10, data.readBitDouble(), data.readBitDouble(), data.readBitDouble()));
  }

  private void point2(final String name) {
    // The limits are raw doubles, unlike the bit doubles of the 3D points.
    header.set(name, new PointValue((short) 10, data.readRawDouble(), data.readRawDouble()));
  }

  private void text(final String name) {
    text(name, 1);
  }

  private void text(final String name, final int code) {
    final String value = readText();
    if (name != null) {
      header.set(name, new StringValue((short) code, value));
    }
  }

  /** @return a text: wide characters from the string stream from R2007, else of the code page */
  private String readText() {
    return since(DocumentVersion.V2007) ? strings.readUnicodeString() : strings.readVariableText();
  }

  private void texts(final String... names) {
    for (final String name : names) {
      text(name);
    }
  }

  /**
   * Reads a date or a time span: days and milliseconds as bit longs, stored as fractional days.
   */
  private void date(final String name) {
    // Both parts are masked to unsigned 32 bits. Example: days 2451545 and millis 43200000 give
    // 2451545.5.
    final long days = data.readBitLong() & 0xffff_ffffL;
    final long millis = data.readBitLong() & 0xffff_ffffL;
    header.set(name, new DoubleTag((short) 40, days + millis / 86_400_000.0));
  }

  /**
   * Reads a color (CMC): the color index, from R2004 followed by the true color value and names.
   */
  private void color(final String name, final int code) {
    // Only the index is kept. From R2004, the top byte of the true color can override it: 0xc0
    // gives 256, 0xc1 gives 0, and 0xc3 takes the low byte. Any other top byte keeps the bit
    // short.
    short index = data.readBitShort();
    if (since(DocumentVersion.V2004)) {
      final int rgb = data.readBitLong();
      final int names = data.readChar();
      // The names are read only to advance the stream. From R2007 they come from the string
      // stream.
      if ((names & 1) != 0) {
        readText(); // color name
      }
      if ((names & 2) != 0) {
        readText(); // book name
      }
      switch (rgb >>> 24) {
        case 0xc0:
          index = 256;
          break;
        case 0xc1:
          index = 0;
          break;
        case 0xc3:
          index = (short) (rgb & 0xff);
          break;
        default:
          break;
      }
    }
    header.set(name, new ShortValue((short) code, index));
  }

  /** @return the value of the next handle of the handle stream */
  private long handle() {
    // The handle is resolved against 0. Before R2007 it comes from the data stream.
    return handles.resolve(0L).getHandle();
  }

  /**
   * Reads a handle and hands its object to the setter once all objects are read.
   *
   * @param type   the expected type of the object
   * @param setter receives the object, if it has that type
   * @param <T>    the type of the object
   */
  private <T extends CopyTarget<?>> void reference(final Class<T> type, final Consumer<T> setter) {
    // A zero handle means no object, and nothing is looked up. The setter runs later, only if the
    // object exists and has the expected type.
    final long value = handle();
    if (value != 0L) {
      reader.lookupHandle(value, h -> {
        final T object = h.getObject(type);
        if (object != null) {
          setter.accept(object);
        }
      });
    }
  }

  /**
   * Reads a handle and stores the name of its object once all objects are read.
   *
   * @param name the variable name
   * @param code the group code of the name
   */
  private void name(final String name, final int code) {
    // The name is set only if the object is a NamedEntity, otherwise the variable stays unset.
    final long value = handle();
    if (value != 0L) {
      reader.lookupHandle(value, h -> {
        final CopyTarget<?> object = h.getObject();
        if (object instanceof NamedEntity) {
          header.set(name, new StringValue((short) code, ((NamedEntity) object).getName()));
        }
      });
    }
  }
}
