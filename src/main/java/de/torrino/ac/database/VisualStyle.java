/*
 * Holds one visual style record of a drawing database and converts it to and from a stream of
 * group-code tags. Each Property constant pairs one face, edge or display setting with a handler
 * that reads tags into that setting and produces tags from it, so reading and writing share one
 * table. In format version 1 each tag finds its property by group code through a lookup map. In
 * versions 2 and 3 a counter kept in the parse context walks a fixed property list, and each 176
 * state tag advances it. The version comes from the drawing, a 177 tag can replace it while
 * reading, and writing picks the list and tag codes from it.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import unnamed.Angle;
import unnamed.BooleanTag;
import unnamed.ColorMode;
import unnamed.Counter;
import unnamed.DoubleTag;
import unnamed.EmptyArrays;
import unnamed.IntValue;
import unnamed.JitterQuantity;
import unnamed.LightingModel;
import unnamed.LightingQuality;
import unnamed.ModifierFlags;
import unnamed.ParseContext;
import unnamed.PlainCounter;
import unnamed.PropertyState;
import unnamed.ShadeMode;
import unnamed.ShadingModifiers;
import unnamed.ShadowFlags;
import unnamed.ShortValue;
import unnamed.StringValue;
import unnamed.StyleApplication;
import unnamed.Tag;
import unnamed.TrackingWriter;
import unnamed.WiggleQuantity;

/**
 * The acad object <em>VisualStyle</em>.
 */
public class VisualStyle extends NamedDbObject {
    /**
     * The capabilities that define this object type.
     */
    static final Iterables<ObjectCapability> DEFINITION_TYPE = ObjectCapability.MASK_4095;

    /**
     * Record format version. The constructor sets 1, 2 or 3, and a 177 tag replaces it on read,
     * with values below 1 raised to 1. It chooses how incoming tags are routed, which list
     * writeData emits, and whether handlers use shared or own codes.
     */
    private short version;
    /**
     * Starts as Wireframe3D. The first 70 tag read replaces it, and writeData writes its ordinal
     * back as the first 70 tag.
     */
    private ShadeMode shadeMode;
    private final FaceSettings faceSettings;
    private final EdgeSettings edgeSettings;
    private final DisplaySettings displaySettings;
    /**
     * Read from tag 291, where any non-zero value means true, and written as a boolean 291 tag.
     */
    private boolean useFlag;
    /**
     * Read from tag 45 only in format version 1. Written as tag 45 only for documents older than
     * 2007.
     */
    private double scalar;
    /**
     * Per-property state. The constructor fills it with Set for every constant. In versions 2 and
     * 3 each 176 tag overwrites the entry the counter points at, and writeData emits the entry's
     * ordinal after that property's value tags.
     */
    private final Map<Property, PropertyState> propertyValues = new EnumMap<Property, PropertyState>(Property.class);

    /**
     * Lets setColorValue read the current color before replacing it, so a true color keeps its
     * index part when a tag brings only a new RGB value.
     */
    interface ColorAccessor {
        void setColor(VisualStyle vs, AciColor color);
        AciColor getColor(VisualStyle vs);
    }

    /**
     * Typed value source for PropertyBase.readFrom, an input path separate from group-code tags.
     * Each handler calls only the getter that matches its own value type.
     */
    public interface PropertySource {

        boolean isFlag();

        short getShortCode();

        short getShortValue();

        int getIntValue();

        double getDoubleValue();

        AciColor getColorValue();

        String getStringValue();

    }

    /**
     * Binds one setting of a VisualStyle to tags. getCodes feeds the version 1 lookup map,
     * applyCode consumes one tag, toCodes produces the tags to write, and readFrom takes the value
     * from a PropertySource instead.
     */
    public static abstract class PropertyBase {

        protected PropertyBase() {
        }

        /**
         * Own group codes, entered into the lookup map that routes version 1 tags. An empty array
         * keeps a handler out of that map, so it can be reached only through the ordered property
         * lists.
         */
        public abstract short[] getCodes();

        /**
         * Returns true only if the tag's group code is one this handler accepts; in that case the
         * setting has already been updated. On false the readers pass the tag on to the
         * superclass.
         */
        public abstract boolean applyCode(VisualStyle vs, Tag code);

        /**
         * With std true, handlers that have their own codes switch to the shared codes 40, 62, 90,
         * 290 and 420. With std false they write under their own codes. Handlers without own codes
         * always use the shared ones.
         */
        public abstract Tag[] toCodes(VisualStyle vs, boolean std);

        public void writeTo(TrackingWriter t, VisualStyle vs) {
            // Shared codes start at version 3, so styles of version 0, 1 or 2 write each property
            // under its own code. For example, FaceLightingModel writes short 71 in version 2 and
            // int 90 in version 3.
            Tag[] codes = toCodes(vs, vs.version >= 3);
            for (Tag code : codes) {
                t.writeGroupCode(code);
            }
        }

        public abstract void readFrom(VisualStyle vs, PropertySource src);
    }

    /**
     * Each constant wraps one stateless anonymous handler that reads and writes a single setting.
     * Enumerated settings travel as their ordinal and are rebuilt through fromCode, which also
     * receives the current value. Flag sets travel as the integer of their bit set and are rebuilt
     * from that mask.
     */
    @SuppressWarnings({"UnusedDeclaration"})
    public enum Property {

