/*
 * Models a hatch entity: it reads group-coded values into boundary paths, pattern lines, seed
 * points and optional gradient data, writes them back in reading order, and turns the boundaries
 * into Java2D shapes for display. While reading, Hatch hands each value to the boundary most
 * recently started under the boundaries context, and a compound boundary hands it on to its latest
 * edge until the last announced edge rejects a code. getBoundaryShape picks boundaries by hatch
 * style, buildRegion merges them under the even-odd rule and cuts out textboxes, and seedRegions
 * pairs areas with seed points so that each PatternLine can generate its lines there.
 * ContextHatchShape and ContextPathShape reuse the same region and pattern code, with boundaries
 * and pattern lines taken from scale or view context data.
 */
package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlag;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.HatchPatternContext;
import de.torrino.ac.db.context.HatchViewContextData;
import de.torrino.ac.repair.Repairs;
import de.torrino.i18n.Messages;
import de.torrino.util.BitFlags;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import unnamed.Affine2D;
import unnamed.Angle;
import unnamed.ChainablePredicate;
import unnamed.ContextMap;
import unnamed.Contour;
import unnamed.ControlPolygon;
import unnamed.Countable;
import unnamed.MutableVector2;
import unnamed.DoubleIndexed;
import unnamed.DoubleList;
import unnamed.DoubleUtil;
import unnamed.HatchGenerator;
import unnamed.HomogeneousPoint;
import unnamed.KnotVector;
import unnamed.Lists;
import unnamed.MutableHomogeneousPoint3D;
import unnamed.MutablePoint;
import unnamed.OrderedPair;
import unnamed.ParseContext;
import unnamed.PathBuilder;
import unnamed.Shapes;
import unnamed.Coord;
import unnamed.HomogeneousPoint2;
import unnamed.PlanePoint;
import unnamed.Trajectory;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.ListLike;
import unnamed.Geometries;
import unnamed.PreparationListener;
import unnamed.MutableHomogeneousPoint4D;
import unnamed.ReaderNode;
import unnamed.SegmentedPath;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Tuple3;
import unnamed.Vector2;
import unnamed.WindingRule;

/**
 * A hatch: an area defined by boundary paths, filled either solid or with a line pattern.
 * <p>
 * The area is available as
 * <ul>
 * <li>{@link #getShape()}/{@link #getShape(boolean)}: all boundary paths, with textboxes which are not
 * text islands cut out</li>
 * <li>{@link #getExternalShape()}/{@link #getExternalShape(boolean)}: the external boundary paths only</li>
 * <li>{@link #getOuterShape()}/{@link #getOuterShape(boolean)}: the external and outermost boundary paths only</li>
 * </ul>
 * The boolean parameter decides whether {@link BoundaryFlag#Open open} boundary paths are included.
 * If they are not, subpaths enclosing no area are removed from the result, too.
 */
public class Hatch extends Entity<Hatch> implements HatchGeometry {

  /**
   * An edge type enumeration.
   */
  public enum EdgeType {
    /**
     * Codes 1 to 4 are the values a compound boundary reads under group code 72 to decide which
     * edge class comes next, and the edge classes write them back under 72.
     */
    Line(1),
    CircularArc(2),
    EllipticalArc(3),
    Spline(4);

    /**
     * Read directly by the nested edge classes' writeTo methods, which have access to this private
     * field because they are nested in the same top-level class.
     */
    private final int code;

    /**
     * Create enum entry with internal code.
     *
     * @param code the internal code
     */
    EdgeType(final int code) {
      this.code = code;
    }

    /**
     * Lookup an edge type for an internal code.
     *
     * @param code the code
     * @return the edge type or null if not found
     */
    public static EdgeType fromCode(final int code) {
      // Unknown codes give null; CompoundBoundary.readShort then reports code 72 as not handled
      // instead of adding an edge.
      switch (code) {
        case 1:
          return Line;
        case 2:
          return CircularArc;
        case 3:
          return EllipticalArc;
        case 4:
          return Spline;
        default:
          return null;
      }
    }
  }

  /**
   * Enum specifying in what way the internal hatch lines follow the hatch's boundary(s).
   */
  public enum HatchStyle {

    /**
     * Normal style hatching applies alternating hatch/no-hatch to areas inside closed {@link Boundary}s.
     */
    Normal,

    /**
     * Hatching is only applied between outermost boundary and the next boundary.
     */
    Outer,

    /**
     * Hatching applied to entire area interior to the outer boundary.
     */
    Ignore;

    /**
     * Get enum entry for an internal code.
     *
     * @param code the code, 0..2
     * @return the entry, if found, else "Normal"
     */
    public static HatchStyle fromCode(final int code) {
      // The codes match declaration order, which writeTo relies on when it writes
      // hatchStyle.ordinal() under code 75. Unknown codes log an error and fall back to Normal, so
      // reading continues with the default style.
      switch (code) {
        case 0:
          return Normal;
        case 1:
          return Outer;
        case 2:
          return Ignore;
        default:
          Debug.error("Unknown internal value %0 for HatchStyle", code);
          return Normal;
      }
    }
  }

  /**
   * Enum to specify the type of pattern used for a Hatch
   */
  public enum HatchPatternType {

    /**
     * User-defined pattern.
     */
    UserDefined(0),

    /**
     * Predefined hatch pattern.
     */
    Predefined(1),

    /**
     * Custom pattern.
     */
    Custom(3);

    /**
     * The code written under group code 76; it differs from ordinal() because Custom is 3, so code
     * 2 has no entry here.
     */
    private final int code;

    /**
     * Create with associated internal code.
     *
     * @param code the internal code: 0, 1 or 3
     */
    HatchPatternType(final int code) {
      this.code = code;
    }

    /**
     * Get an enum literal from an internal code.
     *
     * @param code the code
     * @return the type associated with the code; defaults to {@link #UserDefined}
     */
    public static HatchPatternType fromCode(final int code) {
      // Unknown codes, including 2, log an error and give UserDefined, so a hatch with such a type
      // still reads and is then written back as 0.
      switch (code) {
        case 0:
          return UserDefined;
        case 1:
          return Predefined;
        case 3:
          return Custom;
        default:
          Debug.error("Unknown internal value %0 for HatchStyle", code);
          return UserDefined;
      }
    }

    /**
     * Get the internal code for this type.
     *
     * @return the code
     */
    public int getCode() {
      return this.code;
    }
  }

  /**
   * Flags for {@link Boundary}s.
   */
  public enum BoundaryFlag implements BitFlag {

    /**
     * Selected alone by EXTERNAL_FILTER (Ignore style) and together with Outermost by OUTER_FILTER
     * (Outer style).
     */
    External(0),

    /**
     * Checked at code 92 to choose between PolylineBoundary and CompoundBoundary;
     * CompoundBoundary.getShape also checks it before trimming a trailing segment that ends in the
     * origin.
     */
    Polyline(1),

    Derived(2),

    /**
     * buildRegion subtracts boundaries with this flag from the region unless TextIsIsland is set
     * as well.
     */
    Textbox(3),

    /**
     * Used with External by OUTER_FILTER, which keeps a boundary carrying either of the two flags.
     */
    Outermost(4),

    /**
     * With includeOpen false, buildRegion skips such boundaries before the filter runs;
     * CompoundBoundary leaves them unclosed and appends their edges without connecting them.
     */
    Open(5),

    SelfIntersecting(6),

    /**
     * Turns a Textbox boundary into an ordinary one for buildRegion, so it is added to the region
     * instead of cut out.
     */
    TextIsIsland(7),

    DuplicateLoop(8),

    Annotative(9),

    Unscalable(10),

    ForceAnnotativesVisible(11),

    OrientationToPaper(12),

    AnnotativeBlock(13);


    /**
     * Delegate for the three BitFlag operations, built once per constant from the number given in
     * the declaration above, which is passed to BitFlags.forBit as the bit.
     */
    private final BitFlag flagSet;


    BoundaryFlag(final int bit) {
      this.flagSet = BitFlags.forBit(bit);
    }

    @Override
    public boolean isSetIn(final BitMask flag) {
      return this.flagSet.isSetIn(flag);
    }

    @Override
    public BitMask setIn(final BitMask flag) {
      return this.flagSet.setIn(flag);
    }

    @Override
    public BitMask clearIn(final BitMask flag) {
      return this.flagSet.clearIn(flag);
    }

    /**
     * Decodes the integer flag word read under group code 92 in Hatch.readInt into the set of
     * flags it contains.
     */
    public static Iterables<BoundaryFlag> fromCode(final int code) {
      return Iterables.fromCode(code, BoundaryFlag.class);
    }

    /**
     * Every constant of this enum.
     */
    public static final Iterables<BoundaryFlag> ALL_FLAGS = Iterables.Factory.allOf(BoundaryFlag.class);
    /**
     * Passed to containsAny by OUTER_FILTER, so a boundary flagged External, Outermost or both is
     * accepted.
     */
    public static final Iterables<BoundaryFlag> EXTERNAL_AND_OUTERMOST = Iterables.of(new BoundaryFlag[]{External, Outermost});

    /**
     * The flag set returned by getTypeFlags of every edge class; it is decoded from a fixed code
     * with the same decoder as fromCode.
     */
    static final Iterables<BoundaryFlag> BOUNDARY_MASK = Iterables.fromCode(0x8000, BoundaryFlag.class);
  }

  /**
   * Interface to a boundary path.
   */
  public interface Boundary extends PropertyCollector, ReaderNode {
    /**
     * Get the type flags of this boundary.
     *
     * @return the type flags
     */
    Iterables<BoundaryFlag> getTypeFlags();

    /**
     * Copy this boundary path.
     * The source entities should be copied, too.
     *
     * @param session the database session for copying data
     * @return copy
     */
    Boundary copy(DatabaseSession session);

    /**
     * Get abstract "shape" for this boundary.
     * This shape just consists of the segments, the winding rules etc. can be applied by the caller if needed.
     *
     * @return the shape, or null if there is none
     */
    Shape getShape();

    /**
     * Export the points of this boundary.
     *
     * @param sink receiver of the points
     * @param transform transformation to apply
     */
    void exportTo(Sink3D sink, Transform transform);

    /**
     * Collect the copy references from this object to other objects.
     *
     * @param visitor the reference collector
     */
    void collectReferences(CopyTarget.CopyVisitor visitor);
  }

  /**
   * Runs after reading. Documents older than DocumentVersion.HATCH_MIN are repaired first, then
   * the gradient and each boundary get readObject, and a missing boundary list becomes an empty
   * one. The readObject results are not combined into the return value; only super.validate
   * decides it.
   */
  @Override
  public boolean validate(ParseContext ctx) {
    if (!ctx.supports(DocumentVersion.HATCH_MIN)) {
      Repairs.repair(this);
    }
    if (this.gradient != null) {
      this.gradient.readObject(ctx);
    }
    if (this.boundaryPaths != null) {
      for (final Boundary bp : this.boundaryPaths) {
        bp.readObject(ctx);
      }
    } else {
      // A hatch read without group code 91 gets an empty list here, so getBoundaryPaths and
      // collectHandles, which do not test for null, work on it.
      this.boundaryPaths = new LinkedList<Boundary>();
    }
    return super.validate(ctx);
  }

  /**
   * Passes the preparation listener to every boundary, to the pattern lines only for non-solid
   * hatches, and to the gradient if present; of the shown boundary classes only CompoundBoundary
   * forwards it further, to its edges.
   */
  @Override
  public void collectChildren(PreparationListener listener) {
    super.collectChildren(listener);
    if (this.boundaryPaths != null) {
      for (final Boundary bp : this.boundaryPaths) {
        bp.collectChildren(listener);
      }
    }
    if (!this.solidFill) {
      if (this.patternLines != null) {
        for (final PatternLine patternLine : this.patternLines) {
          patternLine.collectChildren(listener);
        }
      }
    }
    if (this.gradient != null) {
      this.gradient.collectChildren(listener);
    }
  }

  /**
   * Returns the shape of the boundary(s), respecting {@link HatchStyle}.
   * @return the shape, possibly empty or null
   */
  @Override
  public Shape getBoundaryShape() {
    // Hatch style selects the boundaries: Outer keeps paths external or outermost, Ignore
    // keeps only external ones, and Normal keeps all.
    switch (this.hatchStyle) {
      case Outer:
        return getOuterShape();
      case Ignore:
        return getExternalShape();
      case Normal:
      default:
        return getShape();
    }
  }

  /**
   * Routes a double value in a fixed order: an existing gradient takes it first, then the current
   * boundary, and only after that the hatch's own codes, with the entity base class as the last
   * fallback.
   */
  @Override
  public boolean readDouble(short code, double value, ParseContext ctx) {
    // Once code 450 has created a gradient, every later double goes to it, including codes the
    // gradient does not know, so the hatch's own double fields cannot be set after that point.
    if (this.gradient != null) {
      return this.gradient.readDouble(code, value, ctx);
    }
    // Non-null only while the parse context is the boundaries context that code 92 entered.
    final Boundary boundary = currentBoundary(ctx);
    if (boundary != null) {
      boolean result = boundary.readDouble(code, value, ctx);
      // NrBoundaries is the count stored by code 91; the assert expects that attribute whenever a
      // boundary context is active.
      final Integer numBoundaries = (Integer)ctx.getAttribute("NrBoundaries");
      assert numBoundaries != null;
      // A value the last announced boundary rejects ends the boundary section: it is reported as
      // handled without being stored, and the context returns to the hatch. Example: with
      // NrBoundaries 2 and two boundaries read, a rejected code ends the section; with only one
      // read, the false is passed up.
      if (!result && this.boundaryPaths.size() == numBoundaries.intValue()) {
        result = true;
        ctx.markContext("AcDbHatch");
      }
      return result;
    }
    switch (code) {
      case 10:
        // Code 10 is both the elevation x and a seed point x, and the context name set by code 98
        // tells them apart. In the seed context each 10 starts a new seed point with y 0, which
        // the following 20 completes.
        if ("InHatchSeeds".equals(ctx.currentContextName())) {
          this.seedPoints.add(new MutablePoint(value, 0.0));
        } else {
          this.elevationPoint.x = value;
        }
        return true;
      case 20:
        if ("InHatchSeeds".equals(ctx.currentContextName())) {
          // Sets y of the most recently added seed point; a 20 in the seed context before any 10
          // throws IndexOutOfBoundsException from get(-1).
          this.seedPoints.get(this.seedPoints.size() - 1).y = value;
        } else {
          this.elevationPoint.y = value;
        }
        return true;
      case 30:
        this.elevationPoint.z = value;
        return true;
      case 41:
        this.patternScale = value;
        return true;
      // Codes 43 to 46 and 49 belong to the most recent pattern line; with no pattern line yet
      // they break out of the switch and go to the base class.
      case 43:
      case 44:
      case 45:
      case 46:
      case 49:
        final PatternLine patternLine = lastPatternLine();
        if (patternLine != null) {
          return patternLine.readDouble(code, value, ctx);
        }
        break;
      case 47:
        this.pixelSize = value;
        return true;
      // The file stores degrees; Angle.fromDegrees converts them.
      case 52:
        this.patternAngle = Angle.fromDegrees(value);
        return true;
      // Each 53 starts a new pattern line with its angle; patternLines is used without a null
      // test, so code 78 has to come before the first 53.
      case 53:
        this.patternLines.add(new PatternLine(Angle.fromDegrees(value)));
        return true;
      default:
        break;
    }
    return super.readDouble(code, value, ctx);
  }

