/*
 * Describes a named drawing layer with a description, a current and an initial visibility, a
 * colour and change support for listeners. LayerAppearance packs the on/off and frozen/thawed pair
 * into one of four constants and derives editability from them. NATURAL_ORDER and LAYER_ORDER sort
 * layer names so that names starting with numbers sort by number first.
 */
package de.torrino.ac.database;

import java.beans.PropertyChangeSupport;
import java.util.Comparator;

import de.torrino.i18n.Messages;
import unnamed.ListLike;

public interface Layer {

    /**
     * Natural order of strings with leading numbers.
     */
    Comparator<String> NATURAL_ORDER = new Comparator() {
        // Joins every digit in the string, not just the leading run. For example, "2x5" yields 25
        // and "1a2" yields 12.
        private int numericValue(String s) {
            int result = 0;
            int len = s.length();

            for (int i = 0; i < len; i++) {
                char c = s.charAt(i);

                if (Character.isDigit(c))
                    result = 10 * result + (c - '0');
            }
            return result;
        }

        public int compareStrings(String a, String b) {
            // Numbers are compared only when both names begin with a digit. For example, "9b"
            // sorts before "10a" because 9 is less than 10.
            if (!a.isEmpty() && Character.isDigit(a.charAt(0)) && !b.isEmpty() && Character.isDigit(b.charAt(0))) {
                int valA = numericValue(a);
                int valB = numericValue(b);

                int result = valA - valB;

                if (result != 0)
                    return result;
            }
            // Mixed names, and names whose numbers are equal, fall back to case-insensitive text
            // order.
            return a.compareToIgnoreCase(b);
        }

        @Override
        public int compare(Object a, Object b) {
            return compareStrings((String) a, (String) b);
        }

    };

    /**
     * Orders layers by name only, using the numeric-aware string order.
     */
    Comparator<Layer> LAYER_ORDER = (o1, o2) -> NATURAL_ORDER.compare(o1.getName(), o2.getName());


    String getName();

    String getDescription();

    LayerAppearance getVisibility();

    LayerAppearance getInitialVisibility();

    void setVisibility(LayerAppearance appearance);

    PropertyChangeSupport getChangeSupport();

    AciColor getPropertyMap();

    boolean isVisible();

    /**
     * Each constant is one pair of visible and frozen. Only OnThawed is both visible and not
     * frozen, so it is the only editable one.
     */
    enum LayerAppearance {
        OnThawed(true, false),
        OffThawed(false, false),
        OnFrozen(true, true),

        OffFrozen(false, true);

        /**
         * Holds all four constants in declaration order and cannot be modified.
         */
        public static final ListLike<LayerAppearance> VALUES = ListLike.of(values()).toImmutable();

        private final boolean visible;
        private final boolean frozen;
        private final boolean editable;

        LayerAppearance(boolean visible, boolean frozen) {
            this.visible = visible;
            this.frozen = frozen;
            this.editable = visible && !frozen;
        }

        public boolean isVisible() {
            return visible;
        }

        /** Tells whether the layer is off, so nothing on it shows. */
        public boolean isHidden() {
            return !visible;
        }

        public boolean isFrozen() {
            return frozen;
        }

        public boolean isEditable() {
            return editable;
        }

        public String getKey() {
            // The key uses the constant's name, for example "Layer.eVisibility#OnFrozen", and
            // getLabel looks up its localized text.
            return "Layer.eVisibility#" + this;
        }

        public String getLabel() {
            return Messages.getMessage(getKey());
        }

        public static LayerAppearance of(boolean visible, boolean frozen) {
            // This is the inverse of the constructor's pair, so of(c.isVisible(), c.isFrozen())
            // returns c for each constant.
            return visible
                    ? frozen
                        ? OnFrozen
                        : OnThawed
                    : frozen
                        ? OffFrozen
                        : OffThawed;
        }
    }
}
