package unnamed;

import de.torrino.acis.AcisDocument;

/**
 * Ellipse curve entity that delegates point projection and evaluation to EllipseData.
 */
public class EllipseCurve extends CurveEntity<EllipseData> {


    public static final String NAME = hyphenate("ellipse", "curve");

    // ######################################################################
    // Instance Methods
    // ######################################################################

    /**
     * Creates a new {@code EllipseCurve}.
     *
     * @param document document in which it will be
     */
    public EllipseCurve(AcisDocument document) {
        super(document, new EllipseData());
    }

    @Override
    public double getParameter(Point3 pt) {
        // Projects the point onto the ellipse to get the curve parameter used for edge intervals.
        return getGeometry().projectParameter(pt);
    }

    @Override
    public Point3 evaluatePoint(double parameter) {
        return getGeometry().pointAt(parameter);
    }

    @Override
    public Bounds3D getRange() {
        // Uses the frame curve as the size reference for closure tests.
        return getGeometry().getFrameCurve();
    }

    @Override
    public String tagFor(int version) {
        return NAME;
    }

    @Override
    public void accept(AcisEntityVisitor visitor) {
        visitor.visit(this);
    }
}
