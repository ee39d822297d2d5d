/*
 * Attribute holding a list of 3D control points, a start tangent, an end tangent and one double,
 * stored in that order after the parent attribute's fields.
 */
package unnamed;

import de.torrino.acis.AcisException;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

import java.util.ArrayList;
import java.util.List;

public class SplineData extends AdeskAttribBase {
	public static final String SPLINE_DATA_TYPE = hyphenate("spline_data", ADESK_ATTRIB_NAME);
	private static final int INITIAL_CAPACITY = 1024;

	/**
	 * Null until readFields runs, so writeFields and describe need a prior read.
	 */
	private List<Point3> controlPoints;
	/**
	 * Both tangents are Vector3D.ZERO until readFields replaces them.
	 */
	private Vector3D startTangent = Vector3D.ZERO, endTangent = Vector3D.ZERO;
	private double unknown;

	public SplineData(AcisDocument doc) {
		super(doc);
	}

	@Override
	public String tagFor(final int version) {
		return SPLINE_DATA_TYPE;
	}

	@Override
	protected void readFields(final AcisTokenInput in) throws AcisException {
		super.readFields(in);
		final int size = in.readInt();
		// A negative count is rejected, and the list capacity is capped at 1024 so the count alone
		// cannot allocate a large list.
		if (size < 0) {
			throw new AcisException("Invalid control point count: " + size);
		}
		controlPoints = new ArrayList<>(Math.min(size, INITIAL_CAPACITY));
		for (int i = 0; i < size; i++) {
			controlPoints.add(in.readPoint());
		}
		startTangent = in.readVector();
		endTangent = in.readVector();
		unknown = in.readDouble();
	}

	@Override
	protected void writeFields(final AcisWriter out) throws AcisException {
		super.writeFields(out);
		out.writeIndex(controlPoints.size());
		for (final Point3 controlPoint : controlPoints) {
			out.writePoint(controlPoint);
		}
		out.writeVector(startTangent);
		out.writeVector(endTangent);
		out.writeDouble(unknown);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) {
		visitor.visitSplineData(this);
	}

	@Override
	public AttributeList describe(final int version) {
		final AttributeList attributes = super.describe(version);
		// Each control point gets its own entry labelled with its zero-based index, for example
		// Control Point #0 for the first.
		for (int i = 0; i < controlPoints.size(); i++) {
			attributes.addAttribute("Control Point #" + i, controlPoints.get(i));
		}
		attributes.addAttribute("Start Tangent", startTangent);
		attributes.addAttribute("End Tangent", endTangent);
		attributes.addAttribute("Unknown", unknown);
		return attributes;
	}
}
