package de.torrino.ac.database;

import de.torrino.i18n.Messages;

/**
 * Interface for defining localized labels.
 */
public interface LocalizedLabel {
  String getKey();

  default String getLocalizedLabel() {
    // The label text comes from Messages, looked up by getKey().
    return Messages.get(getKey());
  }
}
