package de.torrino.ac.swing;

import de.torrino.ac.view.standard.ElementVisitor;

import java.text.NumberFormat;

import javax.swing.JLabel;

import unnamed.PlanePoint;

/**
 * Status bar field which shows the model coordinates of the position under the mouse.
 */
public class CoordinateFormat extends JLabel implements ElementVisitor {
    private static final long serialVersionUID = 1L;

    private final NumberFormat format = NumberFormat.getNumberInstance();

    /**
     * Creates the field, empty until the first position is visited.
     */
    public CoordinateFormat() {
        // A single space rather than an empty text keeps the label's height, so the status bar
        // keeps its height before the first position arrives.
        super(" ");
        // Always three decimals, e.g. 2.5 shows as "2.500".
        format.setMinimumFractionDigits(3);
        format.setMaximumFractionDigits(3);
        // Without grouping, 12345.678 shows as "12345.678".
        format.setGroupingUsed(false);
    }

    /**
     * Shows the position; a missing or undefined position clears the field.
     */
    @Override
    public void visit(PlanePoint position) {
        if (position == null || Double.isNaN(position.getX()) || Double.isNaN(position.getY())) {
            setText(" ");
        } else {
            setText(format.format(position.getX()) + " , " + format.format(position.getY()));
        }
    }
}