  /**
   * Same routing as readDouble, with one addition: code 75 first marks the hatch context, since
   * the hatch style value follows the boundary paths.
   */
  @Override
  public boolean readShort(short code, short value, ParseContext ctx) {
    if (this.gradient != null) {
      return this.gradient.readShort(code, value, ctx);
    }
    if (code == 75) {
      // the hatch style ends the boundary paths
      ctx.markContext("AcDbHatch");
    }
    // Because code 75 has just left the boundaries context, currentBoundary gives null for it and
    // the style reaches the switch below.
    final Boundary boundary = currentBoundary(ctx);
    if (boundary != null) {
      boolean result = boundary.readShort(code, value, ctx);
      final Integer numBoundaries = (Integer)ctx.getAttribute("NrBoundaries");
      assert numBoundaries != null;
      if (!result && this.boundaryPaths.size() == numBoundaries.intValue()) {
        result = true;
        ctx.markContext("AcDbHatch");
      }
      return result;
    }
    switch (code) {
      case 70:
        // Codes 70, 71 and 77 are read as flags: any non-zero value is true.
        this.solidFill = (value != 0);
        return true;
      case 71:
        this.associative = (value != 0);
        return true;
      case 75:
        this.hatchStyle = HatchStyle.fromCode(value);
        return true;
      case 76:
        this.patternType = HatchPatternType.fromCode(value);
        return true;
      case 77:
        this.patternDouble = (value != 0);
        return true;
      // Code 78 announces the pattern line count; the count is not kept, a fresh list is created
      // and then filled by the following 53 codes.
      case 78:
        this.patternLines = new ArrayList<PatternLine>();
        return true;
      // Code 79 is the dash count of the latest pattern line, which resets its dash list on it;
      // with no pattern line the value goes to the base class.
      case 79:
        final PatternLine patternLine = lastPatternLine();
        if (patternLine != null) {
          return patternLine.readShort(code, value, ctx);
        }
        break;
      default:
        break;
    }
    return super.readShort(code, value, ctx);
  }

  /**
   * Unlike the other read methods, the hatch's own integer codes are checked before the current
   * boundary, so 91, 92, 98 and 450 are handled here even while the boundaries context is active.
   */
  @Override
  public boolean readInt(short code, int value, ParseContext ctx) {
    if (this.gradient != null) {
      return this.gradient.readInt(code, value, ctx);
    }
    switch (code) {
      // Stores the announced boundary count for the end-of-section checks and replaces any
      // existing boundary list with an empty one.
      case 91:
        ctx.setAttribute("NrBoundaries", Integer.valueOf(value));
        this.boundaryPaths = new ArrayList<Boundary>();
        return true;
      // Each 92 starts a new boundary and re-enters the boundaries context so that following
      // values go to it; a flag word with Polyline gives a PolylineBoundary, any other a
      // CompoundBoundary. boundaryPaths is used without a null test, so 91 has to come first.
      case 92:
        ctx.markContext("InHatchBoundaries");
        final Iterables<BoundaryFlag> boundaryFlags = BoundaryFlag.fromCode(value);
        if (boundaryFlags.contains(BoundaryFlag.Polyline)) {
          this.boundaryPaths.add(new PolylineBoundary(boundaryFlags));
        } else {
          this.boundaryPaths.add(new CompoundBoundary(boundaryFlags));
        }
        return true;
      // Code 98 announces the seed points; its count is not kept, the list is rebuilt, and the
      // seed context makes later 10/20 pairs seed points instead of the elevation.
      case 98:
        this.seedPoints = new ArrayList<MutablePoint>();
        ctx.markContext("InHatchSeeds");
        return true;
      // From here on, every read method except readBytes hands its values to the gradient.
      case 450:
        this.gradient = new Gradient(value != 0);
        return true;
      default:
        break;
    }
    // Remaining integers, such as 93, 97 and edge codes, go to the current boundary with the same
    // end-of-section rule as in readDouble.
    final Boundary boundary = currentBoundary(ctx);
    if (boundary != null) {
      boolean result = boundary.readInt(code, value, ctx);
      final Integer numBoundaries = (Integer)ctx.getAttribute("NrBoundaries");
      assert numBoundaries != null;
      if (!result && this.boundaryPaths.size() == numBoundaries.intValue()) {
        result = true;
        ctx.markContext("AcDbHatch");
      }
      return result;
    }
    return super.readInt(code, value, ctx);
  }

  /**
   * Long values are not accepted by the hatch, and none are passed to boundaries, gradient or base
   * class.
   */
  @Override
  public boolean readLong(short code, long value, ParseContext ctx) {
    return false;
  }

  /**
   * Strings, such as source handles under 330, go to the gradient or the current boundary first;
   * outside those only code 2, the pattern name, is handled here before the base class.
   */
  @Override
  public boolean readString(short code, String value, ParseContext ctx) {
    if (this.gradient != null) {
      return this.gradient.readString(code, value, ctx);
    }
    final Boundary boundary = currentBoundary(ctx);
    if (boundary != null) {
      boolean result = boundary.readString(code, value, ctx);
      final Integer numBoundaries = (Integer)ctx.getAttribute("NrBoundaries");
      assert numBoundaries != null;
      if (!result && this.boundaryPaths.size() == numBoundaries.intValue()) {
        result = true;
        ctx.markContext("AcDbHatch");
      }
      return result;
    }
    switch (code) {
      case 2:
        this.patternName = value;
        return true;
      default:
        break;
    }
    return super.readString(code, value, ctx);
  }

  /**
   * Bytes skip the gradient test and go to the current boundary or the base class.
   */
  @Override
  public boolean readBytes(short code, byte[] value, ParseContext ctx) {
    final Boundary boundary = currentBoundary(ctx);
    if (boundary != null) {
      boolean result = boundary.readBytes(code, value, ctx);
      final Integer numBoundaries = (Integer)ctx.getAttribute("NrBoundaries");
      assert numBoundaries != null;
      if (!result && this.boundaryPaths.size() == numBoundaries.intValue()) {
        result = true;
        ctx.markContext("AcDbHatch");
      }
      return result;
    }

    return super.readBytes(code, value, ctx);
  }

  /**
   * Returns the boundary added last, because values in the boundaries context belong to the
   * boundary that the latest code 92 started; that code adds it before entering the context, so
   * the list is not empty here.
   */
  private Boundary currentBoundary(ParseContext ctx) {
    // Identity comparison, not equals(): this only matches when currentContextName() returns the
    // same String instance as BOUNDARIES_CONTEXT_NAME, as it does for the literal passed to
    // markContext() in readInt().
    if (Hatch.BOUNDARIES_CONTEXT_NAME == ctx.currentContextName()) {
      return this.boundaryPaths.get(this.boundaryPaths.size() - 1);
    }
    return null;
  }

  /**
   * Null when no pattern line has been read yet, so callers fall back to the base class.
   */
  private PatternLine lastPatternLine() {
    if (this.patternLines != null && !this.patternLines.isEmpty()) {
      return this.patternLines.get(this.patternLines.size() - 1);
    }
    return null;
  }


  /**
   * Accepts all boundaries.
   */
  private static final ChainablePredicate<Boundary> ACCEPT_ALL = new ChainablePredicate<Boundary>() {
    @Override
    public boolean test(final Boundary boundary) {
      return true;
    }
  };

  /**
   * Only external boundaries.
   */
  private static final ChainablePredicate<Boundary> EXTERNAL_FILTER = new ChainablePredicate<Boundary>() {
    @Override
    public boolean test(final Boundary boundary) {
      return boundary.getTypeFlags().contains(BoundaryFlag.External);
    }
  };

  /**
   * Only outermost boundaries.
   */
  private static final ChainablePredicate<Boundary> OUTERMOST_FILTER = new ChainablePredicate<Boundary>() {
    @Override
    public boolean test(final Boundary boundary) {
      return boundary.getTypeFlags().contains(BoundaryFlag.Outermost);
    }
  };

  /**
   * Only boundaries flagged external or outermost.
   */
  private static final ChainablePredicate<Boundary> OUTER_FILTER = new ChainablePredicate<Boundary>() {
    @Override
    public boolean test(final Boundary boundary) {
      // containsAny keeps a boundary flagged External, Outermost or both; a boundary with neither
      // flag is dropped.
      return boundary.getTypeFlags().containsAny(BoundaryFlag.EXTERNAL_AND_OUTERMOST);
    }
  };

  /**
   * Merges the selected boundary shapes into one even-odd path. Boundaries flagged Textbox without
   * TextIsIsland are collected in a second path and subtracted as an area, so text holes stay
   * empty however the boundaries are nested. Hatch and both context shapes call this, the latter
   * with their overridden boundary lists.
   */
  private static PathBuilder buildRegion(final Iterable<Boundary> boundaryPaths, final Predicate<Boundary> filter,
                                         final boolean includeOpen) {
    PathBuilder result = Shapes.create(WindingRule.EvenOdd);
    PathBuilder islands = null;
    if (boundaryPaths != null) {
      for (final Boundary boundary : boundaryPaths) {
        // With includeOpen false, open boundaries are skipped before the filter is asked.
        if (!includeOpen && boundary.getTypeFlags().contains(BoundaryFlag.Open)) {
          continue;
        }
        if (filter.test(boundary)) {
          final Shape shape = boundary.getShape();
          // A boundary without geometry, for example a compound boundary whose edges produced
          // nothing, adds nothing to the region.
          if (shape != null) {
            if (boundary.getTypeFlags().contains(BoundaryFlag.Textbox) && !boundary.getTypeFlags().contains(BoundaryFlag.TextIsIsland)) {
              if (islands == null) {
                islands = Shapes.create(WindingRule.EvenOdd);
              }
              // Appending without connecting keeps each boundary a separate subpath, which the
              // even-odd rule needs in order to turn nested boundaries into holes.
              islands.append(shape, false);
            } else {
              result.append(shape, false);
            }
          }
        }
      }
      // Subtraction is an Area operation, so both paths become Areas and Shapes.fromArea turns the
      // difference back into a PathBuilder; this only runs when at least one textbox was found.
      if (islands != null) {
        final Area area = new Area(result);
        final Area islandArea = new Area(islands);
        area.subtract(islandArea);
        result = Shapes.fromArea(area);
      }
      if (!includeOpen) {
        // remove all empty subpaths from the shape
        result = normalizeRegion(result);
      }
    }
    // endPath also runs when boundaryPaths is null, so the result is an empty, finished path
    // rather than null.
    result.endPath();
    return result;
  }

  /**
   * Keeps only subpaths whose first flattened contour has a non-zero signed area. Example: a
   * subpath from (0,0) to (1,0) and back to (0,0) has area 0 and is dropped, while a unit square
   * has area 1 or -1 and is kept.
   */
  private static PathBuilder normalizeRegion(final PathBuilder pathBuilder) {
    if (pathBuilder.isEmpty()) {
      return pathBuilder;
    }

    final PathBuilder result = Shapes.newPath(pathBuilder.getWindingRule(), pathBuilder.getSegmentCount());
    for (final PathBuilder path : Shapes.split(pathBuilder)) {
      // Each split subpath is flattened with tolerance 1e-3, and only its first contour is tested.
      final List<Contour> contours = Shapes.flatten(path, 1e-3);
      if (!contours.isEmpty() && contours.get(0).signedArea() != 0.0) {
        // filter empty subpaths
        result.append(path, false);
      }
    }
    return result;
  }

  /**
   * Compute shape for entire hatch, based on boundary paths.
   *
   * @param boundaryFilter filter for the boundary paths to use
   * @param includeOpen include open paths?
   * @return shape
   */
  private Shape computeShape(final Predicate<Boundary> boundaryFilter, final boolean includeOpen) {
    return buildRegion(this.boundaryPaths, boundaryFilter, includeOpen);
  }

  /**
   * Compute shape for a complete hatch with solid flag dependent empty boundary paths handling.
   *
   * @return hatch shape, including empty boundaries iff !solid
   */
  public Shape getShape() {
    // A solid hatch uses includeOpen false, so open boundaries and zero-area subpaths are left
    // out; a pattern hatch keeps them.
    return getShape(!this.solidFill);
  }

  /**
   * Compute shape for a complete hatch with explicit handling of empty boundary paths.
   *
   * @param includeOpen true to include empty boundary paths
   * @return hatch shape
   */
  public Shape getShape(final boolean includeOpen) {
    return computeShape(ACCEPT_ALL, includeOpen);
  }

  /**
   * Compute external shape with solid flag dependent empty boundary paths handling.
   *
   * @return shape
   */
  public Shape getExternalShape() {
    return getExternalShape(!this.solidFill);
  }

  /**
   * Compute external shape with explicit handling of empty boundary paths.
   *
   * @param includeOpen true to include open paths
   * @return shape
   */
  public Shape getExternalShape(final boolean includeOpen) {
    return computeShape(EXTERNAL_FILTER, includeOpen);
  }

  /**
   * Compute outer shape with empty boundary paths handling dependent on solid flag.
   *
   * @return outer shape
   */
  public Shape getOuterShape() {
    return getOuterShape(!this.solidFill);
  }

  /**
   * Compute outer shape accepting/ignoring open paths explicitly.
   *
   * @param includeOpen true to include open paths
   * @return outer shape
   */
  public Shape getOuterShape(final boolean includeOpen) {
    return computeShape(OUTER_FILTER, includeOpen);
  }

  /**
   * The same style-to-filter mapping as getBoundaryShape, used by the context shapes to apply the
   * parent's style to their overridden boundaries.
   */
  private Predicate<Boundary> getFilter() {
    switch (this.hatchStyle) {
      case Outer:
        return OUTER_FILTER;
      case Ignore:
        return EXTERNAL_FILTER;
      default:
        return ACCEPT_ALL;
    }
  }


  /**
   * Create a shape to display this hatch.
   * The pattern lines are placed into the boundary areas, using the seed points as pattern origins.
   *
   * @param parentSize size value passed on to the pattern generation
   * @return a new shape for displaying, or null
   */
  @Override
  public Shape createPatternShape(final int parentSize) {
    // A solid hatch has no pattern lines to draw.
    if (this.solidFill) {
      return null;
    }

    // Missing pattern data or a missing boundary list is logged and gives null rather than an
    // empty shape.
    if (this.patternLines == null || this.patternLines.isEmpty() || this.boundaryPaths == null) {
      Debug.warn("Non-solid hatch w/o pattern data: %s!", this);
      return null;
    }
    final Shape outerShape = getBoundaryShape();

    if (outerShape == null) {
      Debug.warn("Non-solid hatch w/o boundaries!");
      return null;
    }

    final PathBuilder patternShape = Shapes.newPath();


    // Every seed/area pair gets every pattern line, with the seed as pattern origin, and the
    // results are appended without connecting. Example: two seed areas and three pattern lines
    // give six pattern shapes.
    for (final OrderedPair<PlanePoint, Shape> seedAreaPair : seedRegions(outerShape)) {
      for (final PatternLine patternLine : this.patternLines) {
        patternShape.append(patternLine.createPatternShape(seedAreaPair.second, seedAreaPair.first, parentSize),
            false);
      }
    }


    // Null tells the caller there is nothing to draw, for example when every area was too thin for
    // PatternLine to produce lines.
    if (patternShape.isEmpty()) {
      return null;
    }
    patternShape.endPath();
    return patternShape;
  }

  /**
   * The entity transform, or identity when there is none; both context shapes return their
   * parent's value.
   */
  @Override
  public Transform getReferenceFrame() {
    return getTransformOrIdentity();
  }

  /**
   * Pairs each area to be patterned with the point used as its pattern origin; the shape passed in
   * is the style-filtered boundary region.
   */
  private Collection<OrderedPair<PlanePoint, Shape>> seedRegions(final Shape shape) {
    final Collection<OrderedPair<PlanePoint, Shape>> result = new LinkedList<OrderedPair<PlanePoint, Shape>>();

    // No seeds at all, or Outer style, use the origin for the whole shape.
    if (this.seedPoints.isEmpty() || this.hatchStyle == HatchStyle.Outer) {
      result.add(OrderedPair.of(PlanePoint.ORIGIN, shape));
    } else if (this.seedPoints.size() == 1) {
      final PlanePoint seed = this.seedPoints.get(0);
      result.add(OrderedPair.of(seed, shape));
    } else {
      // With several seeds, only those lying inside the shape count as applicable.
      final List<PlanePoint> applicableSeeds = Lists.filter(this.seedPoints,
          (PlanePoint point) -> shape.contains(point.getX(), point.getY()));
      if (applicableSeeds.isEmpty()) {
        // just use one area (for now the first)
        final PlanePoint seed = this.seedPoints.get(0);
        result.add(OrderedPair.of(seed, shape));
      } else if (applicableSeeds.size() != 1 && Shapes.countSubpaths(shape) > 1) {
        final List<? extends Shape> areas = Shapes.toPaths(shape);
        final PathBuilder orphanedPatterns = Shapes.create(WindingRule.EvenOdd);
        // Labelled so the inner loop can move on to the next area as soon as a seed matches.
        seed:
        for (final Shape area : areas) {
          for (final MutablePoint seedPoint : this.seedPoints) {
            if (area.contains(seedPoint.x, seedPoint.y)) {
              result.add(OrderedPair.of(seedPoint, area));
              continue seed;
            }
          }
          orphanedPatterns.append(area, false);
        }
        if (!orphanedPatterns.isEmpty()) {
          Debug.warn("Cannot combine seeds w/ disjunct paths!");
          result.add(OrderedPair.of(this.seedPoints.get(0), orphanedPatterns));
        }
      } else {
        // Exactly one applicable seed, or several but a single subpath: the first applicable seed
        // serves the whole shape.
        result.add(OrderedPair.of(applicableSeeds.get(0), shape));
      }
    }
    return result;
  }


