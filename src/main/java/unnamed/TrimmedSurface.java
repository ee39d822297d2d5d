/*
 * Represents a NURBS surface over a grid of homogeneous control points with one knot vector per
 * parameter direction, plus an optional tailoring, a mutable list of singularities and a tri-state
 * normal-inversion flag. Construction checks the mesh against both knot vectors and derives, per
 * direction, whether the control polygons close on themselves. Point and derivative evaluation,
 * closest-point projection, curve cross sections and iso-curve sectioning all build on the knot
 * vectors and control grid. Sampling for projection is cached lazily under a lock and steered away
 * from known singularities. Reparameterising, restricting and transforming methods return new
 * instances that share the control grid.
 */
package unnamed;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A NURBS surface defined by a grid of control points and two {@link #getUParams() U-} and
 * {@link #getVParams() V-}knot vectors, optionally restricted by a {@link #getTailoring() tailoring}
 * and carrying a list of known {@link #getSingularities() singularities}.
 */
public class TrimmedSurface<P extends Coord, MP extends HomogeneousPoint, D extends Coord>
		implements NurbsSurface<P, MP, D> {

	/**
	 * Read once when the class loads from the boolean property "nurbs.surf.hash.planar", default
	 * false; when true, sectionOf builds iso curves even for planar tailored surfaces instead of
	 * returning only the tailored trajectories.
	 */
	private final static boolean hashPlanar = ImageUtils.getBooleanProperty("nurbs.surf.hash.planar", false);

	/**
	 * Control grid addressed as (u index, v index); derived surfaces from trimTo, restrictV and
	 * withDomains reuse this same instance.
	 */
	private final ControlPointGrid<P, MP, D> surface;

	private final KnotVector uParams;
	private final KnotVector vParams;

	/**
	 * One flag per v index, true when the u-direction control polygon at that index starts and
	 * ends at the same point within the constructor's epsilon.
	 */
	private final boolean[] uPolygonFlags;
	/**
	 * True or false when every window of neighbouring u polygons agrees, null when the windows
	 * disagree or there are too few polygons to form one.
	 */
	private final Boolean uClosedState;
	private final boolean[] vPolygonFlags;
	private final Boolean vClosedState;
	private final SurfaceTailoring transform;
	/**
	 * Held by reference, so lists passed to the constructor are shared and addSingularity appends
	 * to the caller's list.
	 */
	private final List<Singularity> trimCurves;
	/**
	 * Tri-state normal orientation: null means unknown and is kept as null by transform3D and the
	 * restrict methods.
	 */
	private Boolean reversed;
	/**
	 * Lazy cache of the sample grid; filled by computeSamples while holding its monitor and
	 * emptied by addSingularity so the next call resamples.
	 */
	private final List<ParametricSurface.SampleGridPoint<P, MP, D>> samples;

	/**
	 * Package-wide tolerance used by validateCurve and isPlanar; other methods pass
	 * defaultTolerance directly.
	 */
	final static Tolerance tolerance = TrimmedSurface.defaultTolerance;

	public TrimmedSurface(final ControlMesh<P, MP, D> mesh,
						  final KnotVector uKnots, final KnotVector vKnots) {
		// No tailoring; the chained constructor supplies an empty singularity list and an unknown
		// normal orientation.
		this(mesh, uKnots, vKnots, null);
	}

	public TrimmedSurface(final ControlMesh<P, MP, D> mesh, final KnotVector uKnots, final KnotVector
			vKnots, final SurfaceTailoring tailoring) {
		// A fresh LinkedList is passed so later addSingularity calls have an appendable list of
		// their own.
		this(mesh, uKnots, vKnots, tailoring, new LinkedList<>(), null);
	}

	TrimmedSurface(final ControlMesh<P, MP, D> mesh,
				   final KnotVector uKnots, final KnotVector vKnots, final SurfaceTailoring tailoring,
				   final List<Singularity> singularities, final Boolean normalInverted) {
		// Both checks run before any field is set, so a mesh that does not fit the knot counts
		// fails before flags or samples are built.
		uKnots.checkMeshU(mesh);
		vKnots.checkMeshV(mesh);
		this.surface = mesh.asGrid();
		this.uParams = uKnots;
		this.vParams = vKnots;
		this.transform = tailoring;

		final BasisFactory access = mesh.getAccess();
		// Closure test tolerance scales with the size of the control points: a point norm of 100
		// gives an epsilon of 1.0e-6.
		final double epsilon = 1.0e-08 * ErrorAccumulator
				.computeNorm(access.getCoordinateKeys(), Lists.map(mesh.getPoints(), access::toPointElement));
		// Needs surface already assigned, because getUPolygons and getVPolygons read the grid
		// field.
		this.uPolygonFlags = computePolygonFlags(getUPolygons(), access, uKnots, epsilon);
		this.vPolygonFlags = computePolygonFlags(getVPolygons(), access, vKnots, epsilon);
		// U polygons are indexed along v, so their windows are sized by the v degree, and the V
		// polygons use the u degree.
		this.uClosedState = closedState(uPolygonFlags, vKnots.getDegree());
		this.vClosedState = closedState(vPolygonFlags, uKnots.getDegree());
		if (uClosedState == null) {
			Debug.warn("Unclear close state for U polygons!");
		}
		if (vClosedState == null) {
			Debug.warn("Unclear close state for V polygons!");
		}
		// The sample grid is not built here; computeSamples fills it on first use.
		this.samples = new LinkedList<>();
		this.trimCurves = singularities;
		this.reversed = normalInverted;
	}

	/**
	 * Exact interval containment with no tolerance; returns the type of the first listed
	 * singularity whose U and V intervals both contain the point, or null.
	 */
	public Singularity.SingularityType singularityAt(final double u, final double v) {
		for (final Singularity s : trimCurves) {
			if (s.getIntervalU().contains(u) && s.getIntervalV().contains(v)) {
				return s.getType();
			}
		}
		return null;
	}

	@Override
	public Singularity.SingularityType singularityAt(final double u, final double v, final Tolerance
			tollerance) {
		// Delegates to the tolerance-aware match, so a point near but outside a singularity's
		// intervals can still count as singular.
		final Singularity s = createSingularity(u, v, tollerance);
		return s != null ? s.getType() : null;
	}

	@Override
	public Singularity createSingularity(final double u, final double v, final Tolerance
			tolerance) {
		// First match in list order wins when singularities overlap.
		for (final Singularity s : trimCurves) {
			if (s.matches(uParams, u, vParams, v, tolerance)) {
				return s;
			}
		}
		return null;
	}

	@Override
	public boolean isTrimmed() {
		return reversed != null && reversed;
	}

	@Override
	public void setNormalInverted(final Boolean normalInverted) {
		reversed = normalInverted;
	}

	@Override
	public Boolean getNormalInverted() {
		return reversed;
	}

	/**
	 * Computes the grid of sample points, moving sample parameters away from known singularities.
	 */
	protected List<ParametricSurface.SampleGridPoint<P, MP, D>> computeSamples() {
		// Checking emptiness and filling happen under the same lock, so concurrent callers build
		// the grid once and then share it.
		synchronized (samples) {
			if (samples.isEmpty()) {

				// Four samples per control point in each direction, spread over the knot
				// breakpoints.
				final DoubleArray u = Curve3D.sampleBreaks(uParams.getBreakpoints(), 4 * uSteps());
				final DoubleArray v = Curve3D.sampleBreaks(vParams.getBreakpoints(), 4 * vSteps());

				// Holds v indices already moved off a VPole or VIntersection, so later rows do not
				// check or move that v column again.
				final Set<Integer> skip = new HashSet<>();
				if (!trimCurves.isEmpty()) {

					for (int i = 0; i < u.size(); ++i) {
						final double uV = u.get(i);
						vLoop:
						for (int j = 0; j < v.size(); ++j) {
							if (skip.contains(j)) continue;
							final double vV = v.get(j);
							// Detection uses the tolerance match, while the retry loops below test
							// candidates with the exact two-argument check.
							final Singularity.SingularityType singular = singularityAt(uV, vV, defaultTolerance);
							if (singular == null) continue;
							switch (singular) {
								case UPole: {
									// The neighbour is the next sample for the first index and the
									// previous one otherwise, so the moved value stays between
									// existing samples.
									final double nvOld = i == 0 ? u.get(i + 1) : u.get(i - 1);
									// First try is a quarter of the way towards the neighbour: uV
									// = 0 and neighbour 0.1 give 0.025.
									double nv = 0.75 * uV + 0.25 * nvOld;
									// Retries draw a random share in [0.5, 1) of the distance kept
									// at uV; the fifteenth failed retry throws InternalError.
									int q = 16;
									while (singularityAt(nv, vV) != null) {
										if (--q == 0) {
											throw new InternalError(String.format("Cannot avoid " +
													"UPole singularity at u = %s", uV));
										}
										final double part = 0.5 + 0.5 * Math.random();
										nv = part * uV + (1.0 - part) * nvOld;
									}
									u.set(i, nv);
								}
								// After u[i] moves, the rest of this row is left unchecked and the
								// loop continues with the next u index.
								break vLoop;
								case VPole: {
									final double nvOld = j == 0 ? v.get(j + 1) : v.get(j - 1);
									double nv = 0.75 * vV + 0.25 * nvOld;
									int q = 16;
									while (singularityAt(uV, nv) != null) {
										if (--q == 0) {
											throw new InternalError(String.format("Cannot avoid " +
													"VPole singularity at v = %s", vV));
										}
										final double part = 0.5 + 0.5 * Math.random();
										nv = part * vV + (1.0 - part) * nvOld;
									}
									// The moved v value stays for every later row, and the index
									// is marked so it is not visited again.
									v.set(j, nv);
									skip.add(j);
								}
								break;
								case UIntersection: {
									final double vUpper, vLower;
									final double offset, factor;
									// At the first index the new value lies between uV and u[1],
									// with part in [0, 0.5) leaning to u[1]: uV = 0 and u[1] = 0.2
									// with part 0.25 give 0.15.
									if (i == 0) {
										vUpper = uV;
										vLower = u.get(i + 1);
										offset = 0.0;
										factor = 0.5;
									} else if (i == u.size() - 1) {
										vUpper = u.get(i - 1);
										vLower = uV;
										offset = 0.5;
										factor = 0.5;
									} else {
										vUpper = u.get(i - 1);
										vLower = u.get(i + 1);
										// Interior indices draw part in [0.375, 0.625), close to
										// the midpoint of the two neighbours, which leaves uV
										// itself out of the interval.
										offset = 0.375;
										factor = 0.25;
									}
									int q = 16;
									double nv;
									// The candidate is drawn before the counter check, so up to
									// seventeen draws are made before InternalError.
									do {
										final double part = offset + factor * Math.random();
										nv = part * vUpper + (1.0 - part) * vLower;
										if (q-- <= 0) {
											throw new InternalError(String.format("Cannot avoid " +
													"UIntersection singularity at u = %s", uV));
										}
									} while (singularityAt(nv, vV) != null);
									u.set(i, nv);
								}
								// As with UPole, the row is abandoned once u[i] has moved.
								break vLoop;
								case VIntersection: {
									final double vUpper, vLower;
									final double offset, factor;
									if (j == 0) {
										vUpper = vV;
										vLower = v.get(j + 1);
										offset = 0.0;
										factor = 0.5;
									} else if (j == v.size() - 1) {
										vUpper = v.get(j - 1);
										vLower = vV;
										offset = 0.5;
										factor = 0.5;
									} else {
										vUpper = v.get(j - 1);
										vLower = v.get(j + 1);
										offset = 0.375;
										factor = 0.25;
									}
									int q = 16;
									double nv;
									do {
										final double part = offset + factor * Math.random();
										nv = part * vUpper + (1.0 - part) * vLower;
										if (q-- <= 0) {
											throw new InternalError(String.format("Cannot avoid " +
													"VIntersection singularity at v = %s", vV));
										}
									} while (singularityAt(uV, nv) != null);

									v.set(j, nv);
									skip.add(j);

								}
								break;
							}
						}
					}
				}

				// The grid is stored row by row: every v value for the first u, then for the next
				// u, and so on.
				for (final double uV : u.toArray()) {
					for (final double vV : v.toArray()) {
						samples.add(new ParametricSurface.SampleGridPoint<>(this, uV, vV));
					}
				}
			}

			return samples;
		}
	}

	@Override
	public void addSingularity(final Singularity s) {
		// Clearing the cache forces computeSamples to resample around the new singularity on its
		// next call.
		trimCurves.add(s);
		samples.clear();
	}

	@Override
	public SurfaceTailoring getTailoring() {
		return transform;
	}

	private static Boolean closedState(final boolean[] flags, final int degree) {
		Boolean closed = null;
		final int offset = flags.length;
		// Each window covers degree + 1 consecutive flags ending at i; with fewer flags than that
		// the loop does not run and null is returned.
		for (int i = degree; i < offset; ++i) {
			// Example: flags T,T,F with degree 1 give windows T,T (true) and T,F (false), so the
			// result is null.
			final boolean state = allTrueUpTo(flags, i - degree, degree + 1);
			if (closed == null) {
				closed = state;
			} else if (state != closed) {
				return null;
			}
		}
		return closed;
	}

	private static boolean allTrueUpTo(final boolean[] flags, final int start, final int count) {
		// Stops at the first false flag; flags from start through start + count - 1 must exist.
		boolean res = flags[start];
		for (int i = 1; res && i < count; ++i) {
			res = flags[start + i];
		}
		return res;
	}

	private boolean[] computePolygonFlags(
			final ListLike<ControlPolygon<P, MP, D, Point3, Vector3D>> polygons,
			final BasisFactory<P, MP, D, Point3, Vector3D> access, final KnotVector knots,
			final double epsilon) {
		// Filled from the last polygon back to the first; each entry depends only on its own
		// polygon.
		final boolean[] closed = new boolean[polygons.size()];
		for (int i = closed.length - 1; i >= 0; --i) {
			final ControlPolygon<P, MP, D, Point3, Vector3D> p = polygons.get(i);
			final Point3 start = access.toPointElement(
					knots.evaluate(knots.getStart(), p));
			final Point3 end = access.toPointElement(
					knots.evaluate(knots.getEnd(), p));
			// A polygon counts as closed when the curve it defines over the knot vector has
			// matching start and end points within epsilon.
			closed[i] = Geometries.isClose(start, end, epsilon);
		}
		return closed;
	}

	@Override
	public RealInterval getUDomain() {
		return uParams.getDomain();
	}

	@Override
	public RealInterval getVDomain() {
		return vParams.getDomain();
	}

	@Override
	public boolean isInDomain(final double u, final double v) {
		return uParams.isInDomain(u) && vParams.isInDomain(v);
	}

	static TrimmedSurface<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3> revolve(final
																			 NurbsCurve<HomogeneousPoint3, MutableHomogeneousPoint4D, HomogeneousPoint3, Point3, Vector3D> curve,
																			 final Point3 origin, final Vector3D axis,
																			 final Angle startAngle, final Angle angle) {
		if (axis.isZero()) {
			throw new IllegalArgumentException("Axis must not be zero!");
		}

		final Trajectory<HomogeneousPoint2, MutableHomogeneousPoint3D, HomogeneousPoint2, PlanePoint, Vector2> arc = CurveBase.createArc(angle);
		// World frame: rotate Z onto the axis, then move to the origin; toLocal is the inverse
		// chain, so local Z is the axis direction.
		final Transform toWorld = Transform.translation(origin).concat(Geometries
				.rotateZTo(axis));
		final Transform toLocal = Geometries.rotateToZ(axis).concat(Transform.inverseTranslation(origin));

		final VectorSurface grid = new VectorSurface(curve.getControlPoints().size(), arc.getControlPoints().size());
		final MutableHomogeneousPoint4D point = new MutableHomogeneousPoint4D();
		int row = 0;
		for (final HomogeneousPoint3 controlPoint : curve.getControlPoints()) {
			// Rows of the new grid follow the curve's control points and columns follow the arc's.
			final HomogeneousPoint3 local = toLocal.transform(controlPoint);

			// Each row is rotated about the axis by the point's own polar angle plus startAngle,
			// so the arc starts at the point's position offset by startAngle.
			final Transform rotation = toWorld.concat(Transform.rotation(
					Angle.of(local.getY(), local.getX()).plus(startAngle)));
			// Distance of the local point from the axis, used as the radius that scales the arc.
			final double scale = Vector2.lengthOf(local.getX(), local.getY());
			int col = 0;
			for (final HomogeneousPoint2 arcPoint : arc.getControlPoints()) {
				// Arc x and y are scaled by the radius; height and weight are multiplied by the
				// arc weight so every point of the row keeps the same Euclidean height.
				point.set(scale * arcPoint.getX(), scale * arcPoint.getY(), local.getZ() * arcPoint.getW(), local.getW() * arcPoint.getW
						());
				// One mutable point is reused; grid.set must take its values rather than keep the
				// reference for the rows to differ.
				rotation.transformHomogeneousInPlace(point);
				grid.set(row, col++, point);
			}
			++row;
		}

		// The curve's knots become the u direction and the arc's knots the v direction.
		return new TrimmedSurface<>(grid, curve.getKnots(), arc.getKnots());
	}

	@Override
	public KnotVector getUParams() {
		return uParams;
	}

	@Override
	public KnotVector getVParams() {
		return vParams;
	}

	@Override
	public ControlMesh<P, MP, D> getSurface() {
		return surface;
	}

	/**
	 * Evaluates this surface at the given parameters.
	 *
	 * @see #derivatives(double, double, int)
	 */
	@Override
	public P evaluate(final double su, final double sv) {
		// Parameters are mapped into the knot domain first, so periodic directions accept values
		// outside one period.
		final double u = uParams.normalize(su), v = vParams.normalize(sv);
		return ControlPointGrid
				.evaluateSurface(surface, u, uParams, v, vParams);
	}

	@Override
	public TrimmedSurface<P, MP, D> asBase() {
		return this;
	}

	@Override
	public ParametricSurface.Derivatives<P, D> derivatives(
			final double u, final double v, final int numDers) {

		// Negative orders are rejected; zero returns only the point.
		if (numDers < 0) {
			throw new IllegalArgumentException("numDers has to be positive!");
		} else if (numDers == 0) {
			// Order zero passes u and v on as given, without normalising them.
			return new ParametricSurface.Derivatives<>(u, v, evaluate(u, v),
					getAccess().newZeroVector(), 0, 0);
		}

		// Normalised before the span search, as in evaluate.
		final double u1 = uParams.normalize(u), v1 = vParams.normalize(v);
		final int uDegree = uParams.getDegree(), vDegree = vParams.getDegree();
		return computeDerivatives(uDegree, uParams.findSpan(u1), u1,
				vDegree, vParams.findSpan(v1), v1, numDers);
	}

	/**
	 * Computes the surface point and its partial derivatives up to the given order.
	 */
	private ParametricSurface.Derivatives<P, D> computeDerivatives(

			final int uDegree, final int uSpan, final double u,
			final int vDegree, final int vSpan, final double v,
			final int numDers) {

		// Derivatives above a direction's degree vanish for polynomial pieces, so those loops stop
		// at the degree and leave higher entries as created.
		final int lim_u = Math.min(uDegree, numDers), lim_v = Math.min(vDegree, numDers);
		final DoubleGetter2D Nu = uParams.basisDerivatives(uSpan, u), Nv = vParams
				.basisDerivatives(vSpan, v);

		final BasisFactory access = surface.getAccess();
		final ListLike keys = access.getHomogeneousKeys();
		final HomogeneousPoint[] temp = access.newMutablePointArray(vDegree + 1);
		final HomogeneousPoint extra = access.newMutablePoint();
		ParametricSurface.Derivatives derivatives = null;
		// For each u order k, temp[s] accumulates the k-th u derivative of the control column at v
		// offset s over the degree + 1 active rows.
		for (int k = 0; k <= lim_u; ++k) {
			for (int s = 0; s <= vDegree; ++s) {
				temp[s] = access.newMutablePoint();
				for (int r = 0; r <= uDegree; ++r) {

					// Only control points from span - degree through span in each direction carry
					// a nonzero basis value.
					HomogeneousPoint.addScaled(keys, temp[s], Nu.getBoxed(k, r).doubleValue(),
							surface.getPoint(uSpan - uDegree + r, vSpan - vDegree + s));
				}
			}
			// l is capped so that k + l never exceeds numDers: with numDers = 2, k = 1 allows only
			// l up to 1.
			for (int l = 0, dd = Math.min(numDers - k, lim_v); l <= dd; l++) {
				access.resetMutablePoint(extra);
				for (int s = 0; s <= vDegree; ++s) {
					HomogeneousPoint.addScaled(keys, extra, Nv.getBoxed(l, s).doubleValue(), temp[s]);
				}

				// The (0,0) entry is the surface point itself; it also creates the (numDers + 1)
				// square table into which the mixed derivatives go.
				if (k == 0 && l == 0) {
					derivatives = new ParametricSurface.Derivatives<>(u, v, access.toPointFromMutable(extra),
							access.newZeroVector(), numDers + 1, numDers + 1);
				} else {
					assert derivatives != null;
					// Entry (k, l) holds the derivative taken k times in u and l times in v.
					derivatives.values.set(k, l, access.toVectorFromMutable(extra));
				}

			}
		}
		assert derivatives != null;
		return derivatives;
	}

	@Override
	public TrimmedSurface<P, MP, D> copy() {
		return new TrimmedSurface<>(surface.transpose(), vParams,
				uParams,
				transform == null ? null : transform.transpose(),
				Lists.map(trimCurves, Singularity::transpose),
				reversed != null ? !reversed : null);
	}

	@Override
	public List<Singularity> getSingularities() {
		// Read-only view: later addSingularity calls show through it.
		return Collections.unmodifiableList(trimCurves);
	}

	static void checkRange(final RealInterval range) {
		// Rejects invalid, unbounded and zero-length intervals.
		if (!range.isValid() || range.isInfinite() || range.isSinglePoint()) {
			throw new IllegalArgumentException(String.format("Range has to be valid, bound and " +
					"non-singular, but is %s!", range));
		}
	}

	public TrimmedSurface<P, MP, D> restrictV(final double vLo, final double vHi) {
		if (vHi <= vLo) {
			throw new IllegalArgumentException("vEnd has to be larger than vStart!");
		}
		final RealInterval v = getVDomain();
		// Affine map from the old v domain onto [vLo, vHi]: v' = factor * v + offset.
		final double factor = (vHi - vLo) / v.length();
		// Example: domain [0, 1] restricted to [2, 4] gives factor 2 and offset 2, so 0 maps to 2
		// and 1 maps to 4.
		final double offset = vLo - v.getLowerBound() * factor;
		// The u row (1, 0, 0) leaves tailoring u coordinates unchanged; only v coordinates are
		// remapped.
		return new TrimmedSurface<>(surface,
				uParams, vParams.reparameterize(vLo,
				vHi),
				transform == null ? null : transform.transform(new AffineTransform2(1, 0, 0, 0,
						factor, offset)),
				Lists.map(trimCurves, s -> s.transformV(v, new Range(vLo, vHi))),
				reversed
		);
	}

	public TrimmedSurface<P, MP, D> restrictVRange(final RealInterval range) {
		checkRange(range);
		return restrictV(range.getLowerBound(), range.getUpperBound());
	}

	@Override
	public TrimmedSurface<P, MP, D> trimTo(final RealInterval uRange, final RealInterval vRange) {
		checkRange(uRange);
		checkRange(vRange);
		return trimTo(uRange.getLowerBound(), uRange.getUpperBound(), vRange.getLowerBound(), vRange
				.getUpperBound());
	}

	public NurbsSurface<P, MP, D> withUDomain(final RealInterval domain) {
		// Passing the current v period object keeps vParams identical, so only u can change.
		return withDomains(domain, vParams.getPeriod());
	}

	public NurbsSurface<P, MP, D> withDomains(final RealInterval uDomain, final RealInterval vDomain) {
		// The period is compared by identity; an equal but distinct RealInterval still builds a new
		// KnotVector.
		final KnotVector u = uDomain == uParams.getPeriod() ? uParams : new KnotVector(
				uParams.getDegree(), uDomain, uParams.knots);
		final KnotVector v = vDomain == vParams.getPeriod() ? vParams : new KnotVector(
				vParams.getDegree(), vDomain, vParams.knots);
		// Returns this only when neither knot vector had to be rebuilt; otherwise the singularity
		// list is copied rather than shared.
		return u == uParams && v == vParams ? this : new TrimmedSurface<>(surface, u, v,
				transform, new ArrayList<>(trimCurves), reversed);
	}

	@Override
	public TrimmedSurface<P, MP, D> trimTo(final double uLo, final double uHi, final
	double vLo, final double vHi) {
		if (uHi <= uLo) {
			throw new IllegalArgumentException("uEnd has to be larger than uStart!");
		}
		if (vHi <= vLo) {
			throw new IllegalArgumentException("vEnd has to be larger than vStart!");
		}

		final RealInterval u = getUDomain();
		final RealInterval v = getVDomain();
		// Same affine mapping as restrictV, applied to both directions: u' = uFactor * u +
		// uOffset.
		final double uFactor = (uHi - uLo) / u.length();
		final double uOffset = uLo - uFactor * u.getLowerBound();
		final double vFactor = (vHi - vLo) / v.length();
		final double vOffset = vLo - vFactor * v.getLowerBound();

		// The control grid is shared; only the knot vectors, tailoring and singularity intervals
		// are remapped.
		return new TrimmedSurface<>(
				surface, uParams.reparameterize(uLo, uHi), vParams.reparameterize(vLo, vHi),
				transform == null ? null : transform.transform(
						new AffineTransform2(uFactor, 0, uOffset, 0, vFactor, vOffset)),
				Lists.map(trimCurves, s -> s.transformUV(u, new Range(uLo, uHi), v, new Range(vLo,
						vHi))),
				reversed
		);
	}

	/**
	 * Returns a copy of this surface transformed in 3D space.
	 */
	@Override
	public TrimmedSurface<P, MP, D> transform3D(final Transform transformation) {
		final TrimmedSurface<P, MP, D> res = new TrimmedSurface<>(surface.transformed(transformation),
				getUParams(), getVParams(),
				transform,
				Lists.map(trimCurves, s -> s.transformPoint(transformation)),
				reversed);
		// Unknown orientation stays unknown after the transform.
		if (reversed != null) {
			// A mirroring transform (negative determinant) flips the stored orientation: reversed
			// true with determinant -1 becomes false.
			res.setNormalInverted(transformation.determinant() < 0.0 ^ reversed);
		}
		return res;
	}

	@Override
	public ParametricSurface.Projection evaluateAt(final Point3 p) {
		return closestPointMetric(p, DistanceFunction.SQUARED_DISTANCE);
	}

	/**
	 * Finds the sample grid point which is closest to the given point according to the given metric.
	 */
	public ParametricSurface.Projection closestPointMetric(final Point3 pointS, final DistanceFunction
			metric) {

		// Brute-force search over the cached sample grid; the first sample is the starting
		// minimum.
		final List<ParametricSurface.SampleGridPoint<P, MP, D>> samples = computeSamples();
		ParametricSurface.Projection
				min = new ParametricSurface.Projection(samples.get(0), metric, pointS);
		for (Iterator<ParametricSurface.SampleGridPoint<P, MP, D>> it = samples.listIterator(1); it
				.hasNext(); ) {
			final ParametricSurface.Projection
					sample = new ParametricSurface.Projection(it.next(), metric, pointS);
			// Strictly smaller only, so on ties the earlier sample in grid order is kept.
			if (sample.compareTo(min) < 0) {
				min = sample;
			}
		}
		return min;
	}

	@Override
	public ParametricSurface.Projection evaluateNormalAt(final Point3 pointS) {
		return refineClosest(evaluateAt(pointS));
	}

	@Override
	public ParametricSurface.Projection projectOn(final Point3 pointS, final Tolerance tollerance, final double
			normCutOff) {
		return refineWithTolerance(evaluateAt(pointS), tollerance, normCutOff);
	}

	public ParametricSurface.Projection refineClosest(final ParametricSurface.Projection sample) {
		return refineWithTolerance(sample, defaultTolerance, 1.0e-3);
	}

	public ParametricSurface.Projection refineWithTolerance(final ParametricSurface.Projection sample,
												 final Tolerance tollerance, final double normCutoff) {
		return projectOn(sample, tollerance, normCutoff, sample.metric);
	}

	/**
	 * Iteratively improves the given projection until it is close enough or no longer improves.
	 */
	@Override
	public ParametricSurface.Projection projectOn(ParametricSurface.Projection sample, final Tolerance tollerance, final
	double normCutoff, final DistanceFunction metric) {

		// Absolute tolerances are taken as given; relative ones are scaled by the diagonal of the
		// control point bounds.
		final double effective = tollerance.isAbsolute()
				? NumberUtil.magnitude(tollerance.getEpsilon())
				: NumberUtil.magnitude(tollerance.toleranceFor(controlBounds().getDiagonal()));
		ParametricSurface.Projection prev = sample;
		final RealInterval u = uParams.getDomain();
		final double uStart = u.getLowerBound();
		final double uEnd = u.getUpperBound();
		final RealInterval v = vParams.getDomain();
		final double vStart = v.getLowerBound();
		final double vEnd = v.getUpperBound();
		// Iterates while the point is farther than the tolerance and either parameter error is
		// still above the cutoff.
		while (prev.distance > effective && (prev.uError > normCutoff || prev.vError >
				normCutoff)) {
			double newU = prev.u;

			// Proposed parameters outside the domain are wrapped for fully periodic vectors and
			// clamped otherwise; linear knot vectors are left unchanged.
			if (newU < uStart) {
				if (!uParams.isLinear()) {
					if (uParams.isFullPeriodic()) {
						newU = uParams.normalize(newU);
					} else {
						newU = uStart;
					}
				}
			} else if (newU > uEnd && !uParams.isLinear()) {
				if (uParams.isFullPeriodic()) {
					newU = uParams.normalize(newU);
				} else {
					newU = uEnd;
				}
			}
			double newV = prev.v;

			if (newV < vStart) {
				if (!vParams.isLinear()) {
					if (vParams.isFullPeriodic()) {
						newV = vParams.normalize(newV);
					} else {
						newV = vStart;
					}
				}
			} else if (newV > vEnd && !vParams.isLinear()) {
				if (vParams.isFullPeriodic()) {
					newV = vParams.normalize(newV);
				} else {
					newV = vEnd;
				}
			}

			// When the proposal equals the current parameters no further progress is possible, so
			// the current projection is returned.
			if (newU != prev.getU() || newV != prev.getV()) {
				final ParametricSurface.Projection newSample = new ParametricSurface.Projection(this,
						metric, prev.point, newU, newV);
				// Only strictly closer projections are accepted; a worse one ends the loop with
				// the previous result.
				if (newSample.distance < prev.distance) {
					// Stops once the gap between the new projection's parameters and its u and v
					// fields, each scaled by uScale and vScale, falls within the tolerance.
					if (NumberUtil.magnitude(newSample.getU() - newSample.u) * newSample.uScale <=
							effective &&
							NumberUtil.magnitude(newSample.getV() - newSample.v) * newSample.vScale
									<= effective) {
						prev = newSample;
						break;
					}
					prev = newSample;
				} else {
					break;
				}
			} else {
				return prev;
			}
		}
		return prev;
	}

	@Override
	public <CP extends Coord, CMP extends HomogeneousPoint, CD extends Coord, CPE extends
			Coord, CDE extends Coord>
	CurveBase<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> crossSection(
			final Curve3D<CP, CMP, CD, CPE, CDE> c, final double offsetNormalTo,
			final Tolerance tollerance) {

		// Zero offset measures squared distance; a nonzero offset measures how far the distance is
		// from the offset's magnitude, on either side.
		final DistanceFunction distance =
				offsetNormalTo == 0.0
						? DistanceFunction.SQUARED_DISTANCE
						: offsetNormalTo > 0.0
						? (from, to) -> NumberUtil.magnitude(Math
						.abs(from.vectorFrom(to).length() - offsetNormalTo))
						: (from, to) -> NumberUtil.magnitude(Math
						.abs(from.vectorFrom(to).length() + offsetNormalTo));
		// Relative tolerances scale with the norm of the curve's bounding box.
		final double effective = tollerance.isAbsolute() ? tollerance.getEpsilon() : tollerance
				.toleranceFor(c.getBoundingBox().norm());
		// Refinement runs at one eighth of the acceptance tolerance.
		final Tolerance step = Tolerance.absolute(effective * 0.125);
		final double maxDistance = NumberUtil.magnitude(effective);
		// Example: curve degree 3 with 5 u and 7 v control points gives 7, so the first pass
		// samples 14 uniform curve parameters.
		final int numSamples = Math
				.max(c.getDegree(), Math.max(uSteps(), vSteps()));
		final DoubleIndexed paramsOfC = Curve3D.uniform(c.knotSpan(), 2 * numSamples);
		final List<MutablePoint> result = new LinkedList<>();
		// First pass throws when any sample lies too far from the surface.
		paramsOfC.forEach(t -> {

			final Point3 pointS = c.getBasis().toEuclideanPoint(c.pointAt(t));
			final ParametricSurface.Projection
					evaluation = evaluateAt(pointS);

			final ParametricSurface.Projection
					refined = projectOn(evaluation, step, 1.0e-3, distance);
			if (refined.distance > maxDistance) {
				throw new FormattedException("Curve too far from surface: %s > %s!",
						refined.distance, maxDistance);
			}

			result.add(new MutablePoint(refined.getU(),
					refined.getV()));
		});

		// Unwrapping before validation keeps a curve crossing a periodic seam from looking like a
		// jump.
		unwrapCurve(result);
		// When every parameter point lies on one straight line, the result is just a line from the
		// first to the last point, which validateCurve may already have adjusted.
		if (validateCurve(result)) {
			return CurveBase.createLine(result.get(0), result.get
					(result.size() - 1));
		}

		// Second pass samples the curve adaptively in 3D for a polyline in parameter space.
		final ListLike<Point3> pointsOfC = c.sample(new SampleSettings(Tolerance.absolute(effective),
				Tolerance.relative(1.0e-3))).map(c.getBasis()::toEuclideanPoint);
		result.clear();
		ParametricSurface.Projection refined = null;
		for (final Point3 pointS : pointsOfC) {
			// Reuses the previous projection as a warm start, unless it sat on a singularity where
			// its parameters are not reliable; then the full sample search is repeated.
			final ParametricSurface.Projection
					evaluation = refined == null || singularityAt(refined.sample.u,
					refined.sample.v, defaultTolerance) != null ? evaluateAt(pointS) : refined
					.refineTo(pointS);

			refined = projectOn(evaluation, step, 1.0e-3, distance);
			// Unlike the first pass, this pass logs and returns null instead of throwing.
			if (refined.distance > maxDistance) {
				Debug.debug("Curve too far from surface: %0 > %1!", refined.distance, maxDistance);
				return null;
			}
			result.add(new MutablePoint(refined.getU(),
					refined.getV()));
		}
		unwrapCurve(result);
		return CurveBase.createPolyline(result);
	}

	private boolean validateCurve(final List<MutablePoint> points) {
		final int size = points.size();
		// The first and last non-singular points define the reference line; singular points have
		// no well-defined parameter on their pole or intersection line.
		int l0 = -1;
		for (int i = 0; i < size; ++i) {
			if (singularityAt(points.get(i), tolerance) == null) {
				l0 = i;
				break;
			}
		}
		if (l0 == -1) {
			Debug.debug("All points (%0) singular!", size);
			return false;
		} else {
			int l1 = l0;
			for (int i = size - 1; i > l1; --i) {
				if (singularityAt(points.get(i), tolerance) == null) {
					l1 = i;
					break;
				}
			}
			// Fewer than two non-singular points cannot define a direction.
			if (l1 == l0) {
				Debug.debug("All but one point of %0 singular!", size);
				return false;
			}

			final PlanePoint origin = points.get(l0);
			// Normalising a zero offset yields a zero vector, which is rejected below.
			final Vector2 v = points.get(l1).vectorFrom(origin).normalize();
			if (v.isZero()) {
				return false;
			}
			for (int i = 0; i < size; ++i) {
				if (i == l0 || i == l1) {
					continue;
				}
				final MutablePoint at = points.get(i);
				final Singularity s = createSingularityAt(at, tolerance);
				if (s != null) {
					// Singular points are moved onto the reference line along their free
					// coordinate when the singularity's interval allows it; this mutates the
					// caller's list.
					switch (s.getType()) {
						case UPole:
						case UIntersection: {
							// Solves the line for v at the point's u: origin (0, 0), direction (1,
							// 1) normalised and u = 0.5 give v = 0.5.
							final double v2 = v.getX() != 0.0 ?
									origin.getY() + ((at.getX() - origin.getX()) / v.getX()) * v
											.getY() :
									origin.getY();
							if (s.getIntervalV().contains(v2)) {
								at.y = v2;
								continue;
							}
						}
						break;
						case VPole:
						case VIntersection: {
							// Same as the U case with the roles swapped: solves the line for u at
							// the point's v.
							final double x = v.getY() != 0.0 ?
									origin.getX() + ((at.getY() - origin.getY()) / v.getY()) * v
											.getX() :
									origin.getX();
							if (s.getIntervalU().contains(x)) {
								at.x = x;
								continue;
							}
						}
						break;
					}

				}
				// Any point whose direction from the origin deviates from the line direction by a
				// cross product above 1.0e-6 breaks straightness.
				if (Math.abs(at.vectorFrom(origin).normalize().cross(v)) > 1.0e-6) {
					return false;
				}
			}
			return true;
		}
	}

	private void unwrapCurve(List<MutablePoint> result) {
		if (result.isEmpty()) {
			return;
		}

		// Only fully periodic directions can wrap, so only those are unwrapped.
		if (uParams.isFullPeriodic()) {
			unwrapAxis(result, uParams, Axis.X);
		}

		if (vParams.isFullPeriodic()) {
			unwrapAxis(result, vParams, Axis.Y);
		}
	}

	/**
	 * Shifts the coordinates of the given axis by multiples of the period to avoid jumps.
	 */
	private void unwrapAxis(List<MutablePoint> result, KnotVector params, Axis axis) {
		// The knot span is treated as the period.
		final double period = params.getSpan();
		final double halfPeriod = 0.5 * period;

		// Starts from the first point's coordinate even if that point is singular.
		double last = result.get(0).get(axis);
		double offset = 0;
		for (final MutablePoint pre : result) {
			final double candidate = pre.get(axis);
			final Singularity.SingularityType sing = singularityAt(pre.getX(), pre.getY(), defaultTolerance);
			// Singular points are left untouched and do not update the reference value.
			if (sing != null) {
				continue;
			}
			// Step to the previous unwrapped value; with period 1, 0.9 followed by 0.05 gives
			// -0.85.
			double dist = offset + candidate - last;
			// Steps larger than half a period are shifted by whole periods: -0.85 becomes 0.15 and
			// the point is stored as 1.05.
			if (Math.abs(dist) > halfPeriod) {
				if (dist < 0) {
					while (dist <= -halfPeriod) {
						dist += period;
						offset += period;
					}
				} else {
					while (dist >= halfPeriod) {
						dist -= period;
						offset -= period;
					}
				}
			}
			// The shifted offset persists for all later points, so the curve stays continuous
			// after the jump.
			last = candidate + offset;
			if (offset != 0.0) {
				pre.set(axis == Axis.X ? last : pre.x, axis == Axis.X ? pre.y : last);
			}
		}
	}

	@Override
	public ParametricSurface.SubSurface sectionOf(final int uSteps, final int vSteps, final SampleSettings
			settings) {
		// Without a tailoring the interface's default sectioning applies.
		if (transform == null) {
			return NurbsSurface.super.sectionOf(uSteps, vSteps, settings);
		} else if (hashPlanar || !isPlanar()) {
			final KnotVector u = getUParams(), v = getVParams();
			final BoundingBox endpoints = transform.getEndpoints();
			final RealInterval uInterval, vInterval;
			if (transform.isTransposed()) {
				// On a transposed tailoring whose corner matches the other direction's span, the
				// interval is extended one period past the endpoints' maximum.
				if (u.isFullPeriodic() && endpoints.getCorner().getY() == v
						.getSpan()) {
					uInterval = new Range(endpoints.getMin().getX(), endpoints
							.getMax().getX() + u.getSpan());
				} else {
					uInterval = u.getDomain();
				}
				if (v.isFullPeriodic() && endpoints.getCorner()
						.getX() == u.getSpan()) {
					vInterval = new Range(endpoints.getMin().getY(), endpoints
							.getMax().getY() + v.getSpan());
				} else {
					vInterval = v.getDomain();
				}
			} else {
				// Without transposition the tailoring endpoint intervals are mapped into the
				// period of each periodic direction.
				final RealInterval uPeriod = u.getPeriod();
				uInterval = uPeriod != null ? endpoints.getUInterval()
						.mapOntoPeriod(uPeriod) : endpoints.getUInterval();
				final RealInterval vPeriod = v.getPeriod();
				vInterval = vPeriod != null ? endpoints.getVInterval()
						.mapOntoPeriod(vPeriod) : endpoints.getVInterval();
			}
			// The tailored trajectories form the base of the result; their total 3D length sets
			// the minimum size for iso curves.
			final List trajectories = transform.tailor(this, settings);
			double totalLength = 0;
			for (final List<Point3> trajectory : (List<List<Point3>>) trajectories) {
				for (int i = 1; i < trajectory.size(); i++) {
					totalLength += trajectory.get(i - 1).distanceTo(trajectory.get(i));
				}
			}
			final double minLength = settings.evaluate(totalLength);
			final RealInterval uPeriod = u.getPeriod();
			final RealInterval vPeriod = v.getPeriod();
			// A direction is treated as closed only when its interval covers exactly one full
			// period.
			final boolean closeU = uPeriod != null
					&& uInterval.length() == uPeriod.length();
			final boolean closedV = vPeriod != null
					&& vInterval.length() == vPeriod.length();
			// Closed intervals omit the end sample, which would repeat the start: length 1 with 5
			// steps gives 0.2 closed and 0.25 open.
			final double uStep = uInterval.length() / (uSteps - (closeU
					? 0 : 1));
			final double vStep = vInterval.length() / (vSteps - (closedV
					? 0 : 1));
			final double uStart = uInterval.getLowerBound(), vStart =
					vInterval
							.getLowerBound();

			// These local accessors shadow the knot vector fields and list the sample parameter
			// values passed to breakpointsIn.
			final DoubleIndexed.Accessor uParams = new DoubleIndexed.Accessor() {
				@Override
				public int size() {
					return uSteps;
				}

				@Override
				public double valueAt(final int index) {
					return uStart + index * uStep;
				}
			};
			final DoubleIndexed.Accessor vParams = new DoubleIndexed.Accessor() {
				@Override
				public int size() {
					return vSteps;
				}

				@Override
				public double valueAt(final int index) {
					return vStart + index * vStep;
				}
			};

			final ParametricSurface.SubSurface result = new ParametricSurface.SubSurface(trajectories);
			for (int i = 0; i < uSteps; ++i) {
				// Normalised so iso curves on periodic surfaces are evaluated inside the knot
				// domain.
				final double uValue = u.normalize(uInterval.getLowerBound() + i
						* uStep);
				final CurveBase<?, ?, ?, Point3, ?> uCurve = uCurve(uValue);
				// Iso curves whose control points span no more than minLength are dropped. Each
				// kept curve is sampled only on the pieces the tailoring leaves of the full line.
				if (uCurve != null && uCurve.controlPoints().collectPoints()
						.norm() > minLength) {
					for (final Line2D l : transform
							.transformLines(new Line2D.Double(uValue, vInterval
									.getLowerBound(), uValue, vInterval.getUpperBound()))) {
						result.add(uValue, uCurve.sampleSegment(l.getY1(), l
								.getY2(), v.breakpointsIn(vParams, l.getY1(), l.getY2()), settings
						));
					}
				}
			}
			// Curves of constant v are added as rows, sampled along u between the pieces the
			// tailoring leaves.
			for (int i = 0; i < vSteps; ++i) {
				final double vValue = v.normalize(vInterval.getLowerBound() + i
						* vStep);
				final CurveBase<?, ?, ?, Point3, ?> vCurve = vCurve(vValue);
				if (vCurve != null && vCurve.controlPoints().collectPoints()
						.norm() > minLength) {
					for (final Line2D l : transform
							.transformLines(new Line2D.Double(uInterval
									.getLowerBound(), vValue, uInterval.getUpperBound(), vValue))) {
						result.addRow(vValue, vCurve.sampleSegment(l.getX1(),
								l.getX2(), u.breakpointsIn(uParams, l.getX1(), l
										.getX2()), settings));
					}
				}
			}
			return result;
		} else {
			// Planar case: the tailored trajectories alone describe the section.
			return new ParametricSurface.SubSurface(transform.tailor(this, settings));
		}
	}

	@Override
	public Shape toShape(
			final Countable<? extends Countable<? extends MapCurveProvider>>
					controlMesh, final double zoom, final boolean flipY, final Tolerance homogeneousSigned,
			final boolean weightVisible) {
		try {
			// The Y flip is inverted when the normal flag is set.
			return new LoopMapping<>(this, controlMesh, zoom, flipY ^
					isTrimmed(), homogeneousSigned, weightVisible).build();
		} catch (final FormattedException e) {
			// Logged before rethrowing so the failure also shows in debug output.
			Debug.debug(e);
			throw e;
		}
	}

	@Override
	public ParametricSurface asSurfaceBase() {
		return copy();
	}

	/** Tells whether all control points lie in one plane, within the surface tolerance for their extent. */
	private boolean isPlanar() {
		final BasisFactory<P, MP, D, Point3, Vector3D> access = surface.getAccess();
		final List<Point3> points = new ArrayList<>();
		for (int u = 0; u < surface.getPointsU(); u++) {
			for (int v = 0; v < surface.getPointsV(); v++) {
				points.add(access.toPointElement(surface.getPoint(u, v)));
			}
		}
		final Point3 origin = points.get(0);
		// Largest distance of any control point from the first, used to scale the planarity
		// tolerance.
		double extent = 0.0;
		for (final Point3 p : points) {
			extent = Math.max(extent, p.vectorFrom(origin).length());
		}
		final double eps = tolerance.toleranceFor(extent);
		// The plane is spanned by the first offset that is not tiny and the first one not parallel to it.
		Vector3D first = null, normal = null;
		for (final Point3 p : points) {
			final Vector3D d = p.vectorFrom(origin);
			if (first == null) {
				if (d.length() > eps) {
					first = d;
				}
			} else if (normal == null) {
				final Vector3D n = first.cross(d);
				if (n.length() > eps * first.length()) {
					normal = n.scale(1.0 / n.length());
				}
			}
		}
		// No two independent offsets means all points are coincident or collinear, which counts as
		// planar.
		if (normal == null) {
			return true;
		}
		// Every point must lie within eps of the plane through the first point.
		for (final Point3 p : points) {
			if (Math.abs(p.vectorFrom(origin).dot(normal)) > eps) {
				return false;
			}
		}
		return true;
	}

	/** Returns the control polygons along u, one for each v index of the grid. */
	private ListLike<ControlPolygon<P, MP, D, Point3, Vector3D>> getUPolygons() {
		return ListLike.generate(surface.getPointsV(), surface::getColumn);
	}

	/** Returns the control polygons along v, one for each u index of the grid. */
	private ListLike<ControlPolygon<P, MP, D, Point3, Vector3D>> getVPolygons() {
		return ListLike.generate(surface.getPointsU(), surface::getRow);
	}

	/** Returns the curve of constant u on this surface, along v: the control points of each column blended at u. */
	private CurveBase<P, MP, D, Point3, Vector3D> uCurve(final double u) {
		// Weight k pairs with u row span - degree + k; other rows get no contribution at this u.
		final int span = uParams.findSpan(u);
		final double[] weights = uParams.basisValues(span, u);
		final BasisFactory<P, MP, D, Point3, Vector3D> basis = surface.getAccess();
		final MutableControlPolygon<P, MP, D, Point3, Vector3D> polygon = MutableControlPolygon.of(basis, surface.getPointsV());
		for (int j = 0; j < surface.getPointsV(); j++) {
			final MP sum = basis.newMutablePoint();
			for (int k = 0; k < weights.length; k++) {
				// Blending in homogeneous coordinates keeps rational weights in the iso curve.
				basis.addScaledPoint(sum, surface.getPoint(span - uParams.getDegree() + k, j), weights[k]);
			}
			polygon.set(j, basis.toPointFromMutable(sum));
		}
		// The resulting curve runs along v with the surface's own v knot vector.
		return new Trajectory<>(vParams, polygon);
	}

	/** Returns the curve of constant v on this surface, along u: the control points of each row blended at v. */
	private CurveBase<P, MP, D, Point3, Vector3D> vCurve(final double v) {
		// Mirrors uCurve with the roles swapped: weight k pairs with v column span - degree + k.
		final int span = vParams.findSpan(v);
		final double[] weights = vParams.basisValues(span, v);
		final BasisFactory<P, MP, D, Point3, Vector3D> basis = surface.getAccess();
		final MutableControlPolygon<P, MP, D, Point3, Vector3D> polygon = MutableControlPolygon.of(basis, surface.getPointsU());
		for (int i = 0; i < surface.getPointsU(); i++) {
			final MP sum = basis.newMutablePoint();
			for (int k = 0; k < weights.length; k++) {
				basis.addScaledPoint(sum, surface.getPoint(i, span - vParams.getDegree() + k), weights[k]);
			}
			polygon.set(i, basis.toPointFromMutable(sum));
		}
		// The resulting curve runs along u with the surface's u knot vector.
		return new Trajectory<>(uParams, polygon);
	}

	/** Returns the bounds of the control points. */
	private Bounds3D controlBounds() {
		final Bounds3DBuilder bounds = new Bounds3DBuilder();
		surface.addTo(bounds);
		return bounds;
	}

	/** Returns the number of sample steps along u: one per control point in that direction. */
	private int uSteps() {
		return uParams.getControlPointCount();
	}

	/** Returns the number of sample steps along v: one per control point in that direction. */
	private int vSteps() {
		return vParams.getControlPointCount();
	}
}
