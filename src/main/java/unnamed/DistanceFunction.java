package unnamed;

/**
 * Interface specifying a distance function for two points.
 */
@FunctionalInterface
interface DistanceFunction {

    /**
     * Euclidean squared distance dist * dist (avoids sqrt).
     */
    DistanceFunction SQUARED_DISTANCE = (d1, d2) ->
            Vector3D.lengthSquaredOf(
                    d1.getX() - d2.getX(),
                    d1.getY() - d2.getY(),
                    d1.getZ() - d2.getZ());

    /**
     * Computes the distance between the two points.
     *
     * @param d1 first point
     * @param d2 second point
     * @return distance (actually just a comparison value, as it may be squared).
     */
    double distSquared(Point3 d1, Point3 d2);

}
