/*
 * Checks LoopMapping, which turns loops of trimming curves in a surface's unit parameter square
 * into a region. A clockwise closed loop on its own becomes a hole. An open curve is closed along
 * the square's border with the region on its left. The test also expects each curve start in a
 * loop to become a Predefined node.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class LoopMappingTest {
    /** A flat surface over the unit square of parameters. */
    private static final TrimmedSurface<?, ?, ?> SQUARE = new TrimmedSurface<>(
            BasisFactory.NONRATIONAL_3D.newControlMesh(ListLike.of(
                    Point3.of(0, 0, 0), Point3.of(0, 1, 0), Point3.of(1, 0, 0), Point3.of(1, 1, 0)), 2),
            KnotVector.createLinear(2), KnotVector.createLinear(2));

    /**
     * Builds a closed loop of straight curves, one from each point to the next, with the last
     * curve returning to the first point. The position i is passed along with each curve.
     */
    private static List<MapCurveProvider> polygon(PlanePoint... points) {
        final List<MapCurveProvider> loop = new ArrayList<>();
        for (int i = 0; i < points.length; i++) {
            loop.add(MapCurveProvider.create(null, CurveBase.createLine(points[i], points[(i + 1) % points.length]), i));
        }
        return loop;
    }

    @Test
    void aClockwiseLoopAloneIsAHoleInTheDomain() {
        // Going (.25,.25) up to (.25,.75), then right, then down runs clockwise when x grows
        // rightward and y grows upward.
        final LoopMapping<?, ?, ?> model = new LoopMapping<>(SQUARE, List.of(polygon(new TrimPoint(.25, .25),
                new TrimPoint(.25, .75), new TrimPoint(.75, .75), new TrimPoint(.75, .25))), 0, true, Tolerance.of(1e-6), true);
        final Shape region = model.build();
        // The result has two boundary contours, the outer square and the hole, so the centre
        // (.5,.5) is outside the region while (.1,.1) is inside.
        assertEquals(2, model.getBoundaryContours().size());
        assertFalse(region.contains(.5, .5));
        assertTrue(region.contains(.1, .1));
    }

    @Test
    void anOpenLoopIsClosedAlongTheBorderKeepingTheRegionOnItsLeft() {
        // Heading west across the square, the region lies south of the line.
        final List<MapCurveProvider> cut = List.of(MapCurveProvider.create(null,
                CurveBase.createLine(new TrimPoint(1, .5), new TrimPoint(0, .5)), 0));
        final LoopMapping<?, ?, ?> model = new LoopMapping<>(SQUARE, List.of(cut), 0, true, Tolerance.of(1e-6), true);
        final Shape region = model.build();
        // The single open cut is closed into one patched loop, leaving the lower half inside:
        // (.5,.25) is in and (.5,.75) is out.
        assertEquals(1, model.getPatchedLoops().size());
        assertTrue(region.contains(.5, .25));
        assertFalse(region.contains(.5, .75));
    }

    @Test
    void everyCurveStartIsAPredefinedNode() {
        // Four points give four curves, so the first original loop should hold four Predefined
        // nodes.
        final LoopMapping<?, ?, ?> model = new LoopMapping<>(SQUARE, List.of(polygon(new TrimPoint(.25, .25),
                new TrimPoint(.75, .25), new TrimPoint(.75, .75), new TrimPoint(.25, .75))), 0, true, Tolerance.of(1e-6), true);
        int predefined = 0;
        for (LoopMapping.Branch branch : model.getOriginalLoops().first()) {
            if (branch.getNode().getKind() == LoopMapping.NodeKind.Predefined) {
                predefined++;
            }
        }
        assertEquals(4, predefined);
    }
}
