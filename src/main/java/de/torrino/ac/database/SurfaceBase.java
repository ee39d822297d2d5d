/*
 * Shared base for ACIS-backed surface entities. It reads and writes the U and V surface densities
 * (group codes 71 and 72) under the AcDbSurface marker and leaves the type-specific groups to
 * writeSurfaceData. It also supplies helpers that subclasses combine while parsing. addMatrixValue
 * fills a 4x4 matrix from sixteen repeated group values. TypedPoint writes a four-value block at
 * consecutive codes. ClassRecord pairs a class id with a ClassData payload: AcisTextData for id
 * 16, which gathers group 1 lines in the parse context and parses them in readObject, and
 * BinaryData for other ids, which gathers group 310 chunks up to a byte count derived from a group
 * 90 bit count.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisExceptionBase;
import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.InvalidVersionException;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;
import unnamed.Angle;
import unnamed.EmptyArrays;
import unnamed.Matrix4;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.Resolvable;
import unnamed.TrackingWriter;

/**
 * Abstract base class for surface entities.
 */
public abstract class SurfaceBase<T extends SurfaceBase<T>> extends AcisGeometry<T> {
   /**
    * the surface density in U direction (group code 71)
    */
   private short uDensity;
   /**
    * the surface density in V direction (group code 72)
    */
   private short vDensity;

   protected SurfaceBase(Drawing drawing) {
      super(drawing);
   }

   @Override
   protected void copyFrom(CopyTarget<?> src, DatabaseSession session) {
      super.copyFrom(src, session);

      // src must be a SurfaceBase; any other CopyTarget makes this cast throw a ClassCastException
      // before any field is copied.
      SurfaceBase other = (SurfaceBase) src;
      this.uDensity = other.uDensity;
      this.vDensity = other.vDensity;
   }

   public void setUDensity(short newValue) {
      this.uDensity = newValue;
   }

   public void setVDensity(short newValue) {
      this.vDensity = newValue;
   }

   @Override
   public boolean readShort(short groupCode, short value, ParseContext reader) {
      // Only 71 and 72 are consumed here; every other short goes up the chain so the parent
      // classes still see their own codes.
      switch (groupCode) {
         case 71:
            this.uDensity = value;
            return true;
         case 72:
            this.vDensity = value;
            return true;
         default:
            return super.readShort(groupCode, value, reader);
      }
   }

   @Override
   public void writeDxf(TrackingWriter writer) {
      // Order of the output: base data first, then the AcDbSurface marker, the two densities, the
      // subclass groups from writeSurfaceData, and extended data last.
      super.writeDxf(writer);
      writer.write(100, "AcDbSurface");
      writer.write(71, uDensity);
      writer.write(72, vDensity);
      writeSurfaceData(writer);
      writeXData(writer);
   }

   /**
    * Hook for the subclass groups, called after the densities and before extended data; a subclass
    * with nothing extra implements it empty.
    */
   protected abstract void writeSurfaceData(TrackingWriter writer);

   @Override
   protected boolean needsClassEntry(DocumentVersion version) {
      return true;
   }

   @Override
   public Iterables<ObjectCapability> getCapabilities() {
      return ObjectCapability.MASK_4095;
   }

   /*
    * Helper methods related to a "matrix" of data points
    */

   protected void addMatrixValue(ParseContext reader, String key, Matrix4 coordinates, double value) {
      // One MatrixFiller is kept per owner and key in the reader's owned data, so two matrices of
      // one entity under different keys fill independently. Example: the first value for a key
      // creates the filler and sets M00, the fifth value sets M10, and a seventeenth throws.
      MatrixFiller mf = (MatrixFiller) reader.getOwnedData(this, key);
      if (mf==null) {
         mf = new MatrixFiller(coordinates);
         reader.putOwnedData(this, key, mf);
      }
      mf.addCoordinate(value);
   }

   protected void writeMatrix(TrackingWriter writer, int groupCode, Matrix4 coordinates) {
      // Every value from toArray is written under the same group code, producing the repeated-code
      // sequence that addMatrixValue consumes on reading.
      final double[] buffer = coordinates.toArray();
      for (double v : buffer) writer.write(groupCode, v);
   }

   /**
    * Extended data is only reported when experimental support is off.
    */
   @Override
   public boolean hasExtendedData() {
      return !experimentalSupport;
   }

