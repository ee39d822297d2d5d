/*
 * Holds two points for a block base-point parameter and carries them through copying, parsing and
 * writing on top of the one-point parameter base. The points are read one coordinate at a time
 * from double codes. They are written back as whole points after the AcDbBlockBasepointParameter
 * marker. The remaining methods return fixed type metadata and build fresh, empty instances.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

public class BlockBasepointParameter extends BlockOnePointParameter<BlockBasepointParameter> {

    private Point3 basePointX = Point3.ORIGIN;
    private Point3 basePointY = Point3.ORIGIN;

    public BlockBasepointParameter(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget src, DatabaseSession session) {
        super.copyFrom(src, session);

        BlockBasepointParameter source = (BlockBasepointParameter) src;
        this.basePointX = source.basePointX;
        this.basePointY = source.basePointY;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext reader) {
        if (reader.hasSubclass("AcDbBlockBasepointParameter")) {
            switch (code) {
                case 1011:
                case 1021:
                case 1031:
                    // Each of 1011, 1021 and 1031 updates the first point through
                    // AxisScaling.withCoordinate. That call is handed the point read so far
                    // together with the code, so the three codes together fill in one point.
                    basePointX = AxisScaling.withCoordinate(basePointX, code, value);
                    return true;
                case 1012:
                case 1022:
                case 1032:
                    basePointY = AxisScaling.withCoordinate(basePointY, code, value);
                    return true;
            }
            // Inside the subclass any other double code is refused rather than handed to the
            // superclass.
            return false;
        }
        return super.readDouble(code, value, reader);
    }

    @Override
    protected void writeProperties(TrackingWriter tw) {
        super.writeProperties(tw);
        writeOptionalString(tw, "AcDbBlockBasepointParameter");
        // Each point goes out under the first code of the triple that readDouble accepts for it.
        tw.writePoint3(1011, basePointX);
        tw.writePoint3(1012, basePointY);
    }

    public void setBasePointX(Point3 basePointX) {
        this.basePointX = basePointX;
    }

    public void setBasePointY(Point3 basePointY) {
        this.basePointY = basePointY;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * createEmpty, createNew and createEntity all end in createCopy, which builds a new instance
     * without copying any field. copyFrom is what transfers field values.
     */
    public BlockBasepointParameter createEmpty(Drawing drawing) {
        return createCopy(drawing);
    }

    protected BlockBasepointParameter createCopy(Drawing drawing) {
        return new BlockBasepointParameter(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return Geometry.registry;
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.nameOnly;
    }

    @Override
    public String getTypeName() {
        return "BLOCKBASEPOINTPARAMETER";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockBasepointParameter";
    }

    protected DbObject createNew(Drawing drawing) {
        return createCopy(drawing);
    }

    @Override
    public BlockBasepointParameter createEntity(Drawing drawing) {
        return createEmpty(drawing);
    }
}
