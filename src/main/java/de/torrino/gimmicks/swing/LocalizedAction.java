package de.torrino.gimmicks.swing;

import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableListener;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;
import de.torrino.util.swing.SwingUtils;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class LocalizedAction extends AbstractAction
  implements Localizable
{
  /**
   * Read once when the class loads. ResourceAction also uses this flag to add resource keys to
   * tooltips.
   */
  static final boolean debugMode = ImageUtils.getBooleanProperty("i18n.action.debug", false);

  private final String baseKey;
  private Locale locale;

  /**
   * "i18n." gives 5 and "i18n.icon." gives 10. These are the lengths stripped from property names
   * in putValue, for example "i18n.icon.SmallIcon" becomes "SmallIcon".
   */
  private static final int prefixLength = "i18n.".length();
  private static final int iconPrefixLength = "i18n.icon.".length();

  protected LocalizedAction(String baseKey)
  {
    this(baseKey, null);
  }

  protected LocalizedAction(String baseKey, Locale locale)
  {
    this.baseKey = baseKey;

    // Initialize our locale to the parameter (or the default locale)
    setLocale(locale);

    // Initialize properties with defaults
    try
    {
      // Each default sits in its own try, so a missing translation skips only that property.
      // setLocale must already have run, because putValue translates with this.locale.
      this.putValue("i18n.Name", baseKey + "-NAME[ACTION]");
    }
    catch (MissingResourceException ignore)
    {
    }
    try
    {
      this.putValue("i18n.ShortDescription", baseKey + "-TTT[ACTION]");
    }
    catch (MissingResourceException ignore)
    {
    }
    try
    {
      this.putValue("i18n.LongDescription", baseKey + "-DESCR[ACTION]");
    }
    catch (MissingResourceException ignore)
    {
    }
    try
    {
      this.putValue("i18n.AcceleratorKey", baseKey + "-ACCEL[ACTION]");
    }
    catch (MissingResourceException ignore)
    {
    }
    try
    {
      this.putValue("i18n.MnemonicKey", baseKey + "-MNEMO[ACTION]");
    }
    catch (MissingResourceException ignore)
    {
    }
    try
    {
      this.putValue("i18n.icon.SmallIcon", baseKey + "-ICON[ACTION]");
    }
    catch (MissingResourceException ignore)
    {
    }

    // register for any change of the selected locale
    Messages.registerListener(new LocalizableListener(this));
  }

  public String getBaseKey()
  {
    return baseKey;
  }

  @Override
  public void setLocale(Locale newLocale)
  {
    // A null locale means the JVM default locale, so this.locale is never null after construction.
    if (newLocale == null)
    {
      newLocale = Locale.getDefault();
    }
    // Translations are redone only when the locale really changes, so repeated notifications cost
    // nothing.
    if (!newLocale.equals(this.locale))
    {
      this.locale = newLocale;

      // AbstractAction returns null when no values are stored yet. The array is a snapshot, so the
      // putValue calls below may add keys while it is being iterated.
      Object[] keys = getKeys();
      if (keys != null)
      {
        for (Object keyObject : keys)
        {
          String key = keyObject.toString();
          if (key.startsWith("i18n."))
          {
            // The "i18n." entry holds the untranslated resource key. Putting it again retranslates
            // every derived property for the new locale.
            putValue(key, getValue(key));
          }
        }
      }
    }
  }

  @Override
  public Locale getLocale()
  {
    return this.locale;
  }

  /**
   * Puts a value into the property bundle. For property names starting with {@code "i18n."} the value is
   * used as a resource key and its translation is stored additionally:
   * <ul>
   * <li>if the name starts with {@code "i18n.icon."} the translation is loaded as an icon path
   * <li>if the name is {@code "i18n.MnemonicKey"} the first character of the translation is taken as the character to be used
   * <li>if the name is {@code "i18n.AcceleratorKey"} the translation is used as an argument to {@link KeyStroke#getKeyStroke(String)}
   * <li>otherwise the translation is stored under the name without the prefix
   * </ul>
   * @param key name of the property
   * @param value value of the property
   */
  @Override
  public void putValue(String key, Object value)
  {
    if (key.startsWith("i18n."))
    {
      // Value must be non-null for "i18n." keys, because its text is the resource key.
      String keyString = value.toString();
      String translatedValue = Messages.translate(keyString, this.locale);
      if (debugMode)
      {
        if (keyString.endsWith("-TTT[ACTION]"))
        {
          translatedValue = String.format("%s [%s]",
                                          translatedValue,
                                          keyString.substring(0, keyString.length() - "-TTT[ACTION]".length()));
        }
      }

      if (key.startsWith("i18n.icon."))
      {
        Icon icon = SwingUtils.loadIcon(translatedValue);
        super.putValue(key.substring(iconPrefixLength), icon);
      }
      else if ("i18n.MnemonicKey".equals(key))
      {
        // Only the first character counts. An empty translation makes charAt throw.
        super.putValue("MnemonicKey", (int)translatedValue.charAt(0));
      }
      else if ("i18n.AcceleratorKey".equals(key))
      {
        super.putValue("AcceleratorKey", KeyStroke.getKeyStroke(translatedValue));
      }
      else
      {
        super.putValue(key.substring(prefixLength), translatedValue);
      }
    }

    // The raw resource key is always kept under its own "i18n." name so setLocale can translate it
    // again later.
    super.putValue(key, value);
  }

  @Override
  protected Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }

  public boolean isStateful() 
  {
    return false;
  }  
}
