/*
 * Models a SHAPE entity that draws one glyph from an SHX font at a position, size, rotation,
 * aspect ratio and slant. The glyph is chosen by shapeIndex when it is zero or more, otherwise by
 * shapeName, and the setters keep the two in step through updateShapeName and updateShapeIndex
 * against the font of the current style. DXF reading fills the fields by group code, and validate
 * then looks for a shape style whose font holds the read name. Drawing loads the glyph through
 * getShape and places it with getFullTransform, and writeTo emits the same group codes that
 * reading consumes.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.ac.fonts.CadFont;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.Coord3D;
import unnamed.Geometries;
import unnamed.Matrix3x3;
import unnamed.ParseContext;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.PreparationListener;
import unnamed.ShxFont;
import unnamed.ShxShape;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector4Like;

/**
 * This class implements a SHAPE entity (which is kind of a text but drawing shape SHX fonts).
 *
 */
public class ShapeEntity extends Entity<ShapeEntity> {
    private final Point3D position = new Point3D();
    private double size;
    private String shapeName;
    /**
     * A value of -1 means no index is known, so lookups fall back to shapeName.
     */
    private int shapeIndex = -1;
    private Angle rotationAngle = Angle.ZERO;
    private double aspectRatio = 1;
    private Angle slantAngle = Angle.ZERO;
    /**
     * Starts as the drawing's standard text style; validate or setStyle may replace it with a
     * shape style.
     */
    private TextStyleRecord style;

    public ShapeEntity(Drawing drawing) {
        super(drawing);
        this.shapeName = "";
        this.style = drawing.getStandardTextStyle();
    }

    @Override
    protected void copyFrom(CopyTarget<?> ncn, DatabaseSession is) {
        super.copyFrom(ncn, is);

        final ShapeEntity other = (ShapeEntity) ncn;
        // Copies the coordinates into this entity's own final Point3D instead of sharing the other
        // entity's instance.
        this.position.set((Coord3D) other.position);
        this.size = other.size;
        this.shapeName = other.shapeName;
        this.shapeIndex = other.shapeIndex;
        this.rotationAngle = other.rotationAngle;
        this.aspectRatio = other.aspectRatio;
        this.slantAngle = other.slantAngle;

        // we clone the style
        this.style = other.style.cloneOr(is.getDrawing().getStandardTextStyle(), is, DatabaseSession.CreateMode.SharedCreate, newStyle -> this.style = newStyle);
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor list) {
        super.collectHandles(list);
        // Registers the style so the copy machinery knows this entity depends on it.
        list.addObject(style);
    }

    @Override
    protected ShapeEntity createEmpty(Drawing drawing) {
        return new ShapeEntity(drawing);
    }

    // - API ----------------------------------------------------------------------

    public void setPosition(Point3 p) {
        if (!Geometries.pointsEqual(p, this.position)) {
            // The old value is snapshotted before set because position is mutated in place;
            // without the copy, listeners would receive the new coordinates as the old ones.
            final Point3Impl oldValue = new Point3Impl(this.position);
            this.position.set(p);

            fireChange("AC.SHAPE.position", oldValue, p);
        }
    }

    public void setSize(double v) {
        // Exact double comparison, so a change event fires only when the value actually differs.
        if (v != this.size) {
            final double oldValue = this.size;
            this.size = v;

            fireChange("AC.SHAPE.size", oldValue, v);
        }
    }

    public void setRotationAngle(Angle v) {
        if (!v.equals(this.rotationAngle)) {
            final Angle oldValue = this.rotationAngle;
            this.rotationAngle = v;

            fireChange("AC.SHAPE.rotationAngle", oldValue, v);
        }
    }

    public void setAspectRatio(double v) {
        if (v != this.aspectRatio) {
            final double oldValue = this.aspectRatio;
            this.aspectRatio = v;

            fireChange("AC.SHAPE.aspectRatio", oldValue, v);
        }
    }

    public void setSlantAngle(Angle v) {
        if (!v.equals(this.slantAngle)) {
            final Angle oldValue = this.slantAngle;
            this.slantAngle = v;

            fireChange("AC.SHAPE.slantAngle", oldValue, v);
        }
    }

    public void setStyle(TextStyleRecord v) {
        // Reference comparison: an equal but distinct style object still counts as a change.
        if (v != this.style) {
            final TextStyleRecord oldValue = this.style;
            this.style = v;

            // With an index known, the name is re-derived from the new font; otherwise the index
            // is looked up from the existing name in the new font.
            if (this.shapeIndex >= 0) {
                updateShapeName();
            } else {
                updateShapeIndex();
            }

            fireChange("AC.STYLE", oldValue, v);
        }
    }

