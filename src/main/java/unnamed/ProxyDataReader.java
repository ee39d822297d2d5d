/*
 * Decodes a little-endian proxy graphics buffer into Printable commands. The buffer starts with a
 * total length and a command count, followed by commands that each begin with their own byte
 * length and type code. readCommands finds a factory by type code and passes it this reader. The
 * factory reads its fields through the package-level read methods, which all advance the shared
 * position cursor, and alignment is measured from commandStart. playTo and print both go through
 * readCommands, which rewinds to offset 8, so one reader can be replayed.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.ByteEncoding;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.TextStyle;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Reads binary proxy graphics data and turns it into drawing commands.
 */
public class ProxyDataReader {

	/**
	 * Pop commands carry no data, so one shared instance serves every type-28 occurrence and
	 * prints no details.
	 */
	private static final Printable popClipCommand = new AbstractPrintable() {
		@Override
		public int getTypeCode() {
			return 28;
		}

		@Override
		public String getTypeName() {
			return "Pop Clip";
		}

		@Override
		public void writeTo(ProxyRenderer renderer) {
			renderer.popClip();
		}

		@Override
		protected void printDetails(PrintStream ps, String indent) {
		}
	};

	private static final Printable popTransformCommand = new AbstractPrintable() {
		@Override
		public int getTypeCode() {
			return 31;
		}

		@Override
		public String getTypeName() {
			return "Pop Transform";
		}

		@Override
		public void writeTo(ProxyRenderer renderer) {
			renderer.popTransform();
		}

		@Override
		protected void printDetails(PrintStream ps, String indent) {
		}
	};


	/**
	 * Maps a type code to a factory that reads the command from the reader; readCommands keeps a
	 * code with no entry as an UnknownEntity holding its raw bytes.
	 */
	private static final java.util.Map<Integer, ComposableFunction<Printable, ProxyDataReader>> commandFactories =
		new HashMap<>();

	static {
		commandFactories.put(1, Extents::new);
		commandFactories.put(Circle.typeCode, Circle::new);
		commandFactories.put(3, ThreePointCircle::new);
		commandFactories.put(CircularArc.circularArcTypeCode, CircularArc::new);
		commandFactories.put(5, ThreePointArc::new);
		commandFactories.put(6, PolylineCommand::new);
		commandFactories.put(7, Polygon::new);
		commandFactories.put(8, Mesh::new);
		commandFactories.put(9, ShellCommand::new);
		commandFactories.put(10, Text::new);
		commandFactories.put(11, TextWithFont::new);
		commandFactories.put(12, XLine::new);
		commandFactories.put(13, RayCommand::new);
		commandFactories.put(14, unnamed.AciColor::new);
		commandFactories.put(16, LayerEntity::new);
		commandFactories.put(18, LineTypeEntity::new);
		commandFactories.put(19, MarkerCommand::new);
		commandFactories.put(20, FillFlag::new);
		commandFactories.put(22, ExtendedColor::new);
		commandFactories.put(23, LineWeight::new);
		commandFactories.put(24, LineTypeScale::new);
		commandFactories.put(25, Thickness::new);
		commandFactories.put(26, PlotStyle::new);
		commandFactories.put(27, PushClipCommand::new);
		commandFactories.put(28, (r -> popClipCommand));
		commandFactories.put(29, PushTransformCommand::new);
		commandFactories.put(30, PushScalingCommand::new);
		commandFactories.put(31, (r -> popTransformCommand));
		commandFactories.put(32, PolylineWithNormal::new);
		commandFactories.put(33, LwPolyline::new);
		commandFactories.put(34, MaterialRef::new);
		commandFactories.put(35, TextureMapper::new);
		commandFactories.put(36, UnicodeText::new);
		commandFactories.put(38, UnicodeTextWithFont::new);
	}

	private final Entity<?> source;
	private final byte[] data;

	private final int length;
	private final int commandCount;

	/**
	 * Offset where the current command begins; alignPosition pads relative to this offset, not to
	 * the buffer start.
	 */
	private int commandStart;
	/**
	 * Shared cursor; each read method consumes bytes from here and moves it forward.
	 */
	private int position;
	private final Drawing document;
	private final DbRecord[] layers;
	private final TextStyle[] lineTypes;

	public ProxyDataReader(Entity<?> source, byte[] data) {

		this.source = source;
		this.data = data;

		// A buffer under 4 bytes gets length and count -1, and one under 8 gets count -1. In both
		// cases isEmpty is true and readCommands runs no iteration.
		if (data.length >= 4) {
			this.length = readInt();
			if (data.length >= 8)
				this.commandCount = readInt();
			else
				this.commandCount = -1;
		}
		else
			this.length = this.commandCount = -1;
		document = source.getDrawing();
		layers = document.getLayers();
		lineTypes = document.getLineTypes();

		position = 0;
	}

	public boolean isEmpty() {
		return commandCount <= 0;
	}



