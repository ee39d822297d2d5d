/*
 * Models a 3D polyline entity whose vertices are child entities owned by the polyline. A listener
 * on the vertex collection keeps each vertex's owner pointing at this polyline as vertices are
 * added, removed or replaced. Writing emits the polyline header groups, then each vertex, then a
 * sequence end. Reading goes through a resolver that accepts only VERTEX and SEQEND records. Curve
 * output uses the fit vertices, a sampled NURBS built from the control vertices, or the
 * non-control vertices, depending on the spline flag and the sampling settings.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.List;
import java.util.function.Predicate;

import unnamed.SampleSettings;
import unnamed.NurbsCurve;
import unnamed.Vec3List;
import unnamed.Vector3D;
import unnamed.Point3D;
import unnamed.Transform;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.ListLike;
import unnamed.Lists;
import unnamed.ChainablePredicate;
import unnamed.Tolerance;
import unnamed.Sink3D;
import unnamed.PolylineBuilder;
import unnamed.PolylineCurve;
import unnamed.Point3;

public class Polyline3D extends SplineEntity<Polyline3D,Polyline3D.Vertex3D,Point3> implements TransformerFactory {

   @SuppressWarnings("Convert2streamapi")
   private void linkVertices()
   {
      vertices.addListener(new CollectionListener<Vertex3D>() {
         @Override
         public void onItemAdded(ObservableCollection<? extends Vertex3D> oc, Vertex3D vertex)
         {
            vertex.attachOwner(Polyline3D.this);
         }

         @Override
         public void onItemRemoved(ObservableCollection<? extends Vertex3D> oc, Vertex3D vertex)
         {
            // The cast selects the entity-taking attachOwner overload for the null argument.
            vertex.attachOwner((Entity<?>)null);
         }

         @Override
         public void onItemReplaced(ObservableCollection<? extends Vertex3D> oc, Vertex3D from, Vertex3D to)
         {
            // On replacement the outgoing vertex is detached before the incoming one is attached
            // to this polyline.
            from.attachOwner((Entity<?>)null);
            to.attachOwner(Polyline3D.this);
         }

         @Override
         public Object getKey()
         {
            return Polyline3D.this;
         }
      });
   }


   public Polyline3D(Drawing document)
   {
      super(document,TypeFlags.THREE_D,vertexFactory);
      // Linking directly after the super constructor means each vertex added to the collection
      // from then on gets this polyline as its owner.
      linkVertices();
   }

   Polyline3D(PolylineReader reader,ParseContext context)
   {
      this(reader.getDrawing());
      reader.copyRecordsTo(this,context);
   }

   @Override
   protected Polyline3D createEmpty(final Drawing document)
   {
      return new Polyline3D(document);
   }


   public boolean isClosed()
   {
      return getTypeFlags().contains(TypeFlags.Closed);
   }

   public void setClosed(final boolean closingFlag)
   {
      setTypeFlags(getTypeFlags().with(TypeFlags.Closed, closingFlag));
   }

   @Override
   public void writeDxf(final TrackingWriter writer)
   {
      writeEntity(writer, false);
      writeOptionalString(writer,getClassName());

      // Group 66 set to true is the DXF vertices-follow flag. The polyline's own group 10 point is
      // written as the origin, while the real coordinates travel in the vertex records written
      // below.
      writer.writeBoolean(66, true);

      writer.writePoint(10, Point3D.ORIGIN);

      // Group 70 carries the type flag mask, including the Closed bit that isClosed reads and
      // setClosed toggles.
      writer.writeInt(70, getTypeFlags().getMask().getValue());

      writeSplineType(writer);
      writeTrailer(writer);

      // The order matters: header and trailer first, then every vertex, then the SEQEND record
      // that ends the sequence.
      writeVertices(writer);

      writeSeqEnd(writer);
   }

   /**
    * These are predicates over a vertex's VertexType flags; the vertex getters and getNurbsCurve
    * use them to split vertices into control, fit and non-control groups.
    */
   public static final ChainablePredicate<Vertex3D> controlVertexFilter =
         Vertex3D::isSplineControl;
   public static final ChainablePredicate<Vertex3D> fitVertexFilter =
         Vertex3D::isSplineFit;

   @SuppressWarnings("unused")
   public List<Vertex3D> getControlVertices()
   {
      return Lists.filter(vertices, controlVertexFilter);
   }

   @SuppressWarnings("unused")
   public List<Vertex3D> getFitVertices()
   {
      return getVertices(fitVertexFilter);
   }

   @SuppressWarnings("unused")
   public List<Vertex3D> getNonControlVertices()
   {
      return Lists.filter(vertices, nonControlVertexFilter);
   }

   @SuppressWarnings("unused")
   public List<Vertex3D> getVertices(final Predicate<Vertex3D> checker)
   {
      return Lists.filter(vertices, checker);
   }


   @Override
   public void accept(final EntityVisitor visitor)
   {
      visitor.visit(this);
   }

   public static class Vertex3D
         extends PointVertex<Vertex3D>
         implements MovablePoint3D
   {

      /**
       * Every 3D polyline vertex is constructed with only the Polyline3D vertex type.
       */
      private static final Iterables<VertexType> TYPES =
            Iterables.of(VertexType.Polyline3D);

      Vertex3D(Drawing document)
      {
         super(document,TYPES);
      }

      Vertex3D(Drawing document,Point3D coordinates)
      {
         super(document,coordinates,TYPES);
      }

      @Override
      protected Vertex3D createEmpty(final Drawing doc)
      {
         return new Vertex3D(doc);
      }

      @SuppressWarnings("unused")
      public boolean isSplineControl()
      {
         return vertexType.contains(VertexType.SplineControl);
      }

      @SuppressWarnings("unused")
      public boolean isSplineFit()
      {
         return vertexType.contains(VertexType.SplineFit);
      }

      @Override
      public String getSubclassName()
      {
         return "AcDb3dPolylineVertex";
      }

      @Override
      public void accept(final EntityVisitor visitor)
      {
         visitor.visit(this);
      }

      @Override
      public double getX3()
      {
         return 0;
      }

      @Override
      public double getStartWidth()
      {
         return 0;
      }

      @Override
      public double getZ()
      {
         return 0;
      }

      @Override
      public Iterables<VertexType> getAllowedFlags()
      {
         return VertexType.spline3DTypes;
      }
   }

   /**
    * Resolves the sub-records that follow the polyline header: SEQEND becomes a SeqEnd and VERTEX
    * becomes a Vertex3D. Any other type makes findEntity throw InvalidVersionException, and
    * isKnown returns false for it, so callers can test a type before resolving it.
    */
   private static final EntityResolver  vertexFactory = new EntityResolver()
   {
      @Override
      public Entity<?> findEntity(Drawing ctx,String type)
      {
         switch (type)
         {
            case "SEQEND":
               return new SeqEnd(ctx);
            case "VERTEX":
               return new Vertex3D(ctx);
            default:
               throw new InvalidVersionException("err!UnexpectedEntity4Polyline",type);
         }
      }

      @Override
      public boolean isKnown(String type)
      {
         switch (type)
         {
            case "SEQEND":
            case "VERTEX":
               return true;
            default:
               return false;
         }
      }
   };

   @Override
   protected Vertex3D createVertex(final Entity<?> entity)
   {
      return entity.resolveAs(Vertex3D.class, LookupOption.DEFAULT);
   }

   @Override
   public EntityResolver getResolver()
   {
      return vertexFactory;
   }

   @Override
   public String getClassName()
   {
      return "AcDb3dPolyline";
   }

   /**
    * Returns copies of the positions of the points.
    */
   private static List<Point3D> toPoints(final Iterable<? extends Point3> vertices)
   {
      return Lists.map(vertices, (Point3 p) -> new Point3D(p));
   }

   public Vertex3D addVertex(final Point3D coordinate)
   {
      // The vertex is created in this polyline's drawing. The returned instance is the one
      // appended, so callers can adjust it afterwards.
      final Vertex3D rv = new Vertex3D(getDrawing(),coordinate);
      // The inherited overload taking a vertex appends the new vertex to the collection.
      addVertex(rv);
      return rv;
   }

   public void addVertices(final Iterable<? extends Point3D> list)
   {
      // Points are appended one at a time in iteration order, each through addVertex(Point3D); an
      // empty iterable leaves the polyline unchanged.
      for (final Point3D point : list)
         addVertex(point);
   }

   /**
    * Replaces the vertices by the points of the path and takes over whether it is closed.
    */
   public void setPath(final PolylineCurve<? extends Point3> path)
   {
      // Clearing first leaves exactly path.size() vertices in path order, each built from the
      // point's x, y and z.
      vertices.clear();
      for (int i = 0; i < path.size(); i++)
      {
         final Point3 point = path.get(i);
         addVertex(new Point3D(point.getX(), point.getY(), point.getZ()));
      }
      // The closed flag is taken from the path only after the vertices are in place.
      setClosed(path.isClosed());
   }

   @SuppressWarnings("unused")
   public List<Vertex3D> getFilteredVertices()
   {
      return Lists.filter(vertices,nonControlVertexFilter);
   }

   @Override
   public <S> void accept(final EntityContextVisitor<S> visitor,final S state)
   {
      visitor.visit(this,state);
   }

   @Override
   public Iterables<TypeFlags> getAllowedFlags()
   {
      return TypeFlags.SPLINE_3D;
   }

   public static final ChainablePredicate<Vertex3D> nonControlVertexFilter =
         vertex -> !vertex.isSplineControl();

   /**
    * For a spline, the fit vertices are reused as they are when the settings are point-based with
    * the header's segment count and the vertex counts match. Otherwise the canonized NURBS from
    * buildNurbs is sampled, falling back to the fit vertices if none can be built. A non-spline
    * returns its non-control vertices.
    */
   public PolylineBuilder getNurbsCurve(SampleSettings approximationSettings)
   {
      final boolean isClosed = isClosed();

      if (isSpline())
      {
         final int fixedControlPoints = getSplineType().kind();
         final short defaultDegree = getDrawing().getOrCreateHeader().getSplineSegments();

         // A null argument is replaced by settings built from the header's spline segment count.
         if (approximationSettings == null)
            approximationSettings = new SampleSettings(defaultDegree);

         if (approximationSettings.isPointBased() &&
               approximationSettings.getPointsPerSegment() == defaultDegree)
         {
            // fit vertices may already be the wanted sample points
            final List<Vertex3D> fitVertices = getFitVertices();
            // The fit vertex count must leave remainder 1 per segment count for an open curve and
            // 0 for a closed one. For example, an open curve with 8 segments and 25 fit vertices
            // gives 25 % 8 = 1, so the check passes.
            if (fitVertices.size() % defaultDegree == (isClosed ? 0 : 1))
            {
               // We just have to check if control vertices also fit
               final int controlPointCount = getControlVertices().size() - fixedControlPoints;
               final int fixedControlPointDelta = isClosed ? 1 : 0;
               // The number of full segments must equal the control vertex count minus the spline
               // type's kind, plus 1 when closed. Open example: 25 / 8 = 3 matches 6 control
               // vertices with kind 3. Closed example: 24 fit vertices give 3, which matches 5
               // control vertices with kind 3, since 5 - 3 + 1 = 3.
               if (fitVertices.size() / defaultDegree == controlPointCount + fixedControlPointDelta)
               {
                  // Yes, it fits and we do not have to interpolate
                  return new PolylineBuilder(toPoints(fitVertices), isClosed);
               }
            }
         }

         final NurbsCurve<Point3, Point3D, Vector3D, Point3, Vector3D> approximator = buildNurbs();
         if (approximator != null)
         {
            ListLike<Point3> points = approximator.sample(approximationSettings);
            // Only closed curves have their sample list shifted; open curves keep the sampler's
            // order.
            if (isClosed)
               points = points.shift(-1);
            return new PolylineBuilder(toPoints(points), isClosed);
         }
         else
         {
            // When no NURBS can be built, the fit vertices are returned unchanged after a debug
            // message.
            Debug.debug("%0 defines a broken NURBS curve!",this);
            return new PolylineBuilder(toPoints(getFitVertices()), isClosed);
         }
      }
      else
         return new PolylineBuilder(toPoints(getFilteredVertices()), isClosed);
   }

   /**
    * Samples the NURBS with the given tolerance plus a fixed relative tolerance of 0.001. If the
    * entity is not a spline, or no NURBS can be built, it falls back to the non-control vertices.
    */
   @Deprecated
   public PolylineBuilder getApproximateCurve(final Tolerance approximationSettings)
   {
      if (isSpline())
      {
         final NurbsCurve<Point3, Point3D, Vector3D, Point3, Vector3D> approximator = buildNurbs();
         if (approximator != null)
         {
            final ListLike<Point3> points = approximator.sample(approximationSettings,
                  Tolerance.relative(0.001));
            return new PolylineBuilder(toPoints(points), isClosed());
         }
      }

      return new PolylineBuilder(toPoints(getNonControlVertices()), isClosed());
   }

   /**
    * The transformation argument is not applied; the result is the curve buildNurbs returns, which
    * may be null.
    */
   @Override
   public NurbsCurve<Point3, Point3D, Vector3D, Point3, Vector3D> create(final Transform transformation)
   {
      return buildNurbs();
   }

   /**
    * Returns the NURBS curve of the spline type through the control vertices, or {@code null}.
    */
   private NurbsCurve<Point3, Point3D, Vector3D, Point3, Vector3D> buildNurbs()
   {
      // createBezier receives the spline type, the closed flag, the control vertices and a
      // Vec3List constructor for its point lists. A null result is passed through as null, and any
      // other result is canonized.
      final NurbsCurve<Point3,Point3D,Vector3D,Point3,Vector3D> splineResult =
            createBezier(getSplineType(),
            isClosed(),
            getControlVertices(),
            Vec3List::new);
      return splineResult != null ? splineResult.canonize() : null;
   }

   @Override
   public void drawWith(final Sink3D renderer,
                        final Transform transformation,
                        final CompletionMode completionMode,
                        final boolean isSelected)
   {
      // Feeds every point of the 0.001-relative approximation, transformed, to the renderer in
      // order; completion mode and selection state do not change the output.
      for (final Point3D point : getApproximateCurve(Tolerance.relative(0.001)))
      {
         renderer.add(transformation.transformPoint(point));
      }
   }
}
