/*
 * Watches a container of block definitions and records, for each name prefix, the highest numeric
 * suffix seen on anonymous blocks, so that new anonymous names can continue above it.
 * onObjectAdded parses names of the form asterisk, prefix, digits, upper-cases the prefix and
 * raises the counter in the shared map. nextName and currentSuffix read that map under the same
 * lock. Removals leave the map unchanged, so a recorded suffix never goes down while the instance
 * lives.
 */
package de.torrino.ac.database;

import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AtomicCounter;
import unnamed.Counter;
import unnamed.OrderedPair;

/**
 * Keeps track of the anonymous block names used so far.
 */
public class AnonymousBlockNamer implements ObjectListener<BlockBegin> {
    /**
     * Needs a leading asterisk, one or more non-digits, then one or more digits up to the end; for
     * "*U12" group 1 is "U" and group 2 is "12".
     */
    private static final Pattern namePattern = Pattern.compile("^\\*(\\D+)(\\d+)$");
    /**
     * Maps the upper-cased prefix to its largest suffix seen; every access synchronizes on this
     * map.
     */
    private final Map<String, Counter> maxSuffixes = new HashMap<String, Counter>();

    public AnonymousBlockNamer() {
    }

    @Override
    public void onObjectAdded(ObjectContainer<? extends BlockBegin> source, BlockBegin object) {
        // Blocks without the anonymous flag never affect numbering, even when their names match
        // the pattern.
        if (!object.getBlockFlags().contains(XRefState.BlockAnonymous)) return;
        OrderedPair<String,Integer> namePair = parseName(object.getName());
        if (namePair != null) {
            final String prefix = namePair.first.toUpperCase();
            final int suffix = namePair.second;
            synchronized (maxSuffixes) {
                Counter counter = maxSuffixes.get(prefix);
                if (counter != null) {
                    // Only raises the counter: adding "*U3" after "*U12" leaves it at 12.
                    if (counter.get() < suffix) {
                        counter.set(suffix);
                    }
                } else {
                    maxSuffixes.put(prefix, new AtomicCounter(suffix));
                }
            }
        }
    }

    @Override
    public void onObjectRemoved(ObjectContainer<? extends BlockBegin> source, BlockBegin object) {
    }

    @Override
    public void onObjectReplaced(ObjectContainer<? extends BlockBegin> source, BlockBegin oldObject, BlockBegin newObject) {
        // A replacement is handled as removal then addition; removal does nothing, so only the new
        // name can raise a counter.
        onObjectRemoved(source, oldObject);
        onObjectAdded(source, newObject);
    }

    @Override
    public Object getOwner() {
        return this;
    }

    /**
     * Returns one past the highest suffix; the lookup ignores case but the result keeps the
     * caller's spelling, so after "*U12" nextName("u") gives "*u13", and an unseen prefix gives
     * suffix 1. The name is not reserved, so two calls with no add in between return the same
     * name.
     */
    public String nextName(String prefix) {
        final Counter count;
        synchronized (maxSuffixes) {
            count = maxSuffixes.get(prefix.toUpperCase());
        }
        final int suffix = count != null ? count.get() + 1 : 1;
        return String.format("*%s%d", prefix, suffix);
    }

    /**
     * Zero for a prefix never seen; lookup ignores case, as in nextName.
     */
    public int currentSuffix(String prefix) {
        synchronized (maxSuffixes) {
            Counter count = maxSuffixes.get(prefix.toUpperCase());
            return count != null ? count.get() : 0;
        }
    }

    public static OrderedPair<String, Integer> parseName(String n) {
        Matcher m = namePattern.matcher(n);
        if (m.matches()) {
            // A digit run too long for an int, such as twelve nines, makes parseInt throw; the
            // error is logged and the name counts as unparsable.
            try {
                return OrderedPair.of(m.group(1), Integer.parseInt(m.group(2)));
            } catch (NumberFormatException e) {
                Debug.error(e);
            }
        }
        return null;
    }
}
