package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.standard.SymbolPalette;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * The tool bar combo box of the reset action: choosing an entry selects that symbol in the view's
 * palette.
 */
class ResetComboBox<T> extends JComboBox<T> {

    ResetComboBox(final ResetAction action, final ComboBoxModel<T> model) {
        super(model);
        // Not focusable, so choosing an entry leaves keyboard focus in the view.
        setFocusable(false);
        addActionListener(e -> {
            final Object item = getSelectedItem();
            // Entries of any other type are ignored.
            if (item instanceof SymbolPalette.Symbol) {
                action.viewPanel.getPalette().setSelected((SymbolPalette.Symbol) item);
            }
        });
    }
}
