/*
 * Int-int intersection curve record with no fields beyond SubPrimitive. It supplies its own type
 * name and an empty sub-index list, and it leaves reading, writing and curve creation to the
 * superclass.
 */
package unnamed;

import java.util.Collection;

/**
 * Int-int curve.
 */
public class IntIntCurve extends SubPrimitive
{
    @Override
    public String getTypeName(final int version)
    {
        return "int_int_cur";
    }

    @Override
    public Curve3D<?, ?, ?, Point3, Vector3D> createCurve(final RealInterval requestedRange, final boolean reverse)
    {
        return super.createCurve(requestedRange, reverse);
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes()
    {
        return DescribableNode.NO_REFERENCES;
    }

    @Override
    public boolean equals(final Object obj)
    {
        // An object of any other class is unequal; otherwise SubPrimitive decides.
        if (!(obj instanceof IntIntCurve))
            return false;
        return super.equals(obj);
    }
}
