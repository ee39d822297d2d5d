/*
 * Manages one closeable tab per loaded document, each holding a CombinedDisplay. addDocument
 * builds the display and configures it from the pane's settings, preferences, pick items and data
 * source, then starts the load. A callback at the end of the load links the display to the shared
 * ElementVisitor, attaches the tab mouse handler to the display's component tree, and notifies the
 * load listeners. Every close path goes through the overridden removeTabAt, which detaches that
 * handler again. Dragging from the pane exports the selected document, either as its path or, with
 * Shift held, as a rendered image.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.cad.DocumentLoader;
import de.torrino.cad.DrawingOptions;
import de.torrino.ac.database.ReadErrorData;
import de.torrino.ac.view.ErrorListener;
import de.torrino.ac.view.ReductionPolicy;
import de.torrino.ac.view.standard.AnimatedLayerView;
import de.torrino.ac.view.standard.ElementVisitor;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.swing.PopupMenuProvider;
import de.torrino.ac.view.swing.standard.SelectionListener;
import de.torrino.ac.view.swing.standard.spatial.ProjectionManipulatorView;
import de.torrino.ac.model.standard.ModelTreeNode;
import de.torrino.gimmicks.swing.CloseableTabbedPane;
import de.torrino.util.Callback;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import unnamed.EmptyArrays;
import unnamed.Lists;

/**
 * A tabbed pane for document views.
 * It contains a "combined display" for each document.
 */
public class TabbedViewPane extends CloseableTabbedPane implements ReductionPolicy, SelectionListener {

    private final ViewSettings settings;
    /**
     * Copies of the constructor's action lists. They stay null when the caller passes null, and
     * are handed unchanged to each new display.
     */
    private List<Action> leftActions;
    private List<Action> rightActions;

    /**
     * Each entry is passed to addPickItem on displays created by addDocument, so entries apply
     * only to documents added afterwards.
     */
    private final Collection<Object> extraListeners = new LinkedList<>();

    /**
     * Receivers for nodeSelected; this pane only forwards events to them.
     */
    private final Collection<SelectionListener> selectionListeners = new LinkedList<>();


    /**
     * The mouse handler for the tabs and the loaded views.
     */
    private final PopupMenuProvider.PopupMouseAdapter tabMouseHandler = new PopupMenuProvider.PopupMouseAdapter();

    /**
     * A listener that all displays are linked to.
     */
    private ElementVisitor sharedState = null;

    /**
     * May be null; load errors then go to Debug.debug instead.
     */
    private final ErrorListener errorHandler;

    /**
     * Handed to each display in addDocument. Changing it later through setDataStore does not reach
     * displays that already exist.
     */
    private ReadErrorData dataStore;

    private final List<LoadingListener> loadListeners = new LinkedList<>();

    /**
     * Passed to setActiveProfile on every new display.
     */
    private DocumentLoader context = null;

    /**
     * Loaded into each display as it is created. When null, new displays keep their own defaults.
     */
    private Preferences preferences;

    private final DragSource dragSource = new DragSource();

    /**
     * Holding Shift at drag start exports the selected view as an image; otherwise its title is
     * exported as a path. When createTransferable returns null, no drag starts.
     */
    private final DragGestureListener dragListener = event -> {
        Transferable transferable = createTransferable(event.getTriggerEvent().isShiftDown());
        if (transferable != null) {
            // A null cursor lets DragSource pick its default drag cursor. The empty adapter
            // ignores the drag events.
            event.startDrag(null, transferable,
                            new DragSourceAdapter() {});
        }
    };

    /**
     * Make a new tabbed view pane.
     * This is a {@link de.torrino.gimmicks.swing.CloseableTabbedPane}
     * that can contain a lot of {@link CombinedDisplay}s.
     *
     * @param viewSettings settings
     * @param errorHandler error handler for load errors
     * @param leftActions actions for the left side, may be {@code null}
     * @param rightActions actions for the right side, may be {@code null}
     */
    public TabbedViewPane(ViewSettings viewSettings,
                          ErrorListener errorHandler,
                          Collection<Action> leftActions,
                          Collection<Action> rightActions)
    {
        settings = viewSettings;
        this.errorHandler = errorHandler;
        // The lists are copied, so later changes to the caller's collections do not affect
        // displays created here.
        if (leftActions != null) {
            this.leftActions = new ArrayList<>(leftActions);
        }
        if (rightActions != null) {
            this.rightActions = new ArrayList<>(rightActions);
        }

        addMouseListener(tabMouseHandler);
        // Makes the whole pane a drag source that offers copy only.
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_COPY, dragListener);

