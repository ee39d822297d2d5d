/*
 * Finds the points of a transformed unit circle, or of an angular range of it, that bound its
 * extent, and passes each one to Sink3D.add through drawAngle. The angles are taken at range ends
 * and wherever an output coordinate turns. They are found in closed form for affine transforms,
 * and through a half-angle quadratic when m30 or m31 make the map projective. Box helpers test
 * overlap, intersection and containment of bounds and map a region through a transform.
 */
package unnamed;

public final class ArcDrawer {
    public static void drawArcAt(Sink3D renderer, Transform transform, Point3 center, double radius) {
        // Center and radius are folded into the transform, so all later code works on the unit
        // circle only.
        drawBoundaryArcs(renderer, transform.compose(Geometries.translationTo(center)).compose(Geometries.uniformScaling(radius)));
    }

    public static void drawBoundaryArcs(Sink3D renderer, Transform transform) {
        // With m30 and m31 both zero the divisor does not depend on t, so each row is mi0 cos t +
        // mi1 sin t plus a constant and is solved on its own; otherwise the projective solver
        // covers the whole circle.
        if (transform.m30() != 0 || transform.m31() != 0) drawEdgeArcs(renderer, transform, 0, Angles.FULL_CIRCLE);
        else {
            drawTangentPair(renderer, transform, transform.m00(), transform.m01());
            drawTangentPair(renderer, transform, transform.m10(), transform.m11());
            drawTangentPair(renderer, transform, transform.m20(), transform.m21());
        }
    }

    private static void drawEdgeArcs(Sink3D renderer, Transform transform, double start, double end) {
        double m00 = transform.m00();
        double m01 = transform.m01();
        double m03 = transform.m03();
        double m10 = transform.m10();
        double m11 = transform.m11();
        double m13 = transform.m13();
        double m20 = transform.m20();
        double m21 = transform.m21();
        double m23 = transform.m23();
        double m30 = transform.m30();
        double m31 = transform.m31();
        double m33 = transform.m33();

        // For row i the derivative of (mi0 cos t + mi1 sin t + mi3) / (m30 cos t + m31 sin t +
        // m33) is zero where a sin t + b cos t = c, with a, b and c as passed here.
        drawIntersectionArcs(renderer, transform, m00 * m33 - m03 * m30, m03 * m31 - m01 * m33, m01 * m30 - m00 * m31, start, end);
        drawIntersectionArcs(renderer, transform, m10 * m33 - m13 * m30, m13 * m31 - m11 * m33, m11 * m30 - m10 * m31, start, end);
        drawIntersectionArcs(renderer, transform, m20 * m33 - m23 * m30, m23 * m31 - m21 * m33, m21 * m30 - m20 * m31, start, end);
    }

    private static void drawTangentPair(Sink3D renderer, Transform transform, double x, double y) {
        // x cos t + y sin t turns at atan2(y, x) and half a turn later; for example x 0, y 1 gives
        // PI/2 and 3PI/2. Zero x and y means a constant coordinate with no turning point.
        if (x == 0 && y == 0) return;
        double v = Math.atan2(y, x);
        drawAngle(renderer, transform, v);
        drawAngle(renderer, transform, v + Math.PI);
    }

