/*
 * Wraps an optional parameter-space sub-curve with a reversal flag and a U/V offset, and handles
 * its tagged serialization. readParamCurve and writeParamCurve dispatch on the identifier, mapping
 * the null marker to a null reference and back. The reversal flag enters each curve creation:
 * createCurve XORs it into the direction, and createCurveWithOffset also reverses the domain
 * before translating the 2D result by the offsets.
 */
package unnamed;

import de.torrino.acis.AcisEntity;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Collections;

public class ParamSpaceCurve implements AcisEntity, CurveBearing {
	/**
	 * Entity whose read and write are empty, so in a stream it amounts to its type tag alone.
	 */
	public static final AcisEntity NULL_PCURVE = new AcisEntity() {
		@Override
		public String getTypeName(int version) { return "null_pcurve"; }

		@Override
		public void read(AcisTokenInput tok) { }

		@Override
		public void write(AcisWriter tok) { }
	};

	private boolean reversed;
	private ParameterSpaceCurve subCurve;
	private double uOffset;
	private double vOffset;

	public boolean isReversed() { return reversed; }
	public ParameterSpaceCurve getSubCurve() { return subCurve; }

	public Curve3D<?,?,?,Point3,Vector3D> createCurve(RealInterval domain, boolean readForward) {
		// XOR flips the requested direction when reversed; asking for true on a reversed pcurve
		// requests false from the sub-curve.
		return subCurve != null ? subCurve.getCurve(domain, readForward ^ reversed) : null;
	}

	public boolean isOnSurface(Surface surface) {
		return subCurve != null && subCurve.isCompatible(surface);
	}

	@Override
	public String getTypeName(int version) {
		return "pcurve";
	}

	@Override
	public void read(AcisTokenInput tok) throws AcisException {
		reversed = tok.readBoolean(BooleanFormat.FORWARD_REVERSED);
		// Before PCURVE_VERSION the data is an untagged spline with no offsets. write() mirrors this
		// and only goes through writeCurve from PCURVE_VERSION on.
		if (tok.getVersion() < PCURVE_VERSION) {
			subCurve = new SplineParamCurve();
			subCurve.read(tok);
		}
		else {
			subCurve = ParameterSpaceCurve.readCurve(tok);
			uOffset = tok.readDouble();
			vOffset = tok.readDouble();
		}
	}

	@Override
	public void write(AcisWriter tok) throws AcisException {
		tok.writeBoolean(BooleanFormat.FORWARD_REVERSED, reversed);
		if (tok.getVersion() < PCURVE_VERSION) subCurve.write(tok);
		else {
			ParameterSpaceCurve.writeCurve(tok, subCurve);
			tok.writeDouble(uOffset);
			tok.writeDouble(vOffset);
		}
	}

	public static ParamSpaceCurve readParamCurve(AcisTokenInput tok) throws AcisException {
		String type = tok.readIdentifier();
		switch (type) {
			// The null marker yields null, which createCurve, isOnSurface and getSurfaces treat as
			// having no sub-curve.
			case "null_pcurve": return null;
			case  "pcurve": {
				ParamSpaceCurve result = new ParamSpaceCurve();
				result.read(tok);
				return result;
			}
			default: throw new AcisException("Unsupported type of parameter space curve primitive: "+type+"!");
		}
	}

	public static void writeParamCurve(AcisWriter tok, ParamSpaceCurve subCurve) throws AcisException {
		if (subCurve == null) tok.writeIdentifier("null_pcurve");
		else {
			// For this class the tag is "pcurve", which is the case readParamCurve accepts for a
			// real object.
			tok.writeIdentifier(subCurve.getTypeName(tok.getVersion()));
			subCurve.write(tok);
		}
	}

	@Override
	public Collection<Described<CurveBearing>> getCurves() {
		return EMPTY_CURVES;
	}

	@Override
	public Collection<Described<DescribableNode>> getSurfaces() {
		// The sub-curve is the only child when present; otherwise an empty list is returned.
		return subCurve != null ? Collections.singleton(Described.of("Sub Curve", subCurve)) : Collections.emptyList();
	}

	@Override
	public AttributeList describe(int version) {
		final AttributeList result = new AttributeList();
		result.addAttribute("Tag", getTypeName(version));
		result.addAttribute("Reversed", reversed);
		result.addAttribute("U Offset", uOffset);
		result.addAttribute("V Offset", vOffset);
		return result;
	}

	public CurveBase<?,?,?,PlanePoint,Vector2> createCurveWithOffset(RealInterval domain, boolean readForward) {
		if (subCurve == null) return null;
		// When reversed, both the domain and the direction flip; e.g. reversed with readForward
		// true asks the sub-curve for the reversed domain read backward, and the result is then
		// shifted by (uOffset, vOffset).
		final CurveBase<?,?,?,PlanePoint,Vector2> raw = subCurve.createCurve(reversed ? domain.reversed() : domain, readForward ^ reversed);
		return raw != null ? raw.transform(Affine2D.translationOf(uOffset, vOffset)) : null;
	}
}
