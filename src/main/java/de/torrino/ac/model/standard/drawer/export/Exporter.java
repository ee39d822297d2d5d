package de.torrino.ac.model.standard.drawer.export;

import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;
import de.torrino.util.print.ext.PaperUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.io.Closeable;
import java.io.Serializable;

import unnamed.ClippedRenderer;
import unnamed.Paper;

/**
 * Base class for exporters.
 *
 */
public abstract class Exporter extends ClippedRenderer implements Closeable {

	/**
	 * conversion factor for abstract drawing units
	 */
	public static final LengthUnit INTERNAL_DPI = new LengthUnit(LengthUnit.INCH.scaled(1. / 1200), "internal DPI", "DPI");

	/**
	 * Postscript point: 1/72 in
	 */
	public static final LengthUnit POSTSCRIPT_DPI = new LengthUnit(LengthUnit.INCH.scaled(1. / 72), "Postscript dots", "dots");

	/**
	 * utility class to keep all page layout data in one place
	 */
	public static final class PageLayout implements Paper, Serializable {
		/**
		 * All sizes are in INTERNAL_DPI units, 1/1200 inch.
		 */
		private final int width;
		private final int height;

		private int top;
		private int right;
		private int bottom;
		private int left;

		public PageLayout(Length width, Length height,
										  Length top, Length right, Length bottom, Length left) {
			this(toPixels(width), toPixels(height),
					toPixels(top), toPixels(right), toPixels(bottom), toPixels(left));
		}

		public PageLayout(int width, int height,
										  int top, int right, int bottom, int left) {
			this.width = width;
			this.height = height;
			setMargins(top, right, bottom, left);
		}

		public PageLayout(Paper paper) {
			this(paper.getWidth(), paper.getHeight(),
					paper.getMarginTop(),
					paper.getMarginRight(),
					paper.getMarginBottom(),
					paper.getMarginLeft());
		}

		private static int toPixels(Length length) {
			// Rounds to the nearest unit, e.g. 1 inch gives 1200 and 0.5/1200 inch gives 1.
			return (int) (0.5 + length.getValue(INTERNAL_DPI));
		}

		public void setMargins(int top, int right, int bottom, int left) {
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			this.left = left;
		}

		public Dimension getSize() {
			return new Dimension(width, height);
		}

		public Rectangle getPrintBounds() {
			return new Rectangle(left, top,
					width - left - right,
					height - top - bottom);
		}

		/**
		 * The paper's name.
		 *
		 * @return {@code null}
		 */
		@Override
		public String getName() {
			return null;
		}

		@Override
		public Length getWidth() {
			return new Length(width, INTERNAL_DPI);
		}

		@Override
		public Length getHeight() {
			return new Length(height, INTERNAL_DPI);
		}

		@Override
		public Length getMarginTop() {
			return new Length(top, INTERNAL_DPI);
		}

		@Override
		public Length getMarginRight() {
			return new Length(right, INTERNAL_DPI);
		}

		@Override
		public Length getMarginBottom() {
			return new Length(bottom, INTERNAL_DPI);
		}

		@Override
		public Length getMarginLeft() {
			return new Length(left, INTERNAL_DPI);
		}
	}

	private final PageLayout pageSetup;
	protected final Rectangle printArea;
	private final AffineTransform transform;
	private final double width;
	private final double height;

	private boolean written;

	/**
	 * Construct an exporter
	 *
	 * @param paper           the paper size
	 * @param landscape       {@code true} if paper is landscape
	 * @param aspectRatio     the target aspect ratio
	 * @param horizontalAlign the horizontal alignment
	 * @param verticalAlign   the vertical alignment
	 */
	protected Exporter(Paper paper, boolean landscape, double aspectRatio, int horizontalAlign, int verticalAlign) {
		this.pageSetup = new PageLayout(paper);
		// Landscape inverts the ratio, e.g. 2.0 becomes 0.5, since the content is rotated onto the
		// page.
		double aspect = landscape ? 1. / aspectRatio : aspectRatio;
		this.printArea = PaperUtil.getPrintArea(paper);

		int w, h;
		int dx = 0, dy = 0;
		// A print area relatively taller than the aspect is filled in width, and the leftover
		// height is split by verticalAlign; otherwise width is split by horizontalAlign.
		if (printArea.width / (double) printArea.height < aspect) {
			w = printArea.width;
			h = (int) (printArea.width / aspect);
			// Alignment 0 centers and 1 pushes to the far edge; other values keep offset 0.
			switch (verticalAlign) {
				case 0: dy += (printArea.height - h) / 2; break;
				case 1: dy += (printArea.height - h); break;
			}
		} else {
			w = (int) (printArea.height * aspect);
			h = printArea.height;
			switch (horizontalAlign) {
				case 0: dx += (printArea.width - w) / 2; break;
				case 1: dx += (printArea.width - w); break;
			}
		}
		transform = new AffineTransform();
		// Rotates a quarter turn and swaps reported width and height so callers draw in unrotated
		// content coordinates.
		if (landscape) {
			transform.translate(dx - dy, 0);
			transform.rotate(-Math.PI / 2);
			transform.translate(-h - dy - dx, 0);
			this.width = h;
			this.height = w;
		} else {
			this.width = w;
			this.height = h;
		}
		// Applied last, so the offset is in the rotated frame for landscape.
		transform.translate(dx, dy);
	}

	protected PageLayout getPageSetup() {
		return pageSetup;
	}

	/**
	 * Get the transformation that maps print area coordinates to page coordinates
	 *
	 * @return the {@code AffineTransform}
	 */
	public AffineTransform getTransform() {
		return transform;
	}

	public static Rectangle getPrintArea(Paper paper) {
		return new PageLayout(paper).getPrintBounds();
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	/**
	 * Do the actual writing of this exporter instance.
	 */
	protected abstract void writeContent();

	/**
	 * Ensure that the content is written
	 */
	public void ensureWritten() {
		// The written flag makes writing happen at most once, even if close follows an explicit
		// call.
		if (!written) {
			writeContent();
			written = true;
		}
	}

	/**
	 * Ensures that the content is written.
	 */
	@Override
	public void close() {
		ensureWritten();
	}

}
