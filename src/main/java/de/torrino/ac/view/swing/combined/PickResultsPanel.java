/*
 * Shows the results of a pick in a tabbed area placed in the bottom half of a split pane, and
 * keeps the divider position in a stored setting. A region change passes its results to
 * showPickResults; the first call builds the result browser and tabs, and later calls only replace
 * the results and reopen a collapsed divider. Choosing a symbol or a palette change clears the
 * results. Selecting a node in the browser repaints the view and forwards the node to every
 * registered pick listener.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.model.standard.ContainerNode;
import de.torrino.ac.model.standard.ModelTreeNode;
import de.torrino.ac.view.standard.PrintPage;
import de.torrino.ac.view.standard.SymbolPalette;
import de.torrino.ac.view.standard.VisibleRegionListener;
import de.torrino.ac.view.swing.standard.ResultBrowserPanel;
import de.torrino.ac.view.swing.standard.SelectionListener;
import de.torrino.i18n.Messages;
import de.torrino.util.settings.swing.ColorPreference;
import de.torrino.util.settings.swing.DoubleSetting;
import de.torrino.util.settings.swing.SettingsGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.util.Collection;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import unnamed.KeyedIntPreference;
import unnamed.IntSetting;
import unnamed.PanelSettings;

/**
 * A panel to display the results of the current picking operation.
 *
 * <p>Selected nodes are forwarded to the registered pick listeners.</p>
 */
public class PickResultsPanel extends JPanel implements SymbolPalette.PaletteListener, VisibleRegionListener
{
  static
  {
    Messages.loadBundle("de.torrino.ac.view.swing.combined.SwingCombiResourceBundle");
  }

  private static final Color PICK_HIGHLIGHT = new Color(255, 0, 255, 128);

  private static final Stroke THICK_STROKE = new BasicStroke(3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
  private static final Stroke THIN_STROKE = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL);
  private static final IntSetting DIVIDER_POS_SETTING = new KeyedIntPreference("MODEL_PICK_DIVIDER_POS", -1);
  private static final ColorPreference SELECTION_COLOR_SETTING = new ColorPreference("SELECTION_COLOR", "ppSelectionColor", PICK_HIGHLIGHT, true);
  private static final DoubleSetting PICK_RADIUS_SETTING = new DoubleSetting("PICK_RADIUS", "ppPickRadius", 2d, 0.5d, 25d, 0.5d, true);

  /**
   * Only the selection color and pick radius appear on the settings tab; the divider position is
   * stored alongside them in the panel settings without a user control.
   */
  private static final SettingsGroup userSettings = new SettingsGroup("USER_SETTINGS", false, SELECTION_COLOR_SETTING, PICK_RADIUS_SETTING);
  public static final PanelSettings USER_SETTINGS_GROUP = new PanelSettings(userSettings, DIVIDER_POS_SETTING);

  private JSplitPane splitPane;
  private PrintPage view;
  private ResultBrowserPanel resultsPanel;
  private Collection<Object> pendingListeners;
  private Collection<SelectionListener> pickListeners;
  private PropertyChangeListener dividerListener;

  private void repaintView()
  {
    view.getPresenter().repaint();
  }

  /**
   * Treats the divider as collapsed when it sits at or beyond either end. For example, with a
   * split pane height of 600 and a divider size of 10, any position of 0 or less, or of 590 or
   * more, counts as an edge.
   */
  private boolean isDividerAtEdge(int pos)
  {
    return pos <= 0 || pos >= (splitPane.getHeight() - splitPane.getDividerSize());
  }

  /**
   * On the first call, builds the browser, copies the pending toolbar items into it and wraps it
   * in tabs; the split pane changes run later on the event dispatch thread through invokeLater.
   */
  private void showPickResults(ContainerNode[] results)
  {
    if (resultsPanel == null)
    {
      resultsPanel = new ResultBrowserPanel(results);
      resultsPanel.setStatus(ColorPalette.fromColor(view.getBackgroundColor()));
      view.addColorListener(resultsPanel.getDetailPanel());
      resultsPanel.setMinimumSize(new Dimension(100, 100));
      for (Object pending : pendingListeners)
        resultsPanel.getToolbar().addItem(pending);

      JTabbedPane tab = new JTabbedPane(JTabbedPane.BOTTOM);
      tab.addTab(Messages.getString("tabPickResults"), null, resultsPanel, Messages.getString("tabPickResultsTooltip"));
      tab.addTab(Messages.getString("tabPickSettings"), null, userSettings.createSetting(Messages.getLocale()).getComponent(), Messages.getString("tabPickSettingsTooltip"));
      SwingUtilities.invokeLater(() -> {
        splitPane.setBottomComponent(tab);
        // A stored position greater than 0 is restored; otherwise the results area opens at the
        // maximum divider location.
        int loc = DIVIDER_POS_SETTING.getValue().intValue();
        if (loc > 0)
          splitPane.setDividerLocation(loc);
        else
          splitPane.setDividerLocation(splitPane.getMaximumDividerLocation());
        splitPane.addPropertyChangeListener(evt -> {
          if (JSplitPane.DIVIDER_LOCATION_PROPERTY.equals(evt.getPropertyName()))
          {
            int newLoc = ((Number) evt.getNewValue()).intValue();
            // Edge positions are not saved, so collapsing the pane keeps the last open size for
            // the next time.
            if (!isDividerAtEdge(newLoc))
              DIVIDER_POS_SETTING.setValue(newLoc);
          }
        });
        // Reacts when the setting changes from elsewhere. While collapsed, only the remembered
        // last location is updated so the pane stays shut; otherwise the divider moves at once.
        dividerListener = evt -> {
          if (isDividerAtEdge(splitPane.getDividerLocation()))
            splitPane.setLastDividerLocation(((Number) evt.getNewValue()).intValue());
          else
            splitPane.setDividerLocation(((Number) evt.getNewValue()).intValue());
        };
        DIVIDER_POS_SETTING.addPropertyListener(dividerListener);
      });

      resultsPanel.addSelectionListener(sn -> {
        repaintView();
        notifyPickListeners(sn);
      });
    }
    else
    {
      // Null results leave the current list untouched, but a collapsed divider is still reopened
      // at its last location.
      if (results != null)
        resultsPanel.setPickResults(results);
      SwingUtilities.invokeLater(() -> {
        if (isDividerAtEdge(splitPane.getDividerLocation()))
          splitPane.setDividerLocation(splitPane.getLastDividerLocation());
      });
    }
  }

  public void clearPickResults()
  {
    // The cast gives null the array type, and it has no effect before the first results have been
    // shown.
    if (resultsPanel != null)
      resultsPanel.setPickResults((ContainerNode[]) null);
  }

  @Override
  public void regionChanged(Rectangle2D rect, ContainerNode[] results)
  {
    showPickResults(results);
  }

  @Override
  public void symbolSelected(SymbolPalette.Symbol symbol)
  {
    clearPickResults();
  }

  @Override
  public void changed()
  {
    clearPickResults();
  }

  private void notifyPickListeners(ModelTreeNode sn)
  {
    // Notifies listeners in the collection's iteration order, on the thread that the browser's
    // selection callback runs on.
    for (SelectionListener l : pickListeners)
      l.nodeSelected(sn);
  }
}
