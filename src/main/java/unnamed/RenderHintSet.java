/*
 * Records which of five rendering hints on a Graphics2D differ from their quality values, so they
 * can be switched and switched back. Each hintTable entry pairs a key with the value assumed when
 * the hint is unset and with the quality value. capture builds a RenderHintSet whose apply puts
 * back the captured values and whose restore sets the quality values. applyDefaults sets all five
 * hints to their quality values directly.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

/**
 * The render hint set.
 */
public class RenderHintSet implements HintApplier {
  private final Map<RenderingHints.Key, Object> appliedHints;
  private final Map<RenderingHints.Key, Object> previousHints;

  public RenderHintSet(Map<RenderingHints.Key, Object> appliedHints, Map<RenderingHints.Key, Object> previousHints) {
    // Both maps are copied, so later changes to the caller's maps do not affect this set.
    this.appliedHints = new HashMap<>(appliedHints);
    this.previousHints = new HashMap<>(previousHints);
  }

  @Override
  public void restore(Graphics2D g) {
    g.addRenderingHints(previousHints);
  }

  @Override
  public void apply(Graphics2D g) {
    g.addRenderingHints(appliedHints);
  }

  //==========================================================================
  // Static Methods
  //==========================================================================

  /**
   * Captures those hints of the given graphics which differ from the quality settings.
   */
  public static HintApplier capture(Graphics2D g) {
    final Map<RenderingHints.Key, Object> applied = new HashMap<>();
    final Map<RenderingHints.Key, Object> restore = new HashMap<>();

    for (final HintEntry hints : hintTable) {
      Object hint = g.getRenderingHint(hints.key);
      // An unset hint counts as its first value, so a missing antialiasing hint is treated as
      // VALUE_ANTIALIAS_OFF.
      if (hint == null) hint = hints.firstValue;
      // Example: with antialiasing off, applied gets KEY_ANTIALIASING mapped to OFF and restore
      // gets it mapped to ON.
      if (!hints.secondValue.equals(hint)) {
        applied.put(hints.key, hint);
        restore.put(hints.key, hints.secondValue);
      }
    }

    // Both maps are filled together, so NONE is returned exactly when every hint already has its
    // quality value.
    return restore.isEmpty() || applied.isEmpty() ? NONE : new RenderHintSet(applied, restore);
  }

  public static void applyDefaults(Graphics2D g) {
    for (final HintEntry hints : hintTable) {
      g.setRenderingHint(hints.key, hints.secondValue);
    }
  }

  private static class HintEntry {
    final RenderingHints.Key key;
    final Object firstValue, secondValue;

    public HintEntry(RenderingHints.Key key, Object firstValue, Object secondValue) {
      this.key = key;
      this.firstValue = firstValue;
      this.secondValue = secondValue;
    }
  }

  private static final HintEntry[] hintTable = new HintEntry[]{
      new HintEntry(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED, RenderingHints.VALUE_RENDER_QUALITY),
      new HintEntry(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF, RenderingHints.VALUE_ANTIALIAS_ON),
      new HintEntry(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE, RenderingHints.VALUE_STROKE_PURE),
      new HintEntry(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_SPEED, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY),
      new HintEntry(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED, RenderingHints.VALUE_COLOR_RENDER_QUALITY)
  };

}
