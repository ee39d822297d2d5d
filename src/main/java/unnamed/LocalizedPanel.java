/*
 * Swing panel that takes its first locale from Messages and registers a LocalizableListener with
 * Messages while it is displayable. It invalidates its layout only when the locale changes to a
 * different value.
 */
package unnamed;

import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableListener;
import de.torrino.i18n.Messages;

import java.awt.IllegalComponentStateException;
import java.awt.LayoutManager;
import java.util.Locale;

import javax.swing.JPanel;

public class LocalizedPanel extends JPanel implements Localizable {
  public LocalizedPanel() {
    // Calling super.setLocale skips the override, so construction never triggers invalidate.
    super.setLocale(Messages.getLocale());
  }

  public LocalizedPanel(LayoutManager layoutManager) {
    super(layoutManager);
    super.setLocale(Messages.getLocale());
  }

  @Override
  public void addNotify() {
    super.addNotify();
    Messages.registerListener(new LocalizableListener(this));
  }

  @Override
  public void removeNotify() {
    Messages.unregisterListener(new LocalizableListener(this));
    super.removeNotify();
  }

  @Override
  public void setLocale(Locale l) {
    final Locale oldLocale = getLocale();

    super.setLocale(l);
    if (oldLocale != null && !oldLocale.equals(l)) {
      // A real locale change marks the panel invalid, so the next validation lays it out again.
      invalidate();
    }
  }

  @Override
  public Locale getLocale() {
    try {
      // Fails while no locale is set and no parent is available to inherit one from
      return super.getLocale();
    } catch (IllegalComponentStateException icse) {
      // Null means no locale yet, and setLocale then skips invalidate.
      return null;
    }
  }
}
