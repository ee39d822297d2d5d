package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * <p>ClipboardFormat class.</p>
 */
public class ClipboardFormat {

	private final StandardClipboardFormat standardFormat;
	private final String name;

	/**
	 * <p>Constructor for ClipboardFormat.</p>
	 *
	 * @param f a {@link java.nio.ByteBuffer} object.
	 * @param wideString a boolean.
	 * @throws java.io.IOException if any.
	 */
	public ClipboardFormat(ByteBuffer f, boolean wideString) throws IOException {
		if (f.remaining() < Integer.BYTES) {
			throw new IOException("Truncated clipboard format!");
		}
		int fmt = f.getInt();
		switch (fmt) {
			case 0:
				standardFormat = null;
				name = "";
				break;
			case -2:
			case -1:
				if (f.remaining() < Integer.BYTES) {
					throw new IOException("Truncated clipboard format!");
				}
				int code = f.getInt();
				standardFormat = StandardClipboardFormat.fromCode(code);
				if (standardFormat == null) {
					throw new IOException("Undefined standard clipboard format " + code + "!");
				}
				name = null;
				break;
			default:
				if (fmt < 0 || fmt > f.remaining() / (wideString ? 2 : 1)) {
					throw new IOException("Invalid clipboard format name length " + fmt + "!");
				}
				standardFormat = null;
				if (wideString) {
					char[] chars = new char[fmt];
					for (int i = 0; i < fmt; i++) {
						chars[i] = f.getChar();
					}
					name = (chars[chars.length - 1] == '\u0000') ? new String(chars, 0, chars.length - 1) : new String(chars);
				} else {
					byte[] bytes = new byte[fmt];
					f.get(bytes);
					name = (bytes[bytes.length - 1] == 0) ? new String(bytes, 0, bytes.length - 1, "ISO8859-1") : new String(bytes, "ISO8859-1");
				}
				break;
		}
	}

	/**
	 * <p>isPresent.</p>
	 *
	 * @return a boolean.
	 */
	public boolean isPresent() {
		return standardFormat != null || (name != null && !name.isEmpty());
	}

	/**
	 * <p>getStandardFormat.</p>
	 *
	 * @return a {@link unnamed.ClipboardFormat.StandardClipboardFormat} object.
	 */
	public StandardClipboardFormat getStandardFormat() {
		return standardFormat;
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		return name != null ? name : String.format("[%s]", standardFormat);
	}

	/** Predefined clipboard formats. */
	public enum StandardClipboardFormat {

		BitMap(2),
		MetaFilePict(3),
		DeviceIndependentBitMap(8),
		EnhancedMetaFile(14);

		private final int code;

		StandardClipboardFormat(int code) {
			this.code = code;
		}

		/**
		 * <p>fromCode.</p>
		 *
		 * @param code a int.
		 * @return a {@link unnamed.ClipboardFormat.StandardClipboardFormat} object.
		 */
		public static StandardClipboardFormat fromCode(int code) {
			switch (code) {
				case 2:
					return BitMap;
				case 3:
					return MetaFilePict;
				case 8:
					return DeviceIndependentBitMap;
				case 14:
					return EnhancedMetaFile;
				default:
					return null;
			}
		}

	};

}
