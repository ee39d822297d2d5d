/*
 * Base for intersection-style sub-curves: it reads and writes a version-gated header, a body whose
 * layout depends on the history form, the two surfaces with their pcurves, and version-gated
 * trailing fields. readSubCurve either resolves a "ref" index or creates a subclass from a lazily
 * filled tag table, registers it with the input, then lets it read itself. createCurve tries the
 * model-space approximation first, then surface 1 with pcurve 1, then surface 2 with pcurve 2.
 * PCurveSelector pairs one pcurve with an orientation, and getSelector maps signed side indicators
 * onto it.
 */
package unnamed;

import de.torrino.acis.AcisEntity;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisParseException;
import de.torrino.acis.LocalizedAcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.util.debug.Debug;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;

public abstract class SubPrimitive implements AcisEntity, SubCurveBase, DescribableNode {
	/**
	 * Tag-to-constructor table shared by all instances and touched only inside readSubCurve under
	 * its own monitor.
	 */
	private static final Map<String,SafeSupplier<? extends SubPrimitive>> subCurveFactories = new HashMap<>();

	/**
	 * Selects the body layout for read and write; stays None until read, and read sets Full for
	 * streams older than FORM_VERSION.
	 */
	private HistoryDetail form = HistoryDetail.None;

	/**
	 * Set only by a read whose form is Full; createModelSpaceCurve and fillModelSpace do nothing
	 * without it.
	 */
	private AbstractCurve modelSpaceApprox;
	protected Surface surface1;
	protected Surface surface2;
	protected NurbsData pCurve1;
	protected NurbsData pCurve2;
	private de.torrino.acis.Interval safeRange;
	private KnotProfile discontinuityInfo;
	/**
	 * Used by every form other than None and Full; write dereferences it in that branch, so it
	 * must be set whenever form is one of those.
	 */
	private double[] summaryKnots;
	private double fitTolerance;
	private de.torrino.acis.Interval subCurveRange;
	private ClosureState openState = ClosureState.Open;
	/**
	 * Trailing integer present only from UNKNOWN_INT_VERSION on; it takes part in equals, hashCode
	 * and describe.
	 */
	private int unknownInt;

	/**
	 * Present in the stream only from VERSION_215_0 on; for older input it stays 0.
	 */
	protected int revision;

	@Override
	public void read(AcisTokenInput tok) throws AcisException {
		// Header order is revision, then form; write() emits them in the same order with the same
		// version checks.
		if (tok.getVersion() >= VERSION_215_0) revision = tok.readInt();
		if (tok.getVersion() >= FORM_VERSION) {
			form = tok.readEnum(HistoryDetail.class, HistoryDetail::fromCode);
		}
		else {
			// older versions without form
			form = HistoryDetail.Full;
		}
		// None stores a range and closure state, Full a 3D spline approximation plus tolerance,
		// and every other form a knot summary, tolerance and closure state.
		switch (form) {
			case None: {
				subCurveRange = new de.torrino.acis.Interval(tok);
				openState = tok.readEnum(ClosureState.class, ClosureState::fromCode);
				break;
			}
			case Full: {
				modelSpaceApprox = new NurbsCurve3d();
				modelSpaceApprox.readFields(tok);
				fitTolerance = tok.readDouble();
				break;
			}
			default: {
				// Length-prefixed; e.g. a count of 3 is followed by three doubles, then the
				// tolerance and the closure state.
				int nSummaryKnots = tok.readInt();
				summaryKnots = new double[nSummaryKnots];
				for (int i = 0; i < nSummaryKnots; ++i) {
					summaryKnots[i] = tok.readDouble();
				}
				fitTolerance = tok.readDouble();
				openState = tok.readEnum(ClosureState.class, ClosureState::fromCode);
				break;
			}
		}
		// Surfaces and pcurves follow the body in every layout; subclasses can override this
		// protected pair of hooks to change that block.
		readSurfacesAndCurves(tok);
		if (tok.getVersion() >= SAFE_RANGE_VERSION) safeRange = new de.torrino.acis.Interval(tok);
		if (tok.getVersion() >= VERSION_3_0) {
			discontinuityInfo = new KnotProfile(tok);
		}
		// These trailing fields are version gated, and write() must check the same versions so
		// the output can be read back.
		if (tok.getVersion() >= UNKNOWN_INT_VERSION) unknownInt = tok.readInt();
	}

