/*
 * Checks that after a plain resolve of a labeled spatial holding a two-point line, resolving the
 * same spatial again through the same cache with SpatialSettings(10) gives null.
 */
package de.torrino.ac.model.standard.spatial;

import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import de.torrino.ac.database.LineTypeRef;

import unnamed.Transform;

class SpatialCacheTest
{
    @Test
    void resolveWithSettingsAppliesThemAfterAPlainResolve()
    {
        final PointNode line = new PointNode(2);
        line.addPoint(0, 0, 0);
        line.addPoint(1, 0, 0);
        final LabeledSpatial labeled = new LabeledSpatial("A", "B", Transform.IDENTITY, 1);
        labeled.add(line);
        final SpatialCache cache = new SpatialCache();
        cache.resolve(labeled, null, LineTypeRef.CONTINUOUS_REF, Transform.IDENTITY);
        assertNull(cache.resolve(labeled, null, LineTypeRef.CONTINUOUS_REF, Transform.IDENTITY, new SpatialSettings(10)));
    }
}
