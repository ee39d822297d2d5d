/*
 * Adapts one ACAD_SCALELIST dictionary entry to a read-only Map.Entry for the scale map's
 * entrySet: the key is the entry name, the value is the Scale resolved through proxies, and
 * setValue always throws.
 */
package de.torrino.ac.database;

import java.util.Map;

class ScaleListEntry implements Map.Entry {

  final Dictionary.Entry dictEntry;
  final Map owner;

  ScaleListEntry(Map owner, Dictionary.Entry dictEntry) {
    this.owner = owner;
    this.dictEntry = dictEntry;
  }

  public String getEntryName() {
    return dictEntry.getName();
  }

  public Scale getScale() {
    return dictEntry.getObject(Scale.class, LookupOption.resolveProxy);
  }

  /**
   * Always throws UnsupportedOperationException, so changing scales must go through the map's put.
   */
  public Scale rejectValue(Scale value) {
    throw new UnsupportedOperationException("No setting fr entry set!");
  }

  @Override
  public Object setValue(Object value) {
    return rejectValue((Scale)value);
  }

  @Override
  public Object getValue() {
    return getScale();
  }

  @Override
  public Object getKey() {
    return getEntryName();
  }
}