    /**
     * Solves a sin t + b cos t = c: with u = tan(t/2) it becomes s u² - 2a u + (c - b) = 0 with
     * roots (a ± sqrt(a² + b² - c²)) / s, and when s is zero it is linear and t = PI, where u is
     * infinite, also solves it.
     */
    private static void drawIntersectionArcs(Sink3D renderer, Transform transform, double a, double b, double c, double start, double end) {
        double s = b + c;

        if (s == 0) {
            // only the angle PI is a solution
            if (Math.PI >= start && Math.PI < end) drawAngle(renderer, transform, Math.PI);
            // the linear equation -2a u + 2c = 0 gives the other root u = c / a
            if (a != 0) {
                // atan gives values in (-PI/2, PI/2), so t starts in (-PI, PI) and is shifted to
                // be nonnegative.
                double t = 2.0 * Math.atan(c / a);
                if (t < 0) t += Angles.FULL_CIRCLE;
                if (t >= start && t < end) drawAngle(renderer, transform, t);
            }
        } else {
            double discriminant = a * a + b * b - c * c;

            if (discriminant < 0) return; // no real solutions

            // candidate angles from the tangent half-angle substitution
            double t;
            double discriminantRoot = Math.sqrt(discriminant);
            double param = a * a + b * s;
            if (a * discriminantRoot + param != 0) {
                // Each root is folded into [0, PI) and drawn at every half-turn step below
                // FULL_CIRCLE.
                t = 2.0 * Math.atan((a - discriminantRoot) / s);
                while (t >= Math.PI) t -= Math.PI;
                while (t < 0) t += Math.PI;
                while (t < Angles.FULL_CIRCLE) {
                    drawAngle(renderer, transform, t);
                    t += Math.PI;
                }
            }
            if (a * discriminantRoot - param != 0) {
                t = 2.0 * Math.atan((a + discriminantRoot) / s);
                while (t >= Math.PI) t -= Math.PI;
                while (t < 0) t += Math.PI;
                while (t < Angles.FULL_CIRCLE) {
                    drawAngle(renderer, transform, t);
                    t += Math.PI;
                }
            }
        }
    }

    private static void drawAngle(Sink3D renderer, Transform transform, double t) {
        double x = Math.cos(t);
        double y = Math.sin(t);
        // Every emitted point passes through here: the unit-circle point at t in the z = 0 plane,
        // mapped by the transform.
        renderer.add(transform.transformPoint(new Point3Impl(x, y, 0)));
    }

    public static void drawArcRange(Sink3D renderer, Transform transform, Point3 center, double radius, Angle start, Angle change) {
        drawAngleRange(renderer, transform.compose(Geometries.translationTo(center)).compose(Geometries.uniformScaling(radius)), start, change);
    }

    public static void drawAngleRange(Sink3D renderer, Transform transform, Angle start, Angle change) {
        double angle1, angle2;

        // The ends are ordered so angle1 <= angle2; for example start 1 with change -0.5 gives 0.5
        // and 1.
        if (change.getRadians() < 0) {
            angle1 = start.getRadians() + change.getRadians();
            angle2 = start.getRadians();
        } else {
            angle1 = start.getRadians();
            angle2 = start.getRadians() + change.getRadians();
        }
        double angleLength = angle2 - angle1;

        // Ranges longer than a full turn cover the whole circle, so its extremes are emitted, and
        // then keep only the remainder. Example: length 7 becomes 7 % FULL_CIRCLE, about 0.717.
        if (angleLength > Angles.FULL_CIRCLE) {
            drawBoundaryArcs(renderer, transform);
            angleLength %= Angles.FULL_CIRCLE;
            angle2 = angle1 + angleLength;
        }
        // A negative lower end moves up by whole turns with the length kept, for example -1 and
        // 0.5 become FULL_CIRCLE - 1 and FULL_CIRCLE + 0.5, so angle2 may pass FULL_CIRCLE.
        if (angle1 < 0) {
            angle1 = Angles.FULL_CIRCLE + (angle1 % Angles.FULL_CIRCLE);
            angle2 = angle1 + angleLength;
        }

        drawAngle(renderer, transform, angle1);
        drawAngle(renderer, transform, angle2);

        if (transform.m30() != 0 || transform.m31() != 0) drawEdgeArcs(renderer, transform, angle1, angle2);
        else {
            drawArcSegments(renderer, transform, transform.m00(), transform.m01(), angle1, angle2);
            drawArcSegments(renderer, transform, transform.m10(), transform.m11(), angle1, angle2);
            drawArcSegments(renderer, transform, transform.m20(), transform.m21(), angle1, angle2);
        }
    }

