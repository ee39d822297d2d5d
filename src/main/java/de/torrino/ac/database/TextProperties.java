/*
 * Declares read access to a text's placement, content, style, alignment and directions. It also
 * defines enums that turn stored indices and flag bytes into alignment and direction values. The
 * default toGeometry passes this object and the fragments to TextLayout.layoutFrame. The alignment
 * lookups index a cached values() array through ElementAccess.getOrDefault, with Left or Baseline
 * as the fallback argument.
 */
package de.torrino.ac.database;

import de.torrino.i18n.Messages;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import unnamed.Angle;
import unnamed.ElementAccess;
import unnamed.Point3;
import unnamed.Transform;

public interface TextProperties {
    Point3 getInsertPoint();

    double getHeight();

    String getContent();

    Angle getFontStyle();

    double getRotation();

    Angle getBackground();

    TextStyleRecord getTextStyle();

    Iterables<TextDirection> getDirections();

    TextHorizontalAlignment getHorizontalAlignment();

    TextVerticalAlignment getVerticalAlignment();

    Point3 getPosition();

    AciColor getResolvedColor();

    Transform getTransformOrIdentity();

    /**
     * Layout is left entirely to TextLayout. An implementation only supplies the getters that the
     * layout reads.
     */
    default Transform toGeometry(ProtoText[] protoFragments) {
        return TextLayout.layoutFrame(this, protoFragments);
    }

    /**
     * values() lists constants in declaration order, so reordering them changes what each stored
     * index maps to.
     */
    enum TextHorizontalAlignment {
        Left ("valTEXT_H_LEFT"),
        Center ("valTEXT_H_CENTER"),
        Right ("valTEXT_H_RIGHT"),
        Adjusted("valTEXT_H_ADJUST"),
        Middle ("valTEXT_H_MID"),
        Fitted ("valTEXT_H_FITTED"),
        ;

        private final String label;
        TextHorizontalAlignment(final String label) {
            this.label = label;
        }

        /**
         * The stored string is a message key, resolved through Messages on every call.
         */
        public String getLabel() {
            return Messages.getString(label);
        }

        /**
         * Cached because values() builds a new array on each call.
         */
        private static final TextHorizontalAlignment[] values = values();
        public static TextHorizontalAlignment fromIndex(final int index) {
            return ElementAccess.getOrDefault(values, index, Left);
        }
    }

    /**
     * Index order starts at Baseline, which is also the fallback passed by fromIndex.
     */
    enum TextVerticalAlignment {
        /** sorted by index - starting with 0 = baseline */
        Baseline ("valTEXT_V_BASE"),
        Bottom ("valTEXT_V_BOTTOM"),
        Center ("valTEXT_V_CENTER"),
        Top ("valTEXT_V_TOP"),
        ;
        private final String label;
        TextVerticalAlignment(final String label) {
            this.label = label;
        }
        public String getLabel() {
            return Messages.getString(label);
        }

        private static final TextVerticalAlignment[] values = values();
        public static TextVerticalAlignment fromIndex(final int index) {
            return ElementAccess.getOrDefault(values, index, Baseline);
        }
    }

    /**
     * Flags for horizontal and vertical text direction.
     */
    enum TextDirection implements BitFlag {

        Horizontal(1),
        Vertical(2),
        ;

        private final BitFlag delegate;

        /**
         * The argument is a bit position. Bits 1 and 2 match the values 2 and 4 that fromFlags
         * treats as horizontal and vertical.
         */
        TextDirection(final int n) {
            this.delegate = BitFlags.forBit(n);
        }

        @Override
        public boolean isSetIn(final BitMask mask) {
            return delegate.isSetIn(mask);
        }

        @Override // BitFlag
        public BitMask setIn(final BitMask others) {
            return delegate.setIn(others);
        }

        @Override // BitFlag
        public BitMask clearIn(final BitMask others) {
            return delegate.clearIn(others);
        }

        public static Iterables<TextDirection> fromFlags(final int flagByte) {
            // Common bytes return shared constant sets: 2 gives horizontal, 4 vertical, 6 both,
            // and 0 gives allDirections. Any other byte, for example 3, is decoded bit by bit
            // through Iterables.fromBits.
            switch (flagByte) {
                case 0:
                    return allDirections;
                case 2:
                    return horizontalOnly;
                case 4:
                    return verticalOnly;
                case 6:
                    return bothDirections;
                default:
                    return Iterables.fromBits(flagByte, TextDirection.class);
            }
        }

        /**
         * These fields are initialised after the enum constants, which is fine because fromFlags
         * reads them only when it is called.
         */
        public static final Iterables<TextDirection> allDirections = Iterables.NONE.forType(TextDirection.class);
        public static final Iterables<TextDirection> horizontalOnly = Iterables.of(TextDirection.Horizontal);
        public static final Iterables<TextDirection> verticalOnly = Iterables.of(TextDirection.Vertical);
        public static final Iterables<TextDirection> bothDirections = Iterables.of(TextDirection.values());
    }
}