	/**
	 * Order is surface 1, surface 2, pcurve 1, pcurve 2; both NurbsData are created before
	 * reading, so the pcurve fields are non-null once this returns.
	 */
	protected void readSurfacesAndCurves(AcisTokenInput tok) throws AcisException {
		surface1 = Surface.readSurface(tok);
		surface2 = Surface.readSurface(tok);
		pCurve1 = new NurbsData();
		pCurve1.readFields(tok);
		pCurve2 = new NurbsData();
		pCurve2.readFields(tok);
	}

	@Override
	public void write(AcisWriter tok) throws AcisException {
		if (tok.getVersion() >= VERSION_215_0) tok.writeInt(revision);
		if (tok.getVersion() >= FORM_VERSION) {
			// For older versions no form is written and read() assumes Full, so the output reads
			// back correctly there only when form is Full.
			tok.writeEnum(form);
		}
		switch (form) {
			case Full: {
				// The assert fires only with assertions enabled; otherwise a null approximation
				// fails on the next line with a NullPointerException.
				assert modelSpaceApprox != null;
				modelSpaceApprox.writeFields(tok);
				tok.writeDouble(fitTolerance);
				break;
			}
			case None: {
				de.torrino.acis.Interval.writeInterval(tok, subCurveRange);
				tok.writeEnum(openState);
				break;
			}
			default: {
				tok.writeInt(summaryKnots.length);
				for (double knot : summaryKnots) tok.writeDouble(knot);
				tok.writeDouble(fitTolerance);
				tok.writeEnum(openState);
				break;
			}
		}
		writeSurfacesAndCurves(tok);

		if (tok.getVersion() >= SAFE_RANGE_VERSION) de.torrino.acis.Interval.writeInterval(tok, safeRange);
		// Expects discontinuityInfo to be set whenever the version is at least VERSION_3_0, which
		// read() guarantees for such versions.
		if (tok.getVersion() >= VERSION_3_0) discontinuityInfo.write(tok);
		if (tok.getVersion() >= UNKNOWN_INT_VERSION) tok.writeInt(unknownInt);
	}

	/**
	 * Must keep the order of readSurfacesAndCurves; both pcurves are dereferenced, so a prior read
	 * or subclass setup has to have set them.
	 */
	protected void writeSurfacesAndCurves(AcisWriter tok) throws AcisException {
		Surface.writeSurface(tok, surface1);
		Surface.writeSurface(tok, surface2);
		pCurve1.writeFields(tok);
		pCurve2.writeFields(tok);
	}

	public Surface getSurface1() { return surface1; }
	public Surface getSurface2() { return surface2; }
	public NurbsData getPCurve1() { return pCurve1; }
	public NurbsData getPCurve2() { return pCurve2; }
	public double getFitTolerance() { return fitTolerance; }

