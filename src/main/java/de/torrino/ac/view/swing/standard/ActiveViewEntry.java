package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.standard.FillMode;
import de.torrino.ac.view.standard.ViewPanel;

/**
 * Sets a view and
 * offers a toggle state depending on it.
 *
 */
public class ActiveViewEntry extends ToggleState {

	private final FillMode view;

	/**
	 * Constructor
	 *
	 * @param view  the view to set to activate
	 * @param previewPanel the panel to set the view for
	 * @param stateId toggle state id
	 * @param tag tag handed to the toggle state
	 */
	public ActiveViewEntry(final FillMode view, final ViewPanel previewPanel, final long stateId, final String tag) {
		super(previewPanel, stateId, tag);
		this.view = view;
		// Runs only after the view is stored, so the toggle starts out matching the panel's
		// current fill mode.
		update();
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public boolean onActivate() {
		if (super.onActivate()) {
			// The fill mode is applied only when the superclass switched the state on.
			panel.setFillMode(view);
			return true;
		}
		return false;
	}

	@Override
	public void update() {
		// Compares by reference, so the same FillMode instance must be passed here as the panel
		// holds.
		if (panel.getFillMode() == view) {
			select();
		} else {
			deselect();
		}
	}
}
