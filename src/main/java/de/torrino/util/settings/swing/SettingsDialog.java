/*
 * Modal dialog showing one setting component above centered Ok and Cancel buttons. Ok applies the
 * component and then closes; Cancel and the window's close button only close. Closing stores the
 * bounds under the key, disposes the component so it drops its listeners, and then disposes the
 * window.
 */
package de.torrino.util.settings.swing;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import unnamed.LocalizedButton;
import unnamed.LocalKey;

/**
 * The settings dialog.
 *
 */
public class SettingsDialog extends JDialog
{
  private final SettingComponent setting;

  public SettingsDialog(
    final JComponent parent, final String title, final LocalKey key,
    final SettingComponent value)
  {
    // The owner is the parent's enclosing frame, or null when the parent does not sit inside a
    // frame.
    super(findOwnerFrame(parent), title, true);
    this.setting = value;
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(setting.getComponent(), BorderLayout.CENTER);
    final JButton okbt = new LocalizedButton("Ok"); // NON-NLS
    final JButton cancelbt = new LocalizedButton("Cancel"); // NON-NLS
    final Box bb = Box.createHorizontalBox();
    bb.add(Box.createHorizontalGlue());
    bb.add(okbt);
    bb.add(cancelbt);
    bb.add(Box.createHorizontalGlue());
    getContentPane().add(bb, BorderLayout.SOUTH);
    okbt.addActionListener(e -> onOk(key));
    cancelbt.addActionListener(e -> onCancel(key));
    addWindowListener(new WindowAdapter()
    {
      @Override
      public void windowClosing(WindowEvent e)
      {
        onCancel(key);
      }
    });
    // The window listener handles closing, so the close button goes through onCancel and the
    // bounds get saved.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    // When no stored bounds are restored, the dialog is packed and centered on the parent.
    if (!key.restore(this))
    {
      pack();
      setLocationRelativeTo(parent);
    }
  }

  private static Frame findOwnerFrame(final JComponent parent)
  {
    final Window parentWin = SwingUtilities.getWindowAncestor(parent);
    return (parentWin instanceof Frame ? (Frame) parentWin : null);
  }

  private void onOk(final LocalKey key)
  {
    setting.apply();
    closeDialog(key);
  }

  private void onCancel(final LocalKey key)
  {
    closeDialog(key);
  }

  public void closeDialog(final LocalKey key)
  {
    key.storeBounds(this);
    setting.dispose();
    super.dispose();
  }
}
