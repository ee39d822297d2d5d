package de.torrino.acis;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import unnamed.Entity;
import unnamed.Point3;
import unnamed.Vector3D;

/**
 * Collect the statistics of an ACIS data set.
 */
public class CountingWriter implements AcisTokenOutput {

  /**
   * Every write method discards its data. Only the counts kept in RecordCounts are reported.
   */
  private final int version;
  private final RecordCounts counts = new RecordCounts();

  public CountingWriter(int version) {
    this.version = version;
  }

  @Override
  public void writeInt(int x) {
    // empty
  }

  @Override
  public void writeTerminator() {
    // empty
  }

  @Override
  public void writeUnsigned(int x) {
    // empty
  }

  @Override
  public void writeLong(long x) {
    // empty
  }

  @Override
  public void writeShort(int x) {
    // empty
  }

  @Override
  public void writeEntityRef(Entity entity) {
    // empty
  }

  @Override
  public void writeDouble(double x) {
    // empty
  }

  @Override
  public void writeVector(Vector3D vec) {
    // empty
  }

  @Override
  public void writePoint(Point3 pos) {
    // empty
  }

  @Override
  public void writeString(String s) {
    // empty
  }

  @Override
  public <E extends Enum<E>> void writeEnum(E e, BiFunction<E, Integer, String> nameFromEnum, Function<E, Integer> valueFromEnum) {
    // empty
  }

  @Override
  public void writeBoolean(FieldType field, boolean x) {
    // empty
  }

  @Override
  public void writeIdentifier(String id) {
    // empty
  }

  @Override
  public void flush() {
    // empty
  }

  @Override
  public void writeSeparator() {
    // empty
  }

  @Override
  public void writeNewline() {
    // empty
  }

  @Override
  public int position() {
    // Returns the configured version so entities writing to this output can choose their
    // version-dependent layout.
    return version;
  }

  @Override
  public int countOf(RecordKind kind) {
    return counts.countOf(kind);
  }

  public Map<RecordKind,Integer> getCounts() {
    return counts.asMap();
  }

}
