package de.torrino.ac.view.swing;

import de.torrino.ac.view.ReductionPolicy;
import de.torrino.ac.view.View;
import de.torrino.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.border.Border;

import unnamed.LocalizedPanel;

/**
 * A panel with a {@link LayerList} and a toolbar on top of it.
 * This panel is directly usable in other container, e.g. an application.
 */
public class LayerListPanel extends LocalizedPanel implements ReductionPolicy {

	/**
	 * Runs when the class is initialized, before any constructor, so the border caption lookup can
	 * already resolve.
	 */
	static
	{
		// Ensure that all basic resources are known
		Messages.registerBundle("de.torrino.ac.view.swing.SwingBasicResourceBundle");
	}

	private LayerList layerList;

	/**
	 * Creates a new LayerListPanel.
	 * @param view The {@link View} to manipulate.
	 * @param showCaption If <code>true</code>, a titled border is shown with the caption from the resource
	 * <code>LayerListSwing:tiBorder</code>
	 * @param showReduction Passed on to the {@link LayerList}.
	 * @param showActions Passed on to the {@link LayerList}.
	 */
	public LayerListPanel(View view, boolean showCaption, boolean showReduction, boolean showActions)
	{
        // The caption is translated once here; with showCaption false no border is set.
        this(view, showCaption
                ? BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), Messages.translate("LayerListSwing:tiBorder"))
                : null, showReduction, showActions);
	}

    /**
     * Creates a new LayerListPanel.
     * @param view The {@link View} to manipulate.
     * @param border Optional: A {@link Border} for this panel. Use for nice titled borders.
     * @param showReduction Passed on to the {@link LayerList}.
     * @param showActions Passed on to the {@link LayerList}.
     */
    public LayerListPanel(View view, Border border, boolean showReduction, boolean showActions)
    {
        // Toolbar order: selection actions, then the visibility toggles, then switching off and
        // freezing, then revert.
        final LayerList layerList = new LayerList(view, showReduction, showActions);
        // null entries separate the groups in the toolbar
        this.initialize(layerList, border, layerList.getSelectAllAction(), layerList.getSelectOnAction(),
                layerList.getSelectOffAction(), layerList.getSelectFrozenAction(), layerList.getSelectThawedAction(), null,
                layerList.getAllVisibleAction(), layerList.getInvertOnAction(), layerList.getAllOnAction(),
                layerList.getAllThawedAction(), layerList.getInvertFrozenAction(), null,
                layerList.getAllOffAction(), layerList.getAllFrozenAction(), null, layerList.getRevertAction());
    }

	private void initialize(LayerList layerList, Border border, Object ... toolbar)
	{
	    this.layerList = layerList;
		setLayout(new BorderLayout());
		add(new JScrollPane(layerList), BorderLayout.CENTER);
		final ActionToolBar actionBar = new ActionToolBar();
		for (Object item: toolbar)
		{
		    actionBar.addItem(item);
		}
		add(actionBar, BorderLayout.NORTH);
		// A null border leaves the panel's default border in place.
		if (border != null)
		{
		    setBorder(border);
		}
	}

	/**
     * Binds the {@link LayerList}, this panel is build upon, to a new {@link View}.
	 * @param view The new <code>View</code> to manipulate.
	 */
	public void bind(View view)
	{
		// The same list and toolbar are kept; only the View behind them changes.
		layerList.setView(view);
	}
}