        FaceLightingModel(new ShortProperty(71) {
            protected void setValue(VisualStyle vs, short value) {
                vs.faceSettings.setLightingModel(LightingModel.fromCode(value, vs.faceSettings.getLightingModel()));
            }

            protected short getValue(VisualStyle vs) {
                return (short) vs.faceSettings.getLightingModel().ordinal();
            }
        }),
        FaceLightingQuality(new ShortProperty(72) {
            protected void setValue(VisualStyle vs, short value) {
                vs.faceSettings.setLightingQuality(LightingQuality.fromCode(value, vs.faceSettings.getLightingQuality()));
            }

            protected short getValue(VisualStyle vs) {
                return (short) vs.faceSettings.getLightingQuality().ordinal();
            }
        }),
        FaceColorMode(new ShortProperty(73) {
            protected void setValue(VisualStyle vs, short value) {
                vs.faceSettings.setColorMode(ColorMode.fromCode(value, vs.faceSettings.getColorMode()));
            }

            protected short getValue(VisualStyle vs) {
                return (short) vs.faceSettings.getColorMode().ordinal();
            }
        }),
        FaceShadingModifiers(new ExtendedIntProperty(90) {
            protected void setValue(VisualStyle vs, int value) {
                vs.faceSettings.setShadingModifiers(ShadingModifiers.fromMask(value));
            }

            protected int getValue(VisualStyle vs) {
                return vs.faceSettings.getShadingModifiers().getBits().getValue();
            }
        }),
        FaceOpacityLevel(new ExtendedDoubleProperty(40) {
            protected void setValue(VisualStyle vs, double value) {
                vs.faceSettings.setOpacity(value);
            }

            protected double getValue(VisualStyle vs) {
                return vs.faceSettings.getOpacity();
            }
        }),
        FaceSpecularLevel(new ExtendedDoubleProperty(41) {
            protected void setValue(VisualStyle vs, double value) {
                vs.faceSettings.setSpecular(value);
            }

            protected double getValue(VisualStyle vs) {
                return vs.faceSettings.getSpecular();
            }
        }),
        FaceColor(new PairedColorProperty(62, 420) {

            // In version 1 an int 420 tag never reaches this handler, because readInt sets the
            // face color from it directly. A short 62 tag still arrives here through the lookup
            // map.
            public void setColor(VisualStyle vs, AciColor color) {
                vs.faceSettings.setColor(color);
            }

            public AciColor getColor(VisualStyle vs) {
                return vs.faceSettings.getColor();
            }
        }),
        FaceMonoColor(new PairedColorProperty(63, 421) {

            // For example, a 421 tag of 0x336699 replaces only the RGB part when the current mono
            // color is a true color, so its index survives (see setColorValue).
            public void setColor(VisualStyle vs, AciColor color) {
                vs.faceSettings.setMonoColor(color);
            }

            public AciColor getColor(VisualStyle vs) {
                return vs.faceSettings.getMonoColor();
            }

        }),
        EdgeStyleModel(new ShortProperty(74){
            protected void setValue(VisualStyle vs, short value) {
                // Qualified with its package, because inside this enum the simple name would
                // resolve to the EdgeStyleModel constant rather than to the imported type.
                vs.edgeSettings.setStyleModel(unnamed.EdgeStyleModel.fromCode(value, vs.edgeSettings.getStyleModel()));
            }

            protected short getValue(VisualStyle vs) {
                return (short) vs.edgeSettings.getStyleModel().ordinal();
            }
        }),
        EdgeDisplayFlags(new ExtendedIntProperty(91) {
            protected void setValue(VisualStyle vs, int value) {
                // Qualified for the same reason: the simple name EdgeDisplayFlags is also a
                // constant of this enum.
                vs.edgeSettings.setDisplayFlags(unnamed.EdgeDisplayFlags.fromMask(value));
            }

            protected int getValue(VisualStyle vs) {
                return vs.edgeSettings.getDisplayFlags().getBits().getValue();
            }
        }),
        EdgeIntersectionColor(new ExtendedColorProperty(64) {
            public void setColor(VisualStyle vs, AciColor color) {
                vs.edgeSettings.setIntersectionColor(color);
            }

            public AciColor getColor(VisualStyle vs) {
                return vs.edgeSettings.getIntersectionColor();
            }
        }),
        EdgeObscuredColor(new ExtendedColorProperty(65) {
            public void setColor(VisualStyle vs, AciColor color) {
                vs.edgeSettings.setObscuredColor(color);
            }

            public AciColor getColor(VisualStyle vs) {
                return vs.edgeSettings.getObscuredColor();
            }
        }),
        EdgeObscuredLineType(new ShortProperty(75) {
            protected void setValue(VisualStyle vs, short value) {
                vs.edgeSettings.setObscuredLineType(LineDashStyle.fromCode(value, vs.edgeSettings.getObscuredLineType()));
            }

            protected short getValue(VisualStyle vs) {
                return (short) vs.edgeSettings.getObscuredLineType().ordinal();
            }
        }),
        EdgeIntersectionLineType(new ShortProperty(175) {
            protected void setValue(VisualStyle vs, short value) {
                vs.edgeSettings.setIntersectionLineType(LineDashStyle.fromCode(value, vs.edgeSettings.getIntersectionLineType()));
            }

            protected short getValue(VisualStyle vs) {
                return (short) vs.edgeSettings.getIntersectionLineType().ordinal();
            }
        }),
        EdgeCreaseAngle(new ExtendedDoubleProperty(42) {
            protected void setValue(VisualStyle vs, double value) {
                // Angles travel in tags as radians and are wrapped in Angle when read.
                vs.edgeSettings.setCreaseAngle(Angle.fromRadians(value));
            }

            protected double getValue(VisualStyle vs) {
                return vs.edgeSettings.getCreaseAngle().getRadians();
            }
        }),
        EdgeModifierFlags(new ExtendedIntProperty(92) {
            protected void setValue(VisualStyle vs, int value) {
                vs.edgeSettings.setModifierFlags(ModifierFlags.fromMask(value));
            }

            protected int getValue(VisualStyle vs) {
                return vs.edgeSettings.getModifierFlags().getBits().getValue();
            }
        }),
        EdgeColor(new ExtendedColorProperty(66) {
            public void setColor(VisualStyle vs, AciColor color) {
                vs.edgeSettings.setEdgeColor(color);
            }

            public AciColor getColor(VisualStyle vs) {
                return vs.edgeSettings.getEdgeColor();
            }
        }),
        EdgeOpacityLevel(new ExtendedDoubleProperty(43) {
            protected void setValue(VisualStyle vs, double value) {
                vs.edgeSettings.setOpacity(value);
            }

            protected double getValue(VisualStyle vs) {
                return vs.edgeSettings.getOpacity();
            }
        }),
        EdgeWidth(new ShortProperty(76) {
            protected void setValue(VisualStyle vs, short value) {
                vs.edgeSettings.setWidth(value);
            }

            protected short getValue(VisualStyle vs) {
                return vs.edgeSettings.getWidth();
            }
        }),
        EdgeOverhang(new ShortProperty(77) {
            protected void setValue(VisualStyle vs, short value) {
                vs.edgeSettings.setOverhang(value);
            }

            protected short getValue(VisualStyle vs) {
                return vs.edgeSettings.getOverhang();
            }
        }),
        EdgeJitterQuantity(new ShortProperty(78) {
            protected void setValue(VisualStyle vs, short value) {
                vs.edgeSettings.setJitterQuantity(JitterQuantity.fromCode(value, vs.edgeSettings.getJitterQuantity()));
            }

            protected short getValue(VisualStyle vs) {
                return (short) vs.edgeSettings.getJitterQuantity().ordinal();
            }
        }),
        EdgeSilhouetteColor(new ExtendedColorProperty(67) {
            public void setColor(VisualStyle vs, AciColor color) {
                vs.edgeSettings.setSilhouetteColor(color);
            }

            public AciColor getColor(VisualStyle vs) {
                return vs.edgeSettings.getSilhouetteColor();
            }
        }),
        EdgeSilhouetteWidth(new ShortProperty(79) {
            protected void setValue(VisualStyle vs, short value) {
                vs.edgeSettings.setSilhouetteWidth(value);
            }

            protected short getValue(VisualStyle vs) {
                return vs.edgeSettings.getSilhouetteWidth();
            }
        }),
        EdgeHaloGap(new ExtendedShortProperty(170) {
            // EdgeHaloGap is the only ExtendedShortProperty constant. It handles tags like
            // ShortProperty and differs only in which PropertySource getter readFrom uses.
            protected void setValue(VisualStyle vs, short value) {
                vs.edgeSettings.setHaloGap(value);
            }

            protected short getValue(VisualStyle vs) {
                return vs.edgeSettings.getHaloGap();
            }
        }),
        EdgeNumIsoLines(new ShortProperty(171) {
            protected void setValue(VisualStyle vs, short value) {
                vs.edgeSettings.setNumIsoLines(value);
            }

            protected short getValue(VisualStyle vs) {
                return vs.edgeSettings.getNumIsoLines();
            }
        }),
        EdgeHidePrecision(new ExtendedBoolProperty(290) {
            // The own code here is 290, the same as the shared boolean code, so both tests in
            // applyCode match the same value and either mode writes 290.
            protected void setValue(VisualStyle vs, boolean value) {
                vs.edgeSettings.setHidePrecision(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.edgeSettings.isHidePrecision();
            }
        }),
        EdgeStyleApplication(new ShortProperty(174) {
            protected void setValue(VisualStyle vs, short value) {
                // A short 174 tag is consumed by readShort before any handler lookup. This handler
                // therefore serves writing in versions 0 and 1 and int-typed 174 tags in version
                // 1. EdgeStyleApplication is absent from both ordered lists.
                vs.getEdgeSettings().setStyleApplication(StyleApplication.fromCode(value));
            }

            protected short getValue(VisualStyle vs) {
                return (short) vs.getEdgeSettings().getStyleApplication().getBits().getValue();
            }
        }),
        DisplayFlags(new ExtendedIntProperty(93) {
            protected void setValue(VisualStyle vs, int value) {
                // Qualified, because the simple name DisplayFlags is also a constant of this enum.
                vs.displaySettings.setDisplayFlags(unnamed.DisplayFlags.fromMask(value));
            }

            protected int getValue(VisualStyle vs) {
                return vs.displaySettings.getDisplayFlags().getBits().getValue();
            }
        }),
        DisplayBrightness(new ExtendedDoubleProperty(44) {
            protected void setValue(VisualStyle vs, double value) {
                vs.displaySettings.setBrightness(value);
            }

            protected double getValue(VisualStyle vs) {
                return vs.displaySettings.getBrightness();
            }

            public void readFrom(VisualStyle vs, PropertySource src) {
                // Before version 2 the brightness is taken from the source's int value, not its
                // double value, and widened to double.
                if (vs.getVersion() < 2) {
                    setValue(vs, src.getIntValue());
                } else {
                    super.readFrom(vs, src);
                }
            }
        }),
        DisplayShadowFlags(new ShortProperty(173) {
            protected void setValue(VisualStyle vs, short value) {
                // Shadow flags are rebuilt from the code alone and written as the integer of their
                // bit set, as with EdgeStyleApplication.
                vs.displaySettings.setShadowFlags(ShadowFlags.fromCode(value));
            }

            protected short getValue(VisualStyle vs) {
                return (short) vs.displaySettings.getShadowFlags().getBits().getValue();
            }
        }),
        DisplayUseDrawOrder(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                // BoolProperty and the other ArrayProperty kinds register no codes, and these
                // constants appear only in version3Properties. They are therefore read only while
                // the counter points at them, and always written with shared codes.
                vs.displaySettings.setUseDrawOrder(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isUseDrawOrder();
            }
        }),
        DisplayViewportTransparency(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.displaySettings.setViewportTransparency(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isViewportTransparency();
            }
        }),
        DisplayLighting(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.displaySettings.setLighting(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isLighting();
            }
        }),
        DisplayPosterizeEffect(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.displaySettings.setPosterizeEffect(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isPosterizeEffect();
            }
        }),
        DisplayMonochromeEffect(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.displaySettings.setMonochromeEffect(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isMonochromeEffect();
            }
        }),
        DisplayBlurEffect(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.displaySettings.setBlurEffect(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isBlurEffect();
            }
        }),
        DisplayPencilEffect(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.displaySettings.setPencilEffect(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isPencilEffect();
            }
        }),
        DisplayBloomEffect(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.displaySettings.setBloomEffect(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isBloomEffect();
            }
        }),
        DisplayPastelEffect(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.displaySettings.setPastelEffect(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isPastelEffect();
            }
        }),
        DisplayBlurAmount(new IntProperty() {
            protected void setValue(VisualStyle vs, int value) {
                vs.displaySettings.setBlurAmount(value);
            }

            protected int getValue(VisualStyle vs) {
                return vs.displaySettings.getBlurAmount();
            }
        }),
        DisplayPencilAngle(new DoubleProperty() {
            protected void setValue(VisualStyle vs, double value) {
                vs.displaySettings.setPencilAngle(Angle.fromRadians(value));
            }

            protected double getValue(VisualStyle vs) {
                return vs.displaySettings.getPencilAngle().getRadians();
            }
        }),
        DisplayPencilScale(new DoubleProperty() {
            protected void setValue(VisualStyle vs, double value) {
                vs.displaySettings.setPencilScale(value);
            }

            protected double getValue(VisualStyle vs) {
                return vs.displaySettings.getPencilScale();
            }
        }),
        DisplayPencilPattern(new IntProperty() {
            protected void setValue(VisualStyle vs, int value) {
                // The pencil pattern is stored as a LineDashStyle and exchanged as its ordinal in
                // an int 90 tag.
                vs.displaySettings.setPencilPattern(LineDashStyle.fromCode(value, vs.displaySettings.getPencilPattern()));
            }

            protected int getValue(VisualStyle vs) {
                return vs.displaySettings.getPencilPattern().ordinal();
            }
        }),
        DisplayPencilColor(new ColorProperty() {
            public void setColor(VisualStyle vs, AciColor color) {
                vs.displaySettings.setPencilColor(color);
            }

            public AciColor getColor(VisualStyle vs) {
                return vs.displaySettings.getPencilColor();
            }
        }),
        DisplayBloomThreshold(new IntProperty() {
            protected void setValue(VisualStyle vs, int value) {
                vs.displaySettings.setBloomThreshold(value);
            }

            protected int getValue(VisualStyle vs) {
                return vs.displaySettings.getBloomThreshold();
            }
        }),
        DisplayBloomRadius(new IntProperty() {
            protected void setValue(VisualStyle vs, int value) {
                vs.displaySettings.setBloomRadius(value);
            }

            protected int getValue(VisualStyle vs) {
                return vs.getDisplaySettings().getBloomRadius();
            }
        }),
        DisplayTintColor(new ColorProperty() {
            public void setColor(VisualStyle vs, AciColor color) {
                vs.displaySettings.setTintColor(color);
            }

            public AciColor getColor(VisualStyle vs) {
                return vs.displaySettings.getTintColor();
            }
        }),
        FaceAdjustment(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.faceSettings.setAdjustment(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.faceSettings.isAdjustment();
            }
        }),
        DisplayPostContrast(new IntProperty() {
            protected void setValue(VisualStyle vs, int value) {
                vs.displaySettings.setPostContrast(value);
            }

            protected int getValue(VisualStyle vs) {
                return vs.displaySettings.getPostContrast();
            }
        }),
        DisplayPostBrightness(new IntProperty() {
            protected void setValue(VisualStyle vs, int value) {
                vs.displaySettings.setPostBrightness(value);
            }

            protected int getValue(VisualStyle vs) {
                return vs.displaySettings.getPostBrightness();
            }
        }),
        DisplayPostPower(new IntProperty() {
            protected void setValue(VisualStyle vs, int value) {
                vs.displaySettings.setPostPower(value);
            }

            protected int getValue(VisualStyle vs) {
                return vs.displaySettings.getPostPower();
            }
        }),
        DisplayTintEffect(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.displaySettings.setTintEffect(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isTintEffect();
            }
        }),
        DisplayBloomIntensity(new IntProperty() {
            protected void setValue(VisualStyle vs, int value) {
                vs.displaySettings.setBloomIntensity(value);
            }

            protected int getValue(VisualStyle vs) {
                return vs.displaySettings.getBloomIntensity();
            }
        }),
        DisplayColor(new ColorProperty() {
            public void setColor(VisualStyle vs, AciColor color) {
                vs.displaySettings.setColor(color);
            }

            public AciColor getColor(VisualStyle vs) {
                return vs.displaySettings.getColor();
            }
        }),
        DisplayTransparency(new DoubleProperty() {
            protected void setValue(VisualStyle vs, double value) {
                vs.displaySettings.setTransparency(value);
            }

            protected double getValue(VisualStyle vs) {
                return vs.displaySettings.getTransparency();
            }
        }),
        EdgeWiggleQuantity(new IntProperty() {
            protected void setValue(VisualStyle vs, int value) {
                // The wiggle quantity travels as its ordinal in a shared int 90 tag, unlike the
                // edge enums above, which have own short codes.
                vs.edgeSettings.setWiggleQuantity(WiggleQuantity.fromCode(value, vs.edgeSettings.getWiggleQuantity()));
            }

            protected int getValue(VisualStyle vs) {
                return vs.edgeSettings.getWiggleQuantity().ordinal();
            }
        }),
        EdgeTexturePath(new StringProperty() {
            protected void setValue(VisualStyle vs, String value) {
                // The texture path uses string code 1 in every mode. It is the only string
                // property, so it is the only handler readString can reach.
                vs.edgeSettings.setTexturePath(value);
            }

            protected String getValue(VisualStyle vs) {
                return vs.edgeSettings.getTexturePath();
            }
        }),
        DisplayDepthOfField(new BoolProperty() {
            protected void setValue(VisualStyle vs, boolean value) {
                vs.displaySettings.setDepthOfField(value);
            }

            protected boolean getValue(VisualStyle vs) {
                return vs.displaySettings.isDepthOfField();
            }
        }),
        DisplayFocusDistance(new DoubleProperty() {
            protected void setValue(VisualStyle vs, double value) {
                vs.displaySettings.setFocusDistance(value);
            }

            protected double getValue(VisualStyle vs) {
                return vs.displaySettings.getFocusDistance();
            }
        }),
        DisplayFocusWidth(new DoubleProperty() {
            protected void setValue(VisualStyle vs, double value) {
                vs.displaySettings.setFocusWidth(value);
            }

            protected double getValue(VisualStyle vs) {
                return vs.displaySettings.getFocusWidth();
            }
        });

        // One handler per constant, shared by every VisualStyle. Handlers hold only their final
        // codes, so all per-style data lives in the VisualStyle passed to them.
        public final PropertyBase handler;
        // Snapshot of values() in declaration order. The VisualStyle constructor also uses it to
        // mark every property Set.
        private static final Property[] propertyMap;
        // Maps a group code to its property for format version 1. Only handlers with a non-empty
        // getCodes contribute; PairedColorProperty adds two codes.
        private static final Map<Short, Property> codeMap;

        static {
            propertyMap = Property.values();
            codeMap = new HashMap<Short, Property>(propertyMap.length);
            for (Property p : propertyMap) {
                for (short code : p.getHandler().getCodes()) {
                    // Each code may belong to only one property. With assertions disabled, a
                    // duplicate would silently remap the code to the later constant.
                    assert !codeMap.containsKey(code);
                    codeMap.put(code, p);
                }
            }
        }

        Property(PropertyBase h) {
            handler = h;
        }

        public PropertyBase getHandler() {
            return handler;
        }

        // Returns null for a code that no handler registers.
        public static Property fromCode(short code) {
            return codeMap.get(code);
        }

        // Null-safe form of fromCode, so version 1 readers can test for null and fall through to
        // the superclass.
        public static PropertyBase handlerForCode(short code) {
            Property s = fromCode(code);
            return s != null ? s.getHandler() : null;
        }
    }

    /**
     * Write list for versions 0 and 1: the first 30 constants in enum order, each written under
     * its own codes with no 176 state tags.
     */
    static final Property[] allProperties = {
            Property.FaceLightingModel,
            Property.FaceLightingQuality, Property.FaceColorMode, Property.FaceShadingModifiers,
            Property.FaceOpacityLevel, Property.FaceSpecularLevel, Property.FaceColor, Property.FaceMonoColor,
            Property.EdgeStyleModel, Property.EdgeDisplayFlags, Property.EdgeIntersectionColor, Property.EdgeObscuredColor,
            Property.EdgeObscuredLineType, Property.EdgeIntersectionLineType, Property.EdgeCreaseAngle,
            Property.EdgeModifierFlags, Property.EdgeColor, Property.EdgeOpacityLevel, Property.EdgeWidth, Property.EdgeOverhang,
            Property.EdgeJitterQuantity, Property.EdgeSilhouetteColor, Property.EdgeSilhouetteWidth,
            Property.EdgeHaloGap, Property.EdgeNumIsoLines, Property.EdgeHidePrecision, Property.EdgeStyleApplication,
            Property.DisplayFlags, Property.DisplayBrightness, Property.DisplayShadowFlags
    };
    /**
     * Ordered list for version 2, with 28 entries: allProperties without FaceColor and
     * EdgeStyleApplication. The counter's index into it names the property whose tags are
     * arriving.
     */
    static final Property[] version2Properties = {
            Property.FaceLightingModel, Property.FaceLightingQuality, Property.FaceColorMode, Property.FaceShadingModifiers,
            Property.FaceOpacityLevel, Property.FaceSpecularLevel, Property.FaceMonoColor,
            Property.EdgeStyleModel, Property.EdgeDisplayFlags, Property.EdgeIntersectionColor, Property.EdgeObscuredColor,
            Property.EdgeObscuredLineType, Property.EdgeIntersectionLineType, Property.EdgeCreaseAngle,
            Property.EdgeModifierFlags, Property.EdgeColor, Property.EdgeOpacityLevel, Property.EdgeWidth, Property.EdgeOverhang,
            Property.EdgeJitterQuantity, Property.EdgeSilhouetteColor, Property.EdgeSilhouetteWidth,
            Property.EdgeHaloGap, Property.EdgeNumIsoLines, Property.EdgeHidePrecision,
            Property.DisplayFlags, Property.DisplayBrightness, Property.DisplayShadowFlags
    };
    /**
     * Ordered list for version 3 and above, with 58 entries: version2Properties followed by the 30
     * ArrayProperty-based constants. writeData emits the count 58 as a second 70 tag, and
     * readShort checks it.
     */
    static final Property[] version3Properties = {
            Property.FaceLightingModel, Property.FaceLightingQuality, Property.FaceColorMode, Property.FaceShadingModifiers,
            Property.FaceOpacityLevel, Property.FaceSpecularLevel, Property.FaceMonoColor,
            Property.EdgeStyleModel, Property.EdgeDisplayFlags, Property.EdgeIntersectionColor, Property.EdgeObscuredColor,
            Property.EdgeObscuredLineType, Property.EdgeIntersectionLineType, Property.EdgeCreaseAngle,
            Property.EdgeModifierFlags, Property.EdgeColor, Property.EdgeOpacityLevel, Property.EdgeWidth, Property.EdgeOverhang,
            Property.EdgeJitterQuantity, Property.EdgeSilhouetteColor, Property.EdgeSilhouetteWidth,
            Property.EdgeHaloGap, Property.EdgeNumIsoLines, Property.EdgeHidePrecision,
            Property.DisplayFlags, Property.DisplayBrightness, Property.DisplayShadowFlags,
            Property.DisplayUseDrawOrder, Property.DisplayViewportTransparency, Property.DisplayLighting,
            Property.DisplayPosterizeEffect, Property.DisplayMonochromeEffect, Property.DisplayBlurEffect,
            Property.DisplayPencilEffect, Property.DisplayBloomEffect, Property.DisplayPastelEffect, Property.DisplayBlurAmount,
            Property.DisplayPencilAngle, Property.DisplayPencilScale, Property.DisplayPencilPattern, Property.DisplayPencilColor,
            Property.DisplayBloomThreshold, Property.DisplayBloomRadius, Property.DisplayTintColor, Property.FaceAdjustment,
            Property.DisplayPostContrast, Property.DisplayPostBrightness, Property.DisplayPostPower, Property.DisplayTintEffect,
            Property.DisplayBloomIntensity, Property.DisplayColor, Property.DisplayTransparency, Property.EdgeWiggleQuantity,
            Property.EdgeTexturePath, Property.DisplayDepthOfField, Property.DisplayFocusDistance, Property.DisplayFocusWidth
    };

    VisualStyle(Drawing drawing) {
        // Style with an empty name; readString later renames it from a group 2 tag.
        this(drawing, "");
    }

    VisualStyle(Drawing drawing, String s) {
        super(s, drawing);
        // For example, a drawing at least V2007 but below V2010 gets version 2, and anything older
        // gets 1.
        if (drawing.getVersion().isAtLeast(DocumentVersion.V2010))
            version = 3;
        else if (drawing.getVersion().isAtLeast(DocumentVersion.V2007))
            version = 2;
        else
            version = 1;
        shadeMode = ShadeMode.Wireframe3D;
        faceSettings = new FaceSettings();
        edgeSettings = new EdgeSettings();
        displaySettings = new DisplaySettings();
        // Every entry starts as Set, so a style written without being read still has a state for
        // each property. writeData calls ordinal() on each entry.
        for (Property p : Property.propertyMap)
            propertyValues.put(p, PropertyState.Set);
    }

    public Map<Property, PropertyState> getPropertyValues() {
        // Returns the live map, so changes made through it affect the 176 tags that writeData
        // emits.
        return propertyValues;
    }

    public ShadeMode getShadeMode() {
        return shadeMode;
    }

    public void setShadeMode(ShadeMode shadeMode) {
        this.shadeMode = shadeMode;
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        // writeData caps the written version at 3 and treats 0 like 1. Getting the version alone
        // also switches PropertyBase.writeTo between own and shared codes.
        this.version = version;
    }

    public void setUseFlag(boolean useFlag) {
        this.useFlag = useFlag;
    }

    public void setScalar(double scalar) {
        this.scalar = scalar;
    }

    public EdgeSettings getEdgeSettings() {
        return edgeSettings;
    }

    public DisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    @Override
    protected void copyFrom(CopyTarget src, DatabaseSession ctx) {
        // The three settings objects are final, so their contents are copied into this object's
        // instances. putAll overwrites each state entry present in the source.
        super.copyFrom(src, ctx);
        VisualStyle other = (VisualStyle) src;
        shadeMode = other.shadeMode;
        faceSettings.copyFrom(other.faceSettings);
        edgeSettings.copyFrom(other.edgeSettings);
        displaySettings.copyFrom(other.displaySettings);
        useFlag = other.useFlag;
        scalar = other.scalar;
        propertyValues.putAll(other.propertyValues);
    }

    public VisualStyle createSibling(Drawing drawing) {
        return null;
    }

    @Override
    public boolean isClashingWith(String keyword) {
        return false;
    }

    private Property[] getAccessibleProperties() {
        // Version 2 gets its 28-entry list and any other version the 58-entry one. The assertion
        // keeps version 1, which has no counter, away from this method.
        assert version >= 2;
        return version == 2 ? version2Properties : version3Properties;
    }

    @Override
    public boolean readDouble(short code, double v, ParseContext ctx) {
        // Version 1 routes the tag by its code, with 45 reserved for the scalar. Versions 2 and 3
        // hand it to the property at the counter. Any other version, or a tag no handler accepts,
        // goes to the superclass reader.
        switch (version) {
            case 1:
                if (code == 45) {
                    scalar = v;
                    return true;
                }
                PropertyBase pb = Property.handlerForCode(code);
                if (pb != null && pb.applyCode(this, new DoubleTag(code, v)))
                    return true;
                break;
            case 2:
            case 3:
                // The counter exists only from a 177 tag of 2 or more until the 176 tag that
                // closes the last listed property. Outside that span the lookup yields null and
                // the tag falls through.
                Counter c = (Counter) ctx.getAttribute("AcDbVisualStyle.Counter");
                if (c != null && getAccessibleProperties()[c.current()].getHandler().applyCode(this, new DoubleTag(code, v)))
                    return true;
                break;
        }
        return super.readDouble(code, v, ctx);
    }

    @Override
    public boolean readShort(short code, short v, ParseContext ctx) {
        // Codes 70, 174, 177 and 291 are handled before any version dispatch, so no property
        // handler ever receives them as short tags.
        switch (code) {
            case 70:
                // The first 70 tag is the shade mode. The parse-context flag marks it as consumed,
                // so a later 70 is taken as the version 3 property count.
                if (ctx.getAttribute("AcDbVisualStyle.TypeRead") == null) {
                    shadeMode = ShadeMode.fromCode(v, shadeMode);
                    ctx.setAttribute("AcDbVisualStyle.TypeRead", true);
                } else {
                    // A second 70 in a pre-2010 document is only warned about. In 2010 and later
                    // its value is compared with the list length, for example 58, and a mismatch
                    // is also only warned about. Either way the tag counts as consumed.
                    if (!ctx.getVersion().isAtLeast(DocumentVersion.V2010)) {
                        Debug.warn("Second Group 70 (%0) encountered although version is %1", v, getDxfVersion());
                    } else if (v != getAccessibleProperties().length) {
                        Debug.warn("Unexpected length of accessable properties: %0 instead of %1!", v, getAccessibleProperties().length);
                    }
                }
                return true;
            case 174:
                edgeSettings.setStyleApplication(StyleApplication.fromCode(v));
                return true;
            case 177:
                // For example, 177 with value 0 gives version 1 and no counter, while 3 installs a
                // fresh PlainCounter, so the walk starts at index 0 of version3Properties. The
                // counter must exist before property tags arrive.
                version = v;
                if (version < 1) {
                    version = 1;
                } else if (version >= 2) {
                    ctx.setAttribute("AcDbVisualStyle.Counter", new PlainCounter());
                }
                return true;
            case 291:
                useFlag = v != 0;
                return true;
            default:
                // The inner default puts every version other than 1 on the counter path.
                switch (version) {
                    default:
                    case 2:
                    case 3:
                        Counter c = (Counter) ctx.getAttribute("AcDbVisualStyle.Counter");
                        if (c != null) {
                            // A 176 tag closes the current property: its value becomes that
                            // property's state and the counter moves on. Once increment returns
                            // the list length, for example 28 in version 2, the attribute is
                            // removed and later tags go to the superclass.
                            if (code == 176) {
                                Property[] property = getAccessibleProperties();
                                Property p = property[c.current()];
                                propertyValues.put(p, PropertyState.fromCode(v, PropertyState.Set));
                                if (c.increment() == property.length)
                                    ctx.removeAttribute("AcDbVisualStyle.Counter");
                                return true;
                            } else if (getAccessibleProperties()[c.current()].getHandler().applyCode(this, new ShortValue(code, v)))
                                return true;
                        }
                        break;
                    case 1:
                        // Version 1 looks up the handler by the tag's own code, so a shared code
                        // such as 90 reaches only the property registered under it.
                        PropertyBase pb = Property.handlerForCode(code);
                        if (pb != null && pb.applyCode(this, new ShortValue(code, v)))
                            return true;
                        break;
                }
        }
        return super.readShort(code, v, ctx);
    }

    @Override
    public boolean readInt(short code, int v, ParseContext ctx) {
        switch (version) {
            case 1:
                // In version 1 an int 420 tag sets the face color straight from RGB, before the
                // lookup map (which would route 420 to FaceColor) is consulted. The old index is
                // therefore not kept.
                if (code == 420) {
                    faceSettings.setColor(AciColor.ofRgb(v));
                    return true;
                }
                PropertyBase pb = Property.handlerForCode(code);
                if (pb != null && pb.applyCode(this, new IntValue(code, v)))
                    return true;
                break;
            default:
                // Versions other than 1 pass int tags to the current property. For example, with
                // EdgeWidth current, an int 90 tag of 3 sets the width to 3 through
                // ShortProperty's 90 branch.
                Counter c = (Counter) ctx.getAttribute("AcDbVisualStyle.Counter");
                if (c != null && getAccessibleProperties()[c.current()].getHandler().applyCode(this, new IntValue(code, v)))
                    return true;
                break;
        }
        return super.readInt(code, v, ctx);
    }

    @Override
    public boolean readString(short code, String v, ParseContext ctx) {
        switch (code) {
            // Group 2 carries the name in every version.
            case 2:
                rename(v);
                return true;
            default:
                // In version 1 every string tag except the name goes to the superclass.
                switch (version) {
                    case 1:
                        break;
                    default:
                        Counter c = (Counter) ctx.getAttribute("AcDbVisualStyle.Counter");
                        if (c != null && getAccessibleProperties()[c.current()].getHandler().applyCode(this, new StringValue(code, v)))
                            return true;
                        break;
                }
        }
        return super.readString(code, v, ctx);
    }

    @Override
    public void writeData(TrackingWriter t) {
        writeHeader(t);
        t.writeString(2, getName());
        // The shade mode must come before the version 3 count, because readShort takes the first
        // 70 tag as the shade mode.
        t.writeInt(70, shadeMode.ordinal());
        // Documents from 2007 on get the 177 version tag and 291 here. Older documents get 291 and
        // 45 after the properties instead.
        if (t.getVersion().isAtLeast(DocumentVersion.V2007)) {
            t.writeInt(177, Math.min(version, 3));
            t.writeBoolean(291, useFlag);
        }
        if (version > 3)
            Debug.debug("Unsupported format version %0, fallback to %1", version, 3);
        // Versions 0 and 1 write allProperties without state tags. Version 2 writes
        // version2Properties, and 3 or above writes the count and then version3Properties. In both
        // ordered cases each property is followed by its 176 state, matching readShort's counter
        // walk.
        switch (Math.min(version, 3)) {
            case 0:
            case 1:
                for (Property p : allProperties) {
                    p.getHandler().writeTo(t, this);
                }
                break;
            default:
                Property[] props;
                switch (Math.min(version, 3)) {
                    case 2:
                        props = version2Properties;
                        break;
                    default:
                        // Here the version is at least 3, so getAccessibleProperties returns the
                        // 58-entry list, the same array chosen on the next line.
                        t.writeInt(70, getAccessibleProperties().length);
                        props = version3Properties;
                        break;
                }
                for (Property p : props) {
                    p.getHandler().writeTo(t, this);
                    // The constructor adds an entry for every constant, so this lookup finds one
                    // unless the map returned by getPropertyValues has been changed.
                    t.writeInt(176, propertyValues.get(p).ordinal());
                }
                break;
        }
        if (!t.getVersion().isAtLeast(DocumentVersion.V2007)) {
            t.writeBoolean(291, useFlag);
            t.writeDouble(45, scalar);
        }
        writeTrailer(t);
    }

    @Override
    public void accept(DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected VisualStyle createEmpty(Drawing owner) {
        return new VisualStyle(owner);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        // The class entry is needed only for document versions that support visual styles.
        return version.supportsVisualStyles();
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies().getKeys(EntityType.Name);
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return DEFINITION_TYPE;
    }

    @Override
    public String getDxfName() {
        return "VISUALSTYLE";
    }

    @Override
    public String getObjectName() {
        return "AcDbVisualStyle";
    }

    @Override
    public Category getCategory() {
        return Category.Venial;
    }

    private static void setColorValue(ColorAccessor setter, VisualStyle vs, int rgb) {
        // Called when an RGB tag arrives for a two-code or shared-code color. For a true color the
        // short index is kept and only the low 24 bits of rgb are used, so 0xFF336699 becomes
        // 0x336699. Any other color is rebuilt from the RGB value alone.
        AciColor original = setter.getColor(vs);
        setter.setColor(vs, original.getColorType() == AciColor.ColorType.TrueColor ? AciColor.of(original.getShortIndex(), rgb & 16777215, 16777216, null) : AciColor.ofRgb(rgb));
    }

    /**
     * Base for kinds with exactly one own code. getCodes returns a fresh one-element array, and
     * toCodes wraps the single tag built by createTag.
     */
    private static abstract class BaseProperty extends PropertyBase {

        protected final short code;

        BaseProperty(int code) {
            this.code = (short) code;
        }

        @Override
        public short[] getCodes() {
            return new short[]{code};
        }

        @Override
        public Tag[] toCodes(VisualStyle vs, boolean std) {
            return new Tag[]{
                    createTag(vs, std)
            };
        }

        protected abstract Tag createTag(VisualStyle vs, boolean std);
    }

    /**
     * Base for kinds with no own code. They always use shared codes and never enter the lookup
     * map.
     */
    static abstract class ArrayProperty extends PropertyBase {

        @Override
        public short[] getCodes() {
            return EmptyArrays.EMPTY_SHORTS;
        }
    }

    /**
     * Short-valued settings such as enum ordinals, widths and counts.
     */
    static abstract class ShortProperty extends BaseProperty {

        ShortProperty(int code) {
            super(code);
        }

        protected abstract void setValue(VisualStyle vs, short v);

        protected abstract short getValue(VisualStyle vs);

        public boolean applyCode(VisualStyle vs, Tag t) {
            short c = t.getGroupCode();
            if (c == code) {
                setValue(vs, t.getShort());
                return true;
            }
            // The shared int code 90 is also accepted, and the int is narrowed to short, so 70000
            // would become 4464.
            if (c == 90) {
                setValue(vs, (short) t.getInt());
                return true;
            }
            return false;
        }

        protected Tag createTag(VisualStyle vs, boolean std) {
            // In std mode the value is written as int 90, otherwise as a short under the own code.
            // Both forms are read back by applyCode.
            return std ? new IntValue((short) 90, getValue(vs)) : new ShortValue(code, getValue(vs));
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setValue(vs, src.getShortValue());
        }
    }

    /**
     * Handles tags the same way as ShortProperty; only readFrom differs, taking getShortCode
     * instead of getShortValue.
     */
    static abstract class ExtendedShortProperty extends BaseProperty {

        ExtendedShortProperty(int code) {
            super(code);
        }

        protected abstract void setValue(VisualStyle vs, short v);

        protected abstract short getValue(VisualStyle vs);

        public boolean applyCode(VisualStyle vs, Tag t) {
            short c = t.getGroupCode();
            if (c == code) {
                setValue(vs, t.getShort());
                return true;
            }
            if (c == 90) {
                setValue(vs, (short) t.getInt());
                return true;
            }
            return false;
        }

        protected Tag createTag(VisualStyle vs, boolean std) {
            return std ? new IntValue((short) 90, getValue(vs)) : new ShortValue(code, getValue(vs));
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setValue(vs, src.getShortCode());
        }
    }

    /**
     * Index-only color kind. Both applyCode and createTag carry the color index alone, and the RGB
     * part of a true color is not exchanged.
     */
    static abstract class ExtendedColorProperty extends BaseProperty implements ColorAccessor {

        ExtendedColorProperty(int code) {
            super(code);
        }

        public boolean applyCode(VisualStyle vs, Tag t) {
            short c = t.getGroupCode();
            // Accepts the shared index code 62 as well as the own code, so the same handler reads
            // both layouts.
            if (c == 62 || c == code) {
                setColor(vs, AciColor.ofIndex(t.getShort()));
                return true;
            }
            return false;
        }

        protected Tag createTag(VisualStyle vs, boolean std) {
            return new ShortValue(std ? (short) 62 : code, getColor(vs).getShortIndex());
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setColor(vs, src.getColorValue());
        }
    }

    /**
     * Int-valued settings, mostly flag masks. The own code is written in versions below 3 and 90
     * from version 3 on.
     */
    private static abstract class ExtendedIntProperty extends BaseProperty {

        public ExtendedIntProperty(int code) {
            super(code);
        }

        protected abstract void setValue(VisualStyle vs, int v);

        protected abstract int getValue(VisualStyle vs);

        public boolean applyCode(VisualStyle vs, Tag t) {
            short c = t.getGroupCode();
            // For example, EdgeDisplayFlags accepts both 91 and 90. FaceShadingModifiers' own code
            // is 90, so both tests match the same value for it.
            if (c == code || c == 90) {
                setValue(vs, t.getInt());
                return true;
            }
            return false;
        }

        @Override
        protected Tag createTag(VisualStyle vs, boolean std) {
            return new IntValue(std ? (short) 90 : code, getValue(vs));
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setValue(vs, src.getIntValue());
        }
    }

    /**
     * Double-valued settings under an own code or the shared code 40.
     */
    private static abstract class ExtendedDoubleProperty extends BaseProperty {

        public ExtendedDoubleProperty(int code) {
            super(code);
        }

        protected abstract void setValue(VisualStyle vs, double v);

        protected abstract double getValue(VisualStyle vs);

        public boolean applyCode(VisualStyle vs, Tag t) {
            short c = t.getGroupCode();
            if (c == code || c == 40) {
                setValue(vs, t.getDouble());
                return true;
            }
            return false;
        }

        @Override
        protected Tag createTag(VisualStyle vs, boolean std) {
            return new DoubleTag(std ? (short) 40 : code, getValue(vs));
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setValue(vs, src.getDoubleValue());
        }
    }

    /**
     * Boolean settings under an own code or the shared code 290.
     */
    static abstract class ExtendedBoolProperty extends BaseProperty {

        public ExtendedBoolProperty(int code) {
            super(code);
        }

        protected abstract void setValue(VisualStyle vs, boolean v);

        protected abstract boolean getValue(VisualStyle vs);

        public boolean applyCode(VisualStyle vs, Tag t) {
            short c = t.getGroupCode();
            if (c == 290 || c == code) {
                setValue(vs, t.getBoolean());
                return true;
            }
            return false;
        }

        @Override
        protected Tag createTag(VisualStyle vs, boolean std) {
            return new BooleanTag(std ? (short) 290 : code, getValue(vs));
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setValue(vs, src.isFlag());
        }
    }

    /**
     * Color with two own codes, one for the index and one for RGB. Both are registered, so version
     * 1 finds the handler by either code.
     */
    static abstract class PairedColorProperty extends PropertyBase implements ColorAccessor {

        protected final short indexCode;
        protected final short rgbCode;

        PairedColorProperty(int indexCode, int rgbCode) {
            this.indexCode = (short) indexCode;
            this.rgbCode = (short) rgbCode;
        }

        @Override
        public short[] getCodes() {
            return new short[]{indexCode, rgbCode};
        }

        public boolean applyCode(VisualStyle vs, Tag t) {
            short c = t.getGroupCode();
            // Also accepts 62 and 420, the codes written in std mode, so version 3 input reaches
            // the same branches.
            if (c == indexCode || c == 62) {
                setColor(vs, AciColor.ofIndex(t.getShort()));
                return true;
            } else if (c == rgbCode || c == 420) {
                setColorValue(this, vs, t.getInt());
                return true;
            }
            return false;
        }

        public Tag[] toCodes(VisualStyle vs, boolean std) {
            // std selects 62 and 420; otherwise the own index and RGB codes are used. The RGB
            // value is masked to its low 24 bits before writing.
            AciColor color = getColor(vs);
            Tag indexTag = new ShortValue(std ? (short) 62 : indexCode, color.getShortIndex());
            // Other colors are written with only the index tag; the 420 tag is emitted only
            // for a true color.
            if (color.getColorType() != AciColor.ColorType.TrueColor) {
                return new Tag[]{indexTag};
            } else {
                return new Tag[]{indexTag, new IntValue(std ? (short) 420 : rgbCode, color.getTrueColor() & 16777215)};
            }
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            // Takes the whole color from the source, replacing both index and RGB.
            setColor(vs, src.getColorValue());
        }
    }

    /**
     * String-valued settings, always under group code 1.
     */
    static abstract class StringProperty extends ArrayProperty {

        protected abstract void setValue(VisualStyle vs, String v);

        protected abstract String getValue(VisualStyle vs);

        public boolean applyCode(VisualStyle vs, Tag t) {
            if (t.getGroupCode() == 1) {
                setValue(vs, t.getString());
                return true;
            }
            return false;
        }

        public Tag[] toCodes(VisualStyle vs, boolean std) {
            return new Tag[]{new StringValue((short) 1, getValue(vs))};
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setValue(vs, src.getStringValue());
        }
    }

    /**
     * Double-valued settings, always under the shared code 40.
     */
    static abstract class DoubleProperty extends ArrayProperty {

        protected abstract void setValue(VisualStyle vs, double v);

        protected abstract double getValue(VisualStyle vs);

        public boolean applyCode(VisualStyle vs, Tag t) {
            if (t.getGroupCode() == 40) {
                setValue(vs, t.getDouble());
                return true;
            }
            return false;
        }

        public Tag[] toCodes(VisualStyle vs, boolean std) {
            return new Tag[]{new DoubleTag((short) 40, getValue(vs))};
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setValue(vs, src.getDoubleValue());
        }
    }

    /**
     * Int-valued settings, always under the shared code 90.
     */
    static abstract class IntProperty extends ArrayProperty {

        protected abstract void setValue(VisualStyle vs, int v);

        protected abstract int getValue(VisualStyle vs);

        public boolean applyCode(VisualStyle vs, Tag t) {
            if (t.getGroupCode() == 90) {
                setValue(vs, t.getInt());
                return true;
            }
            return false;
        }

        public Tag[] toCodes(VisualStyle vs, boolean std) {
            return new Tag[]{new IntValue((short) 90, getValue(vs))};
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setValue(vs, src.getIntValue());
        }
    }

    /**
     * Boolean settings, always under the shared code 290.
     */
    static abstract class BoolProperty extends ArrayProperty {

        protected abstract void setValue(VisualStyle vs, boolean v);

        protected abstract boolean getValue(VisualStyle vs);

        public boolean applyCode(VisualStyle vs, Tag t) {
            if (t.getGroupCode() == 290) {
                setValue(vs, t.getBoolean());
                return true;
            }
            return false;
        }

        public Tag[] toCodes(VisualStyle vs, boolean std) {
            // The assertion holds because BoolProperty constants appear only in
            // version3Properties, and those are written with std true.
            assert std;
            return new Tag[]{new BooleanTag((short) 290, getValue(vs))};
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setValue(vs, src.isFlag());
        }
    }

    /**
     * Color in the shared layout: 62 carries the index and 420 the RGB value, as in
     * PairedColorProperty with fixed codes.
     */
    static abstract class ColorProperty extends ArrayProperty implements ColorAccessor {

        public boolean applyCode(VisualStyle vs, Tag tag) {
            switch (tag.getGroupCode()) {
                case 62:
                    setColor(vs, AciColor.ofIndex(tag.getShort()));
                    return true;
                case 420:
                    setColorValue(this, vs, tag.getInt());
                    return true;
                default:
                    return false;
            }
        }

        public Tag[] toCodes(VisualStyle vs, boolean std) {
            // Same reason as for BoolProperty: ColorProperty constants appear only in the version
            // 3 list.
            assert std;
            AciColor color = getColor(vs);
            short indexCode = color.getShortIndex();
            Tag indexTag = new ShortValue((short) 62, indexCode);
            // Only a true color gets the extra 420 tag. Any other color is written with its index
            // tag alone.
            if (color.getColorType() != AciColor.ColorType.TrueColor) {
                return new Tag[]{indexTag};
            } else {
                return new Tag[]{indexTag, new IntValue((short) 420, color.getTrueColor() & 16777215)};
            }
        }

        public void readFrom(VisualStyle vs, PropertySource src) {
            setColor(vs, src.getColorValue());
        }

    }
}
