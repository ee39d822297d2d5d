/*
 * Swing panel with a toolbar and two stacked ProjectionViews, top above left, that share one
 * SpatialViewport. A combo box on the toolbar shows both views or only one of them. setModel
 * rebuilds the model-supplied toolbar actions and hands the same model to the
 * ViewAngleSpinnerPanel, the BackClippingCheckBox and both views.
 */
package de.torrino.ac.view.swing.standard.spatial;

import de.torrino.ac.view.standard.spatial.SpatialViewport;
import de.torrino.ac.view.swing.ActionToolBar;
import de.torrino.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JPanel;

import unnamed.ComboBox;

/**
 * Panel with a toolbar and the top and left projection views.
 */
public class ProjectionPanel extends JPanel {

    public ProjectionPanel() {

        super(new BorderLayout());

        // (*) Toolbar - for the actions

        toolBar = new ActionToolBar();
        toolBar.setFloatable(true);
        toolBar.addSeparator();

        viewSelector = new ComboBox();
        viewSelector.addItem("pmpViewBoth");
        viewSelector.addItem("pmpViewTop");
        viewSelector.addItem("pmpViewLeft");
        viewSelector.addItemListener(
                new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            updateViewLayout();
                        }
                    }
                });
        viewSelector.setSelectedIndex(0);
        toolBar.add(viewSelector);

        sideSlider = new ViewAngleSpinnerPanel();
        toolBar.add(sideSlider);

        fieldEditor = new BackClippingCheckBox();
        toolBar.add(fieldEditor);

        add(toolBar, BorderLayout.NORTH);

        // (*) Draw the views

        viewBox = Box.createVerticalBox();

        topView = new ProjectionView(false);
        viewBox.add(topView);

        leftView = new ProjectionView(true);
        viewBox.add(leftView);

        add(viewBox, BorderLayout.CENTER);

    }

    private void updateViewLayout() {
        // Index 1 shows only the top view and index 2 only the left one, following the order the
        // items were added; index 0 and any other value show both.
        switch (viewSelector.getSelectedIndex()) {
        case 1:
            // (*) Top only
            topView.setVisible(true);
            leftView.setVisible(false);
            break;
        case 2:
            // (*) Left only
            topView.setVisible(false);
            leftView.setVisible(true);
            break;
        default:
            topView.setVisible(true);
            leftView.setVisible(true);
            break;
        }
        // Marks the box's layout stale after the visibility change and requests a repaint.
        viewBox.invalidate();
        viewBox.repaint();
    }


    /**
     * Set the viewport model.
     *
     * @param model viewport model
     */
    public void setModel(SpatialViewport model) {

        // (*) Update toolbar

        while (toolCount > 0) {
            // Model actions were inserted at the front of the toolbar, ahead of the separator and
            // the fixed controls, so removing index 0 toolCount times removes them and keeps the
            // fixed controls.
            toolBar.remove(0);
            --toolCount;
        }
        toolBar.clearItems();

        if (model != null) {
            for (Object action: model.getChildren()) {
                // insertItem may add several components for one action; adding the returned array
                // length keeps toolCount equal to the number of leading components, so the next
                // setModel can remove them.
                toolCount += toolBar.insertItem(toolCount, action).length;
            }
        }

        sideSlider.setView(model);
        fieldEditor.setManipulator(model);
        topView.setModel(model);
        leftView.setModel(model);
    }

    static {
        // Registers this package's resource bundle with Messages when the class loads.
        Messages.addBundle("de.torrino.ac.view.swing.standard.spatial.ViewSwingSpatialResourceBundle");
    }

    private final ProjectionView topView;
    private final ProjectionView leftView;


    private final ViewAngleSpinnerPanel sideSlider;
    private final BackClippingCheckBox fieldEditor;
    private final ComboBox viewSelector;
    private final Box viewBox;

    private final ActionToolBar toolBar;
    private int toolCount = 0;
}
