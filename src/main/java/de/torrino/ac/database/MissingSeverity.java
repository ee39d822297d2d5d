package de.torrino.ac.database;

import de.torrino.i18n.Messages;

/**
 * Each constant holds a message key, resolved only when a display name is requested.
 */
public enum MissingSeverity {
  Unknown("MissingSeverity.Unknown"),
  Venial("MissingSeverity.Venial"),
  Substantial("MissingSeverity.Substantial"),
  Fatal("MissingSeverity.Fatal");

  private final String messageKey;

  MissingSeverity(String messageKey) {
    this.messageKey = messageKey;
  }

  /**
   * Returns a display name for this severity.
   * @return a display name for this severity
   */
  public String getDisplayName() {
    // Looked up on every call, so the name follows the current message bundle.
    return Messages.getString(messageKey);
  }

  private static final MissingSeverity[] VALUES = MissingSeverity.values();

}
