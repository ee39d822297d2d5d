/*
 * Adds block-element data to the grip-carrying base: a name, a major and minor version, and one
 * integer kept under group code 1071. The four values move together through copyFrom,
 * writeProperties, collectProperties and the two read methods. Each of these runs the superclass
 * step first or falls back to it. Parsing claims codes only while the reader reports the
 * AcDbBlockElement subclass; otherwise the superclass handles them.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import java.util.function.Consumer;

import de.torrino.cad.Drawing;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public abstract class ActionEntity<T extends ActionEntity<T>> extends Grips<T> {

    private String elementName;
    /**
     * A new entity writes 31 and 106 as its version until parsing or the setters replace them.
     */
    private int elementMajorVersion = 31;
    private int elementMinorVersion = 106;
    private int group1071;

    protected ActionEntity(Drawing drawing) {
        super(drawing);
        // Starts as an empty string rather than null, so a new entity writes an empty name under
        // code 300.
        this.elementName = "";
    }

    @Override
    protected void copyFrom(CopyTarget<?> src, DatabaseSession session) {
        super.copyFrom(src, session);

        ActionEntity source = (ActionEntity) src;
        this.elementName = source.elementName;
        this.elementMajorVersion = source.elementMajorVersion;
        this.elementMinorVersion = source.elementMinorVersion;
        this.group1071 = source.group1071;
    }

    @Override
    protected void writeProperties(TrackingWriter tw) {
        super.writeProperties(tw);
        writeOptionalString(tw, "AcDbBlockElement");
        tw.writeString(300, elementName);
        tw.writeInt(98, elementMajorVersion);
        tw.writeInt(99, elementMinorVersion);
        tw.writeInt(1071, group1071);
    }

    @Override
    public void collectProperties(Consumer<Property> consumer) {
        super.collectProperties(consumer);
        consumer.accept(PropertyFactory.createCoded("infBlockElement#elementName", elementName, 300));
        // Both version parts share one property shown as major.minor, so the defaults give
        // "31.106".
        consumer.accept(PropertyFactory.createCoded("infBlockElement#version", String.format("%d.%d", elementMajorVersion, elementMinorVersion), 98, 99));
        consumer.accept(PropertyFactory.createCoded("infBlockElement#group1071", group1071, 1071));
    }

    @Override
    public boolean readString(short code, String value, ParseContext reader) {
        // Code 100 is excluded so subclass-marker strings still reach the superclass. Inside the
        // subclass only code 300 is taken, and any other string code returns false without being
        // passed up.
        if (code != 100 && reader.hasSubclass("AcDbBlockElement")) {
            switch (code) {
                case 300:
                    elementName = value;
                    return true;
                default:
                    return false;
            }
        }
        return super.readString(code, value, reader);
    }

    @Override
    public boolean readInt(short code, int value, ParseContext reader) {
        // All three integer codes belong to the subclass. Any other integer code there returns
        // false instead of reaching the superclass.
        if (reader.hasSubclass("AcDbBlockElement")) {
            switch (code) {
                case 98:
                    elementMajorVersion = value;
                    return true;
                case 99:
                    elementMinorVersion = value;
                    return true;
                case 1071:
                    group1071 = value;
                    return true;
                default:
                    return false;
            }
        }
        return super.readInt(code, value, reader);
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public void setElementMajorVersion(int elementMajorVersion) {
        this.elementMajorVersion = elementMajorVersion;
    }

    public void setElementMinorVersion(int elementMinorVersion) {
        this.elementMinorVersion = elementMinorVersion;
    }

    public void setGroup1071(int group1071) {
        this.group1071 = group1071;
    }
}
