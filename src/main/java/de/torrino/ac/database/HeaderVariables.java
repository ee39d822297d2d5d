/*
 * Holds a drawing's HEADER section as an ordered map from normalized, $-prefixed variable names to
 * VarGroup entries, each pairing a name with one value tag. A static table, filled once in
 * registration order, maps each known variable to a selector that yields its default for a
 * DocumentVersion and unit system, or null where the variable does not exist. create walks that
 * table to build the header of a new drawing, while readSection fills the map from tags read from
 * a file. Typed getters normalize the name, fetch the tag and cast it, falling back to a default
 * when the tag is absent or of the wrong type; setters replace the entry through put. The format
 * version and the code page are derived lazily from $ACADVER and $DWGCODEPAGE and cached, and
 * writeTo emits the variables in the order they were first inserted.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.Context;
import de.torrino.cad.DocumentException;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.i18n.Messages;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.BooleanTag;
import unnamed.Bounds3D;
import unnamed.ByteValue;
import unnamed.DoubleTag;
import unnamed.SectionReader;
import unnamed.TrackingWriter;
import unnamed.JulianDate;
import unnamed.KeywordValue;
import unnamed.Lists;
import unnamed.Bounds3DBuilder;
import unnamed.ObjectTag;
import unnamed.PlanePointImpl;
import unnamed.PlanePoint;
import unnamed.Point3D;
import unnamed.Point3DValue;
import unnamed.PointValue;
import unnamed.ShortValue;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.Vector3D;

/**
 * This contains the <b>HEADER</b> section.
 *
 * Only variables which are valid for the assigned {@link DocumentVersion} are created.
 */
public class HeaderVariables extends Section implements DimStyleSource, DocumentInfo {

   /**
    * Every header variable name starts with this prefix. normalizeName adds it when missing and
    * upper-cases the rest, so "LUNITS" and "$lunits" both become "$LUNITS".
    */
   public static final String dollarPrefix = Character.toString('$');

   public static final Tag headerSectionValue = new StringValue((short) 2, "HEADER");

   /**
    * Defaults for empty extents: the minimum is +1E20 and the maximum -1E20 on every axis, so min
    * > max. getExtents treats this inverted pair as empty bounds, and setExtents writes the pair
    * back when it is given invalid bounds.
    */
   public static final Point3DValue extentsMinDefault = new Point3DValue((short) 10, 1E20, 1E20, 1E20);
   public static final Point3DValue extentsMaxDefault = new Point3DValue((short) 10, -1E20, -1E20, -1E20);
   /**
    * Origin and zero-limit defaults used by many entries of the registration table; all those
    * entries hold the same tag instance.
    */
   public static final Point3DValue originDefault = new Point3DValue((short) 10, Point3D.ORIGIN);
   public static final PointValue limitsDefault = new PointValue((short) 10, PlanePoint.ORIGIN);

   /**
    * Unit axes used as defaults for the UCS and paper-UCS direction variables.
    */
   public static final Point3DValue unitXAxis = new Point3DValue((short) 10, Vector3D.X_AXIS);
   public static final Point3DValue unitYAxis = new Point3DValue((short) 10, Vector3D.Y_AXIS);
   public static final Point3DValue unitZAxis = new Point3DValue((short) 10, Vector3D.Z_AXIS);

   /**
    * Shared group-70 flags. falseFlag and trueFlag are the very objects zeroFlag and oneFlag, so a
    * boolean written by setFlag is stored as a short 0 or 1 under group 70, not as a group-290
    * boolean.
    */
   public static final ShortValue zeroFlag = new ShortValue((short) 70, (short) 0);
   public static final ShortValue oneFlag = new ShortValue((short) 70, (short) 1);
   public static final ShortValue falseFlag = HeaderVariables.zeroFlag;
   public static final ShortValue trueFlag = HeaderVariables.oneFlag;
   /**
    * Shared zero and one reals: group 50 is used for the angle default of $ANGBASE, group 40 for
    * ordinary reals.
    */
   public static final DoubleTag zeroAngle = new DoubleTag((short) 50, 0.0);
   public static final DoubleTag zeroDouble = new DoubleTag((short) 40, 0.0);
   public static final DoubleTag oneDouble = new DoubleTag((short) 40, 1.0);
   /**
    * Empty strings under group codes 1, 2 and 7. They are the defaults for free text, names and
    * style names respectively.
    */
   public static final StringValue emptyText = new StringValue((short) 1, "");
   public static final StringValue emptyName = new StringValue((short) 2, "");
   public static final StringValue emptyStyleName = new StringValue((short) 7, "");
   /**
    * Shared byte values under group 280 and booleans under group 290, used by the variables
    * registered from V2000 and V2004 on.
    */
   public static final ByteValue zeroByte = new ByteValue((short) 280, (short) 0);
   public static final ByteValue oneByte = new ByteValue((short) 280, (short) 1);
   public static final BooleanTag falseBool = new BooleanTag((short) 290, false);
   public static final BooleanTag trueBool = new BooleanTag((short) 290, true);
   /**
    * Colour index 257 under group 70 is the default for $OBSCOLOR and $INTERSECTIONCOLOR.
    * setIntersectionColor also falls back to 257 for inputs outside 0..257.
    */
   public static final ShortValue offColorIndex = new ShortValue((short) 70, (short) 257);

   /**
    * Dimension variable names, each already the prefix plus the upper-case name. They can be used
    * as map keys directly and are also the keys under which the static table registers them.
    */
   public static final String dimAdec = HeaderVariables.dollarPrefix + "DIMADEC"; // Angular rounding decimal places
   public static final String dimAlt = HeaderVariables.dollarPrefix + "DIMALT"; // use Alternate dimensions
   public static final String dimAltd = HeaderVariables.dollarPrefix + "DIMALTD"; // number of decimal places
   public static final String dimAltf = HeaderVariables.dollarPrefix + "DIMALTF"; // factor
   public static final String dimAltrnd = HeaderVariables.dollarPrefix + "DIMALTRND"; // rounding value
   public static final String dimAlttd = HeaderVariables.dollarPrefix + "DIMALTTD"; // alternate tolerance decimal places
   public static final String dimAlttz = HeaderVariables.dollarPrefix + "DIMALTTZ"; // alternate tolerance zeros
   public static final String dimAltu = HeaderVariables.dollarPrefix + "DIMALTU"; // alternate units format
   public static final String dimAltz = HeaderVariables.dollarPrefix + "DIMALTZ"; // alternate zeros
   public static final String dimApost = HeaderVariables.dollarPrefix + "DIMAPOST"; // extra dimension string for alternate dimensions
   public static final String dimAso = HeaderVariables.dollarPrefix + "DIMASO"; // create "associative" dimensions
   public static final String dimAsz = HeaderVariables.dollarPrefix + "DIMASZ"; // Arrows size
   public static final String dimFit = HeaderVariables.dollarPrefix + "DIMFIT";
   public static final String dimUnit = HeaderVariables.dollarPrefix + "DIMUNIT";
   public static final String dimAtfit = HeaderVariables.dollarPrefix + "DIMATFIT";
   public static final String dimAunit = HeaderVariables.dollarPrefix + "DIMAUNIT";
   public static final String dimAzin = HeaderVariables.dollarPrefix + "DIMAZIN";
   public static final String dimBlk = HeaderVariables.dollarPrefix + "DIMBLK"; // Arrow block
   public static final String dimBlk1 = HeaderVariables.dollarPrefix + "DIMBLK1";
   public static final String dimBlk2 = HeaderVariables.dollarPrefix + "DIMBLK2";
   public static final String dimCen = HeaderVariables.dollarPrefix + "DIMCEN"; // size of the center mark
   public static final String dimClrd = HeaderVariables.dollarPrefix + "DIMCLRD"; // dimension (arrow) color
   public static final String dimClre = HeaderVariables.dollarPrefix + "DIMCLRE"; // extension line color
   public static final String dimClrt = HeaderVariables.dollarPrefix + "DIMCLRT"; // text color
   public static final String dimDec = HeaderVariables.dollarPrefix + "DIMDEC"; // Decimal places
   public static final String dimDle = HeaderVariables.dollarPrefix + "DIMDLE"; // dimension line extension
   public static final String dimDli = HeaderVariables.dollarPrefix + "DIMDLI"; // dimension line increment (continuation lines)
   public static final String dimDsep = HeaderVariables.dollarPrefix + "DIMDSEP"; // Decimal separator
   public static final String dimExe = HeaderVariables.dollarPrefix + "DIMEXE"; // extension above dimension line
   public static final String dimExo = HeaderVariables.dollarPrefix + "DIMEXO"; // extension line offset
   public static final String dimGap = HeaderVariables.dollarPrefix + "DIMGAP";
   public static final String dimJust = HeaderVariables.dollarPrefix + "DIMJUST";
   public static final String dimLdrblk = HeaderVariables.dollarPrefix + "DIMLDRBLK";
   public static final String dimLfac = HeaderVariables.dollarPrefix + "DIMLFAC";
   public static final String dimLim = HeaderVariables.dollarPrefix + "DIMLIM"; // generate dimension limits
   public static final String dimLunit = HeaderVariables.dollarPrefix + "DIMLUNIT";
   public static final String dimLwd = HeaderVariables.dollarPrefix + "DIMLWD";
   public static final String dimLwe = HeaderVariables.dollarPrefix + "DIMLWE";
   public static final String dimPost = HeaderVariables.dollarPrefix + "DIMPOST"; // general suffix for dimension measurements
   public static final String dimRnd = HeaderVariables.dollarPrefix + "DIMRND"; // rounding value
   public static final String dimSah = HeaderVariables.dollarPrefix + "DIMSAH";
   public static final String dimScale = HeaderVariables.dollarPrefix + "DIMSCALE"; // general dimension scale factor
   public static final String dimSd1 = HeaderVariables.dollarPrefix + "DIMSD1";
   public static final String dimSd2 = HeaderVariables.dollarPrefix + "DIMSD2";
   public static final String dimSe1 = HeaderVariables.dollarPrefix + "DIMSE1";
   public static final String dimSe2 = HeaderVariables.dollarPrefix + "DIMSE2";
   public static final String dimSho = HeaderVariables.dollarPrefix + "DIMSHO";
   public static final String dimSoxd = HeaderVariables.dollarPrefix + "DIMSOXD";
   public static final String dimStyle = HeaderVariables.dollarPrefix + "DIMSTYLE";
   public static final String dimTad = HeaderVariables.dollarPrefix + "DIMTAD";
   public static final String dimTdec = HeaderVariables.dollarPrefix + "DIMTDEC";
   public static final String dimTfac = HeaderVariables.dollarPrefix + "DIMTFAC";
   public static final String dimTih = HeaderVariables.dollarPrefix + "DIMTIH";
   public static final String dimTix = HeaderVariables.dollarPrefix + "DIMTIX";
   public static final String dimTm = HeaderVariables.dollarPrefix + "DIMTM"; // minus tolerance
   public static final String dimTmove = HeaderVariables.dollarPrefix + "DIMTMOVE";
   public static final String dimTofl = HeaderVariables.dollarPrefix + "DIMTOFL";
   public static final String dimToh = HeaderVariables.dollarPrefix + "DIMTOH";
   public static final String dimTol = HeaderVariables.dollarPrefix + "DIMTOL";
   public static final String dimTolj = HeaderVariables.dollarPrefix + "DIMTOLJ";
   public static final String dimTp = HeaderVariables.dollarPrefix + "DIMTP"; // plus tolerance
   public static final String dimTsz = HeaderVariables.dollarPrefix + "DIMTSZ";
   public static final String dimTvp = HeaderVariables.dollarPrefix + "DIMTVP";
   public static final String dimTxsty = HeaderVariables.dollarPrefix + "DIMTXSTY";
   public static final String dimTxt = HeaderVariables.dollarPrefix + "DIMTXT";
   public static final String dimTzin = HeaderVariables.dollarPrefix + "DIMTZIN";
   public static final String dimUpt = HeaderVariables.dollarPrefix + "DIMUPT";
   public static final String dimZin = HeaderVariables.dollarPrefix + "DIMZIN";
   public static final String dimFrac = HeaderVariables.dollarPrefix + "DIMFRAC";

   /**
    * Its code becomes the $LUNITS default for every version and unit system, because $LUNITS is
    * registered through putVar.
    */
   private static final LinearUnitFormat unitFormat = LinearUnitFormat.Decimal; // Unit format as defined in Var $LUNITS

   /**
    * The default hand seed.
    */
   private static final String defaultHandseed = Long.toString(39L, 16);

   /**
    * The default surface density.
    */
   private static final ShortValue surfaceDensity = new ShortValue((short) 70, (short) 6);

   /**
    * The selectors for all known header variables, in output order.
    */
   private static final LinkedHashMap<String, VarGroupSelector> headerVarGroups = new LinkedHashMap<>();

   /**
    * Current variables keyed by normalized name. LinkedHashMap keeps first-insertion order, and
    * writeTo uses it as the output order. Replacing the value of an existing key keeps that key's
    * position; new keys are appended at the end.
    */
   private final LinkedHashMap<String, VarGroup> variables;

   /**
    * Code page derived from $DWGCODEPAGE or from the version. Null means it has not been derived
    * yet, and getCodePage fills it on demand.
    */
   private volatile ByteEncoding codePageCache = null;

   /**
    * Version derived from $ACADVER, or set directly by create. Null until determineVersion parses
    * it, and reset to null when $ACADVER is reinitialized or read, so the next getVersion parses
    * again.
    */
   private DocumentVersion version;

