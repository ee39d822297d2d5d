/*
 * Joins Point3 and Point3D into one type without adding members.
 */
package de.torrino.ac.database;

import unnamed.Point3;

public interface MovablePoint3D extends Point3, Point3D {
}
