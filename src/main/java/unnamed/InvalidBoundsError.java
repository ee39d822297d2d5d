/*
 * Error subclass with a fixed invalid-bounds message; catch (Exception) blocks never catch it.
 */
package unnamed;

public class InvalidBoundsError extends Error
{
    public InvalidBoundsError()
    {
        super("Accessing property of invalid bounds!");
    }
}
