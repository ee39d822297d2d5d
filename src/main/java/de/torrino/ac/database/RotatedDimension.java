package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.AlignedDimensionContext;
import de.torrino.ac.db.context.ContextHolder;

import unnamed.Angle;
import unnamed.ContextMap;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * A rotated dimension.
 */
public class RotatedDimension extends AlignedDimension<RotatedDimension> {
    /**
     * Group 50 is stored as an angle read in radians and defaults to zero.
     */
    private Angle dimensionRotation = Angle.ZERO;

    /**
     * Constructs a rotated dimension object.
     *
     * @param assignedDrawing The drawing that the new dimension will be part of.
     */
    public RotatedDimension(Drawing assignedDrawing) {
        super(assignedDrawing);
    }

    @Override
    protected void copyFrom(CopyTarget<?> proto, DatabaseSession session) {
        super.copyFrom(proto, session);
        final RotatedDimension rd = (RotatedDimension) proto;
        // Angle is taken over as the same reference.
        dimensionRotation = rd.dimensionRotation;
    }

    @Override
    protected RotatedDimension createEmpty(final Drawing d) {
        return new RotatedDimension(d);
    }

    /**
     * Creates a new object of this class based on the given file.
     *
     * @param reader The entity reader with data.
     * @param env    The environment for resolving symbols.
     */
    RotatedDimension(final EntityReader reader, ParseContext env) {
        this(reader.getDrawing());
        // The reader fills the fields through the property setters after the drawing is assigned.
        reader.copyRecordsTo(this, env);
    }

    @Override
    public DimensionBase.DimensionType getDimensionType() {
        return DimensionBase.DimensionType.Standard;
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Sets the rotation angle.
     *
     * @param angle The rotation angle.
     */
    public void setDimensionRotation(final Angle angle) {
        dimensionRotation = angle;
    }

    @Override
    public String getTypeName() {
        return "AcDbRotatedDimension";
    }

    @Override
    public boolean readDouble(short groupCode, double val, ParseContext env) {
        switch (groupCode) {
            case 50:
                // Group 50 is taken here and never reaches the aligned dimension base.
                dimensionRotation = Angle.ofRadians(val);
                return true;
            default:
                return super.readDouble(groupCode, val, env);
        }
    }

    @Override
    public void writeDxf(final TrackingWriter t) {
        super.writeDxf(t);
        // Group 50 follows all groups of the aligned dimension base.
        t.write(50, dimensionRotation, 0.0);
        writeOptionalString(t, "AcDbRotatedDimension");
    }

    @Override
    public ContextMap<Scale, AlignedDimensionContext> getContextMap() {
        // Each stored context holds a holder. Its delegate is cast, which fails if it is not an
        // aligned dimension context.
        return getScaleContexts(AlignedDimensionContextData.class)
                .map(entry -> (AlignedDimensionContext) ((ContextHolder) entry.value.getContext()).getDelegate());
    }
}
