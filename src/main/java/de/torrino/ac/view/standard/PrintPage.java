package de.torrino.ac.view.standard;

import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.view.ReductionPolicy;
import de.torrino.ac.view.standard.print.PrintItem;

import java.awt.Color;
import java.awt.geom.Rectangle2D;

/**
 * Gives printing access to the model and view it prints from; refreshView and the print part
 * methods produce the output.
 */
public interface PrintPage extends ModelContext, ReductionPolicy {
    
    void refreshView();

    PrintItem createPrintPart(final Rectangle2D clip, final boolean isWhite);

    PrintItem createScaledPrintPart(final Rectangle2D originalClip, final double scale, boolean isWhite);

    /**
     * @return the presenter this object is printed from
     */
    Presenter getPresenter();

    /**
     * @return the originating view
     */
    ViewPanel getViewPanel();

    /**
     * @return the color the page is drawn on
     */
    Color getBackgroundColor();

    void addColorListener(final ColorListener pageSetup);
}
