package unnamed;

/**
 * A boolean value which can be read and set.
 */
public interface BooleanProperty {
    boolean getValue();

    void setValue(boolean value);
}
