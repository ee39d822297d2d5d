/*
 * Reads and writes the THUMBNAILIMAGE section, where group 90 declares the byte count and repeated
 * 310 groups carry the image data. readSection appends that data into a growable buffer until
 * ENDSEC. finish then trims the buffer to the bytes actually received. writeTo emits the section
 * only when data exists, writing the buffer length in group 90 followed by the bytes, so finish
 * must run after reading for that length to match the data.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import unnamed.SectionReader;
import unnamed.TrackingWriter;

public class ThumbnailImage extends Section {
  private static final boolean DEBUG_ENABLED = de.torrino.util.ImageUtils.getBooleanOption("dxf.thumbnail.debug", false);
  private byte[] thumbnailBytes;
  /**
   * dataLength counts the bytes filled so far; declaredLength is the group 90 size and stays -1
   * until a valid one is read.
   */
  private int dataLength = 0;
  private int declaredLength = -1;

  ThumbnailImage(de.torrino.cad.Drawing doc)
  {
    super(doc, "THUMBNAILIMAGE");
  }


  @Override
  void finish()
  {
    super.finish();
    // Trims the buffer to the filled bytes: a 1000-byte buffer holding 640 bytes becomes 640 long.
    // A null buffer is left alone.
    if (thumbnailBytes != null && dataLength < thumbnailBytes.length)
    {
      byte[] b2 = new byte[dataLength];
      System.arraycopy(thumbnailBytes, 0, b2, 0, dataLength);
      thumbnailBytes = b2;
    }
  }

  @Override
  void readSection(SectionReader reader) throws de.torrino.cad.ReadException
  {
    while (true)
    {
      unnamed.Tag group = reader.readTag();
      switch (group.getGroupCode())
      {
        case 0:
          // Any group 0 other than ENDSEC aborts reading with an error.
          if ("ENDSEC".equals(group.getString()))
          {
            return;
          }
          else
          {
            throw new de.torrino.cad.ReadException("err!InThumbNailImage", group.getString(), reader.getLineNumber());
          }

        case 90:
          // Only the first group 90 seen before any data counts; negative sizes and late ones are
          // logged and ignored.
          if (thumbnailBytes == null && declaredLength < 0)
          {
            int size = group.getInt();
            if (size >= 0)
            {
              declaredLength = size;
            }
            else
            {
              Debug.debug("Invalid size in group 90 in THUMBNAILIMAGE line %0!",
                      String.valueOf(reader.getLineNumber()));
            }
          }
          else
          {
            Debug.debug("Group 90 appearing too late in THUMBNAILIMAGE line %0!",
                    String.valueOf(reader.getLineNumber()));
          }
          break;
        case 310:
          byte[] b = group.getBytes();
          // The first data group sizes the buffer: twice the chunk length without a declared size,
          // otherwise the smaller of declared size and chunk, so declared 500 with a 128-byte
          // chunk gives 128.
          if (thumbnailBytes == null)
          {
            if (declaredLength < 0)
            {
              Debug.debug("Missing group 90 in THUMBNAILIMAGE line %0!", String.valueOf(reader.getLineNumber()));
              thumbnailBytes = new byte[2 * b.length];
            }
            else
            {
              thumbnailBytes = new byte[Math.min(declaredLength, b.length)];
            }
          }
          // Within the declared size the buffer doubles, but stays at least the needed length and
          // at most declaredLength; 128 filled plus 128 new with 500 declared gives min(500,
          // max(256, 256)) = 256. Beyond the declared size it grows to twice the larger of its
          // length and the chunk.
          if (dataLength + b.length > thumbnailBytes.length)
          {
            final int needed = dataLength + b.length;
            final int capacity;
            if (declaredLength >= needed)
            {
              capacity = Math.min(declaredLength, Math.max(needed, 2 * thumbnailBytes.length));
            }
            else
            {
              Debug.debug("Byte array too short in THUMBNAILIMAGE line %0!", String.valueOf(reader.getLineNumber()));
              capacity = 2 * Math.max(thumbnailBytes.length, b.length);
            }
            byte[] b2 = new byte[capacity];
            System.arraycopy(thumbnailBytes, 0, b2, 0, dataLength);
            thumbnailBytes = b2;
          }
          System.arraycopy(b, 0, thumbnailBytes, dataLength, b.length);
          dataLength += b.length;
          break;

        default:
          // Unknown groups are logged and skipped.
          Debug.debug("Unexpected group with code %0 in THUMBNAILIMAGE line %1",
                  String.valueOf(group.getGroupCode()),
                  String.valueOf(reader.getLineNumber()));
      }
    }
  }

  @Override
  public void writeTo(TrackingWriter t)
  {
    // Nothing is written when no data was read.
    if (thumbnailBytes != null)
    {
      writeHeader(t);

      t.writeInt(90, thumbnailBytes.length);
      t.writeBytes(310, thumbnailBytes);

      writeEnd(t);
    }
  }
}
