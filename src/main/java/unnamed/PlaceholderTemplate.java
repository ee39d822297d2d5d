/*
 * Parses a template string once into text, variable and fallback parts, then renders those parts
 * against a mapping from names to values. A placeholder is a name between "%{" and "}". A name
 * followed by "|" and a bracket character starts a fallback that ends at the matching closer
 * followed by "}". That fallback is itself parsed as a template, so it can hold further
 * placeholders. Plain variables are required and checked before rendering, while fallback names
 * may be absent from the mapping.
 */
package unnamed;

import java.text.ParseException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

/**
 * A template which may contain variables.
 */
public class PlaceholderTemplate {
    private static final String BEGIN_MARKER = "%{";
    private static final String END_MARKER = "}";

    /**
     * These are the bracket pairs a fallback may open with. Any other opening character after "|"
     * must be repeated just before the closing "}".
     */
    private static final ListLike<CharPair> pairs = ListLike.of(new CharPair[]{
            new CharPair("<>"),
            new CharPair("()"),
            new CharPair("[]"),
            new CharPair("{}")
    });

    private static final Map<Character, Character> closers = new HashMap<>();

    static {
        // Both directions are stored, so a fallback opened with ")" closes with "(}". This block
        // must come after both field declarations, because static initializers run in textual
        // order.
        pairs.forEach(pair -> {
            closers.put(pair.first, pair.second);
            closers.put(pair.second, pair.first);
        });
    }

    /**
     * A name is one or more letters, digits or any of - _ + . ! :, so an empty name fails, as does
     * one containing "|" or a space.
     */
    private static final Pattern namePattern = Pattern.compile("[-0-9A-Za-z_+.!:]+");
    private final List<Part> parts;
    private final Countable<String> variableNames;

    private PlaceholderTemplate(List<Part> parts) {
        this.parts = parts;
        Set<String> variables = new HashSet<>();
        // The set drops duplicates, and fallback parts add nothing to it, so only plain
        // placeholders count as required.
        parts.forEach(p -> p.collectVariables(variables::add));
        variableNames = Countable.fromCollection(variables);
    }

    public static PlaceholderTemplate parse(String template) throws ParseException {
        return new PlaceholderTemplate(tokenize(template));
    }

    public String render(Mapping<String, String> variableMapping) {
        // Every required name is checked before any output is built, so a missing one throws
        // IllegalArgumentException.
        variableNames.forEach(n -> {
            if (!variableMapping.hasMapping(n)) {
                throw new IllegalArgumentException(String.format(
                        "variableMapping does not provide a mapping for %s%s%s!",
                        BEGIN_MARKER, n, END_MARKER
                ));
            }
        });
        StringBuilder builder = new StringBuilder();
        parts.forEach(part -> builder.append(part.render(variableMapping)));
        return builder.toString();
    }

    public String renderMap(Map<String, String> variableMapping) {
        return render(Mapping.fromMap(variableMapping));
    }

    public String renderWith(String variableName, Object variableValue, Object... moreNameValuePairs) {
        // Extra arguments come in name-value pairs, a later duplicate name overwrites an earlier
        // one, and a null value throws NullPointerException. For example, renderWith("a", 1, "b",
        // 2) renders with a=1 and b=2.
        if (moreNameValuePairs.length % 2 == 1) {
            throw new IllegalArgumentException("moreNameValuePairs has to have an even size!");
        }
        Map<String, String> map = new HashMap<>();
        map.put(variableName, variableValue.toString());
        for (int i = 0; i < moreNameValuePairs.length; i += 2) {
            if (!(moreNameValuePairs[i] instanceof String)) {
                throw new IllegalArgumentException("The keys in moreNameValuePairs have to be Strings!");
            }
            map.put(
                    moreNameValuePairs[i].toString(),
                    Objects.toString(Objects.requireNonNull(moreNameValuePairs[i + 1]))
            );
        }
        return renderMap(map);
    }

    public static void validateName(String name) {
        if (!namePattern.matcher(name).matches()) {
            throw new IllegalArgumentException(String.format("Not a valid name: \"%s\"!", name));
        }
    }

