package de.torrino.support.bugreport;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import de.torrino.i18n.Messages;
import unnamed.LocalKey;
import unnamed.LocalizedButton;

/**
 * Shown when a bug report could not be sent: tells why and lets the report be saved to a file.
 */
public class ErrorDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    static {
        // Runs before the first constructor, whose super call already needs ErrorDialog.title.
        Messages.loadBundle("de.torrino.support.bugreport.BugReportResourceBundle");
    }

    /**
     * Static, so all error dialogs share one bounds entry.
     */
    private static final LocalKey boundsKey = new LocalKey("DIA_BUG_REPORT_ERROR_BOUNDS");

    /**
     * Constructor.
     *
     * @param owner  owner window
     * @param report report which could not be sent
     * @param error  why it could not be sent
     * @param prefs  preferences for the dialog bounds, or {@code null}
     */
    public ErrorDialog(Window owner, BugReportModel report, IOException error, Preferences prefs) {
        super(owner, Messages.getString("ErrorDialog.title"), ModalityType.APPLICATION_MODAL);
        setLayout(new BorderLayout());
        // The error text fills %0 of the HTML message.
        final JLabel message = new JLabel(Messages.format("ErrorDialog.message", error.getLocalizedMessage()));
        message.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(message, BorderLayout.CENTER);
        final Box buttons = Box.createHorizontalBox();
        buttons.add(Box.createHorizontalGlue());
        // A successful save also closes the dialog. A failed save leaves it open, because onSaved
        // runs only after the write.
        buttons.add(createButton(this, report, this::dispose));
        final JButton close = new LocalizedButton("ErrorDialog.btClose");
        close.addActionListener(e -> dispose());
        buttons.add(close);
        add(buttons, BorderLayout.SOUTH);
        if (prefs != null) {
            boundsKey.load(prefs);
        }
        // Without restorable bounds, the dialog is sized to its content and centered on the owner.
        if (!boundsKey.restore(this)) {
            pack();
            setLocationRelativeTo(owner);
        }
        if (prefs != null) {
            // windowClosed fires after dispose(), which both buttons call.
            addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosed(java.awt.event.WindowEvent e) {
                    boundsKey.save(prefs, ErrorDialog.this);
                }
            });
        }
    }

    /**
     * Create a button which saves the report as XML to a file the user chooses.
     *
     * @param parent  parent of the file dialog
     * @param report  report to save
     * @param onSaved called after the report was saved, or {@code null}
     * @return button
     */
    public static JButton createButton(Component parent, BugReportModel report, Runnable onSaved) {
        final JButton save = new LocalizedButton("ErrorDialog.btSave");
        save.addActionListener(e -> {
            final JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
                try {
                    // Files.write creates the file or truncates an existing one. The text is
                    // stored as UTF-8.
                    Files.write(chooser.getSelectedFile().toPath(), report.format(2).getBytes(StandardCharsets.UTF_8));
                    if (onSaved != null) {
                        onSaved.run();
                    }
                } catch (IOException ex) {
                    // A write error is shown in a message box; onSaved is not called.
                    JOptionPane.showMessageDialog(parent, ex.getLocalizedMessage(),
                                                  Messages.getString("ErrorDialog.title"), JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        return save;
    }
}