        // The listener exists only when picking is enabled. It records the selected display each
        // time the selection changes.
        if (settings.isPickingEnabled()) {
            addChangeListener(new ChangeListener() {

                private CombinedDisplay display;

                @Override
                public void stateChanged(ChangeEvent e)
                {
                    CombinedDisplay current = getSelectedView();
                    if (current != display) {
                        display = current;
                    }
                }
            });
        }
    }


    /**
     * Add the display for a document to the pane.
     * The new page gets selected.
     *
     * @param fileName the name of the document
     * @param gl the source of the document's model
     * @param nestingAllowed flag handed to the display
     * @param select flag handed to the display
     */
    public void addDocument(final String fileName, DrawingOptions gl, boolean nestingAllowed, boolean select)
    {
        // nestingAllowed and select go straight to the display constructor; this method adds
        // nothing to how they are used.
        final CombinedDisplay display = new CombinedDisplay(gl.getScheduler(), errorHandler, settings,
                                                            leftActions, rightActions, nestingAllowed, select);
        if (preferences != null) {
            display.loadPreferences(preferences);
        }
        // context may still be null at this point.
        display.setActiveProfile(context);

        // add the element
        int tabIndex = getTabCount();
        // addTab appends, so the new tab takes the index read just before it. For example, with 2
        // tabs open the new one is at index 2.
        addTab(CombinedViewPanel.baseName(fileName), display);
        final JComponent tabComponent = (JComponent) getTabComponentAt(tabIndex);

        // toolTipFor shows where a symbolic link points, when the name is one.
        setToolTipTextAt(tabIndex, toolTipFor(fileName));

        setSelectedComponent(display);

        // Callback after successful loading
        Callback onLoaded = result -> {
            // sharedState is read when the load finishes, not when it starts, so a change made
            // through setSharedState during loading still applies.
            if (sharedState != null) {
                display.addDisplayListener(sharedState);
            }
            // The handler is attached only after loading, because the display view and its
            // components may not exist before then.
            AnimatedLayerView displayView = display.getDisplay();
            if (displayView != null) {
                // Remove first, so the handler is not added twice
                removeMouseListenerRecursively(displayView.createComponent(), tabMouseHandler);
                // (Re-)Add tab handler
                addMouseListenerRecursively(displayView.createComponent(), tabMouseHandler);
            }
            fireFinishedLoading(fileName);
        };

        // Add listeners
        for (final Object l : extraListeners) {
            // Listeners and the data source are set before loadModel, so they are in place when
            // loading begins.
            display.addPickItem(l);
        }
        display.setPickModel(this);
        display.setDataSource(dataStore);

        // Load the model
        display.loadModel(fileName, gl, new ErrorListener() {
            @Override
            public void onError(Throwable t) {
                // The tab is tinted before the error is reported, so it stays marked even if the
                // error handler fails.
                highlightTabFor(display);
                if (errorHandler != null) {
                    errorHandler.onError(t);
                } else {
                    Debug.debug(t);
                }
            }
        }, onLoaded);
    }

    /**
     * Names that do not exist on disk come back unchanged. If a symbolic link cannot be resolved,
     * the warning is logged and the plain name is used.
     */
    private static String toolTipFor(String fileName)
    {
        File f = new File(fileName);
        if (!f.exists()) {
            // Could not be a file, return original!
            return fileName;
        }
        Path path = f.toPath();
        if (Files.isSymbolicLink(path)) {
            // Show where the link points to
            try {
                // The HTML tooltip shows the given name on the first line and the resolved real
                // path on the second, after an arrow.
                return String.format("<html>%s<br>\u2192 %s", fileName, path.toRealPath());
            } catch (IOException e) {
                Debug.warn(e);
            }
        }
        return fileName;
    }

    private void highlightTabFor(CombinedDisplay display)
    {
        // Deferred to the Swing event thread. The tab is found by its component, not its index, so
        // it is still matched after other tabs have closed. If the tab itself is gone, i ends at
        // -1 and nothing changes.
        SwingUtilities.invokeLater(() -> {
            int i = getTabCount() - 1;
            while (i >= 0 && getComponentAt(i) != display) {
                i--;
            }
            if (i >= 0) {
                // Highlight!
                Color c = getBackgroundAt(i);
                // Moves red two-thirds of the way toward 255. For example, red 90 becomes (90 +
                // 510) / 3 = 200. Each further error moves it closer to 255.
                int newRed = (c.getRed() + 255 * 2) / 3;
                setBackgroundAt(i, new Color(newRed, c.getGreen(), c.getBlue()));
            }
        });
    }


    /**
     * Adds the listener depth first to the component and to every descendant that exists at the
     * time of the call. Children added later do not get it. A null component is ignored.
     */
    private static void addMouseListenerRecursively(Component comp, MouseListener l)
    {
        if (comp != null) {
            comp.addMouseListener(l);
            if (comp instanceof Container) {
                Component[] components = ((Container) comp).getComponents();
                for (Component c : components) {
                    addMouseListenerRecursively(c, l);
                }
            }
        }
    }


    /**
     * Mirrors addMouseListenerRecursively. AWT ignores removing a listener that was never added,
     * so calling this before the add is harmless.
     */
    private static void removeMouseListenerRecursively(Component comp, MouseListener l)
    {
        if (comp != null) {
            comp.removeMouseListener(l);
            if (comp instanceof Container) {
                Component[] components = ((Container) comp).getComponents();
                for (Component c : components) {
                    removeMouseListenerRecursively(c, l);
                }
            }
        }
    }


    /**
     * Get the {@link ProjectionManipulatorView} from the current selected {@link CombinedDisplay}.
     *
     * @return see above, null if no current view (e.g. because no pages)
     */
    public ProjectionManipulatorView getSelectedSpatialState()
    {
        // getSelectedComponent is null when the pane has no tabs.
        CombinedDisplay currentView = (CombinedDisplay) getSelectedComponent();
        return currentView != null ? currentView.getDisplay() : null;
    }


    /**
     * Get the titles of all document views in this tab pane.
     *
     * @return see above, cannot be null; may have zero length
     */
    public String[] getDocumentNames()
    {
        // Names are listed in tab order. The cast expects every tab to be a CombinedDisplay.
        Collection<String> c = new LinkedList<>();
        for (int i = 0; i < getTabCount(); i++) {
            CombinedDisplay view = (CombinedDisplay) getComponentAt(i);
            c.add(view.getTitle());
        }
        // The empty array only fixes the element type; toArray allocates a new array of the right
        // size.
        return c.toArray(EmptyArrays.EMPTY_STRINGS);
    }

    /**
     * Closes the current tab
     */
    public void closeCurrentTab()
    {
        int selectedTab = getSelectedIndex();
        // getSelectedIndex is -1 when no tab exists, and the call is then skipped.
        if (selectedTab >= 0) {
            removeTabAt(selectedTab);
        }
    }

    /**
     * Closes all other tabs but the current one
     */
    public void closeOtherTabs()
    {
        int selectedTab = getSelectedIndex();
        if (selectedTab >= 0) {
            // Tabs to the right go first, counting down, so the selected index stays valid. Then
            // index 0 is removed selectedTab times. For example, with 5 tabs and tab 2 selected,
            // tabs 4 and 3 go, then the old tabs 0 and 1, leaving the old tab 2 alone at index 0.
            for (int i = getTabCount() - 1; i > selectedTab; i--) {
                removeTabAt(i);
            }
            for (int i = selectedTab - 1; i >= 0; i--) {
                removeTabAt(0);
            }
        }
    }

    /**
     * Closes all tabs
     */
    public void closeAllTabs()
    {
        // Counts down, so each index still refers to an existing tab when it is removed.
        for (int i = getTabCount() - 1; i >= 0; i--) {
            removeTabAt(i);
        }
    }

    @Override
    public void removeTabAt(int index)
    {
        // The handler is detached before super.removeTabAt, while the component is still in the
        // pane.
        CombinedDisplay view = (CombinedDisplay) getComponentAt(index);
        removeMouseListenerRecursively(view, tabMouseHandler);

        super.removeTabAt(index);

        // Notifies change listeners after the removal so they see the new selection.
        fireStateChanged();
    }

    /**
     * Set the popup menu provider used by the tab mouse handler.
     *
     * @param h the popup menu provider
     */
    public void addTabListener(PopupMenuProvider h)
    {
        // Every tab and every loaded view shares this one handler, so the provider applies to all
        // of them at once.
        tabMouseHandler.setPopupSource(h);
    }

    public void setSharedState(ElementVisitor sharedState)
    {
        // The old visitor is detached from every tab before the new one is attached, so no display
        // stays linked to both. Passing null detaches without replacing.
        if (this.sharedState != null) {
            // remove all views from old shared state first
            for (int i = getTabCount() - 1; i >= 0; i--) {
                CombinedDisplay view = (CombinedDisplay) getComponentAt(i);
                if (view != null) {
                    view.removeDisplayListener(this.sharedState);
                }
            }
        }

        // set new shared state
        this.sharedState = sharedState;
        if (this.sharedState != null) {
            for (int i = getTabCount() - 1; i >= 0; i--) {
                CombinedDisplay view = (CombinedDisplay) getComponentAt(i);
                if (view != null) {
                    view.addDisplayListener(sharedState);
                }
            }
        }
    }

    /**
     * Get the currently active {@link CombinedDisplay}.
     *
     * @return the selected view, may be null
     */
    public CombinedDisplay getSelectedView()
    {
        return (CombinedDisplay) getSelectedComponent();
    }

    @Override
    public void nodeSelected(ModelTreeNode node)
    {
        // Forwards the node to each registered listener in the order they were added.
        for (final SelectionListener l : selectionListeners) {
            l.nodeSelected(node);
        }
    }

    public void setDataStore(ReadErrorData dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Create the transferable for drag/drop handling.
     *
     * @param fullImage shall the image be transferred instead of the file name?
     * @return the transferable, may be null
     */
    private Transferable createTransferable(boolean fullImage)
    {
        // The result is null when no tab is selected or the selected display has no view yet.
        CombinedDisplay view = getSelectedView();
        if (view != null) {
            if (!fullImage) {
                return new PathTransferable(view.getTitle());
            } else {
                AnimatedLayerView v = view.getDisplay();
                if (v != null) {
                    // Renders the current view through the presenter. The argument 0 is passed as
                    // is.
                    Image i = v.getPresenter().createImage(0);
                    return new ImageTransferable(i);
                }
            }
        }
        return null;
    }

    public void setPreferences(Preferences prefs)
    {
        this.preferences = prefs;
        for (int i = getTabCount() - 1; i >= 0; i--) {
            // Tabs that are not a CombinedDisplay are logged and skipped instead of aborting the
            // loop.
            try {
                CombinedDisplay display = (CombinedDisplay) getComponentAt(i);
                display.loadPreferences(prefs);
            } catch (ClassCastException e) {
                Debug.debug(e);
            }
        }
    }


    public void savePreferences(Preferences prefs)
    {
        // Uses the same skip-on-cast-failure rule as setPreferences when writing each display's
        // state.
        for (int i = getTabCount() - 1; i >= 0; i--) {
            try {
                CombinedDisplay display = (CombinedDisplay) getComponentAt(i);
                display.savePreferences(prefs);
            } catch (ClassCastException e) {
                Debug.debug(e);
            }
        }
    }

    public String getSelectedFileName()
    {
        CombinedDisplay selectedView = getSelectedView();
        // The title of the selected display, which is also what the path drag exports; null
        // without a selection.
        return selectedView == null ? null : selectedView.getTitle();
    }


    public void addLoadListener(LoadingListener listener)
    {
        loadListeners.add(listener);
    }

    protected void fireFinishedLoading(String filename)
    {
        // Called from the onLoaded callback with the name that was given to addDocument.
        for (LoadingListener listener : loadListeners) {
            listener.finishedLoading(filename);
        }
    }

    /**
     * Transfer a file path.
     */
    private static class PathTransferable implements Transferable {

        /**
         * An empty array that only types the result of toArray.
         */
        private static final DataFlavor[] FLAVORS = {};

        private final File file;
        private final String text;

        PathTransferable(String file) {
            this.text = file;
            File f = new File(file);
            // The file-list flavor is offered only if the path exists when the drag starts;
            // otherwise only text is offered.
            this.file = f.exists() ? f : null;
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
        {
            // A file-list request returns a list with the single file. A string request returns
            // the title text. Any other flavor, or a file-list request when no file exists,
            // throws.
            if (file != null && flavor.isFlavorJavaFileListType()) {
                return Lists.asList(new File[] { file });
            } else if (DataFlavor.stringFlavor.isMimeTypeEqual(flavor)) {
                return text;
            }
            throw new UnsupportedFlavorException(flavor);
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            // The file-list flavor, when present, comes before the string flavor.
            Collection<DataFlavor> fl = new ArrayList<>(3);
            if (file != null) {
                fl.add(DataFlavor.javaFileListFlavor);
            }
            fl.add(DataFlavor.stringFlavor);
            return fl.toArray(FLAVORS);
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return ((file != null && flavor.isFlavorJavaFileListType())
                    || DataFlavor.stringFlavor.isMimeTypeEqual(flavor));
        }
    }

    private static class ImageTransferable implements Transferable {

        private final Image image;

        private ImageTransferable(Image image) {
            this.image = image;
        }

        @Override
        public DataFlavor[] getTransferDataFlavors()
        {
            // The image is offered in this one flavor only.
            return new DataFlavor[] {DataFlavor.imageFlavor};
        }

        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            return DataFlavor.imageFlavor.isMimeTypeEqual(flavor);
        }

        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
        {
            if (isDataFlavorSupported(flavor)) {
                return image;
            }
            throw new UnsupportedFlavorException(flavor);
        }
    }
}