  /**
   * Only seedPoints is created here; boundaryPaths and patternLines stay null until read codes,
   * validate or the add methods create them.
   */
  public Hatch(final Drawing drawing) {
    super(drawing);
    this.seedPoints = new LinkedList<MutablePoint>();
  }

  /**
   * Deep copy of the source hatch: boundaries via Boundary.copy with the session so source handles
   * can be mapped, pattern lines, seed points and gradient via their copy constructors. Angle
   * values are assigned, not copied, and a source without boundaries or pattern lines leaves this
   * hatch's lists as they were.
   */
  @Override
  protected void copyFrom(final CopyTarget<?> dbObject, final DatabaseSession session) {
    super.copyFrom(dbObject, session);
    final Hatch source = (Hatch)dbObject;
    this.elevationPoint.set(source.elevationPoint);
    this.patternName = source.patternName;
    this.solidFill = source.solidFill;
    this.associative = source.associative;
    if (source.boundaryPaths != null) {
      this.boundaryPaths = new ArrayList<Boundary>(source.boundaryPaths.size());
      for (final Boundary boundary : source.boundaryPaths) {
        this.boundaryPaths.add(boundary.copy(session));
      }
    }
    this.hatchStyle = source.hatchStyle;

    this.patternType = source.patternType;
    this.patternAngle = source.patternAngle;
    this.patternScale = source.patternScale;
    this.patternDouble = source.patternDouble;
    if (source.patternLines != null) {
      this.patternLines = new ArrayList<PatternLine>(source.patternLines.size());
      for (final PatternLine patternLine : source.patternLines) {
        this.patternLines.add(new PatternLine(patternLine));
      }
    }
    this.pixelSize = source.pixelSize;

    // The source's seedPoints is used without a null test; the constructor, readInt and copyFrom
    // are the places in this class that set it, and each sets a list.
    this.seedPoints = new ArrayList<MutablePoint>(source.seedPoints.size());
    for (final MutablePoint seedPoint : source.seedPoints) {
      this.seedPoints.add(new MutablePoint(seedPoint));
    }
    if (source.gradient != null) {
      this.gradient = new Gradient(source.gradient);
    }
  }

  @Override
  protected Hatch createEmpty(final Drawing drawing) {
    return new Hatch(drawing);
  }

  /**
   * Documents at 2007 format or later need a class entry for this entity.
   */
  @Override
  protected boolean needsClassEntry(final DocumentVersion docVersion) {
    return docVersion.isAtLeast2007();
  }

  /**
   * Documents matching DocumentVersion.LEGACY show a fixed quoted name instead of the base class's
   * display name.
   */
  @Override
  public String getDisplayName() {
    if (DocumentVersion.LEGACY.matches(getDxfVersion())) {
      return "\"ACAD_SEDONIA\"";
    }
    return super.getDisplayName();
  }

  /**
   * Writes in the order the readers expect: elevation point and normal, name, fill and associative
   * flags, boundary count and boundaries, style under 75 (which ends the boundaries when read
   * back), pattern type, pattern data, seed points, gradient and the base data.
   */
  @Override
  public void writeTo(final TrackingWriter writer) {
    writeEntity(writer, /* not DIM! */false);

    writer.writePoint3D(10, this.elevationPoint);
    writer.writeVector3(210, getUpwardDir());
    writer.writeString(2, this.patternName);
    writer.writeBoolean(70, this.solidFill);
    writer.writeBoolean(71, this.associative);
    // A hatch without a boundary list still writes 91 with count 0.
    if (this.boundaryPaths == null) {
      writer.writeInt(91, 0);
    } else {
      writer.writeInt(91, this.boundaryPaths.size());
      for (final Boundary boundary : this.boundaryPaths) {
        boundary.writeTo(writer);
      }
    }
    // ordinal() equals the codes HatchStyle.fromCode accepts, 0 to 2.
    writer.writeShort(75, this.hatchStyle.ordinal());
    writer.writeShort(76, this.patternType.getCode());
    // Solid hatches omit angle, scale, double flag, pattern lines and pixel size, so a reader
    // keeps its defaults for them.
    if (!this.solidFill) {
      writer.write(52, this.patternAngle);
      writer.writeDouble(41, this.patternScale);
      writer.writeBoolean(77, this.patternDouble);
      if (this.patternLines != null) {
        writer.writeShort(78, this.patternLines.size());
        for (final PatternLine patternLine : this.patternLines) {
          patternLine.writeTo(writer);
        }
      } else {
        writer.writeShort(78, 0);
      }
      // 0.0 is passed to writeDoubleIfChanged as the default value for the pixel size.
      writer.writeDoubleIfChanged(47, this.pixelSize, 0.0);
    }
    // Seeds follow the pattern block, each as a 2D point under 10; when read back, code 98
    // switches into the seed context so these 10 codes are not taken as elevation.
    writer.writeInt(98, this.seedPoints.size());
    for (final MutablePoint seedPoint : this.seedPoints) {
      writer.writePoint2(10, seedPoint);
    }
    if (this.gradient != null) {
      this.gradient.writeTo(writer);
    }
    writeData(writer);
  }

  @Override
  public String getClassName() {
    // Also the context name the readers mark with markContext when the boundary section ends.
    return "AcDbHatch";
  }

  /**
   * Feeds the sink the points of each boundary, not the pattern lines, through the entity
   * transform combined with the given one.
   */
  @Override
  public void drawWith(final Sink3D g2, final Transform transform, final CompletionMode drawOptions,
                       final boolean ignoreThickness) {
    if (this.boundaryPaths != null) {
      final Transform t = combineTransform(transform);
      for (final Boundary boundary : this.boundaryPaths) {
        boundary.exportTo(g2, t);
      }
    }
  }

  /**
   * Export the points of the segments of a shape, with z set to 0.
   *
   * @param sink      receiver of the points
   * @param shape     the shape, may be null
   * @param transform transformation to apply
   */
  private static void exportShape(final Sink3D sink, final Shape shape, final Transform transform) {
    if (shape != null) {
      // One Point3D is reused, so the sink receives the same mutable instance for every point with
      // new values each time.
      final Point3D point = new Point3D();
      final double[] coords = new double[6];
      final PathIterator pathIterator = shape.getPathIterator(null);
      while (!pathIterator.isDone()) {
        // A cubic adds its end point and falls through to add the second and then the first
        // control point; a quad adds end then control; move and line add their single point. So a
        // cubic yields (coords[4], coords[5]), (coords[2], coords[3]), (coords[0], coords[1]).
        switch (pathIterator.currentSegment(coords)) {
          case PathIterator.SEG_CUBICTO:
            point.set(coords[4], coords[5], 0.0);
            transform.transform(point);
            sink.addPoint(point);
            // fall through
          case PathIterator.SEG_QUADTO:
            point.set(coords[2], coords[3], 0.0);
            transform.transform(point);
            sink.addPoint(point);
            // fall through
          case PathIterator.SEG_MOVETO:
          case PathIterator.SEG_LINETO:
            point.set(coords[0], coords[1], 0.0);
            transform.transform(point);
            sink.addPoint(point);
            break;
          // SEG_CLOSE carries no coordinates and adds no point.
          default:
            break;
        }
        pathIterator.next();
      }
    }
  }

  @Override
  public <S> void accept(final EntityContextVisitor<S> visitor, final S data) {
    visitor.visit(this, data);
  }

