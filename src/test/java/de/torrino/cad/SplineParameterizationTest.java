/*
 * Fits a cubic spline through four points using chord-length parameterization and checks how many
 * control points it yields.
 */
package de.torrino.cad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import unnamed.Point3;
import unnamed.Point3Impl;

class SplineParameterizationTest
{
    @Test
    void fitsFourPointsWithACubicSpline()
    {
        final List<Point3> points = List.of(new Point3Impl(0, 2, 0), new Point3Impl(3, 1, 0),
                                            new Point3Impl(4, 1, 0), new Point3Impl(6, 2, 0));
        // Four fit points must give exactly six control points.
        assertEquals(6, SplineParameterization.Chord.fitSpline(points).controlPoints().size());
    }
}
