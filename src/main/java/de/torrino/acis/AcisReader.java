package de.torrino.acis;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;

import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.Vector3;
import unnamed.Vector3D;

/**
 * Reader for the {@code .sat} text format.
 * <p>
 * The reading logic contains an inner class, {@link TokenReader} that is
 * capable to retrieve tokens from a simple String.
 *
 */
class AcisReader implements AcisTokenInput {
  protected final EntityRegistry table;
  /**
   * Holds the file version, not a token position; getVersion() returns it.
   */
  protected final int index;
  private final TokenReader tokens;
  /**
   * One pool is shared by a top-level reader and all its sub-block readers, so entity references
   * resolve across blocks.
   */
  private final EntityPool pool;
  /**
   * {@code true} if this class represents a sub-token
   */
  private final boolean subType;
  /**
   * The header string that is used for errors of sub-types.
   * The header string is detected when reading the first token from {@link #readIdentifier()}.
   */
  private String subTypeHeader;

  /**
   * Creates a reader that reads a complete document.
   *
   * @param table the reader table
   * @param fileVersion the type version
   * @param reader the tokenizer
   */
  public AcisReader(EntityRegistry table, int fileVersion, TokenReader reader) {
    this.table = table;
    this.index = fileVersion;
    this.tokens = reader;
    // Only a top-level reader creates a pool; sub-readers take their parent's.
    this.pool = new SubEntityList();
    subType = false;
  }

  /**
   * Creates a reader that reads a sub-tree.
   *
   * @param reader the tokenizer
   * @param parent the parent structure
   */
  protected AcisReader(TokenReader reader, AcisReader parent) {
    this.table = parent.table;
    this.index = parent.index;
    this.tokens = reader;
    // A sub-reader inherits table, version and pool but reads only the tokens of its own block.
    this.pool = parent.pool;
    subType = true;
  }

  /**
   * True when the next non-space character is '#'; nothing is consumed.
   */
  @Override
  public boolean atEnd() { return tokens.atTerminator(); }

  /**
   * Retrieves the next token in the token sequence.
   *
   * @return the next token (no {@code null})
   * @throws PrematureEndException if the end of the sequence has been reached
   */
  protected String nextToken() throws PrematureEndException {
    final String s = tokens.nextWord();
    if (s == null) { throw new PrematureEndException(); }
    return s;
  }

  /**
   * Reads a string with a given number of characters from the token stream.
   *
   * @param numChars the length to read
   * @return the token text
   * @throws PrematureEndException if the end of the sequence has been reached
   */
  protected String readSizedString(int numChars) throws PrematureEndException {
    // numChars counts characters from the current position, spaces included. Whitespace after the
    // string is skipped.
    final String s = tokens.nextChars(numChars);
    if (s == null) { throw new PrematureEndException(); }
    return s;
  }

  @Override
  public int readEntityIndex(int defValue) throws AcisParseException {
    // The sequence number is optional and present only when the next character is '-'. It is
    // negated, so "-12" gives 12. Otherwise nothing is consumed and defValue is returned.
    if (tokens.peekChar() == '-') {
      try {
        return -Integer.parseInt(nextToken());
      } catch (NumberFormatException e) {
        throw new AcisParseException("Broken SAT sequence number", e);
      }
    } else {
      return defValue;
    }
  }

  /**
   * Retrieves a signed integer value from the {@code .sat} stream.
   *
   * @return the value read
   * @throws PrematureEndException if the end of the stream is reached
   */
  @Override
  public int readInt() throws AcisParseException {
    try {
      return Integer.parseInt(nextToken());
    } catch (NumberFormatException e) {
      throw new AcisParseException("Broken integer number!", e);
    }
  }

  /**
   * Retrieves a 64bit integer value from the {@code .sat} stream.
   *
   * @return the value read
   * @throws PrematureEndException if the end of the stream is reached
   */
  @Override
  public long readLong() throws AcisParseException {
    try {
      return Long.parseLong(nextToken());
    } catch (NumberFormatException e) {
      throw new AcisParseException("Broken 64bit integer number!", e);
    }
  }

  @Override
  public int readShort() throws AcisParseException {
    // The text format has no separate short form, so shorts are parsed like ints.
    return readInt();
  }

