/*
 * Applies a list of clippers one after another and merges their answers under the same Clippable
 * rules. For segments, rays and paths, the first clipper that changes anything supplies the
 * working fragments. Each later clipper is then run on every fragment, and the list is rebuilt
 * only if some fragment changed. Shapes are simply passed along the chain, and an empty chain
 * leaves everything unchanged.
 */
package unnamed;

import java.util.Collection;
import java.util.LinkedList;

public class ClipChain extends LinkedList<Clippable> implements Clippable {
    @Override
    public Shapes.VisibilityResult clipStatus(Bounds3D region, Transform transform) {
        // Any ClippedAway ends the scan at once; otherwise a single Clipped makes the result
        // Clipped, and Unclipped remains only while no member reports Clipped.
        Shapes.VisibilityResult result = Shapes.VisibilityResult.Unclipped;
        for (Clippable clip : this) {
            switch (clip.clipStatus(region, transform)) {
                case Clipped:
                    result = Shapes.VisibilityResult.Clipped;
                    break;
                case ClippedAway:
                    return Shapes.VisibilityResult.ClippedAway;
            }
        }
        return result;
    }

    @Override
    public Collection<EndpointPair> clipSegment(final Point3 from, final Point3 to) {
        // result stays null while every clipper returns the UNCHANGED_SEGMENTS marker; markers are
        // compared by identity, so an empty list that is not the marker counts as a change.
        Collection<EndpointPair> result = null;
        for (Clippable clip : this) {
            if (result == null) {
                Collection<EndpointPair> tmp = clip.clipSegment(from, to);
                if (tmp != UNCHANGED_SEGMENTS) {
                    if (tmp == null) return null;
                    result = tmp;
                }
            } else {
                // temp is created only at the first changed fragment and is then filled with the
                // earlier, unchanged fragments; for example with A, B, C, where B splits into B1
                // and B2 and C is dropped, temp ends as A, B1, B2.
                LinkedList<EndpointPair> temp = null;
                int index = 0;
                for (EndpointPair ray : result) {
                    Collection<EndpointPair> tmp = clip.clipSegment(ray.getStart(), ray.getEnd());
                    if (tmp != UNCHANGED_SEGMENTS) {
                        if (temp == null) {
                            temp = new LinkedList<EndpointPair>();
                            if (index > 0) {
                                int i = 0;
                                for (EndpointPair added : result) {
                                    if (i++ == index) break;
                                    temp.add(added);
                                }
                            }
                        }
                        if (tmp != null) temp.addAll(tmp);
                    } else if (temp != null) temp.add(ray);
                    index++;
                }
                if (temp != null) {
                    // Every fragment was clipped away, so the whole segment is.
                    if (temp.isEmpty()) return null;
                    result = temp;
                }
            }
        }
        // A null result means no clipper changed anything.
        return (result == null) ? UNCHANGED_SEGMENTS : result;
    }

    @Override
    public Collection<PointPair> clipRay(final Point3 start, final Vector3D view, final boolean forward) {
        Collection<PointPair> result = null;
        for (Clippable clip : this) {
            if (result == null) {
                Collection<PointPair> tmp = clip.clipRay(start, view, forward);
                if (tmp != UNCHANGED_RAYS) {
                    if (tmp == null) return null;
                    result = tmp;
                }
            } else {
                LinkedList<PointPair> temp = null;
                int index = 0;
                for (PointPair ray : result) {
                    Collection<PointPair> tmp;
                    // Fragments with two points are re-clipped as segments and converted back to
                    // PointPair; the others are re-clipped as rays from the first element's origin
                    // along the second's direction, with isClosed as the forward flag.
                    if (ray.hasPoints()) {
                        Collection<EndpointPair> segments = clip.clipSegment(ray.getFirst().origin(), ray.getSecond().origin());
                        if (segments == null) tmp = null; // is completely clipped
                        else if (segments == UNCHANGED_SEGMENTS) tmp = UNCHANGED_RAYS;
                        else tmp = Lists.map(segments, PointPair::new);
                    } else tmp = clip.clipRay(ray.getFirst().origin(), ray.getSecond().direction(), ray.isClosed());
                    if (tmp != UNCHANGED_RAYS) {
                        if (temp == null) {
                            temp = new LinkedList<PointPair>();
                            if (index > 0) {
                                int i = 0;
                                for (PointPair other : result) {
                                    if (i++ == index) break;
                                    temp.add(other);
                                }
                            }
                        }
                        if (tmp != null) temp.addAll(tmp);
                    } else if (temp != null) temp.add(ray);
                    index++;
                }
                if (temp != null) {
                    if (temp.isEmpty()) return null;
                    result = temp;
                }
            }
        }
        return (result == null) ? UNCHANGED_RAYS : result;
    }

    @Override
    public Collection<PolylineCurve<?>> clipPath(PolylineCurve<?> polygon) {
        Collection<PolylineCurve<?>> result = null;
        for (Clippable clip : this) {
            if (result == null) {
                // Same scheme as clipSegment, with each kept polyline re-clipped by the later
                // members.
                Collection<PolylineCurve<?>> tmp = clip.clipPath(polygon);
                if (tmp != UNCHANGED_PATHS) {
                    if (tmp == null) return null;
                    result = tmp;
                }
            } else {
                LinkedList<PolylineCurve<?>> temp = null;
                int index = 0;
                for (PolylineCurve<?> ray : result) {
                    Collection<PolylineCurve<?>> tmp = clip.clipPath(ray);
                    if (tmp != UNCHANGED_PATHS) {
                        if (temp == null) {
                            temp = new LinkedList<PolylineCurve<?>>();
                            if (index > 0) {
                                int i = 0;
                                for (PolylineCurve<?> other : result) {
                                    if (i++ == index) break;
                                    temp.add(other);
                                }
                            }
                        }
                        if (tmp != null) temp.addAll(tmp);
                    } else if (temp != null) temp.add(ray);
                    index++;
                }
                if (temp != null) {
                    if (temp.isEmpty()) return null;
                    result = temp;
                }
            }
        }
        return (result == null) ? UNCHANGED_PATHS : result;
    }

    @Override
    public TransformedShape<?> clipPrimitive(TransformedShape<?> primitive) {
        // Each clipper gets the previous clipper's output, and the first null stops the chain.
        TransformedShape<?> result = primitive;
        for (Clippable clip : this) {
            result = clip.clipPrimitive(result);
            if (result == null) return null;
        }
        return result;
    }

    @Override
    public Clippable transformedBy(Transform onto) {
        // Every member is transformed into a new chain, even for an identity transform.
        return Lists.mapInto(new ClipChain(), this, clip -> clip.transformedBy(onto));
    }
}
