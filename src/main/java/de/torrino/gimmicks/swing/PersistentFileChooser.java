package de.torrino.gimmicks.swing;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import unnamed.FileSetting;
import unnamed.LocalKey;

/**
 * A file chooser which starts in the directory kept by a setting and stores the directory it
 * ends in. The bounds of its dialog are kept in {@link #SETTINGS}.
 */
public class PersistentFileChooser extends JFileChooser
{
  private static final long serialVersionUID = 1L;

  /** The bounds of the file chooser dialogs. */
  public static final LocalKey SETTINGS = new LocalKey("FILE_CHOOSER_BOUNDS");

  private final FileSetting directory;

  public PersistentFileChooser(final FileSetting directory)
  {
    super(directory.getFile());
    this.directory = directory;
  }

  @Override
  protected JDialog createDialog(final Component parent) throws HeadlessException
  {
    final JDialog dialog = super.createDialog(parent);
    SETTINGS.restore(dialog);
    dialog.addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowDeactivated(final WindowEvent e)
      {
        // Stored at every deactivation, which includes closing, so the bounds are kept even when
        // the chooser is cancelled.
        SETTINGS.storeBounds(dialog);
      }
    });
    return dialog;
  }

  @Override
  public void approveSelection()
  {
    // Only an approved choice updates the setting; cancelling keeps the previous directory.
    directory.setFile(getCurrentDirectory());
    super.approveSelection();
  }
}
