/*
 * Stores four flip slots for a block flip action, each pairing an integer index with a name.
 * Indexes come from codes 92 to 95 and names from 301 to 304, with the code offset choosing the
 * slot. Writing emits all four indexes before all four names, and copyFrom carries the slots over
 * from the source.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.util.Iterables;
import unnamed.Lists;
import unnamed.ObjectIndexable;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class BlockFlipAction extends BlockAction<BlockFlipAction> {

    /**
     * Four slots exist from construction, so any code in the handled ranges maps to an existing
     * slot without growing the list.
     */
    private final ObjectIndexable<Grips.GripIndex> flipActions = ObjectIndexable.generate(4, Grips.GripIndex::new);

    public BlockFlipAction(Drawing drawing) {
        super(drawing);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void copyFrom(CopyTarget src, DatabaseSession session) {
        super.copyFrom(src, session);

        BlockFlipAction source = (BlockFlipAction) src;
        // The contents are replaced with resolved copies of the source slots.
        this.flipActions.setFrom(Lists.transform(source.flipActions, Grips.GripIndex::resolve));
    }

    @Override
    public boolean readString(short code, String value, ParseContext reader) {
        if (reader.hasSubclass("AcDbBlockFlipAction")) {
            switch (code) {
                case 100:
                // Subclass markers and code 1001 leave the switch and are passed to the
                // superclass.
                case 1001:
                    break;
                case 301:
                case 302:
                case 303:
                case 304:
                    // The slot is the code minus 301, so 303 names slot 2.
                    flipActions.get(code - 301).name = value;
                    return true;
                default:
                    return false;
            }
        }
        return super.readString(code, value, reader);
    }

    @Override
    public boolean readInt(short code, int value, ParseContext reader) {
        if (reader.hasSubclass("AcDbBlockFlipAction")) {
            switch (code) {
                case 92:
                case 93:
                case 94:
                case 95:
                    // The slot is the code minus 92, so 94 sets the index of slot 2. Any other
                    // integer code inside the subclass returns false.
                    flipActions.get(code - 92).index = value;
                    return true;
            }
            return false;
        }
        return super.readInt(code, value, reader);
    }

    @Override
    protected void writeProperties(TrackingWriter tw) {
        super.writeProperties(tw);
        writeOptionalString(tw, "AcDbBlockFlipAction");
        // Both counters start at the first code that reading accepts, so slot order and code order
        // match: slot 0 gets 92 and 301, and slot 3 gets 95 and 304.
        int enumCode = 92;
        for (Grips.GripIndex flipAction : flipActions) {
            tw.writeInt(enumCode++, flipAction.getIndex());
        }
        int descrCode = 301;
        for (Grips.GripIndex flipAction : flipActions) {
            tw.writeString(descrCode++, flipAction.getName());
        }
    }

    /**
     * Return the flip actions.
     *
     * @return the flip actions
     */
    public ObjectIndexable<Grips.GripIndex> getFlipActions() {
        // Returns the field itself, so changing a slot's index or name through it changes what
        // writeProperties emits.
        return flipActions;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockFlipAction createEmpty(Drawing drawing) {
        return createCopy(drawing);
    }

    protected BlockFlipAction createCopy(Drawing drawing) {
        return new BlockFlipAction(drawing);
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
        return "BLOCKFLIPACTION";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockFlipAction";
    }

    protected DbObject createNew(Drawing drawing) {
        return createCopy(drawing);
    }

    @Override
    public BlockFlipAction createEntity(Drawing drawing) {
        // Returns null, unlike createEmpty and createNew, which both build a new instance through
        // createCopy.
        return null;
    }
}
