/*
 * Lists the entity types found in the presenter's view in a multi-select list and reports, as a
 * map from type to selected flag, which of them the user has chosen. Setting a presenter registers
 * this panel as its palette listener and triggers a deferred rebuild; each rebuild walks the
 * view's drawables for entity types, restores remembered selections and notifies listeners. User
 * selection changes notify listeners and refresh the presenter's view, while showing or hiding the
 * panel only refreshes the view.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.AcisGeometry;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.EntityContextVisitor;
import de.torrino.drawing.model.DrawParams;
import de.torrino.ac.view.standard.SymbolPalette;
import de.torrino.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import unnamed.ListenerCollection;
import unnamed.Lists;
import unnamed.OrderedPair;

/**
 * Panel to choose the kinds of entities to be displayed.
 */
public class SelectionPanel extends JPanel implements SymbolPalette.PaletteListener {
    /**
     * Selection view change notifier.
     */
    public interface SelectionListener {
        void selectionChanged(Map<EntityContextVisitor.EntityTypeName, Boolean> selection);
    }

    static {
        // The resource bundle is loaded through Messages once, when the class is initialised.
        Messages.load("de.torrino.ac.view.swing.SwingBasicResourceBundle");
    }

    private final DefaultListModel<EntityContextVisitor.EntityTypeName> listModel;
    private final JList<EntityContextVisitor.EntityTypeName> list;
    private SymbolPalette presenter;
    /**
     * Remembers each entity type's last selected state across list rebuilds, including types not
     * in the current list; keys follow their natural ordering.
     */
    private final Map<EntityContextVisitor.EntityTypeName, Boolean> selectionStates = new TreeMap<>();
    private final Collection<SelectionListener> listeners = new ListenerCollection<>(new LinkedList<>());


    public SelectionPanel() {
        super(new BorderLayout());
        listModel = new DefaultListModel<>();
        list = new JList<>(listModel);
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        add(new JScrollPane(list), BorderLayout.CENTER);
        // Intermediate events while a selection is being adjusted are skipped; without a presenter
        // a selection change neither notifies listeners nor refreshes a view.
        list.addListSelectionListener(e -> {
            if (e.getValueIsAdjusting()) return;
            if (presenter != null) {
                notifyListeners();
                presenter.getView().updateView(true);
            }
        });
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                refreshPresenter();
            }

            @Override
            public void componentHidden(ComponentEvent e) {
                refreshPresenter();
            }

            private void refreshPresenter() {
                if (presenter != null) {
                    presenter.getView().updateView(true);
                }
            }
        });
    }

    public void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    /**
     * Unregistering from the old palette first stops it calling back into this panel; the new
     * palette's current symbol then triggers a list rebuild, while a null presenter leaves the
     * list as it is because the deferred rebuild returns early.
     */
    public void setPresenter(SymbolPalette aPresenter) {
        if (presenter != null) {
            presenter.removeListener(this);
        }
        presenter = aPresenter;
        if (aPresenter != null) {
            aPresenter.addListener(this);
            this.symbolSelected(aPresenter.getSelected());
        } else {
            this.symbolSelected((SymbolPalette.Symbol) null);
        }
    }

    @Override
    public void symbolSelected(SymbolPalette.Symbol selectedSymbol) {
        // The rebuild runs later on the event dispatch thread and reads the presenter at that
        // time, so the latest presenter set wins.
        SwingUtilities.invokeLater(() -> {
            SymbolPalette p = presenter;
            if (p == null) return;
            // Current states are merged in before the list is cleared so they survive it; a type
            // that vanishes and later returns comes back with its old state, and types never seen
            // start unselected.
            selectionStates.putAll(getSelectionStates());
            Set<EntityContextVisitor.EntityTypeName> allEntities = collectKeys(p.getView().getDrawables());
            listModel.clear();
            int n = 0;
            Set<Integer> indicesToSelect = new TreeSet<>();
            for (EntityContextVisitor.EntityTypeName aDrawParams : allEntities) {
                listModel.addElement(aDrawParams);
                final Boolean state = selectionStates.get(aDrawParams);
                if (state == Boolean.TRUE) {
                    indicesToSelect.add(n);
                }
                ++n;
            }
            // Selection is restored in one call from the collected row indices, which match list
            // rows because n counts additions in order.
            list.setSelectedIndices(Lists.toIntArray(indicesToSelect));
            notifyListeners();
        });
    }

    /**
     * With no listeners no map is built; otherwise every listener receives the same read-only
     * snapshot.
     */
    private void notifyListeners() {
        if (listeners.isEmpty()) {
            return;
        }
        final Map<EntityContextVisitor.EntityTypeName, Boolean> selectionStates = Collections.unmodifiableMap(getSelectionStates());
        for (SelectionListener sl : listeners) {
            sl.selectionChanged(selectionStates);
        }
    }

    @Override
    public void changed() {
    }

    /**
     * Builds a fresh map on each call, pairing each model element with whether row j is selected,
     * since toArray keeps model order.
     */
    public Map<EntityContextVisitor.EntityTypeName, Boolean> getSelectionStates() {
        Map<EntityContextVisitor.EntityTypeName, Boolean> result = new TreeMap<>();

        Object[] obj = listModel.toArray();
        for (int j = 0; j < obj.length; ++j) {
            result.put((EntityContextVisitor.EntityTypeName)obj[j], list.isSelectedIndex(j));
        }
        return result;
    }

    /**
     * Each top-level drawable gets its own set of seen identifiers, so repeated geometry is only
     * skipped within one drawable's subtree.
     */
    private static Set<EntityContextVisitor.EntityTypeName> collectKeys(Iterable<? extends OrderedPair<Drawing, ? extends DrawParams<?>>> entries) {
        final TreeSet<EntityContextVisitor.EntityTypeName> allEntities = new TreeSet<>();
        for (final OrderedPair<Drawing, ? extends DrawParams<?>> entry : entries) {
            collectEntries(allEntities, entry.second, new HashSet<>());
        }
        return allEntities;
    }

    /**
     * Walks the draw parameter tree depth-first and adds the type name of every entity found; when
     * an ACIS geometry's identifier was already seen, its type is still added but its children are
     * not visited, while non-entity or null extras and null types still lead into the children.
     */
    private static void collectEntries(Set<EntityContextVisitor.EntityTypeName> keys, DrawParams<?> drawParams, Set<String> idents) {
        final Object refObject = drawParams.getExtra();

        if (refObject != null && refObject instanceof Entity) {
            final Entity entity = (Entity) refObject;
            final EntityContextVisitor.EntityTypeName kind = entity.getVisitorType();
            if (kind != null) {
                keys.add(kind);
                if (entity instanceof AcisGeometry) {
                    final String identifier = ((AcisGeometry)entity).getIdentifier();
                    if (identifier != null) {
                        if (idents.contains(identifier)) {
                            return;
                        }
                        idents.add(identifier);
                    }

                }
            }
        }
        final Iterable<? extends DrawParams<?>> children = drawParams.getChildren();
        if (children != null) {
            for (final DrawParams<?> child : children) {
                collectEntries(keys, child, idents);
            }
        }
    }

}
