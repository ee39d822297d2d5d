package de.torrino.cad;

/**
 * Exception for data that does not follow its format.
 */
public class FormatException extends DocumentException
{
    /**
     * Takes a single message and no format arguments.
     */
    public FormatException(String message)
    {
        super(message);
    }
}
