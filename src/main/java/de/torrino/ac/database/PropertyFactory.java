package de.torrino.ac.database;

import de.torrino.i18n.Messages;

import unnamed.MutableVector2;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Vector3D;

/**
 * Property with name, value, optional group codes and optional sub properties.
 */
public class PropertyFactory implements Property {
  /**
   * Holds the display text. Most factories resolve it through Messages, but createInt, createRaw,
   * createRawCoded and createGroupedCoded store the key as given.
   */
  private final String key;
  private final Object value;
  /**
   * Null means there are no group codes. getDescription then returns an empty string, and toString
   * omits the brackets.
   */
  private short[] codes;
  private final PropertyCollector group;

  /**
   * Initializes the property factory.
   *
   * @param key   the text of the property name.
   * @param value the property value.
   */
  PropertyFactory(String key, Object value, short[] codes, PropertyCollector group) {
    this.key = key;
    this.value = value;
    this.codes = codes;
    this.group = group;
  }

  /**
   * Initializes the property factory.
   *
   * @param key   the text of the property name.
   * @param value the property value.
   */
  PropertyFactory(String key, Object value, short[] codes) {
    this(key, value, codes, null);
  }

  public static PropertyFactory create(String key, Object value) {
    // The key is looked up through Messages. The value is stored as given, without any codes.
    return new PropertyFactory(Messages.get(key), value, null);
  }

  /**
   * Creates a property with its group codes; the same as {@link #createCoded(String, Object, int...)}.
   */
  public static PropertyFactory create(String key, Object value, int... codes) {
    return createCoded(key, value, codes);
  }

  /**
   * Creates a reference property; the same as {@link #createReference(String, Handle, int)}.
   */
  public static PropertyFactory create(String key, Handle value, int code) {
    return createReference(key, value, code);
  }

  /**
   * Creates a yes/no property with its group code; the same as {@link #createBooleanCoded(String, boolean, int)}.
   */
  public static PropertyFactory create(String key, boolean value, int code) {
    return createBooleanCoded(key, value, code);
  }

  /**
   * Creates a property whose sub properties come from the group; the same as
   * {@link #createGrouped(String, Object, PropertyCollector)}.
   */
  public static PropertyFactory create(String key, Object value, PropertyCollector group) {
    return createGrouped(key, value, group);
  }

  /**
   * Creates a property with sub properties and one group code; the same as
   * {@link #createGroupedSingle(String, Object, PropertyCollector, int)}.
   */
  public static PropertyFactory create(String key, Object value, PropertyCollector group, int code) {
    return createGroupedSingle(key, value, group, code);
  }

  /**
   * Creates a property with a formatted name and its group codes; the same as
   * {@link #createFormattedCoded(String, Object[], Object, int...)}.
   */
  public static PropertyFactory create(String pattern, Object[] args, Object value, int... codes) {
    return createFormattedCoded(pattern, args, value, codes);
  }

  /**
   * Creates a property with a formatted name, sub properties and group codes; the same as
   * {@link #createFormattedGrouped(String, Object[], Object, PropertyCollector, int...)}.
   */
  public static PropertyFactory create(String pattern, Object[] args, Object value, PropertyCollector group, int... codes) {
    return createFormattedGrouped(pattern, args, value, group, codes);
  }

  public static PropertyFactory createBoolean(String key, boolean value) {
    // The boolean is stored as localized text, so getValue returns a String, not a Boolean.
    return create(key, value? Messages.get("valTrue") : Messages.get("valFalse"));
  }

  public static PropertyFactory createGrouped(String key, Object value, PropertyCollector group) {
    return new PropertyFactory(Messages.get(key), value, null, group);
  }

  public static PropertyFactory createCoded(String key, Object value, int... codes) {
    return new PropertyFactory(Messages.get(key), value, toShortArray(codes));
  }

  /**
   * Creates a property with a formatted name and its group codes; the same as
   * {@link #createFormattedCoded(String, Object[], Object, int...)}.
   */
  public static PropertyFactory createCoded(String pattern, Object[] args, Object value, int... codes) {
    return createFormattedCoded(pattern, args, value, codes);
  }

  /**
   * Creates a property with a formatted name, sub properties and group codes; the same as
   * {@link #createFormattedGrouped(String, Object[], Object, PropertyCollector, int...)}.
   */
  public static PropertyFactory createCoded(String pattern, Object[] args, Object value, PropertyCollector group, int... codes) {
    return createFormattedGrouped(pattern, args, value, group, codes);
  }

  private static short[] toShortArray(int[] codes) {
    short[] result = new short[codes.length];
    for (int i = 0; i < codes.length; i++) {
      // The narrowing cast keeps the low 16 bits, e.g. 70000 becomes 4464.
      result[i] = (short) codes[i];
    }
    return result;
  }

