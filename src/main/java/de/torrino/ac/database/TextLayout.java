package de.torrino.ac.database;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import de.torrino.ac.fonts.CadFont;
import de.torrino.ac.fonts.CombinedFont;
import de.torrino.ac.fonts.FontListener;
import de.torrino.cad.Drawing;
import unnamed.Angle;
import unnamed.Transform;

/**
 * Lays text out into {@link ProtoText} fragments: MTEXT with its format codes, wrapped into the
 * frame width and aligned by its attachment, and single line TEXT with its %% control codes.
 * MTEXT fragments are placed with the insertion point at the origin; TEXT fragments start at the
 * origin on the baseline and {@link #layoutFrame} places them.
 */
public final class TextLayout {
    /** Distance of MTEXT baselines as a multiple of the text height. */
    private static final double LINE_SPACING = 5.0 / 3.0;

    private TextLayout() {
    }

    /**
     * Horizontal layout settings.
     */
    public static final class Horizontal {
        private Horizontal() {
        }

        /** How the lines of a text are aligned. */
        public enum Alignment {
            Left, Center, Right
        }
    }

    // ---------------------------------------------------------------------------------------
    // MTEXT
    // ---------------------------------------------------------------------------------------

    /**
     * Lays out an MTEXT: format codes are applied, lines break at \P and at the frame width, and
     * the block is moved so that the attachment point lies at the origin.
     *
     * @param text     the text
     * @param listener told about the fonts that are loaded, may be {@code null}
     * @return the placed fragments, or {@code null} when no font is available
     */
    public static ProtoText[] getSelection(final MTextLike text, final FontListener listener) {
        return layoutMText(text.getDrawing(), text.getStyle(), text.getName(), text.getNominalHeight(), text.getColor(),
                text.getReferenceRectangleWidth(), text.getLineSpacingFactor(), text.getAttachment(), listener);
    }

    /**
     * Lays out MTEXT given by its parts, as {@link #getSelection} does.
     *
     * @param drawing       the drawing that supplies the fonts
     * @param style         the text style
     * @param content       the text with its format codes
     * @param height        the text height
     * @param color         the color
     * @param width         the frame width, 0 for no wrapping
     * @param spacingFactor the line spacing factor, 0 for the default
     * @param attachment    where the insertion point lies on the text
     * @param listener      told about the fonts that are loaded, may be {@code null}
     * @return the placed fragments, or {@code null} when no font is available
     */
    public static ProtoText[] layoutMText(final Drawing drawing, final TextStyleRecord style, final String content,
                                          final double height, final AciColor color, final double width,
                                          final double spacingFactor, final MTextEntity.Attachment attachment,
                                          final FontListener listener) {
        final CadFont font = styleFont(drawing, style, listener);
        if (font == null) {
            return null;
        }
        final ProtoText.TextTraits traits = new ProtoText.TextTraits(font, height, color);
        applyStyle(traits, style);
        final List<List<ProtoText>> lines = parseMText(content, traits, drawing, listener);

        // A width of 0 or less leaves the lines as parsed, broken only at \P, \X and \N.
        final List<List<ProtoText>> wrapped = width > 0 ? wrap(lines, width) : lines;
        final double factor = spacingFactor > 0 ? spacingFactor : 1.0;
        // With height 2.5 and factor 1, baselines are 5/3 * 2.5 = 4.1667 apart. A factor of 0 or
        // less counts as 1.
        final double spacing = LINE_SPACING * height * factor;

        // The first baseline lies one line height below the top of the frame; each line starts
        // where its alignment puts it relative to the attachment point.
        final List<ProtoText> result = new ArrayList<>();
        // The top of the frame is y = 0. parseMText always returns at least one line.
        final double firstHeight = wrapped.isEmpty() ? height : lineHeight(wrapped.get(0), height);
        double y = -firstHeight;
        for (final List<ProtoText> line : wrapped) {
            // Each line is offset by its own width, so lines in one block can start at different
            // x.
            double x = attachment.horizontalOffset(lineWidth(line));
            for (final ProtoText run : line) {
                run.placeAt(x, y);
                result.add(run);
                x += run.measure().getX();
            }
            y -= spacing;
        }
        // Move the block up so that the attachment point lies on its top, middle or bottom.
        final double blockHeight = firstHeight + Math.max(0, wrapped.size() - 1) * spacing;
        // Example: three lines at height 2.5 give 2.5 + 2 * 4.1667 = 10.833, so a middle
        // attachment moves the block up 5.417.
        final double dy;
        switch (attachment) {
            case MiddleLeft:
            case MiddleCenter:
            case MiddleRight:
                dy = blockHeight / 2;
                break;
            case BottomLeft:
            case BottomCenter:
            case BottomRight:
                dy = blockHeight;
                break;
            // Top attachments keep the block hanging down from y = 0.
            default:
                dy = 0;
        }
        for (final ProtoText run : result) {
            // Runs are moved from their own start, so the x set in the first pass is kept.
            run.placeAt(run.startX(), run.startY() + dy);
        }
        return result.toArray(new ProtoText[0]);
    }

