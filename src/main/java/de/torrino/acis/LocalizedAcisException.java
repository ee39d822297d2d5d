/*
 * Parse exception whose text comes from a resource bundle, chosen by a MessageKey and filled with
 * string arguments. The message is formatted again on each getMessage call.
 */
package de.torrino.acis;

import de.torrino.i18n.Messages;

/**
 * An ACIS model exception with a localized message.
 */
public class LocalizedAcisException extends AcisParseException {
  static {
    // Loads the bundle once, when the class is initialized, before any message can be formatted.
    Messages.load("de.torrino.acis.AcisResourceBundle");
  }

  private MessageKey key;
  private String[] args;

  public LocalizedAcisException(MessageKey key, String... args) {
    this.key = key;
    this.args = args;
  }

  @Override
  public String getMessage() {
    return key.format(args);
  }

  public enum MessageKey {
    UnsupportedAcisEntity("warn!UnsupportedEntity+1"),
    UnsupportedCurvePrimitive("warn!UnsupportedCurvePrimitive+1"),
    UnsupportedSurfacePrimitive("warn!UnsupportedSurfacePrimitive+1"),
    UnsupportedSubCurvePrimitive("warn!UnsupportedSubCurvePrimitive+1"),
    UnsupportedSubSurfacePrimitive("warn!UnsupportedSubSurfacePrimitive+1"),
    UnsupportedLowLevelItem("warn!UnsupportedLowLevelItem+1"),
    UnexpectedLowLevelItem("warn!UnexpectedLowLevelItem+2"),
    SurplusSubPrimitiveData("warn!SurplusSubPrimitiveData+2")
    ;
    final String bundleKey;
    MessageKey(String bundleKey) {
      this.bundleKey = bundleKey;
    }
    /**
     * Passes this key's bundle name and the arguments to Messages.format.
     */
    public String format(Object[] args) { return Messages.format(bundleKey, args); }
  }

}
