package de.torrino.ac.database;

import unnamed.Point23;

/**
 * Joins Point23 and Point3D and declares no members of its own.
 */
public interface ScalablePoint3D extends Point23, Point3D {
}