    /**
     * Splits the text into lines of runs; each run keeps the traits that the format codes set.
     * The runs are not placed yet.
     */
    static List<List<ProtoText>> parseMText(final String text, final ProtoText.TextTraits base,
                                            final Drawing drawing, final FontListener listener) {
        final List<List<ProtoText>> lines = new ArrayList<>();
        List<ProtoText> line = new ArrayList<>();
        lines.add(line);
        final Deque<ProtoText.TextTraits> stack = new ArrayDeque<>();
        ProtoText.TextTraits traits = new ProtoText.TextTraits(base);
        final StringBuilder run = new StringBuilder();
        final int n = text == null ? 0 : text.length();
        int i = 0;
        while (i < n) {
            // i is already past c here, so i >= n below means the backslash was the last
            // character; it is kept literally.
            final char c = text.charAt(i++);
            if (c == '{' || c == '}') {
                flush(run, traits, line);
                if (c == '{') {
                    // The pushed traits stay untouched because work continues on a copy, and }
                    // restores them. A } with nothing open keeps the current traits, and an
                    // unclosed { stays in effect to the end.
                    stack.push(traits);
                    traits = new ProtoText.TextTraits(traits);
                } else if (!stack.isEmpty()) {
                    traits = stack.pop();
                }
                continue;
            }
            if (c != '\\' || i >= n) {
                run.append(c);
                continue;
            }
            final char code = text.charAt(i++);
            switch (code) {
                case 'P':
                case 'X':
                case 'N':
                    flush(run, traits, line);
                    line = new ArrayList<>();
                    lines.add(line);
                    break;
                case '~':
                    run.append('\u00a0');
                    break;
                case 'L':
                case 'l':
                case 'O':
                case 'o':
                    flush(run, traits, line);
                    // A new traits object is made before any setter, so runs already flushed keep
                    // their object unchanged.
                    traits = new ProtoText.TextTraits(traits);
                    if (code == 'L' || code == 'l') {
                        // \L turns underline on and \l turns it off; \O and \o do the same for
                        // overline.
                        traits.setUnderline(code == 'L');
                    } else {
                        traits.setOverline(code == 'O');
                    }
                    break;
                case 'K':
                case 'k':
                    // strike through is not drawn
                    break;
                case 'f':
                case 'F':
                case 'H':
                case 'W':
                case 'Q':
                case 'T':
                case 'C':
                case 'c':
                case 'A':
                case 'p':
                case 'S': {
                    // Without a closing ; the argument runs to the end of the text and consumes
                    // it.
                    final int end = text.indexOf(';', i);
                    final String arg = text.substring(i, end < 0 ? n : end);
                    i = end < 0 ? n : end + 1;
                    // Both 1^2 and 1#2 show as 1/2. The run is not flushed, so the fraction keeps
                    // the current traits. Arguments of \A and \p are consumed and ignored.
                    if (code == 'S') {
                        // a stacked fraction is shown on one line as numerator/denominator
                        run.append(arg.replace('^', '/').replace('#', '/'));
                    } else if (code != 'A' && code != 'p') {
                        flush(run, traits, line);
                        traits = new ProtoText.TextTraits(traits);
                        applyCode(traits, code, arg, drawing, listener);
                    }
                    break;
                }
                default:
                    // \\, \{, \} and unknown codes stand for the character itself
                    run.append(code);
            }
        }
        flush(run, traits, line);
        return lines;
    }

