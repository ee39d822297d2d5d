/*
 * Holds a 16-bit flags word (group 70, default 1) and a link to a block table record (group 340).
 * Reading fills both from their groups, and writing emits 70 and then 340 after the superclass
 * output. Copying takes the flags as they are and maps the owner through the database session. A
 * class entry is requested for every document version.
 */
package de.torrino.ac.db;

import de.torrino.ac.database.*;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.DoubleUtil;

/**
 * Block representation data object.
 */
public class BlockRepresentationData extends DxfObject {

    /**
     * 70: Flags
     */
    private int flags = 0x0001;

    /**
     * 340: Owner
     */
    private BlockTableRecord owner;

    public BlockRepresentationData(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget source,
                            DatabaseSession session)
    {
        super.copyFrom(source, session);
        final var src = (BlockRepresentationData) source;

        flags = src.flags;
        if (src.owner != null)
        {
            // The owner is copied by handle in shared mode, and the callback stores the copy in
            // owner; a source without an owner leaves the field untouched.
            session.copyReference(src.owner.getHandle(), DatabaseSession.CreateMode.SharedCreate,
                    (o, c) -> owner = c.getObject(BlockTableRecord.class));
        }
    }

    public void setFlags(int value)
    {
        // Only the low 16 bits are kept, e.g. 0x12345 becomes 0x2345 and -1 becomes 0xFFFF.
        flags = value & 0xFFFF;
    }

    public void setOwner(BlockTableRecord owner)
    {
        // The record must belong to this object's drawing before it is stored.
        checkSameDrawing(owner);
        this.owner = owner;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext ctx) {
        if (code==70) {
            // The signed short is stored as an unsigned value.
            flags = DoubleUtil.unsigned(value);
            return true;
        }
        return super.readShort(code, value, ctx);
    }

    @Override
    public boolean readString(short code, String value, ParseContext ctx) {
        if (code==340) {
            // The owner is set in the resolve callback rather than directly; group 340 still goes
            // on to super.readString, whose result is returned, unlike group 70, which returns
            // true.
            ctx.resolveHandle(Handle.parseHandle(value), r->owner = r.getObject(BlockTableRecord.class));
        }
        return super.readString(code, value, ctx);
    }

    @Override
    public void writeDxf(TrackingWriter wr) {
        super.writeDxf(wr);
        // Flags and owner follow the superclass output, in the same group codes they are read
        // from.
        wr.writeInt(70,flags);
        wr.writeHandle(340,owner);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities()
    {
        return ObjectCapability.ERASE_CLONE_PROXY;
    }

    @Override
    public Category getCategory()
    {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.BLOCK_REPRESENTATION;
    }

    public BlockRepresentationData findSibling(Drawing parent)
    {
        return null;
    }

    protected BlockRepresentationData newInstance(Drawing drawing)
    {
        return new BlockRepresentationData(drawing);
    }

    @Override
    public void accept(DbVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    public String getTypeName()
    {
        return "ACDB_BLOCKREPRESENTATION_DATA";
    }

    @Override
    public String getDxfName()
    {
        return "AcDbBlockRepresentationData";
    }

    @Override
    protected CopyTarget createEmpty(Drawing drawing)
    {
        return newInstance(drawing);
    }

    @Override
    public CopyTarget createEntity(Drawing parent)
    {
        return findSibling(parent);
    }
}
