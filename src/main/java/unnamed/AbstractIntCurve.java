/*
 * Abstract SubPrimitive subtype with no members of its own.
 */
package unnamed;

public abstract class AbstractIntCurve extends SubPrimitive {
}
