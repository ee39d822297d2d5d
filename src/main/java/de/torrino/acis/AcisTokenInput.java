package de.torrino.acis;

import java.util.function.Consumer;
import java.util.function.Function;

import unnamed.Entity;
import unnamed.Point3;
import unnamed.Vector3D;

public interface AcisTokenInput extends MainWindow, TokenStream {

  /**
   * Prefix character for entity references, e.g. "#12".
   */
  String ENTITY_REF_PREFIX = Character.toString('#');

  /**
   * Read the index of the next entity.
   *
   * @param expected the expected index
   * @return the index read
   * @throws AcisReadException if the data could not be interpreted.
   */
  int readEntityIndex(int expected) throws AcisReadException;

  /**
   * Read a 32-bit signed integer.
   *
   * @return 32-bit signed integer
   * @throws TokenReadException    if reading from the stream failed.
   * @throws AcisReadException     if the data could not be interpreted.
   * @throws TokenFormatException if the data had the wrong format.
   */
  int readInt() throws TokenReadException, AcisReadException, TokenFormatException;

  /**
   * Read a 64-bit signed integer.
   *
   * @return 64-bit signed integer
   * @throws TokenReadException    if reading from the stream failed.
   * @throws AcisReadException     if the data could not be interpreted.
   * @throws TokenFormatException if the data had the wrong format.
   */
  long readLong() throws TokenReadException, AcisReadException, TokenFormatException;

  /**
   * Read a 64-bit IEEE double floating point value.
   *
   * @return a double value
   * @throws TokenReadException    if reading from the stream failed.
   * @throws AcisReadException     if the data could not be interpreted.
   * @throws TokenFormatException if the data had the wrong format.
   */
  double readDouble() throws TokenReadException, AcisReadException, TokenFormatException;

  /**
   * Read a short integer value.
   *
   * @return the value (as int)
   * @throws AcisReadException     if the data could not be interpreted.
   */
  int readShort() throws AcisReadException;

  /**
   * Read an integer value, e.g. an entity reference.
   *
   * @return the value
   * @throws AcisReadException if the data could not be interpreted.
   * @throws TokenFormatException if the data had the wrong format.
   */
  int readUnsigned() throws AcisReadException, TokenFormatException;

  /**
   * Read a vector.
   *
   * @return the vector's data.
   * @throws AcisReadException     if the data could not be interpreted.
   * @throws TokenFormatException if the data had the wrong format.
   */
  Vector3D readVector() throws AcisReadException, TokenFormatException;

  /**
   * Read a point position.
   *
   * @return the points coordinates
   * @throws AcisReadException     if the data could not be interpreted.
   * @throws TokenFormatException if the data had the wrong format.
   */
  Point3 readPoint() throws AcisReadException, TokenFormatException;

  /**
   * Read a string.
   *
   * @return the string that was read
   * @throws TokenReadException    if reading from the stream failed.
   * @throws AcisReadException     if the data could not be interpreted.
   * @throws TokenFormatException if the data had the wrong format.
   */
  String readString() throws TokenReadException, AcisReadException, TokenFormatException;

  default <E extends Enum<E>> E readEnum(Class<E> enumType, Function<String,E> enumByName) throws TokenReadException, AcisReadException, TokenFormatException {
    // Maps a numeric value to the enum constant at that ordinal position, so the enum's
    // declaration order must match the encoding. An out-of-range number throws
    // ArrayIndexOutOfBoundsException.
    return readEnum(enumType, enumByName, ordinal -> enumType.getEnumConstants()[ordinal]);
  }

  <E extends Enum<E>> E readEnum(Class<E> enumType, Function<String,E> enumByName, Function<Integer,E> enumByOrdinal) throws TokenReadException, AcisReadException, TokenFormatException;

  boolean readBoolean(FieldType field) throws TokenReadException, AcisReadException, TokenFormatException;
  /**
   * Read an entity identifier.
   *
   * @return entity identifier
   * @throws TokenReadException    if reading from the stream failed.
   * @throws TokenFormatException if the data had the wrong format.
   */
  String readIdentifier() throws TokenReadException, TokenFormatException;

  /**
   * Read the terminator.
   *
   * @return the terminator data read.
   * @throws TokenFormatException if the data had the wrong format.
   */
  String readTerminator() throws TokenFormatException;

  /**
   * Skip the next record.
   *
   * @throws TokenSkipException    if skipping failed.
   * @throws TokenFormatException if the data had the wrong format.
   */
  void skip() throws TokenSkipException, TokenFormatException;

  /**
   * Move on to the next record of the input.
   *
   * @return the token input at the next record
   * @throws TokenReadException    if reading from the stream failed.
   * @throws TokenFormatException if the data had the wrong format.
   */
  AcisTokenInput next() throws TokenReadException, TokenFormatException;

  /**
   * @throws AcisException if the closing of the underlying stream failed
   */
  void close() throws AcisException;

  int position();

  boolean atEnd();

  default void bindTo(EntityBinder binder) throws AcisReadException, TokenFormatException {
    // The reference is read as an unsigned integer and handed to bindReference. Forward references
    // may therefore bind only later, once the target entity has been read.
    int index = readUnsigned();
    bindReference(index, binder);
  }

  default <T extends Entity> void forEachOfType(Class<T> entityClass, Consumer<T> handler) throws AcisReadException, TokenFormatException {
    // The binder comes from EntityBinder.ofType for the given class. The handler runs only when
    // the reference is bound, which may be after this call returns.
    bindTo(EntityBinder.ofType(entityClass, handler));
  }


}
