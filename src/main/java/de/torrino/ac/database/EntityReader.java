/*
 * Stands in for a DIMENSION entity while its tags are read, and then chooses which concrete
 * dimension to build. Group 70 is kept as the dimension type, and every other tag is recorded by
 * PrototypeEntity. resolve turns the low bits of that type into a DimensionType constant, which
 * creates the real entity from this reader.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import unnamed.ElementAccess;
import unnamed.ParseContext;

public class EntityReader extends PrototypeEntity<EntityReader> {

    private short dimensionType;

    public EntityReader(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected EntityReader createEmpty(Drawing nextDrawing) {
        return new EntityReader(nextDrawing);
    }

    @Override
    public Entity<?> resolve(ParseContext ctx, boolean r2000) {
        // Only the low four bits pick the constant. For example, a value of 33 gives 33 & 15 = 1,
        // which selects index 1 of DimensionType.values(), so higher flag bits never affect the
        // choice.
        final DimensionBase.DimensionType dt = ElementAccess.getOrNull(DimensionBase.DimensionType.values(), dimensionType & 15);

        if (dt == null) {
            // The message shows the raw stored value, high bits included, not the masked index.
            throw new UnexpectedGroupException(String.format("Unknown dimension type value: %s", dimensionType));
        }

        return dt.create(this, ctx);
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext ctx) {
        switch (groupCode) {
            case 70:
                // Group 70 does not reach super.readShort, so it is never added to the record list
                // and is not replayed by copyRecordsTo.
                dimensionType = value;
                ctx.consume();
                return true;
        }

        return super.readShort(groupCode, value, ctx);
    }

    @Override
    public String getDxfName() {
        return "DIMENSION";
    }

}
