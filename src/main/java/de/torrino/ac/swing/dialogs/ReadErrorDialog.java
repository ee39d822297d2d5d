/*
 * Builds an HTML report of a read failure from a ReadErrorInfo and shows it in a read-only editor
 * pane, with a "never again" checkbox and a button bar below it. The report holds the escaped
 * error message, the data size, the label of the recommended location, and one risk item per
 * EntityType flag. Continue and Cancel record the choice in continueRequested and dispose the
 * dialog, so callers read isContinueRequested and isNeverAgain once it has closed. Details opens a
 * modal bug report unless the data is too large. Bounds come from preferences when stored;
 * otherwise the dialog is packed and centred on its parent.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.ac.database.Category;
import de.torrino.ac.database.EntityType;
import de.torrino.ac.database.ReadErrorData.ReadErrorInfo;
import de.torrino.ac.view.swing.ByteFormat;
import de.torrino.i18n.HtmlEscaper;
import de.torrino.i18n.Messages;
import de.torrino.support.bugreport.BugReportDialog;
import de.torrino.support.bugreport.BugReportModel;
import de.torrino.util.Iterables;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import unnamed.LocalizedButton;
import unnamed.LocalizedCheckBox;
import unnamed.LocalKey;

/**
 * Displays a dialog explaining to the user that a file could not be
 * read completely. Shows the error and its risks and allows to
 * look at the details for a bug report.
 */
public class ReadErrorDialog extends JDialog
{
  /**
   * Static, so every instance of the dialog loads and saves its bounds under the same preferences
   * entry.
   */
  private static final LocalKey boundsKey = new LocalKey("DIA_READ_ERROR_BOUNDS");

  private final JCheckBox neverAgainBox;

  /**
   * Only Continue sets this to true; Cancel and the window's close control leave it false.
   */
  private boolean continueRequested;

