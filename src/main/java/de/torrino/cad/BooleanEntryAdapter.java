package de.torrino.cad;

import java.util.Map;

import unnamed.OrderedPair;

/**
 * Adapter presenting the boolean part of a pair value as map entry value.
 *
 */
class BooleanEntryAdapter implements Map.Entry {

  // internal "pointer"
  Map.Entry entry;

  public String key() {
    return (String)entry.getKey();
  }

  public Boolean booleanValue() {
    // The entry's value must be a OrderedPair holding a Boolean as second element, or a
    // ClassCastException is thrown.
    OrderedPair pair = (OrderedPair)entry.getValue();
    return (Boolean)pair.second;
  }

  public Boolean storeValue(Boolean bvalue) {
    OrderedPair pair = (OrderedPair)entry.getValue();
    // Writes into the pair held by the map, so the map sees the change without a put.
    pair.second = bvalue;
    return bvalue;
  }

  // Implementation of Map.Entry
  // ---------------------------

  @Override
  public Object setValue(Object value) {
    return storeValue((Boolean)value);
  }

  @Override
  public Object getValue() {
    return booleanValue();
  }

  @Override
  public Object getKey() {
    return key();
  }

}
