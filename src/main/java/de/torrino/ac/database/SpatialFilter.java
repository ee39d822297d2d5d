/*
 * Stores a spatial clip: a boundary of 2D points, the clip plane's normal and local origin,
 * optional front and back clip distances, and two 3x4 matrices for the inverse insertion and the
 * clipping space. DXF reading relies on group order. Group 70 starts a fresh boundary list, each
 * group 10 opens a point that the next group 20 completes, and group 73 registers a per-object
 * counter in the parse context. After group 73, every group 40 fills the next matrix element
 * instead of the front clip distance. writeOwnGroups emits that same order, so written data reads
 * back into the same fields.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import unnamed.Vector3D;
import unnamed.TrimPoint;
import unnamed.Point3D;
import unnamed.MutableVector3D;
import unnamed.Matrix34;
import unnamed.MutablePoint;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Lists;
import unnamed.Counter;
import unnamed.PlainCounter;
import unnamed.Shapes;
import unnamed.Contour;

public class SpatialFilter extends Filter
{
   /**
    * Defaults to an empty list with capacity 2; getBoundaryShape treats exactly two points as
    * opposite rectangle corners.
    */
   private List<MutablePoint> boundaryPoints;
   /**
    * Starts as the Z axis until groups 210/220/230 or the setter change it.
    */
   private MutableVector3D clippingPlaneNormal;
   private Point3D localOrigin;
   private boolean boundaryDisplay;
   private boolean frontClip;
   private double frontClipDistance;
   private boolean backClip;
   private double backClipDistance;
   /**
    * Both matrices start from the Matrix34 default constructor. While reading they are filled
    * element by element from group 40 values, twelve values each.
    */
   private Matrix34 inverseInsertionTransform;
   private Matrix34 clippingSpaceTransform;

   public SpatialFilter(Drawing ds)
   {
      super(ds);
      boundaryPoints = new ArrayList<>(2);
      clippingPlaneNormal = new MutableVector3D(Vector3D.Z_AXIS);
      localOrigin = new Point3D();
      inverseInsertionTransform = new Matrix34();
      clippingSpaceTransform = new Matrix34();
   }

   @Override
   @SuppressWarnings("unchecked")
   protected void copyFrom(final CopyTarget source,final DatabaseSession sess)
   {
      super.copyFrom(source,sess);

      final SpatialFilter f = (SpatialFilter)source;

      // Each point, vector and matrix is rebuilt from the source's values, so the two filters can
      // be edited independently afterwards.
      boundaryPoints = new ArrayList<>(f.boundaryPoints.size());
      for (final MutablePoint p : f.boundaryPoints)
         boundaryPoints.add(new MutablePoint(p));
      clippingPlaneNormal = new MutableVector3D(f.clippingPlaneNormal);
      localOrigin = new Point3D(f.localOrigin);
      boundaryDisplay = f.boundaryDisplay;
      frontClip = f.frontClip;
      frontClipDistance = f.frontClipDistance;
      backClip = f.backClip;
      backClipDistance = f.backClipDistance;
      inverseInsertionTransform = new Matrix34(f.inverseInsertionTransform);
      clippingSpaceTransform = new Matrix34(f.clippingSpaceTransform);
   }

   @SuppressWarnings("unused")
   public SpatialFilter createCopy(Drawing ds)
   {
      return null;
   }

   protected SpatialFilter instantiate(Drawing ds)
   {
      return new SpatialFilter(ds);
   }

   @Override
   protected boolean needsClassEntry(final DocumentVersion version)
   {
      return version.isNewFormat();
   }

   public Contour getBoundaryShape()
   {
      // Example: corners (0,0) and (4,3) give the rectangle (0,0), (4,0), (4,3), (0,3). Any other
      // count, including zero or one, goes to Shapes.polylineOf as given.
      if (boundaryPoints.size() == 2)
      {
         // two points define a rectangle by its opposite corners
         final Contour rv = Shapes.newPolyline(4);
         final MutablePoint mp1 = boundaryPoints.get(0);
         final MutablePoint mp2 = boundaryPoints.get(1);
         rv.addVertex(mp1.getX(),mp1.getY());
         rv.addVertex(mp2.getX(),mp1.getY());
         rv.addVertex(mp2.getX(),mp2.getY());
         rv.addVertex(mp1.getX(),mp2.getY());
         return rv;
      }

      return Shapes.polylineOf(boundaryPoints);
   }

   public void setBoundaryPoints(Collection<TrimPoint> pp)
   {
      // Replaces the list with a new one holding a MutablePoint built from each TrimPoint in
      // iteration order; the cast picks the MutablePoint constructor used for the conversion.
      this.boundaryPoints = Lists.transform(new ArrayList<>(pp.size()),
            pp,
            (Function<TrimPoint,MutablePoint>)MutablePoint::new);
   }

   /**
    * Sets the clip boundary from its points in the filter's plane; two points are opposite
    * corners of a rectangle.
    */
   public void setClipBoundary(final List<? extends unnamed.Coord2D> points)
   {
      // Replaces rather than appends, so the boundary ends up with exactly the given points, in
      // order, each copied into a new MutablePoint.
      this.boundaryPoints = new ArrayList<>(points.size());
      for (final unnamed.Coord2D p : points)
      {
         boundaryPoints.add(new MutablePoint(p));
      }
   }

   public void setClippingPlaneNormal(final Vector3D clippingPlaneNormal)
   {
      this.clippingPlaneNormal = new MutableVector3D(clippingPlaneNormal);
   }

   public void setLocalOrigin(final Point3D lo)
   {
      this.localOrigin = new Point3D(lo);
   }

   public boolean isBoundaryDisplay()
   {
      return boundaryDisplay;
   }

   public void setBoundaryDisplay(final boolean boundaryDisplay)
   {
      this.boundaryDisplay = boundaryDisplay;
   }

   public boolean isFrontClip()
   {
      return frontClip;
   }

   public void setFrontClip(final boolean frontClip)
   {
      this.frontClip = frontClip;
   }

   public void setFrontClipDistance(final double frontClipDistance)
   {
      this.frontClipDistance = frontClipDistance;
   }

   public boolean isBackClip()
   {
      return backClip;
   }

   public void setBackClip(final boolean backClip)
   {
      this.backClip = backClip;
   }

   public void setBackClipDistance(final double backClipDistance)
   {
      this.backClipDistance = backClipDistance;
   }

   public Matrix34 getInverseInsertionTransform()
   {
      // Returns a copy, so changes to the result do not reach the filter; the setter likewise
      // stores a copy of its argument.
      return new Matrix34(inverseInsertionTransform);
   }

   public void setInverseInsertionTransform(final Matrix34 inverseInsertionTransform)
   {
      this.inverseInsertionTransform = new Matrix34(inverseInsertionTransform);
   }

   public Matrix34 getClippingSpaceTransform()
   {
      return new Matrix34(clippingSpaceTransform);
   }

   public void setClippingSpaceTransform(final Matrix34 clippingSpaceTransform)
   {
      this.clippingSpaceTransform = new Matrix34(clippingSpaceTransform);
   }

   @Override
   public boolean readDouble(final short code,final double d,final ParseContext tl)
   {
      switch (code)
      {
         case 11:
         case 21:
         case 31:
            // Groups 11, 21 and 31 are the local origin's coordinates. AxisScaling.getAxis maps
            // the code to the axis being set, and the normal below uses the same mapping.
            localOrigin.set(AxisScaling.getAxis(code),d);
            return true;
         case 210:
         case 220:
         case 230:
            clippingPlaneNormal.setCoordinate(AxisScaling.getAxis(code),d);
            return true;
         case 10:
         {
            // Each group 10 appends a new point with y 0, which the following group 20 fills in.
            boundaryPoints.add(new MutablePoint(d, 0.0));
         }
         return true;
         case 20:
         {
            // Group 20 needs a preceding group 10, because it sets the y of the most recently
            // added point.
            boundaryPoints.get(boundaryPoints.size()-1).y = d;
         }
         return true;
         case 40:
         {
            // after the back clip flag, code 40 values are the elements of both matrices
            final Counter cursor = (Counter) tl.lookup(String.format("SF40_%s", getObject()));
            if (cursor == null)
               frontClipDistance = d;
            else
            {
               // The counter runs from 0 to 23: positions 0-11 fill the inverse insertion matrix
               // and 12-23 the clipping space matrix. For example, the fourteenth group 40 after
               // group 73 finds the counter at 13 and sets element 1 of the clipping space matrix.
               switch (cursor.current())
               {
                  case 0:
                     inverseInsertionTransform.setElement0(d);
                     break;
                  case 1:
                     inverseInsertionTransform.setElement1(d);
                     break;
                  case 2:
                     inverseInsertionTransform.setElement2(d);
                     break;
                  case 3:
                     inverseInsertionTransform.setElement3(d);
                     break;
                  case 4:
                     inverseInsertionTransform.setElement4(d);
                     break;
                  case 5:
                     inverseInsertionTransform.setElement5(d);
                     break;
                  case 6:
                     inverseInsertionTransform.setElement6(d);
                     break;
                  case 7:
                     inverseInsertionTransform.setElement7(d);
                     break;
                  case 8:
                     inverseInsertionTransform.setElement8(d);
                     break;
                  case 9:
                     inverseInsertionTransform.setElement9(d);
                     break;
                  case 10:
                     inverseInsertionTransform.setElement10(d);
                     break;
                  case 11:
                     inverseInsertionTransform.setElement11(d);
                     break;
                  case 12:
                     clippingSpaceTransform.setElement0(d);
                     break;
                  case 13:
                     clippingSpaceTransform.setElement1(d);
                     break;
                  case 14:
                     clippingSpaceTransform.setElement2(d);
                     break;
                  case 15:
                     clippingSpaceTransform.setElement3(d);
                     break;
                  case 16:
                     clippingSpaceTransform.setElement4(d);
                     break;
                  case 17:
                     clippingSpaceTransform.setElement5(d);
                     break;
                  case 18:
                     clippingSpaceTransform.setElement6(d);
                     break;
                  case 19:
                     clippingSpaceTransform.setElement7(d);
                     break;
                  case 20:
                     clippingSpaceTransform.setElement8(d);
                     break;
                  case 21:
                     clippingSpaceTransform.setElement9(d);
                     break;
                  case 22:
                     clippingSpaceTransform.setElement10(d);
                     break;
                  case 23:
                     clippingSpaceTransform.setElement11(d);
                     break;
                  default:
                     // A twenty-fifth value after group 73 is rejected, and the counter is not
                     // advanced.
                     return false;
               }
               // The counter advances only after a value is stored, so the next group 40 goes to
               // the next element.
               cursor.increment();
            }
         }
         return true;
         case 41:
            backClipDistance = d;
            return true;
         default:
            return super.readDouble(code,d,tl);
      }
   }

   @Override
   public boolean readShort(final short code,final short data,final ParseContext tl)
   {
      switch (code)
      {
         case 70:
            // Group 70 is the boundary point count, but it only sizes a new empty list; the
            // following group 10/20 pairs fill it. A negative count makes the ArrayList
            // constructor throw IllegalArgumentException.
            boundaryPoints = new ArrayList<>(data);
            return true;
         case 71:
            boundaryDisplay = data != 0;
            return true;
         case 72:
            frontClip = data != 0;
            return true;
         case 73:
            backClip = data != 0;
            // In the written order, group 73 comes before the back clip distance and both
            // matrices. Registering the counter here therefore switches all later group 40 values
            // to matrix elements.
            tl.register(String.format("SF40_%s", getObject()),new PlainCounter());
            return true;
         default:
            return super.readShort(code,data,tl);
      }
   }

   @Override
   public void writeOwnGroups(final TrackingWriter writer)
   {
      super.writeOwnGroups(writer);

      // The output order matches what readShort and readDouble expect: count, points, normal,
      // origin, the flags with their optional distances, then the 24 matrix values after group 73.
      writer.writeShortInt(70,boundaryPoints.size());

      for (final MutablePoint p : boundaryPoints)
         writer.writePoint(10, p);

      writer.writeVector(210, clippingPlaneNormal);
      writer.writePoint(11, localOrigin);
      writer.writeBoolean(71,boundaryDisplay);
      writer.writeBoolean(72,frontClip);
      // A front distance is written only when frontClip is set. Data written here therefore places
      // it before group 73, where reading stores it in frontClipDistance.
      if (frontClip)
         writer.writeDouble(40, frontClipDistance);
      writer.writeBoolean(73,backClip);
      if (backClip)
         writer.writeDouble(41, backClipDistance);

      // The inverse insertion matrix goes first, matching counter positions 0-11 on reading;
      // writeMatrix emits the twelve elements in index order.
      writeMatrix(writer, inverseInsertionTransform);
      writeMatrix(writer, clippingSpaceTransform);
   }

   private static void writeMatrix(final TrackingWriter writer,final Matrix34 matrix)
   {
      writer.writeDouble(40, matrix.getElement0());
      writer.writeDouble(40, matrix.getElement1());
      writer.writeDouble(40, matrix.getElement2());
      writer.writeDouble(40, matrix.getElement3());
      writer.writeDouble(40, matrix.getElement4());
      writer.writeDouble(40, matrix.getElement5());
      writer.writeDouble(40, matrix.getElement6());
      writer.writeDouble(40, matrix.getElement7());
      writer.writeDouble(40, matrix.getElement8());
      writer.writeDouble(40, matrix.getElement9());
      writer.writeDouble(40, matrix.getElement10());
      writer.writeDouble(40, matrix.getElement11());
   }

   @Override
   public void collectProperties(final Consumer collector)
   {
      super.collectProperties(collector);
      // Boundary point properties are numbered from 1, since ++ii increments before each use.
      int ii = 0;
      for (final MutablePoint p : boundaryPoints)
         collector.accept(PropertyFactory.createFormattedCoded("infSpatialFilterBoundaryPoint",
               new Object[]{++ii},
               p,
               10));
      collector.accept(PropertyFactory.createCoded("infSpatialFilterLocalOrigin", localOrigin,11));
      collector.accept(PropertyFactory.createBooleanCoded("infSpatialFilterBoundaryDisplay",
            boundaryDisplay,
            71));
      collector.accept(PropertyFactory.createCoded("infSpatialFilterClippingPlaneNormal",
            clippingPlaneNormal,
            210));
      collector.accept(PropertyFactory.createBooleanCoded("infSpatialFilterFrontClip",frontClip,72));
      if (frontClip)
         collector.accept(PropertyFactory.createCoded("infSpatialFilterFrontClipDistance",
               frontClipDistance,
               new int[]{40}));
      collector.accept(PropertyFactory.createBooleanCoded("infSpatialFilterBackClip",backClip,73));
      if (backClip)
         collector.accept(PropertyFactory.createCoded("infSpatialFilterBackClipDistance",
               backClipDistance,
               new int[]{40}));
      collector.accept(PropertyFactory.createCoded("infInverseInsertionTransform",
            inverseInsertionTransform,
            new int[]{40}));
      collector.accept(PropertyFactory.createCoded("infClippingSpaceTransform",
            clippingSpaceTransform,
            new int[]{40}));
   }

   @Override
   public String getFilterSpec()
   {
      return "AcDbSpatialFilter";
   }

   @Override
   public void accept(final DbVisitor visitor)
   {
      visitor.visit(this);
   }

   @Override
   public String getDxfName()
   {
      return "SPATIAL_FILTER";
   }

   @Override
   public Category getCategory()
   {
      return Category.Substantial;
   }

   @Override
   public Iterables<EntityType> getDisplayFlags()
   {
      // The display flags are the same as the object's dependencies.
      return getDependencies();
   }

   @Override
   protected CopyTarget createEmpty(final Drawing ctx)
   {
      // Empty instances come from instantiate, so overriding instantiate changes what createEmpty
      // returns.
      return instantiate(ctx);
   }

   @Override
   public CopyTarget createEntity(final Drawing ctx)
   {
      return createCopy(ctx);
   }
}
