package de.torrino.acis;

/**
 * Tags used in file formats to identify boolean values.
 *
 */
public class BooleanTag implements BooleanFormat {
  private final String[] tags;

  /**
   * Creates a new format.
   *
   * @param falseTag tag used for the false state
   * @param trueTag tag used for the true state
   */
  public BooleanTag(String falseTag, String trueTag) {
    // Index 0 holds the false tag and index 1 the true tag; format and parse rely on this order.
    this.tags = new String[] { falseTag, trueTag };
  }

  @Override
  public String format(boolean value) { return tags[value ? 1 : 0]; }

  @Override
  public boolean parse(String tag) throws AcisParseException  {
    if (tag.equals(tags[0])) { return false; }
    if (tag.equals(tags[1])) { return true; }
    // Matching is exact and case-sensitive. Any other tag raises an exception instead of falling
    // back to a default.
    throw new AcisParseException(String.format("Unknown tag %s, expected %s or %s!", tag, tags[0], tags[1]));
  }

}
