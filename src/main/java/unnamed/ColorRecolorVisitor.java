/*
 * Builds a recolored copy of a tree of paint operations by visiting each operation and storing a
 * replacement in a field that getResult reads. Shapes get their paints passed through the color
 * function. Images get a lazily filtered copy whose pixels go through that same function via
 * filterRGB. Groups are rebuilt child by child, and clip, composite and transform operations are
 * reused as they are. recolorAll runs one visitor over a flat collection and keeps the order.
 */
package unnamed;

import de.torrino.util.ImageUtils;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.ArrayList;
import java.util.Collection;

public class ColorRecolorVisitor extends RGBImageFilter implements OperationVisitor {
    public static final ComposableFunction<Color, Color> identity = ImageUtils::adjustColor;
    public static final ComposableFunction<Color, Color> brighter = c -> ImageUtils.adjustColor(c).brighter();
    /**
     * Gray with 70% of the source alpha, so alpha 255 becomes 0.7. Color's float constructor
     * throws unless grayLevel returns a value from 0 to 1.
     */
    public static final ComposableFunction<Color, Color> grayscale = c -> {
        float col = ImageUtils.grayLevel(c);
        return new Color(col, col, col, 0.7f * c.getAlpha() / 255f);
    };

    /**
     * Every visit method sets this field, and null means no replacement is ready yet.
     */
    private PaintOperation result;
    private ComposableFunction<Color, Color> colorMapper;

    public ColorRecolorVisitor(ComposableFunction<Color, Color> colorMapper) {
        this.colorMapper = colorMapper;
    }

    public PaintOperation getResult() {
        if (result == null) {
            throw new IllegalStateException("Called before any paintable was visited!");
        }
        return result;
    }

    private void mapColors(Color[] colors) {
        for (int i = colors.length - 1; i >= 0; i--) {
            colors[i] = colorMapper.apply(colors[i]);
        }
    }

    private Paint mapPaint(Paint paint) {
        // Null passes through, so a ShapeOp without a fill or stroke paint stays that way. Any
        // paint other than a plain color, a linear gradient or a radial gradient throws
        // UnsupportedOperationException.
        if (paint == null) {
            return null;
        }
        if (paint instanceof Color) {
            return colorMapper.apply((Color) paint);
        }
        if (paint instanceof LinearGradientPaint) {
            LinearGradientPaint linear = (LinearGradientPaint) paint;
            Color[] colors = linear.getColors();
            mapColors(colors);
            // The new gradient keeps every setting of the old one except the mapped colors.
            return new LinearGradientPaint(
                    linear.getStartPoint(), linear.getEndPoint(),
                    linear.getFractions(), colors,
                    linear.getCycleMethod(), linear.getColorSpace(), linear.getTransform()
            );
        }
        if (paint instanceof RadialGradientPaint) {
            RadialGradientPaint radial = (RadialGradientPaint) paint;
            Color[] colors = radial.getColors();
            mapColors(colors);
            return new RadialGradientPaint(
                    radial.getCenterPoint(), radial.getRadius(), radial.getFocusPoint(),
                    radial.getFractions(), colors, radial.getCycleMethod(), radial.getColorSpace(),
                    radial.getTransform()
            );
        }
        throw new UnsupportedOperationException("Unhandled kind of paint: " + paint.getClass().getName());
    }

    @Override
    public void visit(ShapeOp op) {
        this.result = new ShapeOp(
                op.getShape(), op.getStroke(), mapPaint(op.getStrokePaint()), mapPaint(op.getFillPaint())
        );
    }

    @Override
    public void visit(ImageOp op) {
        // The filter runs as the new image's pixels are produced, not at this point.
        FilteredImageSource imageSource = new FilteredImageSource(op.getImage().getSource(), this);
        this.result = new ImageOp(Toolkit.getDefaultToolkit().createImage(imageSource), op.getTransform());
    }

    @Override
    public void visit(ClipOp op) {
        this.result = op;
    }

    @Override
    public void visit(CompositeOp op) {
        this.result = op;
    }

    @Override
    public void visit(TransformOp op) {
        this.result = op;
    }

    @Override
    public void visit(SaveTransformOp op) {
        this.result = op;
    }

    @Override
    public void visit(SetTransformOp op) {
        this.result = op;
    }

    @Override
    public void visit(OperationGroup group) {
        OperationGroup newGroup = new OperationGroup();
        for (PaintOperation op : group) {
            // Clearing the field first makes getResult throw if a child's visit stores nothing,
            // instead of repeating the previous child's result.
            this.result = null;
            op.accept(this);
            newGroup.add(getResult());
        }
        this.result = newGroup;
    }

    @Override
    public int filterRGB(int x, int y, int rgb) {
        // The mapper sees an opaque color, because new Color(int) ignores the alpha byte, and the
        // mapper's alpha is dropped so the pixel keeps its own. For example, 0x80FF0000 is mapped
        // as opaque red and comes back with alpha 0x80. As a result, grayscale's alpha scaling
        // affects shapes but not images.
        return (colorMapper.apply(new Color(rgb)).getRGB() & 0x00FFFFFF) | (rgb & 0xFF000000);
    }

    public static Collection<PaintOperation> recolorAll(
            Collection<PaintOperation> operations,
            ComposableFunction<Color, Color> colorMapper) {
        Collection<PaintOperation> result = new ArrayList<>(operations.size());
        ColorRecolorVisitor visitor = new ColorRecolorVisitor(colorMapper);
        for (PaintOperation op : operations) {
            op.accept(visitor);
            result.add(visitor.getResult());
        }
        return result;
    }
}
