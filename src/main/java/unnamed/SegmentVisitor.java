/*
 * Visitor with one callback for each of the three segment kinds.
 */
package unnamed;

public interface SegmentVisitor
{
    void visitLinear(LineSegment p);

    void visitQuadratic(QuadSolver t);

    void visitCubic(CubicSegment k);
}
