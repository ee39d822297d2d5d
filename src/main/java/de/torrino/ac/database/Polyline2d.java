package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.CompletionMode;
import de.torrino.cad.InvalidVersionException;
import unnamed.SampleSettings;
import unnamed.NurbsCurve;
import unnamed.Vec2List;
import unnamed.Axis;
import unnamed.Vector3D;
import unnamed.Point3Impl;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Vector2;
import unnamed.Transform;
import unnamed.MutablePoint;
import unnamed.Point3D;
import unnamed.Geometries;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Countable;
import unnamed.ListLike;
import unnamed.Lists;
import unnamed.ChainablePredicate;
import unnamed.ComposableFunction;
import unnamed.Tolerance;
import unnamed.Angle;
import unnamed.Bounds3D;
import unnamed.Sink3D;

/**
 * A 2D polyline.
 */
public class Polyline2d extends SplineEntity<Polyline2d,Polyline2d.Vertex2d,PlanePoint> implements TransformerFactory
{
    public static final Angle DEFAULT_SIZE = Angle.of(28.0);
    /**
     * The same default angle, expressed as a plain number of degrees.
     */
    public static final double DEFAULT_SIZE_VALUE = DEFAULT_SIZE.toDegrees();

    private double defaultStartWidth;
    private double defaultEndWidth;

    private static class Polyline2dFactory implements EntityResolver
    {
        private Polyline2d polyline;

        @Override
        public Entity<?> findEntity(Drawing drawing, String name)
        {
            switch (name)
            {
                case "VERTEX":
                {
                    // new vertices start with the polyline's default widths
                    Vertex2d vertex = new Vertex2d(drawing);
                    // The widths are read at resolve time, so default widths read earlier in the
                    // POLYLINE header carry over to each VERTEX. This requires the polyline field
                    // to be set already.
                    vertex.setStartWidth(this.polyline.getDefaultStartWidth());
                    vertex.setEndWidth(this.polyline.getDefaultEndWidth());
                    return vertex;
                }
                case "SEQEND":
                    return new SeqEnd(drawing);
                default:
                    // Only VERTEX and SEQEND may follow a 2D polyline; any other entity name
                    // aborts reading.
                    throw new InvalidVersionException("err!UnexpectedEntity4Polyline", name);
            }
        }

        @Override
        public boolean isKnown(String name)
        {
            switch (name)
            {
                case "VERTEX":
                case "SEQEND":
                    return true;
                default:
                    return false;
            }
        }
    }
    
    private void installListener()
    {
        // The listener keeps each vertex's host equal to this polyline while the vertex is in the
        // list, and clears it on removal or replacement. Vertex2d.writeDxf relies on that host.
        this.vertices.addListener(new CollectionListener<Vertex2d>()
            {
                @Override
                public void onItemAdded(ObservableCollection<? extends Vertex2d> owner, Vertex2d element)
                {
                    // Set the vertex host for a newly added vertex
                    element.setHost(Polyline2d.this);
                }

                @Override
                public void onItemRemoved(ObservableCollection<? extends Vertex2d> owner, Vertex2d element)
                {
                    // Clear vertex host on a removed vertex
                    element.setHost((Entity<?>) null);
                }

                @Override
                public void onItemReplaced(ObservableCollection<? extends Vertex2d> owner, Vertex2d oldElement, Vertex2d newElement)
                {
                    // Clear vertex host on the replaced vertex
                    oldElement.setHost((Entity<?>) null);
                    // Set new host
                    newElement.setHost(Polyline2d.this);
                }

                @Override
                public Object getKey()
                {
                    return Polyline2d.this;
                }
            });
            
    }
    
    private Polyline2d(Drawing drawing, Polyline2dFactory factory)
    {
        // The factory is handed to the super constructor before its polyline field is set. It must
        // not resolve any vertex until the assignment below has run.
        super(drawing, TypeFlags.NONE, factory);
        installListener();
        factory.polyline = this;
    }

    public Polyline2d(Drawing drawing)
    {
        this(drawing, new Polyline2dFactory());
    }

    Polyline2d(PolylineReader reader, ParseContext q)
    {
        // Reading starts only after construction is complete, so the factory already points back
        // at this polyline.
        this(reader.getDrawing(), new Polyline2dFactory());
        reader.copyRecordsTo(this, q);
    }

