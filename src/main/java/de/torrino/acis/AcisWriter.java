package de.torrino.acis;

import java.util.function.BiFunction;
import java.util.function.Function;

import unnamed.DescribableNode;
import unnamed.Entity;
import unnamed.Point3;
import unnamed.Vector3D;

/**
 * Common base interface of writers for ACIS token sequences.
 *
 * Tokens are typed elements in a tree-like structure. How they are written
 * depends on the ACIS type version.
 */
public interface AcisWriter extends EntityIndex {

  /**
   * Writes a signed integer to the stream.
   *
   * @param value the value to write
   */
  public void writeSignedInt(int value);

  /**
   * Ends the current line.
   */
  public void endLine();

  /**
   * Writes a small integer to the stream.
   *
   * @param i index value to write
   */
  public void writeIndex(int i);

  /**
   * Writes a long integer to the stream.
   *
   * @param value the value to write
   */
  public void writeLong(long value);

  /**
   * Writes an item count to the stream.
   *
   * @param count the count value
   */
  public void writeCount(int count);

  /**
   * Writes a reference to an entity to the stream.
   *
   * @param entity an entity to create a reference for or {@code null} to reference nothing
   */
  public void writeRef(Entity entity);

  /**
   * Writes a floating-point value to the stream.
   *
   * @param d the value to write
   */
  public void writeDouble(double d);

  /**
   * Writes multiple floating-point values.
   *
   * @param d the values
   */
  public default void writeDoubles(double... d) {
    // Values are written one by one, in argument order.
    for (double dbl : d) {
      writeDouble(dbl);
    }
  }

  /**
   * Writes a range.
   *
   * Range bound values may be infinite.
   *
   * @param range a range
   */
  public default void writeInterval(Interval range) {
    // Each bound is written as a finite/infinite flag, followed by its value only when finite.
    Interval.writeInterval(this, range);
  }

  /**
   * Writes a vector/normal to the stream.
   *
   * @param v the vector/normal to write
   */
  public void writeVector(Vector3D v);

  /**
   * Writes a point position to the stream.
   *
   * @param point the position to write
   */
  public void writePosition(Point3 point);

  public void writeSizedString(String s);

  /**
   * Writes an enum.
   *
   * @param value the enum value (no {@code null})
   * @param names a function that retrieves the name of a given item
   * @param ord a function that provides the index of a given item
   * @param <E> the enum type
   */
  public <E extends Enum<E>> void writeEnum(E value, BiFunction<E, Integer, String> names, Function<E, Integer> ord);

  /**
   * Writes an enum that supports handing the name.
   *
   * @param value the enum value (no {@code null})
   * @param <E> the enum type
   */
  public default <E extends Enum<E> & IndexNameResolver> void writeEnum(E value) {
    // In AcisTextWriter the Integer passed to nameOf is the writer's version, so names can differ
    // between versions.
    writeEnum(value, (e,index) -> e.nameOf(index), e -> e.ordinal());
  }

  /**
   * Writes a boolean.
   *
   * @param format the tags used for the boolean states
   * @param value the boolean value to write
   */
  public void writeFlag(BooleanFormat format, boolean value);

  public void writeString(String s);

  public void writeTerminator();

  /**
   * Opens a new level of the subtree.
   */
  public void beginBlock();

  /**
   * Closes the current level of the subtree.
   */
  public void endBlock();

  /**
   * Get the type version used for writing.
   *
   * @return the type version
   */
  public int getVersion();

