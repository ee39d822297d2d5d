/*
 * A modal dialog that lets the user either save output to a file or pipe it to a command, and
 * edits a PrintSettings built from the initial settings. The two radio buttons switch which text
 * field and browse button are enabled, and they flip the settings' file-or-command flag. The caret
 * listeners copy usable field text into the settings. Every change ends in updateOkState, which
 * colours the active field and enables Ok only when that field's text is usable and the validity
 * panel reports all valid. Ok keeps the edited settings, while Cancel and closing the window set
 * them to null. Each close path saves the bounds when preferences were given and disposes the
 * dialog, after which callers read getOutput.
 */
package de.torrino.ac.swing.dialogs;

import de.torrino.gimmicks.swing.ExtensionFileFilter;
import de.torrino.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import unnamed.LocalKey;
import unnamed.LocalizedButton;
import unnamed.LocalizedPanel;
import unnamed.LocalizedRadioButton;

/**
 * A dialog asking for a file path {@link String} or a command {@link String}
 */
public class OutputDialog extends JDialog {

    // --- constants ------------------------------------------------------------------

    static {
        // Runs once when the class is initialized, so the bundle is registered before the
        // constructor looks up the title and the localized labels.
        Messages.loadBundle("de.torrino.ac.swing.dialogs.DialogsResourceBundle");
    }

    /**
     * Static, so every instance of this dialog restores and saves its bounds under the same
     * preferences key.
     */
    private static final LocalKey boundsStore = new LocalKey("DIA_PSOUT_BOUNDS");

    /**
     * Background given to the active field when its text cannot be used.
     */
    private static final Color errorColor = new Color(255, 128, 128);

    // --- members --------------------------------------------------------------------

    private final JTextField filePathField;
    private final JButton    fileBrowseButton;

    private final JRadioButton pipeRadio;
    private final JRadioButton saveToFileRadio;

    private final JTextField commandField;
    private final JButton    commandBrowseButton;

    /**
     * Working settings that the listeners and the validity panel write into; it is not final
     * because Cancel and window closing replace it with null.
     */
    private PrintSettings output;

    /**
     * Background captured from the file field before any colouring, so fields marked with
     * errorColor can be reset.
     */
    private final Color            defaultFieldColor;
    private final ValidityPanel    validityPanel;

    // ---------------------------------------------------------------------------------------------
    // Construction
    // ---------------------------------------------------------------------------------------------

    /**
     * Creates a new {@link OutputDialog} with a given Owner frame, initial settings, title string,
     *
     * @param owner       the owner frame of this dialog
     * @param initial     the initial settings of this dialog
     * @param title       the title string
     * @param pipeEnabled if <code>true</code> the pipe radio button is enabled
     * @param prefs       the store of the last bounds or <code>null</code>, if you don't want to use one.
     * @param suffix      the suffix for file extensions
     */
    public OutputDialog(Frame owner, PrintSettings initial, String title, boolean pipeEnabled, Preferences prefs, String suffix) {
        // The third argument makes the dialog modal, so showing it blocks the caller until dispose
        // is called.
        super(owner, Messages.getString(title), true);

        // Created before the listeners because each of them captures it to refresh its enabled
        // state.
        final JButton bOK = new LocalizedButton("Ok");
        output = new PrintSettings(initial);

        Container cp = getContentPane();
        cp.setLayout(new BorderLayout());
        LocalizedPanel ptemp;

        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);

        ptemp = new LocalizedPanel(gbl);
        cp.add(BorderLayout.NORTH, ptemp);
        ptemp.setBorder(BorderFactory.createEmptyBorder(12, 12, 8, 8));

        ButtonGroup bg  = new ButtonGroup();
        // Selected when the initial flag is false; the pipe radio takes the opposite state, so a
        // true flag means piping to a command.
        saveToFileRadio = new LocalizedRadioButton("Save to file:", !initial.isFileOrCommand());
        bg.add(saveToFileRadio);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbl.setConstraints(saveToFileRadio, gbc);
        ptemp.add(saveToFileRadio);

