package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.ParseContext;

/**
 * An object whose type has no model of its own. The handle string is its name, its display name
 * and its key in the class table.
 */
public class UnknownObject extends WritableEntity {

    private String handle;
    private String subclassName;

    /**
     * Creates an instance of this class.
     *
     * @param h    the handle
     * @param c the document object
     */
    public UnknownObject(Drawing c, String h) {
        super(c);
        this.handle = h;
    }

    @Override
    protected void copyFrom(CopyTarget _other, DatabaseSession _context) {
        super.copyFrom(_other, _context);
        UnknownObject other = (UnknownObject)_other;
        handle = other.handle;
        subclassName = other.subclassName;
    }

    public UnknownObject cloneForOwner(Drawing c) {
        return null;
    }

    protected UnknownObject cloneFor(Drawing c) {
        return new UnknownObject(c, handle);
    }

    /**
     * Returns whether this object needs a class entry.
     * It does, if the version is R13 or later and the drawing's class table
     * contains an entry for its DXF name.
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion n) {
        // Before R13 it never needs one. From R13 on, the class table must list the handle as
        // a DXF name, and a missing class table counts as not listed.
        if (!n.isR13OrLater()) {
            return false;
        }
        final DxfClassTable classes = getDrawing().getClasses();
        return classes != null && classes.getByDxfName(handle) != null;
    }

    @Override
    public boolean readString(short code, String value, ParseContext q) {
        if (code == 100 && subclassName == null) {
            // This takes the first group-100 value whatever it is, including AcDbEntity.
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
    public String getAppName(DocumentVersion n) {
        return DxfClassTable.getAppName(n);
    }

    @Override
    public String getDisplayName() {
        return handle;
    }

    @Override
    public String toString() {
        return String.format("%s (unknown)", super.toString());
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
    public boolean validate(ParseContext q) {
        // objects without a dictionary owner are registered in the objects section
        q.defer(() -> {
            // This check runs later through q.defer, so the owner reference may be resolved by
            // then. If no Dictionary owner is found, the object is added to the objects section
            // instead.
            if (getOwnerAsChecked(Dictionary.class, LoadOption.allowFailure) == null) {
                ObjectsSection os = q.getDrawing().getObjects();
                assert os != null;
                os.initObject(this);
            }
        });

        return super.validate(q);
    }

    @Override
    protected CopyTarget createEmpty(Drawing c) {
        // The empty copy keeps the handle, and copyFrom then fills in the subclass name.
        return cloneFor(c);
    }

    @Override
    public CopyTarget createFromDocument(Drawing c) {
        return cloneForOwner(c);
    }

}
