/*
 * Face record that links to the next face, its first loop, its owning shell and subshell, its
 * surface and three sense flags, all read and written in one fixed order. mapEdge and mapSurface
 * resolve the face's attribute colour and recurse into the loop chain. When the sink prepares
 * surfaces, mapSurface then builds a trimmed surface: planes go through mapAreaShape, cones with
 * two circular boundaries through tryMapPlanar, and all other cases through a NURBS evaluation
 * trimmed by buildLoopPaths. getFaceMapping returns that NURBS surface and its loop paths without
 * a sink.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.acis.AcisRuntimeException;

import de.torrino.acis.BooleanFormat;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Area;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class Face extends PatternableEntity implements LinkedEntity<Face>
{
	private Face nextFace;
	private Loop firstLoop;
	private Shell shell;
	private Subshell subshell;
	private SurfaceEntity<?> surface;
	private boolean normalReversed;
	private boolean doubleSided;
	/**
	 * Set only from DOUBLE_SIDED_VERSION on and only when doubleSided is true; false otherwise.
	 */
	private boolean doubleSidedContainment;

	public Face(AcisDocument document)
	{
		super(document);
	}

	@Override
	protected void readFields(AcisTokenInput in) throws AcisException
	{
		super.readFields(in);
		in.forEachOfType(Face.class, entity -> nextFace = entity);
		in.forEachOfType(Loop.class, entity -> firstLoop = entity);
		in.forEachOfType(Shell.class, entity -> shell = entity);
		in.forEachOfType(Subshell.class, entity -> subshell = entity);
		in.forEachOfType(SurfaceEntity.class, entity -> surface = entity);
		normalReversed = in.readBoolean(BooleanFormat.FORWARD_REVERSED);
		if (in.getVersion() >= DOUBLE_SIDED_VERSION)
		{
			doubleSided = in.readBoolean(BooleanFormat.SINGLE_DOUBLE);
			// The containment token exists only for double-sided faces, so a single-sided record
			// has no third flag and containment is forced to false.
			if (doubleSided)
			{
				doubleSidedContainment = in.readBoolean(BooleanFormat.OUT_IN);
			}
			else
			{
				doubleSidedContainment = false;
			}
		}
		else
		{
			doubleSided = false;
			doubleSidedContainment = false;
		}
	}

	@Override
	protected void writeFields(AcisWriter out) throws AcisException
	{
		super.writeFields(out);
		out.writeReference(nextFace);
		out.writeReference(firstLoop);
		out.writeReference(shell);
		out.writeReference(subshell);
		out.writeReference(surface);
		out.writeFlag(BooleanFormat.FORWARD_REVERSED, normalReversed);
		if (out.version() >= DOUBLE_SIDED_VERSION)
		{
			out.writeFlag(BooleanFormat.SINGLE_DOUBLE, doubleSided);
			if (doubleSided)
			{
				out.writeFlag(BooleanFormat.OUT_IN, doubleSidedContainment);
			}
		}
	}

	@Override
	public AttributeList describe(int version)
	{
		AttributeList a = super.describe(version);
		a.addReference("Next Face", nextFace, AttributeEntry.Direction.Next);
		a.addReference("First Loop", firstLoop, AttributeEntry.Direction.Down);
		a.addReference("Shell", shell, AttributeEntry.Direction.Up);
		a.addReference("Subshell", subshell, AttributeEntry.Direction.Up);
		a.addReference("Surface", surface, AttributeEntry.Direction.Down);
		a.addAttribute("Normal Reversed?", normalReversed);
		if (version >= DOUBLE_SIDED_VERSION)
		{
			a.addAttribute("Double-sided?", doubleSided);
			a.addAttribute("Double-sided Face Containment", doubleSidedContainment);
		}
		return a;
	}

	public Face getNextFace()
	{
		return nextFace;
	}

	public Loop getFirstLoop()
	{
		return firstLoop;
	}

	public boolean isNormalReversed()
	{
		return normalReversed;
	}

	public Collection<Loop> getLoops()
	{
		return LinkedEntity.toList(getFirstLoop());
	}

	public Face getNextFaceRef()
	{
		return getNextFace();
	}

	@Override
	public void mapEdge(EntityGraphBuilder mapper, AciColor parentAttributeColor, AciColor mappingDefaults)
	{
		// The face's own attributes may override the parent colour before it is passed to the
		// loops and coedges.
		AciColor c = mapAttribute(parentAttributeColor, mappingDefaults);
		mapEdge(getFirstLoop(), mapper, c, mappingDefaults);
	}

	@Override
	public void mapSurface(Sink sink, AciColor parentAttributeColor, AciColor mappingDefaults)
	{
		AciColor c = mapAttribute(parentAttributeColor, mappingDefaults);
		Loop firstLoop = getFirstLoop();
		// Loops are mapped first and independently of the surface, so their edges reach the sink
		// even without a surface or when preparation fails later.
		mapSurface(firstLoop, sink, c, mappingDefaults);
		// Surface remapping...
		if (this.surface == null)
		{
			return;
		}
		// The prepared-surface work below runs only after the plain surface has been mapped with
		// the face colour, and only for sinks that prepare surfaces.
		this.surface.mapSurface(sink, c, mappingDefaults);
		if (!sink.hasPreparedSurfaces())
		{
			// Without a sink that will prepare surfaces we do not care...
			return;
		}
		// Throwable is caught so that any failure here, including the AcisRuntimeExceptions from
		// buildLoopPaths and mapAreaShape or a failed NurbsSurface cast, goes to sink.addError and
		// mapSurface still returns normally.
		try
		{
			final PlaneSurface plane = castIfInstance(this.surface, PlaneSurface.class);
			if (plane != null)
			{
				mapAreaShape(sink, plane, c);
				return;
			}
			final ConeSurface cone = castIfInstance(this.surface, ConeSurface.class);
			// A cone that tryMapPlanar rejects falls through to the general NURBS path below.
			if (cone != null && tryMapPlanar(sink, cone, c))
			{
				// We got a planar region out of this...
				return;
			}
			final ParametricSurface domain = this.surface.getSurfaceData().evaluate(RealInterval.FULL, RealInterval.FULL);
			if (domain == null)
			{
				// Invalid domain; ignore
				return;
			}
			if (firstLoop != null)
			{
				// We have a surface and loop(s), so trim the surface by the loops
				final NurbsSurface surface = (NurbsSurface) domain.asBase();
				final KnotVector uKnots = surface.getUParams();
				final KnotVector vKnots = surface.getVParams();
				final RealInterval uDomain = toDomain(uKnots);
				final RealInterval vDomain = toDomain(vKnots);
				final List<Countable<MapCurveProvider>> paths = buildLoopPaths(firstLoop, surface);
				// The orientation argument is the inverse of normalReversed, and curves are
				// approximated within 1/1000.
				final Shape shape = surface.toShape(Countable.fromCollection(paths), 0d, !isNormalReversed(), Tolerance.of(1.0 / 1000d), true);
				// A null shape adds nothing; the untrimmed domain is not added in its place.
				if (shape != null)
				{
					sink.addPreparedSurface(this, new FaceMapping(domain.getOrigin(), domain.getNormal(), domain.getUVector(), new TrimRegion(shape, uDomain, vDomain, false)), c);
				}
				return;
			}
			// With no loops, the whole evaluated surface is added without trimming.
			sink.addPreparedSurface(this, domain, c);
		}
		catch (Throwable t)
		{
			sink.addError(this, t);
		}
	}

	/**
	 * Shifts a parameter curve by whole knot spans so its start point lies inside each periodic
	 * knot domain; only the start point is tested, and trimmed surfaces and non-periodic
	 * directions are left alone. Example: with U domain [0, 6.28), span 6.28 and a start at u = 7,
	 * since 7 > 0 the step is -6.28, one step gives 0.72, and the curve is translated by (-6.28,
	 * 0).
	 */
	private static CurveBase<?, ?, ?, PlanePoint, Vector2> alignSeam(CurveBase<?, ?, ?, PlanePoint, Vector2> parameterCurve, NurbsSurface<?, ?, ?> surface)
	{
		if (parameterCurve == null)
		{
			return null;
		}
		if (surface.isTrimmed())
		{
			return parameterCurve;
		}
		// See if we should "mirror" the parameter curve
		final KnotVector uKnots = surface.getUParams();
		final boolean uPeriodic = uKnots.isPeriodic();
		final KnotVector vKnots = surface.getVParams();
		final boolean vPeriodic = vKnots.isPeriodic();
		if (uPeriodic || vPeriodic)
		{
			final Coord startPoint = parameterCurve.getStandardPoint(parameterCurve.getDomain().getLowerBound());
			boolean mirror = false;
			double uMirror = 0d;
			if (uPeriodic && !uKnots.getDomain().contains(startPoint.get(Axis.X)))
			{
				mirror = true;

				// Mirror along U
				double direction = startPoint.get(Axis.X) > uKnots.getStart() ? -uKnots.getSpan() : uKnots.getSpan();
				double u = startPoint.get(Axis.X);
				do
				{
					u += direction;
				}
				while (!uKnots.getDomain().contains(u));
				uMirror = u - startPoint.get(Axis.X);
			}
			double vMirror = 0d;
			if (vPeriodic && !vKnots.getDomain().contains(startPoint.get(Axis.Y)))
			{
				mirror = true;

				// Mirror along V
				double direction = startPoint.get(Axis.Y) > vKnots.getStart() ? -vKnots.getSpan() : vKnots.getSpan();
				double v = startPoint.get(Axis.Y);
				do
				{
					v += direction;
				}
				while (!vKnots.getDomain().contains(v));
				vMirror = v - startPoint.get(Axis.Y);
			}
			if (mirror)
			{
				// Despite the flag's name, the curve is translated by the accumulated shifts, not
				// reflected.
				return parameterCurve.transform(Affine2D.translation(uMirror, vMirror));
			}
		}
		return parameterCurve;
	}

	/**
	 * Build the parameter space paths of all loops starting with the given one.
	 */
	private List<Countable<MapCurveProvider>> buildLoopPaths(Loop firstLoop, NurbsSurface<?, ?, ?> surface)
	{
		final List<Countable<MapCurveProvider>> paths = new LinkedList<>();
		for (Loop loop : LinkedEntity.iterate(firstLoop))
		{
			final List<MapCurveProvider> curves = new LinkedList<>();
			paths.add(Countable.fromCollection(curves));
			for (Coedge coedge : loop.getCoedges())
			{
				// Evaluated against the face's own surface data, then aligned with the NURBS knot
				// vectors; a null parameter curve passes through unchanged.
				final CurveBase<?, ?, ?, PlanePoint, Vector2> parameterCurve = alignSeam(coedge.evaluateParameterCurve(this.surface.getSurfaceData()), surface);
				final Edge edge = coedge.getEdge();
				if (edge.getCurve() == null)
				{
					// The same vertex object at both ends means a closed, curveless edge;
					// different vertices cannot be mapped and throw below.
					if (edge.getStartVertex() == edge.getEndVertex())
					{
						// Edge without curve: use the singularity closest to its vertex
						final Point3 vertex = edge.getStartVertex().getPoint().getPosition();
						Singularity singularity = null;
						double minDistance = Double.MAX_VALUE;
						for (Singularity s : surface.getSingularities())
						{
							// The nearest singularity is chosen by straight-line distance from the
							// vertex; with no singularities the edge is dropped.
							final double currentDistance = s.getPoint().vectorFrom(vertex).length();
							if (currentDistance < minDistance)
							{
								minDistance = currentDistance;
								singularity = s;
							}
						}
						if (singularity == null)
						{
							Debug.debug("Discarding edge with no length: %0, %1, %2", this, loop, coedge);
							continue;
						}
						// A zero-length line from the singularity to itself is used as the 3D
						// curve.
						curves.add(MapCurveProvider.create(CurveBase.createLine3D(singularity.getPoint(), singularity.getPoint()), parameterCurve, coedge.getIndex()));
						continue;
					}
					throw new AcisRuntimeException(String.format("Edge w/o curve, but with differing vertices! (%s, %s, %s)", this, loop, coedge));
				}
				final Curve3D coedgeCurve = coedge.getCoedgeCurve();
				if (coedgeCurve == null)
				{
					throw new AcisRuntimeException(String.format("Null curve met when needing intermediate point! (%s, %s, %s)", this, loop, coedge));
				}
				final RealInterval paramDomain = coedgeCurve.getDomain();
				if (!paramDomain.isValid() || paramDomain.isEmpty())
				{
					throw new AcisRuntimeException(String.format("Broken curve interval! (%s, %s, %s)", this, loop, coedge));
				}
				curves.add(MapCurveProvider.create(coedgeCurve, parameterCurve, coedge.getIndex()));
			}
		}
		return paths;
	}

	/**
	 * Returns null when the face lacks a surface or loops, or when the surface cannot be
	 * evaluated. Otherwise it returns the NURBS surface and its loop paths, the same data
	 * mapSurface trims with.
	 */
	public OrderedPair<NurbsSurface<?, ?, ?>, ListLike<Countable<MapCurveProvider>>> getFaceMapping()
	{
		if (surface == null || firstLoop == null)
		{
			Debug.debug("Face has no surface or no loop data: %0", this);
			return null;
		}

		final ParametricSurface domain = surface.getSurfaceData().evaluate(RealInterval.FULL, RealInterval.FULL);
		if (domain == null)
		{
			Debug.debug("Cannot get NURBS surface from %0", surface);
			return null;
		}
		// This local shadows the surface field; buildLoopPaths still reads the field for parameter
		// curves and uses this NURBS only for seam alignment.
		final NurbsSurface<?, ?, ?> surface = (NurbsSurface<?, ?, ?>) domain.asBase();

		return OrderedPair.of(surface, ListLike.of(buildLoopPaths(firstLoop, surface)));
	}

	/**
	 * Maps a conical face bounded by two single-coedge loops as the cone band between them. Each
	 * loop must be a degenerate edge, which contributes its vertex, or an ellipse parallel to the
	 * base ellipse with the same aspect ratio. The two centres are projected onto the cone's
	 * direction at parameter 1 as t = (p - c0)·v / |v|². Example: with c0 at the origin, v =
	 * (0,0,2) and centres at z = 0 and z = 4, t = 0 and 2, so U runs over [0, 2].
	 */
	private boolean tryMapPlanar(Sink sink, ConeSurface surface, AciColor c)
	{
		final Cone geometry = surface.getSurfaceData();
		final List<Point3> circleCenters = new ArrayList<>(2);
		final Collection<Loop> loops = getLoops();
		// Only faces with exactly two loops are handled
		if (loops.size() != 2)
		{
			return false;
		}

		final EllipseData baseEllipse = geometry.getBaseEllipse();
		final Vector3D surfaceNormal = baseEllipse.getNormal();
		assert !surfaceNormal.isZero();
		final Vector3D surfaceAxis = baseEllipse.getMajorAxis();
		assert !surfaceAxis.isZero();
		final double surfaceAspect = baseEllipse.getAspectRatio();

		for (Loop loop : loops)
		{
			final List<Coedge> coedges = loop.getCoedges();
			// Each loop must consist of a single coedge
			if (coedges.size() > 1)
			{
				return false;
			}
			final Edge edge = coedges.get(0).getEdge();
			if (edge.isDegenerate())
			{
				circleCenters.add(edge.getStartVertex().getPoint());
				continue;
			}

			final EllipseCurve ellipse = castIfInstance(edge.getCurve(), EllipseCurve.class);
			if (ellipse == null)
			{
				// Only elliptical loop edges are supported
				return false;
			}
			final EllipseData ellipseData = ellipse.getGeometry();
			// Check direction
			if (ellipseData.getNormal().minus(surfaceNormal).length() > 1e-6)
			{
				return false;
			}
			if (Math.abs(Math.abs(surfaceAspect) - Math.abs(ellipseData.getAspectRatio())) > 1e-6)
			{
				return false;
			}
			// The major axis is compared only when |aspect| exceeds 1 by more than 1e-6; at aspect
			// 1, a circle, its direction does not matter.
			if (Math.abs(surfaceAspect) - 1d > 1e-6 && ellipseData.getMajorAxis().minus(surfaceAxis).length() > 1e-6)
			{
				return false;
			}
			circleCenters.add(ellipseData.getCenterPosition());
		}

		if (circleCenters.size() != 2)
		{
			return false;
		}

		final Transform transform = geometry.evaluateTransform(1d);
		final Point3 startPoint = baseEllipse.getCenterPosition();
		final Vector3D vector = geometry.evaluateVector(1d);
		assert transform != null;

		// Project "circleCenters" to that direction vector, get U range onto line
		// Then use that as parameters for conic surface

		final DoubleList projected = DoubleList.of(circleCenters.stream().mapToDouble(p -> p.vectorFrom(startPoint).dot(vector) / vector.lengthSquared()).sorted().toArray());

		// Equal parameters would give a zero-height band, so the face is left to the NURBS path.
		if (projected.get(0) == projected.get(1))
		{
			return false;
		}

		final ParametricSurface domain = geometry.evaluate(RealInterval.of(projected.get(0), projected.get(1)), RealInterval.FULL);
		if (domain != null)
		{
			sink.addPreparedSurface(this, domain, c);
		}
		// Returns true even when evaluate returned null, so mapSurface then adds nothing for this
		// face.
		return true;
	}

	/**
	 * Trims a plane by its loops. Each loop's coedge curves are transformed by the plane frame,
	 * flattened within 1/1000 and appended into one closed path. The loop areas are combined with
	 * exclusive-or, so a loop lying inside another cuts a hole. A null coedge curve aborts without
	 * adding anything; an empty loop only logs a warning.
	 */
	private void mapAreaShape(Sink sink, PlaneSurface surface, AciColor c)
	{
		final Plane plane = surface.getSurfaceData();
		final ParametricSurface domain = plane.evaluate(RealInterval.FULL, RealInterval.FULL);
		if (domain == null)
		{
			// Invalid domain; ignore
			return;
		}
		final Transform transform = plane.getFrame();
		Area area = null;

		for (Loop loop : getLoops())
		{
			final PathBuilder sb = Shapes.create(WindingRule.EvenOdd);
			for (Coedge coedge : loop.getCoedges())
			{
				final Curve3D curve = coedge.getCoedgeCurve();
				if (curve == null)
				{
					return;
				}
				sb.append(curve.transform(transform).toShape(Tolerance.of(1.0 / 1000d)), true);
			}
			if (!sb.isEmpty())
			{
				sb.closePath();
				sb.endPath();
				if (area == null)
				{
					area = new Area(sb);
				}
				else
				{
					area.exclusiveOr(new Area(sb));
				}
			}
			else
			{
				Debug.warn("Loop creates empty shape (%0, %1)", loop, this);
			}
		}
		// Create trimmed plane mapping...
		if (area == null || area.isEmpty())
		{
			// When no usable area results, this throws; mapSurface catches it and reports it
			// through sink.addError.
			throw new AcisRuntimeException("Cannot create valid area for plane mapping!");
		}
		sink.addPreparedSurface(this, new FaceMapping(domain.getOrigin(), domain.getNormal(), domain.getUVector(), new TrimRegion(area, RealInterval.FULL, RealInterval.FULL, false)), c);
	}

	private static RealInterval toDomain(KnotVector knots)
	{
		return ObjectUtil.or(knots.getDomain(), RealInterval.FULL);
	}

	@Override
	public String tagFor(int version)
	{
		return "face";
	}

	@Override
	public void accept(AcisEntityVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public Collection<Entity> getChildren()
	{
		// Children in order: the attributes, every loop of the chain, then the surface when
		// present.
		final Collection<Entity> r = super.getChildren();

		LinkedEntity.forEachInChain(firstLoop, r::add);
		if (surface != null)
		{
			r.add(surface);
		}

		return r;
	}

	@Override
	public Face getNext()
	{
		return getNextFaceRef();
	}
}
