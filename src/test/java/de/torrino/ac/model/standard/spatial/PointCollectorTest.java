/*
 * Checks that the bounds PointCollector gathers from a drawn path reach every vertex.
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.Point3;
import unnamed.Polylines;

class PointCollectorTest
{
    @Test
    void boundsOfAPathHoldEveryVertex()
    {
        final PointCollector collector = new PointCollector();
        collector.drawPoints(Polylines.fromList(List.of(Point3.of(0, 0, 0), Point3.of(10, 5, 0), Point3.of(4, 8, 0)), false), Color.BLACK, 1);
        // The maximum is taken per coordinate: x = 10 from (10, 5, 0) and y = 8 from (4, 8, 0), a
        // point that is not itself a vertex.
        assertEquals(Point3.of(10, 8, 0), collector.getPoints().getMax());
    }
}
