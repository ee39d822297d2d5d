package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.ac.fonts.FontListener;
import de.torrino.cad.Drawing;
import unnamed.Transform;

/**
 * The text content of an annotation, such as a multileader, with everything needed to lay it out
 * like an MTEXT.
 */
public interface TextSource {
    /** Returns the factor on the standard line spacing. */
    double getLineSpacingFactor();

    /** Returns how the line spacing factor is applied. */
    LineSpacing.Kind getLineSpacing();

    /** Returns the direction the text runs in. */
    MTextEntity.DrawingDirection getFlowDirection();

    /** Returns the width of the frame the text is wrapped in. */
    double getBoundaryWidth();

    /** Returns where the insertion point lies on the text. */
    MTextEntity.Attachment getAttachment();

    /** Returns the colour of the text. */
    AciColor getTextColor();

    /** Returns the stored text with its formatting codes. */
    String getText();

    /** Lays out the text with the fonts the listener is told of. */
    TextFont createFont(FontListener fontLoader);

    /** Returns the text decoded for display. */
    String getName();

    /** Returns the text style. */
    TextStyleRecord getStyle();

    /** Returns the drawing of the text. */
    Drawing getDrawing();

    /** Returns the character height. */
    double getTextHeight();

    /** Returns the laid out fragments within the clip regions, or {@code null}. */
    Collection<ShapeOverlay.Item> getTextFragments(ProtoText[] truncation);

    /** Returns the transformation from text space to world space. */
    Transform getTransform(ProtoText[] truncation);
}
