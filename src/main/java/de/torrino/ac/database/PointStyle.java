package de.torrino.ac.database;

import java.awt.Shape;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import unnamed.Affine2D;
import unnamed.Geometries;
import unnamed.Lists;
import unnamed.PathBuilder;
import unnamed.Shapes;
import unnamed.WindingRule;

/**
 * Combination of a point mark and frames used for rendering points.
 */
public class PointStyle {

    /**
     * Basic pattern used to render a point.
     */
    public enum PointMark {

        /** rendered as a dot */
        Dot(PointEntity.dotShape),

        /** rendered as nothing, allowing the frame (if any) to indicate it */
        Empty(Shapes.emptyEvenOddShape),

        /** rendered as a plus '+' sign */
        Plus(PointEntity.plusShape),

        /** rendered as a cross 'x' */
        Cross(PointEntity.xShape),

        /** rendered as a 'dash' pointing up at an angle */
        Dash(PointEntity.tickShape);

        /**
         * The same shape object is returned to every caller and is never copied.
         */
        private final Shape outline;

        PointMark(final Shape outline) {
            this.outline = outline;
        }

        /**
         * @return the [vertical] outline used for rendering this style
         */
        public Shape getOutline() {
            return outline;
        }
    }

    /**
     * Bitmask values describing the frames around the primary pattern.
     */
    public enum PointFrame implements BitFlag {
        /** circular boundary (1<{@literal<}5) */
        Circle(5, PointEntity.circleShape),
        /** square boundary (1<{@literal<}6) */
        Square(6, PointEntity.squareShape);

        private final BitFlag delegate;
        private final Shape shape;
        PointFrame(final int bitmaskShift, final Shape shape) {
            this.delegate = BitFlags.forBit(bitmaskShift);
            this.shape = shape;
        }

        /**
         * @return the [vertical] shape representing this property
         */
        public Shape getShape() {
            return shape;
        }

        @Override
        public boolean isSetIn(BitMask mask) {
            return delegate.isSetIn(mask);
        }

        @Override
        public BitMask setIn(BitMask others) {
            return delegate.setIn(others);
        }

        @Override
        public BitMask clearIn(BitMask others) {
            return delegate.clearIn(others);
        }
    }

    public static final Iterables<PointFrame> allFrames = Iterables.NONE.forType(PointFrame.class);
    public static final Iterables<PointFrame> circleFrame = Iterables.of(PointFrame.Circle);
    public static final Iterables<PointFrame> squareFrame = Iterables.of(PointFrame.Square);
    public static final Iterables<PointFrame> circleAndSquare = Iterables.of(PointFrame.Circle, PointFrame.Square);

    // must be initialized before the predefined styles below, which use it in their constructor
    private static final short frameMask = (short)circleAndSquare.getMask().getValue();

    // create every combination of most important values
    public static final PointStyle dotAllFrames = new PointStyle(PointMark.Dot, allFrames);
    public static final PointStyle emptyAllFrames = new PointStyle(PointMark.Empty, allFrames);
    public static final PointStyle plusAllFrames = new PointStyle(PointMark.Plus, allFrames);
    public static final PointStyle crossAllFrames = new PointStyle(PointMark.Cross, allFrames);
    public static final PointStyle dashAllFrames = new PointStyle(PointMark.Dash, allFrames);
    public static final PointStyle dotCircle = new PointStyle(PointMark.Dot, circleFrame);
    public static final PointStyle emptyCircle = new PointStyle(PointMark.Empty, circleFrame);
    public static final PointStyle plusCircle = new PointStyle(PointMark.Plus, circleFrame);
    public static final PointStyle crossCircle = new PointStyle(PointMark.Cross, circleFrame);
    public static final PointStyle dashCircle = new PointStyle(PointMark.Dash, circleFrame);

    public static final PointStyle dotSquare = new PointStyle(PointMark.Dot, squareFrame);
    public static final PointStyle emptySquare = new PointStyle(PointMark.Empty, squareFrame);
    public static final PointStyle plusSquare = new PointStyle(PointMark.Plus, squareFrame);
    public static final PointStyle crossSquare = new PointStyle(PointMark.Cross, squareFrame);
    public static final PointStyle dashSquare = new PointStyle(PointMark.Dash, squareFrame);
    public static final PointStyle dotBoth = new PointStyle(PointMark.Dot, circleAndSquare);
    public static final PointStyle emptyBoth = new PointStyle(PointMark.Empty, circleAndSquare);
    public static final PointStyle plusBoth = new PointStyle(PointMark.Plus, circleAndSquare);
    public static final PointStyle crossBoth = new PointStyle(PointMark.Cross, circleAndSquare);
    public static final PointStyle dashBoth = new PointStyle(PointMark.Dash, circleAndSquare);

