/*
 * Text reader whose string length token may carry an '@' prefix. Sub-block readers keep the same
 * behavior.
 */
package de.torrino.acis;

/**
 * A text reader which accepts string lengths prefixed with {@code '@'}.
 *
 */
class PrefixedTextReader extends IndexReference {
  public PrefixedTextReader(EntityRegistry table, int version, AcisReader.TokenReader reader) {
    super(table, version, reader);
  }

  protected PrefixedTextReader(AcisReader.TokenReader reader, PrefixedTextReader original) {
    super(reader, original);
  }

  @Override
  public String readString() throws AcisParseException {
    try {
      String sl = nextToken();

      // The prefix is optional, so both "@3 abc" and "3 abc" give "abc".
      if (sl.charAt(0)=='@') {
        sl = sl.substring(1);
      }

      return readSizedString(Integer.parseInt(sl));
    } catch (NumberFormatException e) {
      throw new AcisParseException("String length broken!", e);
    }
  }

  @Override
  protected AcisReader withTokens(AcisReader.TokenReader reader) {
    // Returning this type keeps the '@' handling inside nested blocks.
    return new PrefixedTextReader(reader, this);
  }
}
