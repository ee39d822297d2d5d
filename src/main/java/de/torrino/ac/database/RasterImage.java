/*
 * Defines the IMAGE entity, a raster image built on the shared image entity code. It flags its
 * image as Y-flipped, always reports its image as not loaded, and needs a class entry from R13 on.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

public class RasterImage extends ImageEntity<RasterImage> {
    public RasterImage(Drawing c) {
        super(c);
    }

    @Override
    protected RasterImage createEmpty(Drawing c) {
        return new RasterImage(c);
    }

    @Override
    protected boolean isYFlipped() {
        return true;
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return version.isR13OrLater();
    }

    @Override
    public String getDxfName() {
        return "IMAGE";
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.IMAGE;
    }

    @Override
    public <T> void accept(EntityContextVisitor<T> visitor, T object) {
        visitor.visit(this, object);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean isImageLoaded() {
        return false;
    }

    @Override
    public String getObjectName() {
        return "AcDbRasterImage";
    }

}
