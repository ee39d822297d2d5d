package de.torrino.acis;

import unnamed.Entity;

/**
 * A text writer which prefixes string lengths with {@code '@'}
 * once a reference has been written.
 *
 */
class PrefixedTextWriter extends ReferenceWriter {
  /**
   * Stays true until the first writeRef. Sized strings written before that get no '@' prefix.
   */
  private boolean first = true;
  /**
   * Creates a new writer instance.
   *
   * @param version the ACIS version to use for writing
   * @param primitiveList whether signed integers are written
   */
  public PrefixedTextWriter(int version, boolean primitiveList) {
    super(version, primitiveList);
  }
  @Override
  public void writeSizedString(String s) {
    // The '@' is placed directly before the length digits, for example "@5 hello ".
    if (!first) { buffer.append('@'); }
    super.writeSizedString(s);
  }
  @Override
  public void writeRef(Entity entity) {
    first = false;
    super.writeRef(entity);
  }

}