   /** Whether the header was filled with the default variables of a new drawing. */
   private boolean defaults;

   /** Millimetres per drawing unit, indexed by the $INSUNITS code; unitless counts as 1. */
   private static final double[] MM_PER_UNIT = {1.0, 25.4, 304.8, 1609344.0, 1.0, 10.0, 1000.0, 1.0E6,
         2.54E-5, 0.0254, 914.4, 1.0E-7, 1.0E-6, 0.001, 100.0, 10000.0, 100000.0, 1.0E12,
         1.495978707E14, 9.4607304725808E18, 3.0856775814913673E19, 304.8006096012192, 25.400050800101603,
         914.4018288036576, 1609347.2186944373};

   static {
      // Registration order here is the output order of a new drawing, because create inserts the
      // selected groups into the variable map in this order. $ACADMAINTVER follows $ACADVER, which
      // create inserts before the loop.
      headerVarGroups.put("$ACADMAINTVER", new MaintVerSelector());
      // From R12 on, the registered code page is the default encoding's; create then overwrites it
      // with the encoding from the drawing options.
      putVarSince("$DWGCODEPAGE", DocumentVersion.R12, new StringValue((short) 3, ByteEncoding.DEFAULT.getCodePageName()));
      putVarSince("$TITLE", DocumentVersion.V2004, emptyText);
      putVarSince("SUBJECT", DocumentVersion.V2004, emptyText);
      putVarSince("$AUTHOR", DocumentVersion.V2004, emptyText);
      putVarSince("$KEYWORDS", DocumentVersion.V2004, emptyText);
      putVarSince("$COMMENTS", DocumentVersion.V2004, emptyText);
      putVarSince("$LASTSAVEDBY", DocumentVersion.V2004, emptyText);
      // putVar entries exist in every version with one default for both unit systems.
      putVar("$INSBASE", originDefault);
      putVar("$EXTMIN", extentsMinDefault);
      putVar("$EXTMAX", extentsMaxDefault);
      // Same value as limitsDefault but held in a separate tag instance.
      putVar("$LIMMIN", new PointValue((short) 10, PlanePoint.ORIGIN));
      // putVarVersions picks the first tag for imperial and the second for metric drawings. For
      // example, $LIMMAX is 12,9 in an imperial drawing and 420,297 in a metric one, whatever the
      // version.
      putVarVersions("$LIMMAX", new PointValue((short) 10, new PlanePointImpl(12.0, 9.0)), new PointValue((short) 10, new PlanePointImpl(420.0, 297.0)));
      putVar("$ORTHOMODE", falseFlag);
      putVar("$REGENMODE", trueFlag);
      putVar("$FILLMODE", trueFlag);
      putVar("$QTEXTMODE", falseFlag);
      putVarSince("$MIRRTEXT", DocumentVersion.R7, falseFlag);
      // putVarBefore makes $DRAGMODE and $OSMODE exist only below V2004. From V2004 on their
      // selector yields null, so create leaves them out.
      putVarBefore("$DRAGMODE", DocumentVersion.V2004, new ShortValue((short) 70, (short) DimVisibilityMode.Always.ordinal()));
      putVar("$LTSCALE", oneDouble);
      putVarBefore("$OSMODE", DocumentVersion.V2004, zeroFlag);
      putVar("$ATTMODE", oneFlag);
      // Imperial drawings get 0.2 and metric ones 2.5 as the text size.
      putVarVersions("$TEXTSIZE", new DoubleTag((short) 40, 0.2), new DoubleTag((short) 40, 2.5));
      putVarVersions("$TRACEWID", new DoubleTag((short) 40, 0.05), new DoubleTag((short) 40, 1.0));
      putVar("$TEXTSTYLE", new StringValue((short) 7, "Standard"));
      putVar("$CLAYER", new StringValue((short) 8, "0"));
      // putVarSince entries are absent below the given version and take the single tag from that
      // version on.
      putVarSince("$CELTYPE", DocumentVersion.R7, new KeywordValue((short) 6, "ByLayer"));
      putVarSince("$CECOLOR", DocumentVersion.R7, new ShortValue((short) 62, (short) 256));
      putVarSince("$CELTSCALE", DocumentVersion.R13, new DoubleTag((short) 40, 1.0));
      // putVarRange bounds are inclusive: $DELOBJ exists in R13 and R14 and in no other version.
      putVarRange("$DELOBJ", DocumentVersion.R13, DocumentVersion.R14, trueFlag);
      putVarSince("$DISPSILH", DocumentVersion.R13, falseFlag);
      putVar(dimScale, oneDouble);
      putVarVersions(dimAsz, new DoubleTag((short) 40, 0.18), new DoubleTag((short) 40, 2.5));
      putVarVersions(dimExo, new DoubleTag((short) 40, 0.0625), new DoubleTag((short) 40, 0.625));
      putVarVersions(dimDli, new DoubleTag((short) 40, 0.38), new DoubleTag((short) 40, 3.75));
      putVarSince(dimRnd, DocumentVersion.R7, zeroDouble);
      putVarSince(dimDle, DocumentVersion.R7, zeroDouble);
      putVarVersions(dimExe, new DoubleTag((short) 40, 0.18), new DoubleTag((short) 40, 1.25));
      putVar(dimTp, zeroDouble);
      putVar(dimTm, zeroDouble);
      putVarVersions(dimTxt, new DoubleTag((short) 40, 0.18), new DoubleTag((short) 40, 2.5));
      putVarVersions(dimCen, new DoubleTag((short) 40, 0.09), new DoubleTag((short) 40, 2.5));
      putVar(dimTsz, zeroDouble);
      putVar(dimTol, falseFlag);
      putVar(dimLim, falseFlag);
      // $DIMTIH and $DIMTOH default to on in imperial drawings and off in metric ones.
      putVarVersions(dimTih, trueFlag, falseFlag);
      putVarVersions(dimToh, trueFlag, falseFlag);
      putVar(dimSe1, falseFlag);
      putVar(dimSe2, falseFlag);
      putVar(dimTad, trueFlag);
      // putVarSplit entries are absent below the version and choose by unit system from it on. For
      // example, $DIMZIN is absent before R7 and from R7 is 0 imperial and 8 metric.
      putVarSplit(dimZin, DocumentVersion.R7, zeroFlag, new ShortValue((short) 70, (short) 8));
      putVarSince(dimBlk, DocumentVersion.R7, emptyText);
      putVar(dimAso, trueFlag);
      putVarSince(dimSho, DocumentVersion.R8, trueFlag);
      putVarSince(dimPost, DocumentVersion.R8, emptyText);
      putVarSince(dimApost, DocumentVersion.R8, emptyText);
      putVarSince(dimAlt, DocumentVersion.R8, falseFlag);
      putVarSplit(dimAltd, DocumentVersion.R8, new ShortValue((short) 70, (short) 2), new ShortValue((short) 70, (short) 3));
      putVarSplit(dimAltf, DocumentVersion.R8, new DoubleTag((short) 40, 25.4), new DoubleTag((short) 40, 0.03937007874016));
      putVarSince(dimLfac, DocumentVersion.R8, oneDouble);
      putVarSplit(dimTofl, DocumentVersion.R10, falseFlag, trueFlag);
      putVarSince(dimTvp, DocumentVersion.R10, zeroDouble);
      putVarSince(dimTix, DocumentVersion.R10, falseFlag);
      putVarSince(dimSoxd, DocumentVersion.R10, falseFlag);
      putVarSince(dimSah, DocumentVersion.R10, falseFlag);
      putVarSince(dimBlk1, DocumentVersion.R10, emptyText);
      putVarSince(dimBlk2, DocumentVersion.R10, emptyText);
      // The current dimension style is a keyword under group 2, "STANDARD" for imperial and
      // "ISO-25" for metric drawings from R11 on.
      putVarSplit(dimStyle, DocumentVersion.R11, new KeywordValue((short) 2, "STANDARD"), new KeywordValue((short) 2, "ISO-25"));
      putVarSince(dimClrd, DocumentVersion.R11, zeroFlag);
      putVarSince(dimClre, DocumentVersion.R11, zeroFlag);
      putVarSince(dimClrt, DocumentVersion.R11, zeroFlag);
      putVarSince(dimTfac, DocumentVersion.R11, oneDouble);
      putVarSplit(dimGap, DocumentVersion.R11, new DoubleTag((short) 40, 0.09), new DoubleTag((short) 40, 0.625));
      putVarSince(dimJust, DocumentVersion.R13, zeroFlag);
      putVarSince(dimSd1, DocumentVersion.R13, falseFlag);
      putVarSince(dimSd2, DocumentVersion.R13, falseFlag);
      // Enum ordinals become the stored codes here and in many setters, so reordering the
      // constants of such an enum changes the values written to file.
      putVarSplit(dimTolj, DocumentVersion.R13, new ShortValue((short) 70, (short) VerticalPosition.defaultPosition.ordinal()),
                  new ShortValue((short) 70, (short) VerticalPosition.topPosition.ordinal()));
      putVarSplit(dimTzin, DocumentVersion.R13, zeroFlag, new ShortValue((short) 70, (short) 8));
      putVarSince(dimAltz, DocumentVersion.R13, zeroFlag);
      putVarSince(dimAlttz, DocumentVersion.R13, zeroFlag);
      // $DIMFIT and $DIMUNIT exist only from R13 through R14 inclusive.
      putVarRange(dimFit, DocumentVersion.R13, DocumentVersion.R14, new ShortValue((short) 70, (short) 4));
      putVarSince(dimUpt, DocumentVersion.R13, falseFlag);
      putVarRange(dimUnit, DocumentVersion.R13, DocumentVersion.R14, new ShortValue((short) 70, (short) 2));
      putVarSplit(dimDec, DocumentVersion.R13, new ShortValue((short) 70, (short) 4), new ShortValue((short) 70, (short) 2));
      putVarSplit(dimTdec, DocumentVersion.R13, new ShortValue((short) 70, (short) 4), new ShortValue((short) 70, (short) 2));
      putVarSince(dimAltu, DocumentVersion.R13, new ShortValue((short) 70, LinearUnitFormat.DEFAULT.getCode()));
      putVarSplit(dimAlttd, DocumentVersion.R13, new ShortValue((short) 70, (short) 2), new ShortValue((short) 70, (short) 3));
      putVarSince(dimTxsty, DocumentVersion.R13, new StringValue((short) 7, "Standard"));
      putVarSince(dimAunit, DocumentVersion.R13, zeroFlag);
      putVarSince(dimAdec, DocumentVersion.V2000, zeroFlag);
      putVarSince(dimAltrnd, DocumentVersion.V2000, zeroDouble);
      putVarSince(dimAzin, DocumentVersion.V2000, zeroFlag);
      putVarSplit(dimDsep, DocumentVersion.V2000, new ShortValue((short) 70, (short) 46), new ShortValue((short) 70, (short) 44));
      putVarSince(dimAtfit, DocumentVersion.V2000, new ShortValue((short) 70, (short) DimFit.DEFAULT.ordinal()));
      putVarSince(dimFrac, DocumentVersion.V2000, zeroFlag);
      putVarSince(dimLdrblk, DocumentVersion.V2000, emptyText);
      putVarSince(dimLunit, DocumentVersion.V2000, new ShortValue((short) 70, LinearUnitFormat.DEFAULT.getCode()));
      putVarSince(dimLwd, DocumentVersion.V2000, new ShortValue((short) 70, (short) -2));
      putVarSince(dimLwe, DocumentVersion.V2000, new ShortValue((short) 70, (short) -2));
      putVarSince(dimTmove, DocumentVersion.V2000, zeroFlag);
      // $LUNITS takes the code of the class-wide unit format in every version.
      putVar("$LUNITS", new ShortValue((short) 70, unitFormat.getCode()));
      putVarVersions("$LUPREC", new ShortValue((short) 70, (short) 2), new ShortValue((short) 70, (short) 4));
      putVarVersions("$SKETCHINC", new DoubleTag((short) 40, 0.1), new DoubleTag((short) 40, 1.0));
      putVar("$FILLETRAD", zeroDouble);
      putVar("$AUNITS", zeroFlag);
      putVar("$AUPREC", zeroFlag);
      putVarSince("$MENU", DocumentVersion.R5, new StringValue((short) 1, "."));
      putVarSince("$ELEVATION", DocumentVersion.R5, zeroDouble);
      putVarSince("$PELEVATION", DocumentVersion.R11, zeroDouble);
      putVarSince("$THICKNESS", DocumentVersion.R5, zeroDouble);
      putVarSince("$LIMCHECK", DocumentVersion.R5, falseFlag);
      putVarRange("$BLIPMODE", DocumentVersion.R5, DocumentVersion.R14, trueFlag);
      putVarSince("$CHAMFERA", DocumentVersion.R5, zeroDouble);
      putVarSince("$CHAMFERB", DocumentVersion.R5, zeroDouble);
      putVarSince("$CHAMFERC", DocumentVersion.R13, zeroDouble);
      putVarSince("$CHAMFERD", DocumentVersion.R13, zeroDouble);
      putVarSince("$SKPOLY", DocumentVersion.R7, falseFlag);
      // CurrentDateSelector builds a fresh group holding the current Julian day each time it is
      // asked, so every header built by create carries the time of that call in these four
      // variables.
      putComputedVar("$TDCREATE", DocumentVersion.R7);
      putComputedVar("$TDUCREATE", DocumentVersion.V2000);
      putComputedVar("$TDUPDATE", DocumentVersion.R7);
      putComputedVar("$TDUUPDATE", DocumentVersion.V2000);
      putVarSince("$TDINDWG", DocumentVersion.R7, zeroDouble);
      putVarSince("$TDUSRTIMER", DocumentVersion.R7, zeroDouble);
      putVarSince("$USRTIMER", DocumentVersion.R7, trueFlag);
      putVarSince("$ANGBASE", DocumentVersion.R7, zeroAngle);
      putVarSince("$ANGDIR", DocumentVersion.R7, falseFlag);
      putVarSince("$PDMODE", DocumentVersion.R7, zeroFlag);
      putVarSince("$PDSIZE", DocumentVersion.R7, zeroDouble);
      putVar("$PLINEWID", zeroDouble);
      // $COORDS exists from R7 through R14 inclusive. setCoordinateDisplay derives its stored code
      // from the header's version.
      putVarRange("$COORDS", DocumentVersion.R7, DocumentVersion.R14, oneFlag);
      putVarSince("$SPLFRAME", DocumentVersion.R9, zeroFlag);
      putVarSince("$SPLINETYPE", DocumentVersion.R10, new ShortValue((short) 70, SplineType.DEFAULT.getCode()));
      putVarSince("$SPLINESEGS", DocumentVersion.R9, new ShortValue((short) 70, (short) 8));
      putVarRange("$ATTDIA", DocumentVersion.R9, DocumentVersion.R14, falseFlag);
      putVarRange("$ATTREQ", DocumentVersion.R9, DocumentVersion.R14, trueFlag);
      // $HANDLING is computed per version. It is absent before R10, off from R10 up to R13, on
      // from R13 up to V2000, and absent again from V2000 on, because the final branch returns
      // null.
      headerVarGroups.put("$HANDLING", (version, imperialUnits) -> {
         if (!version.isAtLeast(DocumentVersion.R10)) {
            return null;
         }
         if (!version.isAtLeast(DocumentVersion.R13)) {
            return new VarGroup("$HANDLING", falseFlag);
         }
         if (!version.isAtLeast(DocumentVersion.V2000)) {
            return new VarGroup("$HANDLING", trueFlag);
         }
         return null;
      });
      // The registered hand seed is Long.toString(39, 16), that is "27". create replaces it with
      // 256, written as "100".
      putVarSince("$HANDSEED", DocumentVersion.R10, new StringValue((short) 5, defaultHandseed));
      putVarSince("$SURFTAB1", DocumentVersion.R10, surfaceDensity);
      putVarSince("$SURFTAB2", DocumentVersion.R10, surfaceDensity);
      putVarSince("$SURFTYPE", DocumentVersion.R10, new ShortValue((short) 70, SplineType.DEFAULT.getCode()));
      putVarSince("$SURFU", DocumentVersion.R10, surfaceDensity);
      putVarSince("$SURFV", DocumentVersion.R10, surfaceDensity);
      putVarSince("$UCSBASE", DocumentVersion.V2000, emptyName);
      putVarSince("$UCSNAME", DocumentVersion.R10, emptyName);
      putVarSince("$UCSORG", DocumentVersion.R10, originDefault);
      putVarSince("$UCSXDIR", DocumentVersion.R10, unitXAxis);
      putVarSince("$UCSYDIR", DocumentVersion.R10, unitYAxis);
      putVarSince("$UCSORTHOREF", DocumentVersion.V2000, emptyName);
      putVarSince("$UCSORTHOVIEW", DocumentVersion.V2000, zeroFlag);
      // Each of the six origins for the orthographic UCS views is registered from V2000 with the
      // shared origin default.
      for (String name: Lists.asList(new String[] {
            "$UCSORGTOP",
            "$UCSORGBOTTOM",
            "$UCSORGLEFT",
            "$UCSORGRIGHT",
            "$UCSORGFRONT",
            "$UCSORGBACK"
      })) {
         putVarSince(name, DocumentVersion.V2000, originDefault);
      }
      putVarSince("$PUCSBASE", DocumentVersion.V2000, emptyName);
      putVarSince("$PUCSNAME", DocumentVersion.R11, emptyName);
      putVarSince("$PUCSORG", DocumentVersion.R11, originDefault);
      putVarSince("$PUCSXDIR", DocumentVersion.R11, unitXAxis);
      putVarSince("$PUCSYDIR", DocumentVersion.R11, unitYAxis);
      putVarSince("$PUCSORTHOREF", DocumentVersion.V2000, emptyName);
      putVarSince("$PUCSORTHOVIEW", DocumentVersion.V2000, zeroFlag);
      // Same registration for the six paper-space orthographic origins.
      for (String name: Lists.asList(new String[] {
            "$PUCSORGTOP",
            "$PUCSORGBOTTOM",
            "$PUCSORGLEFT",
            "$PUCSORGRIGHT",
            "$PUCSORGFRONT",
            "$PUCSORGBACK"
      })) {
         putVarSince(name, DocumentVersion.V2000, originDefault);
      }
      putVarSince("$USERI1", DocumentVersion.R10, zeroFlag);
      putVarSince("$USERI2", DocumentVersion.R10, zeroFlag);
      putVarSince("$USERI3", DocumentVersion.R10, zeroFlag);
      putVarSince("$USERI4", DocumentVersion.R10, zeroFlag);
      putVarSince("$USERI5", DocumentVersion.R10, zeroFlag);
      putVarSince("$USERR1", DocumentVersion.R10, zeroDouble);
      putVarSince("$USERR2", DocumentVersion.R10, zeroDouble);
      putVarSince("$USERR3", DocumentVersion.R10, zeroDouble);
      putVarSince("$USERR4", DocumentVersion.R10, zeroDouble);
      putVarSince("$USERR5", DocumentVersion.R10, zeroDouble);
      putVar("$WORLDVIEW", trueFlag);
      // The edge shading default is stored as the ordinal of a ShadingMode constant.
      putVarSince("$SHADEDGE", DocumentVersion.R11, new ShortValue((short) 70, (short) ShadingMode.FlatFacesNoEdges.ordinal()));
      putVarSince("$SHADEDIF", DocumentVersion.R11, new ShortValue((short) 70, (short) 70));
      putVarSince("$TILEMODE", DocumentVersion.R11, trueFlag);
      // $MAXACTVP is absent before R12, then 16 up to R13, 48 up to V2000 and 64 from V2000 on.
      // The tests run from the oldest boundary upward, so the first failed test decides.
      headerVarGroups.put("$MAXACTVP", (version, imperialUnits) -> {
         if (!version.isAtLeast(DocumentVersion.R12)) {
            return null;
         }
         if (!version.isAtLeast(DocumentVersion.R13)) {
            return new VarGroup("$MAXACTVP", new ShortValue((short) 70, (short) 16));
         }
         if (!version.isAtLeast(DocumentVersion.V2000)) {
            return new VarGroup("$MAXACTVP", new ShortValue((short) 70, (short) 48));
         }
         return new VarGroup("$MAXACTVP", new ShortValue((short) 70, (short) 64));
      });
      putVarSince("$PINSBASE", DocumentVersion.R11, originDefault);
      putVarSince("$PLIMCHECK", DocumentVersion.R11, falseFlag);
      putVarSince("$PEXTMIN", DocumentVersion.R11, originDefault);
      putVarSince("$PEXTMAX", DocumentVersion.R11, originDefault);
      putVarSince("$PLIMMIN", DocumentVersion.R11, limitsDefault);
      putVarSince("$PLIMMAX", DocumentVersion.R11, new PointValue((short) 10, new PlanePointImpl(12.0, 9.0)));
      putVarSince("$UNITMODE", DocumentVersion.R11, zeroFlag);
      putVarSince("$VISRETAIN", DocumentVersion.R11, trueFlag);
      putVarSince("$PLINEGEN", DocumentVersion.R12, falseFlag);
      putVarSince("$PSLTSCALE", DocumentVersion.R12, trueFlag);
      putVarSince("$TREEDEPTH", DocumentVersion.R12, new ShortValue((short) 70, (short) 3020));
      putVarRange("$PICKSTYLE", DocumentVersion.R13, DocumentVersion.R14, oneFlag);
      putVarSince("$CMLSTYLE", DocumentVersion.R13, new KeywordValue((short) 2, "Standard"));
      putVarSince("$CMLJUST", DocumentVersion.R13, zeroFlag);
      putVarSplit("$CMLSCALE", DocumentVersion.R13, new DoubleTag((short) 40, 1.0), new DoubleTag((short) 40, 20.0));
      putVarSince("$PROXYGRAPHICS", DocumentVersion.R13, oneFlag);
      // $MEASUREMENT is absent before R13 and from R13 is 0 for imperial, 1 for metric drawings.
      // getMeasurement reads 1 as metric and anything else as imperial.
      putVarSplit("$MEASUREMENT", DocumentVersion.R13, zeroFlag, oneFlag);

      putVarSince("$LATITUDE", DocumentVersion.V2007, zeroDouble);
      putVarSince("$LONGITUDE", DocumentVersion.V2007, zeroDouble);
      putVarSince("$NORTHDIRECTION", DocumentVersion.V2007, zeroDouble);

      putVarSince("$CELWEIGHT", DocumentVersion.V2000, new ShortValue((short) 370, (short) -1));
      putVarSince("$ENDCAPS", DocumentVersion.V2000, new ShortValue((short) 280, (short) 0));
      putVarSince("$JOINSTYLE", DocumentVersion.V2000, new ShortValue((short) 280, (short) 0));
      putVarSince("$LWDISPLAY", DocumentVersion.V2000, new BooleanTag((short) 290, false));
      // DimensionUnit ordinals are the stored $INSUNITS codes. getUnits maps the code back, and
      // getUnitScale indexes its table by the unit's ordinal.
      putVarSplit("$INSUNITS", DocumentVersion.V2000, new ShortValue((short) 70, (short) DimensionUnit.Inches.ordinal()),
                  new ShortValue((short) 70, (short) DimensionUnit.Millimeters.ordinal()));
      putVarSince("$HYPERLINKBASE", DocumentVersion.V2000, emptyText);
      putVarSince("$STYLESHEET", DocumentVersion.V2000, emptyText);
      putVarSince("$XEDIT", DocumentVersion.V2000, new BooleanTag((short) 290, true));
      putVarSince("$CEPSNTYPE", DocumentVersion.V2000, new ShortValue((short) 380, (short) 0));
      // The plot style reference starts as an object tag under group 390 created without an
      // object; setCurrentPlotStyle replaces it.
      putVarSince("$CEPSNID", DocumentVersion.V2004, new ObjectTag((short) 390));
      putVarSince("$PSTYLEMODE", DocumentVersion.V2000, new ShortValue((short) 290, (short) 1));
      putVarSince("$FINGERPRINTGUID", DocumentVersion.V2000, emptyName);
      putVarSince("$VERSIONGUID", DocumentVersion.V2000, emptyName);
      putVarSince("$EXTNAMES", DocumentVersion.V2000, new BooleanTag((short) 290, true));
      putVarSince("$PSVPSCALE", DocumentVersion.V2000, zeroDouble);
      putVarSince("$OLESTARTUP", DocumentVersion.V2000, new BooleanTag((short) 290, false));

      // The default $SORTENTS is the mask of all display flags as a byte. getSortEntities also
      // returns all flags when the variable is missing or unreadable.
      putVarSince("$SORTENTS", DocumentVersion.V2004, new ByteValue((short) 280, (short) DisplayFlag.allFlags.getMask().getValue()));
      putVarSince("$INDEXCTL", DocumentVersion.V2004, zeroByte);
      putVarSince("$HIDETEXT", DocumentVersion.V2004, oneByte);
      // $XCLIPFRAME changes type by version. It is a byte 0 under group 280 from V2010 and a false
      // boolean under group 290 from V2004 up to V2010, and is absent earlier. getClipFrame and
      // setClipFrame follow the same split.
      headerVarGroups.put("$XCLIPFRAME", (version, imperialUnits) -> {
         if (version.isAtLeast(DocumentVersion.V2010)) {
            return new VarGroup("$XCLIPFRAME", zeroByte);
         }
         if (version.isAtLeast(DocumentVersion.V2004)) {
            return new VarGroup("$XCLIPFRAME", falseBool);
         }
         return null;
      });
      putVarSince("$HALOGAP", DocumentVersion.V2004, zeroByte);
      putVarSince("$OBSCOLOR", DocumentVersion.V2004, offColorIndex);
      putVarSince("$OBSLTYPE", DocumentVersion.V2004, zeroByte);
      putVarSince("$INTERSECTIONDISPLAY", DocumentVersion.V2004, zeroByte);
      putVarSince("$INTERSECTIONCOLOR", DocumentVersion.V2004, offColorIndex);

      // The current material is an object reference under group 347, set through
      // setCurrentMaterial.
      putVarSince("$CMATERIAL", DocumentVersion.V2007, new ObjectTag((short) 347));

      // dimensions
      putVarSince("$DIMFXLON", DocumentVersion.V2007, falseFlag);
      putVarSince("$DIMTXTDIRECTION", DocumentVersion.V2010, falseFlag);
      putVarSince("$DIMASSOC", DocumentVersion.V2004, new ByteValue((short) 280, (short) AssociativityMode.Associative.ordinal()));
      putVarSince("$DIMFXL", DocumentVersion.V2007, zeroDouble);
      putVarSince("$DIMJOGANG", DocumentVersion.V2007, new DoubleTag((short) 40, 45.0));
      putVarSince("$DIMTFILL", DocumentVersion.V2007, zeroFlag);
      putVarSince("$DIMTFILLCLR", DocumentVersion.V2007, zeroFlag);
      putVarSince("$DIMARCSYM", DocumentVersion.V2007, zeroFlag);
      putVarSince("$DIMLTYPE", DocumentVersion.V2007, new StringValue((short) 6, ""));
      putVarSince("$DIMLTEX1", DocumentVersion.V2007, new StringValue((short) 6, ""));
      putVarSince("$DIMLTEX2", DocumentVersion.V2007, new StringValue((short) 6, ""));

      putVarSince("$PROJECTNAME", DocumentVersion.V2004, emptyText);
   }

