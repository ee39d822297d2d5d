package unnamed;

import de.torrino.cad.DocumentException;
import de.torrino.ac.database.DbRecord;

/**
 * Utility methods to create and read EED structures.
 */
public final class EedEntryFactory
{
	/**
	 * Static constant <code>true</code> entry.
	 */
	public static final EedItemWrapper TRUE_FLAG = new EedItemWrapper(new BooleanTag((short) 1070, true));
	/**
	 * Static constant <code>false</code> entry.
	 */
	public static final EedItemWrapper FALSE_FLAG = new EedItemWrapper(new BooleanTag((short) 1070, false));

	/**
	 * Returns a simple EED entry.
	 *
	 * @param aString The string value
	 * @return The new entry
	 */
	public static EedItemWrapper stringEntry(String aString)
	{
		// Plain strings use group code 1000, the same code addString writes.
		return new EedItemWrapper(new StringValue((short) 1000, aString));
	}

	/**
	 * Returns a simple EED entry.
	 *
	 * @param value The short value
	 * @return The new entry
	 */
	public static EedItemWrapper shortEntry(int value)
	{
		// The int is narrowed to short without a range check, so 70000 is stored as 4464 (70000 −
		// 65536).
		return new EedItemWrapper(new ShortValue((short) 1070, (short) value));
	}

	/**
	 * Returns a simple EED entry.
	 *
	 * @param value The int value
	 * @return The new entry
	 */
	public static EedItemWrapper intEntry(int value)
	{
		return new EedItemWrapper(new IntValue((short) 1071, value));
	}

	/**
	 * Adds a simple string entry to a given EED list or group.
	 *
	 * @param parent  The parent entry
	 * @param aString The string value
	 */
	public static void addString(EedContainer parent, String aString)
	{
		parent.add(new EedItemWrapper(new StringValue((short) 1000, aString)));
	}

	/**
	 * Adds a layer name entry to a given EED list or group.
	 *
	 * @param parent The parent entry
	 * @param layer  The layer whose name is read
	 */
	public static void addLayerName(EedContainer parent, DbRecord layer)
	{
		// Layer references are stored by name under code 1003, not as a handle.
		parent.add(new EedItemWrapper(new StringValue((short) 1003, layer.getName())));
	}

	/**
	 * Adds a short entry to a given EED list or group.
	 *
	 * @param parent   The parent entry
	 * @param shortVal The short value
	 */
	public static void addShort(EedContainer parent, int shortVal)
	{
		// Same narrowing as shortEntry: values outside −32768..32767 wrap.
		parent.add(new EedItemWrapper(new ShortValue((short) 1070, (short) shortVal)));
	}

	/**
	 * Adds a boolean entry to a given EED list or group.
	 *
	 * @param parent  The parent entry
	 * @param boolVal The boolean value
	 */
	public static void addBool(EedContainer parent, boolean boolVal)
	{
		// The same shared flag instance is added every time, so one object may sit in many
		// containers at once.
		parent.add(boolVal ? TRUE_FLAG : FALSE_FLAG);
	}

	/**
	 * Adds a real entry to a given EED list or group.
	 *
	 * @param parent  The parent entry
	 * @param realVal The real value
	 */
	public static void addReal(EedContainer parent, double realVal)
	{
		parent.add(new EedItemWrapper(new DoubleTag((short) 1040, realVal)));
	}

	/**
	 * Adds a 2D point as two real entries to a given EED list or group.
	 *
	 * @param parent The parent entry
	 * @param point2 The point value
	 */
	public static void addPoint2(EedContainer parent, Coord2D point2)
	{
		// X is written before Y, both under 1040. readPoint2 and readVector2 expect exactly this
		// order.
		parent.add(new EedItemWrapper(new DoubleTag((short) 1040, point2.getX())));
		parent.add(new EedItemWrapper(new DoubleTag((short) 1040, point2.getY())));
	}

	/**
	 * Adds a 3D point as three coordinate entries to a given EED list or group.
	 *
	 * @param parent The parent entry
	 * @param point3 The point value
	 */
	public static void addPoint3(EedContainer parent, Coord3D point3)
	{
		// Each coordinate gets its own code: X 1010, Y 1020, Z 1030. readPoint3 and readVector3
		// check the same codes in the same order.
		parent.add(new EedItemWrapper(new DoubleTag((short) 1010, point3.getX())));
		parent.add(new EedItemWrapper(new DoubleTag((short) 1020, point3.getY())));
		parent.add(new EedItemWrapper(new DoubleTag((short) 1030, point3.getZ())));
	}

	/**
	 * Adds a 2D vector as two real entries, X before Y, the order readVector2 expects.
	 *
	 * @param parent  The parent entry
	 * @param vector2 The vector to add
	 */
	public static void addVector2(EedContainer parent, MutableVector2 vector2)
	{
		parent.add(new EedItemWrapper(new DoubleTag((short) 1040, vector2.getX())));
		parent.add(new EedItemWrapper(new DoubleTag((short) 1040, vector2.getY())));
	}

