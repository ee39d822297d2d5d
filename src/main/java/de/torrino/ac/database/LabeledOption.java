package de.torrino.ac.database;

import de.torrino.i18n.Messages;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * An option displayed to the user via a GUI.
 */
public class LabeledOption implements ReadErrorData.ErrorDescriptor {
  /**
   * The display title of this option
   */
  private final String title;
  /**
   * The key to use for the detail text translation
   */
  private final String descriptionKey;
  /**
   * The description of this option
   */
  private final String description;

  /**
   * Initializes an option with a title, description, and detail text.
   * @param title the title of this option
   * @param detailTextKey the key to use for the detail text
   * @param description the description of the option
   */
  public LabeledOption(String title, String detailTextKey, String description) {
    this.title = title;
    // Only the key is stored; the detail text is translated on each call, while title and
    // description are shown as given.
    this.descriptionKey = detailTextKey;
    this.description = description;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public String getDetailText() {
    return Messages.getString(descriptionKey);
  }

  @Override
  public String getSuggestion() {
    // The description is reused as the suggestion text.
    return description;
  }

  /**
   * Formats a descriptions
   * @return the description in a box panel
   */
  @Override
  public JComponent getComponent() {
    Box box = Box.createVerticalBox();
    final JLabel descriptionLabel = new JLabel(description);
    box.add(descriptionLabel);
    // The glue takes up extra height, so the label stays at the top of a taller box.
    box.add(Box.createVerticalGlue());
    return box;
  }
}
