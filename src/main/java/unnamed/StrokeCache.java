/*
 * Hands out AWT strokes by line width, building each positive width once with the cap, join and
 * miter limit fixed at construction, then returning the same instance for that width afterwards.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

public class StrokeCache {
  private static final Stroke defaultStroke = new BasicStroke(0);

  private final Map<Double, Stroke> strokeCache = new HashMap<>();

  private final int endCap;
  private final int lineJoin;
  private final float miterLimit;

  public StrokeCache(int endCap, int lineJoin, float miterLimit) {
    this.endCap = endCap;
    this.lineJoin = lineJoin;
    this.miterLimit = miterLimit;
  }

  public StrokeCache(int endCap, int lineJoin) {
    // Defaults the miter limit to 4.
    this(endCap, lineJoin, 4.f);
  }

  public StrokeCache() {
    this(BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
  }


  public Stroke strokeForWidth(double w) {
    // Zero and negative widths all get the shared zero-width stroke and are never stored in the
    // map.
    if (w <= 0) return defaultStroke;

    final Double key = w;
    Stroke s = strokeCache.get(key);
    if (s == null) {
      s = new BasicStroke((float)w, endCap, lineJoin, miterLimit);
      strokeCache.put(key, s);
    }
    return s;
  }
}
