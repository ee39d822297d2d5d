/*
 * Checks that a scaling transform changes a point in place, reports the product of its factors as
 * determinant and composes with a translation.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ScalingTransformTest {
    @Test
    void scalesPointsInPlaceAndComposesAsAMatrix() {
        final Transform scaling = new ScalingTransform(2, 3, 4);
        final Point3D point = new Point3D(1, 1, 1);
        scaling.transformPoint3DInPlace(point);
        assertEquals(2.0, point.x);
        assertEquals(3.0, point.y);
        assertEquals(4.0, point.z);
        // 2 * 3 * 4 = 24.
        assertEquals(24.0, scaling.getDeterminant());
        final Transform product = scaling.concatenate(Transform.translation(1, 0, 0));
        // The translation's x offset 1 comes out scaled by 2, so the product applies the
        // translation first and the scaling after it.
        assertEquals(2.0, product.getM03());
    }
}
