/*
 * Unchecked exception whose message and optional cause go unchanged to RuntimeException.
 */
package de.torrino.cad;

public class UnexpectedGroupException extends RuntimeException
{
    public UnexpectedGroupException(String message)
    {
        super(message);
    }

    public UnexpectedGroupException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
