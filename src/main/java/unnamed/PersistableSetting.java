/*
 * Adds nothing beyond the save and load methods of Persistable.
 */
package unnamed;

public interface PersistableSetting extends Persistable {
}
