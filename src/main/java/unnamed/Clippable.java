package unnamed;

import java.util.Collection;
import java.util.Collections;

/**
 * Callers compare results with ==, so "unchanged" must be the exact UNCHANGED_* instance. Any
 * other empty collection means nothing survived, and null means fully clipped.
 */
public interface Clippable {
    Collection<EndpointPair> UNCHANGED_SEGMENTS = Collections.emptyList();
    Collection<PointPair> UNCHANGED_RAYS = Collections.emptyList();
    Collection<PolylineCurve<?>> UNCHANGED_PATHS = Collections.emptyList();

    Shapes.VisibilityResult clipStatus(Bounds3D modelRegion, Transform modelTransform);

    // returns null if line is fully clipped, 'UNCHANGED_SEGMENTS' if line is not clipped, or a list of pointPairs representing the covered portions
    Collection<EndpointPair> clipSegment(Point3 from, Point3 to);

    // returns null if line is fully clipped, 'UNCHANGED_RAYS' if line is not clipped, or a list of pointPairs representing the covered portions
    Collection<PointPair> clipRay(Point3 start, Vector3D view, boolean forward);

    // returns null if path is fully clipped, 'UNCHANGED_PATHS' if path is not clipped, or a collection of new polygons
    Collection<PolylineCurve<?>> clipPath(PolylineCurve<?> polygon);

    // returns null if the primitive is fully clipped, else the primitive or a clipped copy
    TransformedShape<?> clipPrimitive(TransformedShape<?> primitive);

    /**
     * Returns a clipper for the same boundary moved by onto.
     */
    Clippable transformedBy(Transform onto);
}