    /** Applies one format code with its argument to the traits. */
    private static void applyCode(final ProtoText.TextTraits traits, final char code, final String arg,
                                  final Drawing drawing, final FontListener listener) {
        switch (code) {
            case 'f':
            case 'F': {
                final String name = arg.trim();
                // An empty name, or one findFont does not resolve, keeps the current font.
                final CadFont font = name.isEmpty() ? null : drawing.findFont(name, listener);
                if (font != null) {
                    traits.setFont(font);
                }
                break;
            }
            case 'H':
                traits.setSize(relative(arg, traits.getSize()));
                break;
            case 'W':
                traits.setAspectRatio(relative(arg, traits.getAspectRatio()));
                break;
            case 'Q':
                traits.setSlantAngle(Angle.ofDegrees(number(arg, 0)));
                break;
            case 'T':
                traits.setCharSpacing(relative(arg, traits.getCharSpacing()));
                break;
            case 'C':
                // Without a readable number the index 256 is used. The value is narrowed to short.
                traits.setColor(AciColor.ofIndex((short) number(arg, 256)));
                break;
            // Only 'c' reaches this branch, since parseMText never passes A, p or S here.
            default:
                // 'c': true color as a decimal RGB value
                traits.setColor(AciColor.ofRgbOpaque((int) number(arg, 0)));
        }
    }

    /** Reads "2.5" as an absolute value and "0.5x" as a multiple of the current value. */
    private static double relative(final String arg, final double current) {
        final String a = arg.trim();
        if (a.endsWith("x") || a.endsWith("X")) {
            // With a current value of 2.5, "0.5x" gives 1.25 and a bare "x" keeps 2.5. An
            // unreadable absolute value also keeps the current one.
            return current * number(a.substring(0, a.length() - 1), 1);
        }
        return number(a, current);
    }

