/*
 * Keeps transforms saved during painting, keyed by integer id, which SaveTransformOp fills and
 * SetTransformOp reads back.
 */
package unnamed;

import java.awt.geom.AffineTransform;
import java.util.HashMap;
import java.util.Map;

/**
 * A registry for transformations.
 */
public class TransformRegistry {
    private final Map<Integer, AffineTransform> transforms = new HashMap<>();

    public void register(int id, AffineTransform transform) {
        this.transforms.put(id, transform);
    }

    public AffineTransform get(int id) {
        AffineTransform transform = this.transforms.get(id);
        // A missing id and an id registered with a null transform both reach this check and throw.
        if (transform == null) {
            throw new RuntimeException("Unknown transformation ID " + id + "!");
        }
        return transform;
    }
}
