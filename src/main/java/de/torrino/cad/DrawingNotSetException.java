package de.torrino.cad;

/**
 * Exception for an object that needs its drawing while it belongs to none.
 */
public class DrawingNotSetException extends IllegalStateException
{
    /**
     * The message is fixed; being unchecked, the exception need not be declared.
     */
    public DrawingNotSetException()
    {
        super("No drawing set");
    }
}
