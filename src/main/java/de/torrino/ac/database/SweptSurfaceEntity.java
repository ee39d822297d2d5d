/*
 * The SWEPTSURFACE entity keeps two class records, profile and path, each holding a class id and a
 * payload, plus two 4x4 transforms. Reading follows group order. The AcDbSweptSurface marker
 * clears the profile record, a group 90 fills the profile first and the path next, and 91 fills
 * the path. The payload created for the id is parked in the parse context, and following groups
 * reach it until one arrives that it does not accept. Codes 40 and 41 feed the two matrices with
 * sixteen values each, and validate finally turns each record's payload into its parsed form.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import unnamed.Matrix4;
import unnamed.ParseContext;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;

/**
 * Database entity for SWEPTSURFACE.
 */
public class SweptSurfaceEntity extends AcSurface<SweptSurfaceEntity> {
   private final ClassRecord profileRecord = new ClassRecord();
   private final ClassRecord pathRecord = new ClassRecord();
   private final Matrix4 sweptCurveTransform = new Matrix4();
   private final Matrix4 sweepPathTransform = new Matrix4();

   public SweptSurfaceEntity(Drawing drawing) {
      super(drawing);
   }

   @Override
   protected void copyFrom(CopyTarget src, DatabaseSession session) {
      super.copyFrom(src, session);

      SweptSurfaceEntity other = (SweptSurfaceEntity) src;

      // The final fields stay this entity's own objects and only take over src's values; the
      // records copy their payloads through ClassRecord.copyFrom.
      profileRecord.copyFrom(other.profileRecord);
      pathRecord.copyFrom(other.pathRecord);
      sweptCurveTransform.set(other.sweptCurveTransform);
      sweepPathTransform.set(other.sweepPathTransform);
   }

   public ClassRecord getProfileRecord() {
      return profileRecord;
   }

   public ClassRecord getPathRecord() {
      return pathRecord;
   }

   public void setSweptCurveTransform(Transform transform) {
      sweptCurveTransform.set(transform);
   }

   public void setSweepPathTransform(Transform transform) {
      sweepPathTransform.set(transform);
   }

   ///////////////////////////////////////////////////////////
   //
   // reading
   //

   @Override
   public boolean readString(short groupCode, String value, ParseContext reader) {
      // The active payload, if any, gets the first look at every group. A group it does not accept
      // ends it: the payload is removed from the context, and the group is then handled here as
      // usual. Each read method below opens with the same check.
      ClassData classData = reader.getData("SWEPT_SURFACE.CLASS_DATA", ClassData.class);
      if (classData!=null) {
         if (classData.acceptsGroupCode(groupCode)) {
            return classData.readString(groupCode, value, reader);
         } else {
            reader.removeData("SWEPT_SURFACE.CLASS_DATA");
         }
      }

      switch (groupCode) {
         case 100:
            if ("AcDbSweptSurface".equals(value)) {
               // Clearing the profile id makes the next group 90 start the profile record rather
               // than the path.
               profileRecord.reset();
            }
            break;
      }
      return super.readString(groupCode, value, reader);
   }

   @Override
   public boolean readInt(short groupCode, int value, ParseContext reader) {
      ClassData classData = reader.getData("SWEPT_SURFACE.CLASS_DATA", ClassData.class);
      if (classData!=null) {
         if (classData.acceptsGroupCode(groupCode)) {
            return classData.readInt(groupCode, value, reader);
         } else {
            reader.removeData("SWEPT_SURFACE.CLASS_DATA");
         }
      }

      switch (groupCode) {
         case 90:
            ClassData data;
            // The first 90 after the marker goes to the profile, any later one to the path.
            // Example: 90=16 creates ACIS text data for the profile and its 70 and 1 groups
            // follow; the next 90 is refused by that payload, falls through to here and starts the
            // path. For an id other than 16, the 90 right after it is taken by BinaryData as its
            // bit count, because the count is still unset.
            if (profileRecord.hasIndex()) {
               // start second
               data = pathRecord.createData(value);
            } else {
               // start first
               data = profileRecord.createData(value);
            }
            if (data!=null) {
               // Parked under the shared key, so that the following groups reach this payload
               // through the check at the top of each read method.
               reader.putData("SWEPT_SURFACE.CLASS_DATA", data);
            }
            return true;

         // 91 always targets the path record, whatever state the profile record is in.
         case 91:
            // start second
            data = pathRecord.createData(value);
            if (data!=null) {
               reader.putData("SWEPT_SURFACE.CLASS_DATA", data);
            }
            return true;

         default:
            return super.readInt(groupCode, value, reader);
      }
   }

