/*
 * Declares what a viewport-like object exposes: centre, size, view parameters, status flags and
 * label. It also defines enums for status bits and render modes. getBounds derives a flat box from
 * the centre, width and height, and getBody defaults to an empty collection. ViewportStatusFlag
 * ties each constant to a bit position and a message key, and fromValue decodes an int into a flag
 * set. ViewportRenderMode.fromIndex maps a stored index with Optimized2D as the fallback.
 */
package de.torrino.ac.database;

import java.util.List;

import de.torrino.i18n.Messages;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import unnamed.Angle;
import unnamed.BoundingBox;
import unnamed.Countable;
import unnamed.ElementAccess;
import unnamed.Lists;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.SimpleBounds2D;
import unnamed.Vector3D;

public interface ViewportLike {

    /**
     * The number of each constant is a bit position handed to BitFlags.forBit. The string is a
     * message key, not display text.
     */
    enum ViewportStatusFlag implements LocalizedLabel, BitFlag {

        Perspective (0, "valVIEWPORT_STATUS_FLAG_PERSPECTIVE"),
        FrontClipping(1, "valVIEWPORT_STATUS_FLAG_FRONTCLIPPING"),
        BackClipping(2, "valVIEWPORT_STATUS_FLAG_BACKCLIPPING"),

        /** UCS Follow Mode (0:off, 1:on) */
        UcsFollows(3, "valVIEWPORT_STATUS_FLAG_UCS_FOLLOW"),

        /** (1 = Front clip is turned on and is not at eye ) */
        FrontClipNotAtEye(4, "valVIEWPORT_STATUS_FLAG_FRONTCLIP_NOT_AT_EYE"),

        /** 0 = Hide UCS Icon ,   1 = Show UCS Icon */
        UcsIconVisible(5, "valVIEWPORT_STATUS_FLAG_UCS_ICON_VISIBLE"),

        /** 0 = Does not display UCS Icon at the origin , 1= Displays UCS Icon at the origin */
        UcsIconAtOrigin(6, "valVIEWPORT_STATUS_FLAG_UCS_ICON_AT_ORIGIN"),
        FastZoom(7, "valVIEWPORT_STATUS_FLAG_FAST_ZOOM"),

        /** 0 = Snap off ,   1 = Snap on */
        SnapMode(8, "valVIEWPORT_STATUS_FLAG_SNAP_MODE"),

        /** 0 = Grid off ,   1 = Grid on */
        GridMode(9, "valVIEWPORT_STATUS_FLAG_GRID_MODE"),

        /** 0 = Standard , 1 = isometric. */
        IsometricSnapStyle(10, "valVIEWPORT_STATUS_FLAG_ISOMETRIC_SNAP_STYLE"),

        HidePlotMode(11, "valVIEWPORT_STATUS_FLAG_HIDE_PLOT_MODE"),
        KIsoPairTop(12, "valVIEWPORT_STATUS_FLAG_KISO_PAIR_TOP"),
        KIsoPairRight(13, "valVIEWPORT_STATUS_FLAG_KISO_PAIR_RIGHT"),
        ZoomLocking(14, "valVIEWPORT_STATUS_FLAG_ZOOM_LOCKING"),
        CurrentAlways(15, "valVIEWPORT_STATUS_FLAG_CURRENTLY_ALWAYS"),
        NonRectangularClipping(16, "valVIEWPORT_STATUS_FLAG_NONRECT_CLIPPING"),
        ViewportTurnedOff(17, "valVIEWPORT_STATUS_FLAG_VIEWPORT_TURNED_OFF"),
        DisplayGridOutsideLimits(18, "valVIEWPORT_STATUS_FLAG_GRID_OUTSIDE_LIMITS"),
        AdpativeGridDisplay(19, "valVIEWPORT_STATUS_FLAG_ADAPTIVE_GRID_DISPLAY"),
        GridSubdivision(20, "valVIEWPORT_STATUS_FLAG_GRID_SUBDIVISION"),
        ;

        private final BitFlag delegate;
        private final String description;

        /**
         * The key is kept in the field named description and returned as is by getKey.
         */
        ViewportStatusFlag(final int n, final String key) {
            this.delegate = BitFlags.forBit(n);
            this.description = key;
        }