   /** Register a variable which exists in all versions. */
   private static void putVar(String name, Tag tag) {
      // A UnitsSelector ignores the version, so the variable is present in every version and for
      // both unit systems.
      headerVarGroups.put(name, new UnitsSelector(new VarGroup(name, tag)));
   }

   /** Register a variable which exists in all versions, with different defaults for imperial and metric units. */
   private static void putVarVersions(String name, Tag tagImperial, Tag tagMetric) {
      headerVarGroups.put(name, new UnitsSelector(new VarGroup(name, tagImperial), new VarGroup(name, tagMetric)));
   }

   /** Register a variable which exists from {@code since} up to and including {@code upto}. */
   private static void putVarRange(String name, DocumentVersion since, DocumentVersion upto, Tag tag) {
      headerVarGroups.put(name, new VersionRangeSelector(since, upto, new VarGroup(name, tag)));
   }

   /** Register a variable which exists since the given version. */
   private static void putVarSince(String name, DocumentVersion since, Tag tag) {
      // The before group is null, so below since the selector yields null and create leaves the
      // variable out.
      headerVarGroups.put(name, new SinceVersionSelector(since, null, new VarGroup(name, tag)));
   }

   /** Register a variable which exists since the given version, with different defaults for imperial and metric units. */
   private static void putVarSplit(String name, DocumentVersion since, Tag tagImperial, Tag tagMetric) {
      // The four-group constructor is given null for both before groups, so the variable is absent
      // below since and chooses by unit system from since on.
      headerVarGroups.put(name, new SinceVersionSelector(since, null, null, new VarGroup(name, tagImperial), new VarGroup(name, tagMetric)));
   }

