package de.torrino.ac.db.context;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.DbObject;
import org.jetbrains.annotations.NotNull;

/**
 * <i>Context data for HATCH objects.</i>
 */
public class HatchContext
        extends HatchPatternContext<HatchContext>
{
    /**
     * Constructor.
     */
    public HatchContext()
    {
    }

    /**
     * Copy constructor
     * @param other the instance to copy
     * @param copyToSession the session to copy to
     */
    HatchContext(final HatchContext other, final DatabaseSession copyToSession)
    {
        // All data is copied by HatchPatternContext, with boundaries passed through copyWith for
        // the target session.
        super(other, copyToSession);
    }

    /**
     * Makes a copy of the receiver.
     * @param session the session to copy the receiver to.
     * @return the copy.
     */
    @Override
    public HatchContext copyFor(@NotNull final DatabaseSession session)
    {
        // Unlike the copy constructors of InsertContext and ToleranceContext, this one hands the
        // session on.
        return new HatchContext(this, session);
    }

    /**
     * Lets this object register the objects it depends on with the given copy visitor.<br><br>
     * <i>Hatch context does not refer to any objects, so this does nothing.</i>
     *
     * @param visitor the copy visitor
     */
    @Override
    public void writeProperties(@NotNull final DbObject.CopyVisitor visitor)
    {
        // "HatchContext" does not refer to any objects
        // so we don't have to do anything in this method.
    }
}
