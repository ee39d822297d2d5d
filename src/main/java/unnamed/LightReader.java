/*
 * Reads a light entity whose body is a fixed sequence of fields, each set on the object in stream
 * order. The fields are a version and name, then type, switch and color, then intensity and
 * placement, then attenuation, spot angles and shadow settings. Enumerated fields are decoded from
 * a raw short, with the light's current value passed alongside the code. Type code is null for
 * this object.
 */
package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.AttenuationType;
import de.torrino.ac.database.ColorPalette;
import de.torrino.ac.database.Light;
import de.torrino.ac.database.LightType;
import de.torrino.ac.database.ShadowAlgorithm;
import de.torrino.ac.io.dwg.DwgReader;

@SuppressWarnings("WeakerAccess")
class LightReader extends EntityReaderBase<Light> {
    @Override
    public Light createObject(DwgReader reader) {
        return new Light(reader.getDocument());
    }

    @Override
    protected void readBody(DwgReader reader, ReadContext context, Light obj) {
        obj.setFormatVersion(reader.readInt());
        obj.setName(reader.readStringB());
        obj.setLightType(LightType.fromCodeOrDefault(reader.readRawShort(), obj.getLightType()));
        obj.setSwitchedOn(reader.readBit());
        // A single color read feeds two properties: an ARGB value resolved against the default
        // palette, and the short color index.
        AciColor c = reader.readTextStringA();
        obj.setTrueColor(c.toArgbDefault(ColorPalette.getDefault()));
        obj.setColorIndex(c.getShortIndex());
        obj.setPlottingGlyph(reader.readBit());
        obj.setIntensity(reader.readDouble());
        obj.setPosition(reader.readPoint3dDouble());
        obj.setTargetLocation(reader.readPoint3dDouble());
        obj.setAttenuationType(AttenuationType.fromIndex(reader.readRawShort(), obj.getAttenuationType()));
        obj.setUsingAttenuationLimits(reader.readBit());
        obj.setAttenuationStartLimit(reader.readDouble());
        obj.setAttenuationEndLimit(reader.readDouble());
        // Hot spot and falloff are both wrapped with Angle.of from a plain double, in that order.
        obj.setHotSpotAngle(Angle.of(reader.readDouble()));
        obj.setFalloffAngle(Angle.of(reader.readDouble()));
        obj.setCastingShadows(reader.readBit());
        obj.setShadowType(ShadowAlgorithm.fromIndex(reader.readRawShort(), obj.getShadowType()));
        // The shadow map size is converted from a raw short by DoubleUtil.fromShort, the same way
        // the short counts in the other readers are converted.
        obj.setShadowMapSize(DoubleUtil.fromShort(reader.readRawShort()));
        // Softness is a single raw char narrowed to short, read last in the body.
        obj.setShadowMapSoftness((short) reader.readRawChar());
    }

    @Override
    public String getDxfName() {
        return "LIGHT";
    }

    @Override
    public String getClassName() {
        return "AcDbLight";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }
}