   /** Register a variable which only exists before the given version. */
   private static void putVarBefore(String name, DocumentVersion before, Tag tag) {
      // The after group is null, so from the given version on the selector yields null and the
      // variable disappears.
      headerVarGroups.put(name, new SinceVersionSelector(before, new VarGroup(name, tag), null));
   }

   /** Register a date variable which is initialized with the current date. */
   private static void putComputedVar(String name, DocumentVersion since) {
      // Only the name is kept; the date is taken when the selector is asked, not when it is
      // registered.
      headerVarGroups.put(name, new CurrentDateSelector(name));
   }

   /**
    * Builds the header of a new drawing. $ACADVER goes in first, then each registered selector is
    * asked, in table order, for the group matching the version and the unit system of the options,
    * and non-null groups are appended. After that the code page is taken from the options, the
    * hand seed is set to 256 and the header is marked as defaults.
    */
   static HeaderVariables create(Drawing drawing, DocumentVersion version, DrawingOptions drawingOptions) {
      HeaderVariables header = new HeaderVariables(drawing);
      boolean imperialUnits = drawingOptions.getUnits() == DrawingOptions.UnitSystem.Imperial;
      // initVariable resets the version field to null, so the direct assignment on the next line
      // must come after this call. Otherwise the next getVersion would parse $ACADVER again.
      header.initVariable("$ACADVER", new StringValue((short) 1, version.toString()));
      header.version = version;
      for (Map.Entry<String, VarGroupSelector> entry : headerVarGroups.entrySet()) {
         VarGroup varGroup = entry.getValue().getVarGroup(version, imperialUnits);
         // A null group means the variable does not exist for this version and unit system, so it
         // is left out of the header.
         if (varGroup != null) {
            header.put(varGroup);
         }
      }
      // Overwriting the existing key keeps $DWGCODEPAGE at its registered position in the output
      // order. Before R12 the variable does not exist and nothing is added.
      if (existsInVersion("$DWGCODEPAGE", version)) {
         header.setValue("$DWGCODEPAGE", new StringValue((short) 3, drawingOptions.getEncoding().getCodePageName()));
      }
      // The seed is stored as hex text, so 256 becomes "100". getHandSeed reads it back through
      // Handle.parseHandle.
      header.setHandSeed(256L);
      // With the flag set, usesDefaults reports true even though the map is full.
      header.defaults = true;
      return header;
   }

   /**
    * Starts with no variables and no version. Either create fills it, or readSection reads it from
    * a file.
    */
   HeaderVariables(Drawing drawing) {
      super(drawing, "HEADER");
      variables = new LinkedHashMap<>();
   }

   /**
    * Reads tags until ENDSEC. A group 9 tag names a variable, groups 10, 20 and 30 are gathered
    * into one pending point, and every other tag is stored as the current variable's value. A
    * pending point is stored when the next name or ENDSEC arrives: as a 3D point if a Z was seen,
    * as a 2D point if only Y was, otherwise as a single real under group 10. For example, 9
    * $LIMMAX, 10 420, 20 297, then 9 gives a 2D point (420, 297).
    */
   @Override
   void readSection(SectionReader reader) throws DocumentException {
      // Tags met before the first group 9 are stored under this empty name.
      String name = "";
      Point3D point = null;
      boolean hasY = false;
      boolean hasZ = false;
      Context context = getContext();
      while (true) {
         Tag tag = reader.readTag();
         switch (tag.getGroupCode()) {
            // Group 0 either ends the section or is unexpected inside the header.
            case 0:
               {
                  if ("ENDSEC".equals(tag.getValueString())) {
                     // The last variable's point is never followed by another group 9, so it is
                     // stored here before returning.
                     if (point != null) {
                        if (hasZ) {
                           storeRaw(name, new Point3DValue((short) 10, point));
                        } else if (hasY) {
                           storeRaw(name, new PointValue((short) 10, point.x, point.y));
                        } else {
                           storeRaw(name, new DoubleTag((short) 10, point.x));
                        }
                     }
                     return;
                  }
                  int lineOffset = 0;
                  // When the context has the GerberRepair property and the tag is SECTION, one tag
                  // is read ahead. If it is group 2 HEADER, the repeated section start is skipped
                  // and reading continues. Otherwise the reported line is reduced by 2 to account
                  // for the tag read ahead.
                  if (getContext().getProperties().get("GerberRepair") != null && "SECTION".equals(tag.getValueString())) {
                     // tolerate a duplicated HEADER section start
                     reader.next();
                     if (reader.getGroupCode() == 2 && "HEADER".equals(reader.getStringValue())) {
                        continue;
                     }
                     lineOffset = 2;
                  }
                  // Any other group 0 value inside the header aborts reading with its value and
                  // line number.
                  throw new DocumentException("err!InHeader", tag.getValueString(), reader.getLineNumber() - lineOffset);
               }
            // Group 1 values are stored. For $ACADVER, the cached version is dropped and derived
            // again with the context, so an unknown or too new version is reported. The reader is
            // then switched to that version for the tags that follow.
            case 1:
               storeRaw(name, tag);
               if (name.equals("$ACADVER")) {
                  context.info("   $ACADVER=" + tag.getValueString());
                  version = null;
                  reader.setVersion(determineVersion(context));
               }
               continue;
            // For $DWGCODEPAGE, the cached encoding is dropped and looked up again. A fixed
            // six-byte probe is then decoded with it; if the decoder answers with the
            // unsupported-encoding marker, the cache is forced to the fallback encoding. The
            // warning is issued when the lookup itself returned the fallback encoding.
            case 3:
               storeRaw(name, tag);
               if (name.equals("$DWGCODEPAGE")) {
                  context.info("   $DWGCODEPAGE=" + tag.getValueString());
                  codePageCache = null;
                  ByteEncoding encoding = getCodePage();
                  if (encoding != ByteEncoding.FALLBACK
                      && "?<UNSUPPORTED ENCODING>?".equals(encoding.getDecoder().decode(new byte[]{69, 78, 68, 83, 69, 70}, 0, 6))) {
                     codePageCache = ByteEncoding.FALLBACK;
                  }
                  if (encoding == ByteEncoding.FALLBACK) {
                     context.warn("err!UnsupportedCodepage", tag.getValueString(), String.valueOf(reader.getLineNumber()));
                  }
               }
               continue;
            // The previous variable's gathered point is stored before the new name is taken, and
            // the point state is cleared. This keeps the coordinates of different variables from
            // mixing.
            case 9:
               if (point != null) {
                  if (hasZ) {
                     storeRaw(name, new Point3DValue((short) 10, point));
                  } else if (hasY) {
                     storeRaw(name, new PointValue((short) 10, point.x, point.y));
                  } else {
                     storeRaw(name, new DoubleTag((short) 10, point.x));
                  }
                  point = null;
                  hasY = false;
                  hasZ = false;
               }
               name = tag.getValueString();
               continue;
            // Coordinates are read as doubles from the reader, not from the tag. The point is
            // created on first use, and hasY and hasZ record which axes appeared, so a lone 10
            // yields a single real value.
            case 10:
               if (point == null) {
                  point = new Point3D();
               }
               point.x = reader.getDoubleValue();
               continue;
            case 20:
               if (point == null) {
                  point = new Point3D();
               }
               hasY = true;
               point.y = reader.getDoubleValue();
               continue;
            case 30:
               if (point == null) {
                  point = new Point3D();
               }
               hasZ = true;
               point.z = reader.getDoubleValue();
               continue;
            // Reals, shorts and every other group code are stored unchanged as the current
            // variable's value. A later tag for the same name replaces the earlier one.
            case 40:
               storeRaw(name, tag);
               continue;
            case 70:
               storeRaw(name, tag);
               continue;
            default:
               storeRaw(name, tag);
               continue;
         }
      }
   }

   /**
    * Unicode-only versions report UNICODE without consulting $DWGCODEPAGE. Older versions map the
    * stored code page name, with unknown names giving FALLBACK. The result stays cached until
    * $DWGCODEPAGE is reinitialized, read again or changed through setCodePage; set alone does not
    * refresh it.
    */
   public ByteEncoding getCodePage() {
      if (codePageCache == null) {
         if (getVersion().isAtLeast(DocumentVersion.UNICODE_ONLY)) {
            codePageCache = ByteEncoding.UNICODE;
         } else {
            codePageCache = getEncoding(getString("$DWGCODEPAGE"));
         }
      }
      return codePageCache;
   }

   /**
    * The name is always written to $DWGCODEPAGE. The cache is updated only below the Unicode-only
    * version, because getCodePage reports UNICODE for those versions anyway.
    */
   public void setCodePage(ByteEncoding codePage) {
      set("$DWGCODEPAGE", new StringValue((short) 3, codePage.getCodePageName()));
      if (!getVersion().isAtLeast(DocumentVersion.UNICODE_ONLY)) {
         this.codePageCache = codePage;
      }
   }

   /**
    * Unknown code page names map to FALLBACK rather than failing.
    */
   public static ByteEncoding getEncoding(String codePageName) {
      return ByteEncoding.byCodePageName(codePageName, ByteEncoding.FALLBACK);
   }

   /**
    * Model and paper limits are stored as 2D points under group 10.
    */
   public void setLimitsMin(PlanePoint point) {
      set("$LIMMIN", new PointValue((short) 10, point));
   }

   public void setLimitsMax(PlanePoint point) {
      set("$LIMMAX", new PointValue((short) 10, point));
   }

   public void setPaperLimitsMin(PlanePoint point) {
      set("$PLIMMIN", new PointValue((short) 10, point));
   }

   public void setPaperLimitsMax(PlanePoint point) {
      set("$PLIMMAX", new PointValue((short) 10, point));
   }

   /**
    * On/off setters go through setFlag and store the shared 0/1 short under group 70.
    */
   public void setOrthoMode(boolean on) {
      setFlag("$ORTHOMODE", on);
   }

   public void setRegenMode(boolean on) {
      setFlag("$REGENMODE", on);
   }

   /**
    * The present tag answers through its own getBoolean. A missing $FILLMODE counts as on, which
    * matches the registered default.
    */
   public boolean isFillMode() {
      return getBoolean("$FILLMODE", true);
   }

   public void setFillMode(boolean on) {
      setFlag("$FILLMODE", on);
   }

   public void setQuickTextMode(boolean on) {
      setFlag("$QTEXTMODE", on);
   }

   public void setMirrorText(boolean on) {
      setFlag("$MIRRTEXT", on);
   }

   /**
    * A missing $LTSCALE reads 1.0. A tag that is not a real is logged and also reads 1.0.
    */
   public double getLineTypeScale() {
      return lookupDouble("$LTSCALE", 1.0);
   }

   /**
    * Returns the line type that new entities get ($CELTYPE); a name the drawing does not know
    * counts as "ByLayer", the variable's default.
    */
   public LineTypeRef getDefaultLineType() {
      // The name lookup normalizes through getTag. A null name skips the table lookup, and a name
      // the document cannot resolve falls back to ByLayer.
      String name = lookupString("$CELTYPE");
      TextStyle lineType = name != null ? getDocument().getLineType(name) : null;
      return lineType != null ? lineType : LineTypeRef.BY_LAYER;
   }

   public void setLineTypeScale(double scale) {
      set("$LTSCALE", new DoubleTag((short) 40, scale));
   }

   public void setPaperSpaceLineTypeScaling(boolean on) {
      setFlag("$PSLTSCALE", on);
   }

