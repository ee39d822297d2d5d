package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.text.StringCharacterIterator;
import java.util.Comparator;

/**
 * A handle points to an object in the database.
 * <p>
 * A handle has a value; this will &ldquo;normally&rdquo; be a non-zero number. If it is {@code 0},
 * the handle is <em>unknown</em>.
 */
@SuppressWarnings("WeakerAccess")
public final class Handle implements Comparable {

  /**
   * A {@link Comparator} that compares handle values.
   *
   * @see #compareValues(long,long)
   */
  public static final Comparator<Long> HANDLE_COMPARATOR = Handle::compareValues;

  /**
   * The type of a reference to an object.
   */
  public enum ReferenceType {
    /**
     * Soft ownership reference.
     */
    SoftOwnershipReference(2, 350),
    /**
     * Hard ownership reference.
     */
    HardOwnershipReference(3, 360),
    /**
     * Soft pointer.
     */
    SoftPointerReference(4, 330),
    /**
     * Hard pointer
     */
    HardPointerReference(5, 340);

    /**
     * Type number used in reference encodings; bit 4 clear means an ownership reference.
     */
    public final short code;
    /**
     * DXF group code base used when writing this kind of reference.
     */
    public final short dxfCode;

    ReferenceType(int code, int dxfCode) {
      this.code = (short)code;
      this.dxfCode = (short)dxfCode;
    }

    /**
     * Test if this is an ownership reference.
     * @return if this is an ownership reference
     */
    public boolean isOwnership() {
      // Example: soft ownership 2 and hard ownership 3 have bit 4 clear, while pointers 4 and 5
      // have it set.
      return (code & 4) == 0;
    }

    /**
     * Test if this is a soft reference, which does not keep its target alive.
     * @return if this is a soft reference
     */
    public boolean isSoft() {
      // Soft references have even type numbers: 2 and 4.
      return (code & 1) == 0;
    }

    /**
     * Obtain the {@code ReferenceType} from a DXF group code.
     * @param typeCode DXF group code
     * @return the reference type; {@code null} if the code is invalid
     */
    public static ReferenceType fromCode(int typeCode) {
      // Only the tens matter, so 330 to 339 all map to soft pointer, 340 to 349 to hard pointer,
      // and so on; codes outside 330 to 369 give null.
      switch (typeCode / 10) {
        case 33:
          return SoftPointerReference;
        case 34:
          return HardPointerReference;
        case 35:
          return SoftOwnershipReference;
        case 36:
          return HardOwnershipReference;
      }
      return null;
    }
  }

  /**
   * Handle values comparator.
   * <p>
   * We use an ordering where all handles with values smaller than 0 come first, and the default signed ordering, if
   * both values
   * have the same sign. All handles with value &gt; 0 come last.
   *
   * @param a handle value
   * @param b handle value
   * @return negative if a less than b, 0 if same, positive if a is greater than b
   */
  public static int compareValues(long a, long b) {
    // Resulting order: negative values ascending, then 0, then positive values ascending. For
    // example -5 < -1 < 0 < 1 < 7.
    if (a == b) {
      return 0;
    } else if (a < 0) {
      if (b < 0) {
        return Long.compare(a, b);
      } else {
        return -1;
      }
    } else if (b > 0) {
      return Long.compare(a, b);
    } else {
      return 1;
    }
  }

  /**
   * A value of 0 means the handle is still unknown.
   */
  private long value; // handle value. May legitimately be 0
  private final CopyTarget<?> owner;

  Handle(CopyTarget<?> owner) {
    this.owner = owner;
  }

  /**
   * Query the handle value.
   * The handle value may be unknown, i.e. 0.
   *
   * @return the handle value
   */
  public long getValue() {
    return value;
  }

  /**
   * Set the handle value.
   * @param value the handle value
   */
  public void setValue(long value) {
    setValueInternal(value, false);
  }

  /**
   * Set the handle value and inform the {@link de.torrino.ac.handles.HandleChanger handle changer}.
   * @param value the handle value
   * @param admin flag passed to the handle changer when an existing value changes
   */
  void setValueInternal(long value, boolean admin) {
    // Setting the same value again does nothing, so the handle changer is not notified.
    if (value == this.value) {
      return;
    }
    // The first assignment from 0 is reported as an assignment; later changes report the previous
    // value so other objects can be remapped.
    if (this.value == 0) {
      this.value = value;
      de.torrino.ac.handles.HandleChanger.handleAssigned(getOwner());
    } else {
      long previousValue = this.value;
      this.value = value;
      de.torrino.ac.handles.HandleChanger.handleChanged(owner.getDocument(), previousValue, admin);
    }
  }

  /**
   * Get this handle's owner.
   *
   * @return this handle's owner
   */
  public CopyTarget<?> getOwner() {
    return owner;
  }

  /**
   * Obtain the document.
   *
   * @return the document
   */
  public de.torrino.cad.Drawing getDocument() {
    return owner.getDocument();
  }

  /**
   * Get the handle's object as the given type, using the default lookup options.
   *
   * @param <T> type of the target object
   * @param type type of the target object
   * @return the object
   */
  public <T extends CopyTarget<?>> T getObject(Class<T> type) {
    return getObject(type, LookupOption.DEFAULT);
  }