    /**
     * Fires no change event; the name is refreshed only if the current style's SHX font has a
     * glyph at this index, else the old name stays.
     */
    public void setShapeIndex(int v) {
        if (v != this.shapeIndex) {
            this.shapeIndex = v;

            updateShapeName();
        }
    }

    /**
     * Retrieves the drawing shape of this entity.
     * It loads the SHX font specified in the {@link #style} and retrieves the shape
     * by its index or, if no index is set, by its name. If the shape is not found,
     * the name is empty, or the SHX font can't be loaded, it returns {@code null}.
     *
     * @return the drawing shape or {@code null}
     */
    public Shape getShape() {
        // Index lookup takes priority; an empty name with no index yields null without touching
        // the font.
        if (this.shapeIndex >= 0) {
            return loadShapeByIndex(style, this.shapeIndex);
        } else if (this.shapeName.isEmpty()) {
            return null;
        } else {
            return loadShapeByName(this.style, this.shapeName);
        }
    }

    /**
     * Returns null when the style has no primary font or when that font is not an SHX font,
     * logging each case.
     */
    private static Shape loadShapeByName(TextStyleRecord style, String shapeName) {
        final CadFont cadFont = style.getPrimaryFont();
        if (cadFont == null) {
            Debug.warn("Couldn't load shape font %0", style.getFontName());
            return null;
        }

        if (!(cadFont instanceof ShxFont)) {
            Debug.debug("Shape font is not SHX!");
            return null;
        }

        final ShxFont shxFont = (ShxFont) cadFont;
        final ShxShape shape = shxFont.getGlyphByName(shapeName);
        if (shape == null) {
            Debug.debug("Shape %0 is not found in SHX file %1", shapeName, shxFont.getFileName());
            return null;
        } else {
            // The style's vertical flag selects the glyph's outline orientation.
            return shape.toGlyph().getShape(style.isVertical());
        }
    }

    private static Shape loadShapeByIndex(TextStyleRecord style, int shapeIndex) {
        final CadFont cadFont = style.getPrimaryFont();
        if (cadFont == null) {
            Debug.warn("Couldn't load shape font %0", style.getFontName());
            return null;
        }

        if (!(cadFont instanceof ShxFont)) {
            Debug.debug("Shape font is not SHX!");
            return null;
        }

        final ShxFont shxFont = (ShxFont) cadFont;
        final ShxShape shape = shxFont.getGlyph(shapeIndex);
        if (shape == null) {
            Debug.debug("Shape %0 is not found in SHX file %1", shapeIndex, shxFont.getFileName());
            return null;
        } else {
            return shape.toGlyph().getShape(style.isVertical());
        }
    }

    public Transform getFullTransform() {
        // Glyph coordinates first pass through the shape transform into entity space, then through
        // the entity's own transform or the identity.
        return getTransformOrIdentity().concatenate(getShapeTransform());
    }

    public Transform getShapeTransform() {
        // Example: size 2, aspect ratio 0.5 and slant 45° give scaleX = 2 × 0.5 = 1 and shear = 2
        // × tan 45° = 2, while the Y and Z scale stay 2.
        final double scaleX = this.size * this.aspectRatio;
        final double shear = this.size * this.slantAngle.tangent();
        // Composed as translation, then rotation, then the scale and shear matrix, so the glyph is
        // scaled and slanted before it is rotated about its insertion point.
        return Geometries
                .translation(this.position)
                .concatenate(Geometries.rotationFrom(this.rotationAngle))
                .concatenate((Transform) new Matrix3x3(scaleX, shear, 0,
                        0, this.size, 0,
                        0, 0, this.size));
    }

// - Special Read/Write Handling ---------------------------------------------

    @Override
    public boolean readDouble(final short code, final double v, ParseContext in) {
        switch (code) {
            case 10:
            case 20:
            case 30:
                // Codes 10, 20 and 30 set the X, Y and Z coordinate through AxisScaling.getAxis,
                // one group at a time.
                this.position.set(AxisScaling.getAxis(code), v);
                return true;
            case 40:
                this.size = v;
                return true;
            case 41:
                this.aspectRatio = v;
                return true;
            case 50:
                this.rotationAngle = Angle.fromValue(v);
                return true;
            case 51:
                this.slantAngle = Angle.fromValue(v);
                return true;
        }

        // Codes not handled here go to the superclass, which handles the common entity fields.
        return super.readDouble(code, v, in);
    }

    @Override
    public boolean readString(short code, String v, ParseContext in) {
        switch (code) {
            case 2:
                // Reading stores only the name; shapeIndex stays -1, so getShape resolves the
                // glyph by name.
                this.shapeName = v;
                return true;
        }
        return super.readString(code, v, in);
    }

