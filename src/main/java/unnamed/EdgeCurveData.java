package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisWriter;

/**
 * The stream begins with the curve end parameters and tolerance. Only after those come the
 * superclass data, the origin, an optional surface, the parameter and the optional fit data.
 */
public class EdgeCurveData extends ParamCurve {
	/** (startU, startV) and (endU, endV) are the (U,V) coordinates of the curve ends. */
	private double startU, startV, endU, endV;

	/**
	 * Tolerance of fit to underlying surface.
	 **/
	private double tolerance;

	/**
	 * Location of centroid of all points on the underlying edge.
	 **/
	private Vector3D origin;
	/** Only read and written for versions before {@code VERSION_212_0}. */
	private Surface transformData;

	/**
	 * The supporting curve parameter corresponding to the middle of the edge.
	 **/
	private double parameter;

	/**
	 * Law data describing a fit to the underlying edge.
	 */
	private Law surfaceData;
	/**
	 * Data describing fit to the underlying edge. Only present from
	 * {@code PARAM_CURVE_VERSION} on.
	 **/
	private ParamSpaceCurve curveData;


	@Override
	public void read(AcisTokenInput aIn) throws AcisException {
		// These five values come before super.read, unlike the other fields. write keeps the same
		// order.
		startU = aIn.readDouble();
		startV = aIn.readDouble();
		endU = aIn.readDouble();
		endV = aIn.readDouble();
		tolerance = aIn.readDouble();

		super.read(aIn);
		origin = aIn.readVector();
		// The surface is present only before VERSION_212_0.
		if (aIn.getVersion() < VERSION_212_0)
			transformData = Surface.readSurface(aIn);

		parameter = aIn.readDouble();

		// Law data needs LAW_VERSION, and the param curve needs PARAM_CURVE_VERSION in addition.
		// The nesting assumes the second version is not below the first.
		if (aIn.getVersion() >= LAW_VERSION) {
			surfaceData = new Law(aIn);
			if (aIn.getVersion() >= PARAM_CURVE_VERSION)
				curveData = ParamSpaceCurve.readParamCurve(aIn);
		}
	}

	@Override
	public void write(AcisWriter aOut) throws AcisException {
		aOut.writeDouble(startU);
		aOut.writeDouble(startV);
		aOut.writeDouble(endU);
		aOut.writeDouble(endV);
		aOut.writeDouble(tolerance);

		super.write(aOut);
		aOut.writeVector(origin);
		if (aOut.getVersion() < VERSION_212_0)
			Surface.writeSurface(aOut, transformData);

		aOut.writeDouble(parameter);

		if (aOut.getVersion() >= LAW_VERSION) {
			// Requires surfaceData to be set for any version at or above LAW_VERSION.
			surfaceData.write(aOut);
			if (aOut.getVersion() >= PARAM_CURVE_VERSION)
				ParamSpaceCurve.writeParamCurve(aOut, curveData);
		}
	}
}
