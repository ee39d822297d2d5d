/*
 * Curve entity whose IntCurveWrapper does all the geometry: parameter projection, point evaluation
 * and bounds (the wrapper's basis) all delegate to it. The tag is "intcurve-curve", built by
 * hyphenate and the same for every version.
 */
package unnamed;

import de.torrino.acis.AcisDocument;

public class IntCurve extends CurveEntity<IntCurveWrapper>
{
	public static final String typeName = hyphenate("intcurve", "curve");

	public IntCurve(AcisDocument document)
	{
		super(document, new IntCurveWrapper());
	}

	@Override
	public double getParameter(Point3 position)
	{
		return getGeometry().projectParameter(position);
	}

	@Override
	public Point3 evaluatePoint(double parameter)
	{
		return getGeometry().pointAt(parameter);
	}

	@Override
	public Bounds3D getRange()
	{
		return getGeometry().getBasis();
	}

	@Override
	public String tagFor(int version)
	{
		return typeName;
	}

	@Override
	public void accept(AcisEntityVisitor t)
	{
		t.visit(this);
	}
}