    @Override
    protected Polyline2d createEmpty(Drawing target)
    {
        return new Polyline2d(target);
    }

    /**
     * Returns the default start width for newly added vertices.
     * @return the default start width
     */
    public double getDefaultStartWidth()
    {
        return this.defaultStartWidth;
    }
    
    /**
     * Sets the default start width.
     * This value will not change the individual vertices' values.
     * @param defaultStartWidth the value to set
     */
    public void setDefaultStartWidth(double defaultStartWidth)
    {
        // This only affects vertices created later and what gets written: vertex widths equal to
        // the default are left out on output.
        this.defaultStartWidth = defaultStartWidth;
    }
    
    /**
     * Applies the specified value as default start width and as start width of all vertices.
     * @param startWidth the value to set
     */
    public void applyStartWidth(double startWidth)
    {
        setDefaultStartWidth(startWidth);
        for (Vertex2d v : this.vertices.asList())
            v.setStartWidth(startWidth);
    }
    
    /**
     * Returns the default end width.
     * @return the default end width
     */
    public double getDefaultEndWidth()
    {
        return this.defaultEndWidth;
    }
    
    /**
     * Sets the default end width.
     * This value will not change the individual vertices' values.
     * @param defaultEndWidth the value to set
     */
    public void setDefaultEndWidth(double defaultEndWidth)
    {
        this.defaultEndWidth = defaultEndWidth;
    }
    
    /**
     * Applies the specified value as default end width and as end width of all vertices.
     * @param endWidth the value to set
     */
    public void applyEndWidth(double endWidth)
    {
        setDefaultEndWidth(endWidth);
        for (Vertex2d v : this.vertices.asList())
            v.setEndWidth(endWidth);
    }
    
    @Override
    public boolean readDouble(short groupCode, double value, ParseContext q)
    {
        switch (groupCode)
        {
            case 10: // x
            case 20: // y
                // A 2D polyline keeps only its elevation (group 30). X and Y are consumed, and a
                // non-zero value is warned about.
                if (value != 0)
                    Debug.warn("2D polyline with useless X or Y coordinate: %0", this);
                return true;
            case 30: // zBase
                setElevation(value);
                // The elevation is marked as explicitly set, which separates a read 0 from a
                // missing group 30.
                markElevationSet();
                return true;
            case 40: // default start width
                this.defaultStartWidth = value;
                return true;
            case 41: // default end width
                this.defaultEndWidth = value;
                return true;
            default:
                return super.readDouble(groupCode, value, q);
        }
    }
    
    @Override
    public boolean validate(ParseContext q)
    {
        return super.validate(q);
    }

    @Override
    public void writeDxf(TrackingWriter t)
    {
        // Write base entity
        // But HACK: set elevation to 0 temporarily
        double elevation = getBaseElevation();
        // The base entity is written with elevation 0 because the elevation is emitted below as
        // the Z value of the group-10 point. The finally block restores it even if writing fails.
        setElevation(0);
        try
        {
            this.writeEntity(t, true);
        }
        finally
        {
            setElevation(elevation);
        }

        // add the fact that the vertex follows
        t.writeBoolean(66, true);
        // add the point
        t.writePoint3(10, new Point3Impl(0, 0, elevation));

        t.writeShort(70, getTypeFlags().toBitMask().intValue());
        // A default width of 0.0 is omitted, because it is what a reader assumes when the group is
        // absent.
        t.writeDoubleIfChanged(40, this.defaultStartWidth, 0.0);
        t.writeDoubleIfChanged(41, this.defaultEndWidth, 0.0);
        this.writeUpwardDir(t);
        this.writeTrailer(t);
        this.writeVertices(t);
        this.writeSeqEnd(t);
    }

    public List<Vertex2d> getSplineControlVertices()
    {
        return Lists.filter(this.vertices, this.splineControlFilter);
    }
    
    public ChainablePredicate<Vertex2d> splineControlFilter = Vertex2d::isSplineControl;
    
    public List<Vertex2d> getSplineFitVertices()
    {
        return Lists.filter(this.vertices, this.splineFitFilter);
    }

    public ChainablePredicate<Vertex2d> splineFitFilter = Vertex2d::isSplineFit;

    public List<Vertex2d> getNonSplineControlVertices()
    {
        return Lists.filter(this.vertices, this.nonSplineControlFilter);
    }
    
