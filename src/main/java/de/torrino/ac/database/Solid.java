package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Point3Impl;
import unnamed.PlanePoint;
import unnamed.Transform;
import unnamed.Geometries;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Lists;
import unnamed.Sink3D;

/**
 * Base class of entities with up to four 2D corners, such as TRACE.
 */
public abstract class Solid<T extends Solid<T>> extends Entity<T>
{
    /**
     * The corner coordinates.
     */
    protected final PlanePoint[] corners = new PlanePoint[4];

    /**
     * Create a new entity.
     */
    protected Solid(Drawing drawing)
    {
        super(drawing);
    }

    /**
     * Fill values from the given original.
     *
     * @param original The original solid entity from which values are copied
     */
    @Override
    protected void copyFrom(CopyTarget<?> original, DatabaseSession ds)
    {
        super.copyFrom(original, ds);

        Solid originalObj = (Solid) original;
        System.arraycopy(originalObj.corners, 0, corners, 0, 4);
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
            // The last digit selects the corner, so 12 is x of corner 2 and 22 is y of corner 2.
            int idx = groupCode % 10;
            corners[idx] = AxisScaling.withCoordinate(corners[idx], groupCode, value);
            return true;
        // Corners are 2D, so the z of the first corner becomes the entity elevation.
        case 30:
            Debug.trace("Setting implicit elevation for %0!", this);
            elevation = value;
            return true;
        case 31:
        case 32:
        case 33:
            // Codes 31 to 33 are only compared with the current elevation and are otherwise
            // dropped.
            if (elevation != value)
                Debug.warn("Z values differ for %0: %1 vs %2", this, elevation, value);
            return true;
        }
        return super.readDouble(groupCode, value, ctx);
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext ctx)
    {
        return super.readShort(groupCode, value, ctx);
    }

    public void normalizeCorners()
    {
        // Drop trailing corners which repeat their predecessor
        if (corners[3] != null && corners[3].equals(corners[2]))
            corners[3] = null;
        // Only trailing repeats are dropped. A, B, B, B becomes A, B, while A, A, B, B becomes A,
        // A, B.
        if (corners[3] == null)
        {
            if (corners[2] != null && corners[2].equals(corners[1]))
                corners[2] = null;
            if (corners[2] == null && corners[1] != null && corners[1].equals(corners[0]))
                corners[1] = null;
        }
    }

    @Override
    public boolean validate(ParseContext ctx)
    {
        // An entity without a first corner is rejected before normalizing, and super.finish is not
        // called.
        if (corners[0] == null)
        {
            Debug.warn("No corners for %0!", this);
            return false;
        }

        normalizeCorners();

        return super.validate(ctx);
    }

    /**
     * Get the list of corners.
     * Unless {@code strict} is set, missing corners are filled with the last given corner.
     *
     * @param strict If {@code true}, only corners exactly as present in the entity will be included in the result list.
     * @return The corner list.
     */
    public final List<PlanePoint> getCornerList(boolean strict)
    {
        // Finds the last present corner; an empty result means all four slots are null.
        int maxList = 3;
        while (maxList >= 0 && corners[maxList] == null)
            --maxList;
        if (maxList == -1)
            return Collections.emptyList();

        // Strict mode returns only the present corners. A full set of four comes back unchanged,
        // and anything shorter is padded: A, B gives A, B, B, B.
        if (strict)
            return Lists.subList(corners, 0, maxList + 1);
        else if (maxList == 3)
            return Lists.asList(corners);

        List<PlanePoint> list = new ArrayList<>(4);
        for (int i = 0; i <= maxList; ++i)
            list.add(corners[i]);
        for (int i = maxList + 1; i < corners.length; ++i)
            list.add(corners[maxList]);
        return list;
    }

    /**
     * Reorder a corner list by swapping its third and fourth corner.
     * Lists with less than four corners are returned unchanged.
     *
     * @param source The corner list
     * @return The reordered corner list
     */
    public static List<PlanePoint> reorderCorners(List<PlanePoint> source)
    {
        // Returns a new list and leaves the source untouched. A, B, C, D becomes A, B, D, C.
        if (source.size() < 4)
            return source;

        final ArrayList<PlanePoint> list = new ArrayList<>(4);
        {
            list.add(source.get(0));
            list.add(source.get(1));
            list.add(source.get(3));
            list.add(source.get(2));
            return list;
        }
    }

    /**
     * Return the common entity type name of this object.
     *
     * @return The entity type defined by this object
     */
    @Override
    public String getClassName()
    {
        return "AcDbTrace";
    }

    /**
     * Set the value of the corner at the given index.
     *
     * @param nr    The number of the corner to be set
     * @param value The 2D coordinate of the new corner value
     */
    public void setCorner(int nr, PlanePoint value)
    {
        if (!Geometries.areEqual(corners[nr], value))
        {
            // The old corner list is built only when someone listens. Corners equal to the current
            // one are skipped entirely.
            if (getChangeSupport().hasListeners("Quadrilinear.corners"))
            {
                List<PlanePoint> old = getCornerList(false);
                corners[nr] = value.resolve();
                fireChange("Quadrilinear.corners", old, getCornerList(false));
            }
            else
            {
                corners[nr] = value.resolve();
            }
        }
    }

    /**
     * Set the corner values.
     *
     * @param corners The list of corner coordinates to put into this quadrilinear shape
     * @throws IllegalArgumentException if the number of corners is more than 4.
     */
    public void setCorners(PlanePoint... corners)
    {
        if (corners.length > 4)
            throw new IllegalArgumentException("Can only have 4 corners!");

        // Slots past the given count are cleared. Unlike setCorner, no change event is fired here.
        for (int i = 0; i < corners.length; ++i)
            this.corners[i] = corners[i].resolve();
        for (int i = corners.length; i < this.corners.length; ++i)
            this.corners[i] = null;
    }

    @Override
    public void writeTo(TrackingWriter dw)
    {
        writeEntity(dw, true);

        int idx = 0;

        // R11 and later write 3D points with z set to the elevation, and earlier versions write 2D points. The
        // padded list gives four points whenever at least one corner exists.
        if (dw.getVersion().isAtLeast(DocumentVersion.R11))
            for (PlanePoint c : getCornerList(false))
            {
                dw.writePoint3(10 + idx, new Point3Impl(c.getX(), c.getY(), elevation));
                ++idx;
            }
        else
            for (PlanePoint c : getCornerList(false))
            {
                dw.writePoint2(10 + idx, c);
                ++idx;
            }

        writeUpwardDir(dw);
        writeData(dw);
    }

    @Override
    public void drawWith(Sink3D s, Transform t, CompletionMode mode, boolean dc)
    {
        t = combineTransform(t);

        // Stops at the first null corner.
        for (PlanePoint p23 : corners)
        {
            if (p23 == null)
                break;
            s.add(t.apply(p23));
        }
    }

    @Override
    public void collectProperties(Consumer<Property> collector)
    {
        super.collectProperties(collector);

        int i = 0;
        for (PlanePoint pt : corners)
        {
            // Properties are numbered by corner index and stop at the first gap.
            if (pt != null)
                collector.accept(PropertyFactory.createCoded("infSOLIDpoint" + i, corners[i], 10 + i));
            else
                break;
            ++i;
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
