/*
 * Extends the explicit spline parameter-space curve with a law and two scale factors, read and
 * written after the spline fields in the fixed order law, U scale, V scale.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

public class LawParamCurve extends SplineParamCurve {
	private Law lawSurface;
	private double paramScaleU;
	private double paramScaleV;

	@Override
	public String getTypeName(int version) {
		return "law_par_cur";
	}

	@Override
	public void read(AcisTokenInput tok) throws AcisException {
		super.read(tok);
		lawSurface = new Law(tok);
		paramScaleU = tok.readDouble();
		paramScaleV = tok.readDouble();
	}

	@Override
	public void write(AcisWriter tok) throws AcisException {
		super.write(tok);
		lawSurface.write(tok);
		tok.writeDouble(paramScaleU);
		tok.writeDouble(paramScaleV);
	}
}
