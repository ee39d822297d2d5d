/*
 * Reads like XLine but reports type 13 and draws a line from startPoint toward pointOnLine.
 */
package unnamed;

public class RayCommand extends XLine {

	RayCommand(ProxyDataReader r) {
		super(r);
	}

	@Override
	public int getTypeCode() {
		return 13;
	}

	@Override
	public String getTypeName() {
		return "Ray";
	}


	@Override
	public void writeTo(ProxyRenderer p) {
		p.drawLine(startPoint, pointOnLine.vectorFrom(startPoint));
	}
}