  /**
   * Retrieves an index value from the {@code .sat} stream.
   * This method is basically a duplicate of {@link #readInt()}, except for the exception thrown.
   *
   * @return the value read
   * @throws AcisParseException if the number is invalid
   */
  @Override
  public int readUnsigned() throws AcisParseException {
    try {
      return Integer.parseInt(nextToken());
    } catch (NumberFormatException e) {
      throw new AcisParseException("Broken index number!", e);
    }
  }

  /**
   * Retrieves a floating point value from the {@code .sat} stream.
   *
   * @return the value read
   * @throws AcisParseException if the number is broken
   */
  @Override
  public double readDouble() throws AcisParseException {
    // The token is read outside the try, so a PrematureEndException passes through unwrapped.
    final String tok = nextToken();
    try {
      return Double.parseDouble(tok);
    } catch (NumberFormatException e) {
      throw new AcisParseException("Broken double value!", e);
    }
  }

  /**
   * Retrieves a vector structure from the {@code .sat} stream. The vector is not normalized
   * and no magnitude correction tests are made, this is just raw data input.
   *
   * @return the value read
   * @throws AcisParseException if the number is broken
   */
  @Override
  public Vector3D readVector() throws AcisParseException {
    // Arguments are evaluated left to right, which fixes the x, y, z read order.
    return new Vector3(readDouble(), readDouble(), readDouble());
  }

  /**
   * Retrieves a 3D point from the {@code .sat} stream.
   *
   * @return the value read
   * @throws AcisParseException if the number is broken
   */
  @Override
  public Point3 readPoint() throws AcisParseException {
    return new Point3Impl(readDouble(), readDouble(), readDouble());
  }

  /**
   * Detects a string from the token stream.
   *
   * @return the token text
   * @throws AcisParseException for various parsing errors during any step of retrieving the
   * string
   */
  @Override
  public String readString() throws AcisParseException {
    try {
      return readSizedString(Integer.parseInt(nextToken()));
    } catch (NumberFormatException e) {
      throw new AcisParseException("String length broken!", e);
    }
  }

  /**
   * Reads an enum value.
   * <p>
   * The value is looked up by name first. If nothing is found,
   * the token is used as the index of the enum value.
   *
   * @param enumClass the enum class
   * @param byName a function that determines the enum value associated with a name that is found
   * in some file
   * @param indexName a function that determines the enum value associated with an {@code Integer}
   * encountered in some ACIS versions
   * @param <E> the enum type
   * @return the enum found
   * @throws AcisParseException if the name and index could not be resolved to an enum value
   */
  @Override
  public <E extends Enum<E>> E readEnum(Class<E> enumClass, Function<String,E> byName, Function<Integer,E> indexName) throws AcisParseException {
    final String tok = nextToken();
    // byName returns null for unknown names. The token is then tried as an index through indexName;
    // non-numeric or unresolved values both give a parse error without a cause.
    final E result = byName.apply(tok);
    if (result != null) { return result; } // trivial case: the name is known by this class
    try {
      final E byIndex = indexName.apply(Integer.parseInt(tok));
      if (byIndex != null) { return byIndex; }
    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
      // reported below
    }
    throw new AcisParseException("Unexpected enum value '"+tok+"'!");
  }

  /**
   * Reads a boolean value.
   *
   * @param bridge the tags used for the boolean states
   * @return the boolean value read
   * @throws AcisParseException if the token is neither a number nor a known tag
   */
  @Override
  public boolean readBoolean(BooleanFormat bridge) throws AcisParseException {
    final String tok = nextToken();
    // "0" is false, "1" is true, everything else is resolved by the tags
    switch (tok) {
      // Numeric 0 and 1 are accepted for files written by version, where flags are stored as
      // indices instead of tags.
      case "0": return false;
      case "1": return true;
      default: return bridge.parse(tok);
    }
  }

  /**
   * Retrieves an identifier for a sub-item.
   *
   * @return the identifier of the sub-level or {@code null} at the end of the data
   */
  @Override
  public String readIdentifier() {
    // At the end of the tokens id is null and null is returned as well. The first identifier of a
    // sub-reader is kept for the error message in close().
    final String id = tokens.nextWord();
    if (subType && subTypeHeader == null) { subTypeHeader = id; }
    return "End-of-ACIS-data".equals(id) || "End-of-ASM-data".equals(id) ? null : id;
  }