   /**
    * Stores the enum ordinal, so the order of the DimVisibilityMode constants is the on-file code.
    */
   public void setDragMode(DimVisibilityMode mode) {
      set("$DRAGMODE", new ShortValue((short) 70, (short) mode.ordinal()));
   }

   /**
    * The selected modes are stored as their bit mask, narrowed to a short.
    */
   public void setObjectSnapMode(Iterables<ObjectSnapMode> modes) {
      set("$OSMODE", new ShortValue((short) 70, (short) modes.getMask().getValue()));
   }

   /**
    * A missing $ATTMODE reads as index 1. A stored code outside the enum's range is logged and
    * also gives index 1.
    */
   public AttributeDisplayMode getAttributeMode() {
      return getEnum("$ATTMODE", AttributeDisplayMode.values(), 1);
   }

   public void setAttributeMode(AttributeDisplayMode mode) {
      set("$ATTMODE", new ShortValue((short) 70, (short) mode.ordinal()));
   }

   public void setTextSize(double size) {
      set("$TEXTSIZE", new DoubleTag((short) 40, size));
   }

   public void setTraceWidth(double width) {
      set("$TRACEWID", new DoubleTag((short) 40, width));
   }

   /**
    * The style's reference count is raised before its name is stored; the header keeps only the
    * name, not the record.
    */
   public void setTextStyle(TextStyle textStyle) {
      addReference((SymbolTableRecordBase<?>) textStyle);
      set("$TEXTSTYLE", new StringValue((short) 7, textStyle.getName()));
   }

   /**
    * Same pattern as setTextStyle: count the reference, then store the name, here under group 8.
    */
   public void setCurrentLayer(Layer layer) {
      addReference((SymbolTableRecordBase<?>) layer);
      set("$CLAYER", new StringValue((short) 8, layer.getName()));
   }

   public void setCurrentLineType(TextStyle lineType) {
      addReference((SymbolTableRecordBase<?>) lineType);
      set("$CELTYPE", new StringValue((short) 6, lineType.getName()));
   }

   /**
    * Stored under group 62; the registered default is 256.
    */
   public void setCurrentColor(short color) {
      set("$CECOLOR", new ShortValue((short) 62, color));
   }

   public void setCurrentLineTypeScale(double scale) {
      set("$CELTSCALE", new DoubleTag((short) 40, scale));
   }

   /**
    * Uses the mode's own code, not its ordinal.
    */
   public void setDeleteObjects(DeleteObjectsMode mode) {
      set("$DELOBJ", new ShortValue((short) 70, mode.getCode()));
   }

   public void setDisplaySilhouette(boolean on) {
      setFlag("$DISPSILH", on);
   }

   public void setLinearUnits(LinearUnitFormat format) {
      set("$LUNITS", new ShortValue((short) 70, format.getCode()));
   }

   /**
    * Accepts 0 to 8 inclusive. For example, 9 or -1 throws IllegalArgumentException and leaves
    * $LUPREC unchanged.
    */
   public void setLinearPrecision(short precision) {
      if (precision >= 0 && precision <= 8) {
         set("$LUPREC", new ShortValue((short) 70, precision));
         return;
      }
      throw new IllegalArgumentException("precision has to be between 0 and 8");
   }

   public void setSketchIncrement(double increment) {
      set("$SKETCHINC", new DoubleTag((short) 40, increment));
   }

   public void setFilletRadius(double radius) {
      set("$FILLETRAD", new DoubleTag((short) 40, radius));
   }

   public void setAngularUnits(AngularUnit unit) {
      set("$AUNITS", new ShortValue((short) 70, (short) unit.ordinal()));
   }

   /**
    * Same 0..8 rule as setLinearPrecision, applied to $AUPREC.
    */
   public void setAngularPrecision(short precision) {
      if (precision >= 0 && precision <= 8) {
         set("$AUPREC", new ShortValue((short) 70, precision));
         return;
      }
      throw new IllegalArgumentException("precision has to be between 0 and 8");
   }

   public void setMenu(String menu) {
      set("$MENU", new StringValue((short) 1, menu));
   }

   public void setElevation(double elevation) {
      set("$ELEVATION", new DoubleTag((short) 40, elevation));
   }

   public void setPaperElevation(double elevation) {
      set("$PELEVATION", new DoubleTag((short) 40, elevation));
   }

   public void setThickness(double thickness) {
      set("$THICKNESS", new DoubleTag((short) 40, thickness));
   }

   public void setLimitCheck(boolean on) {
      setFlag("$LIMCHECK", on);
   }

   public void setBlipMode(boolean on) {
      setFlag("$BLIPMODE", on);
   }

   public void setChamferA(double distance) {
      set("$CHAMFERA", new DoubleTag((short) 40, distance));
   }

   public void setChamferB(double distance) {
      set("$CHAMFERB", new DoubleTag((short) 40, distance));
   }

   public void setChamferC(double length) {
      set("$CHAMFERC", new DoubleTag((short) 40, length));
   }

   /**
    * The angle is stored in radians under group 40. $ANGBASE, by contrast, stores its radians
    * under group 50.
    */
   public void setChamferAngle(Angle angle) {
      set("$CHAMFERD", new DoubleTag((short) 40, angle.getRadians()));
   }

   public void setSketchPolylines(boolean on) {
      setFlag("$SKPOLY", on);
   }

   /**
    * A missing or zero $TDCREATE yields null. Any other value is converted from a Julian day, so a
    * stored 0.0 cannot be told apart from no date.
    */
   @Override
   public Date getCreationDate() {
      double julianDate = lookupDouble("$TDCREATE", 0.0);
      return julianDate == 0.0 ? null : JulianDate.fromJulianDay(julianDate);
   }

   /**
    * The date is stored as a Julian day under group 40, the form getCreationDate reads back.
    */
   public void setCreationDate(Date date) {
      double julianDate = JulianDate.toJulianDay(date);
      set("$TDCREATE", new DoubleTag((short) 40, julianDate));
   }

   @Override
   public Date getUpdateDate() {
      // Same zero-means-none rule as getCreationDate, applied to $TDUPDATE.
      double julianDate = lookupDouble("$TDUPDATE", 0.0);
      return julianDate == 0.0 ? null : JulianDate.fromJulianDay(julianDate);
   }

   public void setUpdateDate(Date date) {
      double julianDate = JulianDate.toJulianDay(date);
      set("$TDUPDATE", new DoubleTag((short) 40, julianDate));
   }

   /**
    * 8.64E07 is the number of milliseconds in a day. For example, 0.5 days gives 43,200,000 ms,
    * rounded to the nearest millisecond.
    */
   @Override
   public long getEditingTimeMillis() {
      // editing time is stored in days
      return Math.round(getEditingTime() * 8.64E07);
   }

   /**
    * A missing $TDINDWG reads 0.0 days.
    */
   public double getEditingTime() {
      return lookupDouble("$TDINDWG", 0.0);
   }

   public void setEditingTime(double days) {
      set("$TDINDWG", new DoubleTag((short) 40, days));
   }

   public void setUserTimer(double days) {
      set("$TDUSRTIMER", new DoubleTag((short) 40, days));
   }

   public void setUserTimerOn(boolean on) {
      setFlag("$USRTIMER", on);
   }

   public void setAngleBase(Angle angle) {
      set("$ANGBASE", new DoubleTag((short) 50, angle.getRadians()));
   }

   /**
    * Passing true (clockwise) stores 1, false stores 0.
    */
   public void setAngleDirection(boolean clockwise) {
      setFlag("$ANGDIR", clockwise);
   }

   /**
    * A missing $PDMODE reads code 0 before the code is mapped through fromCode.
    */
   public PointDisplayMode getPointDisplayMode() {
      return PointDisplayMode.fromCode(getShort("$PDMODE", 0));
   }

   public void setPointDisplayMode(PointDisplayMode mode) {
      set("$PDMODE", new ShortValue((short) 70, mode.getCode()));
   }

   public double getPointDisplaySize() {
      return lookupDouble("$PDSIZE", 0.0);
   }

   public void setPointDisplaySize(double size) {
      set("$PDSIZE", new DoubleTag((short) 40, size));
   }

   public void setPolylineWidth(double width) {
      set("$PLINEWID", new DoubleTag((short) 40, width));
   }

   /**
    * The stored code depends on the header's version, derived through getVersion.
    */
   public void setCoordinateDisplay(CoordinateDisplayMode mode) {
      set("$COORDS", new ShortValue((short) 70, mode.getCode(getVersion())));
   }

   public boolean isSplineFrame() {
      return getBoolean("$SPLFRAME", false);
   }

   public void setSplineFrame(boolean on) {
      setFlag("$SPLFRAME", on);
   }

   /**
    * Bezier is always rejected. Undefined is rejected only in strict mode and otherwise stored.
    * BSpline2 and BSpline3 are stored. Any other type returns without touching $SPLINETYPE.
    */
   public void setSplineType(SplineType type) {
      switch (type) {
         case Undefined:
         case Bezier:
            if (type == SplineType.Undefined && !getContext().isStrict()) {
               break;
            }
            throw new IllegalArgumentException("Not allowed as type: " + type);
         case BSpline2:
         case BSpline3:
            break;
         default:
            return;
      }
      set("$SPLINETYPE", new ShortValue((short) 70, type.getCode()));
   }

   public short getSplineSegments() {
      // A missing $SPLINESEGS reads 8, the registered default.
      return lookupShort("$SPLINESEGS", 8);
   }

   public void setSplineSegments(short segments) {
      set("$SPLINESEGS", new ShortValue((short) 70, segments));
   }

   public void setAttributeDialog(boolean on) {
      setFlag("$ATTDIA", on);
   }

   public void setAttributeRequest(boolean on) {
      setFlag("$ATTREQ", on);
   }

   public void setSurfaceTab1(short density) {
      set("$SURFTAB1", new ShortValue((short) 70, density));
   }

   public void setSurfaceTab2(short density) {
      set("$SURFTAB2", new ShortValue((short) 70, density));
   }

   /**
    * Unlike setSplineType, Bezier is accepted here. Undefined throws only in strict mode and
    * otherwise falls through to be stored. Any other type is ignored.
    */
   public void setSurfaceType(SplineType type) {
      switch (type) {
         case Undefined:
            if (getContext().isStrict()) {
               throw new IllegalArgumentException("Not allowed as type: " + type);
            }
            // fall through
         case Bezier:
         case BSpline2:
         case BSpline3:
            set("$SURFTYPE", new ShortValue((short) 70, type.getCode()));
            break;
         default:
            break;
      }
   }

   /**
    * A missing $SURFU reads the registered surface density of 6.
    */
   public short getSurfaceU() {
      return lookupShort("$SURFU", surfaceDensity.getShort());
   }

   public void setSurfaceU(short density) {
      set("$SURFU", new ShortValue((short) 70, density));
   }

   public short getSurfaceV() {
      return lookupShort("$SURFV", surfaceDensity.getShort());
   }

   public void setSurfaceV(short density) {
      set("$SURFV", new ShortValue((short) 70, density));
   }

   /**
    * Counts a reference from the header to a table record; {@code null} is ignored.
    */
   private static void addReference(SymbolTableRecordBase<?> record) {
      if (record != null) {
         record.addReference();
      }
   }

   /**
    * A null record stores the empty name and counts no reference.
    */
   public void setUcs(UcsRecord ucs) {
      String name;
      if (ucs == null) {
         name = "";
      } else {
         addReference((SymbolTableRecordBase<?>) ucs);
         name = ucs.getName();
      }
      set("$UCSNAME", new StringValue((short) 2, name));
   }

   public void setUcsOrigin(Point3D origin) {
      set("$UCSORG", new Point3DValue((short) 10, origin));
   }

   public void setUcsXDir(Vector3D direction) {
      set("$UCSXDIR", new Point3DValue((short) 10, direction));
   }

   public void setUcsYDir(Vector3D direction) {
      set("$UCSYDIR", new Point3DValue((short) 10, direction));
   }

   /**
    * Same null handling as setUcs, for $PUCSNAME.
    */
   public void setPaperUcs(UcsRecord ucs) {
      String name;
      if (ucs == null) {
         name = "";
      } else {
         addReference((SymbolTableRecordBase<?>) ucs);
         name = ucs.getName();
      }
      set("$PUCSNAME", new StringValue((short) 2, name));
   }

   public void setPaperUcsOrigin(Point3D origin) {
      set("$PUCSORG", new Point3DValue((short) 10, origin));
   }

   public void setPaperUcsXDir(Vector3D direction) {
      set("$PUCSXDIR", new Point3DValue((short) 10, direction));
   }

   public void setPaperUcsYDir(Vector3D direction) {
      set("$PUCSYDIR", new Point3DValue((short) 10, direction));
   }

   public void setUserInt1(short value) {
      set("$USERI1", new ShortValue((short) 70, value));
   }

   public void setUserInt2(short value) {
      set("$USERI2", new ShortValue((short) 70, value));
   }

   public void setUserInt3(short value) {
      set("$USERI3", new ShortValue((short) 70, value));
   }

   public void setUserInt4(short value) {
      set("$USERI4", new ShortValue((short) 70, value));
   }

   public void setUserInt5(short value) {
      set("$USERI5", new ShortValue((short) 70, value));
   }

   public void setUserReal1(double value) {
      set("$USERR1", new DoubleTag((short) 40, value));
   }

   public void setUserReal2(double value) {
      set("$USERR2", new DoubleTag((short) 40, value));
   }

   public void setUserReal3(double value) {
      set("$USERR3", new DoubleTag((short) 40, value));
   }

