package de.torrino.ac.view;

import de.torrino.ac.database.DelegatingStyle;
import de.torrino.ac.database.Layer;
import de.torrino.ac.view.View.LayerGroup;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import unnamed.Lists;

/**
 * A class defining the layer group strategy.
 *
 */
public class LayerGrouping {
    /**
     * The installation wide default {@link LayerGrouping}, may be <code>null</code>, if the
     * properties {@code layer.grouping.regexp} and {@code layer.grouping.subst} are not both set.
     */
    public static LayerGrouping defaultGrouping;

    /**
     * Grouping by layer names of the form {@code key|name}.
     */
    public static final LayerGrouping fallbackGrouping;

    static {
        // Both properties are read once at class initialization; later changes do not affect
        // defaultGrouping.
        final String regExp = ImageUtils.getProperty("layer.grouping.regexp", (String) null);
        final String subst = ImageUtils.getProperty("layer.grouping.subst", (String) null);
        if (regExp != null && subst != null) {
            Debug.info("Creating default support with regexp \"%0\" and substitute \"%1\" ...", regExp, subst);
            // The name template is backslash-zero, i.e. the whole match, which is the layer name
            // because grouping uses full matches. create returns null for an invalid regexp,
            // leaving defaultGrouping null too.
            defaultGrouping = create(regExp, subst, "\\0");
        } else {
            defaultGrouping = null;
        }

        // Fallback grouping: group 1 is key, group 2 is name
        fallbackGrouping = create("(^.+)" + Pattern.quote("|") + "(.+$)", "\\1", "\\2");
    }

    /**
     * Helper interface for expanding.
     */
    public interface Substitution {
        /**
         * Returns the expanded portion of this {@link Substitution}.
         *
         * @param matcher matcher for evaluating any groups
         * @return expanded portion
         */
        String substitute(Matcher matcher);
    }

    /**
     * A plain chunk of text.
     */
    private static class LiteralText implements Substitution {
        private final String text;

        private LiteralText(final String text) {
            this.text = text;
        }

        @Override
        public String substitute(final Matcher matcher) {
            return text;
        }
    }

    /**
     * A reference to a RegExp group.
     */
    public static class GroupReference implements Substitution {
        private final int groupIndex;

        private GroupReference(final int groupIndex) {
            this.groupIndex = groupIndex;
        }

        @Override
        public String substitute(final Matcher matcher) {
            try {
                // A group that did not take part in the match yields null and is turned into an
                // empty string.
                final String s = matcher.group(groupIndex);
                return s != null ? s : "";
            } catch (IndexOutOfBoundsException e) {
                // Raised for an index above groupCount, e.g. a reference to group 3 with only two
                // groups; logged and expanded as empty.
                Debug.warn("RegExp group substitute mismatch: %0", e);
                return "";
            }
        }
    }

    /**
     * Parses a template string. Template strings can have tokens, which must be
     * escaped using '\'. The tokens have the following meaning:
     * <ul>
     *     <li>\&lt;digit&gt;: RegExp group reference (\0 is the whole match)</li>
     *     <li>\&lt;other character&gt;: that character literally</li>
     * </ul>
     * @param template the template to parse
     * @return collection of {@link Substitution} objects
     */
    public static Collection<Substitution> parseTemplate(final String template) {
        // Example: "x\\1y" parses to literal "x", group 1, literal "y". Only one digit is read, so
        // backslash-1-2 is group 1 followed by literal "2". A trailing lone backslash is dropped.
        final Collection<Substitution> substitutions = new LinkedList<>();
        final StringBuilder sb = new StringBuilder();
        boolean escape = false;

        for (StringCharacterIterator sci = new StringCharacterIterator(template);
             sci.current() != CharacterIterator.DONE;
             sci.next()) {
            final char c = sci.current();

            if (escape) {
                if (Character.isDigit(c)) {
                    // Pending literal text is flushed first so the parts keep template order.
                    if (sb.length() > 0) {
                        substitutions.add(new LiteralText(sb.toString()));
                        sb.setLength(0);
                    }
                    final int index = Integer.parseInt(Character.toString(c));
                    substitutions.add(new GroupReference(index));
                } else {
                    sb.append(c);
                }
                escape = false;
            } else {
                if (c == '\\') {
                    escape = true;
                } else {
                    sb.append(c);
                }
            }
        }
        // Flushes the literal text that follows the last group reference.
        if (sb.length() > 0) {
            substitutions.add(new LiteralText(sb.toString()));
        }
        return substitutions;
    }

