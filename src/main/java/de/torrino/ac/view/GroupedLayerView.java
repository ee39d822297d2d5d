package de.torrino.ac.view;

import de.torrino.ac.database.Layer;
import de.torrino.ac.database.StyleResolver;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.drawing.model.DocumentModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import unnamed.Lists;

/**
 * A {@link View} which is able (can be turned off) to
 * group layers.
 *
 */
public class GroupedLayerView extends AbstractLayerView implements PropertyChangeListener {

    /**
     * All groups to evaluate.
     */
    private final List<LayerGroup> groups = new LinkedList<>();

    /**
     * Name --> Group lookup map.
     */
    private final Map<String, LayerGroup> groupsByName = new HashMap<>();

    /**
     * Name --> layer groups resulting from the grouping strategy.
     */
    private final Map<String, Collection<LayerGroup>> layersByGroup = new HashMap<>();

    /**
     * The layer grouping strategy, may be {@code null}.
     */
    private final LayerGrouping grouping;

    /**
     * If {@code true}, only the model's records matching {@link #ROOT_FILTER} are used.
     */
    private final boolean groupingEnabled;

    /**
     * Creates a new view instance on a given {@link DocumentModel}.
     *
     * @param model            model to create the view upon
     * @param grouping         the grouping to perform, {@code null} for no grouping
     * @param groupingEnabled  if {@code true}, only records matching {@link #ROOT_FILTER} are taken
     */
    public GroupedLayerView(final DocumentModel model, final LayerGrouping grouping, final boolean groupingEnabled) {
        // Both fields must be assigned before setModel, because addModel reads them.
        this.grouping = grouping;
        this.groupingEnabled = groupingEnabled;
        setModel(model);
    }

    /**
     * Listens for changes of a {@link Layer}.
     *
     * @param event change event
     */
     @Override
    public void propertyChange(final PropertyChangeEvent event) {
        // Replaces the inherited handler, so the onVisibilityApplied hook is never called by this
        // view.
        if ("AC.LAYER.visibility".equals(event.getPropertyName())) {
            final Layer layer = (Layer) event.getSource();
            fireVisibilityChanged(layer, layer.getVisibility());
        }
    }

    /**
     * Sets the {@link DocumentModel model} to perform the viewing on.
     *
     * @param model model to view
     */
    public synchronized void setModel(final DocumentModel model) {
        // All current layers are unbound first; a null model leaves the view empty.
        reset(true);
        addModel(model);
    }

    /**
     * Adds another model as viewing input.
     *
     * @param model model to add
     */
    public synchronized void addModel(final DocumentModel model) {
        if (model != null) {
            String groupName = model.getFileName();
            // Duplicate file names get a counter: a second "a" becomes "a (2)", a third "a (3)".
            if (groupsByName.containsKey(groupName)) {
                // assure unique name
                int n = 2;
                String candidate;
                do {
                    candidate = groupName + " (" + n++ + ")";
                } while (groupsByName.containsKey(candidate));
                groupName = candidate;
            }
            // With groupingEnabled only ROOT_FILTER records are taken; otherwise all entities are.
            final Collection<Layer> layers = groupingEnabled
                ? new ArrayList<Layer>(Lists.filter(model.getEntities(),
                               ROOT_FILTER))
                : Lists.toList(model.getEntities());
            final LayerGroup group = new LayerGroup(groupName,
                                                    layers);
            groups.add(group);
            groupsByName.put(groupName, group);

            // Without a grouping strategy nothing is stored here, so getGroupsFor throws for every
            // name.
            if (grouping != null) {
                final Collection<LayerGroup> subGroups = grouping.group(layers);
                // Stored under the unique group name, which may differ from the model's file name.
                layersByGroup.put(groupName, Collections.unmodifiableCollection(subGroups));
            }

            // Groups are re-sorted after each add, so getGroupNames returns them in GROUP_ORDER.
            sortGroups();
            // Only the new layers are bound, and listeners receive one onLayersChanged per added
            // model.
            rebindLayers(null, layers);
        }
    }

    /**
     * Sorts the layer groups.
     */
    private void sortGroups() {
        groups.sort(View.GROUP_ORDER);
    }

    /**
     * Resets this view.
     *
     * @param fireUnbind if {@code true}, bindings of all layers held by this view are removed
     */
    private void reset(final boolean fireUnbind) {
        // Collected before clearing, because getLayers is derived from the groups list.
        final Collection<Layer> old = fireUnbind ? getLayers() : null;
        groups.clear();
        groupsByName.clear();
        layersByGroup.clear();
        if (fireUnbind) {
            rebindLayers(old, null);
        }
    }

    @Override
    public synchronized LayerGroup getGroup(final String name) {
        final LayerGroup group = groupsByName.get(name);
        if (group == null) {
            // Unknown names throw rather than return null.
            throw new UnexpectedGroupException(String.format("Filename '%s' is not known!", name));
        }
        return group;
    }

    @Override
    public synchronized Collection<Layer> getLayers() {
        final Collection<Layer> layers = new LinkedList<>();
        for (LayerGroup group : groups) {
            layers.addAll(group.getLayers());
        }
        return layers;
    }

    @Override
    public void setVisibility(Layer entity, Layer.LayerAppearance newVisibility) {
        // The layer name is passed as the key.
        applyVisibility(entity, entity.getName(), newVisibility);
    }

    @Override
    public String[] getGroupNames() {
        final String[] names = new String[groups.size()];
        int i = 0;
        for (LayerGroup group : groups) {
            names[i++] = group.getName();
        }
        return names;
    }

    @Override
    public boolean isGrouped() {
        return grouping != null;
    }

    @Override
    public Collection<LayerGroup> getGroupsFor(final String name) {
        final Collection<LayerGroup> found = layersByGroup.get(name);
        if (found == null) {
            // Also thrown when no grouping strategy was set.
            throw new UnexpectedGroupException(String.format("Filename '%s' is not known!", name));
        }
        return found;
    }

    /** This view is the base of its own style resolution. */
    @Override
    public StyleResolver getBase() {
        return this;
    }
}
