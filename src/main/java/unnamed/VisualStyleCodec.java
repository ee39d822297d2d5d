/*
 * Reads a VISUALSTYLE object into a VisualStyle. readFields reads the name and shade mode, then
 * fixes a format version: it is read from the stream when hasBlockFlag is true, and is 1
 * otherwise. Versions 0 and 1 read the basic property list with no per-property state. Versions 2
 * and 3 read the extended list through a LegacyStyleValueReader and store a state short after each
 * value, and version 3 then reads the display-effect list the same way. Each property's handler
 * chooses which PropertySource method, and so which stream read, it uses.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.VisualStyle;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;
import java.util.Map;

class VisualStyleCodec extends DxfObjectReaderBase<VisualStyle> {
    /**
     * Properties in order as they are found in the DWG stream
     */
    private final static VisualStyle.Property basicStyleProps[] = {
            VisualStyle.Property.FaceLightingModel,
            VisualStyle.Property.FaceLightingQuality,
            VisualStyle.Property.FaceColorMode,
            VisualStyle.Property.FaceOpacityLevel,
            VisualStyle.Property.FaceSpecularLevel,
            VisualStyle.Property.FaceMonoColor,
            VisualStyle.Property.FaceShadingModifiers,
            VisualStyle.Property.EdgeStyleModel,
            VisualStyle.Property.EdgeDisplayFlags,
            VisualStyle.Property.EdgeIntersectionColor,
            VisualStyle.Property.EdgeObscuredColor,
            VisualStyle.Property.EdgeObscuredLineType,
            VisualStyle.Property.EdgeCreaseAngle,
            VisualStyle.Property.EdgeModifierFlags,
            VisualStyle.Property.EdgeColor,
            VisualStyle.Property.EdgeOpacityLevel,
            VisualStyle.Property.EdgeWidth,
            VisualStyle.Property.EdgeOverhang,
            VisualStyle.Property.EdgeJitterQuantity,
            VisualStyle.Property.EdgeSilhouetteColor,
            VisualStyle.Property.EdgeSilhouetteWidth,
            VisualStyle.Property.EdgeHaloGap,
            VisualStyle.Property.EdgeNumIsoLines,
            VisualStyle.Property.EdgeHidePrecision,
            VisualStyle.Property.EdgeStyleApplication,
            VisualStyle.Property.EdgeIntersectionLineType,
            VisualStyle.Property.DisplayFlags,
            VisualStyle.Property.DisplayBrightness,
            VisualStyle.Property.DisplayShadowFlags
    };

    /**
     * Properties in order as they are found in the DWG stream
     */
    private final static VisualStyle.Property extendedStyleProps[] = {
            VisualStyle.Property.FaceLightingModel,
            VisualStyle.Property.FaceLightingQuality,
            VisualStyle.Property.FaceColorMode,
            VisualStyle.Property.FaceShadingModifiers,
            VisualStyle.Property.FaceOpacityLevel,
            VisualStyle.Property.FaceSpecularLevel,
            VisualStyle.Property.FaceMonoColor,
            VisualStyle.Property.EdgeStyleModel,
            VisualStyle.Property.EdgeDisplayFlags,
            VisualStyle.Property.EdgeIntersectionColor,
            VisualStyle.Property.EdgeObscuredColor,
            VisualStyle.Property.EdgeObscuredLineType,
            VisualStyle.Property.EdgeIntersectionLineType,
            VisualStyle.Property.EdgeCreaseAngle,
            VisualStyle.Property.EdgeModifierFlags,
            VisualStyle.Property.EdgeColor,
            VisualStyle.Property.EdgeOpacityLevel,
            VisualStyle.Property.EdgeWidth,
            VisualStyle.Property.EdgeOverhang,
            VisualStyle.Property.EdgeJitterQuantity,
            VisualStyle.Property.EdgeSilhouetteColor,
            VisualStyle.Property.EdgeSilhouetteWidth,
            VisualStyle.Property.EdgeHaloGap,
            VisualStyle.Property.EdgeNumIsoLines,
            VisualStyle.Property.EdgeHidePrecision,
            VisualStyle.Property.DisplayFlags,
            VisualStyle.Property.DisplayBrightness,
            VisualStyle.Property.DisplayShadowFlags
    };

    /**
     * Display-effect properties are read only for version 3, after the use flag. Array order is
     * stream order, so inserting, removing or reordering an entry shifts every later value.
     */
    private final static VisualStyle.Property displayEffectProps[] = {
            VisualStyle.Property.DisplayUseDrawOrder,
            VisualStyle.Property.DisplayViewportTransparency,
            VisualStyle.Property.DisplayLighting,
            VisualStyle.Property.DisplayPosterizeEffect,
            VisualStyle.Property.DisplayMonochromeEffect,
            VisualStyle.Property.DisplayBlurEffect,
            VisualStyle.Property.DisplayPencilEffect,
            VisualStyle.Property.DisplayBloomEffect,
            VisualStyle.Property.DisplayPastelEffect,
            VisualStyle.Property.DisplayBlurAmount,
            VisualStyle.Property.DisplayPencilAngle,
            VisualStyle.Property.DisplayPencilScale,
            VisualStyle.Property.DisplayPencilPattern,
            VisualStyle.Property.DisplayPencilColor,
            VisualStyle.Property.DisplayBloomThreshold,
            VisualStyle.Property.DisplayBloomRadius,
            VisualStyle.Property.DisplayTintColor,
            VisualStyle.Property.FaceAdjustment,
            VisualStyle.Property.DisplayPostContrast,
            VisualStyle.Property.DisplayPostBrightness,
            VisualStyle.Property.DisplayPostPower,
            VisualStyle.Property.DisplayTintEffect,
            VisualStyle.Property.DisplayBloomIntensity,
            VisualStyle.Property.DisplayColor,
            VisualStyle.Property.DisplayTransparency,
            VisualStyle.Property.EdgeWiggleQuantity,
            VisualStyle.Property.EdgeTexturePath,
            VisualStyle.Property.DisplayDepthOfField,
            VisualStyle.Property.DisplayFocusDistance,
            VisualStyle.Property.DisplayFocusWidth
    };

    @Override
    protected VisualStyle createObject(final DwgReader reader) {
        // The instance comes from a reader factory method rather than a constructor taking the
        // document.
        return reader.newVisualStyle();
    }

    @Override
    protected void readFields(final DwgReader reader, final ReadContext c, final VisualStyle n) throws IOException {
        n.rename(reader.readStringB());
        // The new object's current shade mode serves as the fallback when the stream code is not
        // recognised.
        n.setShadeMode(ShadeMode.fromCode(reader.readInt(), n.getShadeMode()));

        // With the block flag, version and use flag are read here. Without it, the properties
        // have the basic layout of version 1, and the use flag is read later.
        if (reader.hasBlockFlag()) {
            n.setVersion(reader.readRawShort());
            n.setUseFlag(reader.readBit());
        }
        else {
            // Version 1 sends the switch below to the basic property layout.
            n.setVersion((short) 1);
        }

        // The version is read back from the style, so the switch sees either the stream value or
        // the default of 1.
        final short version = n.getVersion();

        switch (version) {
            case 0:
            case 1:
                // properties are given in the order listed above, so we can just iterate
                final VisualStyle.PropertySource valueReader = new StyleValueReader(reader);
				// For versions 0 and 1 no state short follows each value, and getPropertyValues is
				// left untouched.
				for (final VisualStyle.Property property : basicStyleProps) {
					property.getHandler().readFrom(n, valueReader);
				}
                break;
            case 2:
            case 3:
                // The extended order differs from the basic one: FaceShadingModifiers and
                // EdgeIntersectionLineType come earlier and EdgeStyleApplication is absent. The
                // legacy source reads its short fields as full ints.
                readStyleProperties(new LegacyStyleValueReader(reader), reader, extendedStyleProps, n);
                break;
            default:
                // Any other version, for example 4, stops reading because the field layout is
                // unknown.
                throw new IOException(String.format("Unsupported format version %d for VISUALSTYLE!", version));
        }

        // The scalar double is present only in V2007 documents and sits between the property list
        // and the use flag.
        if (DocumentVersion.V2007.equals(reader.getVersion())) {
            n.setScalar(reader.readDouble());
        }

        // Together with the branch above, this reads exactly one use flag bit per object, either
        // before the properties or here.
        if (!reader.hasBlockFlag()) {
            n.setUseFlag(reader.readBit());
        }

        // Version 3 alone appends the display-effect properties, after the scalar and the use
        // flag.
        if (version == 3) {
            readStyleProperties(new LegacyStyleValueReader(reader), reader, displayEffectProps, n);
        }
    }

    /**
     * Reads styled properties
     *
     * @param source     the value source
     * @param reader     the Dwg reader
     * @param properties the properties to read
     * @param style      the style to assign to
     */
    private static void readStyleProperties(final VisualStyle.PropertySource source, final DwgReader reader, final VisualStyle.Property[] properties, final VisualStyle style) {
        // The map is taken from the style and written in place, so for version 3 the
        // display-effect states are added to those already stored for the extended list.
        final Map<VisualStyle.Property, PropertyState> values = style.getPropertyValues();
        for (VisualStyle.Property property : properties) {
            property.getHandler().readFrom(style, source);
            // Each property value is followed by a raw short state code, and an unrecognised code
            // falls back to PropertyState.Set.
            values.put(property, PropertyState.fromCode(reader.readRawShort(), PropertyState.Set));
        }
    }

    @Override
    public String getClassName() {
        return "AcDbVisualStyle";
    }

    @Override
    public Integer getTypeCode() {
        // This object type has no fixed numeric type code, so null is returned.
        return null;
    }

    @Override
    public String getDxfName() {
        return "VISUALSTYLE";
    }

    /**
     * The value source for versions 2 and 3 replaces both short reads with readInt narrowed to
     * short, so values above 32767 wrap; for example 40000 becomes -25536.
     */
    private static class LegacyStyleValueReader extends StyleValueReader {
        public LegacyStyleValueReader(final DwgReader reader) {
            super(reader);
        }

        @Override
        public short getShortCode() {
            return (short) getIntValue();
        }

        @Override
        public short getShortValue() {
            return (short) super.getIntValue();
        }
    }

    /**
     * Adapts DwgReader to VisualStyle.PropertySource. Each method performs one read, so the number
     * and order of calls made by the property handlers decide how far the stream advances.
     */
    private static class StyleValueReader implements VisualStyle.PropertySource {
        private final DwgReader reader;

        public StyleValueReader(final DwgReader reader) {
            this.reader = reader;
        }

        @Override
        public boolean isFlag() {
            return reader.readBit();
        }

        @Override
        public short getShortCode() {
            // A short code occupies a single raw char in the stream, widened to short.
            return (short) reader.readRawChar();
        }

        @Override
        public int getIntValue() {
            return reader.readInt();
        }

        @Override
        public double getDoubleValue() {
            return reader.readDouble();
        }

        @Override
        public AciColor getColorValue() {
            // Colour values are read with readTextStringA, which yields an AciColor.
            return reader.readTextStringA();
        }

        @Override
        public String getStringValue() {
            return reader.readStringB();
        }

        @Override
        public short getShortValue() {
            return reader.readRawShort();
        }
    }
}
