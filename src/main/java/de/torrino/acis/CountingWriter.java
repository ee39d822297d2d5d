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
public class CountingWriter implements AcisWriter {

  /**
   * Every write method discards its data. Only the counts kept in EntityIndexer are reported.
   */
  private final int version;
  private final EntityIndexer counts = new EntityIndexer();

  public CountingWriter(int version) {
    this.version = version;
  }

  @Override
  public void writeSignedInt(int x) {
    // empty
  }

  @Override
  public void writeTerminator() {
    // empty
  }

  @Override
  public void writeIndex(int x) {
    // empty
  }

  @Override
  public void writeLong(long x) {
    // empty
  }

  @Override
  public void writeCount(int x) {
    // empty
  }

  @Override
  public void writeRef(Entity entity) {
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
  public void writePosition(Point3 pos) {
    // empty
  }

  @Override
  public void writeSizedString(String s) {
    // empty
  }

  @Override
  public <E extends Enum<E>> void writeEnum(E e, BiFunction<E, Integer, String> nameFromEnum, Function<E, Integer> valueFromEnum) {
    // empty
  }

  @Override
  public void writeFlag(BooleanFormat field, boolean x) {
    // empty
  }

  @Override
  public void writeString(String id) {
    // empty
  }

  @Override
  public void endBlock() {
    // empty
  }

  @Override
  public void beginBlock() {
    // empty
  }

  @Override
  public void endLine() {
    // empty
  }

  @Override
  public int getVersion() {
    // Returns the configured version so entities writing to this output can choose their
    // version-dependent layout.
    return version;
  }

  @Override
  public int indexOf(AcisEntity kind) {
    return counts.indexOf(kind);
  }

  public Map<AcisEntity,Integer> getCounts() {
    return counts.getIndexes();
  }

}