   public void setUserReal4(double value) {
      set("$USERR4", new DoubleTag((short) 40, value));
   }

   public void setUserReal5(double value) {
      set("$USERR5", new DoubleTag((short) 40, value));
   }

   public void setWorldView(boolean on) {
      setFlag("$WORLDVIEW", on);
   }

   public void setShadeEdge(ShadingMode mode) {
      set("$SHADEDGE", new ShortValue((short) 70, (short) mode.ordinal()));
   }

   /**
    * The value is clamped to 0..100 before storing. For example, 150 stores 100 and -5 stores 0.
    */
   public void setShadeDiffuse(int percent) {
      if (percent < 0) {
         percent = 0;
      } else if (percent > 100) {
         percent = 100;
      }
      set("$SHADEDIF", new ShortValue((short) 70, (short) percent));
   }

   /**
    * The count is stored as given, with no range check.
    */
   public void setMaxActiveViewports(short count) {
      set("$MAXACTVP", new ShortValue((short) 70, count));
   }

   public void setUnitMode(UnitDisplayMode mode) {
      set("$UNITMODE", new ShortValue((short) 70, (short) mode.ordinal()));
   }

   public void setVisRetain(boolean on) {
      setFlag("$VISRETAIN", on);
   }

   public void setPolylineLineTypeGeneration(boolean on) {
      setFlag("$PLINEGEN", on);
   }

   public void setTreeDepth(short depth) {
      set("$TREEDEPTH", new ShortValue((short) 70, depth));
   }

   /**
    * The selected flags are stored as their bit mask, narrowed to a short.
    */
   public void setPickStyle(Iterables<PickStyleFlag> flags) {
      set("$PICKSTYLE", new ShortValue((short) 70, (short) flags.getMask().getValue()));
   }

   /**
    * Stored as a keyword under group 2, the same form as the registered default "Standard".
    */
   public void setMultiLineStyle(MLineStyle style) {
      set("$CMLSTYLE", new KeywordValue((short) 2, style.getName()));
   }

   public void setMultiLineJustification(MultiLineJustification justification) {
      set("$CMLJUST", new ShortValue((short) 70, (short) justification.ordinal()));
   }

   public void setMultiLineScale(double scale) {
      set("$CMLSCALE", new DoubleTag((short) 40, scale));
   }

   public void setProxyGraphics(ProxyGraphicsMode mode) {
      set("$PROXYGRAPHICS", new ShortValue((short) 70, (short) mode.ordinal()));
   }

   public void setAssociativeDimensions(boolean on) {
      setFlag(dimAso, on);
   }

   /**
    * Reads the stored short as an index into values. The assertion checks the default when
    * assertions are enabled. A stored index outside the array is logged and replaced by the
    * default, so a bad file value cannot cause an out-of-bounds access, and a tag that is not a
    * short is also turned into the default by lookupShort.
    */
   private <T extends Enum<T>> T getEnum(String name, T[] values, int defaultIndex) {
      assert defaultIndex >= 0 && defaultIndex < values.length;
      int index = lookupShort(name, defaultIndex);
      if (index < 0 || index >= values.length) {
         Debug.warn("Index for %0 is outside of possible range: %1", name, index);
         index = defaultIndex;
      }
      return values[index];
   }

   /**
    * Stores a value read from the file under the name exactly as read. A repeated name replaces
    * the earlier value but keeps its first position in output order.
    */
   private void storeRaw(String name, Tag tag) {
      VarGroup varGroup = new VarGroup(name, tag);
      variables.put(name, varGroup);
   }

   /** Make sure the name starts with the dollar prefix and is upper case. */
   private static String normalizeName(String name) {
      // Both branches upper-case the name. For example, "textsize" becomes "$TEXTSIZE" and
      // "$dimtxt" becomes "$DIMTXT".
      if (!name.startsWith(dollarPrefix)) {
         return dollarPrefix + name.toUpperCase();
      }
      return name.toUpperCase();
   }

   /**
    * VarGroup normalizes the name, and put stores the entry under that normalized key. An existing
    * key keeps its output position; a new one is appended at the end of the section.
    */
   public void set(String name, Tag tag) {
      put(new VarGroup(name, tag));
   }

   /**
    * Uses the shared flag instances, so a stored boolean is the short 1 or 0 under group 70.
    */
   private void setFlag(String name, boolean on) {
      put(new VarGroup(name, on ? trueFlag : falseFlag));
   }

   /**
    * The key is the group's already-normalized name, so callers need not normalize.
    */
   public void put(VarGroup varGroup) {
      String name = varGroup.getName();
      variables.put(name, varGroup);
   }

   public VarGroup getVarGroup(String name) {
      return variables.get(normalizeName(name));
   }

   public String getString(String name) {
      return lookupString(normalizeName(name));
   }

   /**
    * getTag normalizes, so private callers may pass the name with or without the prefix.
    */
   private String lookupString(String name) {
      Tag tag = getTag(name);
      if (tag != null) {
         return tag.getValueString();
      }
      return null;
   }

   /**
    * The int default is narrowed to a short when the variable is missing. For example, 70000 would
    * come back as 4464.
    */
   public short getShort(String name, int defaultValue) {
      return lookupShort(name, defaultValue);
   }

   /**
    * Goes through getValue, which normalizes the name.
    */
   public boolean getBoolean(String name, boolean defaultValue) {
      Tag tag = getValue(name);
      if (tag != null) {
         return tag.getBoolean();
      }
      return defaultValue;
   }

   public double getDouble(String name, double defaultValue) {
      return lookupDouble(name, defaultValue);
   }

   /**
    * Only a ByteValue is accepted. Any other tag type is logged and the default is returned.
    */
   private short lookupByte(String name, int defaultValue) {
      Tag tag = getTag(name);
      if (tag != null) {
         try {
            return ((ByteValue) tag).getShort();
         } catch (ClassCastException e) {
            Debug.error(e);
         }
      }
      return (short) defaultValue;
   }

   /**
    * Only a ShortValue is accepted. Any other tag type is logged and the default is returned.
    */
   private short lookupShort(String name, int defaultValue) {
      Tag tag = getTag(name);
      if (tag != null) {
         try {
            return ((ShortValue) tag).getShort();
         } catch (ClassCastException e) {
            Debug.error(e);
         }
      }
      return (short) defaultValue;
   }

   /**
    * Only a DoubleTag is accepted. This includes the single real that readSection stores under
    * group 10 when only an X coordinate was read. Other tag types are logged and give the default.
    */
   private double lookupDouble(String name, double defaultValue) {
      Tag tag = getTag(name);
      if (tag != null) {
         try {
            return ((DoubleTag) tag).getDouble();
         } catch (ClassCastException e) {
            Debug.error(e);
            return defaultValue;
         }
      }
      return defaultValue;
   }

   /** Get a 3D point, also accepting a stored 2D point. */
   private Point3D lookupPoint(String name) {
      // Tries a 3D tag first, then a 2D tag, which is turned into a Point3D. Anything else, such
      // as the single real readSection stores when only X was read, is logged and yields null, as
      // does a missing variable.
      Tag tag = getTag(name);
      if (tag != null) {
         try {
            return new Point3D(((Point3DValue) tag).getPoint());
         } catch (ClassCastException e) {
            try {
               PlanePoint point = ((PointValue) tag).getPoint();
               return new Point3D(point);
            } catch (ClassCastException e2) {
               Debug.error(e);
               return null;
            }
         }
      }
      return null;
   }

   /**
    * Falls back to the given default when the variable is missing or is not a point.
    */
   public Point3D getPoint(String name, Point3D defaultValue) {
      Point3D point = lookupPoint(name);
      return point == null ? defaultValue : point;
   }

   public String getAcadVersion() {
      return lookupString("$ACADVER");
   }

   /**
    * Both extents getters return null when the variable is missing or is not a point.
    */
   public Point3D getExtentsMax() {
      return lookupPoint("$EXTMAX");
   }

   public Point3D getExtentsMin() {
      return lookupPoint("$EXTMIN");
   }

   /**
    * A missing insertion base reads as a new Point3D.
    */
   public Point3D getInsertionBase() {
      return getPoint("$INSBASE", new Point3D());
   }

   public void setInsertionBase(Point3D point) {
      set("$INSBASE", new Point3DValue((short) 10, point));
   }

   public void setPaperInsertionBase(Point3D point) {
      set("$PINSBASE", new Point3DValue((short) 10, point));
   }

   /**
    * The default -1 marks a missing or unreadable $SORTENTS and yields all flags; any other value
    * is decoded as a mask.
    */
   public Iterables<DisplayFlag> getSortEntities() {
      short bits = lookupByte("$SORTENTS", -1);
      if (bits == -1) {
         return DisplayFlag.allFlags;
      }
      return DisplayFlag.fromMask(bits);
   }

   public void setSortEntities(Iterables<DisplayFlag> flags) {
      set("$SORTENTS", new ByteValue((short) 280, (short) flags.getMask().getValue()));
   }

   /**
    * $TILEMODE 0 means paper space is active. A missing value reads 1, meaning not active.
    */
   public boolean isPaperSpaceActive() {
      return lookupShort("$TILEMODE", 1) == 0;
   }

   /**
    * A weight outside the standard set is only logged; it is still stored.
    */
   public void setCurrentLineWeight(short lineWeight) {
      if (!LineWeights.isStandard(lineWeight)) {
         Debug.warn("Not allowed line weight enum value: %0", lineWeight);
      }
      set("$CELWEIGHT", new ShortValue((short) 370, lineWeight));
   }

   public void setEndCaps(EndCapStyle style) {
      set("$ENDCAPS", new ShortValue((short) 280, (short) style.ordinal()));
   }

   public void setJoinStyle(JoinStyle style) {
      set("$JOINSTYLE", new ShortValue((short) 280, (short) style.ordinal()));
   }

   public boolean isLineWeightDisplay() {
      return getBoolean("$LWDISPLAY", false);
   }

   public void setLineWeightDisplay(boolean on) {
      set("$LWDISPLAY", new BooleanTag((short) 290, on));
   }

   public void setXEdit(boolean on) {
      set("$XEDIT", new BooleanTag((short) 290, on));
   }

   public void setExtendedNames(boolean on) {
      set("$EXTNAMES", new BooleanTag((short) 290, on));
   }

   /**
    * ColorDependent stores 1 and every other mode stores 0, as a short under group 290.
    */
   public void setPlotStyleMode(PlotStyleMode mode) {
      set("$PSTYLEMODE", new ShortValue((short) 290, (short) (mode == PlotStyleMode.ColorDependent ? 1 : 0)));
   }

   public void setOleStartup(boolean on) {
      set("$OLESTARTUP", new BooleanTag((short) 290, on));
   }

   public void setInsertionUnits(DimensionUnit unit) {
      set("$INSUNITS", new ShortValue((short) 70, (short) unit.ordinal()));
   }

   public void setPlotStyleType(PlotStyleType type) {
      set("$CEPSNTYPE", new ShortValue((short) 380, (short) type.ordinal()));
   }

   /**
    * Stores an object reference tag under group 390 through setObjectReference.
    */
   public void setCurrentPlotStyle(DbObject<?> plotStyle) {
      setObjectReference("$CEPSNID", (short) 390, plotStyle);
   }

   /**
    * Returns the group's tag, which for a VersionDependentVarGroup depends on the header's
    * version.
    */
   public Tag getTag(String name) {
      VarGroup varGroup = variables.get(normalizeName(name));
      return varGroup != null ? varGroup.getTag() : null;
   }

   /**
    * Inserts or replaces a variable and drops the cache derived from it, so the next getCodePage
    * or getVersion recomputes from the new value. set and put leave these caches alone.
    */
   public void initVariable(String name, Tag tag) {
      String normalizedName = normalizeName(name);
      VarGroup varGroup = new VarGroup(normalizedName, tag);
      variables.put(normalizedName, varGroup);
      if (normalizedName.equals("$DWGCODEPAGE")) {
         codePageCache = null;
      } else if (normalizedName.equals("$ACADVER")) {
         version = null;
      }
   }

   public boolean isUnicodeVersion() {
      return getVersion().isUnicode();
   }

   /**
    * Passes no context, so an unknown or too new $ACADVER is resolved without any message.
    * readSection calls determineVersion with the context to get the messages.
    */
   public DocumentVersion getVersion() {
      return determineVersion(null);
   }

   /**
    * The format version is the header's version.
    */
   @Override
   public DocumentVersion getFormatVersion() {
      return getVersion();
   }

   /**
    * The int is narrowed to a short before being stored under group 70.
    */
   public void setMaintenanceVersion(int maintenanceVersion) {
      set("$ACADMAINTVER", new ShortValue((short) 70, (short) maintenanceVersion));
   }

   /** Determine the version from $ACADVER if not yet known, optionally reporting to the context. */
   private DocumentVersion determineVersion(Context context) {
      // Parses only when no version is cached. An unparsable $ACADVER becomes R12 with a warning.
      // A synthetic version is kept but warned about as too new. A known version is reported as
      // info. Messages go out only when a context is given.
      if (version == null) {
         version = DocumentVersion.parse(getAcadVersion());
         if (version == null) {
            version = DocumentVersion.R12;
            if (context != null) {
               context.warn("warnUnknownVersion", getAcadVersion(), version, version.getName());
            }
         } else if (version.isSynthetic()) {
            if (context != null) {
               context.warn("warnVersionTooNew", getAcadVersion(), version, version.getName());
            }
         } else if (context != null) {
            String message = Messages.getMessage("msgVersion", version, version.getName());
            context.info("   " + message);
         }
      }
      return version;
   }