  /**
   * Get the handle's object whatever its type, using the default lookup options.
   *
   * @return the object
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public CopyTarget<?> getObject() {
    return getObject((Class) CopyTarget.class);
  }

  /**
   * Get the handle's object as the given type.
   *
   * @param <T> type of the target object
   * @param type type of the target object
   * @param options flags as {@link LookupOption} instances
   * @return the object
   */
  public <T extends CopyTarget<?>> T getObject(Class<T> type, de.torrino.util.Iterables<LookupOption> options) {
    return owner.resolveAs(type, options);
  }

  /**
   * Get the object of a possibly {@code null} handle, using the default lookup options.
   *
   * @param <T> type of the target object
   * @param handle the (possibly {@code null}) handle
   * @param type type of the target object
   * @return the object, or {@code null} if {@code handle} is {@code null}
   */
  public static <T extends CopyTarget<?>> T findObject(Handle handle, Class<T> type) {
    return findObjectIn(handle, type, LookupOption.DEFAULT);
  }

  /**
   * Get the object of a possibly {@code null} handle.
   *
   * @param <T> type of the target object
   * @param handle the (possibly {@code null}) handle
   * @param type type of the target object
   * @param options flags as {@link LookupOption} instances
   * @return the object, or {@code null} if {@code handle} is {@code null}
   */
  public static <T extends CopyTarget<?>> T findObjectIn(Handle handle, Class<T> type, de.torrino.util.Iterables<LookupOption> options) {
    return handle == null ? null : handle.getObject(type, options);
  }

  /**
   * Compares a handle with another handle.
   *
   * @param other other handle
   * @return negative if {@code this} handle is &quot;less&quot; than the {@code other} (see
   * {@link #compareValues(long,long)}),
   * {@code 0} if they coincide, positive otherwise.
   * @see #compareValues(long,long)
   */
  public int compareHandle(Handle other) {
    return HANDLE_COMPARATOR.compare(this.getValue(), other.getValue());
  }

  @Override
  public String toString() {
    return toHexString(value);
  }

  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Format the handle value as hex string without leading zeroes.
   *
   * @param value the handle value
   * @return the hex string
   */
  public static String toHexString(long value) {
    if (value == 0) {
      return "0";
    }
    char[] buf = new char[16];
    int cp = buf.length;
    // The shift is unsigned so negative values end; for example 0x1A3 gives "1A3", and -1 gives 16
    // F digits.
    for (long v = value; v != 0; v >>>= 4) {
      buf[--cp] = HEX_DIGITS[((int)v) & 0xf];
    }
    return new String(buf, cp, buf.length - cp);
  }

  /**
   * Parse a handle from a hex string.
   * Non-{@link #parseHandleStrict(java.lang.String) strict} variant.
   * Errors are logged, and {@code 0} is returned.
   *
   * @param value the handle value, as (valid) string representation
   * @return the handle value; or {@code 0} if the value is invalid or {@code null}.
   */
  public static long parseHandle(String value) {
    if (value == null) {
      return 0L;
    } else {
      try {
        return parseHandleStrict(value);
      } catch (NumberFormatException ex) {
        Debug.error(ex);
        return 0L;
      }
    }
  }

  /**
   * Parse a handle from a hex string.
   * In contrast to {@link #parseHandle(java.lang.String) }, any parse errors are thrown.
   *
   * @param value the handle value, as (valid) string representation
   * @return the handle value
   * @throws NumberFormatException if the value is not a valid handle value
   */
  public static long parseHandleStrict(String value) {
    // Empty or blank input yields 0, the unknown handle, without throwing. A null value throws
    // NullPointerException from trim.
    long result = 0;
    int cnt = 0;

    java.text.CharacterIterator cit = new StringCharacterIterator(value.trim());
    for (char c = cit.first(); c != StringCharacterIterator.DONE; c = cit.next()) {
      // At most 16 hex digits fit into a long; more digits are rejected rather than silently
      // overflowing.
      if (++cnt > 16) {

        throw new NumberFormatException(String.format("Not a handle value: \"%s\"", value));
      }
      // Each digit shifts in 4 bits; for example "2F" gives 2 and then 0x2F = 47.
      result <<= 4;
      switch (c) {
        case '0':
          break;
        case '1':
          result |= 1;
          break;
        case '2':
          result |= 2;
          break;
        case '3':
          result |= 3;
          break;
        case '4':
          result |= 4;
          break;
        case '5':
          result |= 5;
          break;
        case '6':
          result |= 6;
          break;
        case '7':
          result |= 7;
          break;
        case '8':
          result |= 8;
          break;
        case '9':
          result |= 9;
          break;
        case 'A':
        case 'a':
          result |= 0xa;
          break;
        case 'B':
        case 'b':
          result |= 0xb;
          break;
        case 'C':
        case 'c':
          result |= 0xc;
          break;
        case 'D':
        case 'd':
          result |= 0xd;
          break;
        case 'E':
        case 'e':
          result |= 0xe;
          break;
        case 'F':
        case 'f':
          result |= 0xf;
          break;
        default:

          throw new NumberFormatException(String.format("Not a handle value: \"%s\"", value));
      }
    }
    return result;
  }

  public static CopyTarget<?> ownerOf(Handle handle) {
    return handle != null ? handle.getOwner() : null;

  }

  @Override
  public int compareTo(Object o) {
    // Throws ClassCastException when compared with anything but a Handle.
    return compareHandle((Handle)o);
  }
}
