/*
 * Ties a spatial view to Swing: createComponent builds an anonymous JComponent whose painting is
 * delegated to paintView inherited from SpatialView, so all drawing logic stays in the view and
 * the component is only a surface.
 */
package de.torrino.ac.view.swing.standard.spatial;

import de.torrino.ac.view.ReductionPolicy;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.standard.spatial.SpatialView;
import de.torrino.ac.view.standard.spatial.SpatialViewController;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Spatial view which paints itself into a Swing component.
 */
public class SpatialComponentView
    extends SpatialView
{
    private final ViewSettings viewSettings;

    public SpatialComponentView(SpatialViewController controller) {
        super(controller);
        this.viewSettings = controller.getSettings();
    }

    @Override
    protected Component createComponent() {
        return new JComponent() {
            {
                // With Swing's back buffer turned off, paintView draws directly onto the Graphics
                // handed to paintComponent.
                setDoubleBuffered(false);
                setMinimumSize(ReductionPolicy.DEFAULT_SIZE);
            }

            @Override
            public void update(Graphics g) {
                paint(g);
            }

            @Override
            protected void paintComponent(Graphics g) {
                paintView(g);
            }
        };
    }
}
