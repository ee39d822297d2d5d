/*
 * Models an arc entity as a circle plus a start and an end angle, each held as an Angle. The
 * angles are read in degrees under group codes 50 and 51 and written back under the same codes.
 * The setters fire change events only when the value actually differs. drawWith and tessellate
 * both convert the angles to radians and, when the end lies below the start, normalize both and
 * add a full turn so that end minus start is a positive sweep. drawWith then hands that range to
 * ArcDrawer, while tessellate samples it into a PolylinePath.
 */
package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import unnamed.Angle;
import unnamed.Angles;
import unnamed.ArcDrawer;
import unnamed.NumberUtil;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Vector3;

/**
 * An arc
 */
public class Arc extends AbstractCircle<Arc> {
   /**
    * The constructor sets both angles to zero, so a new arc has an empty sweep until the angles
    * are read or set.
    */
   private Angle startAngle, endAngle;

   public Arc(Drawing c) {
      super(c);
      startAngle = Angle.ZERO;
      endAngle = Angle.ZERO;
   }

   @Override
   protected void copyFrom(CopyTarget<?> source, DatabaseSession session) {
      // The superclass copies the circle fields first; the cast requires that source is an Arc.
      super.copyFrom(source, session);
      Arc src = (Arc) source;
      startAngle = src.startAngle;
      endAngle = src.endAngle;
   }

   @Override
   protected Arc createEmpty(Drawing c) {
      return new Arc(c);
   }