	/**
	 * Works on a sub-input from tok.next() and closes it after a successful lookup or parse; the
	 * ref path closes it before resolving the index.
	 */
	public static SubPrimitive readSubCurve(AcisTokenInput tok) throws AcisException {
		final AcisTokenInput t = tok.next();
		final String type = t.readIdentifier();
		// A "ref" tag carries only an integer index, which is resolved through getEntity as a
		// SubPrimitive instead of parsing a new object.
		if ("ref".equals(type)) {
			int reference = t.readInt();
			t.close();
			return  t.getEntity(reference, SubPrimitive.class);
		}
		SafeSupplier<? extends SubPrimitive> factory;
		synchronized (subCurveFactories) {
			// Filled once on first call, each of the fifteen subclasses under a long and a short
			// tag; since every access holds the map's monitor, concurrent first calls never see a
			// half-filled table.
			if (subCurveFactories.isEmpty()) {
				subCurveFactories.put("exact_int_cur", ExactIntCurve::new);
				subCurveFactories.put("exactcur", ExactIntCurve::new);
				subCurveFactories.put("proj_int_cur", ProjectionCurve::new);
				subCurveFactories.put("projcur", ProjectionCurve::new);
				subCurveFactories.put("int_int_cur", IntIntCurve::new);
				subCurveFactories.put("surfintcur", IntIntCurve::new);
				subCurveFactories.put("blend_int_cur", BlendIntCurve::new);
				subCurveFactories.put("bldcur", BlendIntCurve::new);
				subCurveFactories.put("off_int_cur", OffsetIntCurve::new);
				subCurveFactories.put("offintcur", OffsetIntCurve::new);
				subCurveFactories.put("par_int_cur", ParametricIntCurve::new);
				subCurveFactories.put("parcur", ParametricIntCurve::new);
				subCurveFactories.put("spring_int_cur", SpringIntCurve::new);
				subCurveFactories.put("blndsprngcur", SpringIntCurve::new);
				subCurveFactories.put("offset_int_cur", OffsetCurve::new);
				subCurveFactories.put("offsetintcur", OffsetCurve::new);
				subCurveFactories.put("law_int_cur", LawIntCurve::new);
				subCurveFactories.put("lawintcur", LawIntCurve::new);
				subCurveFactories.put("off_surf_int_cur", OffsetSurfaceIntCurve::new);
				subCurveFactories.put("offsurfintcur", OffsetSurfaceIntCurve::new);
				subCurveFactories.put("subset_int_cur", SubsetCurve::new);
				subCurveFactories.put("subsetintcur", SubsetCurve::new);
				subCurveFactories.put("surf_int_cur", SurfaceCurve::new);
				subCurveFactories.put("surfcur", SurfaceCurve::new);
				subCurveFactories.put("para_silh_int_cur", ParametricSilhouetteCurve::new);
				subCurveFactories.put("parasil", ParametricSilhouetteCurve::new);
				subCurveFactories.put("persp_silh_int_cur", PerspectiveSilhouetteCurve::new);
				subCurveFactories.put("perspsil", PerspectiveSilhouetteCurve::new);
				subCurveFactories.put("helix_int_cur", HelixIntCurve::new);
				subCurveFactories.put("helixintcur", HelixIntCurve::new);
			}
			factory = subCurveFactories.get(type);
		}
		// Unknown tags fail here, before any entity is created or registered.
		if (factory == null) throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnsupportedSubCurvePrimitive, type);
		// Created, added to the input, then read from the same sub-input; e.g. "surfcur" yields a
		// SurfaceCurve whose read runs this class's read first.
		final SubPrimitive result = factory.fetch();
		t.addEntity(result);
		result.read(t);
		t.close();
		return result;
	}

	/**
	 * Tag and body output are left entirely to writeObject.
	 */
	public static void writeSubCurve(AcisWriter tok, SubPrimitive subCurve) throws AcisException {
		tok.writeObject(subCurve);
	}

	/**
	 * No-op without a coedge or a model-space approximation; otherwise the approximation's prepare
	 * receives all four arguments.
	 */
	public void fillModelSpace(CurveEntity<?> curve, Coedge coedge, DEList pointList, Tolerance tolerance) {
		if (coedge == null || modelSpaceApprox == null) return;
		modelSpaceApprox.prepare(curve, coedge, pointList, tolerance);
	}

	/**
	 * Children are listed as approximation, surface 1, pcurve 1, surface 2, pcurve 2, skipping
	 * nulls; the list is mutable, so SubsetCurve appends to it.
	 */
	@Override
	public Collection<Described<CurveBearing>> getAttributes() {
		Collection<Described<CurveBearing>> refs = new LinkedList<>();
		if (modelSpaceApprox != null) refs.add(Described.of("Model Space Approximation", modelSpaceApprox));
		if (surface1 != null) refs.add(Described.of("Surface 1", surface1));
		if (pCurve1 != null) refs.add(Described.of("Parametric Curve 1", pCurve1));
		if (surface2 != null) refs.add(Described.of("Surface 2", surface2));
		if (pCurve2 != null) refs.add(Described.of("Parametric Curve 2", pCurve2));
		return refs;
	}

	/**
	 * Safe range and discontinuity details are gated by the given version as in read; fit
	 * tolerance appears only when non-zero, and version 0 omits the format version.
	 */
	@Override
	public AttributeList describe(int version) {
		final AttributeList result = new AttributeList(getClass(), "Subprimitive");
		result.addAttribute("Tag", getTypeName(version));
		if (version >= SAFE_RANGE_VERSION) result.addAttribute("Safe Range", safeRange);
		if (version >= VERSION_3_0 && discontinuityInfo != null) discontinuityInfo.addProperties(result, "Discontinuity Info: ");

		if (summaryKnots != null) result.addAttribute("Summary Knots", Arrays.toString(summaryKnots));
		if (fitTolerance != 0) result.addAttribute("Fit Tolerance", fitTolerance);
		if (subCurveRange != null) result.addAttribute("Sub-Curve Range", subCurveRange);
		result.addAttribute("Curve Open State", openState);
		if (version >= UNKNOWN_INT_VERSION) result.addAttribute("Unknown int", unknownInt);
		if (version != 0) result.addAttribute("Format Version", version);
		return result;
	}

	/**
	 * Fallback chain, null when all three fail; e.g. a None form with surface 1 missing skips to
	 * surface 2 and pcurve 2.
	 */
	public Curve3D<?,?,?,Point3,Vector3D> createCurve(RealInterval domain, boolean readForward) {
		Curve3D<?,?,?,Point3,Vector3D> curve = createModelSpaceCurve(domain, readForward);
		if (curve != null) return curve;
		curve = createCurveFromSurface(surface1, pCurve1, domain, readForward);
		if (curve != null) return curve;
		return createCurveFromSurface(surface2, pCurve2, domain, readForward);
	}

	/**
	 * Only the Full form uses the approximation, even if some other path has set it.
	 */
	protected Curve3D<?,?,?,Point3,Vector3D> createModelSpaceCurve(RealInterval domain, boolean readForward) {
		if (form == HistoryDetail.Full && modelSpaceApprox != null)
			return modelSpaceApprox.evaluate(domain, readForward);
		return null;
	}

	/**
	 * When flipped, the default createCurve reverses the domain and XORs the direction; e.g.
	 * flipped with readForward true asks the pcurve for the reversed domain read backward.
	 */
	public static interface PCurveSelector {
		/**
		 * Selector without a pcurve; createCurve returns null regardless of arguments.
		 */
		static public final PCurveSelector NONE = new PCurveSelector() {
			@Override
			public boolean isFlipped() {
				return false;
			}

			@Override
			public NurbsData getPCurve() {
				return null;
			}

			@Override
			public CurveBase<?, ?, ?, PlanePoint, Vector2> createCurve(RealInterval domain, boolean readForward) {
				return null;
			}
		};

		boolean isFlipped();
		NurbsData getPCurve();
		default CurveBase<?,?,?,PlanePoint,Vector2> createCurve(RealInterval domain, boolean readForward) {
			final NurbsData pCurve = getPCurve();
			if (isFlipped()) domain = domain.reversed();
			return pCurve != null ? pCurve.getParamCurve(domain, readForward ^ isFlipped()) : null;
		}

		/**
		 * false returns this selector unchanged; true wraps it with isFlipped negated, reusing the
		 * same pcurve.
		 */
		default PCurveSelector flipped(boolean reverse) {
			return !reverse ? this : new PCurveSelector() {
				@Override
				public boolean isFlipped() {
					return !PCurveSelector.this.isFlipped();
				}

				@Override
				public NurbsData getPCurve() {
					return PCurveSelector.this.getPCurve();
				}

				@Override
				public CurveBase<?, ?, ?, PlanePoint, Vector2> createCurve(RealInterval domain, boolean readForward) {
					// e.g. over an unflipped selector, a call with (d, true) reaches the pcurve as
					// (d reversed, false).
					return PCurveSelector.this.createCurve(domain.reversed(), !readForward);
				}

				@SuppressWarnings("MethodDoesntCallSuperMethod")
				@Override
				public PCurveSelector flipped(boolean reverse) {
					// Flipping the wrapper again returns the original selector instead of nesting
					// another wrapper.
					return !reverse ? this : PCurveSelector.this;
				}
			};
		}

		/**
		 * createCurve comes from the interface default, driven by the fixed flag and the given
		 * pcurve.
		 */
		static PCurveSelector create(Surface surface, NurbsData curve, final boolean isFlipped) {
			return new PCurveSelector() {
				@Override
				public boolean isFlipped() {
					return isFlipped;
				}

				@Override
				public NurbsData getPCurve() {
					return curve;
				}
			};
		}
	}

	/**
	 * Sign picks orientation and magnitude picks the side: 1 and 2 give pcurve 1 or 2 as stored,
	 * -1 and -2 the same pcurves flipped; any other value is logged and yields NONE.
	 */
	public PCurveSelector getSelector(int sideIndicator) {
		switch (sideIndicator) {
			case -2: return PCurveSelector.create(surface2, pCurve2, true);
			case -1: return PCurveSelector.create(surface1, pCurve1, true);
			case  1: return PCurveSelector.create(surface1, pCurve1, false);
			case  2: return PCurveSelector.create(surface2, pCurve2, false);
			default: Debug.debug("Unexpected type selector from pcurve: %0", sideIndicator); break;
		}
		return PCurveSelector.NONE;
	}

	/**
	 * Lifts the 2D pcurve onto the surface evaluated over its full range; null if either input,
	 * the evaluated surface or the param curve is missing.
	 */
	protected static Curve3D<?,?,?,Point3,Vector3D> createCurveFromSurface(Surface surface, NurbsData pCurve, RealInterval domain, boolean readForward) {
		if (surface == null || pCurve == null) return null;
		final ParametricSurface<?, ?, ?> surfaceDomain = surface.evaluate(RealInterval.FULL, RealInterval.FULL);
		if (surfaceDomain == null) return null;
		final CurveBase<?,?,?,PlanePoint,Vector2> paramCurve = pCurve.getParamCurve(domain, readForward);
		if (paramCurve == null) return null;
		return surfaceDomain.curveOnSurface(paramCurve);
	}

	/**
	 * Only 1 and 2 compare, so negative indicators give false here even though getSelector accepts
	 * them; the argument must be non-null because equals is called on it.
	 */
	public boolean matchesSurface(int sideIndicator, Surface surface) {
		switch (sideIndicator) {
			case  1: return surface.equals(surface1);
			case  2: return surface.equals(surface2);
		}
		return false;
	}

	/**
	 * Compares every stored field, including revision and the trailing int; fitTolerance goes
	 * through DoubleUtil.equal and is hashed via DoubleUtil.hash.
	 */
	@SuppressWarnings("RedundantIfStatement")
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof SubPrimitive)) return false;

		SubPrimitive that = (SubPrimitive)o;

		if (!DoubleUtil.equal(that.fitTolerance, fitTolerance)) return false;
		if (unknownInt != that.unknownInt) return false;
		if (revision != that.revision) return false;
		if (form != that.form) return false;
		if (!Objects.equals(modelSpaceApprox, that.modelSpaceApprox)) return false;
		if (!Objects.equals(surface1, that.surface1)) return false;
		if (!Objects.equals(surface2, that.surface2)) return false;
		if (!Objects.equals(pCurve1, that.pCurve1)) return false;
		if (!Objects.equals(pCurve2, that.pCurve2)) return false;
		if (!Objects.equals(safeRange, that.safeRange)) return false;
		if (!Objects.equals(discontinuityInfo, that.discontinuityInfo)) return false;
		if (!Arrays.equals(summaryKnots, that.summaryKnots)) return false;
		if (!Objects.equals(subCurveRange, that.subCurveRange)) return false;
		if (openState != that.openState) return false;

		return true;
	}

	/**
	 * Hashes the same fields that equals compares, with the knot array hashed by content.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(form, modelSpaceApprox, surface1, surface2, pCurve1, pCurve2, safeRange, discontinuityInfo, DoubleUtil.hash(fitTolerance), subCurveRange, openState, unknownInt, revision, Arrays.hashCode(summaryKnots));
	}
}
