package de.torrino.ac.view.swing;

import de.torrino.ac.database.Layer;
import de.torrino.ac.view.HostListener;
import de.torrino.ac.view.View;
import de.torrino.gimmicks.swing.LocalizedAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The list of the layers of a view. Its actions select layers by state and switch the selected
 * layers on, off, frozen or thawed.
 */
public class LayerList extends JList<Layer> {

    private final DefaultListModel<Layer> layers = new DefaultListModel<>();
    private final boolean showReduction;
    private View view;

    /** Reloads the list when the layers or their states change. */
    private final HostListener hostListener = new HostListener() {
        @Override
        public void onVisibilityChanged(View host, Layer layer, Layer.LayerAppearance newAppearance) {
            // The cells read each layer's visibility when painted, so a repaint is enough.
            repaint();
        }

        @Override
        public void onLayersChanged(View host) {
            // Deferred to the event dispatch thread, where the list model may be changed.
            SwingUtilities.invokeLater(LayerList.this::reload);
        }
    };

    /**
     * Field initializers run before the constructor body. These actions read layers and view only
     * when performed, so a null view at this point does no harm.
     */
    private final Action selectAll = selecting("acSelectAll", l -> true);
    private final Action selectOn = selecting("acSelectOn", l -> l.getVisibility().isVisible());
    private final Action selectOff = selecting("acSelectOff", l -> !l.getVisibility().isVisible());
    private final Action selectFrozen = selecting("acSelectFrozen", l -> l.getVisibility().isFrozen());
    private final Action selectThawed = selecting("acSelectThawed", l -> !l.getVisibility().isFrozen());
    /**
     * Replaces both flags; for example, OffFrozen becomes OnThawed.
     */
    private final Action allVisible = changing("acAllVisible", a -> Layer.LayerAppearance.OnThawed);
    /**
     * Only the on/off flag flips, so OnFrozen becomes OffFrozen and freezing is kept.
     */
    private final Action invertOn = changing("acInvertOn", a -> appearance(!a.isVisible(), a.isFrozen()));
    private final Action allOn = changing("acAllOn", a -> appearance(true, a.isFrozen()));
    private final Action allThawed = changing("acAllThawed", a -> appearance(a.isVisible(), false));
    private final Action invertFrozen = changing("acInvertFrozen", a -> appearance(a.isVisible(), !a.isFrozen()));
    private final Action allOff = changing("acAllOff", a -> appearance(false, a.isFrozen()));
    private final Action allFrozen = changing("acAllFrozen", a -> appearance(a.isVisible(), true));
    private final Action revert = new LocalizedAction("LayerListSwing:acRevert") {
        @Override
        public void actionPerformed(ActionEvent e) {
            for (final Layer layer : getSelectedValuesList()) {
                view.setVisibility(layer, layer.getInitialVisibility());
            }
            repaint();
        }
    };