   @Override
   public Category getCategory() {
      return experimentalSupport
            ? Category.Substantial
            : Category.Venial;
   }

   /**
    * Fills the 16 coordinates of a 4x4 matrix one after the other.
    */
   protected static class MatrixFiller implements Runnable {
      /**
       * Number of values stored so far; it also selects the cell for the next value.
       */
      private int index;
      private final Matrix4 coordinates;

      protected MatrixFiller(Matrix4 coordinates) {
         this.coordinates = coordinates;
      }

      public void addCoordinate(double value) {
         // Post-increment puts the value in the cell of the old index, row by row (0 to 3 is the
         // first row, 4 to 7 the second), so a seventeenth value reaches default and throws
         // without touching any cell.
         switch (index++) {
            case 0: coordinates.setM00(value); break;
            case 1: coordinates.setM01(value); break;
            case 2: coordinates.setM02(value); break;
            case 3: coordinates.setM03(value); break;
            case 4: coordinates.setM10(value); break;
            case 5: coordinates.setM11(value); break;
            case 6: coordinates.setM12(value); break;
            case 7: coordinates.setM13(value); break;
            case 8: coordinates.setM20(value); break;
            case 9: coordinates.setM21(value); break;
            case 10: coordinates.setM22(value); break;
            case 11: coordinates.setM23(value); break;
            case 12: coordinates.setM30(value); break;
            case 13: coordinates.setM31(value); break;
            case 14: coordinates.setM32(value); break;
            case 15: coordinates.setM33(value); break;
            default: throw new InvalidVersionException("err!TooManyMatrixCoordinates");
         }
      }

      @Override
      public void run() {
         // Both a complete matrix (16 values) and an untouched one (0) pass. A partial fill, such
         // as 9 values, raises an error that carries the count.
         if (index != 16 && index != 0) {
            throw new InvalidVersionException("err!NotEnoughMatrixCoordinates", index);
         }
      }
   }

   /**
    * Two values, each paired with an Angle; the angles start as Angle.ZERO and the values as 0.
    */
   public static class TypedPoint {
      private Angle typeA = Angle.ZERO;
      private double valueA;
      private double valueB;
      private Angle typeB = Angle.ZERO;

      public void copyFrom(TypedPoint other) {
         this.typeA = other.typeA;
         this.valueA = other.valueA;
         this.valueB = other.valueB;
         this.typeB = other.typeB;
      }

      public void setTypeA(Angle typeA) {
         this.typeA = typeA;
      }

      public void setValueA(double valueA) {
         this.valueA = valueA;
      }

      public void setValueB(double valueB) {
         this.valueB = valueB;
      }

      public void setTypeB(Angle typeB) {
         this.typeB = typeB;
      }

      /**
       * The four fields go out at consecutive codes: with startIndex 10 they are written at 10,
       * 11, 12 and 13.
       */
      public void writeTo(TrackingWriter writer, int startIndex) {
         writer.write(startIndex + 0, typeA);
         writer.write(startIndex + 1, valueA);
         writer.write(startIndex + 2, valueB);
         writer.write(startIndex + 3, typeB);
      }
   }

   ////////////////////////////////////////////////////////////////
   //
   // class data
   //

   public static class ClassRecord {
      /**
       * -1 until a class id is set; hasIndex treats every negative value as unset.
       */
      private int index = -1;
      private ClassData data;

      public void copyFrom(ClassRecord other) {
         this.index = other.index;
         // The payload is taken through Resolvable.resolveOrNull. Both ClassData implementations
         // here answer resolve() with a new instance, so the copy gets its own payload object,
         // although AcisTextData still refers to the same AcisDocument.
         this.data = Resolvable.resolveOrNull(other.data);
      }

      public int getIndex() {
         return index;
      }

      public void setIndex(int index) {
         this.index = index;
      }

      public void setData(ClassData data) {
         this.data = data;
      }

      /**
       * Stores the id and replaces any earlier payload. Id 16 selects the ACIS text form and every
       * other id, negative ones included, the binary form, so the result is never null.
       */
      ClassData createData(int index) {
         setIndex(index);
         switch (index) {
            case 16:
               data = new AcisTextData();
               break;
            default:
               data = new BinaryData();
               break;
         }

         return data;
      }

