/*
 * Lists view choices for a SpatialManipulator in a combo box and serves the same list as a symbol
 * palette. The list mixes fixed presets, which clear the view's model and apply a rotation, with
 * one entry per item of the view's sole container, which make that item the view's model.
 * rebuildItems fills the list from view.getModels(), keeps only entries that match the spaceMask
 * bits, and selects one of them. setSelectedItem applies each real change to the view and tells
 * the palette listeners. A listener on the view frame rebuilds the list whenever the view's model
 * list differs from the snapshot in shownModels.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.cad.LoadOption;
import de.torrino.ac.database.Layer;
import de.torrino.drawing.model.BasicStyle;
import de.torrino.drawing.model.DrawParams;
import de.torrino.ac.model.standard.DocumentModel;
import de.torrino.ac.model.standard.spatial.BufferedPainter;
import de.torrino.ac.model.standard.spatial.GraphicsTarget;
import de.torrino.ac.model.standard.spatial.RectangleRegion;
import de.torrino.ac.model.standard.spatial.SpatialContainer;
import de.torrino.ac.model.standard.spatial.SpatialElement;
import de.torrino.ac.model.standard.spatial.SpatialItem;
import de.torrino.ac.model.standard.spatial.SpatialModel;
import de.torrino.ac.view.standard.SymbolPalette;
import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import unnamed.Bounds3D;
import unnamed.Geometries;
import unnamed.Quaternion;
import unnamed.RenderHintSet;
import unnamed.Transform;
import unnamed.Vector3D;

public class SpatialViewComboModel extends DefaultComboBoxModel<SpatialViewComboModel.ViewOption> implements SymbolPalette {

    /**
     * Angle between a cube's space diagonal and a coordinate axis, about 0.9553 radians (54.74
     * degrees); it is the tilt used by the four ISO presets.
     */
    private static final double isoAngle = Math.acos(1 / Math.sqrt(3));

    /**
     * Presets for full 3D views, each with its own single-bit mask that matchesSpaces tests
     * against the model's spaceMask, from TOP at 1 up to NWISO at 512. The four ISO entries
     * combine a turn about the z axis by an odd multiple of 45 degrees with a tilt by isoAngle
     * about a horizontal axis.
     */
    private final ViewOption[] standardViews = new ViewOption[] {
            new StandardViewPreset("vmVIEW_3TOP", Quaternion.fromEuler(0, 0, 0), 1),
            new StandardViewPreset("vmVIEW_3BOTTOM", Quaternion.fromEuler(0, 0, Math.PI), 2),
            new StandardViewPreset("vmVIEW_3LEFT", Quaternion.fromEuler(-Math.PI / 2, 0, Math.PI / 2), 4),
            new StandardViewPreset("vmVIEW_3RIGHT", Quaternion.fromEuler(-Math.PI / 2, 0, -Math.PI / 2), 8),
            new StandardViewPreset("vmVIEW_3FRONT", Quaternion.fromEuler(-Math.PI / 2, 0, 0), 16),
            new StandardViewPreset("vmVIEW_3BACK", Quaternion.fromEuler(Math.PI / 2, Math.PI, 0), 32),
            new StandardViewPreset("vmVIEW_3SWISO", Quaternion.fromAxisAngle(0, 0, 1, Math.PI / 4).multiply(Quaternion.fromAxisAngle(-1, +1, 0, isoAngle)), 64),
            new StandardViewPreset("vmVIEW_3SEISO", Quaternion.fromAxisAngle(0, 0, 1, -Math.PI / 4).multiply(Quaternion.fromAxisAngle(-1, -1, 0, isoAngle)), 128),
            new StandardViewPreset("vmVIEW_3NWISO", Quaternion.fromAxisAngle(0, 0, 1, +3 * Math.PI / 4).multiply(Quaternion.fromAxisAngle(+1, +1, 0, isoAngle)), 512),
            new StandardViewPreset("vmVIEW_3NEISO", Quaternion.fromAxisAngle(0, 0, 1, 5 * Math.PI / 4).multiply(Quaternion.fromAxisAngle(+1, -1, 0, isoAngle)), 256),
    };
    /**
     * Used instead of standardViews when view.isSingleModelSelected() is true; the trailing true
     * marks them planar, which makes isSelectable return false.
     */
    private final ViewOption[] planarViews = new ViewOption[] {
            new StandardViewPreset("vmVIEW_3TOP", Quaternion.fromEuler(0, 0, 0), 1, true),
            new StandardViewPreset("vmVIEW_3BOTTOM", Quaternion.fromEuler(0, 0, Math.PI), 2, true),
    };

    private final SpatialManipulator view;
    private final Collection<PaletteListener> listeners = new LinkedList<PaletteListener>();
    private final int spaceMask;
    /**
     * Copy of view.getModels() taken by the last rebuildItems; the frame listener compares a fresh
     * copy with it to decide whether a rebuild is needed.
     */
    private List<SpatialContainer> shownModels;


    /**
     * Entry type of the list: applyTo pushes the choice into the view, and matchesSpaces tells
     * rebuildItems whether the entry belongs under a given space mask.
     */
    public interface ViewOption extends Symbol {
        void applyTo(SpatialManipulator view);
        boolean matchesSpaces(int spaceMask);
    }

    /**
     * Entry for one SpatialItem of the view's sole container; choosing it makes that item the
     * view's model, and its name, icon and style all come from the item.
     */
    private static class ViewItem extends BorderedSymbol implements ViewOption {
        private final SpatialItem item;

        private ViewItem(SpatialItem item) {
            this.item = item;
        }

        public String getName() {
            return item.getName();
        }

        @Override
        public boolean isSelectable() {
            // Hidden items stay in the list but report themselves as not selectable; toString
            // labels the same items 2D.
            return !item.isHidden();
        }

        public void applyTo(SpatialManipulator view) {
            view.setModel(item);
        }

        public boolean matchesSpaces(int spaceMask) {
            // Maps the item's kind to one fixed bit and keeps the item when spaceMask has that
            // bit; a kind outside these cases keeps mask 0 and never matches. For example, with
            // spaceMask 1 only Model items pass, and 1 is also the bit that admits the TOP preset.
            int mask = 0;
            switch (item.getKind()) {
                case Model: mask = 1; break;
                case Paper: mask = 1048576; break;
                case Layout: mask = 2097152; break;
                case VPort: mask = 1073741824; break;
                case View: mask = 8388608; break;
                case Other: mask = Integer.MIN_VALUE; break;
            }
            return (spaceMask & mask) != 0;
        }

        public String toString() {
            final StringBuilder sb = new StringBuilder(getName());
            sb.append(" (");
            switch (item.getKind()) {
                case Model: sb.append("MODEL, "); break;
                case Paper: sb.append("PAPER, "); break;
                case Layout: sb.append("LAYOUT, "); break;
                case VPort: sb.append("VPORT, "); break;
                case View: sb.append("VIEW, "); break;
            }
            sb.append(item.isHidden() ? "2D" : "3D" );
            sb.append(")");
            return sb.toString();
        }

        @Override
        protected BufferedImage drawSymbol(int size, Color shadowColor) {
            BufferedImage result = item.renderIcon(size, shadowColor);
            // A non-square icon is centred on a transparent size by size canvas; for example, a 32
            // by 16 icon at size 32 is drawn at offset (0, 8). A null icon is passed on as it is.
            if (result != null && result.getWidth() != result.getHeight()) {
                BufferedImage expanded = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
                Graphics2D graphics = expanded.createGraphics();
                graphics.drawImage(result, (size - result.getWidth())/2, (size - result.getHeight()) / 2, ImageUtils.OBSERVER);
                graphics.dispose();
                result = expanded;
            }
            return result;
        }

        @Override
        public DocumentModel.Kind getStyle() {
            return item.getKind();
        }
    }

    /**
     * Constructs the model for a given view manipulator.
     * @param view the view manipulator to use
     * @param spaceMask spaces to display
     */
    public SpatialViewComboModel(SpatialManipulator view, int spaceMask) {
        this.view = view;
        this.spaceMask = spaceMask;
        // A redraw after the view's models changed rebuilds the list, and that also re-applies a
        // selection to the view.
        view.getViewFrame().addListener(scale -> {
            // ArrayList equals compares elements in order, so a reordered model list also triggers
            // a rebuild; shownModels is first set by the rebuildItems call below.
            if (!shownModels.equals(new ArrayList<SpatialContainer>(view.getModels()))) {
                rebuildItems();
            }
        });
        rebuildItems();
    }

    private void rebuildItems() {
        // DefaultComboBoxModel also clears its selection here, so on a non-empty list the
        // setSelectedItem at the end always sees a change and applies that entry to the view.
        removeAllElements();
        List<SpatialContainer> views = new ArrayList<SpatialContainer>(view.getModels());
        shownModels = views;

        // Presets are listed when several containers are shown, or when the sole container's first
        // item has an empty model; an empty model list, or a sole container with no first item,
        // gets no presets.
        final SpatialItem first = !views.isEmpty() ? views.get(0).getFirst() : null;
        if (views.size() > 1 || first != null && first.getModel().isEmpty()) {
            for (ViewOption viewPreset : (view.isSingleModelSelected() ? planarViews : standardViews)) {
                if (viewPreset.matchesSpaces(spaceMask)) {
                    addElement(viewPreset);
                }
            }
        }

        // Index of the entry to select; it stays 0, the first preset or item, unless the
        // container's last item passes the mask.
        int selectIndex = 0;
        for (final SpatialContainer container : views) {
            // Items are listed only when exactly one container is shown, and the break stops after
            // the first container, so with several containers the list holds presets only.
            if (views.size() == 1) {
                final SpatialItem last = container.getLast();

                for (SpatialItem viewItem : container.collectAll()) {
                    ViewItem e = new ViewItem(viewItem);
                    if (e.matchesSpaces(spaceMask)) {
                        if (viewItem == last) {
                            // getSize() before addElement is the index the entry is about to take;
                            // with three presets already added and the last item as the second
                            // matching item, selectIndex becomes 4.
                            selectIndex = getSize();
                        }
                        addElement(e);
                    }
                }
            }
            break;
        }
        // Listeners hear of the new contents before the selection is set, so changed comes before
        // symbolSelected.
        for (PaletteListener listener : listeners) {
            listener.changed();
        }
        // getElementAt returns null past the end, so an empty list leaves nothing selected and
        // nothing applied.
        setSelectedItem(getElementAt(selectIndex));
    }

    @Override
    public void setSelectedItem(Object anObject) {
        final Object selectedItem = getSelectedItem();
        // Acts only when the selection really changes by equals; choosing the current entry again
        // neither re-applies it nor notifies listeners.
        if ((selectedItem != null && !selectedItem.equals(anObject)) ||
             selectedItem == null && anObject != null) {
            super.setSelectedItem(anObject);
            if (anObject != null) {
                final ViewOption viewOption = (ViewOption) anObject;
                viewOption.applyTo(this.view);
            }
            // Listeners are told even when the selection is cleared, and then they receive null.
            final ViewOption symbol = (ViewOption)anObject;
            for (PaletteListener listener : listeners) {
                listener.symbolSelected(symbol);
            }
        }
    }

    /**
     * Re-applies the current entry to the view unconditionally, which setSelectedItem skips for an
     * unchanged selection.
     */
    public void refresh() {
        final ViewOption selectedItem = (ViewOption) getSelectedItem();
        if (selectedItem != null) {
            selectedItem.applyTo(this.view);
        }
    }

    // Palette implementation
    public ComboBoxModel<? extends Symbol> getSymbolModel() {
        return this;
    }

    /**
     * A null symbol is ignored, so this method never clears the selection.
     */
    public void setSelected(Symbol sym) {
        if (sym != null) {
            setSelectedItem(sym);
        }
    }

    public Symbol getSelected() {
        return (Symbol) getSelectedItem();
    }

    /**
     * Copy of the current entries in list order; later rebuilds do not change the returned array.
     */
    public Symbol[] getSymbols() {
        final Symbol[] result = new Symbol[getSize()];
        for (int i = 0; i < result.length; i++) {
            result[i] = getElementAt(i);
        }
        return result;
    }

    public void addListener(PaletteListener paletteListener) {
        listeners.add(paletteListener);
    }

    public void removeListener(PaletteListener paletteListener) {
        listeners.remove(paletteListener);
    }

    public ViewPanel getView() {
        return view;
    }

    /**
     * Fixed view direction: applying it clears the view's model and sets the stored rotation. Its
     * icon previews the sole container's first item under that rotation, which is why it reads the
     * enclosing model's view.
     */
    private class StandardViewPreset extends NamedViewOption {
        private final Quaternion transform;
        private final int spaceMask;
        private final boolean planar;


        private StandardViewPreset(String key, Quaternion transform, int spaceMask) {
            this(key, transform, spaceMask, false);
        }

        private StandardViewPreset(String key, Quaternion transform, int spaceMask, boolean planar) {
            super(key);
            this.transform = transform;
            this.spaceMask = spaceMask;
            this.planar = planar;
        }

        @Override
        public boolean isSelectable() {
            return !planar;
        }

        public void applyTo(SpatialManipulator view) {
            // Clears any item chosen through a ViewItem first, then applies the rotation.
            view.setModel((SpatialItem)null);
            view.applyTransform(this.transform);
        }

        public boolean matchesSpaces(int spaceMask) {
            return (spaceMask & this.spaceMask) != 0;
        }

        @Override
        protected BufferedImage drawSymbol(int size, Color shadowColor) {
            BufferedImage result = ImageUtils.createImage(size, size);

            final Graphics2D graphics = (Graphics2D) result.getGraphics();
            graphics.clipRect(0, 0, size, size);
            graphics.setColor(shadowColor);
            // When no element can be drawn, the icon stays this filled square.
            graphics.fillRect(0, 0, size, size);

            // A preview is drawn only when the view shows exactly one container with a first item.
            final Collection<SpatialContainer> views = SpatialViewComboModel.this.view.getModels();
            if (views.size() == 1) {
                SpatialContainer model = views.iterator().next();
                SpatialItem item = model.getFirst();
                if (item != null) {
                    SpatialElement element = item.getSpatial();
                    final Transform m = transform.toMatrix();
                    // Bounds of the element under the preset's rotation; a result without bounds
                    // leaves the plain icon.
                    Bounds3D attributes = SpatialModel.evaluate(element, BasicStyle.BLACK_THAWED, m, model.getDrawParams(), LoadOption.classOptions);
                    if (attributes.hasBounds()) {
                        // Element has bounding
                        BasicStyle style = new BasicStyle(shadowColor) {
                            @Override
                            public Layer.LayerAppearance resolve(Layer layer) {
                                return Layer.LayerAppearance.OnThawed;
                            }
                        };

                        final Vector3D trans = Vector3D.of(attributes.getWidthX(), attributes.getWidthY(), attributes.getWidthZ());

                        // Scale to fit the image, negating y
                        final double zoom = Math.min((size - 1) / trans.getX(), (size-1) / trans.getY());
                        // Built from three steps: the inverse translation by the bounds centre,
                        // the scaling, and a translation to the image centre, which is (16, 16)
                        // for size 33.
                        Transform csTrans = Geometries.translation(0.5*(size-1), 0.5*(size-1), 0)
                                .multiply(Transform.scaling(zoom, -zoom, zoom))
                                .multiply(Geometries.inverseTranslation(attributes.getCenter()));

                        // Construct Rectangle region or Graphics2D target
                        RectangleRegion screen = SpatialView.NO_DRAWING ? new RectangleRegion(graphics.getClipBounds()) : new GraphicsTarget(graphics, RenderHintSet.capture(graphics));
                        // csTrans.multiply(m) combines the fit with the preset rotation, the same
                        // matrix that measured the bounds, so the drawing lands inside the icon.
                        element.draw(style, new BufferedPainter(screen, csTrans.multiply(m)), new DrawParams.DrawParamsHolder(model.getDrawParams()));
                    }
                }
            }

            graphics.dispose();
            return result;
        }

        @Override
        public DocumentModel.Kind getStyle() {
            return DocumentModel.Kind.Model;
        }
    }

    /**
     * Base of the presets: display text comes from the message bundle under the preset key, and
     * toString marks selectable entries 3D and all others 2D.
     */
    private static abstract class NamedViewOption extends BorderedSymbol implements ViewOption {
        protected final String key;

        private NamedViewOption(String key) {
            this.key = key;
        }

        public String getName() {
            // For example, key vmVIEW_3TOP looks up vmVIEW_3TOP-NAME[ACTION].
            return Messages.getString(this.key + "-NAME[ACTION]");
        }

        public String toString() {
            return getName() + (isSelectable() ? " (MODEL, 3D)" : " (MODEL, 2D)");
        }
    }

    static {
        // Loaded once when the class initialises, before any preset name can be looked up.
        Messages.loadBundle("de.torrino.ac.view.standard.spatial.ViewStandardSpatialResourceBundle");
    }
}