        // The listener only uses the fields when it fires, so it may reference components assigned
        // further down. It can already fire inside the constructor when piping is disabled and
        // this radio is forced on, which is before validityPanel exists.
        saveToFileRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (saveToFileRadio.isSelected()) {
                    filePathField.setEnabled(true);
                    fileBrowseButton.setEnabled(true);
                    commandField.setEnabled(false);
                    commandBrowseButton.setEnabled(false);
                    String txt = filePathField.getText().trim();
                    // false marks file mode in the settings.
                    output.setFileOrCommand(false);
                } else {
                    filePathField.setEnabled(false);
                    fileBrowseButton.setEnabled(false);
                    commandField.setEnabled(true);
                    commandBrowseButton.setEnabled(true);
                    String txt = commandField.getText().trim();
                    output.setFileOrCommand(true);
                }
                updateOkState(bOK);
            }
        });

        filePathField = new JTextField(initial.getFile());
        defaultFieldColor = filePathField.getBackground();
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(filePathField, gbc);
        ptemp.add(filePathField);
        filePathField.setEnabled(!initial.isFileOrCommand());
        // Runs on every caret move, including typing. Only non-empty trimmed text is stored, so
        // clearing the field keeps the last non-empty path in output while the field turns red and
        // Ok is disabled.
        filePathField.addCaretListener(e -> {
            String fp = filePathField.getText().trim();
            if (!"".equals(fp)) {
                output.setFile(fp);
                filePathField.setBackground(defaultFieldColor);
            } else {
                filePathField.setBackground(errorColor);
            }
            updateOkState(bOK);
        });

        // One filter instance serves both the focus handler and the file chooser.
        final ExtensionFileFilter fnf = new ExtensionFileFilter(suffix);
        filePathField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                String fileName = filePathField.getText().trim();
                if (!fileName.isEmpty()) {
                    File file = new File(fileName);
                    fileName = fnf.appendExtensionToPath(file);
                    // The field and the settings are rewritten only when the filter changed the
                    // path, which avoids resetting the text when it already matches.
                    if (!fileName.equals(filePathField.getText())) {
                        filePathField.setText(fileName);
                        output.setFile(fileName);
                    }
                }
            }
        });

        fileBrowseButton = new LocalizedButton("Select...");
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        // REMAINDER ends the grid row, so the pipe radio that follows starts a new row.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(fileBrowseButton, gbc);
        ptemp.add(fileBrowseButton);
        fileBrowseButton.setEnabled(!initial.isFileOrCommand());

        fileBrowseButton.addActionListener(e -> {
            try {
                JFileChooser fc = new JFileChooser();
                fc.setDialogTitle(Messages.getString("Select output file"));
                fc.addChoosableFileFilter(fnf);
                fc.setFileFilter(fnf);
                String path = filePathField.getText();
                if (!"".equals(path.trim())) {
                    // A bare file name has no parent, and the chooser then falls back to its
                    // default directory.
                    fc.setCurrentDirectory(new File(path).getParentFile());
                }
                if (fc.showSaveDialog(owner) == JFileChooser.APPROVE_OPTION) {
                    filePathField.setText(fnf.appendExtensionToPath(fc.getSelectedFile()));
                }
            } catch (SecurityException exs) {
                JOptionPane.showMessageDialog(OutputDialog.this,
                        Messages.format("errSecurity", exs.getLocalizedMessage()),
                        Messages.getString("titleSecurity"),
                        JOptionPane.ERROR_MESSAGE);
            }
        });

        pipeRadio = new LocalizedRadioButton("Pipe to command:", initial.isFileOrCommand());
        bg.add(pipeRadio);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbl.setConstraints(pipeRadio, gbc);
        ptemp.add(pipeRadio);

        // Mirrors the file radio's listener. The ButtonGroup fires both listeners on one switch,
        // and both leave the same end state.
        pipeRadio.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (pipeRadio.isSelected()) {
                    filePathField.setEnabled(false);
                    fileBrowseButton.setEnabled(false);
                    commandField.setEnabled(true);
                    commandBrowseButton.setEnabled(true);
                    String txt = commandField.getText().trim();
                    output.setFileOrCommand(true);
                } else {
                    filePathField.setEnabled(true);
                    fileBrowseButton.setEnabled(true);
                    commandField.setEnabled(false);
                    commandBrowseButton.setEnabled(false);
                    String txt = filePathField.getText().trim();
                    output.setFileOrCommand(false);
                }
                updateOkState(bOK);
            }
        });

        commandField = new JTextField(initial.getCommand());
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbl.setConstraints(commandField, gbc);
        ptemp.add(commandField);
        commandField.setEnabled(initial.isFileOrCommand());

        // A command is stored only when the text names an existing, readable regular file;
        // otherwise output keeps its previous command. This is the same test that updateOkState
        // uses to enable Ok.
        commandField.addCaretListener(e -> {
            String s = commandField.getText().trim();
            if (!"".equals(s)) {
                File ffile = new File(s);
                if (ffile.isFile() && ffile.canRead())
                    output.setCommand(s);
            }
            updateOkState(bOK);
        });

        commandBrowseButton = new LocalizedButton("Select...");
        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbl.setConstraints(commandBrowseButton, gbc);
        ptemp.add(commandBrowseButton);
        commandBrowseButton.setEnabled(initial.isFileOrCommand());

        // Unlike the file browser, this chooser has no filter and no extension handling; the
        // chosen path goes into the field unchanged.
        commandBrowseButton.addActionListener(e -> {
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle(Messages.getString("Select command"));
            String path = commandField.getText();
            if (!"".equals(path.trim()))
                fc.setCurrentDirectory(new File(path).getParentFile());
            if (fc.showSaveDialog(owner) == JFileChooser.APPROVE_OPTION) {
                File f = fc.getSelectedFile();
                commandField.setText(f.getPath());
            }
        });

        // Without piping the dialog is forced into file mode. This setSelected fires the radio
        // listeners before validityPanel is assigned.
        if (!pipeEnabled) {
            saveToFileRadio.setSelected(true);
            pipeRadio.setEnabled(false);
        }

        LocalizedPanel validityPane = new LocalizedPanel(new BorderLayout());
        cp.add(BorderLayout.CENTER, validityPane);
        validityPane.setBorder(BorderFactory.createEtchedBorder());
        // The panel works on the same settings object. Of its property changes, only "VALIDITY"
        // re-evaluates the Ok button.
        validityPanel = new ValidityPanel(output);
        validityPanel.addEditorListener(e -> {
            if (e.getPropertyName().equals("VALIDITY"))
                updateOkState(bOK);
        });
        validityPane.add(validityPanel);

        LocalizedPanel bottomPanel = new LocalizedPanel(new FlowLayout());
        LocalizedPanel buttonGrid = new LocalizedPanel(new GridLayout(1, 0, 10, 10));

        bOK.addActionListener(e -> closeDialog(prefs));
        // Sets Ok's initial state from the initial settings before the user edits anything.
        updateOkState(bOK);
        JButton bCancel = new LocalizedButton("Cancel");
        bCancel.addActionListener(e -> {
            output = null; // We return null on cancel
            closeDialog(prefs);
        });

        cp.add(bottomPanel, BorderLayout.SOUTH);
        bottomPanel.add(buttonGrid);
        buttonGrid.add(bOK);
        buttonGrid.add(bCancel);

        // Closing through the window frame is handled like Cancel.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                output = null; // We return null on cancel
                closeDialog(prefs);
            }
        });

        // The dialog is packed to its preferred size when no preferences are given or when the
        // stored bounds cannot be restored.
        if (prefs == null) {
            pack();
        } else {
            boundsStore.load(prefs);
            if (!boundsStore.restore(this))
                pack();
        }

    }

    /**
     * Closes this dialog.
     *
     * @param prefs the preferences to store the dialog's bounds to
     */
    private void closeDialog(Preferences prefs) {
        // Bounds are saved on every close path, whether the user chose Ok or Cancel.
        if (prefs != null) {
            boundsStore.save(prefs, this);
        }
        dispose();
    }

    /**
     * Ok needs a non-empty trimmed path in file mode, or an existing readable regular file in pipe
     * mode, and then all-valid from the validity panel. Example: in pipe mode the text "  " trims
     * to empty, so Ok is disabled and the command field turns red. The inactive field is always
     * reset, so only the active one shows an error.
     */
    private void updateOkState(JButton bOK) {
        boolean enabled;
        String s;
        if (saveToFileRadio.isSelected()) {
            s = filePathField.getText().trim();
            enabled = (!"".equals(s));
            filePathField.setBackground(enabled ? defaultFieldColor : errorColor);
            commandField.setBackground(defaultFieldColor);
        } else {
            s = commandField.getText().trim();
            if ("".equals(s)) {
                enabled = false;
            } else {
                File f = new File(s);
                enabled = f.isFile() && f.canRead();
            }
            commandField.setBackground(enabled ? defaultFieldColor : errorColor);
            filePathField.setBackground(defaultFieldColor);
        }
        // The null check covers calls made during construction, before validityPanel is assigned.
        if (enabled && validityPanel != null)
            enabled = validityPanel.isAllValid();
        bOK.setEnabled(enabled);
    }

    /**
     * Returns the created {@link PrintSettings} object, or <code>null</code>, if the
     * user closed the dialog using the Cancel button or the shut-down button,
     * rather than pressing the "Ok" button.
     *
     * @return the created {@link PrintSettings} object, or <code>null</code>
     */
    public PrintSettings getOutput() {
        return output;
    }

}
