package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

/**
 * WIPEOUT entity: an image frame that hides what lies behind it. It has no pixels of its own.
 */
public class Wipeout extends ImageEntity<Wipeout> {
    public Wipeout(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected Wipeout createEmpty(Drawing drawing) {
        // The copy starts empty in the given drawing; copyFrom fills it afterwards.
        return new Wipeout(drawing);
    }

    /**
     * The clip frame of a wipeout is stored with the same orientation as an image.
     */
    @Override
    protected boolean isYFlipped() {
        return true;
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        // Only R13 and later versions get a class entry for wipeouts; earlier versions get none.
        return version.isR13OrLater();
    }

    @Override
    public String getTypeName() {
        return "WIPEOUT";
    }

    @Override
    public String getDxfName() {
        // The DXF name is the same text as the type name.
        return "WIPEOUT";
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * A wipeout has no image to load.
     */
    @Override
    public boolean isImageLoaded() {
        return false;
    }

    @Override
    public String getObjectName() {
        return "AcDbWipeout";
    }
}
