/*
 * Reads and writes the seven properties of the "marble" shader: a scale, a detail level, a ground
 * and a vein colour, a vein contrast and two grain values. Shader.readShader creates it for the
 * "marble" label and calls read. write emits every property in a fixed order with the type tag
 * that read expects for that label.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.awt.Color;

public class MarbleShader extends Shader {
    private double scale;
    /**
     * detail is the only property here stored with the Integer type tag; readInt throws
     * AcisException if the stream tags it otherwise.
     */
    private int detail;
    /**
     * Both colours stay null until read assigns them.
     */
    private Color groundColor;
    private Color veinColor;
    private double veinContrast;
    private double grain;
    private double grainScale;

    @Override
    public String getTypeName(int version) {
        return "marble";
    }

    @Override
    public void read(AcisTokenInput i) throws AcisException {
        // Seven pairs are read, in any order. A duplicate label overwrites the earlier value and
        // leaves another field unset. An unknown label, or a type tag that does not fit the label,
        // throws AcisException.
        for(int remaining = 7; remaining > 0; --remaining) {
            String next = i.readString();
            switch(next) {
                case "scale":
                    scale = readDouble(i);
                    break;

                case "detail":
                    detail = readInt(i);
                    break;

                case "ground color":
                    groundColor = readColor(i);
                    break;

                case "vein color":
                    veinColor = readColor(i);
                    break;

                case "vein contrast":
                    veinContrast = readDouble(i);
                    break;

                case "grain":
                    grain = readDouble(i);
                    break;

                case "grain scale":
                    grainScale = readDouble(i);
                    break;

                default:
                    unexpectedProperty(next);
            }
        }
    }

    @Override
    public void write(AcisWriter o) {
        writeDouble(o, "scale", scale);
        writeInt(o, "detail", detail);
        writeColor(o, "ground color", groundColor);
        writeColor(o, "vein color", veinColor);
        writeDouble(o, "vein contrast", veinContrast);
        writeDouble(o, "grain", grain);
        writeDouble(o, "grain scale", grainScale);
    }
}
