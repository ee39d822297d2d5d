/*
 * Decodes the body of a spline entity. A scenario value chooses between a control point form, with
 * knots, optional weights and tolerances, and a fit point form, with fit tolerance and end
 * tangents. Flags from the extended header and from the scenario block are collected and applied
 * before the point arrays are read. Counts are validated against the bits remaining in the object.
 * A spline without control points is recomputed from its fit points.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.Spline;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

abstract class SplineReaderBase<T extends Spline<T>> extends EntityReaderBase<T> {

	@Override
	public void readBody(final DwgReader reader, final ReadContext context, final T spline) {
		// In extended mode this scenario value is later replaced by one derived from the knot
		// parameterization.
		int scenario = reader.readBitLong();
		Iterables flags = Spline.SplineFlag.FLAG_SET;
		if (reader.isExtended()) {
			int rawFlags = reader.readBitLong();
			// Either of bits 1 or 8 sets UseKnotParameter; e.g. raw flags 12 match bit 8 through
			// the mask 9 and bit 4 for Closed.
			if ((rawFlags & 9) != 0) {
				flags = flags.add(Spline.SplineFlag.UseKnotParameter);
			}
			if ((rawFlags & 2) != 0) {
				flags = flags.add(Spline.SplineFlag.ControlFrameShow);
			}
			if ((rawFlags & 4) != 0) {
				flags = flags.add(Spline.SplineFlag.Closed);
			}
			// A custom knot parameterization forces scenario 1 (control points); any other value
			// forces scenario 2 (fit points), overriding the value read at the start.
			Spline.KnotParameterization knotParameterization = Spline.KnotParameterization.fromValue(reader.readBitLong());
			spline.setKnotParameterization(knotParameterization);
			// custom knot parameterization uses control points, otherwise fit points
			scenario = knotParameterization == Spline.KnotParameterization.Custom ? 1 : 2;
		}

		spline.setDegree((short) reader.readBitLong());
		
		int knotCount = 0;
		int controlPointCount = 0;
		int fitPointCount = 0;
		boolean rational = false;

		// Only scenarios 1 and 2 are handled; any other value aborts the read with an exception.
		switch (scenario) {
		case 1:
			if (reader.readBit()) {
				flags = flags.add(Spline.SplineFlag.Rational);
			}
			if (reader.readBit()) {
				flags = flags.add(Spline.SplineFlag.Closed);
			}
			if (reader.readBit()) {
				flags = flags.add(Spline.SplineFlag.Periodic);
			}
			spline.setKnotTolerance(reader.readBitDouble());
			spline.setControlPointTolerance(reader.readBitDouble());
			knotCount = reader.readBitLong();
			controlPointCount = reader.readBitLong();
			// This bit only says whether a weight follows each control point; whether weights are
			// applied depends on the Rational flag read above.
			rational = reader.readBit();
			break;
		case 2:
			spline.setFitPointTolerance(reader.readBitDouble());
			spline.setStartTangentFrom(reader.readVector3D());
			spline.setEndTangentFrom(reader.readVector3D());
			fitPointCount = reader.readBitLong();
			break;
		default:
			throw new UnexpectedGroupException("Unknown SPLINE scenario: " + scenario);
		}
		
		spline.setFlags(flags);
		// Counts stay zero for the branch not taken, so only the arrays belonging to the chosen
		// scenario are read.
		if (knotCount > 0) {
			checkCount(reader, context, knotCount);
			double[] knots = new double[knotCount];
			for (int i = 0; i < knotCount; i++) {
				knots[i] = reader.readBitDouble();
			}
			spline.setKnots(knots);
		}
		
		if (controlPointCount > 0) {
			// Flags were set above, so this sees the Rational bit collected from the scenario
			// block.
			boolean isRational = spline.getFlags().contains(Spline.SplineFlag.Rational);
			checkCount(reader, context, controlPointCount);
			HomogeneousPoint3[] controlPoints = new HomogeneousPoint3[controlPointCount];
			for (int i = 0; i < controlPointCount; i++) {
				Point3 point = reader.readPoint3D();
				// The weight must be consumed whenever the stream carries it, even if it is then
				// ignored, or every later point would be misread.
				if (rational) {
					double weight = reader.readBitDouble();
					// Weighted points are stored premultiplied: point (1, 2, 3) with weight 2
					// becomes (2, 4, 6, 2); a weight of exactly 1 falls through to the plain point
					// form.
					if (isRational && weight != 1) {
						controlPoints[i] = new MutableHomogeneousPoint4D(
								point.getX() * weight,
								point.getY() * weight,
								point.getZ() * weight,
								weight);
						continue;
					}
				}
				controlPoints[i] = new MutableHomogeneousPoint4D(point);
			}
			spline.setControlPoints(controlPoints);
			spline.updatePlanarFlag();
		}
		
		if (fitPointCount > 0) {
			checkCount(reader, context, fitPointCount);
			Point3[] fitPoints = new Point3[fitPointCount];
			for (int i = 0; i < fitPointCount; i++) {
				fitPoints[i] = reader.readPoint3D();
			}
			spline.setFitPoints(fitPoints);
		}
		
		// Also runs in scenario 1 when the control point count is zero.
		if (controlPointCount == 0) {
			spline.recomputeFromFitPoints();
		}
	}

	/**
	 * Rejects negative counts and counts exceeding the bits left before the object's end position,
	 * e.g. 500 knots with 300 bits remaining throws.
	 */
	private static int checkCount(final DwgReader reader, final ReadContext context, final int count) {
		long available = context.getEndPosition().getBitOffset() - reader.getPosition().getBitOffset();
		if (count < 0 || count > available) {
			throw new UnexpectedGroupException("Invalid count: " + count);
		}
		return count;
	}
}
