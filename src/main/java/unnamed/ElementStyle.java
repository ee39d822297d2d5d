package unnamed;

/**
 * A set of display settings shared by a group of spatial elements.
 */
public interface ElementStyle {
}