    private static void drawArcSegments(Sink3D renderer, Transform transform, double x, double y, double angle1, double angle2) {
        if (x == 0 && y == 0) return;
        // The turning angle is folded into [0, PI), stepped by PI until strictly past angle1, and
        // drawn while below angle2; for example x 0, y 1 over 0 to 3 draws PI/2 only, since PI/2 +
        // PI exceeds 3.
        double v = Math.atan2(y, x);
        if (v < 0) v += Angles.FULL_CIRCLE;
        if (v >= Math.PI) v -= Math.PI;
        while (v <= angle1) v += Math.PI;
        while (v < angle2) {
            drawAngle(renderer, transform, v);
            v += Math.PI;
        }
    }

    public static boolean intersects(BoundingBox bb1, BoundingBox bb2) {
        if (anyEmpty(bb1, bb2)) return false;

        PlanePoint min1 = bb1.getMin();
        PlanePoint max1 = bb1.getMax();
        PlanePoint min2 = bb2.getMin();
        PlanePoint max2 = bb2.getMax();

        // The comparisons are strict, so boxes that share only an edge still intersect.
        return !(min1.getX() > max2.getX()
            || max1.getX() < min2.getX()
            || min1.getY() > max2.getY()
            || max1.getY() < min2.getY());
    }

    public static BoundingBox intersection(BoundingBox bb1, BoundingBox bb2) {
        if (anyEmpty(bb1, bb2)) return BoundingBox.EMPTY;

        PlanePoint min1 = bb1.getMin();
        PlanePoint max1 = bb1.getMax();
        PlanePoint min2 = bb2.getMin();
        PlanePoint max2 = bb2.getMax();

        MutablePoint min = new MutablePoint();
        MutablePoint max = new MutablePoint();
        for (Axis axis : Axis.ALL) {
            // The overlap on each axis runs from the larger minimum to the smaller maximum, for
            // example 0..4 and 2..6 give 2..4; touching boxes give zero width, and a gap gives
            // EMPTY.
            double r1 = Math.max(min1.get(axis), min2.get(axis));
            double r2 = Math.min(max1.get(axis), max2.get(axis));

            if (r1 > r2) return BoundingBox.EMPTY;

            min.set(axis, r1);
            max.set(axis, r2);
        }
        return new SimpleBounds2D(min, max);
    }

    public static Bounds3D transformRegion(Bounds3D region, Transform transform) {
        // Identity transforms and invalid regions yield a copy; otherwise each point from
        // Geometries.pointsOf is mapped in one reused Point3D and added to the builder.
        if (!transform.isIdentity() && region.isValid()) {
            Bounds3DBuilder result = new Bounds3DBuilder();
            Point3D point = new Point3D();
            for (Point3 point3 : Geometries.pointsOf(region)) {
                point.set(point3);
                transform.transformInPlace(point);
                result.add(point);
            }
            return result;
        }
        return region.copy();
    }

    /**
     * With no boxes this returns false.
     */
    public static boolean anyEmpty(BoundingBox... boxes) {
        for (BoundingBox box : boxes) {
            if (!box.isValid()) return true;
        }
        return false;
    }

    public static boolean contains(Bounds3D container, final Bounds3D contained) {
        // Bounds are inclusive; an invalid container holds only invalid regions, and an invalid
        // region lies in any valid container.
        if (container.isValid()) {
            if (contained.isValid()) {
                Point3 min = contained.getMin();
                Point3 max = contained.getMax();
                Point3 cMin = container.getMin();
                Point3 cMax = container.getMax();
                return min.getX() >= cMin.getX() &&
                    min.getY() >= cMin.getY() &&
                    min.getZ() >= cMin.getZ() &&

                    max.getX() <= cMax.getX() &&
                    max.getY() <= cMax.getY() &&
                    max.getZ() <= cMax.getZ();
            } else return true; // empty sets are contained in every other set
        }
        return !contained.isValid();
    }
}
