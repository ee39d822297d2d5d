package de.torrino.ac.view.standard;

import javax.swing.ComboBoxModel;

/**
 * A dummy palette without symbols.
 *
 */
public class NullPalette implements SymbolPalette {

    private final ViewPanel view;

    /**
     * Create a new palette
     * @param view the view context of this palette
     */
    public NullPalette(ViewPanel view) {
        this.view = view;
    }

    /**
     * Refresh the palette by resetting its view.
     */
    @Override
    public void refresh() {
        // The palette holds no state of its own, so refreshing only resets the view.
        view.reset();
    }

    /**
     * Get access to the symbols displayed in this palette
     *
     * @return always <code>null</code>
     */
    @Override
    public ComboBoxModel<? extends Symbol> getSymbolModel() {
        // Callers must handle a null model; this palette has no symbols.
        return null;
    }

    /**
     * Does nothing.
     *
     * @param s the new symbol
     */
    @Override
    public void setSelected(Symbol s) {
    }

    /**
     * @return always <code>null</code>
     */
    @Override
    public Symbol getSelected() {
        // Stays null because setSelected ignores its argument.
        return null;
    }

    /**
     * @return access to all symbols
     */
    @Override
    public Symbol[] getSymbols() {
        // An empty array rather than null, unlike getSymbolModel and getSelected.
        return EMPTY;
    }

    /**
     * Add a palette listener
     *
     * @param pl the listener to add
     */
    @Override
    public void addListener(PaletteListener pl) {
    }

    /**
     * Remove a palette listener
     *
     * @param pl the listener to remove
     */
    @Override
    public void removeListener(PaletteListener pl) {
    }

    /**
     * @return the view for this palette
     */
    @Override
    public ViewPanel getView() {
        return view;
    }
}
