package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Point3;
import unnamed.Transform;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Lists;
import unnamed.Sink3D;

/**
 * 3D Face (3DFACE) entity with up to four corners.
 */
public class Face3D extends Entity<Face3D>
{
    /**
     * The corner points of this face.
     */
    private Point3[] corners = new Point3[4];

    /**
     * A bit mask indicating which edges are invisible.
     */
    protected short invisibleEdges;

    /**
     * Create a new 3d-face entity.
     */
    public Face3D(Drawing drawing)
    {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget<?> original, DatabaseSession ds)
    {
        super.copyFrom(original, ds);

        Face3D e = (Face3D) original;

        // Copies the corner entries into this face's own array. The array itself is not shared, so
        // a later setCorners on either face leaves the other unchanged.
        System.arraycopy(e.corners, 0, corners, 0, corners.length);
        this.invisibleEdges = e.invisibleEdges;
    }

    @Override
    protected Face3D createEmpty(Drawing drawing)
    {
        return new Face3D(drawing);
    }

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext ctx)
    {
        switch (groupCode)
        {
        case 10:
        case 11:
        case 12:
        case 13:
        case 20:
        case 21:
        case 22:
        case 23:
        case 30:
        case 31:
        case 32:
        case 33:
            // The last digit of the group code selects the corner and the first digit the axis, so
            // 21 is y of corner 1 and 33 is z of corner 3.
            int idx = groupCode % 10;
            corners[idx] = AxisScaling.withCoordinate(corners[idx], groupCode, value);
            return true;
        }
        return super.readDouble(groupCode, value, ctx);
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext ctx)
    {
        switch (groupCode)
        {
        case 70:
            invisibleEdges = value;
            return true;
        }
        return super.readShort(groupCode, value, ctx);
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S obj)
    {
        visitor.visit(this, obj);
    }

    @Override
    public void accept(EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    /**
     * Return the invisible flags for this face.
     */
    public final short getInvisibleEdges()
    {
        return invisibleEdges;
    }

    /**
     * Set the invisible flags for this face.
     */
    public void setInvisibleEdges(short invisibleEdges)
    {
        // Fires a change with old and new values only when the mask actually changes.
        if (invisibleEdges != this.invisibleEdges)
        {
            short old = this.invisibleEdges;
            this.invisibleEdges = invisibleEdges;
            fireChange("3DFACE.invisbleLines", old, invisibleEdges);
        }
    }

    public void setCorners(Point3... corners)
    {
        // Accepts one to four corners. The remaining slots are cleared so that fewer corners leave
        // no stale ones behind.
        if (corners.length == 0)
            throw new IllegalArgumentException("Need at least 1 corner!");
        if (corners.length > this.corners.length)
            throw new IllegalArgumentException("Need at maximum 4 corners!");

        System.arraycopy(corners, 0, this.corners, 0, corners.length);
        if (corners.length < this.corners.length)
            Arrays.fill(this.corners, corners.length, this.corners.length, null);
    }

    /**
     * Return the corner list.
     *
     * @param strict If {@code true}, only corners given are returned.
     * @return The corner list
     */
    public List<Point3> getCorners(boolean strict)
    {
        int max = corners.length;
        // Trailing null slots count as absent. With corners A, B, C, null, max is 3.
        while (max > 0 && corners[max - 1] == null)
            --max;
        if (max == 0)
            return Collections.emptyList();

        // Non-strict lists are padded with the last corner: A, B, C gives A, B, C, C.
        if (strict || max == corners.length)
            return Lists.subList(corners, 0, max);

        List<Point3> result = new ArrayList<Point3>(corners.length);
        result.addAll(Lists.subList(corners, 0, max));
        for (int i=max; i<corners.length; i++)
            result.add(corners[max-1]);
        return result;
    }

    /**
     * Return the common entity type name of this object.
     *
     * @return The entity type defined by this object
     */
    @Override
    public String getClassName()
    {
        return "AcDbFace";
    }

    @Override
    public void writeTo(TrackingWriter dw)
    {
        writeEntity(dw, true);
        for (int i=0; i<corners.length; ++i)
            dw.writePoint3(10+i, corners[i]);
        // Code 70 is omitted when no edge is invisible.
        dw.writeIntIfChanged(70, getInvisibleEdges(), 0);

        writeUpwardDir(dw);

        writeData(dw);
    }

    @Override
    public void collectProperties(Consumer<Property> collector)
    {
        super.collectProperties(collector);

        collector.accept(PropertyFactory.createCoded("inf3DFACEinvisibleLines", invisibleEdges, 70));
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType()
    {
        return EntityContextVisitor.FACE_3D;
    }

    @Override
    public String getDxfName()
    {
        return "3DFACE";
    }

    @Override
    public Transform getDisplayTransform()
    {
        return Transform.IDENTITY;
    }

    /**
     * Return whether this drawing object needs a DXF class entry in the given version.
     *
     * @param version The version to check
     * @return <code>true</code> if the object needs a class entry in this version
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion version)
    {
        return false;
    }

    /**
     * Add the corners of this entity to the given sink.
     */
    @Override
    public void drawWith(Sink3D s, Transform t, CompletionMode mode, boolean dc)
    {
        // Stops at the first null corner, so corners after a gap are not drawn.
        for (Point3 p : corners)
        {
            if (p == null)
                break;
            s.add(t.transform(p));
        }
    }

    @Override
    public Category getCategory()
    {
        return Category.Substantial;
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags()
    {
        return getDependencies();
    }
}
