/*
 * Extends Dictionary with one default-object handle, read from and written as group code 340,
 * while the named entries stay in the inherited map. During parsing the handle is resolved at once
 * or deferred until its object appears, and then goes through setDefaultObject, which moves
 * ownership with it. Copying runs the inherited dictionary copy first and then maps the default
 * handle through the import session.
 */
package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * This represents a dictionary object that may contain a default entry.
 * Its usual structure is modelled by the {@link Dictionary} class.
 *
 */
public class DictionaryWithDefault extends Dictionary {
    private Handle defaultObject;

    public DictionaryWithDefault(Drawing _drawing) {
        super(_drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget _source, final DatabaseSession importSession) {
        super.copyFrom(_source, importSession);
        final DictionaryWithDefault source = (DictionaryWithDefault) _source;
        if (source.defaultObject != null) {
            // The cloned handle is assigned straight to the field, so the ownership changes made
            // by setDefaultObject do not happen on copy.
            importSession.copyReference(source.defaultObject, DatabaseSession.CreateMode.SharedCreate, (old, clone) -> defaultObject = clone);
        }
    }

    @Override
    protected DictionaryWithDefault createEntity(Drawing doc) {
        return new DictionaryWithDefault(doc);
    }

    @Override
    public boolean readString(final short code, final String text, final ParseContext context) {
        switch (code) {
            case 340:
                final Long handleUid = Handle.parseHandle(text);
                // A zero handle leaves the default unchanged, yet the value is still consumed by
                // returning true.
                if (handleUid != 0L) {
                    final Handle h = context.findHandle(handleUid);
                    if (h != null) {
                        setDefaultObject(h);
                    } else {
                        // The default object may be read after this dictionary, so
                        // setDefaultObject runs once the handle resolves.
                        context.onHandleResolved(handleUid, this::setDefaultObject);
                    }
                }
                return true;
        }
        return super.readString(code, text, context);
    }

    public Handle getDefaultObject() {
        return defaultObject;
    }

    /**
     * The previous default loses its owner only if this dictionary owned it, and the new one is
     * claimed only if it has no owner yet. Passing null clears the default after the old one is
     * released.
     */
    public void setDefaultObject(final Handle defaultObject) {
        if (this.defaultObject != null) {
            final CopyTarget<?> previousDefaultObject = this.defaultObject.getOwner();
            if (previousDefaultObject.getOwnerObject() == this) {
                previousDefaultObject.setOwnerObject(null);
            }
        }
        this.defaultObject = defaultObject;
        if (defaultObject != null) {
            final CopyTarget<?> newDefaultObject = defaultObject.getOwner();
            if (newDefaultObject.getOwnerObject() == null) {
                newDefaultObject.setOwnerObject(this);
            }
        }
    }

    public void setDefaultEntry(final CopyTarget<?> defaultEntry) {
        setDefaultObject(defaultEntry != null ? defaultEntry.getHandle() : null);
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        return true;
    }

    @Override
    public void writeDxf(final TrackingWriter w) {
        // The subclass marker and the default handle are appended after the whole inherited
        // output.
        super.writeDxf(w);
        writeOptionalString(w, "AcDbDictionaryWithDefault");
        w.writeHandle(340, defaultObject);
    }

    @Override
    public String getTypeName() {
        return "ACDBDICTIONARYWDFLT";
    }

    @Override
    public void collectProperties(final Consumer<Property> result) {
        super.collectProperties(result);
        if (defaultObject != null) {
            result.accept(PropertyFactory.create("infDICT_W_DEFdefault", defaultObject, 340));
        }
    }

    @Override
    public void accept(final DbVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Routes through createEntity, so the inherited createEntity, which calls createInstance, also
     * yields a DictionaryWithDefault.
     */
    @Override
    protected Dictionary createInstance(Drawing doc) {
        return createEntity(doc);
    }
}