   /**
    * A layout counts as active exactly when paper space is active, that is, when $TILEMODE is 0.
    */
   public boolean isLayoutActive() {
      return isPaperSpaceActive();
   }

   public void setTileMode(boolean on) {
      setFlag("$TILEMODE", on);
   }

   /**
    * Writes the section start, then each variable in map order (group 9 name followed by its value
    * tag), then the section end.
    */
   @Override
   public void writeTo(TrackingWriter writer) {
      writeHeader(writer);
      for (VarGroup varGroup : variables.values()) {
         varGroup.write(writer);
      }
      writeEnd(writer);
   }

   /**
    * Returns null if either bound is missing. Otherwise the builder gets both points only when min
    * ≤ max on every axis. With the registered defaults (1E20 against -1E20) that test fails and an
    * empty builder is returned.
    */
   public Bounds3D getExtents() {
      Point3D min = getExtentsMin();
      Point3D max = getExtentsMax();
      if (min != null && max != null) {
         Bounds3DBuilder bounds = new Bounds3DBuilder();
         if (min.getX() <= max.getX() && min.getY() <= max.getY() && min.getZ() <= max.getZ()) {
            bounds.add(min);
            bounds.add(max);
         }
         return bounds;
      }
      return null;
   }

   /**
    * Invalid bounds restore the inverted defaults, which getExtents then reads back as empty.
    */
   public void setExtents(Bounds3D bounds) {
      if (bounds.isValid()) {
         set("$EXTMIN", new Point3DValue((short) 10, bounds.getMinimum()));
         set("$EXTMAX", new Point3DValue((short) 10, bounds.getMaximum()));
      } else {
         set("$EXTMIN", extentsMinDefault);
         set("$EXTMAX", extentsMaxDefault);
      }
   }

   public void setPaperLimitCheck(boolean on) {
      setFlag("$PLIMCHECK", on);
   }

   /**
    * Invalid paper bounds set both corners to the origin default, not to the inverted pair used
    * for model extents.
    */
   public void setPaperExtents(Bounds3D bounds) {
      if (bounds.isValid()) {
         set("$PEXTMIN", new Point3DValue((short) 10, bounds.getMinimum()));
         set("$PEXTMAX", new Point3DValue((short) 10, bounds.getMaximum()));
      } else {
         set("$PEXTMIN", originDefault);
         set("$PEXTMAX", originDefault);
      }
   }

   /**
    * A missing $HANDSEED reads 0. Otherwise the text is parsed by Handle.parseHandle; setHandSeed
    * writes it as lower-case hex through Long.toString.
    */
   public long getHandSeed() {
      String handSeed = getString("$HANDSEED");
      if (handSeed == null) {
         return 0L;
      }
      return Handle.parseHandle(handSeed);
   }

   public void setHandSeed(long handSeed) {
      set("$HANDSEED", new StringValue((short) 5, Long.toString(handSeed, 16)));
   }

   /**
    * Tells whether the header belongs to a version with objects and classes (R13 or later).
    */
   public boolean isExtendedVersion() {
      return getVersion().isR13OrLater();
   }

   /**
    * Tells whether the header holds only defaults: it was created for a new drawing or has no
    * variables at all.
    */
   public boolean usesDefaults() {
      return defaults || variables.isEmpty();
   }

   /**
    * Returns the drawing units from $INSUNITS, unitless when missing or unknown.
    */
   public DimensionUnit getUnits() {
      return DimensionUnit.fromCodeOrDefault(lookupShort("$INSUNITS", 0), DimensionUnit.Unitless);
   }

   /**
    * Returns the unit system from $MEASUREMENT: 1 is metric, anything else imperial.
    */
   public DrawingOptions.UnitSystem getMeasurement() {
      return lookupShort("$MEASUREMENT", 0) == 1 ? DrawingOptions.UnitSystem.Metric : DrawingOptions.UnitSystem.Imperial;
   }

   /**
    * Returns the size of one drawing unit in millimetres; 1 for unitless drawings.
    */
   public double getUnitScale() {
      // Indexes the millimetre table by the unit's ordinal. For example, an ordinal of 1 reads
      // 25.4, so multiplying drawing coordinates by 25.4 gives millimetres. The table needs an
      // entry for every DimensionUnit constant.
      return MM_PER_UNIT[getUnits().ordinal()];
   }

   public void setShowDimensionsWhileDragging(boolean on) {
      setFlag(dimSho, on);
   }

   /**
    * A null style stores "*UNNAMED" and counts no reference; otherwise the style's reference count
    * is raised before its name is stored.
    */
   public void setDimensionStyle(DimStyle style) {
      String name;
      if (style != null) {
         addReference((SymbolTableRecordBase<?>) style);
         name = style.getName();
      } else {
         name = "*UNNAMED";
      }
      set(dimStyle, new StringValue((short) 2, name));
   }

   /**
    * Empty and missing titles both give null. The same empty-to-null rule holds for subject,
    * author, keywords, comments, last-saved-by and both GUIDs below.
    */
   @Override
   public String getTitle() {
      String title = lookupString("$TITLE");
      if (title != null && !title.isEmpty()) {
         return title;
      }
      return null;
   }

   public void setTitle(String title) {
      set("$TITLE", new StringValue((short) 1, title));
   }

   @Override
   public String getSubject() {
      // lookupString normalizes, so "SUBJECT" is looked up as $SUBJECT, the name under which
      // setSubject's VarGroup is stored.
      String subject = lookupString("SUBJECT");
      if (subject != null && !subject.isEmpty()) {
         return subject;
      }
      return null;
   }

   public void setSubject(String subject) {
      set("SUBJECT", new StringValue((short) 1, subject));
   }

   @Override
   public String getAuthor() {
      String author = lookupString("$AUTHOR");
      if (author != null && !author.isEmpty()) {
         return author;
      }
      return null;
   }

   public void setAuthor(String author) {
      set("$AUTHOR", new StringValue((short) 1, author));
   }

   @Override
   public String getKeywords() {
      String keywords = lookupString("$KEYWORDS");
      if (keywords != null && !keywords.isEmpty()) {
         return keywords;
      }
      return null;
   }

   public void setKeywords(String keywords) {
      set("$KEYWORDS", new StringValue((short) 1, keywords));
   }

   @Override
   public String getComments() {
      String comments = lookupString("$COMMENTS");
      if (comments != null && !comments.isEmpty()) {
         return comments;
      }
      return null;
   }

   public void setComments(String comments) {
      set("$COMMENTS", new StringValue((short) 1, comments));
   }

   @Override
   public String getLastSavedBy() {
      String lastSavedBy = lookupString("$LASTSAVEDBY");
      if (lastSavedBy != null && !lastSavedBy.isEmpty()) {
         return lastSavedBy;
      }
      return null;
   }

   public void setLastSavedBy(String lastSavedBy) {
      set("$LASTSAVEDBY", new StringValue((short) 1, lastSavedBy));
   }

   @Override
   public String getFingerprintGuid() {
      String guid = lookupString("$FINGERPRINTGUID");
      if (guid != null && !guid.isEmpty()) {
         return guid;
      }
      return null;
   }

   public void setFingerprintGuid(String guid) {
      set("$FINGERPRINTGUID", new StringValue((short) 2, guid));
   }

   @Override
   public String getVersionGuid() {
      String guid = lookupString("$VERSIONGUID");
      if (guid != null && !guid.isEmpty()) {
         return guid;
      }
      return null;
   }

   public void setVersionGuid(String guid) {
      set("$VERSIONGUID", new StringValue((short) 2, guid));
   }

   // ---- document properties kept beside the drawing variables; unset ones give null ----

   /** The header does not know the size of the file, so 0 leaves the file's own size to others. */
   @Override
   public long getFileSize() {
      return 0L;
   }

   /**
    * $CATEGORY, $MANAGER and $COMPANY are not in the registration table. They are present only
    * when read from a file or set explicitly, and empty values give null.
    */
   @Override
   public String getCategory() {
      return lookupNonEmpty("$CATEGORY");
   }

   @Override
   public String getManager() {
      return lookupNonEmpty("$MANAGER");
   }

   @Override
   public String getCompany() {
      return lookupNonEmpty("$COMPANY");
   }

   /** The last update ($TDUPDATE) is the modification date. */
   @Override
   public Date getModificationDate() {
      // The modification date is the update date: null when $TDUPDATE is missing or zero.
      return getUpdateDate();
   }

   /** The editing time in days ($TDINDWG), or null when the header has none. */
   @Override
   public Double getTotalEditTime() {
      // Presence is tested first, so a missing value gives null instead of the 0.0 default of
      // getEditingTime.
      return getTag("$TDINDWG") != null ? getEditingTime() : null;
   }

   @Override
   public Double getRevision() {
      // Null when $REVISIONNUMBER is missing. A present tag that is not a real is logged and reads
      // 0.0.
      return getTag("$REVISIONNUMBER") != null ? lookupDouble("$REVISIONNUMBER", 0.0) : null;
   }

   /** The header keeps no thumbnail angle; it is unset. */
   @Override
   public Angle getThumbnail() {
      return null;
   }

   private String lookupNonEmpty(String name) {
      String value = lookupString(name);
      return value != null && !value.isEmpty() ? value : null;
   }

   @Override
   public Double getLatitude() {
      // containsKey uses the exact key "$LATITUDE", the normalized form under which set and create
      // store it. Null means the variable is absent, for example before V2007.
      return variables.containsKey("$LATITUDE") ? Double.valueOf(getDouble("$LATITUDE", 0.0)) : null;
   }

   public void setLatitude(double latitude) {
      set("$LATITUDE", new DoubleTag((short) 40, latitude));
   }

   @Override
   public Double getLongitude() {
      // Same presence test as getLatitude, for $LONGITUDE.
      return variables.containsKey("$LONGITUDE") ? Double.valueOf(getDouble("$LONGITUDE", 0.0)) : null;
   }

   public void setLongitude(double longitude) {
      set("$LONGITUDE", new DoubleTag((short) 40, longitude));
   }

   @Override
   public Angle getNorthDirection() {
      // The value is stored in degrees both here and in setNorthDirection. Null when the variable
      // is absent.
      if (getValue("$NORTHDIRECTION") != null) {
         return Angle.fromDegrees(getDouble("$NORTHDIRECTION", 0.0));
      }
      return null;
   }

   public void setNorthDirection(Angle direction) {
      set("$NORTHDIRECTION", new DoubleTag((short) 40, direction.getDegrees()));
   }

   /**
    * Stores an object reference to the material under group 347.
    */
   public void setCurrentMaterial(Material material) {
      setObjectReference("$CMATERIAL", (short) 347, material);
   }

   public void setViewportScale(double scale) {
      set("$PSVPSCALE", new DoubleTag((short) 40, scale));
   }

   /**
    * addReference ignores null, and a null record stores the empty name. The same holds for the
    * three UCS reference setters below.
    */
   public void setUcsOrthoReference(UcsRecord ucs) {
      addReference((SymbolTableRecordBase<?>) ucs);
      setValue("$UCSORTHOREF", new StringValue((short) 2, ucs != null ? ucs.getName() : ""));
   }

   public void setPaperUcsOrthoReference(UcsRecord ucs) {
      addReference((SymbolTableRecordBase<?>) ucs);
      setValue("$PUCSORTHOREF", new StringValue((short) 2, ucs != null ? ucs.getName() : ""));
   }

   public void setUcsBase(UcsRecord ucs) {
      addReference((SymbolTableRecordBase<?>) ucs);
      setValue("$UCSBASE", new StringValue((short) 2, ucs != null ? ucs.getName() : ""));
   }

   public void setPaperUcsBase(UcsRecord ucs) {
      addReference((SymbolTableRecordBase<?>) ucs);
      setValue("$PUCSBASE", new StringValue((short) 2, ucs != null ? ucs.getName() : ""));
   }

   /**
    * Stores the ordinal of the ortho view type, so the order of OrthoType constants is the stored
    * code.
    */
   public void setUcsOrthoView(UcsRecord.OrthoType view) {
      setValue("$UCSORTHOVIEW", new ShortValue((short) 70, (short) view.ordinal()));
   }

   public void setPaperUcsOrthoView(UcsRecord.OrthoType view) {
      setValue("$PUCSORTHOVIEW", new ShortValue((short) 70, (short) view.ordinal()));
   }

   /**
    * Each of the twelve origin setters for the orthographic views stores a 3D point under group 10
    * through setPointValue.
    */
   public void setUcsOriginTop(Point3D origin) {
      setPointValue("$UCSORGTOP", origin);
   }

   public void setUcsOriginBottom(Point3D origin) {
      setPointValue("$UCSORGBOTTOM", origin);
   }

   public void setUcsOriginLeft(Point3D origin) {
      setPointValue("$UCSORGLEFT", origin);
   }

   public void setUcsOriginRight(Point3D origin) {
      setPointValue("$UCSORGRIGHT", origin);
   }

   public void setUcsOriginFront(Point3D origin) {
      setPointValue("$UCSORGFRONT", origin);
   }

   public void setUcsOriginBack(Point3D origin) {
      setPointValue("$UCSORGBACK", origin);
   }

   public void setPaperUcsOriginTop(Point3D origin) {
      setPointValue("$PUCSORGTOP", origin);
   }

   public void setPaperUcsOriginBottom(Point3D origin) {
      setPointValue("$PUCSORGBOTTOM", origin);
   }

   public void setPaperUcsOriginLeft(Point3D origin) {
      setPointValue("$PUCSORGLEFT", origin);
   }