    public ChainablePredicate<Vertex2d> nonSplineControlFilter = v -> !v.isSplineControl();

    public ComposableFunction<VertexData, Vertex2d> vertexDataFunction = Vertex2d::createVertexData;
    
    public boolean isClosed()
    {
        return getTypeFlags().contains(Polyline.TypeFlags.Closed);
    }
    
    public boolean isContinuousLine()
    {
        return getTypeFlags().contains(TypeFlags.ContinuousLineType);
    }

    @Override
    protected Vertex2d createVertex(Entity<?> e)
    {
        return e.resolveAs(Vertex2d.class, LookupOption.DEFAULT);
    }

    @Override
    public void accept(EntityVisitor r)
    {
        r.visit(this);
    }

    /**
     * Returns the drawables for rendering this entity.
     * For a splined polyline, the spline-fit vertices are used,
     * otherwise the non-spline control vertices.
     * @param depth accuracy depth passed to {@link Drawables#create(List, boolean, int)}
     * @return the drawables of the shape
     */
    public Drawables getDrawables(int depth)
    {
        // A splined polyline is drawn through its fit vertices; any other polyline is drawn
        // through every vertex that is not a spline control point.
        return isSpline() ?
                Drawables.create(getSplineFitVertices(), isClosed(), depth) :
                Drawables.create(getNonSplineControlVertices(), isClosed(), depth);
    }
    
    /**
     * Returns a {@link Drawables} object containing the shape of this polyline
     * @param tolerance the base accuracy {@link Tolerance}
     * @param sampleSettings settings used for sampling the spline curve
     * @return the drawables of the shape
     */
    public Drawables computeCurves(Tolerance tolerance, SampleSettings sampleSettings)
    {
        // A relative tolerance is scaled by the size of the polyline's bounds. Without bounds
        // nothing can be drawn, and an empty result is returned.
        if (!tolerance.isAbsolute())
        {
            Bounds3D attributes = getGeometry();
            if (!attributes.hasBounds())
                return new Drawables();
            tolerance = tolerance.scaledBy(attributes::norm);
        }
        if (isSpline())
        {
            NurbsCurve curve = getCurve();
            // If no curve can be built, the stored fit vertices are drawn instead.
            if (curve == null)
                return Drawables.create(this.getSplineFitVertices(), isClosed(), tolerance);
            Drawing drawing = getDrawing();
            List<Vertex2d> vertexList;
            if (hasUniformWidth())
            {
                // apply the common width to all sampled vertices
                ListLike<?> points = curve.canonize().sample(sampleSettings);
                // With uniform width, the first control vertex's start width stands for all
                // vertices. For example, control widths of 0.5/0.5 everywhere give every sampled
                // point width 0.5. This assumes at least one control vertex.
                double width = this.getSplineControlVertices().get(0).getStartWidth();
                vertexList = Lists.transform((Countable) points,
                    (Function<PlanePoint, Vertex2d>) point -> new Vertex2d(drawing, point, width, width));
            }
            else
            {
                // Widths that vary cannot be transferred onto sampled points, so the fit vertices,
                // which carry their own widths, are used instead.
                if (hasWidthVertex())
                    return Drawables.create(this.getSplineFitVertices(), isClosed(), tolerance);
                vertexList = Lists.transform((Countable) curve.canonize().sample(sampleSettings),
                    (Function<PlanePoint, Vertex2d>) point -> new Vertex2d(drawing, point));
            }
            return Drawables.create(vertexList, isClosed(), tolerance);
        }
        else
            return Drawables.create(this.getNonSplineControlVertices(), isClosed(), tolerance);
    }
    
    /**
     * Returns the path through the drawn vertices in the plane, with their widths and arcs, as
     * {@link LwPolyline#toWidePath()} does, also without any width.
     */
    public PolylinePath toPath()
    {
        return LwPolyline.toPath(Lists.transform(isSpline() ? getSplineFitVertices() : getNonSplineControlVertices(),
                this.vertexDataFunction), isClosed(), 0.0);
    }

    @Override
    public void drawWith(Sink3D sink, Transform transform, CompletionMode settings, boolean selected)
    {
        // Concatenate given transform with mine
        transform = getTransformOrIdentity().combine(transform);
        Drawables drawables = getDrawables(Polyline.DEFAULT_SEGMENTS);
        drawables.draw(sink, transform);
        double thickness = getThickness();
        // Thickness is drawn as a second copy of the shape, shifted along Z by the thickness. A
        // zero thickness draws nothing extra.
        if (thickness != 0)
            drawables.drawThick(sink, transform.translate(Geometries.vector(0, 0, thickness)));
    }

