/*
 * Builds a dialog that shows a bug report in a BugReportPanel, with Send and Cancel buttons
 * underneath. Send passes the report to a new ReportSender, then shows either a confirmation
 * message or, on IOException, an ErrorDialog. Send, Cancel and the window's close button all end
 * in closeDialog, which writes the dialog bounds and the panel's divider position to the
 * preferences, if any, and then disposes the dialog. At construction the bounds are restored from
 * the same preferences, and the dialog is packed and centred when nothing can be restored.
 */
package de.torrino.support.bugreport;

import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import unnamed.LocalKey;
import unnamed.LocalizedButton;

/**
 * Darstellung eines Bugreports
 *
 */
public class BugReportDialog extends JDialog {

    static {
        Messages.loadBundle("de.torrino.support.bugreport.BugReportResourceBundle");
    }

    private static final LocalKey boundsKey = new LocalKey("DIA_BUG_REPORT_BOUNDS");

    /** Das Panel. */
    private final BugReportPanel reportPanel;

    /**
     * Constructs a new bug report dialog.
     *
     * @param parent the parent window
     * @param report the report
     * @param prefs a database for keeping GUI settings
     */
    public BugReportDialog(Window parent, BugReportModel report, Preferences prefs) {
        super(parent);
        //
        // Fenster initialisieren
        //
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setTitle(Messages.getString("BugReportDialog.title"));
        //
        // Anzeige erzeugen
        //
        reportPanel = new BugReportPanel(report, prefs);
        getContentPane().add(reportPanel, BorderLayout.CENTER);
        Box buttons = Box.createHorizontalBox();
        buttons.setBorder(BorderFactory.createEtchedBorder());
        getContentPane().add(buttons, BorderLayout.SOUTH);
        buttons.add(Box.createHorizontalGlue());
        if (ImageUtils.getBoolean("debug", false)) {
            // This extra button, built by ErrorDialog.createButton, is added only when the boolean
            // flag "debug" is true. It sits after the glue, left of Send.
            buttons.add(ErrorDialog.createButton(getContentPane(), report, null));
        }
        JButton send = new LocalizedButton("BugReportDialog.btSend");
        send.addActionListener(e -> {
            ReportSender sender = new ReportSender();
            try {
                sender.send(report);
                JOptionPane.showMessageDialog(getContentPane(),
                        Messages.getString("BugReportDialog.okay.message"),
                        Messages.getString("BugReportDialog.okay.title"),
                        JOptionPane.INFORMATION_MESSAGE
                );
            }
            catch (IOException ex) {
                ErrorDialog dlg = new ErrorDialog(BugReportDialog.this, report, ex, prefs);
                dlg.setVisible(true);
            }
            // Runs on both the success and the IOException path, so the dialog closes whether or
            // not sending worked.
            closeDialog(prefs);
        });
        buttons.add(send);
        JButton cancel = new LocalizedButton("BugReportDialog.btCancel");
        cancel.addActionListener(e -> closeDialog(prefs));
        buttons.add(cancel);
        //
        // Position
        //
        if (prefs != null) {
            // Loads only when preferences exist, but restore below is called in every case.
            boundsKey.load(prefs);
        }
        // When restore returns false, the dialog gets its preferred size and is centred on the
        // parent. With a null parent it keeps the default location.
        if (!boundsKey.restore(this)) {
            pack();
            if (parent != null) {
                setLocationRelativeTo(parent);
            }
        }
        //
        // Ende
        //
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                closeDialog(prefs);
            }
        });
    }


    /**
     * Saves the bounds and the divider before dispose, and only for non-null preferences. A null
     * prefs just closes the dialog.
     */
    private void closeDialog(Preferences prefs) {
        if (prefs != null) {
            boundsKey.save(prefs, this);
            reportPanel.saveDivider(prefs);
        }
        dispose();
    }
}
