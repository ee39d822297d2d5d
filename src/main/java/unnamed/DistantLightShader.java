/*
 * Reads and writes the eight properties of the "distant" light shader: an intensity, a colour, two
 * 3D points, a shadow switch and three shadow settings. Shader.readShader creates an instance for
 * this label and calls read. Shader.write writes the label and then calls write, which emits every
 * property in a fixed order, each with its own type tag.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.awt.Color;

public class DistantLightShader extends Shader {
    private double intensity;
    /**
     * Color, location and target stay null until read assigns them. read must set location and
     * target before write is called, because writeCoordinates takes their coordinates.
     */
    private Color color;
    private Point3 location;
    private Point3 target;
    private boolean shadows;
    private int shadowResolution;
    private int shadowQuality;
    private double shadowSoftness;

    @Override
    public String getTypeName(int version) {
        return "distant";
    }

    @Override
    public void read(AcisTokenInput i) throws AcisException {
        // Eight pairs are read, in any order. The label "to" fills target. The type tag must match
        // the property, so "shadows" stored with a Double tag makes expectType throw
        // AcisException.
        for(int remaining = 8; remaining > 0; --remaining) {
            String next = i.readString();
            switch(next) {
                case "intensity":
                    intensity = readDouble(i);
                    break;

                case "color":
                    color = readColor(i);
                    break;

                case "location":
                    location = readLocation(i);
                    break;

                case "to":
                    target = readLocation(i);
                    break;

                case "shadows":
                    // The boolean is stored as an int, and any non-zero value reads as true. write
                    // stores it back as 1 or 0, so a stored 5 comes back as 1.
                    shadows = readBoolean(i);
                    break;

                case "shadow resolution":
                    shadowResolution = readInt(i);
                    break;

                case "shadow quality":
                    shadowQuality = readInt(i);
                    break;

                case "shadow softness":
                    shadowSoftness = readDouble(i);
                    break;

                default:
                    unexpectedProperty(next);
            }
        }
    }

    @Override
    public void write(AcisWriter o) {
        writeDouble(o, "intensity", intensity);
        writeColor(o, "color", color);
        writeCoordinates(o, "location", location);
        writeCoordinates(o, "to", target);
        writeBoolean(o, "shadows", shadows);
        writeInt(o, "shadow resolution", shadowResolution);
        writeInt(o, "shadow quality", shadowQuality);
        writeDouble(o, "shadow softness", shadowSoftness);
    }
}