    @Override
    public String getClassName()
    {
        return "AcDb2dPolyline";
    }

    /**
     * Returns <code>true</code> iff this polyline has any vertex that describes a width.
     * @return <code>true</code> iff this polyline has any vertex that describes a width.
     */
    public boolean hasWidthVertex()
    {
        for (Vertex2d v : this.vertices.asList())
        {
            if (v.hasWidth())
                return true;
        }
        return false;
    }
    
    /**
     * Returns <code>true</code> iff all vertices have the same start and end width.
     * @return <code>true</code> for uniform width or no vertices
     */
    public boolean hasUniformWidth()
    {
        if (this.vertices.isEmpty())
            return true;
        // Every vertex's start and end width must equal the first vertex's start width. For
        // example, 1/1 then 1/2 gives false. Exact double comparison is used.
        double w = this.vertices.get(0).getStartWidth();
        for (Vertex2d v : this.vertices.asList())
        {
            if (v.getStartWidth() != w || v.getEndWidth() != w)
                return false;
        }
        return true;
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> r, S aux)
    {
        r.visit(this, aux);
    }
    
    /**
     * Add {@link Property}s describing this entity:
     * the base point and the default widths.
     */
    @Override
    public void collectProperties(Consumer<Property> target)
    {
        super.collectProperties(target);
        target.accept(PropertyFactory.create(
                "infPOLYbase", new Point3D(0, 0, this.elevation), 10));
        target.accept(PropertyFactory.create(
                "infVERTEXstartWidth", Double.valueOf(this.defaultStartWidth), new int[]{40}));
        target.accept(PropertyFactory.create(
                "infVERTEXendWidth", Double.valueOf(this.defaultEndWidth), new int[]{41}));
    }

    @Override
    public de.torrino.util.Iterables<Polyline.TypeFlags> getAllowedFlags()
    {
        return Polyline.TypeFlags.CURVE_FIT;
    }

    /**
     * Returns the curve described by this Polyline2d, or <code>null</code> if that's not possible.
     * @return the value, or {@code null}
     */
    public NurbsCurve<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> getCurve()
    {
        NurbsCurve curve = createBezier(this.getSplineType(), this.isClosed(), this.getSplineControlVertices(), Vec2List::new);
        // A null result from createBezier, meaning no curve could be built, is passed through as
        // null.
        return curve != null ? curve.canonize() : null;
    }

    @Override
    public NurbsCurve<?, ?, ?, Point3, Vector3D> create(Transform transform)
    {
        NurbsCurve<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> curve = this.getCurve();
        // Null means no curve could be built from this polyline.
        return curve == null ? null : curve.transformTo3D(transform);
    }

    /**
     * A 2D vertex, or more precisely the information
     * stored in a polyline vertex, in 2D.
     */
    public static class Vertex2d extends PolylineVertex<Vertex2d,PlanePoint> implements PlanePoint, VertexMarker
    {
        private double startWidth;
        private double endWidth;
        private double bulge;
        private Angle tangentDir;
        private int vertexId;

        Vertex2d(Drawing drawing)
        {
            super(drawing, PlanePoint.ORIGIN, VertexType.NONE);
            this.tangentDir = Angle.ZERO;
        }

        Vertex2d(Drawing drawing, PlanePoint position)
        {
            this(drawing, position, VertexType.NONE);
        }

        Vertex2d(Drawing drawing, PlanePoint position, double startWidth, double endWidth)
        {
            this(drawing, position, 0.0, startWidth, endWidth);
        }

        Vertex2d(Drawing drawing, PlanePoint position, double bulge, double startWidth, double endWidth)
        {
            this(drawing, position, bulge, startWidth, endWidth, VertexType.NONE);
        }

        Vertex2d(Drawing drawing, PlanePoint position, de.torrino.util.Iterables<VertexType> flags)
        {
            this(drawing, position, 0.0, 0.0, 0.0, flags);
        }