    private final Pattern groupPattern;
    private final Collection<Substitution> keyParts;
    private final Collection<Substitution> nameParts;

    /**
     * Defines an immutable layer grouping strategy.
     *
     * @param groupPattern regular expression to group by
     * @param keyParts     parts of the key with group references
     * @param nameParts    parts of the displayed name with group references
     */
    public LayerGrouping(final Pattern groupPattern,
                         final Collection<Substitution> keyParts,
                         final Collection<Substitution> nameParts) {
        this.groupPattern = groupPattern;
        // Copied, so later changes to the passed collections do not affect this grouping.
        this.keyParts = new ArrayList<>(keyParts);
        this.nameParts = new ArrayList<>(nameParts);
    }

    /**
     * Does a grouping on the {@link Layer}s in {@code layers}.
     *
     * @param layers layers to group
     * @return collection of layer groups
     */
    public Collection<LayerGroup> group(final Collection<Layer> layers) {
        // Keys equal under NATURAL_ORDER share one group, and groups come out sorted by key.
        final Map<String, Collection<Layer>> map = new TreeMap<>(Layer.NATURAL_ORDER);
        for (Layer l : layers) {
            Layer layer = l;
            final String layerName = layer.getName();

            // Match name (using grouping pattern)
            final Matcher matcher = groupPattern.matcher(layerName);

            // In case we should group, use the composed grouping result key, else use layer's name
            final String key = matcher.matches() ? expand(matcher, keyParts) : layerName;

            // Assure non-nullness, then add node
            Collection<Layer> collection = map.get(key);
            if (collection == null) {
                // Layers that compare equal under LAYER_ORDER collapse into one entry, since
                // TreeSet ignores the second.
                collection = new TreeSet<>(Layer.LAYER_ORDER);
                map.put(key, collection);
            }

            // make sure we display the correct (maybe substituted) name
            if (matcher.matches()) {
                final String displayName = expand(matcher, nameParts);
                if (!layerName.equals(displayName)) {
                    // Only the description is replaced; getName still returns the original layer
                    // name.
                    layer = new DelegatingStyle(layer) {
                        @Override
                        public String getDescription() {
                            return displayName;
                        }
                    };
                }
            }

            collection.add(layer);
        }
        // Group order follows the sorted keys of the map.
        return Lists.map(map.entrySet(), (Map.Entry<String, Collection<Layer>> layerCollectionEntry) ->
            new LayerGroup(layerCollectionEntry.getKey(), layerCollectionEntry.getValue()));
    }

    /**
     * Creates a new layer grouping strategy from the given parameters.
     *
     * @param layerGroupRegExp regular expression to group the layers by
     * @param keySubstitute    string to use as a key, containing RegExp replacements (\0 is whole string)
     * @param nameSubstitute   string to use as a name, containing RegExp replacements (\0 is whole string)
     * @return new layer grouping, or <code>null</code> if parameters are incorrect
     */
    public static LayerGrouping create(final String layerGroupRegExp, final String keySubstitute, final String nameSubstitute) {
        // Only regexp syntax errors are caught; they are logged and null is returned.
        Pattern groupPattern = null;
        Collection<Substitution> keyParts = null;
        Collection<Substitution> nameParts = null;
        try {
            groupPattern = Pattern.compile(layerGroupRegExp);
            keyParts = Collections.unmodifiableCollection(parseTemplate(keySubstitute));
            nameParts = Collections.unmodifiableCollection(parseTemplate(nameSubstitute));
        } catch (PatternSyntaxException e) {
            Debug.warn("Cannot evaluate pattern \"%0\":\n%1", layerGroupRegExp, e);
        }
        return groupPattern != null && keyParts != null && nameParts != null
            ? new LayerGrouping(groupPattern, keyParts, nameParts)
            : null;
    }

    private String expand(final Matcher matcher, final Iterable<Substitution> parts) {
        final StringBuilder builder = new StringBuilder();
        for (Substitution part : parts) {
            builder.append(part.substitute(matcher));
        }
        return builder.toString();
    }
}
