package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector3;
import unnamed.Vector3D;

/**
 * Base of the entities given by a point and a direction (RAY and XLINE), with the helpers that
 * draw and measure them.
 */
public abstract class GeometryUtil<T extends GeometryUtil<T>> extends Entity<T>
{
    /**
     * Defaults give the origin and the Z axis, so coordinates missing from a file keep these
     * values.
     */
    private Point3 insertPoint = Point3.ORIGIN;
    private Vector3D normal = Vector3D.Z_AXIS;

    protected GeometryUtil(Drawing doc)
    {
        super(doc);
    }

    /** Sets the point the entity passes through. */
    public void setInsertPoint(Point3 insertPoint)
    {
        this.insertPoint = insertPoint;
    }

    /** Sets the direction of the entity. */
    public void setNormal(Vector3D normal)
    {
        this.normal = normal;
    }

    /** Returns the point the entity passes through. */
    public Point3 getInsertPoint()
    {
        return insertPoint;
    }

    /** Returns the direction of the entity. */
    public Vector3D getNormal()
    {
        return normal;
    }

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext ctx)
    {
        switch (groupCode)
        {
        case 10:
        case 20:
        case 30:
            // Each of groups 10, 20 and 30 replaces one coordinate and keeps the other two, so the
            // groups may arrive one at a time and in any order.
            insertPoint = AxisScaling.withCoordinate(insertPoint, groupCode, value);
            return true;
        case 11:
        case 21:
        case 31:
            // The direction is read from groups 11, 21 and 31 into the field named normal.
            normal = normal.withCoordinate(AxisScaling.getAxis(groupCode), value);
            return true;
        }
        return super.readDouble(groupCode, value, ctx);
    }

    /** Tells whether the entity can be split into simpler entities. */
    public abstract boolean isExplodable();

    /** Draws the entity's points: one way from the insert point for a ray, both ways for a line. */
    @Override
    public void drawWith(Sink3D sink, Transform transform, CompletionMode mode, boolean clip)
    {
        // Only a Ray is drawn one way; every other subclass is drawn both ways.
        drawOriented(sink, transform, mode, insertPoint, normal, this instanceof Ray);
    }

    /** Returns the vector scaled to length 1, or the vector itself when its length is 0. */
    public static Vector3D normalized(Vector3D v)
    {
        final double length = v.length();
        // A zero length would make every component NaN, so the zero vector is returned as it is.
        // For example, (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0).
        return length == 0 ? v : new Vector3(v.getX() / length, v.getY() / length, v.getZ() / length);
    }

    /**
     * Adds the transformed start point to the target and, when completing fully, the points one
     * unit along the direction: forward only for a ray, both ways for a line.
     */
    public static void drawOriented(Sink3D target, Transform transform, CompletionMode mode,
                                    Point3 pos, Vector3D direction, boolean ray)
    {
        // Ignore adds no points, not even the start.
        if (mode == CompletionMode.Ignore) {
            return;
        }
        final Point3 start = transform.transformPoint(pos);
        target.add(start);
        if (mode == CompletionMode.Complete) {
            // The direction is transformed before it is scaled, so the extra points lie one unit
            // from the start after the transform, whatever the transform's scale. A direction that
            // transforms to zero adds points equal to the start.
            final Vector3D step = normalized(transform.transformVector(direction));
            target.add(start.add(step));
            if (!ray) {
                target.add(start.subtract(step));
            }
        }
    }
}
