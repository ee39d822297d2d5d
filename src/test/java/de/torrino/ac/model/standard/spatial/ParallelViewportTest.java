package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.Vector3;

class ParallelViewportTest
{
    @Test
    void viewCentreAndEdgesLandOnTheViewRectangle()
    {
        // A view 10 wide onto the rectangle (10, 20, 100, 50), whose centre is (60, 45).
        final Transform view = new ParallelViewport(new Rectangle2D.Double(10, 20, 100, 50), 10, Transform.IDENTITY)
                .getViewTransform();
        assertPoint(60, 45, view.map(0, 0));
        assertPoint(110, 45, view.map(5, 0));
        // y grows downwards on the target, so the view's top edge lands on the rectangle's top.
        assertPoint(60, 20, view.map(0, 2.5));
    }

    @Test
    void drawsAPathOfOnePointAsADotThatPickFinds()
    {
        // The view centre, where the point lies, lands on (60, 45).
        final RectangleHitTester pick = new RectangleHitTester(new Rectangle2D.Double(58, 43, 4, 4));
        new ParallelViewport(pick, new Rectangle2D.Double(10, 20, 100, 50), 10, Transform.IDENTITY)
                .drawPoints(PolylineCurve.of(List.of(Point3.of(0, 0, 0)), false), Color.WHITE, 0);
        assertTrue(pick.isHit());
    }

    @Test
    void pickFindsALineBehindItsBasePointButNotARay()
    {
        // Model x = -3 lands on x = 30 of the target, behind the base point at the view centre.
        final RectangleHitTester pick = new RectangleHitTester(new Rectangle2D.Double(28, 43, 4, 4));
        final DepthViewport view = new DepthViewport(pick, new Rectangle2D.Double(10, 20, 100, 50), 10, Transform.IDENTITY);
        view.drawEdge(Point3.of(0, 0, 0), new Vector3(1, 0, 0), false, Color.WHITE, 0);
        assertFalse(pick.isHit());
        view.drawEdge(Point3.of(0, 0, 0), new Vector3(1, 0, 0), true, Color.WHITE, 0);
        assertTrue(pick.isHit());
    }

    private static void assertPoint(double x, double y, Point3 p)
    {
        assertEquals(x, p.getX(), 1e-9);
        assertEquals(y, p.getY(), 1e-9);
    }
}
