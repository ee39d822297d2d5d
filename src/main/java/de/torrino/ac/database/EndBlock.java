/*
 * Marks the end of a block's entity sequence; it carries no geometry and draws nothing. Because
 * isBlockTerminator returns true, EntityList skips it when its DXF name matches the list's block
 * name and otherwise warns that it is misplaced, though it is still added.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Sink3D;

/** A tag for the end of a block object (for example drawing blocks).
 */
public class EndBlock
        extends Entity<EndBlock> {

    public EndBlock(Drawing document) {
        super(document);
    }

    @Override
    protected EndBlock createEmpty(Drawing document) {
        return new EndBlock(document);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion docType) {
        return false;
    }

    @Override
    public boolean isBlockTerminator() {
        return true;
    }

    @Override
    public String getClassName() {
        return "AcDbBlockEnd";
    }

    @Override
    public void writeDxf(TrackingWriter output) {
        // There are no group codes of its own, so the output is just the common entity header
        // followed by writeData.
        writeEntity(output, false);

        writeData(output);
    }

    @Override
    protected short getDefaultColorIndex() {
        // Uses color index 0 as the default instead of the Entity default.
        return 0;
    }

    /**
     * Does nothing.
     */
    @Override
    public void drawWith(Sink3D visitor,
            Transform transform, CompletionMode n, boolean highlight) {
    }

    @Override
    public String getDxfName() {
        return "ENDBLK";
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }
}
