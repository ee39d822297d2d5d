/*
 * Draws a stored image through a stored affine transform when applied, and ColorRecolorVisitor
 * reads both back to build a filtered copy.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.ImageObserver;

/**
 * A paint operation which draws an image.
 */
public class ImageOp implements PaintOperation {
    private static final ImageObserver observer = (img, infoflags, x, y, width, height) ->
            (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) != 0;

    private final Image image;
    private final AffineTransform transform;

    public ImageOp(Image image, AffineTransform transform) {
        this.image = image;
        // Cloning here and in getTransform keeps this operation's transform separate from the
        // caller's object. A null transform fails here with a NullPointerException.
        this.transform = (AffineTransform) transform.clone();
    }

    @Override
    public void apply(Graphics2D g, TransformRegistry transformRegistry) {
        g.drawImage(image, transform, observer);
    }

    @Override
    public void accept(OperationVisitor visitor) {
        visitor.visit(this);
    }

    public Image getImage() {
        return image;
    }

    public AffineTransform getTransform() {
        return (AffineTransform) transform.clone();
    }
}