  /**
   * prefs may be null; bounds are then neither loaded nor saved, and the bug report dialog
   * receives null.
   */
  public ReadErrorDialog(final Window parent,
                         final ReadErrorInfo information,
                         final Preferences prefs)
  {
    super(parent);

    // set properties of the dialog
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setTitle(Messages.getString("ReadErrorDialog.title"));

    // Create & add main content
    final Box topAlign = Box.createVerticalBox();
    getContentPane().add(topAlign, BorderLayout.CENTER);

    final StringBuilder sb = new StringBuilder();
    sb.append("<html><body>");
    sb.append("<h1>").append(Messages.getString("ReadErrorDialog.title")).append("</h1>");
    sb.append("<p>").append(Messages.getString("ReadErrorDialog.intro")).append("</p>");
    // Only the error message is HTML-escaped; the localized texts and labels are appended as they
    // are.
    sb.append("<pre>").append(HtmlEscaper.escape(information.getMessage())).append("</pre>");
    // The data length is passed as a format argument to the localized text.
    sb.append(Messages.getString("ReadErrorDialog.request", information.getData().length));
    sb.append("<h2>").append(Messages.getString("ReadErrorDialog.analysis")).append("</h2>");

    sb.append("<h3>").append(Messages.getString("ReadErrorDialog.recommendCont")).append("</h3>");
    sb.append("<p>").append(information.getLocation().getLabel()).append("</p>");

    sb.append("<h3>").append(Messages.getString("ReadErrorDialog.risks")).append("</h3>");
    sb.append("<ul>");
    final Iterables all = information.getFlags();
    // An empty flag collection gives one "no risk" item instead of an empty list.
    if (all.isEmpty())
    {
      sb.append("<li>").append(Messages.getString("ReadErrorDialog.noRisk")).append("</li>");
    }
    else
    {
      for (final EntityType entity : Iterables.ofType(all, EntityType.class))
      {
        // Each entity shows its description and then the high-risk text if it is sensitive,
        // otherwise the low-risk text.
        sb.append("<li>").append(entity.getDescription()).append("<br/>").
          append(Messages.getString(entity.isSensitive()
                                    ? "ReadErrorDialog.highRisk"
                                    : "ReadErrorDialog.lowRisk")).
          append("</li>");
      }
    }
    sb.append("</ul>");
    final JEditorPane tp = new JEditorPane("text/html", sb.toString());
    tp.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
    tp.setEditable(false);
    // Giving the pane a width of 800 and an effectively unbounded height makes it lay out the HTML
    // at that width. getPreferredSize then returns the height the wrapped text needs, and the
    // preferred width is pinned to 800.
    tp.setSize(new Dimension(800, Short.MAX_VALUE));
    final Dimension prefSize = tp.getPreferredSize();
    tp.setPreferredSize(new Dimension(800, prefSize.height));
    topAlign.add(tp);

    // Activate option to suppress further warnings
    neverAgainBox = new LocalizedCheckBox("ReadErrorDialog.neverAgain", false);
    topAlign.add(neverAgainBox);

    // Create & populate the button bar
    final Box btnP = Box.createHorizontalBox();
    getContentPane().add(btnP, BorderLayout.SOUTH);
    btnP.setBorder(BorderFactory.createEtchedBorder());

    final JButton btnDetails = new LocalizedButton("ReadErrorDialog.btDetails");
    btnDetails.addActionListener(e -> {
      // The limit is 1024 * 1024 = 1,048,576 bytes. Anything larger only shows an information
      // message with the formatted size and then returns.
      if (information.getData().length > 1024 * 1024)
      {
        JOptionPane.showMessageDialog(ReadErrorDialog.this,
                                      Messages.getString("ReadErrorDialog..dl2large.msg", ByteFormat.formatBytes(information.getData().length)),
                                      Messages.getString("ReadErrorDialog..dl2large.title"),
                                      JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      BugReportDialog dia = new BugReportDialog(ReadErrorDialog.this,
                                                new BugReportModel(information),
                                                prefs);
      // A modal dialog makes setVisible block until the bug report dialog is closed.
      dia.setModal(true);
      dia.setVisible(true);
    });
    btnP.add(btnDetails);
    btnP.add(Box.createHorizontalGlue());

    final JButton btnContinue = new LocalizedButton("ReadErrorDialog.btContinue");
    btnContinue.addActionListener(e -> {
      ReadErrorDialog.this.continueRequested = true;
      ReadErrorDialog.this.dispose();
    });
    // For Category.Fatal the user can only cancel or close the dialog.
    btnContinue.setEnabled(information.getLocation() != Category.Fatal);
    btnP.add(btnContinue);

    final JButton btnCancel = new LocalizedButton("ReadErrorDialog.btCancel");
    btnCancel.addActionListener(e -> {
      ReadErrorDialog.this.continueRequested = false;
      ReadErrorDialog.this.dispose();
    });
    btnP.add(btnCancel);

    // Restore size of the dialog
    if (prefs != null)
    {
      boundsKey.load(prefs);
    }
    // When restore returns false, pack sizes the dialog to its preferred size, and centring
    // happens only when there is a parent.
    if (!boundsKey.restore(this))
    {
      pack();
      if (parent != null)
      {
        setLocationRelativeTo(parent);
      }
    }

    // Add listener to save settings
    addWindowListener(new WindowAdapter()
    {
      // This runs for the window's close control; Continue and Cancel call dispose directly and do
      // not come through here.
      @Override
      public void windowClosing(final WindowEvent e)
      {
        saveSettings(prefs);
      }
    });
  }

  public boolean isNeverAgain()
  {
    // Reads the checkbox state directly, so it can be queried after the dialog has been disposed.
    return this.neverAgainBox.isSelected();
  }

  public boolean isContinueRequested()
  {
    return this.continueRequested;
  }

  /**
   * Save settings of the dialog.
   */
  private void saveSettings(final Preferences prefs)
  {
    // Save position & size of the dialog
    if (prefs != null)
    {
      // Bounds are stored before dispose so that they reflect the dialog as it was on screen.
      boundsKey.save(prefs, this);
    }

    // Clean up
    ReadErrorDialog.this.dispose();
  }
}
