/*
 * Wraps another context and answers every color request with one fixed color, which it also
 * publishes under "Draw.Monochrome"; all other queries go to the wrapped context.
 */
package de.torrino.drawing.model;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;

import java.awt.Color;

public class ColoredModel extends ModelWrapper {
    protected final Color color;
    private final Color baseColor;

    public ColoredModel(ModelContext parent, Color color) {
        this(parent, color, null);
    }

    public ColoredModel(ModelContext parent, Color color, Color baseColor) {
        super(parent);
        this.color = color;
        // A null base color falls back to the parent's base color, read once here.
        this.baseColor = baseColor != null ? baseColor : parent.getBaseColor();
    }

    @Override
    public Color getColor(AciColor color, DbRecord layer) {
        // Both arguments are ignored.
        return this.color;
    }

    @Override
    public Color getBaseColor() {
        return baseColor;
    }

    @Override
    public Object getProperty(String key, Object dflt) {
        return "Draw.Monochrome".equals(key) ? color : getInner().getProperty(key, dflt);
    }
}
