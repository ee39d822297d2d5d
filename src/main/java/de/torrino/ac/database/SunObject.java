package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import java.util.function.Consumer;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.util.Iterables;
import unnamed.JulianDate;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * The SUN object within a database.
 */
public class SunObject extends DxfObject<SunObject> {
   /**
    * the format version of the sun object (group code 90)
    */
   private int formatVersion;

   /**
    * whether the sun is enabled (group code 290)
    */
   private boolean enabled;

   /**
    * the color index of the sun (group code 63)
    */
   private short colorIndex = 7;

   /**
    * the 24 bit color of the sun (group code 421)
    */
   private int trueColor = 0x00FFFFFF;

   /**
    * the intensity of the sun (group code 40)
    * The default intensity is 1.
    */
   private double intensity = 1.0;

   /**
    * true if the sun casts shadows (group code 291).
    */
   private boolean castsShadows;

   /**
    * the solar view date, in Julian Days (group code 91).
    */
   private int julianDay;

   /**
    * the time of day of the solar view date (group code 92).
    */
   private int millisecond;

   /**
    * <code>true</code> if daylight saving. (group code 292).
    */
   private boolean daylightSaving;

   /**
    * the sun's shadow tracing algorithm (group code 70).
    */
   private ShadowAlgorithm shadowType = ShadowAlgorithm.RayTracedShadows;

   /**
    * the shadow map size, in pixel (group code 71)
    */
   private int shadowMapSize = 256;

   /**
    * the softness of the sun's shadow (group code 280)
    */
   private short shadowSoftness = 1;

   /**
    * Fields not set by a reader start as: color index 7, true color 0x00FFFFFF, intensity 1,
    * ray-traced shadows, map size 256, softness 1. All other fields start at zero or false.
    */
   public SunObject(Drawing drawing) {
      super(drawing);
   }

   @Override
   protected void copyFrom(CopyTarget<?> src, DatabaseSession session) {
      super.copyFrom(src, session);

      // This cast assumes src is a SunObject. Any other type throws ClassCastException.
      SunObject other = (SunObject) src;

      this.formatVersion = other.formatVersion;
      this.enabled = other.enabled;
      this.colorIndex = other.colorIndex;
      this.trueColor = other.trueColor;
      this.intensity = other.intensity;
      this.castsShadows = other.castsShadows;
      this.julianDay = other.julianDay;
      this.millisecond = other.millisecond;
      this.daylightSaving = other.daylightSaving;
      this.shadowType = other.shadowType;
      this.shadowMapSize = other.shadowMapSize;
      this.shadowSoftness = other.shadowSoftness;
   }

   @Override
   protected SunObject createEmpty(Drawing drawing) {
      return new SunObject(drawing);
   }

   @Override
   protected boolean needsClassEntry(DocumentVersion version) {
      return true;
   }

   @Override
   public String getAppName(DocumentVersion version) {
      return "SCENEOE";
   }

   @Override
   public Iterables<ObjectCapability> getCapabilities() {
      return ObjectCapability.ERASE_CLONE_PROXY;
   }

   ///////////////////////////////////////////////////////////////
   //
   // structure reader
   //

   @Override
   public boolean readDouble(short code, double value, ParseContext reader) {
      switch (code) {
         case 40:
            this.intensity = value;
            return true;
         default:
            return super.readDouble(code, value, reader);
      }
   }

   @Override
   public boolean readShort(short code, short value, ParseContext reader) {
      switch (code) {
         case 63:
            this.colorIndex = value;
            return true;
         case 70:
            // The index read here and the ordinal that writeDxf writes under code 70 must match.
            // Reordering the ShadowAlgorithm constants changes how existing files are read and
            // written.
            this.shadowType = ShadowAlgorithm.fromIndex(value, this.shadowType);
            return true;
         case 71:
            // Code 71 arrives as a short, so a value read from a file fits in a short. The setter
            // and the writer both accept an int.
            this.shadowMapSize = value;
            return true;
         case 280:
            this.shadowSoftness = value;
            return true;
         case 290:
            // Codes 290, 291 and 292 count any nonzero value as true.
            this.enabled = value != 0;
            return true;
         case 291:
            this.castsShadows = value != 0;
            return true;
         case 292:
            this.daylightSaving = value != 0;
            return true;
         default:
            return super.readShort(code, value, reader);
      }
   }

   @Override
   public boolean readInt(short code, int value, ParseContext reader) {
      switch (code) {
         case 90:
            this.formatVersion = value;
            return true;
         case 91:
            this.julianDay = value;
            return true;
         case 92:
            this.millisecond = value;
            return true;
         case 421:
            // The whole int is stored as is. No masking to 24 bits happens here.
            this.trueColor = value;
            return true;
         default:
            return super.readInt(code, value, reader);
      }
   }

   ///////////////////////////////////////////////////////////////
   //
   // Visitor Pattern
   //

