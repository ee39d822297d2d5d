/*
 * Four shading modes combining faces and edges; fromCode looks a short code up by declaration
 * order in the cached VALUES, passing a default.
 */
package de.torrino.ac.database;

import unnamed.ElementAccess;

/**
 * Shading mode.
 */
public enum ShadingMode {
  ShadeFacesAndEdges,
  ShadeFacesNoEdges,
  ShadeEdgesNoFaces,
  FlatFacesNoEdges

  ;

  private static final ShadingMode[] VALUES = values();

  public static ShadingMode fromCode(short code, ShadingMode defaultMode) {
    return ElementAccess.getOrDefault(VALUES, code, defaultMode);
  }

}
