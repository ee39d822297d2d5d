package de.torrino.ac.db.context;

import de.torrino.cad.Drawing;
import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyCollector;
import de.torrino.i18n.Messages;

import java.util.function.Consumer;
import java.util.function.Function;

import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.Ref;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * The base class for context data for several objects.
 *
 * @param <T> the type of the context data object
 */
public abstract class ObjectContextData<T extends ObjectContextData<T>> implements PropertyCollector, ReaderNode {
    static {
        //noinspection SpellCheckingInspection
        Messages.addBundle("de.torrino.ac.db.context.AcContextResourceBundle");
    }

    /**
     * Tag opening context data.
     */
    public static final Tag START_TAG = new StringValue((short) 300, "CONTEXT_DATA{");
    /**
     * Tag closing context data.
     */
    public static final Tag END_TAG = new StringValue((short) 301, "}");
    /**
     * Maps a drawing version to a class version: 4 for V2010 and later, 3 for anything older.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public static final Function<DocumentVersion, Short> versionMapper;

    /**
     * Copies share this reference with their source.
     */
    private final Ref<Drawing> document;
    private short classVersion;
    /**
     * Flag stored with group code 290.
     */
    private boolean flag290;

    static {
        //noinspection SpellCheckingInspection
        versionMapper = version -> version.isAtLeast(DocumentVersion.V2010) ? (short) 4 : (short) 3;
    }

    /**
     * Creates a new empty object context data.
     *
     * @param document the drawing in which this context data resides
     */
    protected ObjectContextData(Drawing document) {
        this.document = document.getListeners();
        // The class version is derived from the drawing version; a group 70 read later replaces
        // it.
        classVersion = versionMapper.apply(document.getVersion());
        flag290 = false;
    }

    /**
     * Returns the drawing in which this context data resides.
     *
     * @return the drawing
     */
    public Drawing getDocument() {
        return document.get();
    }

    /**
     * Creates a new object context data based on another object context data.
     * This is used to make a copy of an object context data.
     *
     * @param source the source object context data to copy
     */
    protected ObjectContextData(ObjectContextData<?> source) {
        // All fields are taken over unchanged, including the shared document reference.
        this.document = source.document;
        this.classVersion = source.classVersion;
        this.flag290 = source.flag290;
    }

    /**
     * Marks all referred objects to be also copied.
     *
     * @param visitor the visitor
     */
    public abstract void writeProperties(CopyTarget.CopyVisitor visitor);

    /**
     * Sets the class version.
     *
     * @param classVersion the class version
     */
    public void setClassVersion(short classVersion) {
        this.classVersion = classVersion;
    }

    /**
     * Sets the flag 290.
     *
     * @param flag290 the flag value
     */
    public void setFlag290(boolean flag290) {
        this.flag290 = flag290;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        // Handles no doubles; subclasses fall back here for codes they don't know.
        return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (code) {
            // Overrides the class version derived from the drawing.
            case 70:
                classVersion = value;
                return true;
            case 290:
                flag290 = value != 0;
                return true;
        }
        return false;
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
        // Do not furtherProcess this
        return false;
    }

    @Override
    public boolean readLong(short code, long value, ParseContext context) {
        // Do not furtherProcess this
        return false;
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        // Do not furtherProcess this
        return false;
    }

    @Override
    public boolean readBytes(short code, byte[] value, ParseContext context) {
        // Do not furtherProcess this
        return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
        return true;
    }

    /**
     * Prepares the object context.
     *
     * @param listener the preparation listener
     */
    @Override
    public void collectChildren(PreparationListener listener) {
        // Nothing to prepare
    }

    /**
     * Writes the object context.
     *
     * @param writer the object writer
     */
    @Override
    public void writeTo(TrackingWriter writer) {
        // Subclasses call this first, so this marker, version and flag precede their own groups.
        AbstractDbObject.writeOptionalString(writer, "AcDbObjectContextData");
        writer.write(70, classVersion);
        writer.write(290, flag290);
    }

    @Override
    public void collectProperties(Consumer<Property> collector) {
        // Nothing here for now
    }

    /**
     * Copies this context.
     *
     * @param session the session
     * @return the copied object context data
     */
    public abstract T copyFor(DatabaseSession session);
}
