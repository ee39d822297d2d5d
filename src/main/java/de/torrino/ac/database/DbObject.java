/*
 * Abstract base for drawing objects that never need a class entry and report no class name.
 * Subclasses must implement register, and the display name is the object name.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

public abstract class DbObject extends AbstractDbObject {
    public DbObject(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion feature) {
        return false;
    }

    @Override
    public String getClassName() {
        return null;
    }

    public abstract void register();

    @Override
    public String getDisplayName() {
        return getObjectName();
    }
}
