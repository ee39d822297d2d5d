/*
 * A TABLECONTENT DXF object whose data is held by a TableContents handler created with this object
 * as its owner. Each read method offers a group to the handler first and passes it to the
 * superclass only when the handler declines it. Writing puts out the subclass marker and then the
 * handler's groups. Copying builds a new handler from the source's handler within the same
 * DatabaseSession, and handle and child collection also go through the handler. A class entry is
 * needed only from DocumentVersion.V2010 on.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.TableContents;
import unnamed.TrackingWriter;

public class TableContent extends DxfObject {
    /**
     * copyFrom replaces this handler rather than changing it; every read, write, copy and visit
     * call goes through the current one.
     */
    private TableContents dxfHandler;

    public TableContent(final Drawing drawing) {
        super(drawing);
        dxfHandler = new TableContents(this);
    }

    public TableContents getDxfHandler() {
        return dxfHandler;
    }

    @Override
    protected void copyFrom(final CopyTarget other, final DatabaseSession session) {
        super.copyFrom(other, session);
        TableContent otherContent = (TableContent) other;
        // A new handler owned by this copy is built from the source's handler with the same
        // session, so the copy does not reuse the source's handler object.
        dxfHandler = new TableContents(this, otherContent.dxfHandler, session);
    }

    @Override
    protected void collectHandles(final CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        // The handler adds the handles it holds after those of the superclass, so a copy can
        // account for both.
        dxfHandler.visit(visitor);
    }

    public TableContent createTable(final Drawing drawing) {
        // Returns null; createFromDocument passes this result on unchanged.
        return null;
    }

    protected TableContent newTable(final Drawing drawing) {
        // createEmpty uses this to get a fresh object for the given drawing; subclasses can
        // override it to return their own type.
        return new TableContent(drawing);
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        // Versions before V2010 get no class entry for this object.
        return version.isAtLeast(DocumentVersion.V2010);
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        // The || short-circuits, so the superclass sees a group only when the handler returns
        // false. The other read methods below follow the same rule.
        return dxfHandler.readString(code, value, context) || super.readString(code, value, context);
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context) {
        return dxfHandler.readDouble(code, value, context) || super.readDouble(code, value, context);
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        return dxfHandler.readShort(code, value, context) || super.readShort(code, value, context);
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context) {
        return dxfHandler.readInt(code, value, context) || super.readInt(code, value, context);
    }

    @Override
    public boolean readLong(final short code, final long value, final ParseContext context) {
        return dxfHandler.readLong(code, value, context) || super.readLong(code, value, context);
    }

    @Override
    public boolean readBytes(final short code, final byte[] value, final ParseContext context) {
        return dxfHandler.readBytes(code, value, context) || super.readBytes(code, value, context);
    }

    @Override
    public void collectChildren(final PreparationListener listener) {
        super.collectChildren(listener);
        // Children of the handler are reported after those of the superclass.
        dxfHandler.collectChildren(listener);
    }

    @Override
    public void writeData(final TrackingWriter writer) {
        // The header and subclass marker come first; the handler's groups follow.
        writeWithSubclassMarker(writer, false);
        dxfHandler.writeTo(writer);
    }

    @Override
    public String getTypeName() {
        return "TABLECONTENT";
    }

    @Override
    public void accept(final DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getClassName() {
        return "AcDbTableContent";
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        // The display flags are the dependencies plus EntityType.Text.
        return getDependencies()
            .with(EntityType.Text);
    }

    @Override
    protected CopyTarget createEmpty(final Drawing drawing) {
        return newTable(drawing);
    }

    @Override
    public CopyTarget createFromDocument(final Drawing drawing) {
        return createTable(drawing);
    }
}
