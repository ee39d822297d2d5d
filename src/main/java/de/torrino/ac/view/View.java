package de.torrino.ac.view;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Layer;
import de.torrino.ac.database.StyleResolver;
import de.torrino.util.ImageUtils;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import unnamed.ChainablePredicate;

/**
 * The view is the central hub for layer visibility.
 * The view must provide a list of layer groups (typically files), each grouping collecting a set of layer
 * instances, and offer management instruments like setting the visibility of a layer instance.
 */
public interface View extends StyleResolver {
    /**
     * A named group of {@link Layer}s.
     */
    final class LayerGroup {
        /**
         * Read once when LayerGroup is initialized and shared by every group built with the
         * two-argument constructor.
         */
        private static final boolean openedByDefault = ImageUtils.getProperty("layer.grouping.opened", true);
        /**
         * Fires "LayerGroup.Opened" from setOpened with this group as the event source.
         */
        private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
        /**
         * The group name.
         */
        private final String name;

        /**
         * The {@link Layer}s in this group.
         */
        private final Collection<Layer> layers;
        /**
         * {@code true} if this group is in "opened" mode.
         */
        private boolean opened;

        /**
         * Constructs a new Layer group instance with the given {@code name}, containing all layers stored
         * in {@code layers}. Whether the new instance is opened is taken from the
         * {@code layer.grouping.opened} property (default {@code true}).
         *
         * @param name   name of the group
         * @param layers layers in the group
         */
        public LayerGroup(final String name, final Collection<Layer> layers) {
            // The opened state comes from the layer.grouping.opened property, default true.
            this(name, openedByDefault, layers);
        }

        /**
         * Constructs a new Layer group instance with the given {@code name}, containing all layers stored
         * in {@code layers}, being opened if {@code opened} is {@code true}.
         *
         * @param name   name of the group
         * @param opened       if {@code true}, a new instance is opened
         * @param layers layers in the group
         */
        public LayerGroup(final String name, final boolean opened, final Collection<Layer> layers) {
            this.name = name;
            // Copied and sorted by LAYER_ORDER. Unlike the TreeSet used in LayerGrouping, layers
            // that compare equal are all kept. Later changes to the passed collection are not
            // reflected.
            List<Layer> layerList = new ArrayList<>(layers);
            layerList.sort(Layer.LAYER_ORDER);
            // The wrapped list is never exposed directly, so callers cannot reorder or change the
            // group's layers.
            this.layers = Collections.unmodifiableCollection(layerList);
            this.opened = opened;
        }

        /**
         * Returns the group name.
         *
         * @return file name / group tag name
         */
        public String getName() {
            return name;
        }

        /**
         * Returns all {@link Layer}s in the group.
         *
         * @return layers.
         */
        public Collection<Layer> getLayers() {
            // Unmodifiable; attempts to add or remove throw UnsupportedOperationException.
            return layers;
        }

        /**
         * Returns {@code true} if this {@link LayerGroup} is declared as "Open", {@code false} if "Collapsed".
         *
         * @return {@code true} if this {@link LayerGroup} is declared as open
         */
        public boolean isOpened() {
            return opened;
        }

        /**
         * Modifies the opened/collapsed state of a {@link LayerGroup}.
         *
         * @param opened new opened state
         */
        public void setOpened(boolean opened) {
            // Fires only on an actual change; the old value is the negation because the flag is
            // boolean.
            if (opened != this.opened) {
                this.opened = opened;
                changeSupport.firePropertyChange("LayerGroup.Opened", !opened, opened);
            }
        }

    }

    /**
     * A standard order for {@link LayerGroup}s, which sorts the groups by
     * {@link LayerGroup#getName() name}.
     */
    Comparator<LayerGroup> GROUP_ORDER = (LayerGroup o1, LayerGroup o2) ->
        Layer.NATURAL_ORDER.compare(o1.getName(), o2.getName());

    /**
     * The default record filter.
     */
    Predicate<DbRecord> DEFAULT_FILTER = ChainablePredicate.defaultFilter();

    /**
     * Filter which matches only records without link information.
     */
    Predicate<DbRecord> ROOT_FILTER = v -> v.getLayerLink() == null;

    /**
     * Returns all names of groups (multiple models) contained in this view.
     *
     * @return all names of all groups in this view
     */
    String[] getGroupNames();

    /**
     * Returns the named group.
     *
     * @param name group name
     * @return {@link LayerGroup} instance with name, {@code name}
     */
    LayerGroup getGroup(String name);

    /**
     * Returns all layers contained in this view, in an arbitrary order.
     *
     * @return a collection of all layers from all groups in an arbitrary order
     */
    Collection<Layer> getLayers();

    /**
     * Changes the visibility state of a {@link Layer} contained in this view.
     *
     * @param layer      layer to set
     * @param visibility new visibility wanted
     */
    void setVisibility(Layer layer, Layer.LayerAppearance visibility);

    /**
     * Adds a new listener to listen for change events in the view.
     * 
     * @param listener new listener to be notified on changes in this view
     */
    void addListener(HostListener listener);

    /**
     * Removes a listener from the view.
     *
     * @param listener listener to remove
     */
    void removeListener(HostListener listener);

    /**
     * Returns whether the view is grouped or not.
     *
     * @return {@code true} if this view is grouped
     */
    boolean isGrouped();

    /**
     * Returns the groups associated to the named view.
     *
     * @param name name of the file
     * @return list of layer groups that resulted from grouping this file
     */
    Collection<LayerGroup> getGroupsFor(String name);
}