    private static double number(final String arg, final double fallback) {
        try {
            // Double.parseDouble also accepts forms such as 1e3, NaN and Infinity.
            return Double.parseDouble(arg.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void flush(final StringBuilder run, final ProtoText.TextTraits traits, final List<ProtoText> line) {
        // Empty runs are never added, though a line can still be empty, for example between two
        // \P.
        if (run.length() > 0) {
            line.add(new ProtoText(run.toString(), traits));
            run.setLength(0);
        }
    }

    /** Breaks lines that are wider than the width, at word boundaries where possible. */
    private static List<List<ProtoText>> wrap(final List<List<ProtoText>> lines, final double width) {
        final List<List<ProtoText>> result = new ArrayList<>();
        for (final List<ProtoText> line : lines) {
            List<ProtoText> current = new ArrayList<>();
            result.add(current);
            double x = 0;
            final Deque<ProtoText> todo = new ArrayDeque<>(line);
            while (!todo.isEmpty()) {
                final ProtoText run = todo.pop();
                // The run is placed at the line's current x before split is asked to break it at
                // width.
                run.placeAt(x, 0);
                final ProtoText[] parts = run.split(width, x == 0);
                // The first part stays on this line. The rest, with leading whitespace stripped,
                // is tried again on a new line.
                if (parts[0] != null) {
                    current.add(parts[0]);
                    todo.push(new ProtoText(parts[1].getText().stripLeading(), parts[1].getTraits()));
                } else if (x > 0 && run.measure().getX() + x > width) {
                    todo.push(new ProtoText(run.getText().stripLeading(), run.getTraits()));
                } else {
                    current.add(run);
                    x += run.measure().getX();
                    continue;
                }
                current = new ArrayList<>();
                result.add(current);
                x = 0;
            }
        }
        return result;
    }

    private static double lineWidth(final List<ProtoText> line) {
        double w = 0;
        for (final ProtoText run : line) {
            w += run.measure().getX();
        }
        return w;
    }

    private static double lineHeight(final List<ProtoText> line, final double fallback) {
        double h = 0;
        for (final ProtoText run : line) {
            // Uses the largest run size, or the fallback for an empty line.
            h = Math.max(h, run.getSize());
        }
        return h > 0 ? h : fallback;
    }

    // ---------------------------------------------------------------------------------------
    // TEXT
    // ---------------------------------------------------------------------------------------

    /**
     * Lays out a single line TEXT: %%u and %%o switch underline and overline, the other %%
     * codes become their symbols. The fragments follow each other on the baseline from the
     * origin.
     *
     * @param text     the text
     * @param listener told about the fonts that are loaded, may be {@code null}
     * @return the fragments, or {@code null} when no font is available
     */
    public static ProtoText[] layoutAttributed(final TextProperties text, final FontListener listener) {
        final TextStyleRecord style = text.getTextStyle();
        final CadFont font = styleFont(style.getDrawing(), style, listener);
        if (font == null) {
            return null;
        }
        ProtoText.TextTraits traits = new ProtoText.TextTraits(font, text.getHeight(), text.getResolvedColor());
        // The style's width factor and slant are applied first and then overridden by the text's
        // own values.
        applyStyle(traits, style);
        // In TextProperties the width factor comes as getRotation() and the oblique angle as
        // getBackground().
        traits.setAspectRatio(text.getRotation());
        traits.setSlantAngle(text.getBackground());
        final List<ProtoText> result = new ArrayList<>();
        final String content = text.getContent() == null ? "" : text.getContent();
        final StringBuilder run = new StringBuilder();
        double x = 0;
        int i = 0;
        while (i < content.length()) {
            // A %% with no third character is not a code; appendCode copies it literally.
            if (content.startsWith("%%", i) && i + 2 < content.length()) {
                final char c = Character.toLowerCase(content.charAt(i + 2));
                if (c == 'u' || c == 'o') {
                    // Runs are fixed before the traits change, and x moves on by each run's
                    // measured width.
                    x = flushPlaced(run, traits, result, x);
                    traits = new ProtoText.TextTraits(traits);
                    if (c == 'u') {
                        // %%u and %%o toggle, so "%%uAB%%u C" underlines only AB.
                        traits.setUnderline(!traits.isUnderline());
                    } else {
                        traits.setOverline(!traits.isOverline());
                    }
                    i += 3;
                    continue;
                }
            }
            i = appendCode(content, i, run);
        }
        flushPlaced(run, traits, result, x);
        return result.toArray(new ProtoText[0]);
    }

    private static double flushPlaced(final StringBuilder run, final ProtoText.TextTraits traits, final List<ProtoText> out, final double x) {
        if (run.length() == 0) {
            return x;
        }
        final ProtoText p = new ProtoText(run.toString(), traits);
        p.placeAt(x, 0);
        out.add(p);
        run.setLength(0);
        return x + p.measure().getX();
    }

    /**
     * Returns the TEXT content as it is shown: %%d, %%p, %%c and %%nnn become their characters,
     * %%u and %%o are dropped and %%% is a percent sign.
     *
     * @param style   the text style; the codes mean the same in every style
     * @param content the content with control codes
     * @return the shown text
     */
    public static String layoutText(final TextStyleRecord style, final String content) {
        if (content == null) {
            return "";
        }
        final StringBuilder sb = new StringBuilder(content.length());
        int i = 0;
        while (i < content.length()) {
            // Drops the same codes that layoutAttributed toggles on. The style is never read, so
            // layoutString can pass null.
            if (content.startsWith("%%", i) && i + 2 < content.length()
                    && "uo".indexOf(Character.toLowerCase(content.charAt(i + 2))) >= 0) {
                i += 3;
            } else {
                i = appendCode(content, i, sb);
            }
        }
        return sb.toString();
    }

    /** Appends the character at i, or the symbol of the %% code there; returns the next index. */
    private static int appendCode(final String s, final int i, final StringBuilder out) {
        if (!s.startsWith("%%", i) || i + 2 >= s.length()) {
            out.append(s.charAt(i));
            return i + 1;
        }
        final char c = Character.toLowerCase(s.charAt(i + 2));
        switch (c) {
            case 'd':
                out.append('\u00b0');
                return i + 3;
            case 'p':
                out.append('\u00b1');
                return i + 3;
            case 'c':
                out.append('\u2300');
                return i + 3;
            case '%':
                out.append('%');
                return i + 3;
            default:
                int j = i + 2;
                // Up to three digits are read, so %%1234 yields the character numbered 123 and
                // leaves 4 as text. Three digits never exceed 999, so parseInt and the char cast
                // cannot overflow.
                while (j < s.length() && j < i + 5 && Character.isDigit(s.charAt(j))) {
                    j++;
                }
                if (j > i + 2) {
                    out.append((char) Integer.parseInt(s.substring(i + 2, j)));
                    return j;
                }
                // Not a code: one % is written and scanning resumes at the second %. So %%x comes
                // out unchanged as %%x.
                out.append('%');
                return i + 1;
        }
    }

    /**
     * Returns the transform that places TEXT fragments: alignment, mirroring, rotation about
     * the insertion or alignment point, then the object coordinate system.
     *
     * @param text      the text
     * @param fragments the fragments of {@link #layoutAttributed}
     * @return the transform from text space to world space
     */
    public static Transform layoutFrame(final TextProperties text, final ProtoText[] fragments) {
        double width = 0;
        if (fragments != null) {
            for (final ProtoText f : fragments) {
                // Width is the furthest right edge of any fragment. Null fragments give 0, which
                // also skips the scaling for Adjusted and Fitted texts below.
                width = Math.max(width, f.startX() + f.measure().getX());
            }
        }
        final double height = text.getHeight();
        final TextProperties.TextHorizontalAlignment h = text.getHorizontalAlignment();
        final TextProperties.TextVerticalAlignment v = text.getVerticalAlignment();
        final double dx;
        switch (h) {
            case Center:
            case Middle:
                dx = -width / 2;
                break;
            case Right:
                dx = -width;
                break;
            default:
                dx = 0;
        }
        final double dy;
        // Middle with baseline centres the text vertically as well as horizontally.
        if (h == TextProperties.TextHorizontalAlignment.Middle && v == TextProperties.TextVerticalAlignment.Baseline) {
            dy = -height / 2;
        } else {
            switch (v) {
                case Bottom:
                    // With height 2.5, bottom moves the text up 0.5, center moves it down 1.25,
                    // and top moves it down 2.5.
                    dy = 0.2 * height;
                    break;
                case Center:
                    dy = -height / 2;
                    break;
                case Top:
                    dy = -height;
                    break;
                default:
                    dy = 0;
            }
        }
        final boolean mirrorX = text.getDirections().contains(TextProperties.TextDirection.Horizontal);
        final boolean mirrorY = text.getDirections().contains(TextProperties.TextDirection.Vertical);
        // Aligned and fitted texts start at the insertion point; other alignments other than
        // left/baseline are placed by the alignment point.
        final boolean aligned = h != TextProperties.TextHorizontalAlignment.Adjusted
                && h != TextProperties.TextHorizontalAlignment.Fitted
                && (h != TextProperties.TextHorizontalAlignment.Left || v != TextProperties.TextVerticalAlignment.Baseline);
        // A missing alignment point falls back to the insertion point, even for an alignment that
        // would use it.
        final unnamed.Point3 anchor = aligned && text.getPosition() != null ? text.getPosition() : text.getInsertPoint();
        // In TextProperties the rotation comes as getFontStyle().
        final Angle rotation = text.getFontStyle();
        double c = rotation.cos();
        double s = rotation.sin();
        double sx = mirrorX ? -1 : 1;
        double sy = mirrorY ? -1 : 1;
        // Aligned and fitted texts run from the insertion to the alignment point and are scaled
        // to span it; fitted ones keep their height.
        final unnamed.Point3 end = text.getPosition();
        final double length = end == null ? 0 : Math.hypot(end.getX() - anchor.getX(), end.getY() - anchor.getY());
        // Example: anchor (0,0), end (6,8) and width 5 give length 10, cos 0.6, sin 0.8 and an x
        // scale of 2. Adjusted texts also scale y by 2, while Fitted ones keep 1. The text's own
        // rotation is not used in this case.
        if ((h == TextProperties.TextHorizontalAlignment.Adjusted || h == TextProperties.TextHorizontalAlignment.Fitted)
                && length > 0 && width > 0) {
            c = (end.getX() - anchor.getX()) / length;
            s = (end.getY() - anchor.getY()) / length;
            sx *= length / width;
            sy *= h == TextProperties.TextHorizontalAlignment.Adjusted ? length / width : 1;
        }
        // Rows give x, y and z. The offset (dx, dy) is scaled and rotated with the text before it
        // is added to the anchor, and z only takes the anchor's z.
        final Transform local = Transform.affine(
                c * sx, -s * sy, 0, anchor.getX() + c * sx * dx - s * sy * dy,
                s * sx, c * sy, 0, anchor.getY() + s * sx * dx + c * sy * dy,
                0, 0, 1, anchor.getZ());
        return text.getTransformOrIdentity().concatenate(local);
    }

    /**
     * Lays out a string in one font, as proxy graphics texts are given.
     *
     * @param text        the text; with multiline, \P and newlines break lines
     * @param multiline   whether the text may have several lines
     * @param font        the font
     * @param height      the text height
     * @param widthFactor the width factor
     * @param oblique     the oblique angle
     * @param color       the color
     * @param underline   whether the text is underlined
     * @param overline    whether the text is overlined
     * @param vertical    whether the text runs vertically
     * @param mainFont    the font without its big font; the layout itself uses {@code font}
     * @param plainText   receives the text as it is shown
     * @return the fragments, placed line below line from the origin
     */
    public static ProtoText[] layoutString(final String text, final boolean multiline, final CadFont font,
                                           final double height, final double widthFactor, final Angle oblique,
                                           final AciColor color, final boolean underline, final boolean overline,
                                           final boolean vertical, final CadFont mainFont, final StringBuilder plainText) {
        if (font == null || text == null) {
            // Returns an empty array rather than null, unlike the other layout methods.
            return new ProtoText[0];
        }
        final ProtoText.TextTraits traits = new ProtoText.TextTraits(font, height, color);
        traits.setAspectRatio(widthFactor);
        traits.setSlantAngle(oblique);
        traits.setUnderline(underline);
        traits.setOverline(overline);
        traits.setVertical(vertical);
        // The pattern matches a literal \P, or a newline with an optional CR before it.
        // String.split drops trailing empty strings, so text ending in \P gives no empty last
        // line.
        final String[] lines = multiline ? text.split("\\\\P|\r?\n") : new String[]{text};
        final List<ProtoText> result = new ArrayList<>(lines.length);
        double y = 0;
        for (final String line : lines) {
            final String shown = layoutText(null, line);
            // plainText must not be null. A newline goes before a line only when plainText already
            // holds text, so leading empty lines add nothing and earlier content gets a separator.
            if (plainText.length() > 0) {
                plainText.append('\n');
            }
            plainText.append(shown);
            // All fragments share one traits object.
            final ProtoText p = new ProtoText(shown, traits);
            p.placeAt(0, y);
            result.add(p);
            y -= LINE_SPACING * height;
        }
        return result.toArray(new ProtoText[0]);
    }

    // ---------------------------------------------------------------------------------------

    /** Returns the font of the style, combined with its big font if it has one. */
    private static CadFont styleFont(final Drawing drawing, final TextStyleRecord style, final FontListener listener) {
        // A null drawing or style yields null, which the layout methods pass on as no font.
        if (drawing == null || style == null) {
            return null;
        }
        final CadFont font = drawing.findFont(style.getFont(), listener);
        final String big = style.getBigFontName();
        // A style without a big font, or one whose big font getFont does not supply, uses the main
        // font alone.
        if (font != null && big != null && !big.isEmpty()) {
            final CadFont bigFont = drawing.getFont(big, listener);
            if (bigFont != null) {
                return new CombinedFont(font, bigFont);
            }
        }
        return font;
    }

    /** Takes width factor, oblique angle and direction from the style. */
    private static void applyStyle(final ProtoText.TextTraits traits, final TextStyleRecord style) {
        // A width factor of 0 keeps the traits' current aspect ratio. Slant and vertical are
        // always taken from the style.
        if (style.getWidthFactor() != 0) {
            traits.setAspectRatio(style.getWidthFactor());
        }
        traits.setSlantAngle(style.getSlant());
        traits.setVertical(style.isVertical());
    }
}
