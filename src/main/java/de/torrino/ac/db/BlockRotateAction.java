/*
 * A rotate action of a dynamic block that adds one grip, an index and a name (groups 94 and 303),
 * to the base-point action it extends. Reading handles these groups only while the parse context
 * is in the AcDbBlockRotationAction section. Writing emits that subclass marker first and then
 * both groups. Copying and setRotation both store what resolve() returns for the given grip.
 */
package de.torrino.ac.db;

import de.torrino.ac.database.*;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * A block rotate action.
 */
public class BlockRotateAction extends BlockActionWithBasePt<BlockRotateAction> {
    /**
     * Grip index and name of the rotation.
     * 94, 303: group codes
     */
    private Grips.GripIndex rotation = new Grips.GripIndex(-1);

    public BlockRotateAction(Drawing drawing)
    {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget source,
                            DatabaseSession session)
    {
        super.copyFrom(source, session);
        final var src = (BlockRotateAction) source;

        // Stores the result of resolve() on the source's grip, not the source field itself.
        rotation = src.rotation.resolve();
    }

    @Override
    public boolean readString(short code, String value, ParseContext ctx)
    {
        // Inside the section, 303 sets the grip name, 100 and 1001 leave the switch and go to
        // super, and any other string group returns false without reaching super; outside the
        // section every group goes to super.
        if (ctx.isInSection("AcDbBlockRotationAction"))
        {
            switch (code)
            {
                case 303: // Grip name : rotation
                    this.rotation.setName(value);
                    return true;

                case 100: // subclass marker
                case (short) 1001: // AppID
                    break;

                default:
                    return false;
            }
        }
        return super.readString(code, value, ctx);
    }

    @Override
    public boolean readInt(short code, int value, ParseContext ctx)
    {
        // Inside the section, 94 sets the grip index and any other integer group returns false
        // without super.
        if(ctx.isInSection("AcDbBlockRotationAction"))
            switch(code) {
                // 94: Grip index : Rotation
                case 94: rotation.setIndex(value); return true;
                default: return false;
            }

        return super.readInt(code, value, ctx);
    }

    @Override
    protected void writeProperties(TrackingWriter wr)
    {
        super.writeProperties(wr);
        // The section marker comes first, so a reader meets 94 and 303 inside
        // AcDbBlockRotationAction, where readString and readInt accept them.
        writeOptionalString(wr, "AcDbBlockRotationAction");
        wr.writeShort(94, rotation.getIndex());
        wr.writeString(303, rotation.getName());
    }

    public void setRotation(Grips.GripIndex rotation)
    {
        // Like copyFrom, keeps the resolved grip rather than the argument itself.
        this.rotation = rotation.resolve();
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockRotateAction findSibling(Drawing parent)
    {
        return null;
    }

    protected BlockRotateAction newInstance(Drawing drawing)
    {
        return new BlockRotateAction(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities()
    {
        return Geometry.registry;
    }

    @Override
    public Category getCategory()
    {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags()
    {
        return EntityType.ROTATE_ACTION;
    }

    @Override
    public String getTypeName() {
        return "BLOCKROTATEACTION";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockRotateAction";
    }

    @Override
    protected BlockRotateAction createEmpty(Drawing drawing)
    {
        return newInstance(drawing);
    }

    @Override
    public BlockRotateAction createEntity(Drawing parent)
    {
        return findSibling(parent);
    }
}
