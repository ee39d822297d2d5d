/*
 * Replays the records of a parsed metafile onto a Graphics2D: paint(Graphics2D) resets the drawing
 * state, then dispatches each record by its function number in file order. Every logical
 * coordinate passes through x() and y(), which subtract the metafile origin, multiply by a signed
 * scale and add the device offset. Create records put pens, brushes, fonts and placeholders into
 * the first free slot of the object table. Select records pick the current pen, brush or font from
 * that table, and delete records free a slot for reuse. Bitmaps are decoded by ImageIO after a
 * bitmap file header is placed in front of them.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import javax.imageio.ImageIO;

/**
 * Paints the records of a Windows metafile onto a graphics context: lines, polygons, rectangles,
 * ellipses, text and device independent bitmaps with the selected pen, brush and font.
 */
public class WmfPainter {

    private static final int SET_POLY_FILL_MODE = 0x0106;
    private static final int SET_TEXT_COLOR = 0x0209;
    private static final int SET_TEXT_ALIGN = 0x012E;
    private static final int SELECT_OBJECT = 0x012D;
    private static final int DELETE_OBJECT = 0x01F0;
    private static final int MOVE_TO = 0x0214;
    private static final int LINE_TO = 0x0213;
    private static final int RECTANGLE = 0x041B;
    private static final int ELLIPSE = 0x0418;
    private static final int POLYGON = 0x0324;
    private static final int POLYLINE = 0x0325;
    private static final int POLY_POLYGON = 0x0538;
    private static final int TEXT_OUT = 0x0521;
    private static final int EXT_TEXT_OUT = 0x0A32;
    private static final int CREATE_PEN = 0x02FA;
    private static final int CREATE_BRUSH = 0x02FC;
    private static final int CREATE_FONT = 0x02FB;
    private static final int CREATE_PALETTE = 0x00F7;
    private static final int CREATE_PATTERN_BRUSH = 0x01F9;
    private static final int DIB_CREATE_PATTERN_BRUSH = 0x0142;
    private static final int CREATE_REGION = 0x06FF;
    private static final int DIB_BIT_BLT = 0x0940;
    private static final int DIB_STRETCH_BLT = 0x0B41;
    private static final int STRETCH_DIB = 0x0F43;

    private static final Charset TEXT_CHARSET = Charset.forName("windows-1252");

    /** A pen object: its colour and stroke, or no colour for the null pen. */
    private record Pen(Color color, float width) {
    }

    /** A brush object: its colour, or no colour for the null brush. */
    private record Brush(Color color) {
    }

    private final WmfData wmf;
    private final int offx;
    private final int offy;
    private final float sx;
    private final float sy;

    /**
     * Slot table indexed by the numbers in select and delete records; it is rebuilt on each paint
     * call.
     */
    private Object[] objects;
    private Pen pen;
    private Brush brush;
    private Font font;
    private Color textColor;
    private int textAlign;
    private int fillRule;
    private double curX;
    private double curY;

    /**
     * Creates a painter.
     * @param wmf the metafile
     * @param offx the device x of the picture's left edge
     * @param offy the device y of the picture's top edge
     * @param scale the device scale on top of the metafile's own scale
     */
    public WmfPainter(WmfData wmf, int offx, int offy, float scale) {
        this.wmf = wmf;
        this.offx = offx;
        this.offy = offy;
        // The device scale, the metafile's pixels per unit and the axis direction combine into one
        // signed factor. For example, a scale of 2 with 1440 units per inch gives 2 * 96 / 1440 ≈
        // 0.133, negated if the logical x axis runs to the left.
        this.sx = scale * wmf.getScale() * wmf.getDirectionX();
        this.sy = scale * wmf.getScale() * wmf.getDirectionY();
    }

