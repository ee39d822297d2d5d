package de.torrino.acis;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import de.torrino.ac.fonts.FontTypes;

/**
 * Common utilities for ACIS document handling.
 *
 */
public class AcisUtil {
  /**
   * Composes major and minor number into a single version value.
   *
   * @param major the major version number
   * @param minor the minor version number
   * @return the encoded version
   */
  public static int encodeVersion(int major, int minor) {
    // Example: major 7, minor 0 gives 700. The decoding is unambiguous only while minor stays
    // between 0 and 99.
    return 100 * major + minor;
  }


  /**
   * Creates an {@link AcisTokenInput} that is connected to the given binary {@code data}.
   *
   * @param table the binding table that defines how to load entities
   * @param data the binary data
   *
   * @return the root reader instance on success
   * @throws AcisException if the data cannot be read
   */
  public static AcisTokenInput readBinary(EntityRegistry table, byte[] data) throws AcisException {
    return new SabReader(data, table);
  }

  /**
   * Creates an {@link AcisTokenInput} that is connected to the given {@code input}.
   * The format version is read from the first token of the input.
   *
   * @param table   the binding table that defines how to load entities
   * @param input   the input
   * @return the root reader instance on success
   * @throws PrematureEndException if the input is empty
   * @throws AcisParseException if the version number is broken
   */
  public static AcisTokenInput readText(EntityRegistry table, String input) throws AcisParseException {
    // The constructor already skips leading whitespace, so the first word is the version token.
    final AcisReader.TokenReader rd = new AcisReader.TokenReader(input);
    String word = rd.nextWord();
    if (word==null) {
      // Empty or all-whitespace input has no version token.
      throw new PrematureEndException();
    }

    final int version;
    try {
      version = Integer.parseInt(word);
    } catch (NumberFormatException e) {
      throw new AcisParseException("Failed to read SAT version number!", e);
    }
    // The version picks the reader: plain below PLAIN_VERSION_LIMIT, index references below
    // REFERENCE_VERSION_LIMIT, and '@'-prefixed strings from then on. createReader and
    // createWriter use the same thresholds.
    if (version < AcisVersion.PLAIN_VERSION_LIMIT) {
      return new AcisReader(table, version, rd);
    }
    if (version < AcisVersion.REFERENCE_VERSION_LIMIT) {
      return new IndexReference(table, version, rd);
    }
    return new PrefixedTextReader(table, version, rd);
  }

  /**
   * Creates an {@link AcisTokenInput} that is connected to the given {@code input}
   * and reads it in the given format version.
   *
   * @param version the ACIS type version
   * @param table   the binding table that defines how to load entities
   * @param input   the input
   * @return the root reader instance
   */
  public static AcisTokenInput createReader(int version, EntityRegistry table, String input) {
    // Unlike readText, no version token is consumed here; the input must start directly with the
    // data.
    final AcisReader.TokenReader rd = new AcisReader.TokenReader(input);
    if (version < AcisVersion.PLAIN_VERSION_LIMIT) {
      return new AcisReader(table, version, rd);
    }
    if (version < AcisVersion.REFERENCE_VERSION_LIMIT) {
      return new IndexReference(table, version, rd);
    }
    return new PrefixedTextReader(table, version, rd);
  }

  public static TextSource createWriter(int fileVersion, boolean primitiveList) {
    final TextSource out;
    if (fileVersion < AcisVersion.PLAIN_VERSION_LIMIT) {
      out = new AcisTextWriter(fileVersion, primitiveList);
    } else if (fileVersion < AcisVersion.REFERENCE_VERSION_LIMIT) {
      out = new ReferenceWriter(fileVersion, primitiveList);
    } else {
      out = new PrefixedTextWriter(fileVersion, primitiveList);
    }
    // The version is written as the first token, so readText can choose a matching reader from it.
    out.writeIndex(fileVersion);
    return out;
  }

  /**
   * Components are expected in 0..1; java.awt.Color rejects float components outside that range
   * with IllegalArgumentException.
   */
  public static Color readColor(AcisTokenInput in) throws AcisException, AcisParseException, LocalizedAcisException {
    double r = in.readDouble();
    double g = in.readDouble();
    double b = in.readDouble();
    return new Color((float) r, (float) g, (float) b);
  }

  public static void writeColor(AcisWriter out, Color color) {
    // 0.00392156862745098 is 1/255, which maps 0..255 to 0..1. For example, red 255 gives 1.0 and
    // 51 gives 0.2.
    out.writeDouble(color.getRed() * 0.00392156862745098);
    out.writeDouble(color.getGreen() * 0.00392156862745098);
    out.writeDouble(color.getBlue() * 0.00392156862745098);
  }

  /**
   * Encodes a keyword for the binary format. The keyword is split at {@code '-'},
   * each part is written as tag, length and bytes.
   *
   * @param text the text (no {@code null})
   * @return the byte encoding
   */
  public static byte[] encodeKeyword(String text) {
    // The dash is quoted so it is never treated as regex syntax. String.split drops trailing empty
    // parts, so "a-b-" yields only "a" and "b".
    String parts[] = text.split(Pattern.quote(Character.toString('-')));

    final int endIndex = parts.length - 1;
    // Initial capacity is one tag byte and one length byte per part, plus the characters.
    ByteArrayOutputStream result = new ByteArrayOutputStream(text.length() + 2*parts.length);
    for (int i=0; i<=endIndex; i++) {
      byte data[];
      // Every part but the last is tagged KeywordPart; the last is tagged KeywordLast, which lets
      // a reader find the end of the keyword.
      result.write(i==endIndex ? SabReader.Tag.KeywordLast.ordinal() : SabReader.Tag.KeywordPart.ordinal());
      // The length goes into a single byte; ByteArrayOutputStream.write(int) keeps only the low 8
      // bits.
      result.write(parts[i].length());
      result.write(data = FontTypes.Latin1.encode(parts[i]), 0, data.length);
    }

    return result.toByteArray();
  }

  public static boolean isTextHeader(InputStream in) throws IOException {
    return AcisReader.isTextHeader(in);
  }

  public static boolean isBinaryHeader(InputStream in) throws IOException {
    return SabReader.isBinaryHeader(in);
  }

}
