package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import unnamed.Coord3D;
import unnamed.ParseContext;
import unnamed.Point3D;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * TOLERANCE entity: a geometric tolerance (feature control frame) given as formatted text at an insertion point,
 * with the direction of its x axis and the dimension style it is drawn with.
 */
public class Tolerance extends Entity<Tolerance> {
    private final Point3D position = new Point3D();
    /**
     * If no 11/21/31 groups are read, the x axis of the frame points along world x.
     */
    private final Point3D direction = new Point3D(1, 0, 0);
    private String text = "";
    private DimStyle dimStyle;

    public Tolerance(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget _other, final DatabaseSession _context) {
        super.copyFrom(_other, _context);
        final Tolerance other = (Tolerance) _other;
        // The coordinates are copied into this entity's own points, so the two entities never
        // share a Point3D.
        position.set(other.position.x, other.position.y, other.position.z);
        direction.set(other.direction.x, other.direction.y, other.direction.z);
        text = other.text;
        // The dimension style is shared by reference, not duplicated.
        dimStyle = other.dimStyle;
    }

    @Override
    protected Tolerance createEmpty(final Drawing drawing) {
        return new Tolerance(drawing);
    }

    /** Returns the insertion point. */
    public Point3D getPosition() {
        // This returns the live point, so changing it moves the entity.
        return position;
    }

    /** Sets the insertion point. */
    public void setPosition(final Coord3D point) {
        position.set(point.getX(), point.getY(), point.getZ());
    }

    /** Returns the direction of the frame's x axis. */
    public Point3D getDirection() {
        return direction;
    }

    /** Sets the direction of the frame's x axis. */
    public void setDirection(final Coord3D dir) {
        direction.set(dir.getX(), dir.getY(), dir.getZ());
    }

    /** Sets the normal (extrusion direction) of the entity. */
    public void setNormal(final Vector3D normal) {
        setUpwardDir(normal);
    }

    /** Returns the formatted tolerance text. */
    public String getText() {
        return text;
    }

    /** Sets the formatted tolerance text. */
    public void setText(final String text) {
        this.text = text;
    }

    /** Returns the dimension style, or null if none is set. */
    public DimStyle getDimStyle() {
        return dimStyle;
    }

    /** Sets the dimension style. */
    public void setDimStyle(final DimStyle dimStyle) {
        this.dimStyle = dimStyle;
    }

    @Override
    public boolean readDouble(final short _group, final double _value, final ParseContext _reader) {
        switch (_group) {
            // Groups 10/20/30 hold the insertion point and 11/21/31 hold the x-axis direction.
            case 10:
                position.x = _value;
                return true;
            case 20:
                position.y = _value;
                return true;
            case 30:
                position.z = _value;
                return true;
            case 11:
                direction.x = _value;
                return true;
            case 21:
                direction.y = _value;
                return true;
            case 31:
                direction.z = _value;
                return true;
        }
        return super.readDouble(_group, _value, _reader);
    }

    @Override
    public boolean readString(final short _group, final String _value, final ParseContext _reader) {
        switch (_group) {
            case 1:
                text = _value;
                return true;
            case 3:
                // The name is trimmed before the lookup, so padded names find the same style.
                dimStyle = getDrawing().getDimStyle(_value.trim());
                return true;
        }
        return super.readString(_group, _value, _reader);
    }

    @Override
    public void writeTo(final TrackingWriter writer) {
        writeEntity(writer, true);
        // The subclass marker must come before the frame's own groups.
        writer.writeString(100, "AcDbFcf");
        // Without a style, group 3 is left out entirely.
        if (dimStyle != null) {
            writer.writeString(3, dimStyle.getName());
        }
        writer.writePoint3D(10, position);
        writer.writeString(1, text);
        writeUpwardDir(writer);
        writer.writePoint3D(11, direction);
    }

    /**
     * Draws the insertion point of the frame.
     */
    @Override
    public void drawWith(final Sink3D sink, final Transform transform, final CompletionMode mode, final boolean clip) {
        // Only the insertion point is emitted; the frame and its text add no geometry here.
        sink.draw(transform.transformPoint(position));
    }

    @Override
    public void collectProperties(final Consumer collector) {
        super.collectProperties(collector);
        collector.accept(PropertyFactory.createCoded("infTOLERANCEpos", position, 10));
        // The text property is tied to group 1, the group it is read from and written to.
        collector.accept(PropertyFactory.createCoded("infTOLERANCEtext", text, new int[]{1}));
    }

    @Override
    public void accept(final EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "TOLERANCE";
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.TOLERANCE;
    }
}
