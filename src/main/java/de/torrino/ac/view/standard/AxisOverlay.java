/*
 * Draws a small axis indicator into one corner of the view: a translucent 80-pixel disc, the three
 * unit axes taken through the viewport's view transform as lines, and x, y and z labels whose font
 * size follows each axis end's depth. Labels of axes whose end has negative z are painted before
 * the lines and the rest after, so the lines cover the far labels and the near labels stay on top.
 * Axis and label colors swap between black and white when an AnimatedLayerView reports a
 * background change.
 */
package de.torrino.ac.view.standard;

import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.view.OverlayPainter;
import de.torrino.ac.view.ReductionPolicy;
import de.torrino.ac.view.ViewportHolder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import unnamed.MutableVector3D;
import unnamed.Transform;

/**
 * Renders an overlay with axis marks.
 */
@SuppressWarnings("UnusedDeclaration")
public class AxisOverlay implements OverlayPainter, ReductionPolicy, ColorListener {

	//------------------ Fonts ---------------------------

	private static final Font[] FONTS = {
			                                    new Font("SansSerif", Font.PLAIN, 9),
			                                    new Font("SansSerif", Font.PLAIN, 10),
			                                    new Font("SansSerif", Font.PLAIN, 11)
	                                    };

	//------------------ View Parameters -----------------
	private final ViewportHolder viewportHolder;
	private final Presenter presenter;
	private boolean visible = true;
	private int position = 5;
	private Color axisColor = Color.red;
	private Color contrastColor = Color.white;

	public AxisOverlay(Presenter host, ViewportHolder viewportHolder) {
		this.presenter = host;
		this.viewportHolder = viewportHolder;
		ModelContext model = host.getViewContext();
		// Only an AnimatedLayerView context reports background changes, so only then does the
		// overlay register and take on the current background colors right away.
		if (model instanceof AnimatedLayerView) {
			AnimatedLayerView alv = (AnimatedLayerView)model;
			alv.addColorListener(this);
			colorChanged(alv, alv.getBackgroundColor(), alv.isDark());
		}
	}

	public AxisOverlay(Presenter host, ViewportHolder viewportHolder, AnimatedLayerView model) {
		this(host, viewportHolder);
		// addColorListener skips a listener it already holds, so when model is also the host's
		// context, only one registration remains.
		model.addColorListener(this);
	}

	/**
	 * Positions the axis.
	 *
	 * @param pos one of 5, 6, 9 or 10 (bit 8 selects the right, bit 1 the bottom side)
	 */
	public void setPosition(int pos) {
		switch (pos) {
			case 5:
			case 6:
			case 9:
			case 10:
				break;
			default:
				throw new IllegalArgumentException("Wrong argument: pos=" + pos);
		}
		if (pos != position) {
			position = pos;
			if (visible) {
				// A hidden overlay paints nothing, so a move is only invalidated while it is
				// visible.
				presenter.invalidate();
			}
		}
	}

	/**
	 * Shows or hides the axis.
	 *
	 * @param visible whether to show the axis
	 */
	public void setVisible(boolean visible) {
		if (this.visible != visible) {
			this.visible = visible;
			presenter.repaint();
		}
	}

	@Override
	public void paintOverlay(Graphics g, Dimension clip, boolean antialiased) {
		// The disc is 80 pixels wide, so a clip of 80 or less in either direction gets no overlay.
		if (!visible || clip.height <= 80 || clip.width <= 80) {
			return;
		}
		// Center of the axis circle, placed in the selected corner
		final int dx =
				(position & 8) != 0 ? clip.width - 40 - 5 - 1 : 45;
		final int dy =
			        (position & 1) != 0 ? clip.height - 40 - 5 - 1 : 45;
		Graphics pg = g.create();
		pg.translate(dx, dy);
		pg.setClip(-40, -40, 80, 80);
		// The disc takes the inverse of the label color at half alpha, so the labels contrast with
		// it.
		pg.setColor(new Color(
				1.0f - contrastColor.getRed()/255f,
				1.0f - contrastColor.getGreen()/255f,
				1.0f - contrastColor.getBlue()/255f,
				0.5f
		));
		pg.fillOval(-40, -40, 80, 80);

		// Step 1 - contrast
		Transform trans = viewportHolder.getViewTransform();
		MutableVector3D xA = new MutableVector3D(1.0, 0.0, 0.0);
		MutableVector3D yA = new MutableVector3D(0.0, 1.0, 0.0);
		MutableVector3D zA = new MutableVector3D(0.0, 0.0, 1.0);
		trans.apply(xA);
		trans.apply(yA);
		trans.apply(zA);

		pg.setColor(contrastColor);
		if (xA.z < -0.0010000000000000009) {
			drawLabel(pg, 'x', xA);
		}
		if (yA.z < -0.0010000000000000009) {
			drawLabel(pg, 'y', yA);
		}
		if (zA.z < -0.0010000000000000009) {
			drawLabel(pg, 'z', zA);
		}

		// Step 2 - axes
		pg.setColor(axisColor);
		drawAxis(pg, xA);
		drawAxis(pg, yA);
		drawAxis(pg, zA);

		// Step 3 - contrast
		pg.setColor(contrastColor);
		if (xA.z >= -0.001) {
			drawLabel(pg, 'x', xA);
		}
		if (yA.z >= -0.001) {
			drawLabel(pg, 'y', yA);
		}
		if (zA.z >= -0.001) {
			drawLabel(pg, 'z', zA);
		}
		pg.dispose();
	}

	private static void drawLabel(Graphics pg, char axis, MutableVector3D a) {
		// Font size depends on the depth of the axis end
		int fontIndex = (int)Math.floor((a.z + 0.999) / 1.998 * FONTS.length);
		if (fontIndex < 0 || fontIndex >= FONTS.length) {
			return;
		}
		pg.setFont(FONTS[fontIndex]);
		// The product is 3400 before the integer division by 100, so a unit axis puts its label 34
		// pixels out, inside the 40-pixel disc.
		int mx = (int) (a.x * 170.0 / 2.0 * 80.0 / 2.0) / 100;
		// Screen y grows downward, so the model y is negated.
		int my = -(int) (a.y * 170.0 / 2.0 * 80.0 / 2.0) / 100;
		FontMetrics trace = pg.getFontMetrics();
		int w = trace.charWidth(axis);
		pg.drawChars(new char[] {axis}, 0, 1,
				mx - w/2, my + trace.getHeight()/2 - trace.getMaxDescent()
		);
	}

	private static void drawAxis(Graphics pg, MutableVector3D a) {
		// Here the product is 2800, so a unit axis reaches 28 pixels each way from the center; the
		// line runs through it from -m to m.
		int mx = (int) (a.x * 70.0 * 80.0 / 2.0) / 100;
		int my = -(int) (a.y * 70.0 * 80.0 / 2.0) / 100;
		// Skip axes which are projected onto a single point
		if (mx != 0 || my != 0) {
			pg.drawLine(-mx, -my, mx, my);
		}
	}

	@Override
	public void colorChanged(AnimatedLayerView layerView, Color backgroundColor, boolean dark) {
		// Only colors still at the opposing extreme are swapped; any other color, such as the
		// default red axis, is kept, and no repaint is requested.
		if (dark) {
			if (axisColor.equals(Color.white)) {
				axisColor = Color.black;
			}
			if (contrastColor.equals(Color.white)) {
				contrastColor = Color.black;
			}
		} else {
			if (axisColor.equals(Color.black)) {
				axisColor = Color.white;
			}
			if (contrastColor.equals(Color.black)) {
				contrastColor = Color.white;
			}
		}
	}
}
