package unnamed;

/**
 * Body layout is XLine's. Only the type code, the name and the drawing differ.
 */
public class RayCommand extends XLine {

	RayCommand(ProxyDataReader r) {
		super(r);
	}

	@Override
	public int typeCode() {
		return 13;
	}

	@Override
	public String typeName() {
		return "Ray";
	}


	@Override
	public void write(ProxyRenderer p) {
		p.drawLine(startPoint, pointOnLine.vectorTo(startPoint));
	}
}