  @Override
  public void accept(final EntityVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Lists the hatch properties with their group codes: pattern angle, scale, double flag and pixel
   * size only for non-solid hatches, then the seed points, then the pattern lines' own properties,
   * which are listed for solid hatches too.
   */
  @Override
  public void collectProperties(final Consumer<Property> c) {
    super.collectProperties(c);
    c.accept(PropertyFactory.create("infHATCHelevationPoint", getElevationPoint(), 10));
    c.accept(PropertyFactory.create("infHATCHpatternName", getPatternName(), new int[]{2}));
    c.accept(PropertyFactory.create("infHATCHsolidFill", isSolidFill(), 70));
    c.accept(PropertyFactory.create("infHATCHassociative", isAssociative(), 71));
    if (this.boundaryPaths != null) {
      for (final Boundary boundary : this.boundaryPaths) {
        boundary.collectProperties(c);
      }
    }
    // Style and pattern type are shown as translated text looked up through Messages keys.
    final String styleKey;
    switch (this.hatchStyle) {
      case Normal:
        styleKey = "valHATCH_STYLE_NORMAL";
        break;
      case Outer:
        styleKey = "valHATCH_STYLE_OUTER";
        break;
      case Ignore:
        styleKey = "valHATCH_STYLE_IGNORE";
        break;
      default:
        styleKey = "valUNKNOWN";
        break;
    }
    c.accept(PropertyFactory.create("infHATCHstyle", Messages.get(styleKey), new int[]{75}));
    final String patternTypeKey;
    switch (this.patternType) {
      case UserDefined:
        patternTypeKey = "valHATCH_PATTERN_USER_DEFINED";
        break;
      case Predefined:
        patternTypeKey = "valHATCH_PATTERN_PREDEFINED";
        break;
      case Custom:
        patternTypeKey = "valHATCH_PATTERN_CUSTOM";
        break;
      default:
        patternTypeKey = "valUNKNOWN";
        break;
    }
    c.accept(PropertyFactory.create("infHATCHpatternType", Messages.get(patternTypeKey), new int[]{76}));
    if (!this.solidFill) {
      c.accept(PropertyFactory.create("infHATCHpatternAngle", this.patternAngle, new int[]{52}));
      c.accept(PropertyFactory.create("infHATCHpatternScale", Double.valueOf(this.patternScale), new int[]{41}));
      c.accept(PropertyFactory.create("infHATCHpatternDouble", this.patternDouble, 77));
      c.accept(PropertyFactory.create("infHATCHpixelSize", Double.valueOf(this.pixelSize), new int[]{47}));
    }
    c.accept(PropertyFactory.create("infHATCHnrSeedPoints", Integer.valueOf(this.seedPoints.size()), new int[]{98}));
    // Seeds are numbered from 1: the pre-increment turns 0 into "1" for the first seed point.
    int ix = 0;
    for (final MutablePoint seedPoint : this.seedPoints) {
      c.accept(PropertyFactory.create("infHATCHseedPoint", new Object[]{Integer.toString(++ix)}, seedPoint, 10));
    }
    if (this.patternLines != null) {
      this.patternLines.forEach(line -> line.collectProperties(c));
    }
  }


  /**
   * Get the elevation point.
   *
   * @return the elevation point
   */
  public Point3D getElevationPoint() {
    // Returns the live mutable point, so changes made through it fire no change event.
    return this.elevationPoint;
  }

  /**
   * Only a change of z counts: a point that differs only in x or y is ignored. When z differs, all
   * three coordinates are copied. Example: current (1, 2, 5) with new (0, 0, 5) does nothing,
   * while new (0, 0, 7) stores (0, 0, 7).
   */
  public void setElevation(final Point3 elevationPoint) {
    if (elevationPoint.getZ() != this.elevationPoint.z) {
      final Point3Impl oldValue = new Point3Impl(this.elevationPoint);
      this.elevationPoint.set(elevationPoint);
      // The event carries a copy of the old point and the caller's own point object as new value.
      fireChange("HATCH.elevation", oldValue, elevationPoint);
    }
  }

  @Override
  public double getElevation() {
    return this.elevationPoint.z;
  }

  /**
   * Goes through setElevation(Point3) with x and y 0, so a changed elevation also resets the
   * stored x and y to 0.
   */
  @Override
  public void setElevation(final double elevation) {
    setElevation(new Point3Impl(0.0, 0.0, elevation));
  }

  /**
   * Set the name of the pattern used for hatching.
   *
   * @param patternName name of pattern
   */
  public void setPatternName(final String patternName) {
    // Null-aware comparison: null to null or a name equal to the current one fires nothing.
    if (patternName == null ? (this.patternName != null) : !patternName.equals(this.patternName)) {
      final String oldValue = this.patternName;
      this.patternName = patternName;
      fireChange("HATCH.patternName", oldValue, patternName);
    }
  }

  public String getPatternName() {
    return this.patternName;
  }

  public boolean isSolidFill() {
    return this.solidFill;
  }

  /**
   * The old value is given as !solidFill because a changed boolean can only have held the opposite
   * value; the other boolean setters do the same.
   */
  public void setSolidFill(final boolean solidFill) {
    if (solidFill != this.solidFill) {
      this.solidFill = solidFill;
      fireChange("HATCH.solidFillFlag", !solidFill, solidFill);
    }
  }

  public boolean isAssociative() {
    return this.associative;
  }

  public void setAssociative(final boolean associative) {
    if (associative != this.associative) {
      this.associative = associative;
      fireChange("HATCH.associative", !associative, associative);
    }
  }


  /**
   * Get the boundary paths; read only
   *
   * @return list of boundary paths
   */
  public List<Boundary> getBoundaryPaths() {
    // A read-only view over the live list; Collections.unmodifiableList throws
    // NullPointerException if no list exists yet, which is the case before 91, validate or
    // addBoundaryPath.
    return Collections.unmodifiableList(this.boundaryPaths);
  }

  /**
   * Add a boundary path.
   *
   * @param boundary the boundary to add
   * @param index    the index in the list
   */
  public void addBoundaryPath(final Boundary boundary, final int index) {
    // Creates the list if needed, takes a snapshot as the event's old value, then inserts in place
    // and passes the read-only view as the new value.
    if (this.boundaryPaths == null) {
      this.boundaryPaths = new LinkedList<Boundary>();
    }
    // The snapshot is needed because the list itself is changed in place right after, which would
    // also change an old value that referred to it.
    final List<Boundary> oldList = new ArrayList<Boundary>(this.boundaryPaths);
    this.boundaryPaths.add(index, boundary);
    fireChange("HATCH.boundaryPaths", oldList, getBoundaryPaths());
  }

  /**
   * Add a boundary path.
   *
   * @param boundary the boundary to add
   */
  public void addBoundaryPath(final Boundary boundary) {
    // Appends at the end; without a list, index 0 is the end.
    if (this.boundaryPaths == null) {
      addBoundaryPath(boundary, 0);
    } else {
      addBoundaryPath(boundary, boundaryPaths.size());
    }
  }

  public void setHatchStyle(final HatchStyle hatchStyle) {
    if (hatchStyle != this.hatchStyle) {
      final HatchStyle oldValue = this.hatchStyle;
      this.hatchStyle = hatchStyle;
      fireChange("HATCH.hatchStyle", oldValue, hatchStyle);
    }
  }

  public void setPatternType(final HatchPatternType patternType) {
    if (patternType != this.patternType) {
      final HatchPatternType oldValue = this.patternType;
      this.patternType = patternType;
      fireChange("HATCH.hatchPatternType", oldValue, patternType);
    }
  }

  public void setPatternAngle(final Angle patternAngle) {
    // equals is called on the argument, so a null angle throws NullPointerException before
    // anything changes.
    if (!patternAngle.equals(this.patternAngle)) {
      final Angle oldValue = this.patternAngle;
      this.patternAngle = patternAngle;
      fireChange("HATCH.hatchPatternAngle", oldValue, patternAngle);
    }
  }

  public void setPatternScale(final double patternScale) {
    // Exact double comparison: any different value fires an event, however small the difference.
    if (patternScale != this.patternScale) {
      final double oldValue = this.patternScale;
      this.patternScale = patternScale;
      fireChange("HATCH.hatchPatternScaling", oldValue, patternScale);
    }
  }

  public void setPatternDouble(final boolean patternDouble) {
    if (patternDouble != this.patternDouble) {
      this.patternDouble = patternDouble;
      fireChange("HATCH.hatchPatternDouble", !patternDouble, patternDouble);
    }
  }

  public List<PatternLine> getPatternLines() {
    // Same as getBoundaryPaths: a hatch without a pattern line list makes unmodifiableList throw
    // NullPointerException.
    return Collections.unmodifiableList(this.patternLines);
  }

  public void addPatternLine(final PatternLine patternLine) {
    // Appends at the end, or at index 0 when there is no list yet.
    addPatternLine(patternLine, this.patternLines == null ? 0 : this.patternLines.size());
  }

  public void addPatternLine(final PatternLine patternLine, final int index) {
    if (this.patternLines == null) {
      this.patternLines = new LinkedList<PatternLine>();
    }
    final List<PatternLine> oldList = new ArrayList<PatternLine>(this.patternLines);
    this.patternLines.add(index, patternLine);
    fireChange("HATCH.patternLineData", oldList, getPatternLines());
  }

  public void setPixelSize(final double pixelSize) {
    if (pixelSize != this.pixelSize) {
      final double oldValue = this.pixelSize;
      this.pixelSize = pixelSize;
      fireChange("HATCH.pixelSize", oldValue, pixelSize);
    }
  }

  /**
   * Get the seed points; read only
   *
   * @return list of seed points
   */
  public List<PlanePoint> getSeedPoints() {
    return Collections.unmodifiableList(this.seedPoints);
  }

  public void addSeedPoint(final PlanePoint SeedPoint) {
    addSeedPoint(SeedPoint, this.seedPoints.size());
  }

  public void addSeedPoint(final PlanePoint SeedPoint, final int index) {
    final List<MutablePoint> oldList = new ArrayList<MutablePoint>(this.seedPoints);
    // The caller's point is wrapped in a new MutablePoint before it is stored.
    this.seedPoints.add(index, new MutablePoint(SeedPoint));
    fireChange("HATCH.seedPoints", oldList, getSeedPoints());
  }


  /**
   * Get the gradient, creating an empty one if there is none yet.
   *
   * @return gradient object
   */
  public Gradient getGradient() {
    // Creates a non-solid gradient on first access and fires its creation as a change from null;
    // later calls return the same object.
    if (this.gradient == null) {
      this.gradient = new Gradient(false);
      fireChange("HATCH.gradientInfo", null, this.gradient);
    }
    return this.gradient;
  }

  public ContextMap<Scale, HatchScaleContextDataClass> getScaleContexts() {
    return getScaleContexts(HatchScaleContextDataClass.class);
  }

  /**
   * Get the collection of annotation scale views from the extension dictionary.
   *
   * @return view collection, or null if there is none
   */
  public Dictionary getAnnotationScaleViews() {
    // Follows the extension dictionary to its AcDbContextDataManager entry and from there to the
    // annotation scale view collection; a missing level at any step gives null.
    final Dictionary extensionDictionary = getExtensionDictionary();
    if (extensionDictionary != null) {
      final Dictionary contextManager = extensionDictionary.getEntryObject("AcDbContextDataManager", Dictionary.class);
      if (contextManager != null) {
        return contextManager.getEntryObject("ACDB_ANNOTATIONSCALE_VIEW_COLLECTION", Dictionary.class);
      }
    }
    return null;
  }

  /**
   * Get the scale dependent geometries of this hatch.
   *
   * @return scaled geometries, or null if this hatch is not annotative
   */
  public Countable<Entity.ScaledValue<Hatch, HatchGeometry>> getScaledShapes() {
    // Non-annotative hatches have no scale-dependent geometry.
    if (!isAnnotative()) {
      return null;
    }
    final Scale currentScale = getCurrentScale();
    // Without a current scale, only a dirty hatch whose layer has a layer link gets results: two
    // entries built from that link, one plain and one with its owner and target.
    if (currentScale == null) {
      if (isDirty()) {
        final DbRecord.LayerLink setting = getLayer().getLayerLink();
        if (setting != null) {
          return Countable.of(new Entity.ScaledValue[]{
              new Entity.ScaledValue(this, setting.getLayer(), this),
              new Entity.ScaledValue(this, setting.getLayer(), setting.getOwner(), setting.getTarget(),
                                     setting.getOwner(), Point3.ORIGIN, this)
          });
        }
      }
      return null;
    }
    final ContextMap contexts = getScaleContexts();
    final List list = new LinkedList<>();
    // An always-visible hatch first gets the context of the current scale; the assert expects that
    // scale to have context data.
    if (isAlwaysVisible()) {
      final HatchScaleContextDataClass data = (HatchScaleContextDataClass)contexts.get(currentScale);
      assert data != null;
      list.add(new Entity.ScaledValue(this, new ContextPathShape(this, data)));
    }
    // Each scale context becomes a ContextPathShape built from that context's data, related to the
    // current scale with the origin as base point.
    Lists.mapInto(list, contexts.entries(), (Function<ContextMap.Entry, Entity.ScaledValue>) entry -> {
      final ContextPathShape shape = new ContextPathShape(this, (HatchScaleContextDataClass)entry.getValue());
      return new Entity.ScaledValue<>(this, (Scale)entry.getKey(), currentScale, Point3.ORIGIN, shape);
    });
    final Dictionary views = getAnnotationScaleViews();
    if (views != null) {
      // View entries that are not HatchViewContextDataClass map to null and are filtered out.
      for (final HatchViewContextDataClass viewData : views.entryCollection()
          .map((Function<Dictionary.Entry, HatchViewContextDataClass>) entry -> entry.getObject(HatchViewContextDataClass.class))
          .filter((Predicate<HatchViewContextDataClass>) Objects::nonNull)) {
        final HatchViewContextData patternContext = (HatchViewContextData)((ContextHolder)viewData.getContext()).getData();
        final Viewport viewport = patternContext.getViewport();
        // Views without a viewport add nothing.
        if (viewport != null) {
          final Scale viewScale = ((ContextHolder)viewData.getContext()).getScale();
          // The viewport's annotation scale is preferred; the view's own scale is the fallback
          // when the viewport has none.
          final Scale scale = Lists.firstNonNull(viewport.getAnnotationScale(), viewScale);
          // A view whose scale has no scale context is skipped.
          if (contexts.containsKey(scale)) {
            // The pattern is zoomed by scale.ratioTo(viewScale), which ContextHatchShape
            // multiplies into the context's pattern scale.
            list.add(new Entity.ScaledValue(this, getLayer(), scale, viewport, viewScale, Point3.ORIGIN,
                                            new ContextHatchShape(this, getLayer(), scale, patternContext,
                                                                  scale.ratioTo(viewScale))));
          }
        }
      }
    }
    return Countable.fromCollection(list);
  }

  /**
   * Adds each boundary's source entity handles to the copy visitor; edges add none. boundaryPaths
   * is used without a null test.
   */
  @Override
  protected void collectHandles(final CopyTarget.CopyVisitor visitor) {
    super.collectHandles(visitor);
    this.boundaryPaths.forEach(boundary -> boundary.collectReferences(visitor));
  }

  @Override
  public EntityContextVisitor.EntityTypeName getVisitorType() {
    return EntityContextVisitor.HATCH;
  }

  @Override
  public String getDxfName() {
    return "HATCH";
  }

  @Override
  public Category getCategory() {
    return Category.Substantial;
  }

  @Override
  public Iterables<EntityType> getDisplayFlags() {
    // The dependency flags plus Name and ComplexShape.
    return getDependencies().with(EntityType.Name).with(EntityType.ComplexShape);
  }

  /**
   * A line of a hatch pattern: angle, origin, offset between repeated lines and dashes.
   */
  public static class PatternLine implements PropertyCollector, ReaderNode {
    /**
     * The angle is fixed at construction; origin and offset are filled in place by codes 43 to 46,
     * and dashes is replaced on each 49 or 79.
     */
    private final Angle angle;
    private final MutablePoint origin;
    private final MutableVector2 offset;
    /**
     * Empty means continuous lines; the result of DoubleList.append is assigned back here on each
     * dash read.
     */
    private DoubleList dashes;

    /**
     * Create empty.
     *
     * @param angle angle
     */
    public PatternLine(final Angle angle) {
      this.angle = angle;
      this.origin = new MutablePoint();
      this.offset = new MutableVector2();
      // Starts without dashes, so a line whose 79 count is 0 stays continuous.
      this.dashes = DoubleList.empty();
    }

    /**
     * Create pattern with values.
     *
     * @param angle  angle of pattern line
     * @param origin origin of lines
     * @param offset offset vector
     * @param dashes dash info
     */
    public PatternLine(final Angle angle,
                       final PlanePoint origin,
                       final Vector2 offset,
                       final DoubleList dashes) {
      this.angle = angle;
      this.origin = new MutablePoint(origin);
      this.offset = new MutableVector2(offset);
      this.dashes = dashes;
    }

    /**
     * Origin and offset get new mutable instances, while the dashes list object is shared with the
     * other line.
     */
    public PatternLine(final PatternLine other) {
      this.angle = other.angle;
      this.origin = new MutablePoint(other.origin);
      this.offset = new MutableVector2(other.offset);
      this.dashes = other.dashes;
    }

    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
      switch (groupCode) {
        case 43:
          this.origin.x = value;
          return true;
        case 44:
          this.origin.y = value;
          return true;
        case 45:
          this.offset.x = value;
          return true;
        case 46:
          this.offset.y = value;
          return true;
        case 49:
          this.dashes = this.dashes.append(value);
          return true;
        default:
          break;
      }
      return false;
    }

    @Override
    public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
      switch (groupCode) {
        // Code 79 starts an empty dash list; the count itself is not kept, the 49 values that
        // follow define the list.
        case 79:
          this.dashes = DoubleList.empty();
          return true;
        default:
          break;
      }
      return false;
    }