   @Override
   public boolean readDouble(short groupCode, double value, ParseContext reader) {
      ClassData classData = reader.getData("SWEPT_SURFACE.CLASS_DATA", ClassData.class);
      if (classData!=null) {
         if (classData.acceptsGroupCode(groupCode)) {
            return classData.readDouble(groupCode, value, reader);
         } else {
            reader.removeData("SWEPT_SURFACE.CLASS_DATA");
         }
      }

      switch (groupCode) {
         case 40:
            // Sixteen 40 values fill the swept-curve matrix in order. The separate keys keep its
            // count apart from the 41 sequence, so the two sequences do not disturb each other.
            addMatrixValue(reader, "SWEPT_CURVE_TRANSFORM", sweptCurveTransform, value);
            return true;

         case 41:
            addMatrixValue(reader, "SWEEP_PATH_TRANSFORM", sweepPathTransform, value);
            return true;

         default:
            return super.readDouble(groupCode, value, reader);
      }
   }

   @Override
   public boolean readShort(short groupCode, short value, ParseContext reader) {
      ClassData classData = reader.getData("SWEPT_SURFACE.CLASS_DATA", ClassData.class);
      if (classData!=null) {
         if (classData.acceptsGroupCode(groupCode)) {
            return classData.readShort(groupCode, value, reader);
         } else {
            reader.removeData("SWEPT_SURFACE.CLASS_DATA");
         }
      }

      return super.readShort(groupCode, value, reader);
   }

   @Override
   public boolean readLong(short groupCode, long value, ParseContext reader) {
      ClassData classData = reader.getData("SWEPT_SURFACE.CLASS_DATA", ClassData.class);
      if (classData!=null) {
         if (classData.acceptsGroupCode(groupCode)) {
            return classData.readLong(groupCode, value, reader);
         } else {
            reader.removeData("SWEPT_SURFACE.CLASS_DATA");
         }
      }

      return super.readLong(groupCode, value, reader);
   }

   @Override
   public boolean readBytes(short groupCode, byte[] value, ParseContext reader) {
      ClassData classData = reader.getData("SWEPT_SURFACE.CLASS_DATA", ClassData.class);
      if (classData!=null) {
         if (classData.acceptsGroupCode(groupCode)) {
            return classData.readBytes(groupCode, value, reader);
         } else {
            reader.removeData("SWEPT_SURFACE.CLASS_DATA");
         }
      }

      return super.readBytes(groupCode, value, reader);
   }

   @Override
   protected void writeSurfaceData(TrackingWriter writer) {
      // Output order is the marker, the profile id and payload under 90, the path id and payload
      // under 91, then the two matrices. On reading, 90 lands in the profile because the marker
      // has just reset that record.
      writer.write(100, "AcDbSweptSurface");
      // 90 -- the profile class ID
      profileRecord.write(writer, 90);
      // 91 -- the path class ID
      pathRecord.write(writer, 91);
      // 40 -- the 4 x 4 transformation matrix of the swept curve
      writeMatrix(writer, 40, sweptCurveTransform);
      // 41 -- the 4 x 4 transformation matrix of the sweep path
      writeMatrix(writer, 41, sweepPathTransform);
      super.writeSurfaceData(writer);
   }

   @Override
   public boolean validate(ParseContext reader) {
      // The non-short-circuit & runs all three checks even after a failure, so both records still
      // get their readObject call; the result is true only if all three succeed.
      return profileRecord.resolve(reader) & pathRecord.resolve(reader) & super.validate(reader);
   }

   @Override
   protected SweptSurfaceEntity createEmpty(Drawing drawing) {
      return new SweptSurfaceEntity(drawing);
   }

   @Override
   public void accept(EntityVisitor visitor) {
      visitor.visit(this);
   }

   @Override
   public void drawWith(Sink3D sink, Transform transform, CompletionMode completionMode, boolean inQuadrant2) {
      // not drawn
   }

   @Override
   public String getDxfName() {
      return "SWEPTSURFACE";
   }

   @Override
   public EntityContextVisitor.EntityTypeName getVisitorType() {
      return EntityContextVisitor.SWEPT_SURFACE;
   }

   @Override
   public <S> void accept(EntityContextVisitor<S> visitor, S location) {
      visitor.visit(this, location);
   }
}
