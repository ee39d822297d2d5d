/*
 * BaseMap backed by whatever map MapFactory.create() returns when constructed.
 */
package unnamed;

public class DefaultMap<K, V> extends BaseMap<K, V>
{
    public DefaultMap()
    {
        super(MapFactory.create());
    }
}
