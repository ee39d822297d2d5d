package unnamed;

/**
 * A plane trimmed by a region: the point at (u, v) is origin + u * uVector + v * vVector, where
 * vVector, as long as uVector, runs along normal x uVector. The region's area is given in these
 * (u, v) coordinates.
 */
public class FaceMapping extends TrimmedSurface<Point3, Point3D, Vector3D> {
    /** Creates the plane through the origin spanned by uVector and the normal, trimmed by the region. */
    public FaceMapping(Point3 origin, Vector3D normal, Vector3D uVector, TrimRegion region) {
        super(corners(origin, normal, uVector), KnotVector.IDENTITY, KnotVector.IDENTITY, region);
    }

    /** Returns the 2 by 2 grid of the corners of the unit parameter square. */
    private static ControlMesh<Point3, Point3D, Vector3D> corners(Point3 origin, Vector3D normal, Vector3D uVector) {
        // Perpendicular to both normal and uVector, and as long as uVector. For example, normal
        // (0, 0, 1) and uVector (2, 0, 0) give vVector (0, 2, 0).
        final Vector3D vVector = normal.cross(uVector).normalize().scale(uVector.length());
        return new ControlPointGrid<>(BasisFactory.NONRATIONAL_3D, 2,
                origin, origin.add(vVector), origin.add(uVector), origin.add(uVector).add(vVector));
    }
}