    /**
     * Creates the list for a view.
     *
     * @param view          the view whose layers are listed, may be null
     * @param showReduction whether each layer's state is shown after its name
     * @param showActions   whether the actions are offered in a popup menu of the list
     */
    public LayerList(View view, boolean showReduction, boolean showActions) {
        super();
        setModel(layers);
        this.showReduction = showReduction;
        setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                                                          boolean isSelected, boolean cellHasFocus) {
                final Layer layer = (Layer) value;
                // The visibility is shown through its toString.
                final String text = LayerList.this.showReduction
                        ? layer.getName() + " (" + layer.getVisibility() + ")" : layer.getName();
                final Component c = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
                // Layers that are off are drawn greyed but can still be selected.
                c.setEnabled(layer.getVisibility().isVisible());
                return c;
            }
        });
        if (showActions) {
            final JPopupMenu menu = new JPopupMenu();
            for (final Action a : new Action[]{selectAll, selectOn, selectOff, selectFrozen, selectThawed}) {
                menu.add(a);
            }
            menu.addSeparator();
            for (final Action a : new Action[]{allVisible, invertOn, allOn, allThawed, invertFrozen, allOff, allFrozen, revert}) {
                menu.add(a);
            }
            addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Platforms differ in whether pressing or releasing the button is the popup
                    // trigger. That is why mouseReleased runs this check too.
                    if (e.isPopupTrigger()) {
                        menu.show(LayerList.this, e.getX(), e.getY());
                    }
                }

                @Override
                public void mouseReleased(MouseEvent e) {
                    mousePressed(e);
                }
            });
        }
        // Called last, when the field is still null, so no listener removal happens on the first
        // call.
        setView(view);
    }

    /**
     * Shows the layers of another view; null shows none.
     */
    public void setView(View newView) {
        // The old view is detached so its changes no longer reload this list.
        if (view != null) {
            view.removeListener(hostListener);
        }
        view = newView;
        if (view != null) {
            view.addListener(hostListener);
        }
        reload();
    }

    private void reload() {
        // Clearing the model also drops the current selection.
        layers.clear();
        if (view != null) {
            // The layers are copied and sorted here, so the view's own collection stays in its
            // order.
            final List<Layer> sorted = new ArrayList<>(view.getLayers());
            sorted.sort(Layer.LAYER_ORDER);
            sorted.forEach(layers::addElement);
        }
    }

    /**
     * Returns the appearance with the given flags.
     */
    static Layer.LayerAppearance appearance(boolean visible, boolean frozen) {
        // Maps the two flags onto the four appearances.
        if (visible) {
            return frozen ? Layer.LayerAppearance.OnFrozen : Layer.LayerAppearance.OnThawed;
        }
        return frozen ? Layer.LayerAppearance.OffFrozen : Layer.LayerAppearance.OffThawed;
    }

    private Action selecting(String key, Predicate<Layer> test) {
        return new LocalizedAction("LayerListSwing:" + key) {
            @Override
            public void actionPerformed(ActionEvent e) {
                final List<Integer> hits = new ArrayList<>();
                // Indices refer to the model in its sorted display order.
                for (int i = 0; i < layers.size(); i++) {
                    if (test.test(layers.get(i))) {
                        hits.add(i);
                    }
                }
                // When no layer matches, the empty array clears the selection.
                setSelectedIndices(hits.stream().mapToInt(Integer::intValue).toArray());
            }
        };
    }

    private Action changing(String key, UnaryOperator<Layer.LayerAppearance> change) {
        return new LocalizedAction("LayerListSwing:" + key) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Without a view there is nothing to change, so the action does nothing.
                if (view == null) {
                    return;
                }
                for (final Layer layer : getSelectedValuesList()) {
                    view.setVisibility(layer, change.apply(layer.getVisibility()));
                }
                repaint();
            }
        };
    }

    /** Returns the action that selects all layers. */
    public Action getSelectAllAction() {
        return selectAll;
    }

    /** Returns the action that selects the layers that are on. */
    public Action getSelectOnAction() {
        return selectOn;
    }

    /** Returns the action that selects the layers that are off. */
    public Action getSelectOffAction() {
        return selectOff;
    }

    /** Returns the action that selects the frozen layers. */
    public Action getSelectFrozenAction() {
        return selectFrozen;
    }

    /** Returns the action that selects the thawed layers. */
    public Action getSelectThawedAction() {
        return selectThawed;
    }

    /** Returns the action that makes the selected layers on and thawed. */
    public Action getAllVisibleAction() {
        return allVisible;
    }

    /** Returns the action that switches the selected layers on or off, each the other way. */
    public Action getInvertOnAction() {
        return invertOn;
    }

    /** Returns the action that switches the selected layers on. */
    public Action getAllOnAction() {
        return allOn;
    }

    /** Returns the action that thaws the selected layers. */
    public Action getAllThawedAction() {
        return allThawed;
    }

    /** Returns the action that freezes or thaws the selected layers, each the other way. */
    public Action getInvertFrozenAction() {
        return invertFrozen;
    }

    /** Returns the action that switches the selected layers off. */
    public Action getAllOffAction() {
        return allOff;
    }

    /** Returns the action that freezes the selected layers. */
    public Action getAllFrozenAction() {
        return allFrozen;
    }

    /** Returns the action that gives the selected layers their state from the file. */
    public Action getRevertAction() {
        return revert;
    }
}
