/*
 * Checks that copying a non-polyline boundary does not share its edge list. An edge added to the
 * compound after the copy is made leaves the copy empty.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.database.Hatch;
import de.torrino.util.Iterables;
import org.junit.jupiter.api.Test;
import unnamed.MutablePoint;

import static org.junit.jupiter.api.Assertions.assertTrue;

class HatchPatternContextTest {
    @Test
    void copiedNonPolylineBoundaryKeepsItsOwnEdges() {
        final Hatch.CompoundBoundary compound = new Hatch.CompoundBoundary(Iterables.fromCode(0, Hatch.BoundaryFlag.class));
        final HatchPatternContext.HatchBoundary copy = new HatchPatternContext.NonPolylineBoundary(compound).copyWith(null);
        compound.getEdges().add(new Hatch.CompoundBoundary.LineEdge(new MutablePoint(), new MutablePoint()));
        assertTrue(copy.isEmptyBoundary());
    }
}
