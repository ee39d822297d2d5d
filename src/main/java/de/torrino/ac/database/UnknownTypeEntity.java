/*
 * Represents a drawing entity whose type this code does not model, and keeps only what it needs to
 * show it and write it back out. The constructor's string is returned as the DXF name. The first
 * code 100 subclass marker other than "AcDbEntity" becomes the class name. The entity is drawn
 * only by replaying its stored proxy graphics, and only when the caller asks for proxy graphics.
 * DXF output goes to the base class, except for drawings loaded from DWG, where nothing is written
 * and a debug message is logged instead.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import unnamed.EntityRenderer;
import unnamed.ParseContext;
import unnamed.ProxyDataReader;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;

public class UnknownTypeEntity extends XDataEntity<UnknownTypeEntity> {

    /**
     * Set by the constructor, returned by getDxfName, and carried into copies by both copyFrom and
     * createEmpty.
     */
    private String handle;
    private String subclassName;

    /**
     * Creates an instance of this class.
     *
     * @param h    the handle
     * @param c the document object
     */
    public UnknownTypeEntity(Drawing c, String h) {
        super(c);
        this.handle = h;
    }

    @Override
    protected void copyFrom(CopyTarget<?> _other, DatabaseSession _context) {
        super.copyFrom(_other, _context);
        UnknownTypeEntity other = (UnknownTypeEntity)_other;
        handle = other.handle;
        subclassName = other.subclassName;
    }

    @Override
    protected UnknownTypeEntity createEmpty(Drawing c) {
        // Keeping the DXF name means an empty copy already reports the same type before copyFrom
        // runs.
        return new UnknownTypeEntity(c, handle);
    }

    /**
     * Returns whether this entity needs a class entry.
     * Unknown entities do not.
     *
     * @param n the version to use
     * @return <code>false</code>
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion n) {
        return false;
    }

    @Override
    public String getAppName(DocumentVersion n) {
        return DxfClassTable.getAppName(n);
    }

    @Override
    public boolean readString(short code, String value, ParseContext q) {
        // get the subclass name
        if (code == 100 && !"AcDbEntity".equals(value) && subclassName == null) {
            subclassName = value;
        }
        return super.readString(code, value, q);
    }

    @Override
    public String getDxfName() {
        return handle;
    }

    @Override
    public String getClassName() {
        return subclassName;
    }

    @Override
    public void drawWith(Sink3D r, Transform t, CompletionMode c, boolean proxyGraphics) {
        // If proxy graphics are not requested, or the entity has no proxy graphics data, nothing
        // is drawn.
        if (proxyGraphics) {
            ProxyDataReader gv = getProxyGraphicsObject();
            if (gv != null) {
                // Replays the stored proxy graphics into an EntityRenderer bound to this entity,
                // the sink, the transform and the completion mode.
                gv.playTo(new EntityRenderer(this, r, t, c));
            }
        }
    }

    @Override
    public boolean isCustomEntity() {
        return true;
    }

    @Override
    public String toString() {
        return String.format("%s (unknown)", super.toString());
    }

    @Override
    public void accept(EntityVisitor r) {
        r.visit(this);
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.everything;
    }

    @Override
    public void writeDxf(TrackingWriter t) {
        // For a DWG source, t receives no groups at all for this entity; only the debug message is
        // produced.
        if (getDrawing().getFileType() == FileType.Dwg) {
            Debug.debug("Cannot write unknown entity %0 read from DWG!", handle);
        } else {
            super.writeDxf(t);
        }
    }

}
