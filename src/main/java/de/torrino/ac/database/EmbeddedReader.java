package de.torrino.ac.database;

import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;

/**
 * Takes the groups of an object embedded into another one (after a group 101 marker), and writes
 * them back.
 */
public interface EmbeddedReader {
  /**
   * Returns the reader for an object embedded into this one.
   */
  EmbeddedReader createEmbeddedReader(ParseContext context);

  /** Handles a double group; {@code false} when the code is not known. */
  boolean readDouble(short code, double value, ParseContext context);

  /** Handles a short group; {@code false} when the code is not known. */
  boolean readShort(short code, short value, ParseContext context);

  /** Handles an int group; {@code false} when the code is not known. */
  boolean readInt(short code, int value, ParseContext context);

  /** Handles a long group; {@code false} when the code is not known. */
  boolean readLong(short code, long value, ParseContext context);

  /** Handles a string group; {@code false} when the code is not known. */
  boolean readString(short code, String value, ParseContext context);

  /** Handles a binary group; {@code false} when the code is not known. */
  boolean readBytes(short code, byte[] value, ParseContext context);

  /**
   * Completes the embedded object after its last group; {@code false} if it is not usable.
   */
  boolean finishLoading(ParseContext context);

  /**
   * Reports what the embedded object needs before it is written.
   */
  void prepare(PreparationListener listener);

  /**
   * Writes the groups of the embedded object.
   */
  void writeData(TrackingWriter writer);
}