        /**
         * Returns the raw message key. Unlike ViewportRenderMode.getLabel, it does not resolve it
         * through Messages.
         */
        @Override
        public String getKey() {
            return description;
        }

        @Override // BitFlag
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

        public static final Iterables<ViewportStatusFlag> flagSet = Iterables.DEFAULT.forType(ViewportStatusFlag.class);
        /** The set without any flags. */
        public static final Iterables<ViewportStatusFlag> NONE = Iterables.EMPTY.forType(ViewportStatusFlag.class);
        /**
         * Holds all 21 constants, from bit 0 through bit 20.
         */
        public static final Iterables<ViewportStatusFlag> everyFlag = Iterables.ofArray(values());

        /**
         * The five flags at bit positions 0 to 4. defaultFlagSet below wraps the same list as an
         * Iterables.
         */
        public static final List<ViewportStatusFlag> defaultFlags = Lists.listOf(Perspective, FrontClipping, BackClipping, UcsFollows, FrontClipNotAtEye);
        public static final Iterables<ViewportStatusFlag> defaultFlagSet = Iterables.fromCollection(defaultFlags);

        public static Iterables<ViewportStatusFlag> fromValue(final int statusFlags) {
            // The int is boxed and decoded by bit position. For example, 5 has bits 0 and 2 set,
            // selecting Perspective and BackClipping.
            return Iterables.fromBits(Integer.valueOf(statusFlags), ViewportStatusFlag.class);
        }
    }

    /**
     * Declaration order is the index order used by fromIndex. Index 0, Optimized2D, is also the
     * fallback.
     */
    enum ViewportRenderMode {
        Optimized2D("valVIEWPORT_RENDER_MODE_2D_OPTIMIZED"),
        Wireframe("valVIEWPORT_RENDER_MODE_WIREFRAME"),
        HiddenLine("valVIEWPORT_RENDER_MODE_HIDDEN_LINE"),
        FlatShaded("valVIEWPORT_RENDER_MODE_FLAT_SHADED"),
        GouraudShaded("valVIEWPORT_RENDER_MODE_GOURAUD_SHADED"),
        FlatShadedWireframe("valVIEWPORT_RENDER_MODE_FLAT_SHADED_WIREFRAME"),
        GouraudShadedWireframe("valVIEWPORT_RENDER_MODE_GOURAUD_SHADED_WIREFRAME"),
        ;

        private final String key;

        ViewportRenderMode(final String key) {
            this.key = key;
        }

        public String getLabel() {
            return Messages.getString(key);
        }

        /**
         * Cached so that each lookup does not copy the array that values() creates.
         */
        private static final ViewportRenderMode[] values = values();

        public static ViewportRenderMode fromIndex(final int index) {
            return ElementAccess.getOrDefault(values, index, Optimized2D);
        }
    }

    /**
     * As an interface field this is implicitly public, static and final. It is one shared point,
     * separate from what getCenter returns for a given object.
     */
    Point3 center = new Point3Impl(0.5, 0.5, 0.0);

    Point3 getCenter();

    double getWidth();

    double getHeight();

    PlanePoint getFitTolerance();

    Vector3D getMatrix();

    Point3 getOrigin();

    double getScale();

    double getAspectRatio();

    double getNear();

    double getFar();

    Angle getPaint();

    double getViewHeight();

    Iterables<ViewportStatusFlag> getStatusFlags();

    boolean isPaperSpaceView();

    /**
     * Defaults to an empty collection, so only implementations that hold records need to override
     * it.
     */
    default Countable<DbRecord> getBody() {
        return Countable.empty();
    }

    String getLabel();

    /**
     * Bounding area of the viewport: its center extended by half the width and half the height.
     */
    default BoundingBox getBounds() {
        // Z is dropped. For example, a centre of (10, 20) with width 4 and height 2 gives a box
        // from (8, 19) to (12, 21).
        Point3 el = getCenter();
        double dx = 0.5 * getWidth();
        double dy = 0.5 * getHeight();
        return new SimpleBounds2D(el.getX() - dx, el.getY() - dy, el.getX() + dx, el.getY() + dy);
    }
}
