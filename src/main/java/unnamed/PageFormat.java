package unnamed;

import de.torrino.util.measure.Length;
import de.torrino.util.measure.LengthUnit;

import java.io.Serializable;

/**
 * A paper of given size and margins, and the standard paper formats in portrait orientation.
 */
public final class PageFormat implements Paper, Serializable {
    private static final long serialVersionUID = 1L;

    /** Margin of the standard formats. */
    private static final Length DEFAULT_MARGIN = new Length(10, LengthUnit.MILLIMETER);

    /**
     * These calls read DEFAULT_MARGIN during class initialisation, so it must stay declared above
     * them. All standard formats are portrait, with width below height, and have a 10 mm margin on
     * every side.
     */
    public static final PageFormat LETTER = inches("Letter", 8.5, 11);
    public static final PageFormat LEGAL = inches("Legal", 8.5, 14);
    public static final PageFormat EXECUTIVE = inches("Executive", 7.25, 10.5);
    public static final PageFormat TABLOID = inches("Tabloid", 11, 17);
    public static final PageFormat A0 = millimeters("A0", 841, 1189);
    public static final PageFormat A1 = millimeters("A1", 594, 841);
    public static final PageFormat A2 = millimeters("A2", 420, 594);
    public static final PageFormat A3 = millimeters("A3", 297, 420);
    public static final PageFormat A4 = millimeters("A4", 210, 297);
    public static final PageFormat B0 = millimeters("B0", 1000, 1414);
    public static final PageFormat B1 = millimeters("B1", 707, 1000);
    public static final PageFormat B2 = millimeters("B2", 500, 707);
    public static final PageFormat B3 = millimeters("B3", 353, 500);
    public static final PageFormat B4 = millimeters("B4", 250, 353);
    public static final PageFormat B5 = millimeters("B5", 176, 250);

    /**
     * This array must follow the constants it lists; declared above them it would hold nulls.
     * forName searches it in this order.
     */
    private static final PageFormat[] STANDARD = {
        LETTER, LEGAL, EXECUTIVE, TABLOID, A0, A1, A2, A3, A4, B0, B1, B2, B3, B4, B5
    };

    /** Suffix of the names of formats in landscape orientation. */
    private static final String LANDSCAPE = " landscape";

    private final String name;
    private final Length width;
    private final Length height;
    private final Length marginLeft;
    private final Length marginRight;
    private final Length marginTop;
    private final Length marginBottom;

    private PageFormat(String name, Length width, Length height,
                       Length marginLeft, Length marginRight, Length marginTop, Length marginBottom) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.marginLeft = marginLeft;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
    }

    /**
     * Create a paper of custom size with the same margin on all sides.
     *
     * @param width  width
     * @param height height
     * @param margin margin
     */
    public PageFormat(Length width, Length height, Length margin) {
        // A null name marks a paper of custom size, as Paper.getName describes.
        this(null, width, height, margin, margin, margin, margin);
    }

    /**
     * Create a paper of custom size with its own margin on each side.
     *
     * @param width        width
     * @param height       height
     * @param marginLeft   left margin
     * @param marginRight  right margin
     * @param marginTop    top margin
     * @param marginBottom bottom margin
     */
    public PageFormat(Length width, Length height,
                      Length marginLeft, Length marginRight, Length marginTop, Length marginBottom) {
        this(null, width, height, marginLeft, marginRight, marginTop, marginBottom);
    }

    /**
     * Create a paper with the name and size of another one, but other margins.
     *
     * @param paper        paper
     * @param marginLeft   left margin
     * @param marginRight  right margin
     * @param marginTop    top margin
     * @param marginBottom bottom margin
     */
    public PageFormat(Paper paper, Length marginLeft, Length marginRight, Length marginTop, Length marginBottom) {
        // The name is kept from the given paper, so a standard name can come with margins other
        // than the standard ones.
        this(paper.getName(), paper.getWidth(), paper.getHeight(), marginLeft, marginRight, marginTop, marginBottom);
    }

    private static PageFormat inches(String name, double width, double height) {
        return new PageFormat(name, new Length(width, LengthUnit.INCH), new Length(height, LengthUnit.INCH),
                              DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
    }

    private static PageFormat millimeters(String name, double width, double height) {
        return new PageFormat(name, new Length(width, LengthUnit.MILLIMETER), new Length(height, LengthUnit.MILLIMETER),
                              DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
    }

    /**
     * Find a standard format by its name, in portrait or landscape orientation.
     *
     * @param name name, such as {@code A4} or {@code A4 landscape}
     * @return format, or {@code null} if the name is no standard format
     */
    public static PageFormat forName(String name) {
        for (PageFormat format : STANDARD) {
            // A null name matches no format, because equals is called on the format's name;
            // forName then returns null. The match is case sensitive.
            if (format.name.equals(name)) {
                return format;
            }
            if ((format.name + LANDSCAPE).equals(name)) {
                // Landscape formats are built on each call, so two lookups of "A4 landscape" give
                // equal values but different objects.
                return format.getLandscape();
            }
        }
        return null;
    }

    /**
     * Get this paper turned by 90 degrees, with width and height swapped.
     *
     * @return paper in landscape orientation
     */
    public PageFormat getLandscape() {
        // Each margin moves one side on: the new left is the old top, right the old bottom, top
        // the old right, bottom the old left. For example, A4 becomes 297 x 210 mm. A second call
        // does not restore the paper: the suffix is added twice and each margin ends on the
        // opposite side.
        return new PageFormat(name == null ? null : name + LANDSCAPE, height, width,
                              marginTop, marginBottom, marginRight, marginLeft);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Length getWidth() {
        return width;
    }

    @Override
    public Length getHeight() {
        return height;
    }

    @Override
    public Length getMarginLeft() {
        return marginLeft;
    }

    @Override
    public Length getMarginRight() {
        return marginRight;
    }

    @Override
    public Length getMarginTop() {
        return marginTop;
    }

    @Override
    public Length getMarginBottom() {
        return marginBottom;
    }
}
