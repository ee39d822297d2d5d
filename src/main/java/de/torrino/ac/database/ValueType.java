/*
 * Maps each value type to a single-bit code (1 up to 32768, with Unknown as 0) and back again,
 * through a map filled once when the enum loads.
 */
package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

public enum ValueType {
  Unknown(0),
  Long(1),
  Double(2),
  String(4),
  Date(8),
  Point2D(16),
  Point3D(32),
  ObjectId(64),
  Buffer(128),
  ResultBuffer(256),
  General(512),
  Unknown10(1024),
  Unknown11(2048),
  Unknown12(4096),
  Unknown13(8192),
  Unknown14(16384),
  Unknown15(32768),
  ;

  private final int code;

  ValueType(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }

  public static ValueType fromCode(int code) {
    // Returns null for codes no constant uses, e.g. 3 or 6; fromCodeOrDefault swaps that null for
    // the given default.
    return byCode.get(code);
  }

  public static ValueType fromCodeOrDefault(int code, ValueType defaultValue) {
    final ValueType valueType = fromCode(code);
    return valueType != null ? valueType : defaultValue;
  }

  private final static Map<Integer, ValueType> byCode;

  static {
    // Filled from values() in declaration order; codes are distinct, so no entry overwrites
    // another.
    byCode = new HashMap<>();
    for (final ValueType type: values()) {
      byCode.put(type.code, type);
    }
  }
}