   @Override
   public void accept(DbVisitor visitor) {
      visitor.visit(this);
   }

   ///////////////////////////////////////////////////////////////
   //
   // accessors
   //

   public void setFormatVersion(int formatVersion) {
      this.formatVersion = formatVersion;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public AciColor getColor() {
      // The color is built from both the index and the true color. Both fields must stay in step
      // with each other.
      return AciColor.of(colorIndex, trueColor, 0, null);
   }

   public void setColor(AciColor color) {
      // Both parts are stored so that getColor can rebuild the same color.
      this.colorIndex = color.getShortIndex();
      this.trueColor = color.toArgbDefault(PropertyKey.DEFAULT::colorAt) & 0x00FFFFFF;
   }

   public void setIntensity(double intensity) {
      this.intensity = intensity;
   }

   public void setCastsShadows(boolean castsShadows) {
      this.castsShadows = castsShadows;
   }

   public void setJulianDay(int julianDay) {
      this.julianDay = julianDay;
   }

   public void setMillisecond(int millisecond) {
      this.millisecond = millisecond;
   }

   public void setDaylightSaving(boolean daylightSaving) {
      this.daylightSaving = daylightSaving;
   }

   public ShadowAlgorithm getShadowType() {
      return shadowType;
   }

   public void setShadowType(ShadowAlgorithm shadowType) {
      this.shadowType = shadowType;
   }

   public void setShadowMapSize(int shadowMapSize) {
      this.shadowMapSize = shadowMapSize;
   }

   public void setShadowSoftness(short shadowSoftness) {
      this.shadowSoftness = shadowSoftness;
   }

   ///////////////////////////////////////////////////////////////
   //
   // data description
   //

   @Override
   public String getTypeName() {
      return "SUN";
   }

   @Override
   public Category getCategory() {
      return Category.Venial;
   }

   @Override
   public Iterables<EntityType> getDisplayFlags() {
      return EntityType.all;
   }

   ///////////////////////////////////////////////////////////////
   //
   // DXF Writer
   //

   @Override
   public String getClassName() {
      return "AcDbSun";
   }

   @Override
   public void writeDxf(TrackingWriter writer) {
      // The base data and subclass marker come first. The sun codes follow in a fixed order, and
      // writeData closes the record.
      writeWithSubclassMarker(writer, true);

      // 90 -- format version of the sun object
      writer.writeInt32(90, formatVersion);

      // 290 -- whether the sun is enabled
      writer.write(290, enabled);

      // 63 -- the color index of the sun
      writer.write(63, colorIndex);

      // 421 -- the 24 bit color of the sun
      writer.writeInt32(421, trueColor);

      // 40 -- the intensity of the sun
      writer.write(40, intensity);

      // 291 -- true if the sun casts shadows.
      writer.write(291, castsShadows);

      // 91 -- the solar view date, in Julian Days
      writer.writeInt32(91, julianDay);

      // 92 -- the time of day of the solar view date
      writer.writeInt32(92, millisecond);

      // 292 -- <code>true</code> if daylight saving.
      writer.write(292, daylightSaving);

      // 70 -- the sun's shadow tracing algorithm
      writer.write(70, shadowType.ordinal());

      // 71 -- the shadow map size, in pixel
      writer.write(71, shadowMapSize);

      // 280 -- the softness of the sun's shadow
      writer.write(280, shadowSoftness);

      writeData(writer);
   }

   ///////////////////////////////////////////////////////////////
   //
   // Export properties
   //

   @Override
   public void collectProperties(Consumer<Property> collector) {
      super.collectProperties(collector);

      collector.accept(PropertyFactory.createCoded("AcSun:formatVersion", formatVersion, 90));
      collector.accept(PropertyFactory.createBooleanCoded("AcSun:enabled", enabled, 290));
      collector.accept(PropertyFactory.createCoded("AcSun:color", getColor(), 63, 421));
      collector.accept(PropertyFactory.createCoded("AcSun:intensity", intensity, 40));
      collector.accept(PropertyFactory.createBooleanCoded("AcSun:castsShadows", castsShadows, 291));
      // The date property combines codes 91 and 92. The millisecond value is the time within the
      // Julian day.
      collector.accept(PropertyFactory.createCoded("AcSun:date", JulianDate.fromJulianDay(julianDay, millisecond), 91, 92));
      collector.accept(PropertyFactory.createBooleanCoded("AcSun:daylightSaving", daylightSaving, 292));
      collector.accept(PropertyFactory.createCoded("AcSun:shadowType", shadowType, 70));
      collector.accept(PropertyFactory.createCoded("AcSun:shadowMapSize", shadowMapSize, 71));
      collector.accept(PropertyFactory.createCoded("AcSun:shadowSoftness", shadowSoftness, 280));
   }

   @Override
   public SunObject createFromDocument(Drawing document) {
      return null;
   }
}
