/*
 * Shows and edits a spatial viewport's view angle in whole degrees through a spinner. setView
 * moves the property-change listener from the old viewport to the new one. The listed property
 * events refresh the spinner's range or value, and spinner edits are converted to radians and
 * written back to the viewport.
 */
package de.torrino.ac.view.swing.standard.spatial;

import de.torrino.ac.view.standard.spatial.SpatialViewport;
import de.torrino.gimmicks.resources.IconConstants;

import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Small panel containing a {@link JSpinner} to show the view angle.
 * After a view is set via {@link #setView}, the spinner reflects
 * and changes the view angle of that view.
 */
public class ViewAngleSpinnerPanel extends JPanel implements PropertyChangeListener
{
  private SpatialViewport view;
  private final JSpinner spinner;

  public ViewAngleSpinnerPanel()
  {
    super(new FlowLayout());
    this.add(new JLabel(IconConstants.changeViewAngleIcon, JLabel.RIGHT));
    this.add(this.spinner = new JSpinner(new SpinnerNumberModel()));
    this.spinner.setEnabled(false);
    // Edits are ignored while no view is attached; otherwise the degrees are converted to radians
    // for setZoom, followed by reset.
    this.spinner.addChangeListener(e -> {
      if (view != null) {
        view.setZoom(Math.toRadians(((Number) spinner.getValue()).intValue()));
        view.reset();
      }
    });
  }

/*-----------------------------------------------------------------------------------*/

  private static int toDegreesRounded(double rad) {
    return (int) Math.round(Math.toDegrees(rad));
  }

  private void updateSpinner() {
    // The spinner is usable only for an enabled viewport in fit-to-view mode; otherwise it is
    // disabled but keeps its last value.
    if (view != null && view.isEnabled() && view.isFitToView()) {
      final int current = toDegreesRounded(view.getViewAngle());
      // Bounds are rounded to whole degrees, so 0.7854 rad becomes 45. The minimum comes from
      // getZoom and the maximum from getMaxViewAngle, with a step of 1.
      this.spinner.setModel(new SpinnerNumberModel(current, toDegreesRounded(view.getZoom()), toDegreesRounded(view.getMaxViewAngle()), 1));
      this.spinner.setEnabled(true);
    }
    else {
      this.spinner.setEnabled(false);
    }
  }

  public void setView(SpatialViewport projector)
  {
    if (this.view != null) {
      view.getChangeSupport().removePropertyChangeListener(this);
    }
    this.view = projector;
    // Passing null only detaches the listener; the spinner keeps its state, and edits are then
    // ignored.
    if (projector != null) {
      view.getChangeSupport().addPropertyChangeListener(this);
      updateSpinner();
    }
  }

/*-----------------------------------------------------------------------------------*/

  @Override
  public void propertyChange(PropertyChangeEvent evt)
  {
    if ("ProjectionManipulator.Perspective".equals(evt.getPropertyName())) {
      updateSpinner();
    }
    else if ("ProjectionManipulator.ViewAngle".equals(evt.getPropertyName())) {
      // temporarily unset the view so the change listener does not write the value back
      SpatialViewport view = this.view;
      // The local copy is taken before the field is cleared, and finally restores it even if
      // reading the angle throws.
      try {
        this.view = null;
        spinner.setValue(toDegreesRounded(view.getViewAngle()));
      }
      finally {
        this.view = view;
      }
    }
    else if ("ProjectionManipulator.ProjectionEnabled".equals(evt.getPropertyName())) {
      updateSpinner();
    }
  }
}
