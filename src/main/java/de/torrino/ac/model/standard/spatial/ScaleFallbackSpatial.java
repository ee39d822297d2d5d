package de.torrino.ac.model.standard.spatial;

import de.torrino.drawing.model.ModelContext;
import de.torrino.drawing.model.ModelWrapper;

/**
 * A wrapper spatial providing a fall-back value for annotation scale.
 */
public class ScaleFallbackSpatial extends MappedElement {

  /**
   * Create a wrapper spatial.
   *
   * @param wrapped  the wrapped spatial
   * @param fallback the fall-back value
   */
  public ScaleFallbackSpatial(SpatialElement wrapped, boolean fallback) {
    // Every context passed to the wrapped spatial answers the fallback attribute with the given
    // flag; all other attributes come from the original context.
    super(wrapped, context -> withScaleFallback(context, fallback));
  }

  /**
   * Provide a model context with a fall-back scale.
   *
   * @param context  the original model context
   * @param fallback the fall-back value
   * @return the wrapped model context
   */
  private static ModelContext withScaleFallback(ModelContext context, boolean fallback) {
    // Only the exact name Annotation.Scale.Fallback is overridden; the default argument is ignored
    // for it.
    return new ModelWrapper(context) {
      @Override
      public Object getProperty(String name, Object dflt) {
        if ("Annotation.Scale.Fallback".equals(name))
          return fallback;
        else
          return super.getProperty(name, dflt);
      }
    };
  }
}
