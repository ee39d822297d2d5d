/*
 * Resets the view by refreshing the panel's palette. It is enabled when the palette has no symbol
 * model, or when the panel has an undo or redo step. When a symbol model exists, the action puts a
 * combo box for it into the toolbar in front of its own button.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.standard.ViewPanel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JToolBar;

import unnamed.Lists;

/**
* Action to reset the view.
*/
class ResetAction extends StateAction {
    final DefaultViewSettings outer;

    ResetAction(DefaultViewSettings outer, ViewPanel panel, long requiredMask, String actionName) {
        super(panel, requiredMask, actionName);
        this.outer = outer;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        viewPanel.getPalette().refresh();
    }

    @Override
    public void backwardStateChanged(boolean active)
    {
        // Undo and redo changes both lead to the same recheck, so the flag passed in is not used.
        updateEnabled();
    }

    @Override
    public void forwardStateChanged(boolean active)
    {
        updateEnabled();
    }

    private void updateEnabled() {
        // Without a symbol model the action stays enabled. With one, it is enabled only while the
        // panel has history in either direction.
        setEnabled(viewPanel.getPalette().getSymbolModel() == null || viewPanel.hasPrevious() || viewPanel.hasNext());
    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }

    @Override
    public JComponent[] addToToolBar(JToolBar bar)
    {
        Collection<JComponent> r = new ArrayList<JComponent>(2);
        // The model is read at the moment the toolbar is built, so a symbol model set later gets
        // no combo box here.
        ComboBoxModel model = viewPanel.getPalette().getSymbolModel();
        if (model != null) {
            JComboBox comboBox = createComboBox(model);
            bar.add(comboBox);
            r.add(comboBox);
        }
        // The combo box goes in first, and the base components follow. The returned array lists
        // them in that same order.
        r.addAll(Lists.asList(super.addToToolBar(bar)));
        return r.toArray(DefaultViewSettings.NO_COMPONENTS);
    }


    @Override
    public JComponent[] insertIntoToolBar(JToolBar bar, int index)
    {
        Collection<JComponent> r = new ArrayList<JComponent>(2);
        ComboBoxModel model = viewPanel.getPalette().getSymbolModel();
        if (model != null) {
            JComboBox comboBox = createComboBox(model);
            bar.add(comboBox, null, index);
            r.add(comboBox);
            // Moves the insert point past the combo box so the base components land after it.
            index++;
        }
        r.addAll(Lists.asList(super.insertIntoToolBar(bar, index)));
        return r.toArray(DefaultViewSettings.NO_COMPONENTS);
    }

    private <T> JComboBox<T> createComboBox(ComboBoxModel<T> model)
    {
        // Gets this action and the model. The combo box is not editable, shows up to 12 rows and
        // is capped at 200 by 200 pixels.
        JComboBox<T> combo = new ResetComboBox(this, model);
        combo.setEditable(false);
        combo.setMaximumRowCount(12);
        combo.setMaximumSize(new Dimension(200, 200));
        return combo;
    }
}
