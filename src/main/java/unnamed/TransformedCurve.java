/*
 * Places a 2D curve onto a parametric surface. Each standard point of the curve is mapped through
 * the box spanned by the surface's u and v domains, and the surface is evaluated at the resulting
 * parameters. transform and reversed return new instances and leave this one unchanged.
 */
package unnamed;

import java.util.function.Function;

public class TransformedCurve<P extends Coord, MP extends HomogeneousPoint, D extends Coord>
        extends CurveOnSurface<P, MP, D> {

    private final BoundingBox transform;

    public TransformedCurve(ParametricSurface<P, MP, D> surface, Curve3D<?, ?, ?, PlanePoint, Vector2> curve) {
        super(surface, curve);
        // The box is fixed at construction, so a surface produced by transform3D gets its own box
        // from its own domains.
        transform = BoundingBox.of(surface.getUDomain(), surface.getVDomain());
    }

    @Override
    public P pointAt(double t) {
        final PlanePoint uv = transform.mapPoint(curve.getStandardPoint(t));
        return surface.evaluate(uv.getX(), uv.getY());
    }

    @Override
    public Curve3D<P, MP, D, Point3, Vector3D> transform(Transform transform) {
        return new TransformedCurve<>(surface.transform3D(transform), curve);
    }

    @Override
    public Curve3D<P, MP, D, Point3, Vector3D> reversed() {
        return new TransformedCurve<>(surface, curve.reversed());
    }

    @Override
    public ListLike<P> sample(SampleSettings s) {
        // Sample density comes from the 2D curve's own standard-point sampling, and each sample
        // goes through the same mapping as pointAt.
        return curve.sampleStandardPoints(s).map((Function<PlanePoint, P>) eb -> {
            final PlanePoint uv = transform.mapPoint(eb);
            return surface.evaluate(uv.getX(), uv.getY());
        });
    }

}
