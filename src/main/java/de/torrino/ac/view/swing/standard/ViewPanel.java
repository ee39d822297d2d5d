package de.torrino.ac.view.swing.standard;

import de.torrino.ac.model.standard.Searchable;
import de.torrino.ac.model.standard.spatial.SpatialElement;
import de.torrino.ac.model.standard.spatial.SpatialItem;
import de.torrino.ac.view.OverlayPainter;
import de.torrino.ac.view.standard.spatial.SpatialCanvas;
import de.torrino.drawing.model.ModelContext;
import de.torrino.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import javax.swing.JPanel;
import javax.swing.JTextField;

import unnamed.Bounds3D;
import unnamed.Graphics2DRenderer;
import unnamed.Renderer;
import unnamed.Transform;

/**
 * A text search over a view: it finds the texts of the view's model that contain the search text,
 * draws the matches over the view and steps through them, bringing each into sight.
 */
public abstract class ViewPanel extends JPanel {

    /**
     * One match: a searchable element and the part of its text that matched.
     */
    public interface ItemContext {
        /** Returns the element the match belongs to. */
        Object getElement();

        /** Returns the matched part of the element's text. */
        Searchable.Span getStyle();
    }

    /**
     * Connects the search to the view the matches live in.
     */
    public interface Presenter {
        /** Moves the view so that the match can be seen. */
        void focusItem(ItemContext item);

        /** Draws the matches, highlighting the one at index selected. */
        void drawItems(Renderer renderer, List<ItemContext> items, int selected);

        /** Returns the bounds of the match in view coordinates. */
        Bounds3D measureItem(ItemContext item);

        /** Returns the view that is searched. */
        SpatialCanvas getView();
    }

    /** Matches smaller than this many pixels are zoomed to when focused. */
    protected double referenceSize = 24;
    /** Fill of the matches. */
    protected Color fill = new Color(255, 255, 0, 64);
    /** Fill of the current match. */
    protected Color selectedFill = new Color(255, 128, 0, 128);
    /** Outline of the matches. */
    protected Color line = new Color(160, 160, 0);
    /** Outline of the current match. */
    protected Color selectedLine = new Color(255, 64, 0);

    private final List<ItemContext> items = new ArrayList<>();
    private final JTextField field = new JTextField(12);
    private Presenter presenter;
    /**
     * -1 means before the first match, so the next nextMatch selects index 0.
     */
    private int selected = -1;
    /**
     * Enter searches again only if the text differs from this one or the last search found
     * nothing.
     */
    private String searchedText;

    /** Draws the matches over the view. */
    private final OverlayPainter overlay = (g, size, repaint) -> {
        if (presenter != null && !items.isEmpty()) {
            // A copy of the graphics, so settings the renderer changes do not reach other
            // overlays; it is disposed even if drawing fails.
            final Graphics2D g2 = (Graphics2D) g.create();
            try {
                presenter.drawItems(new Graphics2DRenderer(g2), items, selected);
            } finally {
                g2.dispose();
            }
        }
    };

    /**
     * Creates the search with its text field; enter searches and shows the next match.
     */
    protected ViewPanel(Locale locale) {
        super(new BorderLayout());
        // A null locale falls back to the default locale.
        setLocale(locale != null ? locale : Locale.getDefault());
        field.setToolTipText(Messages.getHint("textSearchAction-TTT[ACTION]"));
        field.addActionListener(e -> {
            // With unchanged text and some matches, enter only steps to the next match; otherwise
            // it searches first.
            if (items.isEmpty() || !field.getText().equals(searchedText)) {
                search(field.getText());
            }
            nextMatch();
        });
        add(field);
    }

    /**
     * Returns the model context whose visibility rules decide which texts can be found.
     */
    protected abstract ModelContext getModel();

    /**
     * Sets the presenter and draws the matches over its view.
     */
    protected void setPresenter(Presenter presenter) {
        // presenter must not be null, since getView is called on it. Matches are drawn only over a
        // standard ViewPanel.
        this.presenter = presenter;
        if (presenter.getView() instanceof de.torrino.ac.view.standard.ViewPanel) {
            ((de.torrino.ac.view.standard.ViewPanel) presenter.getView()).getViewFrame().addOverlay(overlay, false);
        }
    }

    /**
     * Finds every occurrence of the text in the visible texts of the view's model; an empty text
     * finds nothing.
     */
    public void search(String text) {
        items.clear();
        // Every search starts before its first match.
        selected = -1;
        searchedText = text;
        final SpatialItem model = presenter != null ? presenter.getView().getSpatialModel() : null;
        if (model != null && text != null && !text.isEmpty()) {
            final SpatialElement root = model.getSpatial();
            final List<Searchable> found = new ArrayList<>();
            // The filter passed here keeps every searchable; visibility is checked below with the
            // model context.
            root.collectInto(Transform.IDENTITY, new Stack<>(), found, context -> true);
            final ModelContext context = getModel();
            for (final Searchable s : found) {
                // Without a model context every found text is kept.
                if (context != null && !s.matches(context)) {
                    continue;
                }
                int from = 0;
                Searchable.Span span;
                // Searching goes on from where the previous match ends, so every occurrence in one
                // text becomes its own match.
                while ((span = Searchable.Span.find(s.getText(), text, from)) != null) {
                    items.add(match(s, span));
                    from = span.getEnd();
                }
            }
        }
        // Repaints even when nothing was found, so the highlights of the previous search go away.
        repaintView();
    }

    private static ItemContext match(final Searchable element, final Searchable.Span span) {
        return new ItemContext() {
            @Override
            public Object getElement() {
                return element;
            }

            @Override
            public Searchable.Span getStyle() {
                return span;
            }
        };
    }

    /**
     * Goes back to before the first match; the matches stay.
     */
    public void reset() {
        // The matches stay, so the next nextMatch goes to the first one.
        selected = -1;
        repaintView();
    }

    /**
     * Returns the number of matches of the last search.
     */
    public int getMatchCount() {
        return items.size();
    }

    /**
     * Makes the next match the current one, after the last comes the first, and brings it into
     * sight.
     */
    public void nextMatch() {
        if (items.isEmpty()) {
            return;
        }
        // Wraps around: with 3 matches, the index runs -1, 0, 1, 2, 0.
        selected = (selected + 1) % items.size();
        // presenter is set here, because search adds matches only when a presenter exists.
        presenter.focusItem(items.get(selected));
        repaintView();
    }

    private void repaintView() {
        if (presenter != null && presenter.getView() instanceof de.torrino.ac.view.standard.ViewPanel) {
            ((de.torrino.ac.view.standard.ViewPanel) presenter.getView()).repaint();
        }
    }
}
