package de.torrino.cad;

/**
 * Exception for errors in zipped data.
 */
public class ZipFormatException extends DocumentException
{
    /**
     * Wraps the cause under the "err!zip" message key.
     */
    public ZipFormatException(Throwable cause)
    {
        super(cause, "err!zip");
    }
}