  /**
   * Writes an entity to the stream inside a block.
   * If the entity already has a non-negative {@linkplain #indexOf(AcisEntity) index},
   * only {@code ref} and the index are written. Otherwise the entity type and the
   * entity itself are written.
   *
   * @param entity the entity to write
   * @throws AcisException on write errors
   */
  public default <T extends AcisEntity & DescribableNode> void writeEntity(T entity) throws AcisException {
    // The block is opened before the try, so endBlock always pairs with it even if writing the
    // entity throws.
    beginBlock();
    try {
      final int index = indexOf(entity);
      // An entity that already has an index is written as a back-reference, so shared entities are
      // not written twice.
      if (index >= 0) {
        writeString("ref");
        writeIndex(index);
      } else {
        // The type name is chosen for this writer's version, because names may differ between
        // versions.
        writeString(entity.getTypeName(getVersion()));
        entity.write(this);
      }
    } finally {
      endBlock();
    }
  }

  /**
   * Same as {@link #getVersion()}.
   *
   * @return the type version
   */
  public default int version() { return getVersion(); }

  /**
   * Writes an integer field.
   *
   * @param value the value to write
   */
  public default void writeInt(int value) { writeIndex(value); }

  /**
   * Writes a short integer field, e.g. a header count.
   *
   * @param value the value to write
   */
  public default void writeShort(int value) { writeCount(value); }

  /**
   * Writes a reference to an entity.
   *
   * @param entity the referenced entity or {@code null}
   */
  public default void writeReference(Entity entity) { writeRef(entity); }

  /**
   * Writes a point position.
   *
   * @param point the position to write
   */
  public default void writePoint(Point3 point) { writePosition(point); }

  /**
   * Writes an identifier, e.g. a type name.
   *
   * @param id the identifier
   */
  public default void writeIdentifier(String id) { writeString(id); }

  /**
   * Writes a boolean with the given tags.
   *
   * @param format the tags used for the boolean states
   * @param value the boolean value to write
   */
  public default void writeBoolean(BooleanFormat format, boolean value) { writeFlag(format, value); }

  /**
   * Writes a sub-entity inside a block, see {@link #writeEntity(AcisEntity)}.
   *
   * @param entity the entity to write
   * @throws AcisException on write errors
   */
  public default <T extends AcisEntity & DescribableNode> void writeObject(T entity) throws AcisException { writeEntity(entity); }

  /**
   * Writes a reference to a top-level entity.
   *
   * @param entity the referenced entity or {@code null}
   */
  public default void writeEntity(Entity entity) { writeRef(entity); }

  /**
   * Ends the current record with the terminator.
   */
  public default void close() { writeTerminator(); }

  /**
   * Writes a floating-point value.
   *
   * @param d the value
   */
  public default void write(double d) { writeDouble(d); }

  /**
   * Writes floating-point values one by one.
   *
   * @param d the values
   */
  public default void write(double[] d) { writeDoubles(d); }

  /**
   * Writes a vector.
   *
   * @param v the vector
   */
  public default void write(Vector3D v) { writeVector(v); }

  /**
   * Writes a point position.
   *
   * @param point the position
   */
  public default void write(Point3 point) { writePosition(point); }

  /**
   * Writes a range whose bounds may be infinite.
   *
   * @param range the range
   */
  public default void write(unnamed.RealInterval range) { Interval.writeInterval(this, range); }

  /**
   * Writes a boolean with the given tags.
   *
   * @param format the tags used for the boolean states
   * @param value the boolean value
   */
  public default void write(BooleanFormat format, boolean value) { writeFlag(format, value); }

  /**
   * Writes a reference to an entity.
   *
   * @param entity the referenced entity or {@code null}
   */
  public default void write(Entity entity) { writeRef(entity); }

  /**
   * Writes an enum by its version dependent name.
   *
   * @param value the enum value (no {@code null})
   * @param <E> the enum type
   */
  public default <E extends Enum<E> & IndexNameResolver> void write(E value) { writeEnum(value); }

  /**
   * Writes a sub-entity inside a block, see {@link #writeEntity(AcisEntity)}.
   *
   * @param entity the entity to write
   * @param <T> the entity type
   * @throws AcisException on write errors
   */
  public default <T extends AcisEntity & DescribableNode> void write(T entity) throws AcisException { writeEntity(entity); }

}
