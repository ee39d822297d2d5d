package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;

import de.torrino.ac.fonts.FontListener;
import de.torrino.cad.Drawing;
import unnamed.Transform;

/**
 * Something laid out and drawn like an MTEXT entity: the text, its style, frame width, attachment
 * and direction, and where it is placed.
 */
public interface MTextLike extends TextMetrics, ProtoTextConverter {
    /** Lays out the text with the fonts the listener is told of. */
    TextRuns createFont(FontListener font);

    /** Returns the text with its formatting codes. */
    String getName();

    /** Returns the text style. */
    TextStyleRecord getStyle();

    /** Returns the width of the frame the text is wrapped in. */
    double getReferenceRectangleWidth();

    /** Returns where the insertion point lies on the text. */
    MTextEntity.Attachment getAttachment();

    /** Returns the direction the text runs in. */
    MTextEntity.DrawingDirection getDrawingDirection();

    /** Returns the colour of the text. */
    AciColor getColor();

    /** Returns the text without formatting codes. */
    String getPlainText();

    /** Returns the drawing of the text. */
    Drawing getDrawing();

    /** Returns the transformation from text space to world space. */
    Transform getTransform(ProtoText[] sel);

    /** Returns the shapes drawn behind the selected parts, or {@code null}. */
    Collection<ShapeOverlay.Item> getOverlays(ProtoText[] sel);

    /** Lays the text out with {@link TextLayout#getSelection}. */
    @Override
    default ProtoText[] toProtoTexts(FontListener fontListener) {
        // Both the layout and the listener come from TextLayout.getSelection.
        return TextLayout.getSelection(this, fontListener);
    }

    /** Places the laid out text with {@link #getTransform}. */
    @Override
    default Transform toGeometry(ProtoText[] content) {
        return getTransform(content);
    }

    /** Returns the background shapes of {@link #getOverlays} as path entries, or {@code null}. */
    @Override
    default Collection<PathEntry> toPathEntries(ProtoText[] content) {
        final Collection<ShapeOverlay.Item> overlays = getOverlays(content);
        // A null from getOverlays stays null; an empty collection gives an empty one.
        if (overlays == null) {
            return null;
        }
        // One entry for each overlay, in the order the collection gives them.
        final Collection<PathEntry> entries = new ArrayList<>(overlays.size());
        for (ShapeOverlay.Item item : overlays) {
            // Every entry is built with true as its third argument, whatever the overlay.
            entries.add(new PathEntry(item.getShape(), item.getFill(), true));
        }
        return entries;
    }
}
