package de.torrino.ac.db.context;

import de.torrino.ac.database.AbstractDbObject;
import org.jetbrains.annotations.NotNull;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * <i>Base class for hatch context data.</i>
 */
public abstract class HatchObjectContext<T extends HatchObjectContext<T>>
        implements ContextHolder.AnnotScaleAware<T>
{
    /**
     * True inside the hatch subclass; otherwise, whatever the interface default reports.
     */
    @Override
    public boolean readRecord(@NotNull final ParseContext currentObject)
    {
        return currentObject.isSubclass("AcDbHatchObjectContextData")
                || ContextHolder.AnnotScaleAware.super.readRecord(currentObject);
    }

    /**
     * Writes only the subclass marker; subclasses call this first and then add their own fields.
     */
    @Override
    public void writeTo(@NotNull final TrackingWriter writer)
    {
        // we do have a class hierarchy --- let subclasses write their own stuff
        AbstractDbObject.writeOptionalString(writer, "AcDbHatchObjectContextData");
    }
}