    /** Paints all records onto the graphics context, starting from the default objects. */
    public void paint(Graphics2D g) {
        // At least one slot exists, so a metafile whose header gives zero objects can still create
        // and select one.
        objects = new Object[Math.max(wmf.getNumberOfObjects(), 1)];
        pen = new Pen(Color.black, 0);
        brush = new Brush(Color.white);
        font = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
        textColor = Color.black;
        textAlign = 0;
        fillRule = Path2D.WIND_EVEN_ODD;
        curX = 0;
        curY = 0;
        for (WmfData.WmfRecord r : wmf.getRecords()) {
            paint(g, r.function, r.params);
        }
    }

    private void paint(Graphics2D g, int function, ByteBuffer p) {
        switch (function) {
            // Only a mode of 2 selects non-zero winding; the rule applies to paths built after
            // this record.
            case SET_POLY_FILL_MODE -> fillRule = p.getShort(0) == 2 ? Path2D.WIND_NON_ZERO : Path2D.WIND_EVEN_ODD;
            case SET_TEXT_COLOR -> textColor = color(p.getInt(0));
            case SET_TEXT_ALIGN -> textAlign = p.getShort(0);
            case SELECT_OBJECT -> select(p.getShort(0) & 0xffff);
            case DELETE_OBJECT -> {
                final int index = p.getShort(0) & 0xffff;
                if (index < objects.length) {
                    objects[index] = null;
                }
            }
            // Point parameters are stored y first, so offset 0 holds y and offset 2 holds x.
            case MOVE_TO -> {
                curY = y(p.getShort(0));
                curX = x(p.getShort(2));
            }
            case LINE_TO -> {
                final double nx = x(p.getShort(2));
                final double ny = y(p.getShort(0));
                // Lines are stroked with the pen only, and the end point becomes the new current
                // point.
                draw(g, new Line2D.Double(curX, curY, nx, ny), false);
                curX = nx;
                curY = ny;
            }
            // The corners are stored as bottom, right, top, left at offsets 0 to 6; min and abs
            // keep the width and height positive even when a negative scale flips an axis.
            case RECTANGLE, ELLIPSE -> {
                final double x1 = x(p.getShort(6));
                final double y1 = y(p.getShort(4));
                final double x2 = x(p.getShort(2));
                final double y2 = y(p.getShort(0));
                final double x = Math.min(x1, x2);
                final double y = Math.min(y1, y2);
                final double w = Math.abs(x2 - x1);
                final double h = Math.abs(y2 - y1);
                draw(g, function == RECTANGLE ? new Rectangle2D.Double(x, y, w, h) : new Ellipse2D.Double(x, y, w, h), true);
            }
            case POLYGON, POLYLINE -> {
                final GeneralPath path = new GeneralPath(fillRule);
                // The point count is at offset 0 and the points start at 2, four bytes each, with
                // x before y.
                addPoints(path, p, 2, p.getShort(0), function == POLYGON);
                draw(g, path, function == POLYGON);
            }
            case POLY_POLYGON -> {
                final int polygons = p.getShort(0);
                final GeneralPath path = new GeneralPath(fillRule);
                // One count per polygon follows the polygon count, then all points. With 2
                // polygons of 3 and 4 points, the counts sit at 2 and 4, the first points at 6 and
                // the second at 6 + 12 = 18.
                int pos = 2 + 2 * polygons;
                for (int i = 0; i < polygons; i++) {
                    final int count = p.getShort(2 + 2 * i);
                    addPoints(path, p, pos, count, true);
                    pos += 4 * count;
                }
                draw(g, path, true);
            }
            case TEXT_OUT -> {
                final int length = p.getShort(0);
                // The string is padded to an even byte count, so a 5-byte string puts y at 2 + 6 =
                // 8 and x at 10.
                final int pos = 2 + (length + 1) / 2 * 2;
                text(g, string(p, 2, length), x(p.getShort(pos + 2)), y(p.getShort(pos)));
            }
            case EXT_TEXT_OUT -> {
                final int length = p.getShort(4);
                final int options = p.getShort(6);
                // When either option bit in 0x0006 is set, an 8-byte rectangle precedes the
                // string, moving it from offset 8 to 16.
                final int pos = (options & 0x0006) != 0 ? 16 : 8;
                text(g, string(p, pos, length), x(p.getShort(2)), y(p.getShort(0)));
            }
            case CREATE_PEN -> {
                final int style = p.getShort(0) & 0x0f;
                // Style 5 makes a pen with no colour; the width is scaled to device units, and the
                // colour is read at offset 6.
                add(new Pen(style == 5 ? null : color(p.getInt(6)), Math.abs(p.getShort(2) * sx)));
            }
            // Brush style 1 gives a brush with no colour, which draw() never fills with.
            case CREATE_BRUSH -> add(new Brush(p.getShort(0) == 1 ? null : color(p.getInt(2))));
            case CREATE_FONT -> {
                final int height = Math.abs(p.getShort(0));
                // A weight of at least 600 at offset 8 makes the font bold, and a non-zero byte at
                // 10 makes it italic; the face name is read from offset 18, up to 32 bytes.
                final int style = (p.getShort(8) >= 600 ? Font.BOLD : 0) | (p.get(10) != 0 ? Font.ITALIC : 0);
                final String face = string(p, 18, Math.min(32, p.limit() - 18)).trim();
                add(new Font(face.isEmpty() ? Font.SANS_SERIF : face, style, 1)
                        .deriveFont(Math.max(1f, height * Math.abs(sy))));
            }
            // The function number is stored as a placeholder so these objects use a slot and later
            // indices stay in step; select() ignores it.
            case CREATE_PALETTE, CREATE_PATTERN_BRUSH, DIB_CREATE_PATTERN_BRUSH, CREATE_REGION -> add(function);
            // The destination fields start at the first offset and the bitmap at the second; the
            // limit checks below skip blits that carry no bitmap.
            case STRETCH_DIB -> bitmap(g, p, 14, 22);
            case DIB_STRETCH_BLT -> {
                if (p.limit() > 22) {
                    bitmap(g, p, 12, 20);
                }
            }
            case DIB_BIT_BLT -> {
                if (p.limit() > 18) {
                    final BufferedImage image = dib(p, 16);
                    if (image != null) {
                        final double x = x(p.getShort(14));
                        final double y = y(p.getShort(12));
                        // The width at 10 and the height at 8 are scaled by the absolute factors,
                        // so the image is never mirrored here.
                        g.drawImage(image, (int) x, (int) y, (int) (p.getShort(10) * Math.abs(sx)), (int) (p.getShort(8) * Math.abs(sy)), null);
                    }
                }
            }
            default -> {
                // records that change nothing this painter keeps track of
            }
        }
    }

