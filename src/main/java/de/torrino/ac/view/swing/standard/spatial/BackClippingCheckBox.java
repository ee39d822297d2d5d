package de.torrino.ac.view.swing.standard.spatial;

import de.torrino.ac.view.standard.spatial.SpatialViewport;

import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import unnamed.LocalizedCheckBox;

/**
 * A checkbox which switches back clipping of the associated manipulator on and off.
 */
public class BackClippingCheckBox extends LocalizedCheckBox implements PropertyChangeListener{
    /**
     * The associated manipulator, may be {@code null}.
     * @see #setManipulator(SpatialViewport)
     */
    private SpatialViewport manipulator;

    /**
     * Creates a new back clipping check box without associated manipulator.
     * Back clipping is unselected by default.
     *
     * @see #setManipulator(SpatialViewport)
     */
    public BackClippingCheckBox() {
        super("cbBackclip", false);
        // Selection changes set the manipulator's locked flag. They are ignored while no
        // manipulator is set.
        addItemListener(e -> {
            if (manipulator != null)
                manipulator.setBackClipEnabled(e.getStateChange() == ItemEvent.SELECTED);
        });
    }

    /**
     * Sets the associated manipulator. The manipulator may be {@code null}.
     * The checkbox takes on the state of the new manipulator and listens to its property changes.
     * Afterwards the checkbox is enabled if a manipulator is set, otherwise it is disabled.
     *
     * @param newManipulator the new manipulator
     */
    public void setManipulator(SpatialViewport newManipulator) {

        // (un)install listeners
        if (manipulator != null)
            manipulator.getChangeSupport().removePropertyChangeListener(this);
        // The old listener is removed before the swap, so the checkbox never listens to two
        // manipulators at once.
        manipulator = newManipulator;
        if(newManipulator != null) {
            newManipulator.getChangeSupport().addPropertyChangeListener(this);

            // set internal state
            setSelected(newManipulator.isBackClipEnabled());
            setEnabled(manipulator.isEnabled());
        }
        // This runs last, so the enabled state always ends up as whether a manipulator is set.
        setEnabled(newManipulator != null);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The new value is cast to Boolean. Back clipping drives the selection and projection
        // drives the enabled state.
        if ("ProjectionManipulator.BackClippingEnabled".equals(evt.getPropertyName())) {
            setSelected((Boolean)evt.getNewValue());
        } else
        if ("ProjectionManipulator.ProjectionEnabled".equals(evt.getPropertyName())) {
            setEnabled((Boolean)evt.getNewValue());
        }
    }
}