	public void readCommands(Consumer<Printable> consumer) {
		// commands start after the total length and the command count
		position = 8;
		for (int i = 0; i < commandCount; i++) {
			commandStart = position;
			int commandLength = readInt();
			// A command has to cover at least its own 8-byte length-and-type header and has to fit
			// in the rest of the buffer. Example: in a 100-byte buffer, a command at offset 40 may
			// be 8 to 60 bytes long; a length of 64 throws.
			if (commandLength < 8 || commandLength > data.length - commandStart)
				throw new UnexpectedGroupException(String.format("Invalid proxy command length %d at offset %d!", commandLength, commandStart));
			int commandType = readInt();
			int commandEnd = commandStart + commandLength;
			ComposableFunction<Printable, ProxyDataReader> factory = commandFactories.get(commandType);
			if (factory != null) {
				Printable command = factory.apply(this);
				consumer.accept(command);
				// The consumer already has the command at this point. If the factory read too
				// little, the cursor skips ahead to commandEnd; if it read past commandEnd, the
				// method throws.
				if (position != commandEnd) {
					Debug.error("Incorrect reading of proxy command %0! End mismatch: %1 != %2", command, position, commandEnd);
					if (position > commandEnd)
						throw new UnexpectedGroupException(String.format("Proxy command %s has read too far!", command));
					else
						position = commandEnd;
				}
			}
			else {
				Debug.warn("Unhandled proxy command type: %0", commandType);
				// Unknown types keep the commandLength minus 8 bytes after the header, so the
				// cursor lands exactly on commandEnd.
				byte[] buffer = new byte[commandEnd - position];
				readBytes(buffer);
				consumer.accept(new UnknownEntity(commandType, buffer));
			}
		}
	}

	public void playTo(ProxyRenderer p) {
		readCommands(c -> c.writeTo(p));
	}

	public void print(PrintStream out) {
		readCommands(c -> c.print(out, ""));
	}

	/**
	 * Reads a flag mask, then one value per segment for each flag that is set, in the fixed order
	 * color, layer, linetype, marker, visibility. This order has to match the data, or every later
	 * value is misread. Colors are 2 bytes each, so the cursor is realigned afterwards; from an
	 * aligned start, 3 colors take 6 bytes and alignment adds 2.
	 */
	void applyAttributesTo(List<? extends AttributedEdge> segments) {
		Iterables<ObjectType> flags = readFlags();
		if (flags.contains(ObjectType.Colors)) {
			for (AttributedEdge s : segments) {
				s.setColorOverride(readColor());
			}
			alignPosition();
		}
		if (flags.contains(ObjectType.Layers)) {
			for (AttributedEdge s : segments) {
				s.setLayerOverride(readLayer());
			}
			alignPosition();
		}
		if (flags.contains(ObjectType.LineTypes)) {
			for (AttributedEdge s : segments) {
				s.setLineTypeOverride(readLineType());
			}
			alignPosition();
		}
		if (flags.contains(ObjectType.Markers)) {
			for (AttributedEdge s : segments)
				s.setMarkerOverride(readInt());
		}
		if (flags.contains(ObjectType.Visibilities)) {
			for (AttributedEdge s : segments) {
				s.setVisible(readBoolean());
			}
		}
	}

	/**
	 * Same scheme for faces, in the order color, layer, marker, normal, visibility, with no
	 * linetype block.
	 */
	void applyNormalAttributesTo(List<? extends FaceBase> segments) {
		Iterables<ObjectType> flags = readFlags();
		if (flags.contains(ObjectType.Colors)) {
			for (FaceBase f : segments) {
				f.setColorOverride(readColor());
			}
			alignPosition();
		}
		if (flags.contains(ObjectType.Layers)) {
			for (FaceBase f : segments) {
				f.setLayerOverride(readLayer());
			}
			alignPosition();
		}
		if (flags.contains(ObjectType.Markers)) {
			for (FaceBase f : segments) {
				f.setMarkerOverride(readInt());
			}
		}
		if (flags.contains(ObjectType.Normals)) {
			for (FaceBase face : segments) {
				face.setNormalOverride(readVector3());
			}
		}
		if (flags.contains(ObjectType.Visibilities)) {
			for (FaceBase f : segments) {
				f.setVisible(readBoolean());
			}
		}
	}

	/**
	 * Returns null when the Orientations flag is absent; if normals are flagged, one per point is
	 * read before the orientation.
	 */
	Double applyNormalsAndOrientation(List<? extends PointBase> points) {
		Double orientation = null;
		Iterables<ObjectType> flags = readFlags();
		if (flags.contains(ObjectType.Normals)) {
			for (PointBase p : points)
				p.setNormalOverride(readVector3());
		}
		if (flags.contains(ObjectType.Orientations))
			orientation = readDouble();
		return orientation;
	}

	public Drawing getDocument() {
		return document;
	}






	/** Advances the position to the next 4-byte boundary relative to the current command start. */
	void alignPosition() {
		// Example: commandStart 16 and position 26 give an offset of 10 and a remainder of 2, so
		// position moves to 28.
		int deltaPos = position - commandStart;
		int rest = deltaPos % 4;
		if (rest != 0)
			position += (4 - rest);
	}

