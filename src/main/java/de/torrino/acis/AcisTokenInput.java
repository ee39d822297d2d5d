package de.torrino.acis;

import java.util.function.Consumer;
import java.util.function.Function;

import unnamed.Entity;
import unnamed.Point3;
import unnamed.Vector3D;

public interface AcisTokenInput extends EntityRegistry, EntityPool {

  /**
   * Prefix character for entity references, e.g. "#12".
   */
  String ENTITY_REF_PREFIX = Character.toString('#');

  /**
   * Read the index of the next entity.
   *
   * @param expected the expected index
   * @return the index read
   * @throws AcisParseException if the data could not be interpreted.
   */
  int readEntityIndex(int expected) throws AcisParseException;

  /**
   * Read a 32-bit signed integer.
   *
   * @return 32-bit signed integer
   * @throws AcisException if reading from the stream failed.
   * @throws AcisParseException if the data could not be interpreted.
   */
  int readInt() throws AcisException, AcisParseException;

  /**
   * Read a 64-bit signed integer.
   *
   * @return 64-bit signed integer
   * @throws AcisException if reading from the stream failed.
   * @throws AcisParseException if the data could not be interpreted.
   */
  long readLong() throws AcisException, AcisParseException;

  /**
   * Read a 64-bit IEEE double floating point value.
   *
   * @return a double value
   * @throws AcisException if reading from the stream failed.
   * @throws AcisParseException if the data could not be interpreted.
   */
  double readDouble() throws AcisException, AcisParseException;

  /**
   * Read a short integer value.
   *
   * @return the value (as int)
   * @throws AcisParseException if the data could not be interpreted.
   */
  int readShort() throws AcisParseException;

  /**
   * Read an integer value, e.g. an entity reference.
   *
   * @return the value
   * @throws AcisParseException if the data could not be interpreted.
   */
  int readUnsigned() throws AcisParseException;

  /**
   * Read a vector.
   *
   * @return the vector's data.
   * @throws AcisParseException if the data could not be interpreted.
   */
  Vector3D readVector() throws AcisParseException;

  /**
   * Read a point position.
   *
   * @return the points coordinates
   * @throws AcisParseException if the data could not be interpreted.
   */
  Point3 readPoint() throws AcisParseException;

  /**
   * Read a string.
   *
   * @return the string that was read
   * @throws AcisException if reading from the stream failed.
   * @throws AcisParseException if the data could not be interpreted.
   */
  String readString() throws AcisException, AcisParseException;

  default <E extends Enum<E>> E readEnum(Class<E> enumType, Function<String,E> enumByName) throws AcisException, AcisParseException {
    // Maps a numeric value to the enum constant at that ordinal position, so the enum's
    // declaration order must match the encoding. An out-of-range number throws
    // ArrayIndexOutOfBoundsException.
    return readEnum(enumType, enumByName, ordinal -> enumType.getEnumConstants()[ordinal]);
  }

  <E extends Enum<E>> E readEnum(Class<E> enumType, Function<String,E> enumByName, Function<Integer,E> enumByOrdinal) throws AcisException, AcisParseException;

  boolean readBoolean(BooleanFormat field) throws AcisException, AcisParseException;
  /**
   * Read an entity identifier.
   *
   * @return entity identifier
   * @throws AcisException if reading from the stream failed.
   * @throws AcisParseException if the data had the wrong format.
   */
  String readIdentifier() throws AcisException, AcisParseException;

  /**
   * Read the terminator.
   *
   * @return the terminator data read.
   * @throws AcisParseException if the data had the wrong format.
   */
  String readTerminator() throws AcisParseException;

  /**
   * Skip the next record.
   *
   * @throws AcisParseException if skipping failed.
   */
  void skip() throws AcisParseException;

  /**
   * Move on to the next record of the input.
   *
   * @return the token input at the next record
   * @throws AcisException if reading from the stream failed.
   * @throws AcisParseException if the data had the wrong format.
   */
  AcisTokenInput next() throws AcisException, AcisParseException;

  /**
   * @throws AcisException if the closing of the underlying stream failed
   */
  void close() throws AcisException;

  /**
   * Get the type version of the data.
   *
   * @return the type version
   */
  int getVersion();

  boolean atEnd();

  default void bindTo(EntityBinder binder) throws AcisParseException {
    // The reference is read as an unsigned integer and handed to bindReference. Forward references
    // may therefore bind only later, once the target entity has been read.
    int index = readUnsigned();
    bindReference(index, binder);
  }

  default <T extends Entity> void forEachOfType(Class<T> entityClass, Consumer<T> handler) throws AcisParseException {
    // The binder comes from EntityBinder.ofType for the given class. The handler runs only when
    // the reference is bound, which may be after this call returns.
    bindTo(EntityBinder.forEntityClass(entityClass, handler));
  }


}
