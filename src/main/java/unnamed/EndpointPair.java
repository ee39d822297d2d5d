package unnamed;

/**
 * Contains a pair of Points3D for start and end point
 */
public class EndpointPair
{
    /**
     * Both points are stored as given, without null checks.
     */
    private final Point3D start;
    private final Point3D end;

    public EndpointPair(Point3D start, Point3D end)
    {
        this.start = start;
        this.end = end;
    }

    public Point3D getStart()
    {
        return start;
    }

    public Point3D getEnd()
    {
        return end;
    }
}
