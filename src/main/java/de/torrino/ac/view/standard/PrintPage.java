package de.torrino.ac.view.standard;

import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.view.ReductionPolicy;
import de.torrino.ac.view.standard.print.PrintItem;

import java.awt.geom.Rectangle2D;

/**
 * Gives printing access to the model and view it prints from; redraw and the createPrintable
 * methods produce the output.
 */
public interface PrintPage extends ModelContext, ReductionPolicy {
    
    void redraw();

    PrintItem createPrintable(final Rectangle2D clip, final boolean isWhite);

    PrintItem createPrintableScaled(final Rectangle2D originalClip, final double scale, boolean isWhite);

    /**
     * @return the presenter this object is printed from
     */
    Presenter getViewFrame();

    /**
     * @return the originating view
     */
    ViewPanel getView();

    void setPageSetup(final ColorListener pageSetup);
}