    @Override
    public boolean validate(ParseContext in) {
        // Runs after parsing: among the lists from listTextStyles, only the last style of each
        // list is tried, and the first shape style whose font has a glyph with this name becomes
        // the style; if none matches, the current style is kept.
        if (!this.shapeName.isEmpty()) {
            for (List<TextStyleRecord> sims : getDrawing().listTextStyles().values()) {
                final TextStyleRecord lastStyle = sims.get(sims.size() - 1);
                if (lastStyle.isShape()) {
                    final Shape shape = loadShapeByName(lastStyle, this.shapeName);
                    if (shape != null) {
                        this.style = lastStyle;
                        break;
                    }
                }
            }
        }

        return super.validate(in);
    }

    @Override
    public String getDxfName() {
        return "SHAPE";
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.SHAPE;
    }

    // - Output --------------------------------------------------------------------

    @Override
    public void drawWith(Sink3D sink, Transform transform, CompletionMode level, boolean printing) {
        final Shape shape = getShape();
        // A missing glyph or font means nothing is drawn.
        if (shape != null) {
            final TransformedShape glyph = new TransformedShape<>(Shapes.asPath(shape), getFullTransform(), false);

            sink.add(glyph.withTransform(transform).getCache());
            // A nonzero thickness adds a second copy of the glyph, shifted along the upward
            // direction by the thickness.
            if (getThickness() != 0.0d) {
                sink.add(glyph.withTransform(transform.concatenate(Geometries.translation((Vector4Like) getUpwardDir().scale(getThickness())))).getCache());
            }
        }
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion owner) {
        return false;
    }

    @Override
    public String getClassName() {
        return "AcDbShape";
    }

    private void updateShapeName() {
        // Leaves shapeName untouched if the font is not SHX or holds no glyph at this index.
        if (this.shapeIndex >= 0) {
            final CadFont cadFont = this.style.getPrimaryFont();
            if (cadFont instanceof ShxFont) {
                final ShxShape shape = ((ShxFont) cadFont).getGlyph(this.shapeIndex);
                if (shape != null) {
                    this.shapeName = shape.getName();
                }
            }
        }
    }

    private void updateShapeIndex() {
        if (!this.shapeName.isEmpty()) {
            final CadFont cadFont = this.style.getPrimaryFont();
            if (cadFont instanceof ShxFont) {
                final ShxShape shape = ((ShxFont) cadFont).getGlyphByName(this.shapeName);
                if (shape != null) {
                    // The glyph's code becomes the index, after which getShape looks up by index
                    // instead of by name.
                    this.shapeIndex = shape.getCode();
                }
            }
        }
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        super.collectChildren(listener);
    }

    @Override
    public void writeTo(TrackingWriter t) {
        // Writes position, size and name unconditionally; rotation, aspect ratio and slant are
        // omitted when they equal their defaults 0, 1 and 0, and the index is never written.
        this.writeEntity(t, true);
        t.writePoint3D(10, this.position);
        t.writeDouble(40, this.size);
        t.writeString(2, this.shapeName);
        t.writeAngleIfChanged(50, this.rotationAngle, 0.0);
        t.writeDoubleIfChanged(41, this.aspectRatio, 1);
        t.writeAngleIfChanged(51, this.slantAngle, 0.0);

        writeUpwardDir(t);
        writeData(t);
    }

    @Override
    public void collectProperties(Consumer<Property> list) {
        super.collectProperties(list);

        list.accept(PropertyFactory.createElementCoded("infSHAPEpos", this.position, 10));

        list.accept(PropertyFactory.createCoded("infSHAPEsize", this.size, 40));
        list.accept(PropertyFactory.createCoded("infSHAPEname", this.shapeName, 2));
        list.accept(PropertyFactory.createCoded("infSHAPErotation", this.rotationAngle, 50));
        list.accept(PropertyFactory.createCoded("infSHAPEaspectRatio", this.aspectRatio, 41));
        list.accept(PropertyFactory.createCoded("infSHAPEslantAngle", this.slantAngle, 51));

        list.accept(PropertyFactory.createGrouped("infSHAPEstyle", this.style, this.style));
        // Calls getShape, which loads the font and looks up the glyph each time properties are
        // collected.
        list.accept(PropertyFactory.createBoolean("infSHAPEloaded", getShape() != null));
    }

    // - Visitor code --------------------------------------------------------------

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S in) {
        visitor.visit(this, in);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    // - Weighting -----------------------------------------------------------------

    /**
     * Returns the weight-class for iteration.
     *
     * @return the weight class of this object: {@link Category#Substantial}.
     */
    @Override
    public Category getCategory() {
        // SHAPE entities are drawn geometry, unlike sentinel markers such as SEQEND.
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }
}
