/*
 * Keeps a private Graphics2D copy, a HintApplier and its own stroke cache for graphics-based
 * renderers. A painting flag records whether the applier's settings are currently restored
 * (painting) or applied (not painting). applyStrokeWidth turns painting on for positive widths and
 * off otherwise, then sets a cached stroke. A child renderer takes the parent's applier and flag
 * but gets a fresh graphics copy and stroke cache.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Graphics2D;

import unnamed.HintApplier;
import unnamed.StrokeCache;
import unnamed.Transform;

/**
 * An abstract superclass for graphics based implementations that need implicit stroke management.
 */
public abstract class StrokedGraphics extends AbstractRenderer {
    protected final Graphics2D graphics;
    protected final HintApplier painter;
    private final StrokeCache strokeFactory;
    private boolean painting;

    protected StrokedGraphics(final Transform transform, final Graphics2D g, final HintApplier pen) {
        super(transform);
        this.strokeFactory = new StrokeCache();
        // Graphics.create returns a new context, so stroke and hint changes here do not touch the
        // caller's graphics.
        this.graphics = (Graphics2D) g.create();
        this.painter = pen;

        this.painter.apply(graphics);
    }

    protected StrokedGraphics(final StrokedGraphics parent, final RenderTarget target) {
        super(parent, target);

        this.strokeFactory = new StrokeCache();
        this.painter = parent.painter;
        this.graphics = (Graphics2D) parent.graphics.create();
        this.painting = parent.painting;
    }

    /**
     * The flag makes the call idempotent, so restore and apply alternate and never run twice in a
     * row.
     */
    protected void beginPaint() {
        if (!this.painting) {
            this.painting = true;
            this.painter.restore(this.graphics);
        }
    }

    protected void endPaint() {
        if (this.painting) {
            this.painting = false;
            this.painter.apply(this.graphics);
        }
    }

    protected void setStrokeWidth(double width) {
        // Negative widths leave the current stroke unchanged.
        if (width >= 0) {
            graphics.setStroke(strokeFactory.strokeForWidth(width));
        }
    }

    protected void applyStrokeWidth(double width) {
        // Example: width 0 ends painting but still sets a zero-width stroke, while width -1 ends
        // painting and keeps the old stroke.
        if (width > 0) {
            // Enable painting if it was disabled before
            beginPaint();
        } else {
            // Disable painting
            endPaint();
        }

        setStrokeWidth(width);
    }
}
