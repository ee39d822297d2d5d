/*
 * Holds the center and radius shared by circle-like entities and moves them between the group-code
 * reader, the AcDbCircle writer, change-notifying setters, drawing and tessellation. Group codes
 * 10, 20 and 30 fill the center and 40 fills the radius. writeTo emits the same codes after the
 * common entity header. The self-referencing type parameter lets inherited Entity methods work
 * with the concrete subclass type.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;

import java.util.function.Consumer;

import unnamed.Angles;
import unnamed.ArcDrawer;
import unnamed.Geometries;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Vector3;
import unnamed.Vector4Like;

public abstract class AbstractCircle<T extends AbstractCircle<T>> extends Entity<T> {
    protected static final double EPSILON = 1.0e-8 * Angles.TWO_PI;

    /**
     * Center point of the circle
     */
    protected final Point3D center = new Point3D();
    /**
     * Radius of the circle
     */
    protected double radius;


    protected AbstractCircle(Drawing doc) {
        super(doc);
    }

    @Override
    protected void copyFrom(CopyTarget<?> source, DatabaseSession session) {
        // The center field is final, so its coordinates are overwritten in place instead of the
        // field being pointed at the source's point object.
        super.copyFrom(source, session);

        final AbstractCircle that = (AbstractCircle)source;
        this.center.set((Vector4Like) that.center);
        this.radius = that.radius;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext q) {
        switch (code) {
            case 10:
            case 20:
            case 30:
                // All three coordinate codes land in the same point, and writeDouble picks the
                // coordinate from the code.
                writeDouble(this.center, code, value);
                return true;
            case 40: // Radius
                this.radius = value;
                return true;
            default:
                return super.readDouble(code, value, q);
        }
    }

    //##########
    // Getters
    //##########

    public double getRadius() {
        return radius;
    }

    public Point3 getCenter() {
        return center;
    }



    //##########
    // Export code
    //##########

    @Override
    public String getClassName() {
        return "AcDbCircle";
    }

    @Override
    public void writeTo(TrackingWriter t) {
        // Emits the entity header first, then center (10), radius (40) and upward direction, with
        // writeData last.
        writeEntity(t, true);

        t.writePoint3(10, getCenter());
        t.writeDouble(40, getRadius());
        writeUpwardDir(t);

        writeData(t);
    }

    //##########
    // Builders
    //##########

    public void setCenter(Point3 el) {
        if (!Geometries.areEqual(el, this.center)) {
            // The old center is snapshotted before set() because the field is mutated in place;
            // without the copy the change event would report the new point as the old value.
            final Point3Impl old = new Point3Impl(this.center);
            this.center.set(el);
            fireChange("CIRCLE.center", old, el);
        }
    }

    public void setRadius(double radius) {
        // Exact comparison, so any difference at all, however small, fires a change event.
        if (radius != this.radius) {
            final double oldRadius = this.radius;
            this.radius = radius;
            fireChange("CIRCLE.radius", oldRadius, radius);
        }
    }




    @Override
    public void drawWith(Sink3D pl, Transform ctm, CompletionMode mode, boolean onlyCracks) {
        // Calculate CTM

        ctm = combineTransform(ctm);
        ArcDrawer.drawArcAt(pl, ctm, this.center, this.radius);

        final double zDiff = getThickness();

        if (zDiff != 0.0) {
            // A nonzero thickness adds a second circle whose center is shifted by the thickness
            // along z before the transform applies; thickness 5 draws circles at z and z+5.
            ArcDrawer.drawArcAt(pl, ctm, this.center.add(new Vector3(0.0, 0.0, zDiff)), this.radius);
        }
    }

    @Override
    public void collectProperties(Consumer<Property> propertyConsumer) {
        super.collectProperties(propertyConsumer);

        propertyConsumer.accept(PropertyFactory.createElementCoded("infCIRCLEcenter",   getCenter(), 10));
        propertyConsumer.accept(PropertyFactory.createCoded("infCIRCLEradius", getRadius(), new int[]{40}));
    }

    //
    //##########
    // Path
    //##########
    //

    public PolylinePath tessellate(int num) {
        // Produces num points at angles 0, 2π/num, 4π/num and so on, using only x and y, then
        // closes the path. For center (0,0), radius 2 and num 4 that gives (2,0), (0,2), (-2,0),
        // (0,-2) up to rounding. A radius of zero or less yields a single-point path, and num of
        // zero or less leaves the loop empty.
        final double radius = getRadius();
        final Point3 p = getCenter();

        final PolylinePath pl = new PolylinePath();
        if (radius > 0.0) {
            final double delta = Angles.TWO_PI / num;

            double a = 0.0;
            for (int i = 0; i < num; i++, a+=delta) {
                pl.add(p.getX() + radius * Math.cos(a), p.getY() + radius *Math.sin(a));
            }
            pl.close();
        } else {
            pl.add(p.toPoint2());
        }
        return pl;
    }

    @Override
    public double getElevation() {
        // The center's z is added on top of the inherited elevation.
        return super.getElevation() + this.center.z;
    }
}