   public void setPaperUcsOriginRight(Point3D origin) {
      setPointValue("$PUCSORGRIGHT", origin);
   }

   public void setPaperUcsOriginFront(Point3D origin) {
      setPointValue("$PUCSORGFRONT", origin);
   }

   public void setPaperUcsOriginBack(Point3D origin) {
      setPointValue("$PUCSORGBACK", origin);
   }

   /**
    * Unlike the title getters, an empty hyperlink base is returned as is. Null means the variable
    * is missing.
    */
   @Override
   public String getHyperlinkBase() {
      return getString("$HYPERLINKBASE");
   }

   public void setHyperlinkBase(String hyperlinkBase) {
      setValue("$HYPERLINKBASE", new StringValue((short) 1, hyperlinkBase));
   }

   public void setStyleSheet(String styleSheet) {
      setValue("$STYLESHEET", new StringValue((short) 1, styleSheet));
   }

   @Override
   public String getProjectName() {
      // Like getHyperlinkBase, an empty project name is returned unchanged.
      return getString("$PROJECTNAME");
   }

   public void setProjectName(String projectName) {
      setValue("$PROJECTNAME", new StringValue((short) 1, projectName));
   }

   /**
    * Stores the ordinal of the associativity mode under group 280.
    */
   public void setDimensionAssociativity(AssociativityMode mode) {
      set("$DIMASSOC", new ShortValue((short) 280, (short) mode.ordinal()));
   }

   /**
    * Stores the frame display's ordinal as a byte under group 280.
    */
   public void setObscuredLineType(FrameDisplay display) {
      set("$OBSLTYPE", new ByteValue((short) 280, (short) display.ordinal()));
   }

   /**
    * This derives the version through getVersion(). Before V2010 the
    * value is a boolean (true means Solid); from V2010 on it is a byte code, defaulting to Solid.
    */
   public FrameDisplay getClipFrame() {
      if (getVersion().isAtLeast(DocumentVersion.V2010)) {
         return FrameDisplay.fromCode(lookupByte("$XCLIPFRAME", 1), FrameDisplay.Solid);
      }
      // Before V2010 a missing value counts as true, giving Solid; a stored false gives Off.
      return getBoolean("$XCLIPFRAME", true) ? FrameDisplay.Solid : FrameDisplay.Off;
   }

   /**
    * Stores both encodings in one VersionDependentVarGroup: a boolean under group 290 (true unless
    * Off) for older versions, and the ordinal as a byte under group 280 from V2010 on. The choice
    * is made when the value is read or written, so a later version change still yields the
    * matching form.
    */
   public void setClipFrame(FrameDisplay display) {
      put(new VersionDependentVarGroup("$XCLIPFRAME", DocumentVersion.V2010, new BooleanTag((short) 290, display != FrameDisplay.Off),
                                       new ByteValue((short) 280, (short) display.ordinal())));
   }

   /**
    * Keeps only the low 8 bits. For example, 300 stores 44 and -1 stores 255.
    */
   public void setHaloGap(int gap) {
      set("$HALOGAP", new ShortValue((short) 280, (short) (gap & 0xff)));
   }

   /**
    * Same low-8-bit masking as setHaloGap, stored under group 70.
    */
   public void setObscuredColor(int color) {
      set("$OBSCOLOR", new ShortValue((short) 70, (short) (color & 0xff)));
   }

   /**
    * No masking here: values outside 0..257 become 257, the registered default, so 300 or -1 both
    * store 257.
    */
   public void setIntersectionColor(int color) {
      if (color < 0 || color > 257) {
         color = 257;
      }
      setValue("$INTERSECTIONCOLOR", new ShortValue((short) 70, (short) color));
   }

   public void setIntersectionDisplay(FrameDisplay display) {
      set("$INTERSECTIONDISPLAY", new ByteValue((short) 280, (short) display.ordinal()));
   }

   private void setPointValue(String name, Point3D point) {
      setValue(name, new Point3DValue((short) 10, point));
   }

   /**
    * The tag carries the object under the given group code, for example 390 for the plot style or
    * 347 for the material.
    */
   private void setObjectReference(String name, short groupCode, DbObject<?> object) {
      setValue(name, new ObjectTag(groupCode, object));
   }

   /**
    * Each variable reports one raw property of its name and current value, in output order.
    */
   @Override
   public void collectProperties(Consumer<Property> consumer) {
      for (VarGroup varGroup : variables.values()) {
         varGroup.collectProperties(consumer);
      }
   }

   /**
    * Translates a dimension-style group code into the header variable name valid for this header's
    * version. Codes without a name give null.
    */
   @Override
   public Tag getValue(int groupCode) {
      String name = DimStyle.getNameForCode(getVersion(), groupCode);
      return name != null ? getValue(name) : null;
   }

   /**
    * getVarGroup normalizes the name. A version-dependent group returns the tag for this header's
    * version.
    */
   @Override
   public Tag getValue(String name) {
      VarGroup varGroup = getVarGroup(name);
      return varGroup != null ? varGroup.getTag() : null;
   }

   @Override
   public void setValue(String name, Tag tag) {
      set(name, tag);
   }

   /**
    * Stores only the object's name under the given group code, or the empty string for null,
    * without counting a reference.
    */
   @Override
   public <T extends CopyTarget<T> & NamedEntity> void setValue(String name, short groupCode, T object) {
      set(name, new StringValue(groupCode, object != null ? object.getName() : ""));
   }

   /**
    * Does the given variable exist in the given version?
    */
   public static boolean existsInVersion(String name, DocumentVersion version) {
      // Looks up the selector registered for the normalized name and asks it with the metric flag;
      // a non-null group means the variable exists in that version. Names only read from a file,
      // and not registered, report false.
      String normalizedName = normalizeName(name);
      VarGroupSelector selector = headerVarGroups.get(normalizedName);
      return selector != null && selector.getVarGroup(version, false) != null;
   }

   /**
    * Checks against this header's own version, derived through getVersion.
    */
   public boolean exists(String name) {
      return existsInVersion(name, getVersion());
   }

   /** Selector creating a date variable initialized with the current date. */
   private static class CurrentDateSelector implements VarGroupSelector {
      private final String name;

      public CurrentDateSelector(String name) {
         this.name = name;
      }

      @Override
      public VarGroup getVarGroup(DocumentVersion version, boolean imperialUnits) {
         // Builds a new group holding the current Julian day on every call, whatever the version
         // or unit system.
         return new VarGroup(name, new DoubleTag((short) 40, JulianDate.currentJulianDay()));
      }
   }

   /** Selector for variables existing from one version up to and including another. */
   private static class VersionRangeSelector implements VarGroupSelector {
      private final DocumentVersion since;
      private final DocumentVersion upto;
      private final VarGroup imperialGroup;
      private final VarGroup metricGroup;

      /**
       * The two-group form lets a range depend on the unit system; putVarRange uses the
       * single-group constructor, so both slots hold the same group.
       */
      public VersionRangeSelector(DocumentVersion since, DocumentVersion upto, VarGroup imperialGroup, VarGroup metricGroup) {
         this.upto = upto;
         this.since = since;
         this.imperialGroup = imperialGroup;
         this.metricGroup = metricGroup;
      }

      public VersionRangeSelector(DocumentVersion since, DocumentVersion upto, VarGroup varGroup) {
         this(since, upto, varGroup, varGroup);
      }

      @Override
      public VarGroup getVarGroup(DocumentVersion version, boolean imperialUnits) {
         // Both ends are inclusive: since ≤ version ≤ upto. For example, a range from R13 to R14
         // matches R13 and R14 and rejects V2000.
         if (version.isAtLeast(since) && !version.isAfter(upto)) {
            return imperialUnits ? imperialGroup : metricGroup;
         }
         return null;
      }
   }

   /** Selector with different groups before and since a given version. */
   private static class SinceVersionSelector implements VarGroupSelector {
      private final DocumentVersion since;
      private final VarGroup imperialBefore;
      private final VarGroup metricBefore;
      private final VarGroup imperialSince;
      private final VarGroup metricSince;

      public SinceVersionSelector(DocumentVersion since, VarGroup imperialBefore, VarGroup metricBefore, VarGroup imperialSince, VarGroup metricSince) {
         this.imperialBefore = imperialBefore;
         this.since = since;
         this.metricBefore = metricBefore;
         this.imperialSince = imperialSince;
         this.metricSince = metricSince;
      }

      public SinceVersionSelector(DocumentVersion since, VarGroup before, VarGroup after) {
         this(since, before, before, after, after);
      }

      @Override
      public VarGroup getVarGroup(DocumentVersion version, boolean imperialUnits) {
         // Below since, the before slots are chosen; from since on, the since slots. Each is then
         // split by unit system, and a null in the chosen slot means the variable is absent.
         return version.isAtLeast(since) ? imperialUnits ? imperialSince : metricSince : imperialUnits ? imperialBefore : metricBefore;
      }
   }

   /** Selector which only depends on the unit system. */
   private static class UnitsSelector implements VarGroupSelector {
      private final VarGroup imperialGroup;
      private final VarGroup metricGroup;

      public UnitsSelector(VarGroup imperialGroup, VarGroup metricGroup) {
         this.imperialGroup = imperialGroup;
         this.metricGroup = metricGroup;
      }

      private UnitsSelector(VarGroup varGroup) {
         this(varGroup, varGroup);
      }

      @Override
      public VarGroup getVarGroup(DocumentVersion version, boolean imperialUnits) {
         // The version is ignored; only the unit system picks the group.
         return imperialUnits ? imperialGroup : metricGroup;
      }
   }

   /** Selector for the maintenance version. */
   private static class MaintVerSelector implements VarGroupSelector {
      /**
       * Pre-V2000 and synthetic versions get 0; each later release band gets its own fixed value.
       */
      private static final VarGroup legacyGroup = new VarGroup("$ACADMAINTVER", HeaderVariables.zeroFlag);
      private static final VarGroup group2000 = new VarGroup("$ACADMAINTVER", new ShortValue((short) 70, (short) 20));
      private static final VarGroup group2004 = new VarGroup("$ACADMAINTVER", new ShortValue((short) 70, (short) 104));
      private static final VarGroup group2007 = new VarGroup("$ACADMAINTVER", new ShortValue((short) 70, (short) 50));
      private static final VarGroup group2010 = new VarGroup("$ACADMAINTVER", new ShortValue((short) 70, (short) 206));
      private static final VarGroup group2013 = new VarGroup("$ACADMAINTVER", new ShortValue((short) 70, (short) 106));

      @Override
      public VarGroup getVarGroup(DocumentVersion version, boolean imperialUnits) {
         // The tests run upward through the version boundaries, and the first boundary not yet
         // reached picks the group. For example, V2007 passes the V2004 and V2007 tests, fails the
         // V2010 test and gets 50.
         if (!version.isSynthetic() && version.isAtLeast(DocumentVersion.V2000)) {
            if (!version.isAtLeast(DocumentVersion.V2004)) {
               return group2000;
            }
            if (!version.isAtLeast(DocumentVersion.V2007)) {
               return group2004;
            }
            if (!version.isAtLeast(DocumentVersion.V2010)) {
               return group2007;
            }
            if (!version.isAtLeast(DocumentVersion.V2013)) {
               return group2010;
            }
            return group2013;
         }
         return legacyGroup;
      }
   }

   /**
    * Maps a version and unit system to the default group, or to null when the variable does not
    * exist there.
    */
   private interface VarGroupSelector {
      VarGroup getVarGroup(DocumentVersion version, boolean imperialUnits);
   }

   /** Variable group which uses a different tag since a given version. */
   private class VersionDependentVarGroup extends VarGroup {
      /**
       * Version from which the new tag replaces the old one.
       */
      private final DocumentVersion since;
      private final Tag newTag;

      /**
       * The old tag goes to the superclass, so super.getTag() returns it.
       */
      public VersionDependentVarGroup(String name, DocumentVersion since, Tag oldTag, Tag newTag) {
         super(name, oldTag);
         this.since = since;
         this.newTag = newTag;
      }

      /**
       * Chooses by the writer's version rather than the header's, so saving to another version
       * still emits the matching form.
       */
      @Override
      public void write(TrackingWriter writer) {
         writer.write(9, getName());
         if (writer.getVersion().isAtLeast(since)) {
            newTag.write(writer);
         } else {
            super.getTag().write(writer);
         }
      }

      /**
       * Chooses by the header's own version, which is why this is an inner class with access to
       * the enclosing header.
       */
      @Override
      public Tag getTag() {
         return HeaderVariables.this.getVersion().isAtLeast(since) ? newTag : super.getTag();
      }
   }

   /** A header variable: its name and its value tag. */
   public static class VarGroup implements PropertyCollector {
      private final String name;
      private final Tag tag;

      /**
       * The name is normalized here, so every group carries the prefixed, upper-case form whatever
       * key it is stored under.
       */
      public VarGroup(String name, Tag tag) {
         this.name = HeaderVariables.normalizeName(name);
         this.tag = tag;
      }

      /**
       * Writes the name under group 9, then the tag. It calls getTag so that a subclass overriding
       * getTag changes what is written.
       */
      public void write(TrackingWriter writer) {
         writer.write(9, name);
         getTag().write(writer);
      }

      public String getName() {
         return name;
      }

      public Tag getTag() {
         return tag;
      }

      /**
       * Reports the normalized name with the raw value of the current tag.
       */
      @Override
      public void collectProperties(Consumer<Property> consumer) {
         consumer.accept(PropertyFactory.createRaw(name, getTag().getValue()));
      }
   }
}
