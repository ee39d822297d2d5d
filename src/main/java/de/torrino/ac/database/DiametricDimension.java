package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextHolder;

import unnamed.ContextMap;
import unnamed.Point3;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Diametric dimension entity.
 */
public class DiametricDimension extends RadialDimensionBase<DiametricDimension> {
    /**
     * Create a new diametrical dimension
     *
     * @param target drawing where the object resides at creation time.
     */
    public DiametricDimension(Drawing target) {
        super(target);
    }

    /**
     * Initialize this object with data read from the entry file
     *
     * @param header DXF header data
     * @param reader parse context for reading from the entry file
     */
    public DiametricDimension(EntityReader header, ParseContext reader) {
        super(header, reader);
    }

    /**
     * Copies are created through this, so a copied diameter dimension keeps this class.
     */
    protected DiametricDimension createInstance(Drawing target) {
        // Also used by createEmpty, so a subclass overriding this changes both.
        return new DiametricDimension(target);
    }

    @Override
    public DimensionBase.DimensionType getDimensionType() {
        return DimensionBase.DimensionType.Diameter;
    }

    @Override
    public String getTypeName() {
        return "AcDbDiametricDimension";
    }

    @Override
    public void accept(EntityVisitor visitor) {
        // Calling visit on this class picks the visitor's DiametricDimension overload at compile
        // time, so each subclass needs its own accept.
        visitor.visit(this);
    }

    /**
     * Each context object's holder is unwrapped to its delegate. The cast relies on
     * DiametricDimensionContextData always wrapping a DiametricDimensionContext.
     */
    @Override
    public ContextMap<Scale, de.torrino.ac.db.context.DiametricDimensionContext> getContextMap() {
        return getScaleContexts(DiametricDimensionContextData.class)
                .mapValues(contextData -> (de.torrino.ac.db.context.DiametricDimensionContext) ((ContextHolder) contextData.getHolder()).getDelegate());
    }

    @Override
    public void writeDxf(TrackingWriter trackingWriter) {
        // This and the next three overrides only pass on to RadialDimensionBase; reading, writing
        // and geometry are done there.
        super.writeDxf(trackingWriter);
    }

    @Override
    public boolean readDouble(short group, double value, ParseContext parseContext) {
        return super.readDouble(group, value, parseContext);
    }

    @Override
    public void setRadius(double radius) {
        super.setRadius(radius);
    }

    @Override
    public void setCenterPoint(Point3 centerPoint) {
        super.setCenterPoint(centerPoint);
    }

    @Override
    protected DiametricDimension createEmpty(Drawing target) {
        // Goes through createInstance so that empty objects and copies are built the same way.
        return createInstance(target);
    }
}