        Vertex2d(Drawing drawing, PlanePoint position, double bulge, double startWidth, double endWidth,
                 de.torrino.util.Iterables<VertexType> flags)
        {
            super(drawing, position, flags);
            this.bulge = bulge;
            this.startWidth = startWidth;
            this.endWidth = endWidth;
            this.tangentDir = Angle.ZERO;
        }

        @Override
        protected void copyFrom(CopyTarget<?> source, DatabaseSession session)
        {
            super.copyFrom(source, session);
            Vertex2d other = (Vertex2d) source;
            this.startWidth = other.startWidth;
            this.endWidth = other.endWidth;
            this.bulge = other.bulge;
            this.tangentDir = other.tangentDir;
            this.vertexId = other.vertexId;
        }

        @Override
        protected Vertex2d createEmpty(Drawing target)
        {
            return new Vertex2d(target);
        }

        public boolean hasWidth()
        {
            // Exact comparison: any non-zero start or end width counts, including negative values.
            return this.startWidth != 0.0 || this.endWidth != 0.0;
        }

        public boolean isSplineControl()
        {
            return this.vertexType.contains(VertexType.SplineControl);
        }

        public boolean isSplineFit()
        {
            return this.vertexType.contains(VertexType.SplineFit);
        }

        @Override
        public Point3 getPoint()
        {
            return getPosition().to3D();
        }

        @Override
        public double getStartWidth()
        {
            return this.startWidth;
        }

        public void setStartWidth(double startWidth)
        {
            if (startWidth != this.startWidth)
            {
                double oldValue = this.startWidth;
                this.startWidth = startWidth;
                fireChange("AC.VERTEX.startWidth", Double.valueOf(oldValue), Double.valueOf(startWidth));
            }
        }

        @Override
        public double getEndWidth()
        {
            return this.endWidth;
        }

        public void setEndWidth(double endWidth)
        {
            if (endWidth != this.endWidth)
            {
                double oldValue = this.endWidth;
                this.endWidth = endWidth;
                fireChange("AC.VERTEX.endWidth", Double.valueOf(oldValue), Double.valueOf(endWidth));
            }
        }

        /**
         * Sets start and end width to the same value.
         * @param width the width to set
         */
        public void setWidth(double width)
        {
            setStartWidth(width);
            setEndWidth(width);
        }

        @Override
        public double getBulge()
        {
            return this.bulge;
        }

        public void setBulge(double bulge)
        {
            if (bulge != this.bulge)
            {
                double oldValue = this.bulge;
                this.bulge = bulge;
                fireChange("AC.VERTEX.bulge", Double.valueOf(oldValue), Double.valueOf(bulge));
            }
        }

        /**
         * Sets the tangent direction.
         * @param tangentDir the tangent direction, or {@code null} to mark the tangent as invalid
         */
        public void setTangentDir(Angle tangentDir)
        {
            // Null only clears the ValidTangent flag and keeps the old angle. Any non-null value,
            // even an unchanged one, sets the flag again.
            if (tangentDir == null)
                removeVertexType(VertexType.ValidTangent);
            else
            {
                if (!tangentDir.equals(this.tangentDir))
                {
                    Angle oldValue = this.tangentDir;
                    this.tangentDir = tangentDir;
                    fireChange("AC.VERTEX.tangentDir", oldValue, tangentDir);
                }
                addVertexType(VertexType.ValidTangent);
            }
        }

        public void setVertexId(int vertexId)
        {
            this.vertexId = vertexId;
        }

        @Override
        public void accept(EntityVisitor r)
        {
            r.visit(this);
        }

        @Override
        public void drawWith(Sink3D sink, Transform transform, CompletionMode settings, boolean selected)
        {
            sink.drawPoint(transform.transform(getPosition()));
        }

        @Override
        public String getSubclassName()
        {
            return "AcDb2dVertex";
        }

        @Override
        public de.torrino.util.Iterables<VertexType> getAllowedFlags()
        {
            return VertexType.fitOrTangentTypes;
        }

        @Override
        public void collectProperties(Consumer<Property> target)
        {
            super.collectProperties(target);
            target.accept(PropertyFactory.create("infVERTEXposition", this.position, 10));
            target.accept(PropertyFactory.create("infVERTEXstartWidth", Double.valueOf(getStartWidth()), new int[]{40}));
            target.accept(PropertyFactory.create("infVERTEXendWidth", Double.valueOf(getEndWidth()), new int[]{41}));
            if (this.bulge != 0.0)
                target.accept(PropertyFactory.create("infVERTEXbulge", Double.valueOf(this.bulge), new int[]{42}));
            if (this.vertexType.contains(VertexType.ValidTangent))
                target.accept(PropertyFactory.create("infVERTEXtangent", this.tangentDir, new int[]{50}));
        }

