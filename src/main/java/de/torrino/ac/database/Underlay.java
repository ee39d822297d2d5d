package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.List;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import unnamed.MutablePoint;
import unnamed.ParseContext;
import unnamed.Point3D;
import unnamed.Sink3D;
import unnamed.Transform;

/**
 * UNDERLAY entity: a placed reference to a PDF, DWF or DGN underlay definition, with insertion
 * point, scale, rotation and normal, and an optional clip boundary in underlay coordinates.
 */
public class Underlay extends Entity<Underlay> {
    /** Flag bit: the clip boundary is active. */
    private static final int CLIPPING_ON = 0x01;

    private Handle definition;
    private final Point3D insertionPoint = new Point3D();
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private double scaleZ = 1.0;
    private double rotation;
    private int flags;
    /**
     * Contrast defaults to 100 and fade to 0 when groups 281 and 282 are absent.
     */
    private int contrast = 100;
    private int fade;
    private final List<MutablePoint> clipBoundary = new ArrayList<>();

    /**
     * Creates an underlay in the drawing.
     */
    public Underlay(final Drawing _drawing) {
        super(_drawing);
    }

    @Override
    protected Underlay createEmpty(final Drawing _drawing) {
        return new Underlay(_drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget<?> _other, final DatabaseSession _context) {
        super.copyFrom(_other, _context);
        final Underlay source = (Underlay) _other;
        // The definition is assigned in the callback and not directly here.
        _context.copyReference(source.definition, DatabaseSession.CreateMode.SharedCreate, (_handle, _definition) -> definition = _definition);
        insertionPoint.set(source.insertionPoint);
        scaleX = source.scaleX;
        scaleY = source.scaleY;
        scaleZ = source.scaleZ;
        rotation = source.rotation;
        flags = source.flags;
        contrast = source.contrast;
        fade = source.fade;
        // Vertices are copied into new points, so editing one boundary leaves the other unchanged.
        for (final MutablePoint p : source.clipBoundary) {
            clipBoundary.add(new MutablePoint(p.x, p.y));
        }
    }

    @Override
    public boolean readDouble(final short _group, final double _value, final ParseContext _reader) {
        switch (_group) {
            case 10:
            case 20:
            case 30:
                setCoordinate(insertionPoint, _group, _value);
                return true;
            case 41:
                scaleX = _value;
                return true;
            case 42:
                scaleY = _value;
                return true;
            case 43:
                scaleZ = _value;
                return true;
            case 50:
                // Group 50 holds degrees; the field keeps radians for the transform.
                rotation = Math.toRadians(_value);
                return true;
            case 11:
                // A 11 value starts a clip boundary vertex, the following 21 value gives its y.
                clipBoundary.add(new MutablePoint(_value, 0));
                return true;
            case 21:
                // A y value with no vertex to set is refused rather than passed to the superclass.
                if (clipBoundary.isEmpty()) {
                    return false;
                }
                // The y value goes to the last vertex, so each 11 must come before its 21.
                clipBoundary.get(clipBoundary.size() - 1).y = _value;
                return true;
            default:
                return super.readDouble(_group, _value, _reader);
        }
    }

    @Override
    public boolean readShort(final short _group, final short _value, final ParseContext _reader) {
        switch (_group) {
            case 280:
                flags = _value;
                return true;
            case 281:
                contrast = _value;
                return true;
            case 282:
                fade = _value;
                return true;
            default:
                return super.readShort(_group, _value, _reader);
        }
    }

    @Override
    public boolean readString(final short _group, final String _value, final ParseContext _reader) {
        if (_group == 340) {
            final long handle = Handle.parseHandle(_value);
            // A zero handle means there is no definition, and it is not resolved.
            if (handle != 0L) {
                _reader.resolveHandle(handle, _definition -> definition = _definition);
            }
            return true;
        }
        return super.readString(_group, _value, _reader);
    }

    /**
     * Tells whether the clip boundary is active and has enough vertices to clip.
     */
    private boolean isClipped() {
        // A single vertex bounds nothing; two vertices are read as opposite corners of a
        // rectangle.
        return (flags & CLIPPING_ON) != 0 && clipBoundary.size() >= 2;
    }

    /**
     * Returns the transform from underlay coordinates to world coordinates: scale, rotation about
     * the normal, the normal's object coordinate system, then the insertion point.
     */
    private Transform getUnderlayTransform() {
        final double c = Math.cos(rotation);
        final double s = Math.sin(rotation);
        // Each axis is scaled, then rotated. For example, at 90 degrees with scaleX 2, the point
        // (1, 0) maps to (0, 2).
        final Transform local = Transform.affine(
                c * scaleX, -s * scaleY, 0, 0,
                s * scaleX, c * scaleY, 0, 0,
                0, 0, scaleZ, 0);
        // The local scale and rotation apply first, then the normal's coordinate system, then the
        // shift to the insertion point.
        return Transform.translation(insertionPoint).concatenate(Transform.rotation(getUpwardDir())).concatenate(local);
    }

    /**
     * Emits the clip boundary; a rectangular boundary (two vertices) gives its four corners.
     * Without an active boundary the underlay's extent is unknown here, so only the insertion
     * point is emitted.
     */
    @Override
    public void drawWith(final Sink3D _sink, final Transform _transform, final CompletionMode _normals, final boolean _clip) {
        if (!isClipped()) {
            _sink.add(_transform.transformPoint(insertionPoint));
            return;
        }
        // The caller's transform is applied last, after the underlay's own placement.
        final Transform toWorld = _transform.concatenate(getUnderlayTransform());
        if (clipBoundary.size() == 2) {
            final MutablePoint a = clipBoundary.get(0);
            final MutablePoint b = clipBoundary.get(1);
            _sink.add(toWorld.transformPoint(a.x, a.y, 0));
            // The corners go around the rectangle; for example, (0, 0) and (2, 1) give (0, 0), (2,
            // 0), (2, 1), (0, 1).
            _sink.add(toWorld.transformPoint(b.x, a.y, 0));
            _sink.add(toWorld.transformPoint(b.x, b.y, 0));
            _sink.add(toWorld.transformPoint(a.x, b.y, 0));
        } else {
            // With more than two vertices, the boundary is a polygon emitted in stored order.
            for (final MutablePoint p : clipBoundary) {
                _sink.add(toWorld.transformPoint(p.x, p.y, 0));
            }
        }
    }

    @Override
    public void accept(final EntityVisitor _visitor) {
        _visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "UNDERLAY";
    }

    @Override
    public String getObjectName() {
        return "AcDbUnderlayReference";
    }
}
