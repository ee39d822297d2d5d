/*
 * A 2D line segment made by applying a transform to two 3D vertices and dropping to 2D. It keeps
 * the vertices, the transform and a segment index so later operations can recompute from the 3D
 * data. transform composes a 2D affine map into the stored transform and reprojects. split cuts
 * the 3D edge and projects both halves, each keeping the same segment index.
 */
package unnamed;

/**
 * This helper class is used for 3D objects - a linear segment in 3D that is projected to 2D.
 * It stores the parameters for the transformation.
 */
public class ProjectedSegment extends LineSegment
{
    private final int segmentIndex;
    private final Transform transform;
    private final Point3D startVertex;
    private final Point3D endVertex;

    public ProjectedSegment(int segmentIndex, Transform transform, Point3D startVertex, Point3D endVertex)
    {
        super(
                transform.apply(startVertex).to2D(),
                transform.apply(endVertex).to2D());
        this.segmentIndex = segmentIndex;
        this.transform = transform;
        this.startVertex = startVertex;
        this.endVertex = endVertex;
    }

    public int getSegmentIndex()
    {
        return segmentIndex;
    }

    public Point3D getStartVertex()
    {
        return startVertex;
    }

    public Point3D getEndVertex()
    {
        return endVertex;
    }

    /** Returns the projected start point, where the segment was built to begin. */
    public PlanePoint getOriginalStart()
    {
        return getStart();
    }

    @Override
    public Segment transform(Affine2D t)
    {
        if (t.isIdentity())
        {
            return this;
        }
        // Geometries.fromAffine2D lifts t so it can be concatenated with the stored transform; the
        // result is reprojected from the original vertices.
        return new ProjectedSegment(segmentIndex, Geometries.fromAffine2D(t).concatenate(this.transform), startVertex, endVertex);
    }

    @Override
    public Pair<LineSegment> split(double t)
    {
        if (t <= 0.0 || t >= 1.0)
        {
            throw new IllegalArgumentException("Split parameter t in not in the open range ]0,1[!");
        }
        double st = 1.0 - t;
        // Linear interpolation of the 3D vertices, (1 - t) * start + t * end; for t = 0.5 between
        // (0,0,0) and (2,4,6) this gives (1,2,3).
        final Point3D p = new Point3D(st * startVertex.getX() + t * endVertex.getX(), st * startVertex.getY() + t * endVertex.getY(), st * startVertex.getZ() + t * endVertex.getZ());
        return Pair.ofSame(
                new ProjectedSegment(segmentIndex, transform, startVertex, p),
                new ProjectedSegment(segmentIndex, transform, p, endVertex));
    }
}
