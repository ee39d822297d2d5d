/*
 * Holds a radius and an optional clip box, both normalized on construction.
 */
package de.torrino.ac.model.standard.spatial;

import unnamed.Bounds3D;

public class SpatialSettings {
    private final double radius;
    private final Bounds3D clip;

    public SpatialSettings(double radius, Bounds3D clip) {
        // Zero, negative and NaN radii become 0, so -2 gives 0; a null or invalid clip becomes
        // null.
        this.radius = radius > 0 ? radius : 0;
        this.clip = clip != null && clip.isValid() ? clip : null;
    }

    public SpatialSettings(double radius) {
        this(radius, null);
    }

    public SpatialSettings(Bounds3D clip) {
        this(0, clip);
    }

    public double getRadius() {
        return radius;
    }

    public Bounds3D getClip() {
        return clip;
    }
}