  public static PropertyFactory createReference(String key, Handle value, int code) {
    // A null handle gives no sub properties. Otherwise the handle's owner supplies them.
    return createGroupedSingle(key, value, value == null ? null : value.getOwner(), code);
  }

  public static PropertyFactory createGroupedSingle(String key, Object value, PropertyCollector group, int code) {
    return new PropertyFactory(Messages.get(key), value, new short[]{(short) code}, group);
  }

  public static PropertyFactory createBooleanCoded(String key, boolean value, int code) {
    return createCoded(key, value? Messages.get("valTrue") : Messages.get("valFalse"), code);
  }

  public static PropertyFactory createElementCoded(String key, Point3 value, int xcode) {
    // Point codes follow the x, x+10, x+20 layout, e.g. 10 gives 10, 20, 30.
    return new PropertyFactory(Messages.get(key), value, new short[]{(short) xcode, (short) (xcode + 10), (short) (xcode + 20)});
  }

  public static PropertyFactory createEntityCoded(String key, Vector3D value, int xcode) {
    return new PropertyFactory(Messages.get(key), value, new short[]{(short) xcode, (short) (xcode + 10), (short) (xcode + 20)});
  }

  public static PropertyFactory createPairCoded(String key, PlanePoint value, int xcode) {
    // Pair codes follow the x, x+10 layout, e.g. 12 gives 12, 22.
    return new PropertyFactory(Messages.get(key), value, new short[]{(short) xcode, (short) (xcode + 10)});
  }

  public static PropertyFactory createDirectionCoded(String key, MutableVector2 value, int xcode) {
    return new PropertyFactory(Messages.get(key), value, new short[]{(short) xcode, (short) (xcode + 10)});
  }

  public static PropertyFactory createFormattedBoolean(String pattern, Object[] args, boolean value) {
    // The name is formatted from pattern and args instead of being looked up by key.
    return new PropertyFactory(
            Messages.format(pattern, args),
            value ? Messages.get("valTrue") : Messages.get("valFalse"),
            null);
  }

  public static PropertyFactory createFormattedCoded(String pattern, Object[] args, Object value, int... codes) {
    return new PropertyFactory(
            Messages.format(pattern, args),
            value,
            toShortArray(codes));
  }

  public static PropertyFactory createFormattedReferenceCoded(String pattern, Object[] args, Handle value, int... code) {
    return createFormattedGrouped(pattern, args, value, value == null ? null : value.getOwner(), code);
  }

  public static PropertyFactory createFormattedGrouped(String pattern, Object[] args, Object value, PropertyCollector group, int... code) {
    return new PropertyFactory(Messages.format(pattern, args), value, toShortArray(code), group);
  }

  public static PropertyFactory createFormattedReferenceSingle(String pattern, Object[] args, Handle value, int code) {
    return createFormattedGrouped(pattern, args, value, value == null ? null : value.getOwner(), code);
  }

  public static PropertyFactory createFormattedPairCoded(String pattern, Object[] args, PlanePoint value, int xcode) {
    return new PropertyFactory(Messages.format(pattern, args), value, new short[]{(short) xcode, (short) (xcode + 10)});
  }

  public static PropertyFactory createInt(String key, int value) {
    return new PropertyFactory(key, value, null);
  }

  public static PropertyFactory createRaw(String key, Object value) {
    return new PropertyFactory(key, value, null);
  }

  public static PropertyFactory createRawCoded(String key, Object value, int... code) {
    return new PropertyFactory(key, value, toShortArray(code), null);
  }

  public static PropertyFactory createGroupedCoded(String key, Object value, PropertyCollector group, int... code) {
    return new PropertyFactory(key, value, toShortArray(code), group);
  }

  /**
   * Returns the name of this property.
   *
   * @return the property name.
   */
  @Override
  public String getName() {
    return key;
  }

  /**
   * Returns the value of this property.
   *
   * @return the property value.
   */
  @Override
  public Object getValue() {
    return value;
  }

  /**
   * Returns a description of this property.
   *
   * @return the comma separated group codes, or an empty string if there are none.
   */
  @Override
  public String getDescription() {
    if (codes == null) {
      return "";
    } else {
      StringBuilder sb = new StringBuilder();
      // Codes {10, 20, 30} give "10,20,30".
      for (int i = 0; i < codes.length; i++) {
        if (i > 0) sb.append(',');
        sb.append(codes[i]);
      }
      return sb.toString();
    }
  }

  @Override
  public PropertyCollector getSubProperties() {
    return group;
  }

  @Override
  public String toString() {
    // Gives e.g. "Center[10,20,30]=value", or "Center=value" when there are no codes.
    StringBuilder sb = new StringBuilder(getName());
    if (codes != null) {
      sb.append('[');
      for (int i = 0; i < codes.length; i++) {
        if (i > 0) sb.append(',');
        sb.append(codes[i]);
      }
      sb.append(']');
    }
    sb.append('=').append(value);
    return sb.toString();
  }
}