        /**
         * Creates a live view of this vertex's widths, bulge and 3D position.
         * @return the vertex data
         */
        public VertexData createVertexData()
        {
            return new VertexData()
            {
                // The 3D point is captured once, when the view is created, so later position
                // changes are not seen. Bulge and widths, by contrast, are read live.
                private final Point3 point = ((PlanePoint) Vertex2d.this).to3D();

                @Override
                public double getBulge()
                {
                    return Vertex2d.this.bulge;
                }

                @Override
                public double getStartWidth()
                {
                    return Vertex2d.this.startWidth;
                }

                @Override
                public double getEndWidth()
                {
                    return Vertex2d.this.endWidth;
                }

                @Override
                public double getZ()
                {
                    return point.getZ();
                }

                @Override
                public double getX()
                {
                    return point.getX();
                }

                @Override
                public double getY()
                {
                    return point.getY();
                }
            };
        }

        @Override
        public boolean readDouble(short groupCode, double value, ParseContext q)
        {
            switch (groupCode)
            {
                case 10: // x
                case 20: // y
                    // Only X and Y are read here; every other group code goes to the superclass.
                    this.position = AxisScaling.withCoordinate(this.position, groupCode, value);
                    return true;
                case 40: // start width
                    this.startWidth = value;
                    return true;
                case 41: // end width
                    this.endWidth = value;
                    return true;
                case 42: // bulge
                    this.bulge = value;
                    return true;
                case 50: // tangent direction
                    this.tangentDir = Angle.of(value);
                    return true;
                default:
                    return super.readDouble(groupCode, value, q);
            }
        }

        @Override
        public boolean readInt(short groupCode, int value, ParseContext q)
        {
            switch (groupCode)
            {
                case 91: // vertex identifier
                    this.vertexId = value;
                    return true;
                default:
                    return super.readInt(groupCode, value, q);
            }
        }

        @Override
        public void writeDxf(TrackingWriter t)
        {
            super.writeDxf(t);
            // With a Polyline2d host, widths equal to that host's defaults are skipped. Without a
            // host there is no default to compare against, so both widths are always written.
            Polyline2d polyline = getHost(Polyline2d.class);
            if (polyline != null)
            {
                // widths equal to the polyline's defaults are skipped
                t.writeDoubleIfChanged(40, this.startWidth, polyline.getDefaultStartWidth());
                t.writeDoubleIfChanged(41, this.endWidth, polyline.getDefaultEndWidth());
            }
            else
            {
                t.writeDouble(40, this.startWidth);
                t.writeDouble(41, this.endWidth);
            }
            t.writeDoubleIfChanged(42, this.bulge, 0.0);
            t.writeAngleIfChanged(50, this.tangentDir, 0.0);
            // Group 91 is written only for document versions that support vertex identifiers.
            if (t.getVersion().isAtLeast(DocumentVersion.WITH_VERTEX_IDS))
                t.writeInt(91, this.vertexId);
            writeTrailer(t);
        }

        @Override
        public PlanePoint plus(Vector2 vector)
        {
            // All point operations work on the vertex's current position, so a vertex can be used
            // anywhere a PlanePoint is expected.
            return getPosition().plus(vector);
        }

        @Override
        public PlanePoint minus(Vector2 vector)
        {
            return getPosition().minus(vector);
        }

        @Override
        public Vector2 difference(PlanePoint point)
        {
            return getPosition().difference(point);
        }

        @Override
        public Point2D toPoint2D()
        {
            return getPosition().toPoint2D();
        }

        @Override
        public PlanePoint asPoint()
        {
            return getPosition().asPoint();
        }

        @Override
        public double getX()
        {
            return getPosition().getX();
        }

        @Override
        public double getY()
        {
            return getPosition().getY();
        }

        @Override
        public boolean isValid()
        {
            return getPosition().isValid();
        }

        @Override
        public double get(Axis axis)
        {
            return getPosition().get(axis);
        }

        @Override
        public String toString()
        {
            return super.toString() + " " + PlanePoint.formatPoint(this);
        }
    }

}
