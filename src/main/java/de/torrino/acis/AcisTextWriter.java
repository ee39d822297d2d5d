/*
 * Serializes ACIS values as text into one StringBuilder, which getText returns. Value tokens are
 * appended with a trailing space, so AcisReader.TokenReader can split them on whitespace again.
 * Only writeTerminator and endLine add newlines. Enum and flag values are written as names above
 * AcisVersion.ENUM_NAME_VERSION and as numbers otherwise. The buffer and version are protected, so
 * derived writers can append to the same text directly.
 */
package de.torrino.acis;

import java.util.function.BiFunction;
import java.util.function.Function;

import unnamed.Entity;
import unnamed.Point3;
import unnamed.Vector3D;

/**
 * A writer to a text file format. All tokens are collected as text
 * in a buffer, which can be retrieved by {@link #getText()}.
 *
 */
class AcisTextWriter implements TextSource {
  protected final int version;
  private final boolean indexed;
  protected final StringBuilder buffer = new StringBuilder();
  private final EntityIndex indexer;

  /**
   * Creates a new writer instance.
   *
   * @param version the ACIS version to use for writing
   * @param indexed whether signed integers are written
   */
  public AcisTextWriter(int version, boolean indexed) {
    this.version = version;
    this.indexed = indexed;
    // Each writer gets its own indexer, so entity indices are not shared between writers.
    this.indexer = new EntityIndexer();
  }

  @Override
  public String getText() { return buffer.toString(); }

  @Override
  public void writeSignedInt(int i) {
    // When indexed is false nothing is written; otherwise 5 becomes "-5 ", which
    // AcisReader.readEntityIndex recognizes by the leading '-'.
    if (indexed) { buffer.append("-").append(i).append(' '); }
  }

  @Override
  public void writeIndex(int i) {
    buffer.append(i).append(' ');
  }

  @Override
  public void writeLong(long l) {
    buffer.append(l).append(' ');
  }

  @Override
  public void writeCount(int i) { writeIndex(i); }

  @Override
  public void writeRef(Entity entity) {
    if (entity != null) {
      this.buffer.append(entity.getIndex());
    } else {
      // A null entity becomes the reference -1.
      this.buffer.append("-1");
    }
    this.buffer.append(' ');
  }

  @Override
  public void writeDouble(double d) {
    // integral values are written without fraction
    long l = (long) d;
    // Integral values lose the fraction: 3.0 is written as "3 ", but 2.5 stays "2.5 ".
    if (l == d) {
      this.buffer.append(l).append(' ');
    } else {
      this.buffer.append(d).append(' ');
    }
  }

  @Override
  public void writeVector(Vector3D vector) {
    writeDouble(vector.getX());
    writeDouble(vector.getY());
    writeDouble(vector.getZ());
  }

  @Override
  public void writePosition(Point3 point) {
    writeDouble(point.getX());
    writeDouble(point.getY());
    writeDouble(point.getZ());
  }

  @Override
  public void writeSizedString(String s) {
    // The length comes first, so "abc" is written as "3 abc ", the form AcisReader.readString
    // expects.
    writeIndex(s.length());
    writeString(s);
  }

  @Override
  public <E extends Enum<E>> void writeEnum(E e, BiFunction<E,Integer,String> nameMap, Function<E,Integer> ord) {
    // Newer versions write the name that nameMap gives for this writer's version; older versions
    // write the ordinal from ord.
    if (this.version > AcisVersion.ENUM_NAME_VERSION) {
      writeString(nameMap.apply(e, getVersion()));
    } else {
      writeIndex(ord.apply(e));
    }
  }

  @Override
  public void writeFlag(BooleanFormat bridge, boolean value) {
    if (this.version > AcisVersion.ENUM_NAME_VERSION) {
      writeString(bridge.format(value));
    } else {
      // The numeric form writes "1" or "0", which AcisReader.readBoolean accepts without the tags.
      writeIndex( value ? 1 : 0);
    }
  }

  @Override
  public void writeString(String s) {
    this.buffer.append(s).append(' ');
  }

  @Override
  public void writeTerminator() {
    // The reader finds the end of a record by this '#' token.
    this.buffer.append('#');
    endLine();
  }

  @Override
  public void endLine() {
    buffer.append('\n');
  }

  @Override
  public void beginBlock() {
    // The trailing space keeps the brace a separate word, which TokenReader.subBlock needs to
    // match blocks.
    this.buffer.append('{').append(' ');
  }

  @Override
  public void endBlock() {
    this.buffer.append('}').append(' ');
  }

  @Override
  public int getVersion() { return this.version; }

  @Override
  public int indexOf(AcisEntity entity) {
    return indexer.indexOf(entity);
  }
}
