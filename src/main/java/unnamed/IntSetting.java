package unnamed;

/**
 * A persistable Integer setting that also accepts a primitive int.
 */
public interface IntSetting extends Persistable, ValueSetting<Integer> {

    void setValue(int value);

}
