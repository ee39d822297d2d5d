/*
 * Stores a scale action of a dynamic block as three grip references, each made of a numeric index
 * and a name, beside the base-point fields of its superclass. Reading maps integer codes 94–96 and
 * string codes 303–305 onto the same three slots. copyFrom rebuilds the slots from another action,
 * and writeProperties writes all indices before all names.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.Lists;
import unnamed.ObjectIndexable;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class BlockScaleAction extends BlockActionWithBasePt<BlockScaleAction> {
    /**
     * Fixed at three entries created up front, so the readers can index into them directly without
     * growing the list.
     */
    private final ObjectIndexable<Grips.GripIndex> entries = ObjectIndexable.generate(3, Grips.GripIndex::new);

    public BlockScaleAction(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget target, final DatabaseSession session) {
        super.copyFrom(target, session);
        final BlockScaleAction other = (BlockScaleAction) target;
        // Each source entry passes through GripIndex.resolve, and the results replace this
        // action's entries through setFrom.
        this.entries.setFrom(Lists.map(other.entries, Grips.GripIndex::resolve));
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        if (context.isClass("AcDbBlockScaleAction")) {
            switch (code) {
                case 303:
                case 304:
                case 305:
                    // The code offset selects the slot: code 304 gives 304 − 303 = 1, the second
                    // entry.
                    entries.get(code - 303).name = value;
                    return true;
                case 100: // subclass marker, handled by superclass
                case 1001: // same with application name
                    break;
                default:
                    return false;
            }
        }
        return super.readString(code, value, context);
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context) {
        if (context.isClass("AcDbBlockScaleAction")) {
            switch (code) {
                case 94:
                case 95:
                case 96:
                    // Same slot mapping as for names: code 96 gives 96 − 94 = 2, the third entry,
                    // so an index and a name with matching offsets land in one GripIndex.
                    entries.get(code - 94).index = value;
                    return true;
            }
            return false;
        }
        return super.readInt(code, value, context);
    }

    @Override
    protected void writeProperties(TrackingWriter writer) {
        super.writeProperties(writer);
        writeOptionalString(writer, "AcDbBlockScaleAction");
        // Counters start at the first code of each block and rise by one per entry, giving 94, 95,
        // 96 and then 303, 304, 305.
        int i = 94;
        for (final Grips.GripIndex entry : this.entries) {
            writer.writeInt(i++, entry.getIndex());
        }
        i = 303;
        for (final Grips.GripIndex entry : this.entries) {
            writer.writeString(i++, entry.getName());
        }
    }

    public ObjectIndexable<Grips.GripIndex> getEntries() {
        return entries;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    public BlockScaleAction copyOrNull(final Drawing drawing) {
        return null;
    }

    protected BlockScaleAction newInstance(final Drawing drawing) {
        return new BlockScaleAction(drawing);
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
        return EntityType.BLOCK_ACTION;
    }

    @Override
    public String getTypeName() {
        return "BLOCKSCALEACTION";
    }

    @Override
    public String getDxfName() {
        return "AcDbBlockScaleAction";
    }

    @Override
    protected BlockScaleAction createEmpty(final Drawing drawing) {
        return newInstance(drawing);
    }

    @Override
    public BlockScaleAction createEntity(final Drawing drawing) {
        return copyOrNull(drawing);
    }
}