      public boolean resolve(ParseContext reader) {
         // A record without data counts as resolved. Otherwise the payload's readObject decides,
         // for example returning false when the ACIS text could not be parsed.
         return data == null || data.readObject(reader);
      }

      public void write(TrackingWriter writer, int tagId) {
         // The id goes first so that a reader can choose the payload type before the payload's own
         // groups follow.
         writer.writeInt32(tagId, index);
         if (data != null) data.writeTo(writer);
      }

      ////////////////////////////////////////////////////////////////////
      //
      // internal methods used while reading
      //

      void reset() {
         // Marks the record as unset, so hasIndex is false and the next class id is assigned to
         // this record again; the old payload is dropped.
         index = Integer.MIN_VALUE;
         data = null;
      }

      boolean hasIndex() {
         return index >= 0;
      }
   }

   /**
    * acceptsGroupCode lets the owner decide whether the next group still belongs to this payload
    * or ends it.
    */
   public interface ClassData extends ReaderNode, Resolvable<ClassData> {
      public boolean acceptsGroupCode(int code);
   }

   ////////////////////////////////////////////////////////////////
   //
   // implementation for class id 16
   //

   public static class AcisTextData implements ClassData {
      private boolean closedFlag;
      private AcisDocument acisData;

      /**
       * Create an instance
       * @param document the ACIS document
       * @param flag the flag (group code 70)
       */
      public AcisTextData(AcisDocument document, boolean flag) {
         this.acisData = document;
         this.closedFlag = flag;
      }

      private AcisTextData() {
      }

      AcisTextData(AcisTextData other) {
         acisData = other.acisData;
         closedFlag = other.closedFlag;
      }

      @Override
      public boolean acceptsGroupCode(int code) {
         switch (code) {
            case 1:
            case 70:
               return true;
            default:
               return false;
         }
      }

      @Override
      public boolean readDouble(short groupCode, double value, ParseContext reader) {
         return false;
      }

      @Override
      public boolean readShort(short groupCode, short value, ParseContext reader) {
         if (groupCode==70) {
            closedFlag = (value!=0);
         }
         return false;
      }

      @Override
      public boolean readInt(short groupCode, int value, ParseContext reader) {
         return false;
      }

      @Override
      public boolean readLong(short groupCode, long value, ParseContext reader) {
         return false;
      }

      @Override
      public boolean readString(short groupCode, String value, ParseContext reader) {
         if (groupCode==1) {
            // The lines are collected in a builder kept in the reader's general data under a fixed
            // key, not per owner, and it is created on the first line. Each line is converted with
            // AcisGeometry.convertText and ends with a newline, so readObject gets the whole
            // document as one text.
            StringBuilder sb = reader.getData("ACIS_FILE_LINE_COLLECTOR", StringBuilder.class);
            if (sb==null) {
               sb = new StringBuilder();
               reader.putData("ACIS_FILE_LINE_COLLECTOR", sb);
            }
            sb.append(AcisGeometry.convertText(value)).append("\n");
            return true;
         }
         return false;
      }

      @Override
      public boolean readBytes(short groupCode, byte[] value, ParseContext reader) {
         return false;
      }

      @Override
      public boolean readObject(ParseContext reader) {
         // The builder is taken from the reader; with no group 1 lines there is nothing to parse
         // and the result is false. A parse error is logged, also gives false and leaves acisData
         // unchanged.
         final StringBuilder sb = reader.takeData("ACIS_FILE_LINE_COLLECTOR", StringBuilder.class);
         if (sb==null) return false;

         try {
            acisData = AcisDocument.parse(sb.toString());
            return true;
         } catch (AcisExceptionBase e) {
            Debug.logException(e);
            return false;
         }
      }

      @Override
      public void collectChildren(PreparationListener listenerList) {
      }

      @Override
      public void writeTo(TrackingWriter writer) {
         // The flag comes first, then one group 1 per line of the document text. If there is no
         // document, or it cannot be turned into text, a single empty group 1 is written instead.
         writer.write(70, closedFlag);
         if (acisData!=null) {
            try {
               final String text = acisData.toText(false);
               final String[] lines = text.split("\n");
               for (String line : lines) writer.write(1, AcisGeometry.mapText(line));
            } catch (AcisExceptionBase e) {
               Debug.logException(e);
               writer.write(1, "");
            }
         } else {
            writer.write(1, "");
         }
      }

