/*
 * Swing menu item that keeps its untranslated message text and runs Localizer.localize again
 * whenever its locale really changes. While the item is displayable, a LocalizableListener is
 * registered with Messages. The locale handling tolerates a missing locale, so that text and
 * locale can be set before the item has a parent.
 */
package unnamed;

import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableListener;
import de.torrino.i18n.Messages;

import java.awt.IllegalComponentStateException;
import java.util.Locale;

import javax.swing.JMenuItem;

public class LocalizedMenuItem extends JMenuItem implements Localizable {
  protected String text;

  /**
   * Seeds the locale through super.setLocale, which skips the override, so that applyText's
   * getLocale call returns this locale instead of null.
   */
  public LocalizedMenuItem(String text) {
    super.setLocale(Messages.getLocale());
    applyText(text);
  }

  public LocalizedMenuItem(String text, Locale locale) {
    applyText(text, locale);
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

  public void applyText(String text) {
    applyText(text, getLocale());
  }

  public void applyText(String text, Locale locale) {
    // The text is stored before setLocale so that a real locale change localizes the new text;
    // localize then runs once more regardless, so a changed locale localizes twice.
    this.text = text;
    setLocale(locale);
    Localizer.localize(this, this.text, locale);
  }

  @Override
  public void setLocale(Locale l) {
    final Locale oldLocale = getLocale();

    super.setLocale(l);
    // Nothing happens while the old locale is unknown, the locale is unchanged, or no text has
    // been assigned yet, which covers calls made during construction.
    if (oldLocale != null && !oldLocale.equals(l) && this.text != null) {
      Localizer.localize(this, this.text, l);
    }
  }

  @Override
  public Locale getLocale() {
    try {
      // Fails while no locale is set and no parent is available to inherit one from
      return super.getLocale();
    } catch (IllegalComponentStateException icse) {
      // Returning null lets setLocale and applyText(String) run before a parent exists.
      return null;
    }
  }
}
