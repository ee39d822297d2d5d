package de.torrino.cad;

/**
 * Exception for a drawing used in a state that does not allow the call, such as before it was
 * read.
 */
public class DrawingStateException extends IllegalStateException
{
    /**
     * Unchecked, so methods that check the drawing's state need not declare it.
     */
    public DrawingStateException(String message)
    {
        super(message);
    }
}
