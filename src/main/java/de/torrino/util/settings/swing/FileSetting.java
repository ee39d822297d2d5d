/*
 * Shows a directory setting as a path label and a browse button in a horizontal box. The button
 * opens a directory chooser that starts at the pending file. A choice there updates only the
 * pending file and the label; apply then writes the file into the value. Changes to the value
 * arrive through propertyChange and replace the pending file.
 */
package de.torrino.util.settings.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;

/**
 * A file selection setting property.
 *
 */
class FileSetting extends SettingItem implements PropertyChangeListener
{
  private final FileValue value;
  private final Box box = Box.createHorizontalBox();

  private final JLabel pathLabel;
  private final JButton browseButton;

  private File file;

  public FileSetting(final FileValue value, final Locale locale)
  {
    super(value, locale);
    this.value = value;
    file = value.getValue();
    // The initial value must be non-null, because getPath is called on it. Later null values show
    // as an empty label.
    pathLabel = new JLabel(file.getPath());
    browseButton = new JButton("..."); // NON-NLS
    browseButton.addActionListener(e ->
    {
      final JFileChooser dlg = new JFileChooser(file);
      dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      dlg.setDialogTitle(value.getLocalizedName(locale));
      if (dlg.showSaveDialog(browseButton) == JFileChooser.APPROVE_OPTION)
      {
        setFile(dlg.getSelectedFile());
      }
    });
    box.add(pathLabel);
    // The glue pushes the browse button to the right edge of the box.
    box.add(Box.createHorizontalGlue());
    box.add(browseButton);
    value.addPropertyListener(this);
  }

  private void setFile(final File _file)
  {
    file = _file;
    pathLabel.setText(file == null ? "" : file.getPath());
  }

  /**
   * The actual component that has to be placed.
   *
   * @return the box holding the path label and the browse button
   */
  @Override
  public JComponent getComponent()
  {
    return box;
  }

  /**
   * Applies values from the component to the underlying preference.
   */
  @Override
  public void apply()
  {
    value.setValue(this.file);
  }

  @Override
  public void dispose()
  {
    value.removePropertyListener(this);
  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt)
  {
    setFile((File) evt.getNewValue());
  }
}
