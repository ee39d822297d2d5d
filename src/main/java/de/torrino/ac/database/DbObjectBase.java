/*
 * Routes the typed group values read for a scale-aware object either to its context holder or to
 * the superclass. Each read method sends a group code below 999 to the holder when the holder says
 * it applies to the current parse source. Codes of 999 and above go to the superclass, and for
 * strings so does group 101 in every case. The remaining overrides fix the object's capabilities,
 * class-entry need, category and display flags. Creation from a document runs through
 * createEntity, which returns null unless a subclass overrides it.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.util.Iterables;
import unnamed.ParseContext;

/**
 * Abstract base class for entities with scale-aware content and annotation scaling.
 *
 */
public abstract class DbObjectBase<T extends DbObjectBase<T, D>, D extends ContextHolder.AnnotScaleAware<D>>
        extends ContextDataObject<T, ContextHolder<D>> {

    /**
     * Both arguments go straight to the superclass constructor, and no state of its own is set
     * here.
     */
    protected DbObjectBase(final Drawing document, final ContextHolder<D> context) {
        super(document, context);
    }

    /**
     * Adds nothing to the superclass copy, so any data of a subclass must be copied by its own
     * override.
     */
    @Override
    protected void copyFrom(final CopyTarget<?> source, final DatabaseSession session) {
        super.copyFrom(source, session);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean readString(final short groupCode, final String value, final ParseContext source) {
        // Group 101 is checked before the holder is asked, so the holder never sees it even when
        // it applies.
        switch (groupCode) {
            case 101:
                return super.readString(groupCode, value, source);
        }
        // The raw ContextHolder cast drops the type argument, which is why the unchecked warning
        // is suppressed. For example, code 40 with an applicable holder goes to the holder, while
        // code 1000 goes to the superclass whatever the holder says.
        if (groupCode < 999 && ((ContextHolder) context).isApplicable(source)) {
            return ((ContextHolder) context).readString(groupCode, value, source);
        }
        return super.readString(groupCode, value, source);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean readShort(final short groupCode, final short value, final ParseContext source) {
        // Same split as readString but without the group 101 exception: any code below 999 goes to
        // an applicable holder.
        if (groupCode < 999 && ((ContextHolder) context).isApplicable(source)) {
            return ((ContextHolder) context).readShort(groupCode, value, source);
        }
        return super.readShort(groupCode, value, source);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean readDouble(final short groupCode, final double value, final ParseContext source) {
        if (groupCode < 999 && ((ContextHolder) context).isApplicable(source)) {
            return ((ContextHolder) context).readDouble(groupCode, value, source);
        }
        return super.readDouble(groupCode, value, source);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean readInt(short groupCode, int value, ParseContext source) {
        // The int, long and byte variants below follow the same rule, and the holder's boolean
        // result is returned unchanged.
        if (groupCode < 999 && ((ContextHolder) context).isApplicable(source)) {
            return ((ContextHolder) context).readInt(groupCode, value, source);
        }
        return super.readInt(groupCode, value, source);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean readLong(final short groupCode, final long value, final ParseContext source) {
        if (groupCode < 999 && ((ContextHolder) context).isApplicable(source)) {
            return ((ContextHolder) context).readLong(groupCode, value, source);
        }
        return super.readLong(groupCode, value, source);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean readBytes(final short groupCode, final byte[] value, final ParseContext source) {
        if (groupCode < 999 && ((ContextHolder) context).isApplicable(source)) {
            return ((ContextHolder) context).readBytes(groupCode, value, source);
        }
        return super.readBytes(groupCode, value, source);
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return ObjectCapability.bothFlags;
    }

    /**
     * A class entry is requested for every document version passed in.
     */
    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        return true;
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    /**
     * Only the Name flag is reported, which EntityType marks as not sensitive.
     */
    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return EntityType.nameOnly;
    }

    /**
     * Returns the holder of this object's context data.
     *
     * @return the context holder
     */
    @SuppressWarnings("unchecked")
    public ContextHolder<D> getHolder() {
        return context;
    }

    /**
     * Creates a new object of this type for the given drawing.
     *
     * @param container the drawing to create the object for
     * @return {@code null} unless overridden
     */
    public T createEntity(final Drawing container) {
        return null;
    }

    @Override
    public DbObject createFromDocument(final Drawing container) {
        // Document-driven creation depends only on createEntity, so a subclass overrides that one
        // method.
        return createEntity(container);
    }
}