   @Override
   public boolean readDouble(short groupCode, double v, ParseContext context) {
      // Only codes 50 and 51 are consumed here, and both are converted from degrees; any other
      // code goes to the superclass, whose result tells the parser whether the code was used.
      switch (groupCode) {
         case 50:
            startAngle = Angle.fromDegrees(v);
            return true;
         case 51:
            endAngle = Angle.fromDegrees(v);
            return true;
      }
      return super.readDouble(groupCode, v, context);
   }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S arg) {
        visitor.visit(this, arg);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    public Angle getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(Angle startAngle) {
        // The equals test means that setting the current angle again fires no change event; a null
        // argument throws NullPointerException here.
        if (!startAngle.equals(this.startAngle)) {
            Angle oldval = this.startAngle;
            this.startAngle = startAngle;
            fireChange("ARC.startAngle", oldval, startAngle);
        }
    }

    public Angle getEndAngle() {
        return endAngle;
    }

    public void setEndAngle(Angle endAngle) {
        if (!endAngle.equals(this.endAngle)) {
            Angle oldval = this.endAngle;
            this.endAngle = endAngle;
            fireChange("ARC.endAngle", oldval, endAngle);
        }
    }

    @Override
   public void writeTo(TrackingWriter writer) {
       // Common fields
       writeEntity(writer, true);

       // Circle fields
       // center
       writer.writePoint(10, getCenter());

       // radius
       writer.writeDouble(40, getRadius());

       // Field order depends on the drawing flavor. For Acad versions the upward direction and the
       // AcDbArc marker come before the angles; otherwise the upward direction is written after
       // them.
       boolean isAcad = getDrawing().isAcadVersion();

       if (isAcad) {
           writeUpwardDir(writer);

           // AcDbArc
           writeOptionalString(writer, "AcDbArc");
       }

       // start and end angles
       // start angle
       writer.write(50, startAngle);

       // end angle
       writer.write(51, endAngle);

       if (!isAcad) {
           writeUpwardDir(writer);
       }

       writeData(writer);
    }


    @Override
    public String getClassName() {
        return "AcDbCircle";
    }

    @Override
    public void drawWith(Sink3D sink, Transform targetTransformation, CompletionMode completion, boolean recursively) {
        double circleRadius = getRadius();
        double startAngle = getStartAngle().radians();
        double endAngle = getEndAngle().radians();
        Point3 center = getCenter();

        // An arc whose radius is zero or negative draws nothing.
        if (circleRadius > 0) {
            Transform t = combineTransform(targetTransformation);

            // Calculate start and end angles
            if (circleRadius > 0 && endAngle != startAngle && endAngle < startAngle) {
                startAngle = NumberUtil.normalizeAngle(startAngle);
                endAngle = NumberUtil.normalizeAngle(endAngle);
                if (endAngle <= startAngle) endAngle += 6.283185307179586;
            }
            // Do the drawing
            ArcDrawer.drawArcRange(sink, t, center, circleRadius, Angle.fromRadians(startAngle), Angle.fromRadians(endAngle - startAngle));

            // If we have thickness, draw the roof as well
            double thickness = getThickness();
            // A nonzero thickness draws a second copy of the same range, shifted by the thickness
            // along Z and passed through the same transform t.
            if (thickness != 0) {
                ArcDrawer.drawArcRange(sink, t, center.add(new Vector3(0, 0, thickness)), circleRadius, Angle.fromRadians(startAngle), Angle.fromRadians(endAngle - startAngle));
            }
        }
    }

    @Override
    public void collectProperties(Consumer<Property> consumer) {
        super.collectProperties(consumer);
        // The properties carry group codes 50 and 51, matching the codes used by readDouble and
        // writeTo.
        consumer.accept(PropertyFactory.createCoded("infARCstartAngle", startAngle, new int[]{50}));
        consumer.accept(PropertyFactory.createCoded("infARCendAngle", endAngle, new int[]{51}));
    }

    @Override
    public PolylinePath tessellate(int numSegmentsPerFullTurn) {
        double circleRadius = getRadius();
        double startAngle = getStartAngle().radians();
        double endAngle = getEndAngle().radians();
        Point3 center = getCenter();

        PolylinePath list = new PolylinePath();
        // Only a positive radius with distinct angles produces a sampled curve; otherwise the else
        // branch returns a single point.
        if (circleRadius > 0 && endAngle != startAngle) {
            // Calculate start and end angles
            if (endAngle < startAngle) {
                startAngle = NumberUtil.normalizeAngle(startAngle);
                endAngle = NumberUtil.normalizeAngle(endAngle);
                if (endAngle <= startAngle) endAngle += 6.283185307179586;
            }

            // Limit the sweep to a full turn, which gives a closed chain
            double sweep = endAngle - startAngle;
            boolean closed = false;
            // A sweep of a full turn or more is clamped to exactly one turn and marked closed.
            if (sweep >= Angles.FULL_TURN) {
                sweep = Angles.FULL_TURN;
                closed = true;
            }

            // Calculate number of segments (with rounding up)
            int numSegments = (int)Math.ceil((sweep * numSegmentsPerFullTurn) / Angles.FULL_TURN);
            // At least two segments
            if (numSegments < 2) numSegments = 2;

            // Step width
            double step = sweep / numSegments;
            // If the step came out as zero, the method falls back to sampling a whole closed
            // circle with numSegmentsPerFullTurn segments.
            if (step == 0) {
                step = Angles.FULL_TURN / numSegmentsPerFullTurn;
                closed = true;
                numSegments = numSegmentsPerFullTurn;
            }

            // Generate the points
            double x = startAngle;
            // An open chain emits numSegments + 1 points so that both ends are included. A closed
            // chain emits numSegments points and relies on close() to join the last point to the
            // first. Example: a 90° sweep with 36 segments per turn gives ceil(9) = 9 segments
            // with a 10° step, so 10 points run from the start to start + 90°.
            for (int i = numSegments - (closed ? 1 : 0); i >= 0; --i) {
                list.add(center.getX() + circleRadius * Math.cos(x), center.getY() + circleRadius * Math.sin(x));
                x += step;
            }

            if (closed) list.close();
        } else {
            // In the degenerate case a zero radius yields only the center; otherwise the single
            // point at the start angle is returned.
            if (radius == 0) {
                list.add(center.toPoint2());
            } else {
                list.add(center.getX() + circleRadius * Math.cos(startAngle), center.getY() + circleRadius * Math.sin(startAngle));
            }
        }

        return list;
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.ARC;
    }

    @Override
    public String getDxfName() {
        return "ARC";
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        // No class entry is requested, whatever the version.
        return false;
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags() {
        // The display flags are just the entity's dependencies, with nothing added.
        return getDependencies();
    }
}
