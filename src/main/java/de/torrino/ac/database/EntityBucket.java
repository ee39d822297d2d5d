package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Counts the entities of one layer per entity type, each weighted by how often it is shown.
 */
public class EntityBucket {
    /**
     * A LinkedHashMap keeps the order in which each type was first counted, and toProperties
     * returns that order when it does not sort.
     */
    private final Map<String, Integer> counts = new LinkedHashMap<>();

    /**
     * Counts an entity with the given weight.
     */
    public void add(final Entity<?> entity, final int weight) {
        // Adds the weight to the count already held for the type, or starts the count at the
        // weight. Very large sums wrap around as int arithmetic does, with no error.
        counts.merge(entity.getDxfName(), weight, Integer::sum);
    }

    /**
     * Returns one property per entity type with its count.
     *
     * @param bucket the bucket
     * @param sorted whether the types are sorted by name; otherwise they keep the order they came in
     */
    public static Collection<Property> toProperties(final EntityBucket bucket, final boolean sorted) {
        // Sorting copies the counts into a TreeMap using case-sensitive String order, so "3DFACE"
        // comes before "ARC". The bucket itself keeps its own order.
        final Map<String, Integer> source = sorted ? new TreeMap<>(bucket.counts) : bucket.counts;
        final List<Property> result = new ArrayList<>(source.size());
        source.forEach((type, count) -> result.add(PropertyFactory.createRaw(type, count)));
        return result;
    }
}