      @Override
      public ClassData resolve() {
         // The copy shares this instance's AcisDocument reference; only the holder object is new.
         return new AcisTextData(this);
      }
   }

   ////////////////////////////////////////////////////////////////
   //
   // implementation for other class ids
   //

   public static class BinaryData implements ClassData {
      /**
       * bitCount stays -1 until group 90 arrives; acceptsGroupCode uses that value to tell the bit
       * count apart from the data chunks.
       */
      private int bitCount;
      private byte[] binaryData;

      /**
       * Create an instance
       * @param bitCount the amount of bit data
       * @param binaryData the actual data
       */
      public BinaryData(int bitCount, byte[] binaryData) {
         this.bitCount = bitCount;
         // A non-empty array is cloned, so later changes by the caller do not reach this object;
         // an empty one is kept as passed.
         this.binaryData = (binaryData.length > 0)
               ? binaryData.clone()
               : binaryData;
      }

      public BinaryData(BinaryData other) {
         this.bitCount = other.bitCount;
         this.binaryData = (other.binaryData!=null)
               ? other.binaryData.clone()
               : null;
      }

      BinaryData() {
         // Start state for parsing: no bit count and no bytes yet.
         this.bitCount = -1;
         this.binaryData = null;
      }

      @Override
      public boolean acceptsGroupCode(int code) {
         // Group 90 belongs here only once, before the bit count is known, and 310 only after it.
         // A second 90 after the count is therefore refused, which ends this payload for its
         // owner.
         switch (code) {
            case 90  : return bitCount<0;
            case 310 : return bitCount >= 0;
            default  : return false;
         }
      }

      @Override
      public boolean readDouble(short groupCode, double value, ParseContext reader) {
         return false;
      }

      @Override
      public boolean readShort(short groupCode, short value, ParseContext reader) {
         return false;
      }

      @Override
      public boolean readInt(short groupCode, int value, ParseContext reader) {
         switch (groupCode) {
            case 90:
               // The byte count rounds bits up to whole bytes: 12 bits give (12+7)/8 = 2 bytes, 16
               // bits give 2 and 0 bits give 0.
               this.bitCount = value;
               // collect the bytes needed for the given number of bits
               reader.putOwnedData(this, "BIN_CLASS_DATA", new de.torrino.ac.db.FixedBinaryReader<BinaryData>(this, (value+7)/8) {
                  @Override
                  protected void onComplete(BinaryData data, byte[] buffer) {
                     // Called by the collector once the expected bytes are gathered; the collected
                     // buffer becomes binaryData.
                     data.binaryData = buffer;
                  }
               });
               return true;
            default:
               return false;
         }
      }

      @Override
      public boolean readLong(short groupCode, long value, ParseContext reader) {
         return false;
      }

      @Override
      public boolean readString(short groupCode, String value, ParseContext reader) {
         return false;
      }

      @Override
      public boolean readBytes(short groupCode, byte[] value, ParseContext reader) {
         switch (groupCode) {
            case 310:
               // Each 310 chunk goes to the collector that group 90 installed for this owner. A
               // chunk that arrives without a preceding bit count is only logged and dropped.
               final de.torrino.ac.db.BinaryDataSink sp = (de.torrino.ac.db.BinaryDataSink) reader.getOwnedData(this, "BIN_CLASS_DATA");
               if (sp==null) {
                  Debug.logMessage("Getting binary data but have no collector installed!");
               } else {
                  sp.accept(value);
               }
               break;
         }
         return false;
      }

      @Override
      public boolean readObject(ParseContext reader) {
         // reader.completeOwned runs for this owner before the null check. If no bytes arrived, an
         // empty array is used, so binaryData is not null after reading.
         reader.completeOwned(this);
         if (binaryData==null) binaryData = EmptyArrays.BYTES;
         return true;
      }

      @Override
      public void collectChildren(PreparationListener listenerList) {
         // nothing pending so far
      }

      @Override
      public void writeTo(TrackingWriter writer) {
         // Same order that reading expects: the bit count before the data, which lets
         // acceptsGroupCode route both groups.
         writer.writeInt32(90, bitCount);
         writer.write(310, binaryData);
      }

      @Override
      public ClassData resolve() {
         return new BinaryData(this);
      }
   }
}