	void readBytes(byte[] destination) {
		System.arraycopy(data, position, destination, 0, destination.length);
		position += destination.length;
	}

	int readInt() {
		// The byte at position is the least significant one (little-endian).
		int value =
				ByteUtil.unsignedByte(data[position]) | ByteUtil.unsignedByte(data[position + 1]) << 8 | ByteUtil.unsignedByte(data[position + 2]) << 16 | ByteUtil.unsignedByte(data[position + 3]) << 24;
		position += 4;
		return value;
	}

	long readLong() {
		// Each byte is masked with 0xFF before widening, so a negative byte cannot set the high
		// bits.
		long lowPart = data[position] & 0xFF
				| ((long) (data[position + 1] & 0xFF)) << 8
				| ((long) (data[position + 2] & 0xFF)) << 16 | ((long) (data[position + 3] & 0xFF)) << 24;
		long highPart = ((long) (data[position + 4] & 0xFF)) << 32
				| ((long) (data[position + 5] & 0xFF)) << 40 | ((long) (data[position + 6] & 0xFF)) << 48
				| ((long) (data[position + 7] & 0xFF)) << 56;

		position += 8;
		return (highPart | lowPart);
	}


	boolean readBoolean() {
		return readInt() != 0;
	}

	int readUnsignedShort() {
		int value = ByteUtil.unsignedByte(data[position]) | (ByteUtil.unsignedByte(data[position + 1]) << 8);
		position += 2;
		return value;
	}

	/** Reads a little-endian double stored as two 32-bit halves. */
	double readDouble() {
		long low = readInt();
		// The low 32 bits come first in the data. Masking with 0xFFFFFFFFL keeps a negative low
		// int from sign-extending over the high half.
		return Double.longBitsToDouble(((long) readInt() << 32) | (low & 0xFFFFFFFFL));
	}

	PlanePoint readPoint2() {
		return new PlanePointImpl(readDouble(), readDouble());
	}

	Point3 readPoint3() {
		return new Point3Impl(readDouble(), readDouble(), readDouble());
	}

	Vector3D readVector3() {
		return new Vector3(readDouble(), readDouble(), readDouble());
	}

	Transform readMatrix4() {


		return new Matrix4(
				readDouble(), readDouble(), readDouble(), readDouble(),
				readDouble(), readDouble(), readDouble(), readDouble(),
				readDouble(), readDouble(), readDouble(), readDouble(),
				readDouble(), readDouble(), readDouble(), readDouble());
	}

	AciColor readColor() {
		// Colors are 2-byte values; the cast turns values above 32767 into negative shorts before
		// the lookup.
		return AciColor.ofIndexAlt((short) readUnsignedShort());
	}

	DbRecord readLayer() {
		int layerIndex = readInt();
		// A negative index means the source entity's own layer; an index past the end of the layer
		// table yields null.
		if (layerIndex < 0) return source.getLayer();
		if (layerIndex < layers.length) return layers[layerIndex];
		return null;
	}

	TextStyle readLineType() {
		int lineTypeId = readInt();
		if (lineTypeId >= 0 && lineTypeId < lineTypes.length) return lineTypes[lineTypeId];
		// Ids outside the table are special values: -2 for by-block, -1 for by-layer, and 32767
		// for the source entity's own line type; any other id yields null.
		switch (lineTypeId) {
		case -2:
			return document.getByBlockLineType();
		case -1:
			return document.getByLayerLineType();
		case 32767:
			return source.getLineType();
		default:
			return null;
		}
	}

	AciColor readColorByValue() {
		int colorValue = readInt();
		AciColor result = AciColor.fromShortcut(colorValue);

		// A value with no matching color aborts the parse instead of returning null.
		if (result == null)
			throw new UnexpectedGroupException(String.format("Cannot resolve color value 0x%08X!", colorValue));
		return result;
	}

	String readEncodedString(ByteEncoding encoding) {
		int startPos = position;
		// Scans single bytes up to the zero terminator, leaving position just past it, so length
		// excludes the terminator. Example: bytes 'A', 'B', 0 at command offset 12 give length 2
		// and position 15, then 16 after alignment.
		while (data[position++] != 0)
			;
		int length = position - startPos - 1;
		alignPosition();


		if (length == 0)
			return "";
		else
			return encoding.getDecoder().decode(data, startPos, length);
	}

	String readDefaultString() {
		return readEncodedString(source.getDrawing().getCodePage());
	}

	String readNullTerminatedString() {
		StringBuilder sb = new StringBuilder(32);
		char ch;
		// Reads 2-byte characters until a zero character; from an aligned start, a 2-character
		// string takes 6 bytes and is padded to 8.
		while ((ch = readChar()) != 0) {
			sb.append(ch);
		}
		alignPosition();
		return sb.toString();
	}

	private char readChar() {
		return (char) readUnsignedShort();
	}

	Angle readAngle() {
		return Angle.of(readDouble());
	}

	private Iterables<ObjectType> readFlags() {
		return ObjectType.fromBits(readInt());
	}
}
