package de.torrino.ac.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.Counter;
import unnamed.PlainCounter;

/** This class keeps track of {@link Entity entity} objects in a collection:
 * each added or removed {@link Entity} is registered using
 * {@link #increment(Entity)} or {@link #decrement(Entity)} and counted
 * for its {@link Entity#getDxfName() DXF name}.
 * <p>The {@link #toInfoList(EntityCounter, boolean)} method generates a list
 * of info entries from the counts.</p>
 *
 * @see EntityList
 */
public final class EntityCounter
        implements CollectionListener<Entity<?>> {
    /** The hash map which uses {@link Entity#getDxfName()} as key
     * and a {@link Counter} as value. */
    private final Map<String, Counter> counts;

    /** Creates a new counter. */
    public EntityCounter() {
        this.counts = new HashMap<>();
    }

    /** Creates a clone of the specified counter.
     * @param refCnt The counter to be cloned
     */
    public EntityCounter(EntityCounter refCnt) {
        this.counts = new HashMap<>();
        for (Map.Entry<String, Counter> entry : refCnt.counts.entrySet()) {
            // Each entry gets a new PlainCounter, so later changes to either counter do not reach
            // the other.
            this.counts.put(entry.getKey(),
                    new PlainCounter(entry.getValue()));
        }
    }

    @Override
    public void onItemAdded(ObservableCollection<? extends Entity<?>> source,
            Entity<?> item) {
        this.increment(item);
    }

    @Override
    public void onItemRemoved(ObservableCollection<? extends Entity<?>> source,
            Entity<?> item) {
        this.decrement(item);
    }

    @Override
    public void onItemReplaced(ObservableCollection<? extends Entity<?>> source,
            Entity<?> item, Entity<?> newItem) {
        // A replacement counts as a removal plus an addition, so the same DXF name nets zero.
        this.decrement(item);
        this.increment(newItem);
    }

    @Override
    public Object getKey() {
        return this;
    }

    /** Adds 1 to the counter of the specified {@link Entity}'s {@link Entity#getDxfName() dxf name}.
     * @param entity The newly added {@link Entity}
     * @see #decrement(Entity)
     */
    public void increment(Entity<?> entity) {
        increment(entity.getDxfName());
    }

    /** Subtracts 1 from the counter of the specified {@link Entity}'s {@link Entity#getDxfName() dxf name}.
     * @param entity The removed {@link Entity}
     * @see #increment(Entity)
     */
    public void decrement(Entity<?> entity) {
        decrement(entity.getDxfName());
    }

    /** Increments the count for {@code entityName} by one.
     * @param entityName The key to count.
     */
    public void increment(String entityName) {
        Counter counter = this.counts.get(entityName);
        if (counter == null) {
            // The first entity of a name starts its counter at 1.
            counter = new PlainCounter(1);
            this.counts.put(entityName, counter);
        } else {
            counter.increment();
        }
    }

    /** Decrements the count for {@code entityName} by one.
     * @param entityName The key to count.
     */
    public void decrement(String entityName) {
        Counter counter = this.counts.get(entityName);
        // Unknown names are ignored. Entries are never removed, so a name can remain with count
        // zero and still appear in getTypeNames().
        if (counter != null) {
            counter.decrement();
        }
    }

    /** Increments this counter for the specified {@link Entity}'s
     * {@link Entity#getDxfName() dxf name} by the specified {@code increase}.
     * @param entity The added {@link Entity}
     * @param increase The increment value
     * @see #incrementBy(String, int)
     */
    public void incrementBy(Entity<?> entity,
            int increase) {
        incrementBy(entity.getDxfName(), increase);
    }

    /** Increments this counter for the specified {@code entityName}
     * by the specified {@code increase} value.
     * @param entityName The name to be counted
     * @param increase The increment value
     */
    public void incrementBy(String entityName, int increase) {
        Counter counter = this.counts.get(entityName);
        if (counter == null) {
            counter = new PlainCounter(increase);
            this.counts.put(entityName, counter);
        } else {
            counter.add(increase);
        }
    }

    /** Adds the counter data of another {@link EntityCounter} onto self.
     * This method is called by {@link #addAllTo(EntityCounter, int)}.
     * @param entityName The {@code dxf name} of the {@code source} entities
     * @param counter The source counter for <code>name</code>
     * @param factor The factor the source count is multiplied with;
     * 1 adds the source counter as it is, 0 adds nothing.
     */
    void addCount(String entityName, Counter counter, int factor) {
        Counter target;
        // Factor 1 adds the counter as it is, and factor 0 adds nothing and creates no key.
        // Otherwise value times factor is added, e.g. a count of 4 with factor 3 adds 12.
        if (factor == 1) {
            target = this.counts.get(entityName);
            if (target == null) {
                this.counts.put(entityName, new PlainCounter(counter));
            } else {
                target.add(counter);
            }
            return;
        }
        if (factor == 0) {
            return;
        }
        target = this.counts.get(entityName);
        if (target == null) {
            this.counts.put(entityName, new PlainCounter(counter.getValue() * factor));
        } else {
            target.add(counter.getValue() * factor);
        }
    }

    /** Accumulates the counter data from this counter onto another.
     * @param destination The counting destination
     * @param factor The factor this counter's counts are multiplied with
     *     before they are added to the <i>destination</i>.
     */
    public void addAllTo(EntityCounter destination, int factor) {
        for (String name : getTypeNames()) {
            destination.addCount(name,
                    this.counts.get(name),
                    factor);
        }
    }

    /** Retrieves the count of {@link Entity Entities} for one type.
     * @param entityName The name
     * @return The number of elements of {@code entityName}
     */
    public int getCount(String entityName) {
        // A null name yields 0 without a map lookup.
        if (entityName == null) {
            return 0;
        }
        Counter ei = this.counts.get(entityName);
        return ei == null ? 0 : ei.getValue();
    }

    /** Retrieves the sum of all counted {@link Entity Entities}.
     * @return The total number of {@link Entity Entities} counted
     * by self
     */
    public int total() {
        int n = 0;
        for (Counter info : this.counts.values()) {
            n += info.getValue();
        }
        return n;
    }

    /** Retrieves a collection of all known entity names.
     * @return The current keys of this map.
     */
    public Collection<String> getTypeNames() {
        // This is the live key set of the map, not a copy.
        return this.counts.keySet();
    }

    /** Returns a list of all {@link Entity} types queued in self,
     * sorted by name.
     * @param f The {@link EntityCounter} holding all entity types
     * @param needTotal Whether the sum of all entities should
     * be returned as well.
     * @return A list of count entries.
     */
    public static Collection<Property> toInfoList(EntityCounter f,
            boolean needTotal) {
        List<Property> infoList = new ArrayList<>();
        int sum = 0;

        for (String entityName : f.getTypeNames()) {
            int n = f.getCount(entityName);
            infoList.add(PropertyFactory.createInt(
                    entityName, n));
            sum += n;
        }

        // The list is sorted by name first, so the total appended afterwards stays last. The total
        // is added only when more than one type is listed.
        Collections.sort(infoList, Comparator.comparing(Property::getName));

        if (needTotal && infoList.size() > 1) {
            infoList.add(PropertyFactory.create("infTotal", Integer.valueOf(sum)));
        }

        return infoList;
    }
}
