/*
 * Reads, writes and describes the shared part of a subordinate surface record, and builds the
 * right subclass from the identifier that heads each record. readSubSurface opens a sub-stream and
 * either resolves a ref to an entity already read, or creates an instance from a lazily filled
 * name table, registers it and calls read. read fixes the version and then runs readBody, in which
 * subclasses read their own fields before calling readApproximation, whose fields depend on the
 * save level and the stream version. writeBody and writeApproximation must emit the same tokens in
 * the same order. describe, getSubIndexes, equals and hashCode expose and compare that same state.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.LocalizedAcisException;

import de.torrino.acis.PrematureEndException;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisEntity;
import de.torrino.acis.AcisUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

public abstract class SubSurface implements AcisEntity, DescribableNode {

  /* <add-members> */
  public static final int CURRENT_VERSION = AcisUtil.encodeVersion(209, 0);
  /* </add-members> */

  /* <members> */
  private static final Map<String, SafeSupplier<? extends SubSurface>> subSurfaceFactories = new HashMap<>();
  /**
   * Starts as None. readApproximation replaces it with the stored level, or with Full for streams
   * older than VERSION_1_2, and the level selects which fields below read, write, describe and
   * evaluate use.
   */
  protected HistoryDetail saveLevel = HistoryDetail.None;
  /**
   * Set only in the Full case and null otherwise, so getSubIndexes checks for null and evaluate
   * uses it only for Full.
   */
  protected SplineSurfaceData approximation;
  /**
   * Both knot profiles are read only from VERSION_3_0 on, but writeApproximation and describe
   * dereference them at such versions, so they must be set before writing or describing at or
   * above VERSION_3_0.
   */
  protected KnotProfile uKnotProfile;
  protected KnotProfile vKnotProfile;
  /**
   * Parameter ranges are filled only by the None case, or directly by subclasses such as
   * SumSplineSurface for old streams.
   */
  protected de.torrino.acis.Interval uInterval;
  protected de.torrino.acis.Interval vInterval;
  /**
   * Open states and singularity types are read in both the None and Summary cases and stay null
   * after a Full read.
   */
  protected ClosureState uOpenState;
  protected ClosureState vOpenState;
  /**
   * Set only in the Summary case; write takes the array length as the count it puts before the
   * values.
   */
  private double[] uSummaryKnots;
  private double[] vSummaryKnots;
  /**
   * Comes from the Full case at VERSION_1_1 and later and always from the Summary case; otherwise
   * it keeps 0.0.
   */
  private double fitTolerance;
  private SingularityState uSingularityType;
  private SingularityState vSingularityType;
  /**
   * Read from the stream at VERSION_212_0 and later and otherwise taken from the subclass's
   * getVersion; write emits it only at VERSION_212_0 and later.
   */
  protected int version;
  /**
   * Read and written only when the subclass's hasExtraFlag returns true and the version is at
   * least VERSION_6_0; otherwise it stays false.
   */
  protected boolean extraFlag;
  /* </members> */

  /* <constructors> */
  /* </constructors> */

  /* <methods> */
  @Override
  public void read(AcisTokenInput input) throws AcisException {
    // The version number precedes the body only in newer streams, and write omits it below the
    // same threshold, so read and write stay symmetric.
    if (input.getVersion() >= VERSION_212_0) {
      this.version = input.readInt();
    } else {
      this.version = getVersion(input);
    }

    // readBody runs after the version is known. The default reads only the approximation, and
    // subclasses override it to read their own fields first.
    readBody(input);
  }

  /**
   * Supplies the version for streams too old to store one; the input is passed so a subclass can
   * decide from it.
   */
  public abstract int getVersion(AcisTokenInput input);

  /**
   * Null unless the save level read was None or Summary.
   */
  public SingularityState getUSingularityType() {
    return this.uSingularityType;
  }

  protected void readBody(AcisTokenInput input) throws AcisException {
    readApproximation(input);
  }

  protected void readApproximation(AcisTokenInput input) throws AcisException, PrematureEndException, LocalizedAcisException {
    // Streams before VERSION_1_2 carry no save level, so Full is assumed; writeApproximation
    // likewise omits the level there.
    if (input.getVersion() >= VERSION_1_2) {
      this.saveLevel = input.readEnum(HistoryDetail.class, HistoryDetail::fromCode);
    } else {
      this.saveLevel = HistoryDetail.Full;
    }

    // Each case consumes exactly the tokens stored for that level, so the cases must keep their
    // order and their mirror in writeApproximation.
    switch (this.saveLevel) {
      case None:
        this.uInterval = new de.torrino.acis.Interval(input);
        this.vInterval = new de.torrino.acis.Interval(input);

        this.uOpenState = input.readEnum(ClosureState.class, ClosureState::fromCode);
        this.vOpenState = input.readEnum(ClosureState.class, ClosureState::fromCode);

        this.uSingularityType = input.readEnum(SingularityState.class, SingularityState::fromCode);
        this.vSingularityType = input.readEnum(SingularityState.class, SingularityState::fromCode);
        break;

      case Full:
        this.approximation = new SplineSurfaceData();
        this.approximation.read(input);

        if (input.getVersion() >= VERSION_1_1) {
          this.fitTolerance = input.readDouble();
        }
        break;

      case Summary:
        // Each summary knot list is a count followed by that many doubles.
        int uCount = input.readInt();
        this.uSummaryKnots = readDoubles(input, uCount);

        int vCount = input.readInt();
        this.vSummaryKnots = readDoubles(input, vCount);

        this.fitTolerance = input.readDouble();

        this.uOpenState = input.readEnum(ClosureState.class, ClosureState::fromCode);
        this.vOpenState = input.readEnum(ClosureState.class, ClosureState::fromCode);

        this.uSingularityType = input.readEnum(SingularityState.class, SingularityState::fromCode);
        this.vSingularityType = input.readEnum(SingularityState.class, SingularityState::fromCode);
        break;
    }

    // The knot profiles follow whichever case ran, for VERSION_3_0 streams and later.
    if (input.getVersion() >= VERSION_3_0) {
      this.uKnotProfile = new KnotProfile(input);
      this.vKnotProfile = new KnotProfile(input);
    }

    // Subclasses whose hasExtraFlag returns false never have this flag in their stream, whatever
    // the version.
    if (hasExtraFlag() && input.getVersion() >= VERSION_6_0) {
      this.extraFlag = input.readBoolean(BooleanFormat.FALSE_TRUE);
    }
  }

  /**
   * Reads count doubles but caps the first allocation at 64 and doubles the array when it fills,
   * never past count. For count 100 it starts at 64, and at index 64 it grows to min(100, 128) =
   * 100. A zero or negative count reads nothing and yields an empty array.
   */
  private static double[] readDoubles(AcisTokenInput input, int count) throws AcisException, PrematureEndException, LocalizedAcisException {
    double[] values = new double[Math.max(0, Math.min(count, 64))];
    for (int i = 0; i < count; i++) {
      if (i == values.length) {
        // The long multiply keeps 2 * i from overflowing int before the min against count.
        values = Arrays.copyOf(values, (int) Math.min(count, 2L * i));
      }
      values[i] = input.readDouble();
    }
    return values;
  }

  @Override
  public void write(AcisWriter output) throws AcisException {
    // Mirrors read: below VERSION_212_0 the version is left out and comes from getVersion on the
    // way back in.
    if (output.version() >= VERSION_212_0) {
      output.writeInt(this.version);
    }

    writeBody(output);
  }

  protected void writeBody(AcisWriter output) throws AcisException {
    writeApproximation(output);
  }

  /**
   * Must emit the same tokens in the same order as readApproximation for the same version and save
   * level, or the written stream cannot be read back.
   */
  protected void writeApproximation(AcisWriter output) {
    if (output.version() >= VERSION_1_2) {
      // Below VERSION_1_2 the level is not written and read assumes Full.
      output.write(this.saveLevel);
    }

    switch (this.saveLevel) {
      case None:
        output.write(this.uInterval);
        output.write(this.vInterval);

        output.write(this.uOpenState);
        output.write(this.vOpenState);

        output.write(this.uSingularityType);
        output.write(this.vSingularityType);
        break;

      case Full:
        this.approximation.write(output);

        if (output.version() >= VERSION_1_1) {
          output.write(this.fitTolerance);
        }
        break;

      case Summary:
        // The array length becomes the count that readDoubles consumes on read.
        output.writeInt(this.uSummaryKnots.length);
        output.write(this.uSummaryKnots);

        output.writeInt(this.vSummaryKnots.length);
        output.write(this.vSummaryKnots);

        output.write(this.fitTolerance);

        output.write(this.uOpenState);
        output.write(this.vOpenState);

        output.write(this.uSingularityType);
        output.write(this.vSingularityType);
        break;
    }

    // Mirrors the knot profile and extra flag steps of readApproximation under the same
    // conditions.
    if (output.version() >= VERSION_3_0) {
      this.uKnotProfile.write(output);
      this.vKnotProfile.write(output);
    }

    if (hasExtraFlag() && output.version() >= VERSION_6_0) {
      output.write(BooleanFormat.FALSE_TRUE, this.extraFlag);
    }
  }

  /**
   * Tells readApproximation, writeApproximation and describe whether this subclass stores the
   * extra flag at VERSION_6_0 and later.
   */
  protected abstract boolean hasExtraFlag();

  @Override
  public AttributeList describe(int version) {
    AttributeList attributes = new AttributeList(getClass(), "Subprimitive");
    attributes.addAttribute("Tag", getTypeName(version));
    // The attributes follow the version argument, not the stored version, so the description lists
    // what read and write would handle at that format version.
    if (version >= VERSION_212_0) {
      attributes.addAttribute("Version", version);
    }

    attributes.addAttribute("Approximation Save Level", this.saveLevel);

    switch (this.saveLevel) {
      case None:
        attributes.addAttribute("U Crossing", this.uInterval);
        attributes.addAttribute("V Crossing", this.vInterval);

        attributes.addAttribute("U Open State", this.uOpenState);
        attributes.addAttribute("V Open State", this.vOpenState);

        attributes.addAttribute("U Singularity Type", this.uSingularityType);
        attributes.addAttribute("V Singularity Type", this.vSingularityType);
        break;

      // Full adds nothing here; the approximation appears as a child through getSubIndexes.
      case Full:
        break;

      case Summary:
        attributes.addAttribute("U Summary Knots", Arrays.toString(this.uSummaryKnots));
        attributes.addAttribute("V Summary Knots", Arrays.toString(this.vSummaryKnots));

        attributes.addAttribute("Fit Tolerance", this.fitTolerance);

        attributes.addAttribute("U Open State", this.uOpenState);
        attributes.addAttribute("V Open State", this.vOpenState);

        attributes.addAttribute("U Singularity Type", this.uSingularityType);
        attributes.addAttribute("V Singularity Type", this.vSingularityType);
        break;
    }

    if (version >= VERSION_3_0) {
      this.uKnotProfile.addProperties(attributes, "U ");
      this.vKnotProfile.addProperties(attributes, "V ");
    }

    if (hasExtraFlag() && version >= VERSION_6_0) {
      attributes.addAttribute("Extra Flag", this.extraFlag);
    }

    return attributes;
  }

  @Override
  public Collection<Described<DescribableNode>> getSubIndexes() {
    // Subclasses such as SweptSplineSurface append to the returned list, so it must stay mutable.
    Collection<Described<DescribableNode>> c = new LinkedList<>();
    if (this.approximation != null) {
      c.add(Described.of("Model Space Approximation", this.approximation));
    }
    return c;
  }

  public static SubSurface readSubSurface(AcisTokenInput input) throws AcisException {
    // Each sub-surface sits in its own sub-stream, which is closed once the record has been
    // consumed.
    AcisTokenInput subInput = input.next();
    String type = subInput.readIdentifier();
    // A ref record holds only the index of a sub-surface already read, and that existing entity is
    // returned instead of a new one.
    if ("ref".equals(type)) {
      int index = subInput.readInt();
      subInput.close();
      return subInput.getEntity(index, SubSurface.class);
    }

    SafeSupplier<? extends SubSurface> factory;

    // The table is filled once, by the first call that finds it empty, and looked up under the
    // same lock, so concurrent callers never see it half filled.
    synchronized (subSurfaceFactories) {
      if (subSurfaceFactories.isEmpty()) {
        // Most classes are registered under two identifiers that map to the same constructor, so
        // both spellings read into the same type.
        subSurfaceFactories.put("exact_spl_sur", ExactSplineSurface::new);
        subSurfaceFactories.put("exactsur", ExactSplineSurface::new);
        subSurfaceFactories.put("sweep_spl_sur", SweptSplineSurface::new);
        subSurfaceFactories.put("sweepsur", SweptSplineSurface::new);
        subSurfaceFactories.put("sum_spl_sur", SumSplineSurface::new);
        subSurfaceFactories.put("sumsur", SumSplineSurface::new);
        subSurfaceFactories.put("cyl_spl_sur", CylinderSplineSurface::new);
        subSurfaceFactories.put("cylsur", CylinderSplineSurface::new);
        subSurfaceFactories.put("rot_spl_sur", RotationalSplineSurface::new);
        subSurfaceFactories.put("rotsur", RotationalSplineSurface::new);
        subSurfaceFactories.put("rb_blend_spl_sur", RollingBallBlendSurface::new);
        subSurfaceFactories.put("rbblnsur", RollingBallBlendSurface::new);
        subSurfaceFactories.put("ruled_tpr_spl_sur", RuledSurface::new);
        subSurfaceFactories.put("ruledtapersur", RuledSurface::new);
        subSurfaceFactories.put("tubesur", TubeSurface::new);
        subSurfaceFactories.put("pipesur", PipeSurface::new);
        subSurfaceFactories.put("pipe_spl_sur", PipeSurface::new);
        subSurfaceFactories.put("varblendsplsur", VaryingBlendSplineSurface::new);
        subSurfaceFactories.put("srf_srf_v_bl_spl_sur", SurfaceBlendSurface::new);
        subSurfaceFactories.put("srfsrfblndsur", SurfaceBlendSurface::new);
        subSurfaceFactories.put("swept_tpr_spl_sur", SweptTaperSurface::new);
        subSurfaceFactories.put("swepttapersur", SweptTaperSurface::new);
        subSurfaceFactories.put("off_spl_sur", OffsetSurface::new);
        subSurfaceFactories.put("offsur", OffsetSurface::new);
        subSurfaceFactories.put("skin_spl_sur", SkinSurface::new);
        subSurfaceFactories.put("skinsur", SkinSurface::new);
        subSurfaceFactories.put("law_spl_sur", LawSplineSurface::new);
        subSurfaceFactories.put("lawsur", LawSplineSurface::new);
        subSurfaceFactories.put("net_spl_sur", NetSurface::new);
        subSurfaceFactories.put("netsur", NetSurface::new);
        subSurfaceFactories.put("helix_spl_line", HelixSplineLine::new);
        subSurfaceFactories.put("sweep_sur", SweepSurface::new);
        subSurfaceFactories.put("loft_spl_sur", LoftSurface::new);
        subSurfaceFactories.put("cl_loft_spl_sur", LoftSplineSurface::new);
        subSurfaceFactories.put("VBL_SURF", VertexBlendSurface::new);
        subSurfaceFactories.put("vertexblendsur", VertexBlendSurface::new);
      }

      factory = subSurfaceFactories.get(type);
    }

    // An unknown identifier raises a localized exception that carries the type name.
    if (factory == null) {
      throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnsupportedSubSurfacePrimitive, type);
    }

    SubSurface subSurface = factory.fetch();
    // The new object is registered with the sub-stream before read runs, so it is registered ahead
    // of any entity its body reads.
    subInput.addEntity(subSurface);

    subSurface.read(subInput);
    subInput.close();

    return subSurface;
  }

  /**
   * Only a Full save level yields a surface, the B-spline converted from the stored approximation;
   * None and Summary give null, and the parameter ranges are ignored.
   */
  public ParametricSurface<?, ?, ?> evaluate(RealInterval uParam, RealInterval vParam) {
    switch (this.saveLevel) {
      case None:
        return null;

      case Full:
        return this.approximation.toBSpline();

      case Summary:
        return null;
    }

    return null;
  }

  /**
   * Writes no identifier itself and passes the whole entity to the writer.
   */
  public static void writeSubSurface(AcisWriter output, SubSurface subSurface) throws AcisException {
    output.write(subSurface);
  }
  /* </methods> */

  /* <add-methods> */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // instanceof lets any subclass instance match here; subclasses check their own type before
    // calling this.
    if (!(o instanceof SubSurface)) return false;

    SubSurface other = (SubSurface) o;
    //noinspection RedundantIfStatement
    if (!(DoubleUtil.equal(other.fitTolerance, this.fitTolerance)
        && this.version == other.version
        && this.extraFlag == other.extraFlag
        && this.saveLevel == other.saveLevel
        && Objects.equals(this.approximation, other.approximation)
        && Objects.equals(this.uKnotProfile, other.uKnotProfile)
        && Objects.equals(this.vKnotProfile, other.vKnotProfile)
        && Objects.equals(this.uInterval, other.uInterval)
        && Objects.equals(this.vInterval, other.vInterval)
        && this.uOpenState == other.uOpenState
        && this.vOpenState == other.vOpenState
        && DoubleUtil.equal(this.uSummaryKnots, other.uSummaryKnots)
        && DoubleUtil.equal(this.vSummaryKnots, other.vSummaryKnots)
        && this.uSingularityType == other.uSingularityType
        && this.vSingularityType == other.vSingularityType
    )) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Hashes the same fields that equals compares, pairing DoubleUtil.hash with the
    // DoubleUtil.equal used there for the double and the knot arrays.
    return Objects.hash(this.saveLevel, this.approximation,
        this.uKnotProfile, this.vKnotProfile, this.uInterval, this.vInterval,
        this.uOpenState, this.vOpenState, DoubleUtil.hash(this.fitTolerance),
        this.uSingularityType, this.vSingularityType,
        this.version, this.extraFlag,
        DoubleUtil.hash(this.uSummaryKnots), DoubleUtil.hash(this.vSummaryKnots));
  }
  /* </add-methods> */
}