    @Override
    public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
      return false;
    }

    @Override
    public boolean readLong(final short groupCode, final long value, final ParseContext ctx) {
      return false;
    }

    @Override
    public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
      return false;
    }

    @Override
    public boolean readBytes(final short groupCode, final byte[] value, final ParseContext ctx) {
      return false;
    }

    @Override
    public boolean readObject(final ParseContext ctx) {
      return true;
    }

    @Override
    public void collectChildren(final PreparationListener consumer) {
    }

    /**
     * Code 79 is written in both branches, as 0 for a line without dashes, so a reader always
     * resets the dash list for each line.
     */
    @Override
    public void writeTo(final TrackingWriter writer) {
      writer.write(53, this.angle);
      writer.writeDouble(43, this.origin.x);
      writer.writeDouble(44, this.origin.y);
      writer.writeDouble(45, this.offset.x);
      writer.writeDouble(46, this.offset.y);
      if (this.dashes.isEmpty()) {
        writer.writeShort(79, 0);
      } else {
        writer.writeShort(79, this.dashes.size());
        for (final double value : this.dashes.toArray()) {
          writer.writeDouble(49, value);
        }
      }
    }

    @Override
    public void collectProperties(final Consumer<Property> c) {
      c.accept(PropertyFactory.create("infHATCHpatternAngle", this.angle, new int[]{53}));
      c.accept(PropertyFactory.create("infHATCHpatternBase", this.origin, new int[]{43, 44}));
      c.accept(PropertyFactory.create("infHATCHpatternOffset", this.offset, new int[]{45, 46}));
      c.accept(PropertyFactory.create("infHATCHpatternDashes", this.dashes, new int[]{79, 49}));
    }

    /**
     * Create the pattern shape of this line inside an area, without additional rotation or scaling.
     *
     * @param backingShape area to fill
     * @param seedPoint    pattern origin
     * @param parentSize   size value passed on to the pattern generation
     * @return pattern shape
     */
    public Shape createPatternShape(final Shape backingShape, final PlanePoint seedPoint, final int parentSize) {
      return createPatternShape(backingShape, seedPoint, Angle.ZERO, 1.0, parentSize);
    }

    /**
     * Create the pattern shape of this line inside an area.
     *
     * @param backingShape   area to fill
     * @param seedPoint      pattern origin
     * @param parentRotation additional rotation
     * @param parentScale    the scale of the parent
     * @param parentSize     size value passed on to the pattern generation
     * @return pattern shape, empty for degenerate areas
     */
    public Shape createPatternShape(final Shape backingShape, final PlanePoint seedPoint, final Angle parentRotation,
                                    final double parentScale, final int parentSize) {
      final Rectangle2D bounds = backingShape.getBounds2D();
      // The bounding-box diagonal divided by 100000, passed to the generator as patternSize.
      // Example: a 300 by 400 box has diagonal 500, giving 0.005.
      final double patternSize = Math.sqrt(bounds.getWidth() * bounds.getWidth() + bounds.getHeight() * bounds.getHeight()) / 100000.0;

      // Degenerate areas give the empty shape: zero size, or a width-to-height ratio below 1e-8 in
      // either direction. Example: width 1e-9 and height 1 give 1e-9 and are skipped; width and
      // height both 0 are caught by the size test before the divisions.
      if (patternSize == 0.0 || (bounds.getWidth()) / bounds.getHeight() < 1e-8 || (bounds.getHeight()) / bounds.getWidth() < 1e-8) {
        return Shapes.emptyEvenOddShape;
      }

      // The line angle is the parent rotation plus the line's own angle, e.g. 30 and 45 degrees
      // give 75; the offset is rotated by the parent rotation alone and then scaled by
      // parentScale.
      final Angle angle = parentRotation.plus(this.angle);
      final Vector2 offset = Affine2D.rotation(parentRotation).transform(this.offset).scaled(parentScale);

      // Lines without dashes need only the distance between lines; dashed lines pass direction
      // cosine and sine and the full offset vector instead.
      if (this.dashes.isEmpty()) {
        // distance between lines: offset component perpendicular to the line direction
        final MutableVector2 patternDir = new MutableVector2(angle.cos(), angle.sin());
        // The perpendicular distance comes from a cross product of the already scaled offset.
        // With offset (0, 1), angle 0 and scale 2, this gives 2.
        final double dist = Math.abs(offset.cross(patternDir));
        // The base point is the seed point plus the line's origin; parentScale does not move the
        // origin.
        return HatchGenerator.hatchShape(backingShape, new Point2D.Double(seedPoint.getX() + this.origin.getX(), seedPoint.getY() + this.origin.getY()), angle.radians(), dist, patternSize, parentSize);
      } else {
        // Dash lengths are scaled like the offset. Example: dashes [0.5, -0.25] with scale 2
        // become [1.0, -0.5].
        final double[] dashList = this.dashes.map(d -> d * parentScale).toArray();
        return HatchGenerator.hatchShapeWithDirection(backingShape, new Point2D.Double(seedPoint.getX() + this.origin.x, seedPoint.getY() + this.origin.y), angle.cos(), angle.sin(), offset.getX(), offset.getY(), patternSize, dashList, parentSize);
      }
    }
  }

  /**
   * Boundary path built from edges.
   */
  public static class CompoundBoundary extends BoundaryPath {
    /**
     * numEdges is the count announced by 93, while edges grows as each 72 starts a new edge; once
     * the last announced edge rejects a value, values are no longer passed to edges.
     */
    private int numEdges;
    private List<Edge> edges;

    public CompoundBoundary(final Iterables<BoundaryFlag> typeFlags) {
      super(typeFlags);
      this.edges = new LinkedList<Edge>();
    }

    /**
     * Each edge is copied through its own copy method.
     */
    public CompoundBoundary(final CompoundBoundary original, final DatabaseSession session) {
      super(original, session);
      this.numEdges = original.numEdges;
      this.edges = new ArrayList<Edge>(original.edges.size());
      for (final Edge edge : original.edges) {
        this.edges.add((Edge)edge.copy(session));
      }
    }

    /**
     * The finished state lives in the parse context under a key built from this object's hash
     * code, which BoundaryPath does not override, so each compound boundary has its own entry.
     */
    private boolean isFinished(final ParseContext ctx) {
      return ctx.getAttribute("hatch.multiboundary.finished.edges" + super.hashCode()) != null;
    }

    private void markFinished(final ParseContext ctx) {
      ctx.setAttribute("hatch.multiboundary.finished.edges" + super.hashCode(), Boolean.TRUE);
    }

    /**
     * Get the edge currently read.
     *
     * @param ctx parse context
     * @return last edge, or null if there is none or all edges are finished
     */
    private Boundary currentEdge(final ParseContext ctx) {
      if (!isFinished(ctx)) {
        final int size = this.edges.size();
        return size > 0 ? this.edges.get(size - 1) : null;
      }
      return null;
    }

    /**
     * While an edge is current every double is reported as handled, even one the edge rejects; a
     * rejection on the last announced edge ends edge reading. Example: numEdges 2 and the second
     * edge present, an unknown code is swallowed and the finished mark is set, so later doubles
     * return false.
     */
    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
      final Boundary edge = currentEdge(ctx);
      if (edge != null) {
        if (!edge.readDouble(groupCode, value, ctx) && this.edges.size() >= this.numEdges) {
          markFinished(ctx);
        }
        return true;
      }
      return false;
    }

    @Override
    public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
      // Code 72 is checked before the current edge, so each 72 adds a new edge even after edge
      // reading has been marked finished.
      switch (groupCode) {
        case 72: {
          final EdgeType edgeType = EdgeType.fromCode(value);
          // An unknown edge type code is rejected without adding an edge.
          if (edgeType == null) {
            return false;
          }
          switch (edgeType) {
            case Line:
              this.edges.add(new LineEdge());
              return true;
            case CircularArc:
              this.edges.add(new CircularArcEdge());
              return true;
            case EllipticalArc:
              this.edges.add(new EllipticalArcEdge());
              return true;
            case Spline:
              this.edges.add(new SplineEdge());
              return true;
            default:
              return false;
          }
        }
        default: {
          // Other shorts, such as 73 for arc direction or spline rational flag, go to the current
          // edge.
          final Boundary edge = currentEdge(ctx);
          if (edge != null) {
            if (!edge.readShort(groupCode, value, ctx) && this.edges.size() >= this.numEdges) {
              markFinished(ctx);
            }
            return true;
          }
          break;
        }
      }
      return false;
    }

    @Override
    public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
      switch (groupCode) {
        // A positive count replaces the edge list; zero or less keeps the list from the
        // constructor.
        case 93:
          this.numEdges = value;
          if (value > 0) {
            this.edges = new ArrayList<Edge>();
          }
          return true;
        // Code 97 has two meanings: inside a spline edge it is the fit point count, after the
        // edges it is this boundary's source entity count. Example: with a spline as last edge,
        // the first 97 sets the spline's fit count, and the second is rejected by it and goes to
        // BoundaryPath as source count.
        case 97: {
          final Boundary edge = currentEdge(ctx);
          if (edge != null) {
            // While fewer edges exist than announced, a 97 the edge rejects is still reported as
            // handled here.
            if (edge.readInt(groupCode, value, ctx) || this.edges.size() < this.numEdges) {
              return true;
            }
            markFinished(ctx);
          }
          // source entity count of this boundary
          markFinished(ctx);
          return super.readInt(groupCode, value, ctx);
        }
        // Other integers, such as 94 to 96 for splines, go to the current edge; after edge reading
        // ends they go to BoundaryPath.
        default: {
          final Boundary edge = currentEdge(ctx);
          if (edge != null) {
            if (!edge.readInt(groupCode, value, ctx) && this.edges.size() >= this.numEdges) {
              markFinished(ctx);
            }
            return true;
          }
          return super.readInt(groupCode, value, ctx);
        }
      }
    }

    @Override
    public boolean readLong(final short groupCode, final long value, final ParseContext ctx) {
      return false;
    }

    @Override
    public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
      // While edges are unfinished every string goes to the current edge and is reported as
      // handled; afterwards strings reach BoundaryPath, which accepts source handles under 330.
      final Boundary edge = currentEdge(ctx);
      if (edge != null) {
        if (!edge.readString(groupCode, value, ctx) && this.edges.size() >= this.numEdges) {
          markFinished(ctx);
        }
        return true;
      }
      return super.readString(groupCode, value, ctx);
    }

    @Override
    public boolean readBytes(final short groupCode, final byte[] value, final ParseContext ctx) {
      final Boundary edge = currentEdge(ctx);
      if (edge != null) {
        if (!edge.readBytes(groupCode, value, ctx) && this.edges.size() >= this.numEdges) {
          markFinished(ctx);
        }
        return true;
      }
      return false;
    }

    /**
     * Asks every edge, even after one has failed, and reports false if any did.
     */
    @Override
    public boolean readObject(final ParseContext ctx) {
      boolean result = true;
      for (final Boundary edge : this.edges) {
        if (!edge.readObject(ctx)) {
          result = false;
        }
      }
      return result;
    }

    @Override
    public void collectChildren(final PreparationListener listener) {
      super.collectChildren(listener);
      for (final Boundary edge : this.edges) {
        edge.collectChildren(listener);
      }
    }

    @Override
    public void writeTo(final TrackingWriter writer) {
      writeBoundaryFlags(writer);
      if (!this.edges.isEmpty()) {
        // The count under 93 is the actual number of edges, not the announced numEdges.
        writer.writeInt(93, this.edges.size());
        for (final Boundary edge : this.edges) {
          edge.writeTo(writer);
        }
      } else {
        writer.writeInt(93, 0);
      }
      writeSourceEntities(writer);
    }

    @Override
    public void collectProperties(final Consumer<Property> c) {
      super.collectProperties(c);
      c.accept(PropertyFactory.create("infHATCHboundsType", Messages.get("valHATCHboundsCompound")));
      c.accept(PropertyFactory.create("infHATCHboundsNrEdges", Integer.valueOf(this.edges.size()), new int[]{93}));
      for (final Boundary edge : this.edges) {
        edge.collectProperties(c);
      }
    }

    @Override
    public CompoundBoundary copy(final DatabaseSession session) {
      return new CompoundBoundary(this, session);
    }

    @Override
    public Shape getShape() {
      if (!this.edges.isEmpty()) {
        // Unless the boundary is Open, edges are appended connected, so consecutive edges form one
        // continuous subpath.
        final boolean closed = !getTypeFlags().contains(BoundaryFlag.Open);
        final PathBuilder path = Shapes.create(WindingRule.EvenOdd);
        for (final Boundary edge : this.edges) {
          final Shape shape = edge.getShape();
          if (shape != null) {
            path.append(shape, closed);
          }
        }
        if (!path.isEmpty()) {
          if (closed) {
            // drop a trailing segment which ends in the origin while the path does not start there
            if (Geometries.equal(path.getLastPoint(), PlanePoint.ORIGIN) &&
                !Geometries.equal(path.getFirstPoint(), PlanePoint.ORIGIN) &&
                !getTypeFlags().contains(BoundaryFlag.Polyline)) {
              // Rebuilds the path from all segments except the last. Example: segments A, B, C
              // where C ends at (0, 0) and the path started at (5, 5) give a path of A and B,
              // which closePath then closes with a straight line.
              final List<SegmentedPath.Segment> segments = new SegmentedPath(path).getSegments();
              path.reset();
              for (final SegmentedPath.Segment segment : segments.subList(0, segments.size() - 1)) {
                path.append(segment.getShape(), true);
              }
            }
            path.closePath();
          }
          return path;
        }
      }
      // Null when there are no edges or no edge produced a shape; buildRegion skips such
      // boundaries.
      return null;
    }

    @Override
    public void exportTo(final Sink3D sink, final Transform transform) {
      for (final Boundary edge : this.edges) {
        edge.exportTo(sink, transform);
      }
    }

    /**
     * Returns the live list, so changes through it fire no change event.
     */
    public List<Edge> getEdges() {
      return this.edges;
    }

    /**
     * Spline edge.
     */
    public static class SplineEdge implements Edge {
      /**
       * Control points are kept homogeneous: x and y are multiplied by the weight read under 42,
       * and writeTo divides them back for rational splines.
       */
      private int degree;
      private boolean rational;
      private boolean periodic;
      private int numKnots;
      private List<Double> knots;
      private List<MutableHomogeneousPoint3D> controlPoints;
      private SplineFitData fitData;
      /**
       * Set by the first 97 so that a second 97, the boundary's source count, is rejected and
       * reaches CompoundBoundary.
       */
      private boolean fitCountRead;

      /**
       * Used by CompoundBoundary when code 72 names a spline; knots, control points and fit data
       * stay null until 95, 96 and 97 with positive counts create them.
       */
      private SplineEdge() {
      }

      public SplineEdge(final int degree, final boolean rational, final boolean periodic, final double[] knots,
                        final Collection<? extends HomogeneousPoint2> controlPoints, final SplineFitData fitData) {
        this.degree = degree;
        this.rational = rational;
        this.periodic = periodic;
        this.numKnots = knots.length;
        this.knots = Lists.fromArray(knots);
        // Each given point is converted with MutableHomogeneousPoint3D.FACTORY into a new list.
        this.controlPoints = Lists.mapInto(new ArrayList<MutableHomogeneousPoint3D>(controlPoints.size()),
                                           controlPoints, MutableHomogeneousPoint3D.FACTORY);
        this.fitData = fitData;
      }

      /**
       * Copies the lists and fit data into new objects, keeping a null list null.
       */
      public SplineEdge(final SplineEdge other) {
        this.degree = other.degree;
        this.rational = other.rational;
        this.periodic = other.periodic;
        this.numKnots = other.numKnots;
        if (other.knots != null) {
          this.knots = new ArrayList<Double>(other.knots);
        }
        if (other.controlPoints != null) {
          this.controlPoints = new ArrayList<MutableHomogeneousPoint3D>(other.controlPoints.size());
          for (final MutableHomogeneousPoint3D controlPoint : other.controlPoints) {
            this.controlPoints.add(new MutableHomogeneousPoint3D(controlPoint));
          }
        }
        if (other.fitData != null) {
          this.fitData = new SplineFitData(other.fitData);
        }
      }

      @Override
      public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
        switch (groupCode) {
          case 10:
            // A control point starts with y = 0 and weight from the MutableHomogeneousPoint3D
            // constructor; 20 and 42 fill in the last one.
            this.controlPoints.add(new MutableHomogeneousPoint3D(value, 0.0));
            return true;
          // Fit points work like control points: 11 appends with y 0 and 21 sets the last one's y;
          // without fit data announced by 97 these codes are rejected.
          case 11:
            if (this.fitData != null) {
              this.fitData.fitPoints.add(PlanePoint.of(value, 0.0));
              return true;
            }
            break;
          // AxisScaling.getAxis maps the group code to the tangent coordinate to replace;
          // withCoordinate gives the new tangent, which is assigned back.
          case 12:
          case 22:
            if (this.fitData != null) {
              this.fitData.startTangent = this.fitData.startTangent.withCoordinate(AxisScaling.getAxis(groupCode), value);
              return true;
            }
            break;
          case 13:
          case 23:
            if (this.fitData != null) {
              this.fitData.endTangent = this.fitData.endTangent.withCoordinate(AxisScaling.getAxis(groupCode), value);
              return true;
            }
            break;
          case 20:
            // Needs a preceding 10, otherwise get(-1) throws.
            this.controlPoints.get(this.controlPoints.size() - 1).y = value;
            return true;
          case 21:
            if (this.fitData != null) {
              final int last = this.fitData.fitPoints.size() - 1;
              this.fitData.fitPoints.set(last, PlanePoint.of(this.fitData.fitPoints.get(last).getX(), value));
              return true;
            }
            break;
          case 40:
            // Appends in reading order; knots is null unless 95 announced a positive count.
            this.knots.add(Double.valueOf(value));
            return true;
          case 42: {
            // weight: control points are stored homogeneous
            final MutableHomogeneousPoint3D controlPoint = this.controlPoints.get(this.controlPoints.size() - 1);
            // Example: point (2, 3) read with weight 0.5 is stored as (1, 1.5) with w 0.5, and
            // writeTo writes 2 and 3 again by dividing by w.
            controlPoint.x *= value;
            controlPoint.y *= value;
            controlPoint.w = value;
            return true;
          }
          default:
            break;
        }
        return false;
      }

      @Override
      public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
        switch (groupCode) {
          case 73:
            this.rational = value != 0;
            return true;
          case 74:
            this.periodic = value != 0;
            return true;
          default:
            return false;
        }
      }

      @Override
      public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
        switch (groupCode) {
          case 94:
            this.degree = value;
            return true;
          // A count of zero or less is accepted but leaves knots null, which makes getShape return
          // null.
          case 95:
            if (value <= 0) {
              return true;
            }
            this.numKnots = value;
            this.knots = new ArrayList<Double>();
            return true;
          // Like 95: a count of zero or less leaves controlPoints null.
          case 96:
            if (value <= 0) {
              return true;
            }
            this.controlPoints = new ArrayList<MutableHomogeneousPoint3D>();
            return true;
          case 97:
            if (this.fitCountRead) {
              return false;
            }
            this.fitCountRead = true;
            if (value <= 0) {
              return true;
            }
            this.fitData = new SplineFitData(value);
            return true;
          default:
            return false;
        }
      }

      @Override
      public boolean readLong(final short groupCode, final long value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readBytes(final short groupCode, final byte[] value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readObject(final ParseContext ctx) {
        return true;
      }

      /**
       * Edges report the shared BOUNDARY_MASK rather than flags of their own; the other edge
       * classes do the same.
       */
      @Override
      public Iterables<BoundaryFlag> getTypeFlags() {
        return BoundaryFlag.BOUNDARY_MASK;
      }

      @Override
      public void collectChildren(final PreparationListener listener) {
      }

      @Override
      public void writeTo(final TrackingWriter writer) {
        // Counts come before the lists they describe: 95 and 96 are written from the actual list
        // sizes, and a null list counts as 0.
        writer.writeShort(72, EdgeType.Spline.code);
        writer.writeInt(94, this.degree);
        writer.writeBoolean(73, this.rational);
        writer.writeBoolean(74, this.periodic);
        writer.writeInt(95, this.knots != null ? this.knots.size() : 0);
        writer.writeInt(96, this.controlPoints != null ? this.controlPoints.size() : 0);
        if (this.knots != null) {
          for (final Double knot : this.knots) {
            writer.writeDouble(40, knot.doubleValue());
          }
        } else {
          writer.writeInt(95, 0);
        }
        if (this.controlPoints != null) {
          for (final MutableHomogeneousPoint3D controlPoint : this.controlPoints) {
            // Rational points are divided by their weight to undo the multiplication done on
            // reading 42; non-rational points are written as stored.
            if (this.rational) {
              writer.writeDouble(10, controlPoint.x / controlPoint.w);
              writer.writeDouble(20, controlPoint.y / controlPoint.w);
              writer.writeDouble(42, controlPoint.w);
              continue;
            }
            writer.writeDouble(10, controlPoint.x);
            writer.writeDouble(20, controlPoint.y);
          }
        }
        // Fit data (97 onward) are written only for versions at least
        // DocumentVersion.SPLINE_FIT_DATA; missing fit data are written as count 0, which the
        // reader treats as no fit data.
        if (writer.getVersion().isAtLeast(DocumentVersion.SPLINE_FIT_DATA)) {
          if (this.fitData == null) {
            writer.writeInt(97, 0);
          } else {
            writer.writeInt(97, this.fitData.fitPoints.size());
            for (final PlanePoint fitPoint : this.fitData.fitPoints) {
              writer.writePoint2(11, fitPoint);
            }
            // Tangents go through writeVectorIfChanged with null as the default value.
            writer.writeVectorIfChanged(12, this.fitData.startTangent, null);
            writer.writeVectorIfChanged(13, this.fitData.endTangent, null);
          }
        }
      }

      @Override
      public void collectProperties(final Consumer<Property> c) {
        c.accept(PropertyFactory.create("infHATCHboundsEdgeType", Messages.get("valHATCHboundsSpline"),
                                        new int[]{72}));
        c.accept(PropertyFactory.create("infHATCHboundsSplineDegree", Integer.valueOf(this.degree), new int[]{94}));
        c.accept(PropertyFactory.create("infHATCHboundsSplineRational", this.rational, 73));
        c.accept(PropertyFactory.create("infHATCHboundsSplinePeriodic", this.periodic, 74));
        if (this.knots != null) {
          c.accept(PropertyFactory.create("infHATCHboundsSplineNrKnots", Integer.valueOf(this.knots.size()), new int[]{95}));
        } else {
          c.accept(PropertyFactory.create("infHATCHboundsSplineNrKnots", Integer.valueOf(0), new int[]{95}));
        }
        if (this.controlPoints != null) {
          c.accept(PropertyFactory.create("infHATCHboundsSplineNrCP", Integer.valueOf(this.controlPoints.size()), new int[]{96}));
        } else {
          c.accept(PropertyFactory.create("infHATCHboundsSplineNrCP", Integer.valueOf(0), new int[]{96}));
        }
      }

      @Override
      public Boundary copy(final DatabaseSession session) {
        return new SplineEdge(this);
      }

      @Override
      public Shape getShape() {
        // Without knots or control points there is no curve.
        if (this.knots != null && this.controlPoints != null) {
          // The control points enter the rational 2D basis with their stored homogeneous
          // coordinates.
          final ControlPolygon polygon = new unnamed.SubPolygon<>(unnamed.BasisFactory.RATIONAL_2D, this.controlPoints);
          KnotVector knotVector;
          // A knot vector the KnotVector constructor rejects falls back to the control polygon
          // drawn as a polyline.
          try {
            knotVector = new KnotVector(this.degree, DoubleIndexed.ofNumbers(this.knots));
          } catch (IllegalArgumentException x) {
            Debug.error("Illegal knot vector on HATCH boundary: %0! Using control points as boundary.", x);
            return Shapes.polylineOf(polygon.toEvalPoints());
          }
          // When knots and control points do not fit, repair is tried only for this case: first
          // and last knot with multiplicity exactly degree and an inner knot count of control
          // points minus 2. Any other mismatch falls back to the polygon.
          if (!knotVector.isValidFor(polygon)) {
            if (knotVector.multiplicity(knotVector.getFirst()) != this.degree ||
                knotVector.multiplicity(knotVector.getLast()) != this.degree ||
                knotVector.getInnerKnotCount() != this.controlPoints.size() - 2) {
              Debug.error("Invalid combination of knot vector and control polygon for spline boundary with knot vector %0 and %1 ctrl points! Falling back to polygon!",
                          knotVector, Integer.valueOf(polygon.size()));
              return Shapes.polylineOf(polygon.toEvalPoints());
            }
            Debug.warn("Invalid combination of knot vector and control polygon for spline boundary with knot vector %0 and %1 ctrl points! Tying repair!",
                       knotVector, Integer.valueOf(polygon.size()));
            // repeat the first and the last knot once more
            final int lastIndex = knotVector.size() + 1;
            final KnotVector original = knotVector;
            knotVector = new KnotVector(this.degree, new DoubleIndexed.Base() {
              @Override
              public int size() {
                return lastIndex + 1;
              }

              @Override
              public double get(final int index) {
                if (index == 0) {
                  return ((DoubleIndexed)original).get(0);
                }
                if (index == lastIndex) {
                  return ((DoubleIndexed)original).getWrapped(-1);
                }
                return ((DoubleIndexed)original).get(index - 1);
              }
            });
          }
          // Trajectory evaluates the spline over the knot vector and turns it into a shape within
          // Spline.PRECISION_TOLERANCE.
          return new Trajectory(knotVector, polygon).toShape(Spline.PRECISION_TOLERANCE);
        }
        return null;
      }

      @Override
      public void exportTo(final Sink3D sink, final Transform transform) {
        // Exports the control points, not points on the curve; each is converted to a finite point
        // after transforming, and points for which toFinite gives null are skipped.
        for (final MutableHomogeneousPoint3D controlPoint : this.controlPoints) {
          final Point3D point = transform.transformHomogeneous(new MutableHomogeneousPoint4D(controlPoint)).toFinite();
          if (point != null) {
            sink.addPoint(point);
          }
        }
      }
    }

    /**
     * Fit data of a spline edge.
     */
    public static class SplineFitData {
      private List<PlanePoint> fitPoints;
      private Vector2 startTangent;
      private Vector2 endTangent;

      public SplineFitData(final Collection<? extends PlanePoint> fitPoints, final Vector2 startTangent,
                           final Vector2 endTangent) {
        // Stores points through PlanePoint.TO_IMMUTABLE and frozen tangents in a list of its own.
        this.fitPoints = Lists.mapInto(new ArrayList<PlanePoint>(fitPoints.size()), fitPoints, PlanePoint.TO_IMMUTABLE);
        this.startTangent = startTangent.frozen();
        this.endTangent = endTangent.frozen();
      }

      /**
       * Reading starts with an empty list, which 11/21 codes fill, and zero tangents, which 12/22
       * and 13/23 replace.
       */
      private SplineFitData(final int numFitPoints) {
        this.fitPoints = new ArrayList<PlanePoint>();
        this.startTangent = Vector2.of(0.0, 0.0);
        this.endTangent = Vector2.of(0.0, 0.0);
      }

      public SplineFitData(final SplineFitData other) {
        // Goes through the public constructor, so the copy gets its own list and frozen tangents.
        this(other.fitPoints, other.startTangent, other.endTangent);
      }
    }

    /**
     * Elliptical arc edge.
     */
    public static class EllipticalArcEdge implements Edge {
      /**
       * majorAxis is a vector from the center: its length is the major radius and its direction
       * the ellipse's rotation; ratio times that length gives the minor radius.
       */
      private final MutablePoint center;
      private final MutableVector2 majorAxis;
      private double ratio;
      private Angle startAngle;
      private Angle endAngle;
      private boolean counterClockwise;

      private EllipticalArcEdge() {
        this.center = new MutablePoint();
        this.majorAxis = new MutableVector2();
        this.startAngle = this.endAngle = Angle.ZERO;
      }

      public EllipticalArcEdge(final PlanePoint center, final Vector2 majorAxis, final double ratio,
                               final Angle startAngle, final Angle endAngle, final boolean counterClockwise) {
        this.center = new MutablePoint(center);
        this.majorAxis = new MutableVector2(majorAxis);
        this.ratio = ratio;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.counterClockwise = counterClockwise;
      }

      public EllipticalArcEdge(final EllipticalArcEdge other) {
        this.center = new MutablePoint(other.center);
        this.majorAxis = new MutableVector2(other.majorAxis);
        this.ratio = other.ratio;
        this.startAngle = other.startAngle;
        this.endAngle = other.endAngle;
        this.counterClockwise = other.counterClockwise;
      }

      public Angle getStartAngle() {
        return this.startAngle;
      }

      public Angle getEndAngle() {
        return this.endAngle;
      }

      @Override
      public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
        switch (groupCode) {
          case 10:
            this.center.x = value;
            return true;
          case 11:
            this.majorAxis.x = value;
            return true;
          case 20:
            this.center.y = value;
            return true;
          case 21:
            this.majorAxis.y = value;
            return true;
          case 40:
            this.ratio = value;
            return true;
          case 50:
            this.startAngle = Angle.fromDegrees(value);
            return true;
          case 51:
            this.endAngle = Angle.fromDegrees(value);
            return true;
          default:
            return false;
        }
      }

      @Override
      public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
        switch (groupCode) {
          case 73:
            this.counterClockwise = value != 0;
            return true;
          default:
            return false;
        }
      }

      @Override
      public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readLong(final short groupCode, final long value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readBytes(final short groupCode, final byte[] value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readObject(final ParseContext ctx) {
        return true;
      }

      @Override
      public Iterables<BoundaryFlag> getTypeFlags() {
        return BoundaryFlag.BOUNDARY_MASK;
      }

      @Override
      public void collectChildren(final PreparationListener listener) {
      }

      @Override
      public void writeTo(final TrackingWriter writer) {
        writer.writeShort(72, EdgeType.EllipticalArc.code);
        writer.writePoint2(10, this.center);
        writer.writeVector2(11, this.majorAxis);
        writer.writeDouble(40, this.ratio);
        writer.write(50, this.startAngle);
        writer.write(51, this.endAngle);
        writer.writeBoolean(73, this.counterClockwise);
      }

      @Override
      public void collectProperties(final Consumer<Property> c) {
        c.accept(PropertyFactory.create("infHATCHboundsEdgeType", Messages.get("valHATCHboundsEllArc"),
                                        new int[]{72}));
        c.accept(PropertyFactory.create("infHATCHboundsArcCenter", this.center, 10));
        c.accept(PropertyFactory.create("infHATCHboundsArcLongAxis", this.majorAxis, 11));
        c.accept(PropertyFactory.create("infHATCHboundsArcAspectRatio", Double.valueOf(this.ratio), new int[]{40}));
        c.accept(PropertyFactory.create("infHATCHboundsArcStartAngle", this.startAngle, new int[]{50}));
        c.accept(PropertyFactory.create("infHATCHboundsArcEndAngle", this.endAngle, new int[]{51}));
        c.accept(PropertyFactory.create("infHATCHboundsArcCCW", this.counterClockwise, 73));
      }

      @Override
      public Boundary copy(final DatabaseSession session) {
        return new EllipticalArcEdge(this);
      }

      @Override
      public Shape getShape() {
        // Example: major axis (0, 2) and ratio 0.5 give a major radius of 2 and a minor radius of
        // 1.
        final double majorRadius = this.majorAxis.length();
        final double startRadians = getStartAngle().radians();
        final double endRadians = getEndAngle().radians();
        // convert to parametric angles of the unrotated ellipse
        final double startParam = Math.atan2(Math.sin(startRadians) / this.ratio, Math.cos(startRadians));
        // Example for the conversion: ratio 0.5 and an angle of 45 degrees give atan2(0.707 / 0.5,
        // 0.707) = atan2(1.414, 0.707), about 63.4 degrees.
        final double endParam = Math.atan2(Math.sin(endRadians) / this.ratio, Math.cos(endRadians));
        double start = Math.toDegrees(startParam);
        double extent = Math.toDegrees(endParam - startParam);
        // Equal parameters give null, so such an edge adds nothing to the compound boundary's
        // path.
        if (extent == 0.0) {
          return null;
        }
        // Counterclockwise extents are moved into (0, 360]; for clockwise ones start and extent
        // are negated first and the extent is moved into [-360, 0). Example: a counterclockwise
        // extent of -340 becomes 20.
        if (this.counterClockwise) {
          while (extent < 0.0) {
            extent += 360.0;
          }
          while (extent > 360.0) {
            extent -= 360.0;
          }
        } else {
          start = -start;
          extent = -extent;
          while (extent > 0.0) {
            extent -= 360.0;
          }
          while (extent < -360.0) {
            extent += 360.0;
          }
        }
        // Arc2D's positive angles turn from +x toward -y, so start and extent are negated when
        // passed to it. The unrotated ellipse box is 2 * major radius wide and 2 * minor radius
        // high around the center.
        final Arc2D arc = new Arc2D.Double(this.center.x - majorRadius, this.center.y - majorRadius * this.ratio,
                                           2.0 * majorRadius, 2.0 * majorRadius * this.ratio, -start, -extent,
                                           Arc2D.OPEN);
        final PathBuilder path = Shapes.create(WindingRule.EvenOdd);
        // The path iterator rotates the arc about the center by the major axis direction; e.g.
        // axis (0, 2) rotates by 90 degrees.
        path.append(arc.getPathIterator(AffineTransform.getRotateInstance(Math.atan2(this.majorAxis.y, this.majorAxis.x),
                                                                          this.center.x, this.center.y)), false);
        path.endPath();
        return path;
      }

      @Override
      public void exportTo(final Sink3D sink, final Transform transform) {
        // The arc's curve segments are exported through exportShape, so Bezier control points are
        // included along with end points.
        exportShape(sink, getShape(), transform);
      }
    }

    /**
     * Circular arc edge.
     */
    public static class CircularArcEdge implements Edge {
      private final MutablePoint center;
      private double radius;
      private Angle startAngle;
      private Angle endAngle;
      private boolean counterClockwise;

      private CircularArcEdge() {
        this.center = new MutablePoint();
        this.startAngle = Angle.ZERO;
        this.endAngle = Angle.ZERO;
      }

      public CircularArcEdge(final PlanePoint center, final double radius, final Angle startAngle,
                             final Angle endAngle, final boolean counterClockwise) {
        this.center = new MutablePoint(center);
        this.radius = radius;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.counterClockwise = counterClockwise;
      }

      public CircularArcEdge(final CircularArcEdge other) {
        this.center = new MutablePoint(other.center);
        this.radius = other.radius;
        this.startAngle = other.startAngle;
        this.endAngle = other.endAngle;
        this.counterClockwise = other.counterClockwise;
      }

      public Angle getStartAngle() {
        return this.startAngle;
      }

      public Angle getEndAngle() {
        return this.endAngle;
      }

      @Override
      public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
        switch (groupCode) {
          case 10:
            this.center.x = value;
            return true;
          case 20:
            this.center.y = value;
            return true;
          case 40:
            this.radius = value;
            return true;
          case 50:
            this.startAngle = Angle.fromDegrees(value);
            return true;
          case 51:
            this.endAngle = Angle.fromDegrees(value);
            return true;
          default:
            return false;
        }
      }

      @Override
      public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
        switch (groupCode) {
          case 73:
            this.counterClockwise = value != 0;
            return true;
          default:
            return false;
        }
      }

      @Override
      public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readLong(final short groupCode, final long value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readBytes(final short groupCode, final byte[] value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readObject(final ParseContext ctx) {
        return true;
      }

      @Override
      public Iterables<BoundaryFlag> getTypeFlags() {
        return BoundaryFlag.BOUNDARY_MASK;
      }

      @Override
      public void collectChildren(final PreparationListener listener) {
      }

      @Override
      public void writeTo(final TrackingWriter writer) {
        writer.writeShort(72, EdgeType.CircularArc.code);
        writer.writePoint2(10, this.center);
        writer.writeDouble(40, this.radius);
        writer.write(50, this.startAngle);
        writer.write(51, this.endAngle);
        writer.writeBoolean(73, this.counterClockwise);
      }

      @Override
      public void collectProperties(final Consumer<Property> c) {
        c.accept(PropertyFactory.create("infHATCHboundsEdgeType", Messages.get("valHATCHboundsCircArc"),
                                        new int[]{72}));
        c.accept(PropertyFactory.create("infHATCHboundsArcCenter", this.center, 10));
        c.accept(PropertyFactory.create("infHATCHboundsArcRadius", Double.valueOf(this.radius), new int[]{40}));
        c.accept(PropertyFactory.create("infHATCHboundsArcStartAngle", this.startAngle, new int[]{50}));
        c.accept(PropertyFactory.create("infHATCHboundsArcEndAngle", this.endAngle, new int[]{51}));
        c.accept(PropertyFactory.create("infHATCHboundsArcCCW", this.counterClockwise, 73));
      }

      @Override
      public CircularArcEdge copy(final DatabaseSession session) {
        return new CircularArcEdge(this);
      }

      @Override
      public Shape getShape() {
        double start = getStartAngle().degrees();
        double extent = getEndAngle().degrees() - start;
        // A counterclockwise extent within 1e-8 of 360 snaps to exactly 360, so a full circle is
        // kept; other extents are moved into [0, 360]. Example: start 0 and end 360 give a full
        // circle, start 90 and end 0 give -90, which becomes 270.
        if (this.counterClockwise) {
          if (Math.abs(extent - 360.0) < 1e-8) {
            extent = 360.0;
          } else {
            while (extent < 0.0) {
              extent += 360.0;
            }
            while (extent > 360.0) {
              extent -= 360.0;
            }
          }
        } else {
          // For clockwise arcs start and extent are negated; an extent near -360 snaps to -360,
          // others are moved into [-360, 0]. Unlike the elliptical arc, an extent of 0 still
          // returns an arc.
          start = -start;
          extent = -extent;
          if (Math.abs(extent + 360.0) < 1e-8) {
            extent = -360.0;
          } else {
            while (extent > 0.0) {
              extent -= 360.0;
            }
            while (extent < -360.0) {
              extent += 360.0;
            }
          }
        }
        // Bounding square of side 2 * radius around the center; start and extent are negated for
        // Arc2D's angle direction.
        return new Arc2D.Double(this.center.x - this.radius, this.center.y - this.radius,
                                2.0 * this.radius, 2.0 * this.radius, -start, -extent, Arc2D.OPEN);
      }

      @Override
      public void exportTo(final Sink3D sink, final Transform transform) {
        exportShape(sink, getShape(), transform);
      }
    }

    /**
     * Line edge.
     */
    public static class LineEdge implements Edge {
      private final MutablePoint start;
      private final MutablePoint end;

      private LineEdge() {
        this.start = new MutablePoint();
        this.end = new MutablePoint();
      }

      public LineEdge(final PlanePoint start, final PlanePoint end) {
        this.start = new MutablePoint(start);
        this.end = new MutablePoint(end);
      }

      public LineEdge(final LineEdge other) {
        this.start = new MutablePoint(other.start);
        this.end = new MutablePoint(other.end);
      }

      @Override
      public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
        switch (groupCode) {
          case 10:
            this.start.x = value;
            return true;
          case 11:
            this.end.x = value;
            return true;
          case 20:
            this.start.y = value;
            return true;
          case 21:
            this.end.y = value;
            return true;
          default:
            return false;
        }
      }

      @Override
      public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readLong(final short groupCode, final long value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readBytes(final short groupCode, final byte[] value, final ParseContext ctx) {
        return false;
      }

      @Override
      public boolean readObject(final ParseContext ctx) {
        return true;
      }

      @Override
      public Iterables<BoundaryFlag> getTypeFlags() {
        return BoundaryFlag.BOUNDARY_MASK;
      }

      @Override
      public void collectChildren(final PreparationListener listener) {
      }

      @Override
      public void writeTo(final TrackingWriter writer) {
        writer.writeShort(72, EdgeType.Line.code);
        writer.writePoint2(10, this.start);
        writer.writePoint2(11, this.end);
      }

      @Override
      public void collectProperties(final Consumer<Property> c) {
        c.accept(PropertyFactory.create("infHATCHboundsEdgeType", Messages.get("valHATCHboundsLine"), new int[]{72}));
        c.accept(PropertyFactory.create("infHATCHboundsLineStart", this.start, 10));
        c.accept(PropertyFactory.create("infHATCHboundsLineEnd", this.end, 11));
      }

      @Override
      public LineEdge copy(final DatabaseSession session) {
        return new LineEdge(this);
      }

      @Override
      public Shape getShape() {
        return new Line2D.Double(this.start.x, this.start.y, this.end.x, this.end.y);
      }

      @Override
      public void exportTo(final Sink3D sink, final Transform transform) {
        // One Point3D is reused for both points, so the sink receives the same instance twice,
        // first with the start and then with the end.
        final Point3D point = new Point3D();
        point.set(this.start);
        transform.transform(point);
        sink.addPoint(point);
        point.set(this.end);
        transform.transform(point);
        sink.addPoint(point);
      }
    }

    /**
     * Edge of a compound boundary.
     */
    public interface Edge extends Boundary {
      /**
       * Edges own no source entity handles, so they add no references when copying.
       */
      @Override
      default void collectReferences(final CopyTarget.CopyVisitor visitor) {
      }
    }
  }

  /**
   * Boundary path defined by polyline vertices with optional bulges.
   */
  public static class PolylineBoundary extends BoundaryPath {
    /**
     * hasBulges (read from 72) decides whether bulges are used for the shape and written; closed
     * (73) makes the iterator return to the first vertex; vertices stays null until 93 announces a
     * positive count.
     */
    private boolean hasBulges;
    private boolean closed;
    private int numVertices;
    private List<Vertex> vertices;

    public PolylineBoundary(final Iterables<BoundaryFlag> typeFlags) {
      super(typeFlags);
    }

    public PolylineBoundary(final Iterables<BoundaryFlag> typeFlags, final Collection<Vertex> vertices,
                            final boolean closed) {
      // The Polyline flag is added to the given flags; hasBulges becomes true when any vertex has
      // a non-zero bulge, so writeTo includes bulges for it.
      super(typeFlags.including(BoundaryFlag.Polyline));
      this.closed = closed;
      this.vertices = new ArrayList<Vertex>(vertices.size());
      for (final Vertex vertex : vertices) {
        if (vertex.getBulge() != 0.0) {
          this.hasBulges = true;
        }
        this.vertices.add(vertex);
      }
    }

    /**
     * Vertices get new copies through the Vertex copy constructor; a null vertex list stays null.
     */
    public PolylineBoundary(final PolylineBoundary original, final DatabaseSession session) {
      super(original, session);
      this.hasBulges = original.hasBulges;
      this.closed = original.closed;
      this.numVertices = original.numVertices;
      if (original.vertices != null) {
        this.vertices = new ArrayList<Vertex>(original.vertices.size());
        for (final Vertex vertex : original.vertices) {
          this.vertices.add(new Vertex(vertex));
        }
      }
    }

    @Override
    public void collectProperties(final Consumer<Property> c) {
      super.collectProperties(c);
      c.accept(PropertyFactory.create("infHATCHboundsType", Messages.get("valHATCHboundsPolyline")));
      c.accept(PropertyFactory.create("infHATCHboundsPolyBulge", hasBulges(), 72));
      c.accept(PropertyFactory.create("infHATCHboundsPolyClosed", isClosed(), 73));
      c.accept(PropertyFactory.create("infHATCHboundsPolyVertices", Integer.valueOf(getVertexCount()), new int[]{93}));
    }

    public boolean hasBulges() {
      return this.hasBulges;
    }

    public boolean isClosed() {
      return this.closed;
    }

    public int getVertexCount() {
      return this.vertices.size();
    }

    @Override
    public PolylineBoundary copy(final DatabaseSession session) {
      return new PolylineBoundary(this, session);
    }

    /**
     * Each 10 starts a vertex with y 0, and 20 and 42 complete the latest vertex; all three need
     * vertices to exist, which code 93 provides.
     */
    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
      switch (groupCode) {
        case 10:
          this.vertices.add(new Vertex(value));
          return true;
        case 20:
          this.vertices.get(this.vertices.size() - 1).setY(value);
          return true;
        case 42:
          this.vertices.get(this.vertices.size() - 1).setBulge(value);
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
      switch (groupCode) {
        case 72:
          this.hasBulges = value != 0;
          return true;
        case 73:
          this.closed = value != 0;
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
      // BoundaryPath gets the first chance, which takes code 97 for the source entity count.
      if (super.readInt(groupCode, value, ctx)) {
        return true;
      }
      switch (groupCode) {
        case 93:
          // A count of zero or less is rejected and leaves vertices null.
          if (value <= 0) {
            return false;
          }
          this.numVertices = value;
          this.vertices = new ArrayList<Vertex>();
          return true;
        default:
          return super.readInt(groupCode, value, ctx);
      }
    }

    @Override
    public boolean readLong(final short groupCode, final long value, final ParseContext ctx) {
      return false;
    }

    @Override
    public boolean readBytes(final short groupCode, final byte[] value, final ParseContext ctx) {
      return false;
    }

    @Override
    public boolean readObject(final ParseContext ctx) {
      return true;
    }

    @Override
    public void writeTo(final TrackingWriter writer) {
      writeBoundaryFlags(writer);
      writePolylineData(writer);
    }

    /**
     * Bulges under 42 follow each vertex only when hasBulges is set, matching the reader; the
     * source entities finish the block.
     */
    public void writePolylineData(final TrackingWriter writer) {
      writer.writeBoolean(72, this.hasBulges);
      writer.writeBoolean(73, this.closed);
      writer.writeInt(93, this.vertices.size());
      for (final Vertex vertex : this.vertices) {
        writer.writePoint2(10, vertex.getPoint());
        if (this.hasBulges) {
          writer.writeDouble(42, vertex.getBulge());
        }
      }
      writeSourceEntities(writer);
    }

    /**
     * Iterate over the vertices, for closed boundaries the first vertex is repeated at the end.
     *
     * @return vertex iterator
     */
    private Iterator<Vertex> vertexIterator() {
      // For a closed boundary, the first vertex is remembered on the first next() and returned
      // once more after the real ones. Example: closed A, B, C iterates A, B, C, A, while open A,
      // B, C iterates A, B, C.
      return new Iterator<Vertex>() {
        private final Iterator<Vertex> iterator = PolylineBoundary.this.vertices.iterator();
        private Vertex first;

        @Override
        public void remove() {
          throw new UnsupportedOperationException("no remove()");
        }

        @Override
        public boolean hasNext() {
          // first is non-null only for a closed boundary, from the first vertex until it has been
          // returned again.
          return this.iterator.hasNext() || this.first != null;
        }

        @Override
        public Vertex next() {
          if (this.iterator.hasNext()) {
            final Vertex vertex = this.iterator.next();
            if (PolylineBoundary.this.closed && this.first == null) {
              this.first = vertex;
            }
            return vertex;
          }
          if (this.first == null) {
            throw new NoSuchElementException();
          }
          final Vertex vertex = this.first;
          this.first = null;
          return vertex;
        }
      };
    }

    @Override
    public Shape getShape() {
      final PathBuilder path = Shapes.create(WindingRule.EvenOdd);
      double bulge = 0.0;
      PlanePoint previous = null;
      PlanePoint first = null;
      final Iterator<Vertex> iterator = vertexIterator();
      while (iterator.hasNext()) {
        // The bulge of a vertex belongs to the segment that starts at it, so each step uses the
        // bulge kept from the previous vertex.
        final Vertex vertex = iterator.next();
        final PlanePoint point = vertex.getPoint();
        if (first == null) {
          first = point;
          path.moveTo(point);
        } else if (bulge != 0.0) {
          final Arc2D arc = createBulgeArc(point, previous, bulge);
          if (arc != null) {
            path.append(arc, true);
          }
        } else {
          path.lineTo(point);
        }
        // Bulges are used only when hasBulges is set, even if vertices carry non-zero values.
        bulge = this.hasBulges ? vertex.getBulge() : 0.0;
        previous = point;
      }
      // For closed boundaries the iterator has already returned to the first vertex, so the
      // closing segment, with the last vertex's bulge, was drawn inside the loop.
      if (this.closed) {
        if (this.hasBulges && bulge != 0.0) {
          final Arc2D arc = createBulgeArc(first, previous, bulge);
          if (arc != null) {
            path.append(arc, true);
          }
        }
        // closePath needs a current point, so it runs only when at least one vertex produced a
        // moveTo.
        if (!path.isEmpty()) {
          path.closePath();
        }
      }
      path.endPath();
      return path;
    }

    /**
     * Create the arc between two polyline vertices.
     *
     * @param endPoint   end point of the arc
     * @param startPoint start point of the arc
     * @param bulge      bulge at the start point
     * @return arc, or null if both points are equal
     */
    public static Arc2D createBulgeArc(final PlanePoint endPoint, final PlanePoint startPoint, final double bulge) {
      final double[] direction = new double[2];
      final double[] center = new double[2];
      // The included angle is 4 * atan(bulge). Example: bulge 1 from (0, 0) to (2, 0) gives 180
      // degrees, chord length 2, radius 2 / (2 * sin 90) = 1, centerDistance 1 - 1 * 2 / 2 = 0,
      // center (1, 0).
      final double includedAngle = 4.0 * Math.atan(bulge);
      direction[0] = endPoint.getX() - startPoint.getX();
      direction[1] = endPoint.getY() - startPoint.getY();
      final double length = Math.sqrt(direction[0] * direction[0] + direction[1] * direction[1]);
      if (length == 0.0) {
        return null;
      }
      direction[0] /= length;
      direction[1] /= length;
      // A negative bulge gives a negative radius here; it is used with its sign to place the
      // center and only made positive afterwards.
      double radius = length / (2.0 * Math.sin(includedAngle / 2.0));
      final double centerDistance = radius - bulge * length / 2.0;
      // The center lies centerDistance away from the chord midpoint along the chord's left normal
      // (-dy, dx).
      center[0] = (endPoint.getX() + startPoint.getX()) / 2.0 - centerDistance * direction[1];
      center[1] = (endPoint.getY() + startPoint.getY()) / 2.0 + centerDistance * direction[0];
      final double startAngle = Math.atan2(startPoint.getY() - center[1], startPoint.getX() - center[0]);
      if (radius < 0.0) {
        radius = -radius;
      }
      // Both angles are negated for Arc2D. Continuing the example: start angle 180, extent -180 in
      // Arc2D terms, an arc through (1, -1), so a positive bulge turns counterclockwise in y-up
      // coordinates.
      return new Arc2D.Double(center[0] - radius, center[1] - radius, 2.0 * radius, 2.0 * radius,
                              -Math.toDegrees(startAngle), -Math.toDegrees(includedAngle), Arc2D.OPEN);
    }

    @Override
    public void exportTo(final Sink3D sink, final Transform transform) {
      exportShape(sink, getShape(), transform);
    }

    /**
     * Polyline vertex with bulge.
     */
    public static class Vertex {
      private final MutablePoint point;
      private double bulge;

      /**
       * Used by readDouble for code 10; y and bulge are filled in by the following 20 and 42.
       */
      private Vertex(final double x) {
        this.point = new MutablePoint(x, 0.0);
      }

      public Vertex(final PlanePoint point, final double bulge) {
        this(point.getX(), point.getY(), bulge);
      }

      public Vertex(final double x, final double y, final double bulge) {
        this.point = new MutablePoint(x, y);
        this.bulge = bulge;
      }

      public Vertex(final Vertex other) {
        this.point = new MutablePoint(other.point);
        this.bulge = other.bulge;
      }

      void setY(final double y) {
        this.point.y = y;
      }

      void setBulge(final double bulge) {
        this.bulge = bulge;
      }

      public PlanePoint getPoint() {
        return this.point;
      }

      public double getBulge() {
        return this.bulge;
      }
    }
  }

  /**
   * Abstract base for boundaries.
   */
  public static abstract class BoundaryPath implements Boundary {
    /**
     * sourceEntities stays null until 97 with a positive count, a 330 or addSourceEntity creates
     * it; null and empty are both written as count 0.
     */
    private Collection<Handle> sourceEntities;
    private final Iterables<BoundaryFlag> typeFlags;

    protected BoundaryPath(final Iterables<BoundaryFlag> typeFlags) {
      this.typeFlags = typeFlags;
    }

    /**
     * Type flags are shared with the original; each source handle goes through the session with
     * CreateMode.DontCreate, and the callback adds the copied handle to the new list.
     */
    protected BoundaryPath(final BoundaryPath original, final DatabaseSession session) {
      this.typeFlags = original.typeFlags;
      if (original.sourceEntities != null) {
        this.sourceEntities = new ArrayList<Handle>(original.sourceEntities.size());
        for (final Handle handle : original.sourceEntities) {
          session.copyReference(handle, DatabaseSession.CreateMode.DontCreate, (originalHandle, copiedHandle) -> {
            this.sourceEntities.add(copiedHandle);
          });
        }
      }
    }

    @Override
    public Iterables<BoundaryFlag> getTypeFlags() {
      return this.typeFlags;
    }

    @Override
    public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
      // Code 97 with a positive count creates the list, whose entries come from the following 330
      // codes; 0 is accepted without a list and a negative count is rejected.
      if (groupCode == 97) {
        if (value > 0) {
          this.sourceEntities = new ArrayList<Handle>();
          return true;
        } else {
          // 0 sources is ok, too
          return value == 0;
        }
      }
      return false;
    }

    @Override
    public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
      // Each 330 is a handle string; a parsed value of 0 is skipped. A handle the context already
      // knows is added at once, otherwise the add waits in whenResolved until the handle is
      // resolved.
      if (groupCode == 330) {
        if (this.sourceEntities == null) {
          this.sourceEntities = new LinkedList<Handle>();
        }
        final Long hnd = Handle.parseHandle(value);
        if (hnd.longValue() != 0) {
          final Handle handle = ctx.lookupHandle(hnd);
          if (handle != null) {
            this.sourceEntities.add(handle);
          } else {
            ctx.whenResolved(hnd, resolved -> this.sourceEntities.add(resolved));
          }
        }
        return true;
      }
      return false;
    }

    @Override
    public void collectChildren(final PreparationListener consumer) {
    }

    protected void writeBoundaryFlags(final TrackingWriter writer) {
      writer.writeFlagSet(92, this.typeFlags);
    }

    protected void writeSourceEntities(final TrackingWriter writer) {
      if (this.sourceEntities != null) {
        writer.writeInt(97, this.sourceEntities.size());
        for (final Handle sourceEntity : this.sourceEntities) {
          writer.writeObjectHandle(330, sourceEntity);
        }
      } else {
        writer.writeInt(97, 0);
      }
    }

    @Override
    public void collectProperties(final Consumer<Property> c) {
      c.accept(PropertyFactory.create("infHATCHboundsTypeFlag", this.typeFlags, 92));
      if (this.sourceEntities != null) {
        c.accept(PropertyFactory.create("infHATCHboundsNrSourceEntities", Integer.valueOf(this.sourceEntities.size()), new int[]{97}));
        for (final Handle sourceEntity : this.sourceEntities) {
          c.accept(PropertyFactory.create("infHATCHboundsSourceEntity", sourceEntity, 330));
        }
      } else {
        c.accept(PropertyFactory.create("infHATCHboundsNrSourceEntities", Integer.valueOf(0), new int[]{97}));
      }
    }

    public void addSourceEntity(final Handle sourceEntity) {
      if (this.sourceEntities == null) {
        this.sourceEntities = new LinkedList<Handle>();
      }
      this.sourceEntities.add(sourceEntity);
    }

    @Override
    public void collectReferences(final CopyTarget.CopyVisitor visitor) {
      visitor.addAllHandles(this.sourceEntities);
    }
  }

  /**
   * An inner class, so its setters can fire change events on the owning hatch and writeTo can
   * check the owning drawing's version.
   */
  public class Gradient implements ReaderNode {

    private boolean solid;
    private int shadeType = 0;
    private boolean singleColor;
    private Angle rotation;
    private double gradientDefinition;
    private double colorTint;
    private String description = "LINEAR";
    /**
     * Color stops: each 463 adds one, and 63 and 421 set the color of the latest.
     */
    private List<GradientColor> colors;

    public Gradient(final boolean solid) {
      this.solid = solid;
      this.colors = new ArrayList<GradientColor>();
      this.rotation = Angle.ZERO;
    }

    public Gradient(final Gradient other) {
      this.solid = other.solid;
      this.shadeType = other.shadeType;
      this.singleColor = other.singleColor;
      this.rotation = other.rotation;
      this.gradientDefinition = other.gradientDefinition;
      this.colorTint = other.colorTint;
      this.description = other.description;
      this.colors = new ArrayList<GradientColor>(other.colors.size());
      for (final GradientColor color : other.colors) {
        this.colors.add(new GradientColor(color.value, color.color));
      }
    }

    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
      switch (groupCode) {
        case 460:
          // Read in radians, unlike the hatch's degree angles.
          this.rotation = Angle.ofRadians(value);
          return true;
        case 461:
          this.gradientDefinition = value;
          return true;
        case 462:
          this.colorTint = value;
          return true;
        case 463:
          // Each 463 starts a new stop with its value and the default color.
          this.colors.add(new GradientColor(value));
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
      switch (groupCode) {
        case 63:
          final int size = this.colors.size();
          // A color code before any 463 is rejected.
          if (size == 0) {
            return false;
          }
          this.colors.get(size - 1).setColor(AciColor.ofIndex(value));
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
      switch (groupCode) {
        case 421:
          final int size = this.colors.size();
          if (size == 0) {
            return false;
          }
          final GradientColor gc = this.colors.get(size - 1);
          final AciColor oldColor = gc.getColor();
          // The RGB value is made opaque and replaces the color only if it resolves to a different
          // ARGB than the current color in the default palette, so an index color from 63 with the
          // same RGB keeps its index.
          final AciColor newColor = AciColor.ofRgb(0xff000000 | value);
          if (newColor.toArgbDefault(ColorPalette.getDefault()) != oldColor.toArgbDefault(ColorPalette.getDefault())) {
            gc.setColor(newColor);
          }
          return true;
        case 451:
          this.shadeType = value;
          return true;
        case 452:
          this.singleColor = (value != 0);
          return true;
        case 453:
          // A positive count resets the list; zero or less is rejected.
          if (value <= 0) {
            return false;
          }
          this.colors = new ArrayList<GradientColor>();
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean readLong(final short groupCode, final long value, final ParseContext ctx) {
      return false;
    }

    @Override
    public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
      switch (groupCode) {
        case 470:
          this.description = value;
          return true;
        default:
          return false;
      }
    }

    @Override
    public boolean readBytes(final short groupCode, final byte[] value, final ParseContext ctx) {
      return false;
    }

    @Override
    public boolean readObject(final ParseContext ctx) {
      return true;
    }

    @Override
    public void collectChildren(final PreparationListener consumer) {
    }

    @Override
    public void writeTo(final TrackingWriter writer) {
      // Drawings without DocumentVersion.GRADIENT support get no gradient codes at all, not even
      // 450.
      if (getDrawing().supports(DocumentVersion.GRADIENT)) {
        writer.writeInt(450, this.solid ? 1 : 0);
        writer.writeInt(451, this.shadeType);
        writer.write(460, this.rotation);
        writer.writeDouble(461, this.gradientDefinition);
        writer.writeInt(452, this.singleColor ? 1 : 0);
        writer.writeDouble(462, this.colorTint);
        writer.writeInt(453, this.colors.size());
        for (final GradientColor gradientColor : this.colors) {
          writer.writeDouble(463, gradientColor.getValue());
          final AciColor color = gradientColor.getColor();
          // Each stop is written as index color under 63 and RGB under 421 with the alpha byte
          // masked off, the same pair the reader consumes.
          final int codedColor = color.toArgbDefault(ColorPalette.getDefault());
          writer.writeShort(63, color.getShortIndex());
          writer.writeInt(421, codedColor & 0x00FFFFFF);
        }
        writer.writeString(470, this.description);
      }
    }

    public void setSolid(final boolean solid) {
      if (solid != this.solid) {
        this.solid = solid;
        fireChange("HATCH.GRADIENT.solid", !solid, solid);
      }
    }

    public void setSingleColor(final boolean singleColor) {
      if (singleColor != this.singleColor) {
        this.singleColor = singleColor;
        fireChange("HATCH.GRADIENT.singleColor", !singleColor, singleColor);
      }
    }

    /**
     * Get gradient colors; the list is mutable!
     * @return list
     */
    public List<GradientColor> getColors() {
      return this.colors;
    }

    public void setRotation(final Angle rotation) {
      if (!rotation.equals(this.rotation)) {
        final Angle oldValue = this.rotation;
        this.rotation = rotation;
        fireChange("HATCH.GRADIENT.rotAngle", oldValue, rotation);
      }
    }

    public void setDefinition(final double gradientDefinition) {
      // Values outside [0, 1] throw before anything changes; setColorTint checks the same range.
      if (gradientDefinition < 0.0 || gradientDefinition > 1.0) {
        throw new IllegalArgumentException("Only values between 0.0 and 1.0 are allowed for gradientDefinition!");
      }
      if (gradientDefinition != this.gradientDefinition) {
        final double oldValue = this.gradientDefinition;
        this.gradientDefinition = gradientDefinition;
        fireChange("HATCH.GRADIENT.gradientDefinition", oldValue, gradientDefinition);
      }
    }

    public void setColorTint(final double colorTint) {
      if (colorTint < 0.0 || colorTint > 1.0) {
        throw new IllegalArgumentException("Only values between 0.0 and 1.0 are allowed for colorTint!");
      }
      if (colorTint != this.colorTint) {
        final double oldValue = this.colorTint;
        this.colorTint = colorTint;
        fireChange("HATCH.GRADIENT.colorTint", oldValue, colorTint);
      }
    }

    public void setDescription(final String description) {
      if (!description.equals(this.description)) {
        final String oldValue = this.description;
        this.description = description;
        fireChange("HATCH.GRADIENT.description", oldValue, description);
      }
    }

    @Override
    public boolean equals(final Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final Gradient gradient = (Gradient)o;

      if (solid != gradient.solid) return false;
      if (shadeType != gradient.shadeType) return false;
      if (singleColor != gradient.singleColor) return false;
      if (!DoubleUtil.equal(gradient.gradientDefinition, gradientDefinition)) return false;
      if (!DoubleUtil.equal(gradient.colorTint, colorTint)) return false;
      if (!rotation.equals(gradient.rotation)) return false;
      if (!description.equals(gradient.description)) return false;
      return colors.equals(gradient.colors);
    }

    @Override
    public int hashCode() {
      // Fields are combined with factor 31; each double is folded from 64 to 32 bits by xor of its
      // two halves.
      int result = (solid ? 1 : 0);
      result = 31 * result + shadeType;
      result = 31 * result + (singleColor ? 1 : 0);
      result = 31 * result + rotation.hashCode();
      long temp = Double.doubleToLongBits(this.gradientDefinition);
      result = 31 * result + (int)(temp ^ (temp >>> 32));
      temp = Double.doubleToLongBits(this.colorTint);
      result = 31 * result + (int)(temp ^ (temp >>> 32));
      result = 31 * result + description.hashCode();
      result = 31 * result + colors.hashCode();
      return result;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
      return super.clone();
    }
  }

  public static class GradientColor {
    /**
     * The double read under 463; the color starts as AciColor.DEFAULT_COLOR unless given.
     */
    private double value;
    private AciColor color;

    public GradientColor(final double value, final AciColor color) {
      this.value = value;
      this.color = color;
    }

    public GradientColor(final double value) {
      this(value, AciColor.DEFAULT_COLOR);
    }

    public double getValue() {
      return this.value;
    }

    public AciColor getColor() {
      return this.color;
    }

    public void setColor(final AciColor color) {
      this.color = color;
    }
  }

  /**
   * A hatch with a context modified pattern.
   */
  public static class ContextHatchShape implements HatchGeometry {
    /**
     * Draws the parent's boundaries and seeds with a pattern taken from a view context, scaled by
     * that context's pattern scale times zoomFactor.
     */
    private final Hatch parent;
    private final Layer layer;
    private final Scale scale;
    private final HatchPatternContext<?> context;
    private final double zoomFactor;

    /**
     * Default constructor.
     *
     * @param parent the parent hatch
     * @param layer the source layer
     * @param scale the required scale
     * @param patternContext the pattern context
     * @param zoomFactor additional scaling of the pattern
     */
    ContextHatchShape(final Hatch parent, final Layer layer, final Scale scale,
                      final HatchPatternContext<?> patternContext, final double zoomFactor) {
      this.parent = parent;
      this.layer = layer;
      this.scale = scale;
      this.context = patternContext;
      this.zoomFactor = zoomFactor;
    }

    @Override
    public Shape getBoundaryShape() {
      final List<Boundary> inner = this.parent.getBoundaryPaths();
      final List<?> boundaryOverrides = this.context.getBoundaries();
      // Overrides are matched to the parent's boundaries by index, so both lists must have the
      // same length; on a mismatch the parent's own boundary shape is used.
      if (boundaryOverrides.size() != inner.size()) {
        Debug.warn("Boundary path overrides size is different from boundary paths size, falling back to boundary");
        return this.parent.getBoundaryShape();
      }
      final Predicate<Boundary> filter = this.parent.getFilter();
      // A lazy view: each get resolves the override at that index against the parent boundary at
      // the same index.
      final ListLike<Boundary> boundaries = new ListLike.Base<Boundary>() {

        public Boundary valueAt(final int index) {
          final HatchPatternContext.HatchBoundary override = (HatchPatternContext.HatchBoundary)boundaryOverrides.get(index);
          return override.resolveBoundary(inner.get(index));
        }

        @Override
        public int size() {
          return inner.size();
        }

        @Override
        public Boundary get(final int index) {
          return valueAt(index);
        }
      };
      // Open boundaries are excluded here in every case, and the parent's hatch style selects
      // boundaries through getFilter.
      return buildRegion(boundaries, filter, false);
    }

    @Override
    public Shape createPatternShape(final int parentSize) {
      final Shape outerShape = getBoundaryShape();
      if (outerShape == null) {
        return null;
      }
      final PathBuilder patternShape = Shapes.newPath();
      // The parent's seed regions, but the context's pattern lines with no extra rotation.
      // Example: context pattern scale 0.5 and zoomFactor 4 give scale 2, doubling offsets and
      // dashes.
      for (final OrderedPair<PlanePoint, Shape> seedAreaPair : this.parent.seedRegions(outerShape)) {
        for (final PatternLine patternLine : this.context.getPatternLines()) {
          patternShape.append(patternLine.createPatternShape(seedAreaPair.second, seedAreaPair.first, Angle.ZERO,
                    this.context.getPatternScale() * this.zoomFactor, parentSize),
                false);
        }
      }
      if (patternShape.isEmpty()) {
        return null;
      }
      patternShape.endPath();
      return patternShape;
    }

    @Override
    public Transform getReferenceFrame() {
      return this.parent.getReferenceFrame();
    }
  }

  /**
   * Like ContextHatchShape, but built from scale context data: the pattern is rotated by the
   * context's pattern angle and used at scale 1.
   */
  static class ContextPathShape implements HatchGeometry {
    private final Hatch parent;
    private final HatchPatternContext<?> context;

    ContextPathShape(final Hatch parent, final HatchScaleContextDataClass data) {
      // Takes the HatchPatternContext from the data's holder.
      this(parent, (HatchPatternContext<?>) ((ContextHolder)data.getHolder()).getData());
    }

    ContextPathShape(final Hatch parent, final HatchPatternContext<?> context) {
      this.parent = parent;
      this.context = context;
    }

    @Override
    public Shape getBoundaryShape() {
      final List<Boundary> inner = this.parent.getBoundaryPaths();
      final List<?> boundaryOverrides = this.context.getBoundaries();
      if (boundaryOverrides.size() != inner.size()) {
        Debug.warn("Boundary path overrides size is different from boundary paths size, falling back to boundary");
        return this.parent.getBoundaryShape();
      }
      final Predicate<Boundary> filter = this.parent.getFilter();
      final ListLike<Hatch.Boundary> boundaries = new ListLike.Base<Hatch.Boundary>() {

        public Hatch.Boundary valueAt(final int index) {
          final HatchPatternContext.HatchBoundary override = (HatchPatternContext.HatchBoundary)boundaryOverrides.get(index);
          return override.resolveBoundary(inner.get(index));
        }

        @Override
        public int size() {
          return inner.size();
        }

        @Override
        public Hatch.Boundary get(final int index) {
          return valueAt(index);
        }
      };
      return buildRegion(boundaries, filter, false);
    }

    @Override
    public Shape createPatternShape(final int parentSize) {
      final Shape outerShape = getBoundaryShape();
      if (outerShape == null) {
        return null;
      }
      final PathBuilder patternShape = Shapes.newPath();
      for (final OrderedPair<PlanePoint, Shape> seedAreaPair : this.parent.seedRegions(outerShape)) {
        for (final PatternLine patternLine : this.context.getPatternLines()) {
          patternShape.append(patternLine.createPatternShape(seedAreaPair.second, seedAreaPair.first, this.context.getPatternAngle(), 1.0, parentSize), false);
        }
      }
      if (patternShape.isEmpty()) {
        return null;
      }
      patternShape.endPath();
      return patternShape;
    }

    @Override
    public Transform getReferenceFrame() {
      return this.parent.getReferenceFrame();
    }
  }

  /**
   * Read with ImageUtils.getIntProperty under the key ac.max.hatch.lines, with 1048576 (1024 *
   * 1024) as the fallback value.
   */
  public static final int MAX_HATCH_LINES = ImageUtils.getIntProperty("ac.max.hatch.lines", 1024 * 1024);
  /**
   * Java interns compile-time string constants and equal literals to one instance, which is why
   * the identity check in currentBoundary matches the context marked in readInt.
   */
  private static final String BOUNDARIES_CONTEXT_NAME = "InHatchBoundaries";

  /**
   * Point defining the elevation.
   */
  private final Point3D elevationPoint = new Point3D();

  /**
   * Name of the hatch pattern.
   */
  private String patternName;

  /**
   * Solid fill?
   */
  private boolean solidFill;

  /**
   * Associative?
   */
  private boolean associative;

  /**
   * List of boundary paths.
   */
  private List<Boundary> boundaryPaths;

  /**
   * The hatch style
   */
  private HatchStyle hatchStyle = HatchStyle.Normal;

  /**
   * Defaults that stay in place when a solid hatch is read, since its pattern codes are not
   * written.
   */
  private HatchPatternType patternType = HatchPatternType.UserDefined;
  private Angle patternAngle = Angle.ZERO;
  private double patternScale = 1.0;

  private boolean patternDouble;
  private List<PatternLine> patternLines;

  /**
   * Written only through writeDoubleIfChanged with default 0.0, and only for non-solid hatches.
   */
  private double pixelSize;

  /**
   * Seed points, used as pattern origins for the areas containing them.
   * These points are not applied when {@link #hatchStyle} == {@link HatchStyle#Outer}.
   */
  private List<MutablePoint> seedPoints;

  /**
   * Gradient data, if any.
   */
  private Gradient gradient;
}
