/*
 * Holds one string value together with a short scheme number, parsed from group codes 280 and 1.
 * They are written back in that order after the subclass marker and the optional
 * 'DictionaryVariables' string. copyFrom duplicates both fields, and collectProperties exposes
 * them under the same codes. A new instance starts with scheme 0 and an empty value.
 */
package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * A dictionary variable holds an (usually human-readable) string representation of a value.
 *
 */
public class DictionaryVariable extends DxfObject<DictionaryVariable> {
    static final Iterables<ObjectCapability> valueDescriptor = ObjectCapability.ALL;
    private short scheme;
    /**
     * Starts as the empty string, so writeDxf has a value for code 1 even when none was parsed.
     */
    private String value = "";

    public DictionaryVariable(Drawing _drawing) {
        super(_drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget _source, final DatabaseSession importSession) {
        super.copyFrom(_source, importSession);
        final DictionaryVariable source = (DictionaryVariable) _source;
        this.scheme = source.scheme;
        this.value = source.value;
    }

    /**
     * Always returns null, and createEmpty passes that on unchanged.
     */
    public DictionaryVariable getModifiedCopy(Drawing doc) {
        return null;
    }

    protected DictionaryVariable createInstance(Drawing doc) {
        return new DictionaryVariable(doc);
    }

    public void setScheme(short scheme) {
        this.scheme = scheme;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        // Unlike Dictionary, this object type needs a class entry in every document version.
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return ObjectCapability.ALL;
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context) {
        switch (code) {
            case 280:
                // The short is stored without range checks, so any value, negatives included, is
                // written back as read.
                this.scheme = value;
                return true;
        }
        return super.readShort(code, value, context);
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context) {
        switch (code) {
            case 1:
                this.value = value;
                return true;
        }
        return super.readString(code, value, context);
    }

    @Override
    public String getTypeName() {
        return "DICTIONARYVAR";
    }

    @Override
    public String getDxfName() {
        return "AcDbDictionaryVar";
    }

    @Override
    public void writeDxf(final TrackingWriter w) {
        writeWithSubclassMarker(w, false);
        writeOptionalString(w, "DictionaryVariables");
        // Unlike the optional codes in Dictionary, 280 and 1 are written every time, even at their
        // starting values.
        w.writeShort(280, scheme);
        w.writeString(1, getValue());
        writeTrailer(w);
    }

    @Override
    public void collectProperties(Consumer<Property> result) {
        super.collectProperties(result);
        result.accept(PropertyFactory.create("infDICTIONARYVARscheme", Short.valueOf(scheme), new int[]{280}));
        result.accept(PropertyFactory.create("infDICTIONARYVARvalue", value, new int[]{1}));
    }

    @Override
    public void accept(final DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies().with(EntityType.Text);
    }

    @Override
    protected DictionaryVariable createEntity(Drawing doc) {
        return createInstance(doc);
    }

    @Override
    public DictionaryVariable createEmpty(Drawing doc) {
        return getModifiedCopy(doc);
    }
}
