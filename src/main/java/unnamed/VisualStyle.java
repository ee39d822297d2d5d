package unnamed;

/**
 * Visual style values. fromCode passes the cached values() array, which is in declaration order,
 * to ElementAccess.getOrDefault with defaultValue as fallback, so reordering or inserting
 * constants changes how codes map.
 */
public enum VisualStyle {
  Flat,
  FlatWithEdges,
  Gouraud,
  GouraudWithEdges,
  Wireframe2D,
  Wireframe3D,
  Hidden,
  Basic,
  Realistic,
  Conceptual,
  Custom,
  Dim,
  Brighten,
  Thicken,
  LinePattern,
  FacePattern,
  ColorChange,
  FaceOnly,
  EdgeOnly,
  DisplayOnly,
  JitterOff,
  OverhangOff,
  EdgeColorOff,
  ShadesOfGray,
  Sketchy,
  XRay,
  ShadedWithEdges,
  Shaded,
  ByViewport,
  ByLayer,
  ByBlock,
  Empty;

  private static final VisualStyle[] VALUES = values();

  public static VisualStyle fromCode(int code, VisualStyle defaultValue) {
    return ElementAccess.getOrDefault(VALUES, code, defaultValue);
  }
}
