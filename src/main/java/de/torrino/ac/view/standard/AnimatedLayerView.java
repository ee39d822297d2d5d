package de.torrino.ac.view.standard;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Layer;
import de.torrino.drawing.model.DisplayMode;
import de.torrino.ac.view.View;
import de.torrino.ac.view.standard.spatial.SpatialCanvas;
import de.torrino.util.ImageUtils;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AnimatedLayerView extends ComponentView {

    public final static long DEFAULT_ANIMATION_DURATION =
            ImageUtils.getLong("dxf.view.layer.animation.duration", 500);

    private ColorPalette palette;
    private Color backgroundColor;
    private Color monochromeColor;
    private final List<ColorListener> colorListeners = new LinkedList<>();
    /**
     * Starts high so no animation starts until animate has reported a real frame time.
     */
    private long currentTime = Integer.MAX_VALUE;
    private long animationTime = DEFAULT_ANIMATION_DURATION;
    private ViewSettings settings;
    private DisplayMode displayMode = DisplayMode.DEFAULT_RULE;
    private boolean gridMode;
    /**
     * Kept so the eight registered listeners can be referred to later; indices follow the order of
     * registration below.
     */
    private final PropertyChangeListener[] settingListeners = new PropertyChangeListener[8];

	// ------------ Layer related ----------------

	private final Map<Layer, AnimatedLayer> animatedLayers = new HashMap<>();

	public AnimatedLayerView(View ahost, ViewSettings settings) {
		super(ahost);
		this.settings = settings;
        if (settings != null) {
            setBackgroundColor(settings.getBackgroundColor());
            setMonochrome(settings.isMonochrome());

            setScale(settings.getDrawableSkipSize());
            setMargin(settings.getTextSkipHeight());
            setAnimationTime(settings.getAnimationTimeLimit());

	        if (settings.isUsingLineWeight()) {
	            // Settings give the scale in percent, so 100 becomes 1.0.
	            setReferenceScale(settings.getLineWeightFactor() * 0.01);
	        }

            settings.addListener("View_BackgroundColor",
                settingListeners[0] = evt -> setBackgroundColor((Color) evt.getNewValue()),
                true);
            settings.addListener("View_SkipDrawSize",
                settingListeners[1] = evt -> setScale(((Number) evt.getNewValue()).doubleValue()),
                true);
            settings.addListener("View_SkipTextHeight",
                settingListeners[2] = evt -> setMargin(((Number) evt.getNewValue()).doubleValue()),
                true);
            settings.addListener("View_InvertWheel",
                settingListeners[3] = evt -> getController().setInvertWheel((Boolean) evt.getNewValue()),
                true);
            settings.addListener("View_UsingLineWeight",
                settingListeners[4] = evt -> {
		            if ((Boolean) evt.getNewValue()) {
			            setReferenceScale(settings.getLineWeightFactor() * 0.01);
		            } else {
			            // Negative infinity is used as the scale when line weights are off.
			            setReferenceScale(Double.NEGATIVE_INFINITY);
		            }
	            },
                true);
            settings.addListener("View_ModelLineWeightFactor",
                settingListeners[5] = evt -> {
		            if (settings.isUsingLineWeight()) {
			            setReferenceScale((Double) evt.getNewValue() * 0.01);
		            } else {
			            setReferenceScale(Double.NEGATIVE_INFINITY);
		            }
	            },
                true);
            settings.addListener("View_MaxAnimationTime",
                settingListeners[6] = evt -> setAnimationTime((Long) evt.getNewValue()),
                true);
            settings.addListener("View_Monochrome",
                settingListeners[7] = evt -> setMonochrome((Boolean) evt.getNewValue()),
                true);
        }
	}

	@Override
	public Object getProperty(String key, Object def) {
		if ("Draw.Monochrome".equals(key)) {
			return monochromeColor;
		}
		// Other keys are passed on together with their default argument.
		return super.getProperty(key, def);
	}

	public void setMonochrome(boolean monochrome) {
        if (monochrome) {
            // The monochrome color follows isDark, which requires a background color to be set
            // first.
            monochromeColor = isDark() ? Color.black : Color.white;
        } else {
            monochromeColor = null;
        }
		refreshView();
	}

	/**
	 * {@inheritDoc}
	 *
	 * This implementation returns the animated color if the layer is
	 * currently animated, otherwise a color from the palette
	 * associated with the current background color.
	 *
	 * @see #getColor(AciColor) for the actual implementation.
	 * @param color color to transform
	 * @return the true color
	 */
	@Override
	public Color getColor(AciColor color, DbRecord context) {
		if (!animatedLayers.isEmpty()) {
			AnimatedLayer al = animatedLayers.get(context);
			if (al != null) {
				return al.getColor(color);
			}
		}
		return getColor(color);
	}

	/**
	 * Returns a color from the color palette associated with the current
	 * background color. This is implemented here so subclasses
	 * may use this method independent on the palette implementations.
	 *
	 * @param color color to transform
	 * @return the true color
	 */
	public Color getColor(AciColor color) {
		// A palette exists only after a background color was set; calling this earlier fails.
		return monochromeColor != null ? monochromeColor : palette.toAwtColor(color);
	}

	/**
	 * Returns the current display mode.
	 *
	 * @return the current display mode.
	 */
	@Override
	public DisplayMode getVisibilityRule() {
		return displayMode;
	}

	/**
	 * Returns the color the design is drawn against: the background.
	 *
	 * @return the background color
	 */
	@Override
	public Color getBaseColor() {
		return getBackgroundColor();
	}

	/**
	 * Sets the rule which marks entities visible or invisible on top of the design.
	 *
	 * @param displayMode the new rule
	 */
	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		refreshView();
	}

	/**
	 * Sets whether the view shows its grid.
	 *
	 * @param gridMode true to show the grid
	 */
	public void setGridMode(boolean gridMode) {
		this.gridMode = gridMode;
	}

	public ViewSettings getSettings() {return settings;}

	/**
	 * Returns the canvas that handles the mouse for this view.
	 */
	public abstract SpatialCanvas getController();

	@Override
	public abstract Component createComponent();

	// ------------ Background related ----------------

	/**
	 * Sets a new background color. If the old and the new color are
	 * not equal, the new color is applied.
	 *
	 * @param color the new background color.
	 */
	public void setBackgroundColor(Color color) {
		// Null and equal colors are ignored, so listeners fire only on real changes.
		if (color != null && !color.equals(backgroundColor)) {
			final boolean dark = ImageUtils.brightness(color) > 0.5f;
			backgroundColor = color;
            palette = ColorPalette.fromColor(backgroundColor);
            // Recomputes the monochrome color for the new background while keeping monochrome on
            // or off.
            setMonochrome(monochromeColor != null);
			notifyColorListeners(color, dark);
			refreshView();
		}
	}

	/**
	 * Returns whether the current background color is dark.
	 *
	 * @return whether the current background color is dark.
	 */
	public boolean isDark() {
		return ImageUtils.brightness(backgroundColor) > 0.5f;
	}

	/**
	 * Returns the background color.
	 *
	 * @return the background color.
	 */
	@Override
	public Color getBackgroundColor() {
		return backgroundColor;
	}

	@Override
	public void addColorListener(ColorListener cl) {
		if (!colorListeners.contains(cl)) {
			colorListeners.add(cl);
		}
	}

	private void notifyColorListeners(Color backgroundColor, boolean dark) {
		for (ColorListener cl : colorListeners) {
			cl.colorChanged(this, backgroundColor, dark);
		}
	}

	// ------------ Layer List related ----------------

	@Override
	public void onVisibilityChanged(View ahost, Layer layer, Layer.LayerAppearance appearance) {
		// Animates only when a frame is clearly shorter than the animation: with 500 ms, frames
		// under 100 ms qualify; frame times below 20 ms count as 20.
		if (Math.max(currentTime, 20) * 5 < animationTime) {
			animateLayer(layer, appearance);
		}
		refreshView();
	}

	/**
	 * Creates an animation of the layer.
	 *
	 * @param layer the layer to be changed
	 * @param appearance the new appearance
	 */
	private void animateLayer(Layer layer, Layer.LayerAppearance appearance) {
		// No animation unless the layer is switched on or off.
		if (layer.getVisibility().isVisible() == appearance.isVisible()) {
			return;
		}
		AnimatedLayer old = animatedLayers.get(layer);
		AnimatedLayer al;
		if (old != null) {
			// Replacing a running animation keeps its elapsed time so the fade continues without
			// jumping back.
			al = new AnimatedLayer(layer, appearance, old.getElapsed());
		} else {
			al = new AnimatedLayer(layer, appearance);
		}
		animatedLayers.put(layer, al);
	}

	public void onRenderStart(OverlayRenderer rd) {
	}

	/**
	 * Animates all layers. Removes finished layers from {@link #animatedLayers}.
	 */
	public void onRenderEnd(OverlayRenderer rd, long t) {
		currentTime = t;
		if (!animatedLayers.isEmpty()) {
			// The step is at least 5, e.g. t = 2 gives dt = 7 and t = 30 gives dt = 60.
			long dt = t + Math.max(5, t);
			// Iterates over a copy because finished layers are removed from the map during the
			// loop.
			for (AnimatedLayer al : new ArrayList<>(animatedLayers.values())) {
				if (al.advance(dt)) {
					animatedLayers.remove(al.getLayer());
				}
			}
			refreshView();
		}
	}

	@Override
	public Layer.LayerAppearance resolve(Layer layer) {
		AnimatedLayer al = animatedLayers.get(layer);
		// While animating, the target appearance is reported so callers see the final state.
		return al != null ? al.target : super.resolve(layer);
	}

	public void setAnimationTime(long animationTime) {
		// Negative durations are clamped to zero.
		if (animationTime < 0) {
			animationTime = 0;
		}
		this.animationTime = animationTime;
	}

	private class AnimatedLayer {
		private final Layer layer;
		private final Layer.LayerAppearance source;
		private final Layer.LayerAppearance target;
		private int elapsed = 0;
		private float ratio;
		private final Map<Integer,Color> colorCache = new HashMap<>();

		public AnimatedLayer(Layer layer, Layer.LayerAppearance target) {
			this.layer = layer;
			this.source = layer.getVisibility();
			this.target = target;
			updateColors();
		}

		public AnimatedLayer(Layer layer, Layer.LayerAppearance target, int elapsed) {
			this.layer = layer;
			this.source = layer.getVisibility();
			this.target = target;
			this.elapsed = elapsed;
			updateColors();
		}

		private void updateColors() {
			// New colors for all entries
			if (source.isVisible()) {
				// Ratio runs 0 to 1 over the animation time: with 500 ms and 250 elapsed it is
				// 0.5, reversed when the source layer is off; a zero time gives NaN.
				ratio = (float)Math.min(elapsed, animationTime) / animationTime;
			} else {
				ratio = (float)(animationTime - Math.min(elapsed, animationTime)) / animationTime;
			}
			Color bg = getBackgroundColor();
			// Only colors already cached are blended again; new ones are created in getColor.
			for (Map.Entry<Integer, Color> entry : colorCache.entrySet()) {
				int rgb = entry.getKey();
				entry.setValue(new Color(
						(int) (bg.getRed() * (1 - ratio) + AciColor.redOf(rgb) * ratio),
						(int) (bg.getGreen() * (1 - ratio) + AciColor.greenOf(rgb) * ratio),
						(int) (bg.getBlue() * (1 - ratio) + AciColor.blueOf(rgb) * ratio),
						AciColor.alphaOf(rgb)
				));
			}
		}

		public int getElapsed() {
			return elapsed;
		}

		public boolean advance(long dt) {
			elapsed += dt;
			if (elapsed >= animationTime) {
				return true;
			} else {
				updateColors();
				return false;
			}
		}

		public Color getColor(AciColor color) {
			final Color baseColor = AnimatedLayerView.this.getColor(color);
			// The cache key combines the alpha and RGB of the base color.
			Integer rgb = baseColor.getAlpha() << 24 | baseColor.getRGB();
			Color c = colorCache.get(rgb);
			if (c == null) {
				Color bg = getBackgroundColor();
				// Linear blend from the background to the base color by ratio, keeping the base
				// alpha.
				c = new Color(
						(int) (baseColor.getRed() * ratio + bg.getRed() * (1 - ratio)),
						(int) (baseColor.getGreen() * ratio + bg.getGreen() * (1 - ratio)),
						(int) (baseColor.getBlue() * ratio + bg.getBlue() * (1 - ratio)),
						baseColor.getAlpha()
				);
				colorCache.put(rgb, c);
			}
			return c;
		}

		public Layer getLayer() {
			return layer;
		}
	}

}
