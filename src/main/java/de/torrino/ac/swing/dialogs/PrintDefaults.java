/*
 * Draws a scaled page preview from a PrintSettings model: a grey background, a shadowed sheet, a
 * green outline of the area inside the margins, and inside that the image area. The image area is
 * sized to the model's aspect ratio and placed by its alignment, and the model's temporary painter
 * draws into it. The component listens to the model only while it is displayable and repaints on
 * any model property change except those about the output target.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.ac.view.standard.Painter;
import de.torrino.util.ImageUtils;
import de.torrino.util.measure.LengthUnit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import unnamed.Graphics2DRenderer;
import unnamed.Paper;

public class PrintDefaults extends JComponent implements PropertyChangeListener
{
  public static final int reduceLines = ImageUtils.getIntProperty("preview.reducelines", 20000);
  private final PrintSettings model;
  private final int resolution;

  public PrintDefaults(PrintSettings model)
  {
    super();
    this.model = model;
    // Captured once at construction and passed to the painter on every paint, so a later change of
    // this model value does not reach an existing preview.
    resolution = model.getPreviewLines();
    setBackground(Color.gray);
    setOpaque(true);
  }

  @Override
  public void addNotify()
  {
    super.addNotify();
    // Registering here and unregistering in removeNotify ties the model's reference to this
    // component to the time it is displayable, so a removed preview is not kept alive or repainted
    // by the model.
    model.addPropertyChangeListener(this);
  }

  @Override
  public void removeNotify()
  {
    model.removePropertyChangeListener(this);
    super.removeNotify();
  }

  @Override
  public void paintComponent(Graphics g)
  {
    Dimension size = getSize();
    g.setColor(getBackground());
    g.fillRect(0, 0, size.width, size.height);

    Paper paper = model.getPaper();

    // Size and margins are all taken in millimetres, so the sums below share one unit.
    double pageWidth = paper.getWidth().getValue(LengthUnit.MILLIMETER);
    double pageHeight = paper.getHeight().getValue(LengthUnit.MILLIMETER);

    // f is millimetres per pixel; taking the larger ratio makes the page fit in both directions,
    // and the extra 1.1 leaves a free border. Example: an A4-sized 210 x 297 mm page in 200 x 200
    // pixels gives wf 1.05 and hf 1.485, so f = 1.6335, the sheet is 128 x 181 pixels at offset
    // 36, 9.
    double wf = pageWidth / size.width;
    double hf = pageHeight/ size.height;
    double f = (wf > hf) ? wf : hf;
    f *= 1.1;

    int dx = (int)(pageWidth / f);
    int dy = (int)(pageHeight / f);
    int px = (size.width - dx) / 2;
    int py = (size.height - dy) / 2;

    // The shadow offset is half the smaller free gap, 4 pixels in the example above, so the shadow
    // stays inside the component.
    int shadow = Math.min(px, py) / 2;
    g.setColor(Color.black);
    g.fillRect(px + shadow, py + shadow, dx, dy);
    g.setColor(new Color(240, 240, 240));
    g.fillRect(px, py, dx, dy);

    double ml = paper.getMarginLeft().getValue(LengthUnit.MILLIMETER);
    double mr = paper.getMarginRight().getValue(LengthUnit.MILLIMETER);
    double mt = paper.getMarginTop().getValue(LengthUnit.MILLIMETER);
    double mb = paper.getMarginBottom().getValue(LengthUnit.MILLIMETER);

    int rx = px + (int)(ml / f);
    int ry = py + (int)(mt / f);
    int rw = (int)((pageWidth - ml - mr) / f);
    int rh = (int)((pageHeight - mt - mb) / f);
    double imageWidth = pageWidth - ml - mr;
    double imageHeight = pageHeight - mt - mb;
    // The aspect ratio is width over height; with rotation the image is laid sideways on the page,
    // so the ratio is inverted.
    double preferred = model.getAspectRatio();
    if (model.isRotation()) {
      preferred = 1 / preferred;
    }
    double current = imageWidth / imageHeight;
    Painter p = model.getTemporaryPainter();

    g.setColor(Color.blue);
    int ix = rx;
    int iy = ry;
    int iw, ih;
    // The printable area is relatively narrower than the image, so width is the limit. Example:
    // ratio 1.5 in a 190 x 277 mm area (current 0.69) gives the full width and a height of rw /
    // 1.5.
    if (current < preferred) {
      // use maximum width -> need less height
      iw = rw;
      ih = (int)(rw / preferred);
      // Alignment 1 moves the image to the bottom, 0 centres it, and any other value, such as -1,
      // keeps it at the top.
      switch (model.getVerticalAlignment()) {
        case 1:
          iy += rh - ih;
          break;
        case 0:
          iy += (rh - ih) / 2;
          break;
      }
    } else {
      // use maximum height -> need some space to the sides
      iw = (int)(rh * preferred);
      ih = rh;
      // Same scheme as the vertical case: 1 is right, 0 is centre, any other value stays at the
      // left.
      switch (model.getHorizontalAlignment()) {
        case 1:
          ix += rw - iw;
          break;
        case 0:
          ix += (rw - iw) / 2;
          break;
      }
    }
    g.setColor(Color.white);
    g.fillRect(ix, iy, iw, ih);
    // The clipped copy has its origin at the image area's corner, so the painter draws in local
    // coordinates and cannot spill outside the area.
    Graphics2D g2d = (Graphics2D)g.create(ix, iy, iw, ih);
    if (model.isRotation()) {
      // Rotating by -90 degrees and then shifting maps user point (x, y) to (y, ih - x), so the
      // painter sees a surface ih wide and iw tall, which is why d2 swaps the two.
      g2d.rotate(-Math.PI/2);
      g2d.translate(-ih, 0);
    }
    Dimension d2;
    if (model.isRotation()) {
      d2 = new Dimension(ih, iw);
    } else {
      d2 = new Dimension(iw, ih);
    }
    // Without a painter, or when it declines to draw, the image area is marked by an outline and
    // both diagonals instead.
    if (p == null || !p.accept(new Graphics2DRenderer(g2d, Graphics2DRenderer.FAST), d2.width, d2.height, model.isMonochrome(), resolution, null)) {
      g.drawRect(ix, iy, iw, ih);
      g.drawLine(ix, iy, ix + iw, iy + ih);
      g.drawLine(ix + iw, iy, ix, iy + ih);
    }
    g.setColor(Color.green);
    g.drawRect(rx, ry, rw, rh);

    g2d.dispose();
  }

  @Override
  public Dimension getPreferredSize()
  {
    return new Dimension(200, 200);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    // Changes of the output file or command leave the page untouched, so only they skip the
    // repaint.
    String propertyName = evt.getPropertyName();
    if (propertyName.equals("PSOUT.FILE") || propertyName.equals("PSOUT.COMMAND") ||
        propertyName.equals("PSOUT.FILE/COMMAND")
    )
    {
      // output target changes don't affect the preview
    } else {
      repaint();
    }
  }
}
