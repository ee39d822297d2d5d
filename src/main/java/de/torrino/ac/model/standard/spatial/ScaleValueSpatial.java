package de.torrino.ac.model.standard.spatial;

import de.torrino.drawing.model.ModelContext;
import de.torrino.drawing.model.ModelWrapper;

/**
 * A wrapper spatial providing a value for annotation scale.
 */
public class ScaleValueSpatial extends MappedElement {

  /**
   * Create a wrapper spatial.
   *
   * @param wrapped the wrapped spatial
   * @param scale   the scale value
   */
  public ScaleValueSpatial(SpatialElement wrapped, String scale) {
    // Every context passed to the wrapped spatial answers the scale value attribute with the given
    // string, which may be null.
    super(wrapped, context -> withScaleValue(context, scale));
  }

  /**
   * Provide a model context with a scale value.
   *
   * @param context the original model context
   * @param scale   the scale value
   * @return the wrapped model context
   */
  private static ModelContext withScaleValue(ModelContext context, String scale) {
    return new ModelWrapper(context) {
      @Override
      public Object getProperty(String name, Object dflt) {
        // Only the exact name Annotation.Scale.Value is overridden; the default argument is
        // ignored for it.
        if ("Annotation.Scale.Value".equals(name))
          return scale;
        else
          return super.getProperty(name, dflt);
      }
    };
  }
}
