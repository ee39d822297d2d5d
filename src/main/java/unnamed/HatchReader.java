/*
 * Reads a hatch entity body and provides static parsers for pattern lines, polyline paths and edge
 * paths, which the hatch context reader also uses. readBody reads optional gradient data,
 * elevation, upward direction, name, and the fill and associative bits. Then come the boundary
 * paths, style and pattern type, pattern data only for non-solid fills, and a pixel size only when
 * a derived path was seen. The seed points come last. Because the stream order is fixed, whether
 * each later field is present depends on values already read.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.Hatch;
import de.torrino.ac.database.Hatch.Boundary;
import de.torrino.ac.database.Hatch.BoundaryFlag;
import de.torrino.ac.database.Hatch.BoundaryPath;
import de.torrino.ac.database.Hatch.CompoundBoundary;
import de.torrino.ac.database.Hatch.CompoundBoundary.CircularArcEdge;
import de.torrino.ac.database.Hatch.CompoundBoundary.EllipticalArcEdge;
import de.torrino.ac.database.Hatch.CompoundBoundary.LineEdge;
import de.torrino.ac.database.Hatch.CompoundBoundary.SplineEdge;
import de.torrino.ac.database.Hatch.CompoundBoundary.SplineFitData;
import de.torrino.ac.database.Hatch.EdgeType;
import de.torrino.ac.database.Hatch.Gradient;
import de.torrino.ac.database.Hatch.GradientColor;
import de.torrino.ac.database.Hatch.HatchStyle;
import de.torrino.ac.database.Hatch.PatternLine;
import de.torrino.ac.database.Hatch.PolylineBoundary;
import de.torrino.ac.database.Hatch.PolylineBoundary.Vertex;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

class HatchReader extends EntityReaderBase<Hatch> {
	@Override
	public Hatch createObject(DwgReader reader) {
		return new Hatch(reader.getDocument());
	}

	@Override
	public void readBody(DwgReader reader, ReadContext context, Hatch object) {
		// The hatch handle is the key under which source-entity references in the boundary paths
		// are resolved.
		long current = object.getHandle().getValue();
		// Gradient data is present only when the reader reports the section flag; otherwise the
		// gradient keeps its existing values.
		if (reader.hasSectionFlag()) {
			Gradient grad = object.getGradient();
			// A zero int marks a solid gradient. The int that follows is read and ignored.
			grad.setSolid(reader.readInt() == 0);
			reader.readInt();
			grad.setRotation(Angle.of(reader.readDouble()));
			grad.setDefinition(reader.readDouble());
			grad.setSingleColor(reader.readInt() != 0);
			grad.setColorTint(reader.readDouble());
			int c = reader.readInt();
			List<GradientColor> colors = grad.getColors();
			// Each color stop is a double value followed by a color read with readTextStringA, and
			// stops are appended in stream order.
			for (int i = 0; i < c; i++) {
				double value = reader.readDouble();
				AciColor color = reader.readTextStringA();
				colors.add(new GradientColor(value, color));
			}
			grad.setDescription(reader.readStringB());
		}
		// Only a single double is stored, as the z coordinate; x and y are always zero.
		object.setElevation(new Point3Impl(0, 0, reader.readDouble()));
		object.setUpwardDir(reader.readPoint3dRaw());
		object.setPatternName(reader.readStringB());
		object.setSolidFill(reader.readBit());
		object.setAssociative(reader.readBit());
		// Paths are added to the hatch as they are read. The result says whether any path had the
		// Derived flag, which decides below whether a pixel size is present.
		boolean derived = readReactors(reader, object::addBoundaryPath, current);
		object.setHatchStyle(HatchStyle.fromCode(reader.readRawShort()));
		object.setPatternType(Hatch.HatchPatternType.fromCode(reader.readRawShort()));
		// A solid fill has no angle, scale, double bit or pattern lines in the stream, so reading
		// them here would shift every later field.
		if (!object.isSolidFill()) {
			object.setPatternAngle(Angle.of(reader.readDouble()));
			object.setPatternScale(reader.readDouble());
			object.setPatternDouble(reader.readBit());
			int c = DoubleUtil.toUnsigned(reader.readRawShort());
			for (int i = 0; i < c; i++) object.addPatternLine(readPatternDef(reader));
		}
		if (derived) object.setPixelSize(reader.readDouble());
		// The seed points are the last part of the body: an int count followed by that many 2D
		// points.
		int c = reader.readInt();
		for (int i = 0; i < c; i++) object.addSeedPoint(reader.readPoint2dAlt());
	}

	/** Liest die Randpfade und liefert, ob einer davon abgeleitet ist */
	static boolean readReactors(DwgReader reader, Consumer<Boundary> bp, long current) {
		// Each path is handed to the consumer as soon as it is read. Once a path has the Derived
		// flag, the result stays true; for example, paths flagged without, with and without
		// Derived yield true.
		int c = reader.readInt();
		boolean derived = false;
		for (int i = 0; i < c; i++) {
			Iterables<BoundaryFlag> flags = BoundaryFlag.fromCode(reader.readInt());
			if (!derived) {
				derived = flags.contains(BoundaryFlag.Derived);
			}
			bp.accept(readPath(reader, flags, current));
		}
		return derived;
	}

	/** Liest den Pfad */
	static Boundary readPath(DwgReader reader, Iterables<BoundaryFlag> flags, long current) {
		BoundaryPath ent;
		// Any path without the Polyline flag is parsed as an edge path, which keeps the assertion
		// in readEdgeBoundary true.
		if (!flags.contains(BoundaryFlag.Polyline)) {
			ent = readEdgeBoundary(reader, flags);
		} else {
			ent = readPolylinePath(reader, flags);
		}
		{
			// After the geometry comes a count of source-entity references, each resolved through
			// the hatch handle and added to this path.
			int c = reader.readInt();
			for (int i = 0; i < c; i++) {
				reader.resolveReference(current, ent::addSourceEntity);
			}
		}
		return ent;
	}

	/** Liest den Polyline-Pfad */
	static PolylineBoundary readPolylinePath(DwgReader reader, Iterables<BoundaryFlag> flags) {
		// The first bit says whether each vertex carries an extra double; without it every vertex
		// gets 0. The second bit is the closed flag.
		boolean hasB = reader.readBit();
		boolean closed = reader.readBit();
		int c = reader.readInt();
		List<Vertex> verts = new ArrayList<>(c);
		for (int i = 0; i < c; i++) {
			PlanePoint p = reader.readPoint2dAlt();
			double b = hasB ? reader.readDouble() : 0;
			verts.add(new Vertex(p, b));
		}
		return new PolylineBoundary(flags, verts, closed);
	}

	/** Liest einen aus Kanten bestehenden Rand */
	static CompoundBoundary readEdgeBoundary(DwgReader reader, Iterables<BoundaryFlag> flags) {
		assert !flags.contains(BoundaryFlag.Polyline);
		CompoundBoundary result = new CompoundBoundary(flags);
		int c = reader.readInt();
		for (int i = 0; i < c; i++) {
			// The edge type is an 8-bit code. An unknown code aborts reading with
			// UnexpectedGroupException, because the layout of the following data cannot be known.
			int t = reader.readBits(8);
			EdgeType type = EdgeType.fromCode(t);
			if (type == null) throw new UnexpectedGroupException("Unknown multi edge boundary edge type: " + t);
			switch (type) {
				case Line -> {
					PlanePoint start = reader.readPoint2dAlt();
					PlanePoint end = reader.readPoint2dAlt();
					result.getEdges().add(new LineEdge(start, end));
				}
				case CircularArc -> {
					PlanePoint center = reader.readPoint2dAlt();
					double radius = reader.readDouble();
					Angle startAngle = Angle.of(reader.readDouble());
					Angle endAngle = Angle.of(reader.readDouble());
					boolean ccw = reader.readBit();
					result.getEdges().add(new CircularArcEdge(center, radius, startAngle, endAngle, ccw));
				}
				case EllipticalArc -> {
					PlanePoint center = reader.readPoint2dAlt();
					Vector2 majorAxis = reader.readPoint3dAlt();
					double axisRatio = reader.readDouble();
					Angle startAngle = Angle.of(reader.readDouble());
					Angle endAngle = Angle.of(reader.readDouble());
					boolean ccw = reader.readBit();
					result.getEdges().add(new EllipticalArcEdge(center, majorAxis, axisRatio, startAngle, endAngle, ccw));
				}
				case Spline -> {
					int deg = reader.readInt();
					boolean rational = reader.readBit();
					boolean closed = reader.readBit();
					int ck = reader.readInt();
					int cp = reader.readInt();
					double[] knots = new double[ck];
					for (int j = 0; j < ck; j++) knots[j] = reader.readDouble();
					// Points are stored in homogeneous form: with weight w, a point (x, y) becomes
					// (x·w, y·w, w). For example, (2, 3) with w 0.5 becomes (1, 1.5, 0.5).
					// Non-rational splines use weight 1 and keep the plain point.
					ArrayList<MutableHomogeneousPoint3D> fitPoints = new ArrayList<>(cp);
					for (int j = 0; j < cp; j++) {
						PlanePoint p0 = reader.readPoint2dAlt();
						double w = rational ? reader.readDouble() : 1;
						fitPoints.add(w == 1 ? new MutableHomogeneousPoint3D(p0) : new MutableHomogeneousPoint3D(p0.getX() * w, p0.getY() * w, w));
					}
					SplineFitData fitData = null;
					// Fit data is present only when the reader reports the block flag. It is kept
					// only for a positive count, and in that case two tangent vectors follow the
					// points. Otherwise fitData stays null and no tangents are read.
					if (reader.hasBlockFlag()) {
						int c0 = reader.readInt();
						if (c0 > 0) {
							ArrayList<PlanePoint> fits = new ArrayList<>(c0);
							for (int j = 0; j < c0; j++) fits.add(reader.readPoint2dAlt());
							Vector2 tan0 = reader.readPoint3dAlt();
							Vector2 tan1 = reader.readPoint3dAlt();
							fitData = new SplineFitData(fits, tan0, tan1);
						}
					}
					result.getEdges().add(new SplineEdge(deg, rational, closed, knots, fitPoints, fitData));
				}
			}
		}
		return result;
	}

	/** Liest den Musterlinien-Block */
	static PatternLine readPatternDef(DwgReader reader) {
		// A pattern line is an angle, a base point, an offset and a counted list of dash values,
		// read in that order.
		Angle angle = Angle.of(reader.readDouble());
		PlanePoint base = reader.readPoint2d();
		Vector2 offset = reader.readPoint3d();
		// The raw short is used directly as the array size, so a negative value makes the
		// allocation throw NegativeArraySizeException.
		short size = reader.readRawShort();
		double[] a = new double[size];
		for (int i = 0; i < size; i++) a[i] = reader.readDouble();
		return new PatternLine(angle, base, offset, DoubleList.of(a));
	}

	@Override
	public String getClassName() {
		return "AcDbHatch";
	}

	@Override
	public Integer getTypeCode() {
		return 78;
	}

	@Override
	public String getDxfName() {
		return "HATCH";
	}
}
