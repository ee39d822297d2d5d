/*
 * Models a polyline vertex whose data is a single 3D point. It reads the point's coordinates from
 * group codes 10, 20 and 30, and writes the base vertex record followed by its own data. When
 * drawn, it adds its position as one transformed point. Because it also implements Point3, every
 * coordinate and arithmetic query is answered from the position held by PolylineVertex, so a
 * vertex can be passed wherever a point is expected.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import java.util.function.Consumer;

import unnamed.Axis;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * A polyline vertex with a single position.
 */
public abstract class PointVertex<T extends PointVertex<T>>
        extends PolylineVertex<T, Point3>
        implements Point3 {
    protected PointVertex(final Drawing drawing, final Iterables<VertexType> vertexType) {
        // Starts at ORIGIN; the base constructor then stores the resolved form of that position.
        this(drawing, ORIGIN, vertexType);
    }

    protected PointVertex(final Drawing drawing, final Point3 position, final Iterables<VertexType> vertexType) {
        super(drawing, position, vertexType);
    }

    @Override
    public void drawWith(Sink3D sink, Transform transform, CompletionMode completionMode, boolean unused) {
        sink.addPoint(transform.apply(getPosition()));
    }

    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext context) {
        switch (groupCode) {
            case 10:
            case 20:
            case 30:
                // The group code selects which axis to set, and the result of
                // AxisScaling.withCoordinate is stored back in position. Unlike setPosition, this
                // fires no change event.
                position = AxisScaling.withCoordinate(position, groupCode, value);
                return true;
            default:
                return super.readDouble(groupCode, value, context);
        }
    }

    @Override
    public void writeTo(TrackingWriter t) {
        // The base record (entity data, subclass name, flags and point) is written before
        // writeData, so any subclass data follows it in the output.
        super.writeTo(t);
        writeData(t);
    }

    // delegates for Point3 interface


    @Override
    public Point3 add(final Vector3D v) {
        return getPosition().add(v);
    }

    @Override
    public Point3 subtract(final Vector3D v) {
        return getPosition().subtract(v);
    }

    @Override
    public Vector3D vectorFrom(final Point3 other) {
        return getPosition().vectorFrom(other);
    }

    @Override
    public Point3D mutableCopy() {
        return getPosition().mutableCopy();
    }

    @Override
    public double getX() {
        return getPosition().getX();
    }

    @Override
    public double getY() {
        return getPosition().getY();
    }

    @Override
    public double getZ() {
        return getPosition().getZ();
    }

    @Override
    public boolean isValid() {
        return getPosition().isValid();
    }

    @Override
    public double get(Axis axis) {
        return getPosition().get(axis);
    }

    @Override
    public Point3 getPoint() {
        return getPosition();
    }

    @Override
    public void collectProperties(Consumer<Property> targetMap) {
        super.collectProperties(targetMap);
        targetMap.accept(PropertyFactory.createElementCoded(
                "infVERTEXposition", position, 10));
    }

    @Override
    public String toString() {
        return super.toString() + " " + Point3.formatPoint(this);
    }

    @Override
    public Object resolve() {
        // When a vertex is passed to the PolylineVertex constructor as another vertex's position,
        // resolve yields a mutable copy of its point instead of the vertex itself.
        return mutableCopy();
    }
}