  /**
   * Retrieves the unparsed text up to the terminator.
   *
   * @return the text before the terminator
   * @throws PrematureEndException if no terminator is found
   */
  @Override
  public String readTerminator() throws PrematureEndException {
    // The text runs up to the terminator, which stays unconsumed.
    final String s = tokens.readUntilMarker();
    if (s == null) { throw new PrematureEndException(); }
    return s;
  }

  @Override
  public int getVersion() { return index; }

  @Override
  public void bindReference(int i, EntityBinder binder) throws AcisParseException {
    table.bindReference(i, binder);
  }

  @Override
  public AcisTokenInput next() throws LocalizedAcisException {
    // Consumes the whole braced block from this reader and returns a reader over its inner tokens,
    // sharing table and pool.
    return withTokens(tokens.subBlock());
  }

  @Override
  public String toString() { return tokens.toString(); }

  @Override
  public void close() throws AcisException {
    // Only sub-block readers may be closed. Closing checks that the block was read completely.
    if (!subType) {
      throw new AcisException("endSubTypeRead() called for a non-subtype reader!");
    }
    // Check for remaining data issues.
    tokens.skipSpaces();
    final String extra = tokens.nextWord();
    if (extra != null) {
      throw new LocalizedAcisException(
          LocalizedAcisException.MessageKey.SurplusSubPrimitiveData,
          subTypeHeader, extra);
    }
  }

  @Override
  public void skip() throws PrematureEndException, LocalizedAcisException {
    // Only a lone "#" token is accepted; longer tokens starting with '#' are rejected too.
    final String token = nextToken();
    if (token.length() != 1 || token.charAt(0) != '#') {
      throw new LocalizedAcisException(
          LocalizedAcisException.MessageKey.UnexpectedLowLevelItem,
          ENTITY_REF_PREFIX, token);
    }
  }

  @Override
  public <T extends AcisEntity> T getEntity(int i, Class<T> cls) throws AcisParseException {
    return pool.getEntity(i, cls);
  }

  @Override
  public void addEntity(AcisEntity entity) { pool.addEntity(entity); }

  /**
   * Creates a reader for the given token reader which shares the state of this reader.
   * Derived classes return their own type here.
   *
   * @param reader a token reader that is ready to use
   * @return the new reader
   */
  protected AcisReader withTokens(TokenReader reader) {
    return new AcisReader(reader, this);
  }

  /**
   * Consumes bytes from the stream; callers that want to reread must mark and reset around this
   * call. The version must lie between 100 and 29999.
   */
  public static boolean isTextHeader(InputStream in) throws IOException {
    // version number followed by three numeric fields
    return isNumberInRange(in, 100, 29999)
        && isNumericField(in)
        && isNumericField(in)
        && isNumericField(in);
  }

  private static boolean isNumericField(InputStream in) throws IOException {
    return isNumberInRange(in, 0, Integer.MAX_VALUE);
  }

  private static boolean isNumberInRange(InputStream in, int min, int max) throws IOException {
    // Maximum digit count: for 29999, ceil(log10) gives 5, and for Integer.MAX_VALUE it gives 10.
    final int len = (int) Math.ceil(Math.log10(max));
    final StringBuilder buf = new StringBuilder(len);
    int ch;
    // Each field must be followed by exactly one whitespace character. A second one leaves buf
    // empty, parsing fails and the result is false. End of stream also gives false.
    while ((ch = in.read()) >= 0) {
      final char c = (char) ch;
      if (Character.isWhitespace(c)) {
        try {
          final int i = Integer.parseInt(buf.toString());
          return i >= min && i <= max;
        } catch (NumberFormatException e) {
          return false;
        }
      }
      // Checked before appending, so up to len characters are accepted and the next one must be
      // whitespace.
      if (buf.length() == len) { return false; }
      buf.append(c);
    }
    return false;
  }

  /**
   * A token reader parses the sequence into whitespace-delimited items.
   *
   */
  static class TokenReader {
    private final int length;
    private final String text;
    private int pos;

