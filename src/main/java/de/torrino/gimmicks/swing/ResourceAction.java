/*
 * Builds an activatable action from a base resource key: the constructor loads icons from
 * translated icon keys and stores the label and tooltip keys as properties. setLocale then turns
 * those keys into LABEL_TEXT, NAME and TOOLTIP_TEXT for a locale. A LocalizableListener for this
 * action is registered with Messages.
 */
package de.torrino.gimmicks.swing;

import de.torrino.i18n.Localizable;
import de.torrino.i18n.LocalizableListener;
import de.torrino.i18n.Messages;
import de.torrino.util.swing.SwingUtils;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.Icon;

/**
 * Activatable action which takes its texts and icons from resources.
 *
 */
public abstract class ResourceAction
  extends AbstractActivatableAction
  implements Localizable
{
  private Locale locale;

  /**
   * Stores the keys before calling setLocale, because setLocale reads LABEL_RESOURCE_KEY and
   * TOOLTIP_RESOURCE_KEY back through getValue to derive the texts.
   */
  private void putResourceProperties(String labelResource,
                                     String tooltipResource,
                                     Icon activeIcon,
                                     Icon inactiveIcon,
                                     Icon disabledIcon)
  {
    setProperty("LABEL_RESOURCE_KEY", labelResource);
    setProperty("TOOLTIP_RESOURCE_KEY", tooltipResource);
    setProperty("ACTIVE_ICON", activeIcon);
    setProperty("INACTIVE_ICON", inactiveIcon);
    setProperty("DISABLED_ICON", disabledIcon);

    // register for any change of the selected locale
    Messages.registerListener(new LocalizableListener(this));

    setLocale(Messages.getLocale());
  }

  public ResourceAction(String baseResource)
  {
    // Unlike the two lookups below this one has no guard, so a MissingResourceException thrown
    // here leaves the constructor.
    Icon activeIcon = SwingUtils.loadIcon(Messages.getString(baseResource + "-ICON[ACTION]"));
    Icon inactiveIcon = activeIcon;
    Icon disabledIcon = null;

    // Optional keys: if their lookup throws MissingResourceException, the inactive icon stays the
    // active one and the disabled icon stays null.
    try
    {
      inactiveIcon = SwingUtils.loadIcon(Messages.getString(baseResource + "-ICON-INACT[ACTION]"));
    }
    catch (MissingResourceException ignore)
    {
    }

    try
    {
      disabledIcon = SwingUtils.loadIcon(Messages.getString(baseResource + "-ICON-DIS[ACTION]"));
    }
    catch (MissingResourceException ignore)
    {
    }

    // For base key "zoom" the stored keys are "zoom-NAME[ACTION]" and "zoom-TTT[ACTION]".
    putResourceProperties(baseResource + "-NAME[ACTION]",
                          baseResource + "-TTT[ACTION]",
                          activeIcon,
                          inactiveIcon,
                          disabledIcon);
  }

  @Override
  public void setLocale(Locale newLocale)
  {
    this.locale = newLocale;

    // The translated label goes to both LABEL_TEXT and the standard Action NAME, so both kinds of
    // consumer show the same text.
    Object labelResource = getValue("LABEL_RESOURCE_KEY");
    if (labelResource != null)
    {
      String label = Messages.translate(labelResource.toString(), newLocale);
      this.setProperty("LABEL_TEXT", label);
      this.setProperty(NAME, label);
    }

    Object tooltipResource = getValue("TOOLTIP_RESOURCE_KEY");
    // In debug mode the tooltip also shows its base key: "zoom-TTT[ACTION]" translated as "Zoom
    // in" yields "Zoom in [zoom]", and without a tooltip key the label key gives "[zoom]".
    if (LocalizedAction.debugMode)
    {
      if (tooltipResource == null)
      {
        Object lblRes = getValue("LABEL_RESOURCE_KEY");
        if (lblRes != null)
        {
          String resourceId = lblRes.toString();
          if (resourceId.endsWith("-NAME[ACTION]"))
          {
            resourceId = resourceId.substring(0, resourceId.length() - "-NAME[ACTION]".length());
          }
          String translation = String.format("[%s]", resourceId);
          this.setProperty("TOOLTIP_TEXT", translation);
        }
      }
      else
      {
        String key = tooltipResource.toString();
        String translation = Messages.translate(key, newLocale);
        if (key.endsWith("-TTT[ACTION]"))
        {
          key = key.substring(0, key.length() - "-TTT[ACTION]".length());
        }
        translation = String.format("%s [%s]", translation, key);
        this.setProperty("TOOLTIP_TEXT", translation);
      }
    }
    else
    {
      // Outside debug mode a missing tooltip key leaves TOOLTIP_TEXT untouched.
      if (tooltipResource != null)
      {
        String tooltipValue = Messages.translate(tooltipResource.toString(), newLocale);
        this.setProperty("TOOLTIP_TEXT", tooltipValue);
      }
    }
  }

  @Override
  public Locale getLocale()
  {
    return this.locale;
  }

  /**
   * Whether this action offers a popup menu, as told by its property
   * {@code de.torrino.gimmicks.swing.ResourcedAction.POPUP}.
   *
   * @return {@code true} if the action has a popup menu
   */
  public boolean hasPopup()
  {
    // Only Boolean.TRUE counts; an absent property or any other value gives false.
    return Boolean.TRUE.equals(getValue("de.torrino.gimmicks.swing.ResourcedAction.POPUP"));
  }

  /**
   * A tool bar button shows the popup marker when the action has a popup menu.
   *
   * @return {@code true} if the action has a popup menu
   */
  @Override
  public boolean showsPopupMarker()
  {
    return hasPopup();
  }
}
