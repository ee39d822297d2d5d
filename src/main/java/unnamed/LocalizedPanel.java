package unnamed;

import de.torrino.i18n.c;

import java.awt.IllegalComponentStateException;
import java.awt.LayoutManager;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * Panel that invalidates its layout when its locale changes so localized children are re-laid out.
 */
public class LocalizedPanel extends JPanel implements c {
  public LocalizedPanel() {
    super.setLocale(de.torrino.i18n.b.b());
  }

  public LocalizedPanel(LayoutManager layoutManager) {
    super(layoutManager);
    super.setLocale(de.torrino.i18n.b.b());
  }

  @Override
  public void addNotify() {
    super.addNotify();
    de.torrino.i18n.b.c(this);
  }

  @Override
  public void removeNotify() {
    de.torrino.i18n.b.d(this);
    super.removeNotify();
  }

  @Override
  public void setLocale(Locale l) {
    final Locale oldLocale = getLocale();

    super.setLocale(l);
    // A null previous locale means first assignment during construction, so no relayout is needed.
    if (oldLocale != null && !oldLocale.equals(l)) {
      invalidate();
    }
  }

  @Override
  public Locale getLocale() {
    try {
      // Fails while no locale is set and no parent is available to inherit one from
      return super.getLocale();
    } catch (IllegalComponentStateException icse) {
      // Returning null instead of throwing lets setLocale detect the initial assignment.
      return null;
    }
  }
}
