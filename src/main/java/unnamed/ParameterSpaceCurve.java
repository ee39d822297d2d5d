package unnamed;

import de.torrino.acis.AcisEntity;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.HashMap;
import java.util.Map;

/**
 * Curves defined in a surface's parameter space.
 *
 * <p><strong>ACIS Type Information</strong></p>
 * <table>
 * <thead><tr><th>Version constant</th><th>Version number</th><th>ACIS Type</th><th>Notes</th></thead>
 * <tr><td>Any</td><td>any</td><td>{@code exp_par_cur} / {@code exppc}</td><td rowspan="3">Concrete sub types</td></tr>
 * <tr><td>Any</td><td>any</td><td>{@code imp_par_cur} / {@code imppc}</td></tr>
 * <tr><td>Any</td><td>any</td><td>{@code law_par_cur} / {@code lawpc}</td></tr>
 * </table>
 */
public abstract class ParameterSpaceCurve
    implements AcisEntity, DescribableNode {

  /**
   * Filled lazily on the first read, and every access is under a lock on this map, so concurrent
   * readers see it either empty or complete.
   */
  private static final Map<String, SafeSupplier<ParameterSpaceCurve>> curveFactories = new HashMap<>();

  /**
   * Reads a parameter space curve from an ACIS token input.
   *
   * @param input ACIS token input in.
   * @return The read {@link ParameterSpaceCurve} instance.
   *
   * @throws AcisException Thrown if the curve type is unsupported or an error occurs while reading.
   */
  public static ParameterSpaceCurve readCurve(AcisTokenInput input) throws AcisException {
    AcisTokenInput in = input.next();
    String name = in.readIdentifier();
    // A "ref" token points at a curve that was already read, so it resolves the reference instead
    // of building a new instance.
    if ("ref".equals(name)) {
      int id = in.readInt();
      in.close();
      return in.getEntity(id, ParameterSpaceCurve.class);
    }
    final SafeSupplier<ParameterSpaceCurve> factory;
    synchronized (curveFactories) {
      // An empty map means the factories are not registered yet. Long and short type names map to
      // the same class, so both spellings are accepted.
      if (curveFactories.isEmpty()) {
        curveFactories.put("exp_par_cur", SplineParamCurve::new);
        curveFactories.put("exppc", SplineParamCurve::new);
        curveFactories.put("imp_par_cur", ImplicitParamCurve::new);
        curveFactories.put("imppc", ImplicitParamCurve::new);
        curveFactories.put("law_par_cur", LawParamCurve::new);
        curveFactories.put("lawpc", LawParamCurve::new);
      }
      factory = curveFactories.get(name);
    }
    // An unknown type name is an error here, not a silent null.
    if (factory == null) {
      throw new AcisException("Unsupported parameter space sub curve type " + name + "!");
    }
    ParameterSpaceCurve v = factory.fetch();
    // The new curve is bound before its body is read, so references that appear inside the body
    // can already resolve to it.
    in.addEntity(v);
    v.read(in);
    in.close();
    return v;
  }

  public static void writeCurve(AcisWriter output, ParameterSpaceCurve curve) throws AcisException {
    output.write(curve);
  }

  public ParameterSpaceCurve() {
  }

  @Override
  public AttributeList describe(int version) {
    return new AttributeList("Tag", getTypeName(version));
  }

  public abstract CurveBase<?, ?, ?, PlanePoint, Vector2> createCurve(RealInterval range, boolean wantPositive);

  /**
   * Gives null when the subclass makes no curve or has no curve factory.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public Curve3D<?, ?, ?, Point3, Vector3D> getCurve(RealInterval range, boolean wantPositive) {
    CurveBase<?, ?, ?, PlanePoint, Vector2> curve = createCurve(range, wantPositive);
    if (curve != null) {
      ParametricSurface factory = getCurveFactory();
      if (factory != null) {
        return factory.curveOnSurface(curve);
      }
    }
    return null;
  }

  public abstract ParametricSurface<?, ?, ?> getCurveFactory();

  public abstract boolean isCompatible(Surface surface);
}