    /**
     * Walks the template from start, splitting off the text before each "%{" and one placeholder
     * per step. For "Hi %{name|(none)}!", the text "Hi " comes first. In "name|(none)" the "|"
     * sits at index 4 and is followed by "(", so a search for ")}" from index 11 finds index 15.
     * That gives a fallback part named "name" with the fallback template "none". Start then moves
     * to 17, and the remaining "!" becomes text.
     */
    private static List<Part> tokenize(String template) throws ParseException {
        final String beginMarker = BEGIN_MARKER;
        final String endMarker = END_MARKER;
        List<Part> tokens = new LinkedList<>();
        int start = 0;
        while (start < template.length()) {
            int substitution = template.indexOf(beginMarker, start);
            if (substitution < 0) {
                // no more substitutions -> just add the remainder and finish
                tokens.add(new TextPart(template.substring(start)));
                break;
            }
            // This first "}" only has to exist, because a fallback's real end is searched for
            // separately, so a fallback may contain the "}" of nested placeholders.
            int substitutionEnd = template.indexOf(endMarker, substitution + beginMarker.length());
            if (substitutionEnd < 0) {
                throw new ParseException(
                        String.format(
                                "Couldn't find substitution end marker for substitution starting at %s!",
                                locate(template, substitution)
                        ),
                        substitution
                );
            }
            // add the template text before the substitution
            if (start != substitution) {
                tokens.add(new TextPart(template.substring(start, substitution)));
            }
            // decide whether this a mapped substitution or a fallback substitution
            String substitutionText = template.substring(
                    substitution + beginMarker.length(),
                    substitutionEnd
            );
            int substituteFallbackEnd = substitutionText.indexOf("|");
            // With no "|", or with "|" as the first character, the whole text is taken as the
            // name. Names that fail the pattern, such as the empty one from "%{}", make
            // VariablePart throw IllegalArgumentException.
            if (substituteFallbackEnd <= 0) {
                // map the substitution into a variable and add it
                tokens.add(new VariablePart(substitutionText));
                start = substitutionEnd + endMarker.length();
                continue;
            }
            // At least two characters must follow "|" within the text up to the first "}": the
            // opening character and at least one more.
            if (substituteFallbackEnd >= substitutionText.length() - 2) {
                throw new ParseException(
                        String.format(
                                "Invalid placeholder fallback at %s, need start and end marker!",
                                locate(template, start + 2 + substituteFallbackEnd)
                        ),
                        start + 2 + substituteFallbackEnd
                );
            }
            char startChar = substitutionText.charAt(substituteFallbackEnd + 1);
            String fbEndMarker = closers.getOrDefault(startChar, startChar) + END_MARKER;
            int fallbackEnd = template.indexOf(
                    fbEndMarker,
                    substitution + beginMarker.length() + substituteFallbackEnd + 2
            );
            if (fallbackEnd < 0) {
                throw new ParseException(
                        String.format(
                                "Invalid placeholder fallback starting at %s, did not find end marker \"%s\"!",
                                locate(template, start + endMarker.length() + substituteFallbackEnd + 2),
                                fbEndMarker
                        ),
                        start + endMarker.length() + substituteFallbackEnd + 2
                );
            }
            // add the fallback part
            tokens.add(new FallbackPart(
                    template.substring(
                            substitution + beginMarker.length(),
                            substitution + beginMarker.length() + substituteFallbackEnd
                    ),
                    template.substring(
                            substitution + beginMarker.length() + substituteFallbackEnd + 2,
                            fallbackEnd
                    )
            ));
            // The fallback end marker is two characters long, the same as the begin marker, so
            // this step moves past it.
            start = fallbackEnd + beginMarker.length();
        }
        return tokens;
    }

    /**
     * Formats a position for error messages from the newline-separated pieces before it; the raw
     * offset is also passed to each ParseException.
     */
    private static String locate(String template, int position) {
        String part = template.substring(0, position);
        String[] lines = part.split("\n");
        return String.format("%d:%d", lines.length + 1, lines[lines.length - 1].length() + 1);
    }

    private static class FallbackPart implements Part {
        private final String name;
        private final PlaceholderTemplate fallback;

        FallbackPart(String name, String fallback) throws ParseException {
            validateName(name);
            this.name = name;
            this.fallback = parse(fallback);
        }

        @Override
        public String render(Mapping<String, String> mapping) {

            // When a name is given, the fallback template is rendered through getOrCompute's
            // function, and that render call checks the fallback's own required variables.
            return name.isEmpty() ? fallback.render(mapping) : mapping.getOrCompute(name, key -> fallback.render(mapping));
        }

        /**
         * Left empty so the fallback's name stays optional in render's up-front check.
         */
        @Override
        public void collectVariables(Consumer<String> variableCollector) {

        }

        @Override
        public String toString() {
            return BEGIN_MARKER + name + "|" + fallback + END_MARKER;
        }
    }

    private static class VariablePart implements Part {
        private final String name;

        VariablePart(String name) {
            validateName(name);
            this.name = name;
        }

        @Override
        public String render(Mapping<String, String> mapping) {
            return mapping.get(name);
        }

        @Override
        public void collectVariables(Consumer<String> variableCollector) {
            variableCollector.accept(name);
        }

        @Override
        public String toString() {
            return BEGIN_MARKER + name + END_MARKER;
        }
    }

    private static class TextPart implements Part {
        private final String text;

        TextPart(String text) {
            this.text = text;
        }

        @Override
        public String render(Mapping<String, String> mapping) {
            return text;
        }

        @Override
        public void collectVariables(Consumer<String> variableCollector) {

        }

        @Override
        public String toString() {
            return text;
        }
    }

    private interface Part {
        String render(Mapping<String, String> mapping);

        void collectVariables(Consumer<String> variableCollector);
    }
}