	/**
	 * Adds a 3D vector under the codes 1010, 1020 and 1030 that readVector3 checks.
	 *
	 * @param parent  The parent entry
	 * @param vector3 The vector to add
	 */
	public static void addVector3(EedContainer parent, MutableVector3D vector3)
	{
		parent.add(new EedItemWrapper(new DoubleTag((short) 1010, vector3.getX())));
		parent.add(new EedItemWrapper(new DoubleTag((short) 1020, vector3.getY())));
		parent.add(new EedItemWrapper(new DoubleTag((short) 1030, vector3.getZ())));
	}

	/**
	 * Opens a sub-list in an EED structure.
	 *
	 * @param parent The parent entry
	 * @return The created EED entry
	 */
	public static EedContainer beginGroup(EedContainer parent)
	{
		// Nothing needs closing afterwards. Callers add children to the returned list, which is
		// already attached to parent.
		EedList newEntry = new EedList();
		parent.add(newEntry);
		return newEntry;
	}

	/**
	 * Reads the "next" value as a {@code short} value.
	 *
	 * @param group The array of entries to read from
	 * @param pos   The "next" position within the array
	 * @return The read value
	 * @throws DocumentException If the next value has the wrong type
	 */
	public static short readShort(EedEntry[] group, int pos) throws DocumentException
	{
		// pos is not advanced here. Callers step by 1 per value, 2 per 2D value and 3 per 3D
		// value. A pos past the end throws ArrayIndexOutOfBoundsException.
		return group[pos].getShort(1070);
	}

	/**
	 * Reads the "next" value as an unsigned {@code short} value.
	 *
	 * @param group The array of entries to read from
	 * @param pos   The "next" position within the array
	 * @return The read value
	 * @throws DocumentException If the next value has the wrong type
	 */
	public static int readUnsignedShort(EedEntry[] group, int pos) throws DocumentException
	{
		// Masking turns the signed short into 0..65535, so a stored −1 reads as 65535.
		return group[pos].getShort(1070) & 0xFFFF;
	}

	/**
	 * Reads the "next" value as a {@code double} value.
	 *
	 * @param group The array of entries to read from
	 * @param pos   The "next" position within the array
	 * @return The read value
	 * @throws DocumentException If the next value has the wrong type
	 */
	public static double readReal(EedEntry[] group, int pos) throws DocumentException
	{
		return group[pos].getReal(1040);
	}

	/**
	 * Reads the next 2 entries as a {@link Coord2D point}.
	 *
	 * @param group The array of entries to read from
	 * @param pos   The "next" position within the array
	 * @return The read value
	 * @throws DocumentException If the next values have the wrong type
	 */
	public static MutablePoint readPoint2(EedEntry[] group, int pos) throws DocumentException
	{
		// Consumes group[pos] and group[pos + 1]. Both must carry code 1040.
		return new MutablePoint(group[pos].getReal(1040),
		                        group[pos + 1].getReal(1040));
	}

	/**
	 * Reads the next 2 entries as a 2D vector.
	 *
	 * @param group The array of entries to read from
	 * @param pos   The "next" position within the array
	 * @return The read value
	 * @throws DocumentException If the next values have the wrong type
	 */
	public static MutableVector2 readVector2(EedEntry[] group, int pos) throws DocumentException
	{
		return new MutableVector2(group[pos].getReal(1040),
		                     group[pos + 1].getReal(1040));
	}

	/**
	 * Reads the next 3 entries as a {@link Coord3D point}.
	 *
	 * @param group The array of entries to read from
	 * @param pos   The "next" position within the array
	 * @return The read value
	 * @throws DocumentException If the next values have the wrong type
	 */
	public static Point3D readPoint3(EedEntry[] group, int pos) throws DocumentException
	{
		return new Point3D(group[pos].getReal(1010),
		                        group[pos + 1].getReal(1020),
		                        group[pos + 2].getReal(1030));
	}

	/**
	 * Reads the next 3 entries as a 3D vector.
	 *
	 * @param group The array of entries to read from
	 * @param pos   The "next" position within the array
	 * @return The read value
	 * @throws DocumentException If the next values have the wrong type
	 */
	public static MutableVector3D readVector3(EedEntry[] group, int pos) throws DocumentException
	{
		return new MutableVector3D(group[pos].getReal(1010),
		                group[pos + 1].getReal(1020),
		                group[pos + 2].getReal(1030));
	}

	/**
	 * Reads the next value as a bool.
	 *
	 * @param group The array of entries to read from
	 * @param pos   The "next" position within the array
	 * @return The read value
	 * @throws DocumentException If the next values have the wrong type
	 */
	public static boolean readBool(EedEntry[] group, int pos) throws DocumentException
	{
		// Any non-zero 1070 value counts as true, not just 1.
		return readShort(group, pos) != 0;
	}

}