    public static final List<PointStyle> allStyles = Lists.listOf(
            dotAllFrames, emptyAllFrames, plusAllFrames, crossAllFrames, dashAllFrames,
            dotCircle, emptyCircle, plusCircle, crossCircle, dashCircle,
            dotSquare, emptySquare, plusSquare, crossSquare, dashSquare,
            dotBoth, emptyBoth, plusBoth, crossBoth, dashBoth);

    /**
     * Keyed by code. If two predefined styles ever share a code, the later entry in allStyles
     * replaces the earlier one here.
     */
    private static final Map<Short,PointStyle> stylesByCode = new HashMap<>();

    static {
        // Static initializers run in textual order, so allStyles and every predefined style
        // already exist when this loop runs.
        for (PointStyle style: allStyles) {
            stylesByCode.put(style.getCode(), style);
        }
    }

    private final short code;

    /**
     * Constructor.
     *
     * @param code the bit-encoded form of the style parameters
     * @see #getCode()
     */
    public PointStyle(final short code) {
        this.code = code;
    }

    /**
     * Constructor taking the pattern parameters directly.
     *
     * @param mark the primary marking used
     * @param frames the selection of frames to be displayed with the mark
     * @see #getMark()
     * @see #getFrames()
     */
    public PointStyle(final PointMark mark, final Iterables<PointFrame> frames) {
        // The mark ordinal fills the low three bits and the frame bits sit above them, so adding
        // cannot carry between the two parts. Per the frame docs, Plus with a circle gives 2 +
        // (1<<5) = 34.
        this((short)((mark.ordinal()) + (frames.getMask().getValue() & frameMask)));
    }

    /**
     * @return the bit-mask encoded marker and frame type
     * @see #getMark()
     * @see #getFrames()
     */
    public short getCode() {
        return code;
    }

    /**
     * @return the marker pattern used for rendering the point
     */
    public PointMark getMark() {
        // Only the low three bits select the mark. Bits 3 and 4 are ignored, and values 5 to 7
        // have no mark, so they fall back to Dot.
        int ordinal = code & 0x07;
        PointMark[] marks = PointMark.values();
        return ordinal >= 0 && ordinal < marks.length
                ? marks[ordinal]
                : PointMark.Dot;
    }

    /**
     * Returns the frames of this point style.
     *
     * @return the selection of frames requested
     */
    public Iterables<PointFrame> getFrames() {
        // Bits outside the frame mask, including the mark bits, are dropped here.
        return Iterables.fromBits(code & frameMask, PointFrame.class);
    }

    /**
     * Constructs and returns the full primitive geometry, both inside and outside
     * of the frame(s) specified.
     *
     * @param size the desired size of the shape
     * @return a full shape
     */
    public synchronized Shape buildShape(final double size) {
        PointMark mark = getMark();
        Iterables<PointFrame> frames = getFrames();

        // An empty mark without a frame returns the shared empty outline, unscaled and regardless
        // of size.
        if (mark == PointMark.Empty && !frames.intersects(circleAndSquare)) return PointMark.Empty.getOutline();
        // A zero size returns the shared dot outline unscaled, so callers get the same object
        // every time.
        if (size == 0) return PointMark.Dot.getOutline();

        // Under the even-odd rule, areas covered by both the mark and a frame are left unfilled.
        PathBuilder target = Shapes.newPath(WindingRule.EvenOdd);
        Affine2D transform = Geometries.uniformScaling2D(size);

        target.append(Shapes.pathOf(mark.getOutline(), transform), false);

        // Frames are appended in enum order, circle before square, whatever the order inside
        // frames.
        for (PointFrame frame: PointFrame.values()) {
            if (frames.contains(frame)) {
                target.append(Shapes.pathOf(frame.getShape(), transform), false);
            }
        }

        return target;
    }

    /**
     * Checks if the given binary code is among the stored ones.
     *
     * @param code the bits to parse
     * @return the resulting instance: one of the predefined {@link #allStyles},
     * or if the code does not represent one of those, a dynamically created wrapper
     */
    public static PointStyle fromCode(final short code) {
        // Known codes return the shared predefined instance. Other codes get a new wrapper on
        // every call, and since equals is not overridden here, two such wrappers for one code are
        // not equal.
        PointStyle result = stylesByCode.get(code);
        return result != null ? result : new PointStyle(code);
    }

    /**
     * Returns a textual representation describing the style.
     *
     * @return this style's mark and frames
     */
    @Override public String toString() {
        // Produces the mark name followed by its frame names joined with '|' inside parentheses.
        return getMark() + "(" + Lists.join('|', Lists.map(Iterables.toCollection(getFrames(), PointFrame.class), Lists.TO_STRING)) + ")";
    }
}
