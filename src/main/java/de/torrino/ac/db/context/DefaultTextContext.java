/*
 * Concrete text context that adds no state of its own, so copying and property visiting rely only
 * on what TextContext holds.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;

/**
 * Default text context for text elements.
 *
 */
public class DefaultTextContext extends TextContext<DefaultTextContext>
{
    public DefaultTextContext()
    {
    }

    DefaultTextContext(DefaultTextContext org)
    {
        super(org);
    }

    @Override
    public DefaultTextContext copyFor(DatabaseSession session)
    {
        // The session is not used here, because the superclass copy constructor takes all four
        // text fields straight from this instance.
        return new DefaultTextContext(this);
    }

    @Override
    public void writeProperties(CopyTarget.CopyVisitor visitor)
    {
        // Nothing to visit
    }
}
