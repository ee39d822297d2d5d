package de.torrino.ac.database;

import unnamed.PlanePoint;

/**
 * Joins PlanePoint and Point3D and declares no members of its own.
 */
public interface ScalablePoint3D extends PlanePoint, Point3D {
}
