package unnamed;

/**
 * The element type handed on to the readers of vector and array property values.
 */
public interface ElementType {
}
