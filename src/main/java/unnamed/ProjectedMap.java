package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A map whose keys are compared by a keyed equivalence instead of {@code equals}; each key is
 * stored as the key the equivalence extracts from it.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class ProjectedMap<K, V> extends AbstractMap<K, V> {

  private final KeyedEquivalence<K> equivalence;
  private final Map<Wrapper<K>, Entry<K, V>> entries = new HashMap<>();

  /**
   * Creates an empty map.
   *
   * @param equivalence hashing, equality and key extraction for the keys
   */
  public ProjectedMap(KeyedEquivalence<K> equivalence) {
    this.equivalence = equivalence;
  }

  @Override
  @SuppressWarnings("unchecked")
  public V get(Object key) {
    // The key is wrapped as given, not extracted, so hash and areEqual must treat a key and its
    // extracted form alike or lookups miss what put stored.
    final Entry<K, V> entry = entries.get(new Wrapper<>((K) key, equivalence));
    return entry == null ? null : entry.getValue();
  }

  @Override
  @SuppressWarnings("unchecked")
  public boolean containsKey(Object key) {
    return entries.containsKey(new Wrapper<>((K) key, equivalence));
  }

  @Override
  public V put(K key, V value) {
    // Only the extracted key is kept, so entrySet and the inherited keySet show it rather than the
    // key passed in.
    final K stored = equivalence.extractKey(key);
    final Entry<K, V> old = entries.put(new Wrapper<>(stored, equivalence), new SimpleEntry<>(stored, value));
    return old == null ? null : old.getValue();
  }

  @Override
  @SuppressWarnings("unchecked")
  public V remove(Object key) {
    final Entry<K, V> old = entries.remove(new Wrapper<>((K) key, equivalence));
    return old == null ? null : old.getValue();
  }

  @Override
  public Set<Entry<K, V>> entrySet() {
    return new AbstractSet<>() {
      @Override
      public Iterator<Entry<K, V>> iterator() {
        // Each value is a whole entry with its stored key, so the values serve as the entry set.
        // Removing through this iterator removes from the backing map.
        return entries.values().iterator();
      }

      @Override
      public int size() {
        return entries.size();
      }
    };
  }

  /**
   * Hash key that delegates to the equivalence.
   */
  private static final class Wrapper<K> {
    private final K key;
    private final KeyedEquivalence<K> equivalence;

    Wrapper(K key, KeyedEquivalence<K> equivalence) {
      this.key = key;
      this.equivalence = equivalence;
    }

    @Override
    public int hashCode() {
      return equivalence.hash(key);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean equals(Object obj) {
      return obj instanceof Wrapper && equivalence.areEqual(key, ((Wrapper<K>) obj).key);
    }
  }
}
