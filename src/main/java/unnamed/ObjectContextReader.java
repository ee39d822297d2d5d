/*
 * Base class for readers of dimension object context data. Its readFields reads the fields that
 * every dimension context shares. Subclasses call it first and then read their own trailing
 * fields.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbObjectBase;
import de.torrino.ac.database.DimFit;
import de.torrino.ac.database.DimLeaderMoveMode;
import de.torrino.ac.db.context.DimensionContext;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Common superclass of readers for dimension object context data.
 */
abstract class ObjectContextReader<T extends DbObjectBase<T, E>, E extends DimensionContext<E>> extends ContextDataReader<T, E> {

    /**
     * Reads in fixed stream order: the text center, a text location bit, the text rotation, and a
     * block reference. These are followed by single bits, an option byte and three more bits.
     */
    @Override
    protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> container, E ctx) {
        ctx.setTextCenterPoint(reader.readPoint2dAlt());
        ctx.setDefaultTextLocation(reader.readBit());
        // The rotation is read in radians and wrapped with Angle.fromRadians.
        ctx.setTextRotation(Angle.fromRadians(reader.readDouble()));
        // The block reference is resolved with the container's handle rather than the context's.
        ObjectReaders.readBlockHandle(container.getHandle().getValue(), reader, ctx::setBlock);
        ctx.setDimensionFlag(reader.readBit());
        ctx.setTextOutsideExtensions(reader.readBit());
        ctx.setTextAboveLine(reader.readBit());
        // A set bit gives ArrowsFirst and a clear bit gives Outside, so only these two DimFit
        // values can result.
        ctx.setAlignment(reader.readBit() ? DimFit.ArrowsFirst : DimFit.Outside);
        ctx.setSuppressFirstExtension(reader.readBit());
        // A set bit gives AddLeader and a clear bit gives MoveLineWithText.
        ctx.setTextMovement(reader.readBit() ? DimLeaderMoveMode.AddLeader : DimLeaderMoveMode.MoveLineWithText);
        // The option byte is decoded into a set of DimensionOption values by fromBits.
        ctx.setOptions(DimensionContext.DimensionOption.fromBits(reader.readRawChar()));
        ctx.setSuppressSecondExtension(reader.readBit());
        ctx.setForceTextInside(reader.readBit());
        ctx.setHideDimensionLine(reader.readBit());
    }
}