    /**
     * For example, with offx 10, origin x 100 and sx 0.5, logical 300 maps to 10 + 200 * 0.5 =
     * 110.
     */
    private double x(double logical) {
        return offx + (logical - wmf.getOriginX()) * sx;
    }

    private double y(double logical) {
        return offy + (logical - wmf.getOriginY()) * sy;
    }

    /**
     * The colour value holds red in the low byte, then green, then blue.
     */
    private static Color color(int colorRef) {
        return new Color(colorRef & 0xff, (colorRef >> 8) & 0xff, (colorRef >> 16) & 0xff);
    }

    private static String string(ByteBuffer p, int pos, int length) {
        // The length is clamped to the bytes left in the record, and the text ends at the first
        // zero byte.
        final byte[] bytes = new byte[Math.max(0, Math.min(length, p.limit() - pos))];
        p.get(pos, bytes);
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, TEXT_CHARSET);
    }

    private void addPoints(GeneralPath path, ByteBuffer p, int pos, int count, boolean close) {
        for (int i = 0; i < count; i++) {
            final double x = x(p.getShort(pos + 4 * i));
            final double y = y(p.getShort(pos + 4 * i + 2));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (close && count > 0) {
            path.closePath();
        }
    }

    /**
     * If every slot is taken, the object is not stored.
     */
    private void add(Object object) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                objects[i] = object;
                return;
            }
        }
    }

    /**
     * Indices past the table, empty slots and placeholders leave the current objects unchanged.
     */
    private void select(int index) {
        final Object o = index < objects.length ? objects[index] : null;
        if (o instanceof Pen) {
            pen = (Pen) o;
        } else if (o instanceof Brush) {
            brush = (Brush) o;
        } else if (o instanceof Font) {
            font = (Font) o;
        }
    }

    /**
     * Filling comes before stroking so the outline stays on top, and the stroke is at least one
     * pixel wide.
     */
    private void draw(Graphics2D g, Shape shape, boolean fill) {
        if (fill && brush.color() != null) {
            g.setColor(brush.color());
            g.fill(shape);
        }
        if (pen.color() != null) {
            g.setColor(pen.color());
            g.setStroke(new BasicStroke(Math.max(1f, pen.width())));
            g.draw(shape);
        }
    }

    private void text(Graphics2D g, String s, double x, double y) {
        g.setFont(font);
        g.setColor(textColor);
        final FontMetrics fm = g.getFontMetrics();
        // A horizontal value of 6 centres the text and 2 right-aligns it. A vertical value of 24
        // keeps y on the baseline, 8 lifts the text by its descent, and any other value pushes it
        // down by its ascent so y is the top.
        final int horizontal = textAlign & 0x06;
        final int vertical = textAlign & 0x18;
        final double dx = horizontal == 6 ? -fm.stringWidth(s) / 2.0 : horizontal == 2 ? -fm.stringWidth(s) : 0;
        final double dy = vertical == 24 ? 0 : vertical == 8 ? -fm.getDescent() : fm.getAscent();
        g.drawString(s, (float) (x + dx), (float) (y + dy));
    }

    /** Draws the bitmap at pos whose destination height, width, y and x start at dest. */
    private void bitmap(Graphics2D g, ByteBuffer p, int dest, int pos) {
        final BufferedImage image = dib(p, pos);
        if (image != null) {
            // Both corners are mapped separately, so a negative scale flips the drawn image.
            final double x1 = x(p.getShort(dest + 6));
            final double y1 = y(p.getShort(dest + 4));
            final double x2 = x(p.getShort(dest + 6) + p.getShort(dest + 2));
            final double y2 = y(p.getShort(dest + 4) + p.getShort(dest));
            g.drawImage(image, (int) Math.round(x1), (int) Math.round(y1), (int) Math.round(x2), (int) Math.round(y2),
                    0, 0, image.getWidth(), image.getHeight(), null);
        }
    }

    /** Decodes the device independent bitmap at pos by giving it a bitmap file header. */
    private static BufferedImage dib(ByteBuffer p, int pos) {
        final int size = p.limit() - pos;
        if (size < 40) {
            return null;
        }
        final int headerSize = p.getInt(pos);
        final int bitCount = p.getShort(pos + 14);
        // The colour count is read at header offset 32 when the header has at least 40 bytes; a
        // zero count with at most 8 bits per pixel means a full table, e.g. 256 entries for 8
        // bits.
        int colors = headerSize >= 40 ? p.getInt(pos + 32) : 0;
        if (colors == 0 && bitCount <= 8) {
            colors = 1 << bitCount;
        }
        // A 40-byte header with compression 3 is followed by 12 bytes of colour masks.
        final int masks = headerSize == 40 && p.getInt(pos + 16) == 3 ? 12 : 0;
        final ByteBuffer file = ByteBuffer.allocate(14 + size).order(ByteOrder.LITTLE_ENDIAN);
        // The pixel data offset skips the file header, the info header, the masks and the palette,
        // e.g. 14 + 40 + 4 * 256 = 1078 for an 8-bit bitmap.
        file.put((byte) 'B').put((byte) 'M').putInt(14 + size).putInt(0).putInt(14 + headerSize + masks + 4 * colors);
        final byte[] bytes = new byte[size];
        p.get(pos, bytes);
        file.put(bytes);
        // A bitmap that fails to decode yields null, and the caller then skips the record.
        try {
            return ImageIO.read(new ByteArrayInputStream(file.array()));
        } catch (IOException e) {
            return null;
        }
    }
}
