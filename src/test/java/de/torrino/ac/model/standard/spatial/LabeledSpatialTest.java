/*
 * Checks that a copy made from an empty list of parts has level 0, not the level 4 the original
 * was built with.
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class LabeledSpatialTest
{
    @Test
    void copyTakesTheLevelOfItsParts()
    {
        final LabeledSpatial copy = (LabeledSpatial) new LabeledSpatial(4, "A", "B").copyWith(List.of());
        assertEquals(0, copy.getLevel());
    }
}
