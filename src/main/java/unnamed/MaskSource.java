package unnamed;

/**
 * An entity whose area masks what is drawn below it, such as a wipeout.
 */
public interface MaskSource {
}
