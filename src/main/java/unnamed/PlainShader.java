/*
 * Holds the single colour of the "plain" shader and reads and writes it as one labelled Color
 * property.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.awt.Color;

public class PlainShader extends Shader {
    private Color color;

    @Override
    public String getTypeName(int version) {
        return "plain";
    }

    @Override
    public void read(AcisTokenInput i) throws AcisException {
        // Exactly one label is read. Anything other than "color" throws AcisException, and the
        // colour is left null.
        String next = i.readString();
        if("color".equals(next)) {
            color = readColor(i);
        } else {
            unexpectedProperty(next);
        }
    }

    @Override
    public void write(AcisWriter o) {
        writeColor(o, "color", color);
    }
}
