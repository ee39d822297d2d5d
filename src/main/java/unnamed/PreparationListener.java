/*
 * Callback told about a Preparable being prepared; NOOP ignores every call.
 */
package unnamed;

import de.torrino.ac.database.Preparable;

public interface PreparationListener
{
    void preparing(Preparable preparable);

    PreparationListener NOOP = (preparable) -> {};
}