    /**
     * Creates a token reader for the given text.
     *
     * @param text the text to parse
     */
    TokenReader(String text) {
      this.text = text;
      this.length = text.length();
      pos = 0;
      // Invariant: after construction and after every read, pos is at a non-whitespace character
      // or at the end.
      skipSpaces();
    }

    /**
     * Skips space characters in the text.
     */
    private void skipSpaces() {
      while (pos < length && Character.isWhitespace(text.charAt(pos))) { pos ++; }
    }

    /**
     * Retrieves an item from the text. Here, an item is a word that is
     * separated by whitespace from other elements.
     *
     * @return an item or {@code null} if nothing is found, no checks for indicators
     * are made here
     */
    String nextWord() {
      if (pos < length) {
        // By the invariant the character at pos is not whitespace, so every word has at least one
        // character.
        int p1 = pos++;
        while (pos < length && !Character.isWhitespace(text.charAt(pos))) { pos++; }
        final String result = text.substring(p1, pos);
        skipSpaces();
        return result;
      }
      return null;
    }

    /**
     * Retrieves a fixed-length item from the text.
     *
     * @param numChars the number of characters to read
     * @return an item or {@code null} if not enough characters are left
     */
    String nextChars(int numChars) {
      // A negative count, or one beyond the remaining text, returns null without moving pos.
      if (numChars < 0 || pos + numChars > length) { return null; }
      final String result = text.substring(pos, pos + numChars);
      pos += numChars;
      skipSpaces();
      return result;
    }

    /**
     * Retrieves everything from a text until a marker string.
     * Note that the marker must be a complete token.
     *
     * @return an item or {@code null} if nothing is found.
     */
    String readUntilMarker() {
      // If the terminator is already current, returns an empty string without consuming anything.
      if (peekChar() == '#') { return ""; }
      final int p1 = pos;
      while (true) {
        final String word = nextWord();
        if (word == null) { return null; }
        // The loop stops after consuming the terminator token, or returns null if the text ends
        // first.
        if (AcisTokenInput.ENTITY_REF_PREFIX.equals(word)) {
          break;
        }
      }
      // pos is moved back onto '#', so the terminator remains unread. The character before it, the
      // separating space, is excluded. Example: for "a b #", the result is "a b".
      while (text.charAt(--pos) != '#') { }
      return text.substring(p1, pos - 1);
    }

    /**
     * Shows the character at the current position.
     *
     * @return the character at the current position or {@code '\0'} at the end
     */
    char peekChar() { return pos < length ? text.charAt(pos) : '\0'; }

    /**
     * Looks ahead without moving pos.
     */
    char peekNonSpace() {
      for (int i = pos; i < length; i++) {
        final char c = text.charAt(i);
        if (!Character.isSpaceChar(c)) { return c; }
      }
      return '\0';
    }

    TokenReader subBlock() throws LocalizedAcisException {
      String tok = nextWord();
      // A block must start with a "{" token; a missing token is reported as null.
      if (!"{".equals(tok)) {
        throw new LocalizedAcisException(
            LocalizedAcisException.MessageKey.UnexpectedLowLevelItem,
            "{", tok);
      }
      final int p1 = pos;
      int p2 = p1;
      int nest = 1;
      while (nest > 0) {
        // p2 records where the current token starts, so once the matching "}" is read it marks
        // where the content ends.
        p2 = pos;
        tok = nextWord();
        if (tok == null) {
          // block is not closed before the end of the text
          throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnexpectedLowLevelItem, "}", tok);
        }
        if ("}".equals(tok)) {
          --nest;
        } else if ("{".equals(tok)) {
          // Nested braces only adjust the depth; their content stays part of the block text.
          ++nest;
        } else if (AcisTokenInput.ENTITY_REF_PREFIX.equals(tok)) {
          // a terminator must not appear inside a block
          throw new LocalizedAcisException(LocalizedAcisException.MessageKey.UnexpectedLowLevelItem, AcisTokenInput.ENTITY_REF_PREFIX, tok);
        }
      }
      // The returned reader sees only the text between the braces; this reader is left just after
      // the closing "}".
      return new TokenReader(text.substring(p1, p2));
    }

    public boolean atTerminator() {
      return peekNonSpace()=='#';
    }

    @Override
    public String toString() {
      // Returns the unread rest of the text.
      return text.substring(pos);
    }

  }

}
