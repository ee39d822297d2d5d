/*
 * Holds one run of text with its own copy of the font traits, an optional start position and extra
 * line segments, and turns it into bounds, outlines, drawn output, glyph shapes or two wrapped
 * pieces. Shape, outline and size all come from the font, which gets the size, aspect ratio,
 * character spacing, extra space and vertical flag from the traits. layoutWith, toPath and draw
 * then add marker points for leading blanks, the end point and the line segments, and shift the
 * result by the start position. The start position is null until placeAt or setStartPosition is
 * called, and the getters treat that as the origin. split uses the nested break iterator, whose
 * boundaries come from a table of character types, to find where the text may wrap.
 */
package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.CodePointIterator;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.BreakIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.torrino.ac.fonts.CadFont;
import de.torrino.ac.fonts.FontTypes;
import de.torrino.ac.fonts.FontTypes.CharType;
import de.torrino.ac.fonts.Glyph;
import unnamed.Action2;
import unnamed.Angle;
import unnamed.Bounds3DBuilder;
import unnamed.AffineTransform2;
import unnamed.BoundsBuilder;
import unnamed.Geometries;
import unnamed.MutablePoint;
import unnamed.Pair;
import unnamed.PathBuilder;
import unnamed.Shapes;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector2;

public class ProtoText {
  /**
   * Also the upper limit for slant angles in TextTraits.setSlantAngle; its tangent, about 3.73, is
   * the largest possible slant factor.
   */
  public static final double DEFAULT_SLANT_ANGLE = Math.toRadians(75);
  /**
   * Includes IgnoreEmpty, so empty text gets no end point from layout() or from the first layout
   * attempt in getLines.
   */
  public static final Iterables<TextOption> DEFAULT_OPTIONS = TextOption.ALL;
  public static final Iterables<TextOption> START_ONLY = Iterables.of(TextOption.AtStart);
  public static final Iterables<TextOption> END_ONLY = Iterables.of(TextOption.AtEnd);
  public static final Iterables<TextOption> START_AND_END = Iterables.of(TextOption.AtStart, TextOption.AtEnd);
  /**
   * Shared empty result of getLines when there is nothing to return.
   */
  private static final Line2D[] NO_LINES = new Line2D[0];
  private String text;
  /**
   * Null until the text is placed; startX, startY and getPlacement then read it as the origin.
   */
  private MutablePoint startPosition;
  private final TextTraits traits;
  /**
   * Extra segments in coordinates relative to the start position; null until addLine is first
   * called.
   */
  private Line2D[] lines;

  public ProtoText(final String text, final TextTraits traits) {
    this.text = text;
    // Copies the traits so later changes to the caller's object do not affect this text; the font,
    // color and angle objects themselves are shared.
    this.traits = new TextTraits(traits);
  }

  public Bounds3DBuilder layout() {
    return layoutWith(DEFAULT_OPTIONS);
  }

  /**
   * Builds the text bounds, widens them by marker points, then shifts everything by the start
   * position so the result is in placed coordinates.
   */
  public Bounds3DBuilder layoutWith(final Iterables<TextOption> options) {
    final Bounds3DBuilder result = layoutText(text, traits);
    // A leading blank has no ink, so the origin is included to keep that space inside the bounds.
    if (options.contains(TextOption.AtStart) && !text.isEmpty() && Character.isSpaceChar(text.charAt(0))) {
      result.include(new MutablePoint(0, 0));
    }
    // The end point is the measured advance; for empty text it is added only when IgnoreEmpty is
    // absent, so START_AND_END still yields a point while DEFAULT_OPTIONS does not.
    if (options.contains(TextOption.AtEnd) && (!text.isEmpty() || !options.contains(TextOption.IgnoreEmpty))) {
      result.include(new MutablePoint(measure()));
    }
    // Stored lines are relative, so their endpoints are included before the final offset moves
    // everything.
    if (lines != null) {
      for (int i = lines.length - 1; i >= 0; i--) {
        final Point2D p1 = lines[i].getP1();
        final Point2D p2 = lines[i].getP2();
        result.include(new MutablePoint(p1));
        result.include(new MutablePoint(p2));
      }
    }
    if (startPosition != null) {
      result.offset(startPosition.x, startPosition.y, 0.0);
    }
    return result;
  }

  /**
   * Same marker rules as layoutWith, applied to the 2D outline instead of the 3D bounds.
   */
  public BoundsBuilder toPath(final Iterables<TextOption> options) {
    final BoundsBuilder result = pathText(text, traits);
    if (options.contains(TextOption.AtStart) && !text.isEmpty() && Character.isSpaceChar(text.charAt(0))) {
      // Both the origin and (0, size) are added so a leading blank spans the full text height,
      // e.g. (0,0) and (0,10) for size 10.
      result.add(new MutablePoint(0, 0));
      result.add(new MutablePoint(0, traits.getSize()));
    }
    if (options.contains(TextOption.AtEnd) && (!text.isEmpty() || !options.contains(TextOption.IgnoreEmpty))) {
      result.add(new MutablePoint(measure()));
    }
    if (lines != null) {
      for (int i = lines.length - 1; i >= 0; i--) {
        result.add(new MutablePoint(lines[i].getP1()));
        result.add(new MutablePoint(lines[i].getP2()));
      }
    }
    if (startPosition != null) {
      result.offset(startPosition.x, startPosition.y);
    }
    return result;
  }

  public void draw(Sink3D renderer, Transform transform, Iterables<TextOption> options) {
    if (startPosition != null) {
      // Folding the translation into the transform first places the glyphs and every marker point
      // below at the start position.
      transform = transform.concat(Geometries.translation(startPosition));
    }
    traits.getFont().drawText(
      renderer,
      transform,
      text,
      traits.getSize(),
      traits.getAspectRatio(),
      traits.getCharSpacing(),
      traits.getExtraSpace(),
      traits.isVertical()
    );
    // Markers are sent as single points, not drawn; the same start and end rules as layoutWith
    // apply.
    if (options.contains(TextOption.AtStart) && !text.isEmpty() && Character.isSpaceChar(text.charAt(0))) {
      renderer.accept(transform.transform(Point3.ORIGIN));
    }
    if (options.contains(TextOption.AtEnd) && (!text.isEmpty() || !options.contains(TextOption.IgnoreEmpty))) {
      renderer.accept(transform.transform(new MutablePoint(measure())));
    }
    if (lines != null) {
      for (int i = lines.length - 1; i >= 0; i--) {
        final Point2D p1 = lines[i].getP1();
        final Point2D p2 = lines[i].getP2();
        renderer.accept(transform.transform(new MutablePoint(p1)));
        renderer.accept(transform.transform(new MutablePoint(p2)));
      }
    }
  }

  /**
   * The static helpers measure any string with given traits without creating a ProtoText.
   */
  public static Bounds3DBuilder layoutText(final String text, final TextTraits traits) {
    return traits.getFont().getTextShape(
      text,
      traits.getSize(),
      traits.getAspectRatio(),
      traits.getCharSpacing(),
      traits.getExtraSpace(),
      traits.isVertical()
    );
  }

  public static BoundsBuilder pathText(final String text, final TextTraits traits) {
    return traits.getFont().getTextOutline(
      text,
      traits.getSize(),
      traits.getAspectRatio(),
      traits.getCharSpacing(),
      traits.getExtraSpace(),
      traits.isVertical()
    );
  }

  public Vector2 measure() {
    return measureText(text, traits);
  }

  /**
   * The returned vector is the text advance; widthOf takes its x and heightOf its y component.
   */
  public static Vector2 measureText(final String text, final TextTraits traits) {
    return traits.getFont().measureText(
      text,
      traits.getSize(),
      traits.getAspectRatio(),
      traits.getCharSpacing(),
      traits.getExtraSpace(),
      traits.isVertical()
    );
  }

  public double width() {
    return widthOf(text, traits);
  }

  public static double widthOf(final String text, final TextTraits traits) {
    return measureText(text, traits).getX();
  }

  public double height() {
    return heightOf(text, traits);
  }

  public static double heightOf(final String text, final TextTraits traits) {
    return measureText(text, traits).getY();
  }

  /**
   * Both return 0 for unplaced text, matching the origin that getPlacement reports.
   */
  double startX() {
    return startPosition != null ? startPosition.x : 0;
  }

  double startY() {
    return startPosition != null ? startPosition.y : 0;
  }

  public String getText() {
    return text;
  }

  public CadFont getFont() {
    return traits.getFont();
  }

  public double getSize() {
    return traits.getSize();
  }

  /**
   * Replaces the point with a new object, whereas setStartPosition overwrites an existing point in
   * place.
   */
  void placeAt(final double x, final double y) {
    startPosition = new MutablePoint(x, y);
  }

  public AciColor getColor() {
    return traits.getColor();
  }

  /**
   * Returns a two-element array, either the fitting head and the rest, or null and this text when
   * no split is made. Width is measured with trailing blanks trimmed against maxWidth minus the
   * start x. The head keeps this text's start position; the rest is unplaced and untrimmed. A
   * break that falls inside a word, marked by mustBreakWords, is used only when mightBreakWords is
   * true.
   */
  ProtoText[] split(final double maxWidth, final boolean mightBreakWords) {
    CadFont font = getFont();
    double fontSize = getSize();
    double availableWidth = maxWidth;
    if (startPosition != null) {
      availableWidth -= startPosition.x;
    }
    int breakAt = -1;
    boolean mustBreakWords = false;
    // Trailing blanks are trimmed so that spaces at the end never count against the width.
    final Bounds3DBuilder textShape = font.getTextShape(trimTrailingSpace(text), fontSize, traits.getAspectRatio(), traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
    if (textShape.hasPoints()) {
      final Point3 end = textShape.endPoint();
      final Point3 extent = textShape.extent();
      // Nothing is split when the trimmed text already ends within the available width, or when
      // the shape has no points.
      if (end.getX() > availableWidth) {
        FontBreakIterator breakIterator = new FontBreakIterator();
        breakIterator.setText(text);
        // With the extent too wide, boundaries are tried from the start and each fitting prefix
        // moves breakAt forward. E.g. for "ab cd" with available width 30, where "ab" ends at 20
        // and the whole text at 50, a boundary at 3 after the blank gives the trimmed prefix "ab",
        // which fits, so breakAt becomes 3 and the pieces are "ab" and "cd".
        if (extent.getX() > availableWidth) {
          // find the last boundary whose prefix still fits -------------------------------
          int boundary = breakIterator.first();
          // A boundary at offset 0 would give an empty prefix, so the scan starts with the next
          // one.
          if (boundary == 0) {
            boundary = breakIterator.next();
          }
          for (; boundary != -1; boundary = breakIterator.next()) {
            final Bounds3DBuilder attrs = font.getTextShape(trimTrailingSpace(text.substring(0, boundary)), fontSize, traits.getAspectRatio(), traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
            if (attrs.hasPoints() && attrs.endPoint().getX() > availableWidth) {
              // If even the first boundary overflows it is still taken but marked as a word break,
              // leaving the decision to mightBreakWords.
              if (breakAt <= 0) {
                breakAt = boundary;
                mustBreakWords = true;
              }
              break;
            }
            breakAt = boundary;
          }
        }
        else {
          // Here the extent fits but the end point does not; scanning runs backwards from the last
          // boundary, and the word-break mark is cleared only if a prefix is found that ends
          // within the width.
          mustBreakWords = true;
          // find biggest prefix that still fits within maxWidth -----------------------
          for (int boundary = breakIterator.last();
               boundary > 0;
               boundary = breakIterator.previous()) {
            breakAt = boundary;
            final Bounds3DBuilder attrs = font.getTextShape(trimTrailingSpace(text.substring(0, boundary)), fontSize, traits.getAspectRatio(), traits.getCharSpacing(), traits.getExtraSpace(), traits.isVertical());
            // A prefix whose shape has no points stops the scan at the current boundary with the
            // word-break mark still set.
            if (!attrs.hasPoints()) {
              break;
            }
            else if (attrs.endPoint().getX() <= availableWidth) {
              mustBreakWords = false;
              break;
            }
          }
        }
        // A break at or past the end would leave an empty remainder, so it counts as no break.
        if (breakAt >= text.length()) {
          breakAt = -1;
        }
      }
    }
    // breakAt of -1 or 0 means there is no usable break.
    if (breakAt > 0 && (!mustBreakWords || mightBreakWords)) {
      // The head loses its trailing blanks and keeps this start position; the tail begins right at
      // the break, so any leading blanks stay with it.
      ProtoText before = new ProtoText(trimTrailingSpace(text.substring(0, breakAt)), traits);
      before.placeAt(startX(), startY());
      ProtoText after = new ProtoText(text.substring(breakAt), traits);
      return new ProtoText[] { before, after };
    }
    else {
      return new ProtoText[] { null, this };
    }
  }

  /**
   * Strips only trailing Unicode space characters; all-blank input becomes the empty string.
   */
  private static String trimTrailingSpace(String text) {
    while (!text.isEmpty() && Character.isSpaceChar(text.charAt(text.length() - 1))) {
      text = text.substring(0, text.length() - 1);
    }
    return text;
  }

  /**
   * Mutates an existing point rather than replacing it.
   */
  public void setStartPosition(final double x, final double y) {
    if (startPosition != null) {
      startPosition.set(x, y);
    }
    else {
      startPosition = new MutablePoint(x, y);
    }
  }

  /**
   * Bit 0x01 of lining is the overline and 0x02 the underline, the same bits that
   * TextTraits.setOverline and setUnderline set.
   */
  public boolean hasOverline() {
    return (traits.getLining() & 0x01) != 0;
  }

  public boolean hasUnderline() {
    return (traits.getLining() & 0x02) != 0;
  }

  public double getAspectRatio() {
    return traits.getAspectRatio();
  }

  /**
   * Tangent of the slant angle; with the ±75° limit it stays within about ±3.73, e.g. 0 for
   * upright text and 1 for 45°.
   */
  public double getSlantFactor() {
    return traits.getSlantAngle().tan();
  }

  public PlanePoint getPlacement() {
    return startPosition != null ? startPosition.toPlanePoint() : PlanePoint.ORIGIN;
  }

  /**
   * 1 for vertical text, otherwise the character spacing factor that scales each glyph advance in
   * renderGlyphs.
   */
  public double getScale() {
    return traits.isVertical() ? 1.0 : traits.getCharSpacing();
  }

  public double getExtraSpace() {
    return traits.getExtraSpace();
  }

  public boolean isVertical() {
    return traits.isVertical();
  }

  public TextTraits getTraits() {
    return traits;
  }

  /**
   * Grows the array by one on each call, copying the old entries; the line is stored relative to
   * the start position.
   */
  void addLine(Line2D line) {
    if (lines == null) {
      lines = new Line2D[1];
    } else {
      Line2D[] newLines = new Line2D[lines.length + 1];
      System.arraycopy(lines, 0, newLines, 0, lines.length);
      lines = newLines;
    }
    lines[lines.length - 1] = line;
  }

  /**
   * Returns the stored lines moved by the start position, followed by the overline and then the
   * underline, each present only when its bit is set.
   */
  public Line2D[] getLines() {
    int resultLength = lines != null ? lines.length : 0;
    if (hasOverline()) {
      resultLength++;
    }
    if (hasUnderline()) {
      resultLength++;
    }
    // No stored lines and no lining bits give the shared empty array.
    if (resultLength <= 0) {
      return NO_LINES;
    }
    Line2D[] result = new Line2D[resultLength];
    int nextLine = 0;
    if (lines != null) {
      for (; nextLine < lines.length; nextLine++) {
        // Each stored relative line yields a new object offset by the start position; the stored
        // lines stay unchanged.
        result[nextLine] = new Line2D.Double(
          startPosition.x + lines[nextLine].getX1(),
          startPosition.y + lines[nextLine].getY1(),
          startPosition.x + lines[nextLine].getX2(),
          startPosition.y + lines[nextLine].getY2()
        );
      }
    }
    if (hasOverline() || hasUnderline()) {
      // The default options omit the end point of empty text; if that leaves no points, the layout
      // is retried with start and end so even empty text gets a span.
      Bounds3DBuilder attrs = layoutWith(DEFAULT_OPTIONS);
      if (!attrs.hasPoints()) {
        attrs = layoutWith(START_AND_END);
      }
      // The horizontal span comes from the layout's start and end points, which already include
      // the start x offset.
      if (attrs.hasPoints()) {
        if (hasOverline()) {
          // For size 10 at y 0, the overline lies at y 11 and the underline at y -2. The underline
          // end also adds the measured height for vertical text.
          result[nextLine++] = new Line2D.Double(
            attrs.startPoint().getX(), startPosition.y + 1.1f * traits.getSize(),
            attrs.endPoint().getX(), startPosition.y + 1.1f * traits.getSize()
          );
        }
        if (hasUnderline()) {
          result[nextLine++] = new Line2D.Double(
            attrs.startPoint().getX(), startPosition.y + -0.2f * traits.getSize(),
            attrs.endPoint().getX(), startPosition.y + measure().getY() + -0.2f * traits.getSize()
          );
        }
      }
    }
    // Checks that every counted slot in the result has been filled.
    Debug.assertTrue(nextLine == result.length);
    return result;
  }

  /**
   * Collects raster glyph shapes into the filled path and all other shapes, including the lines,
   * into the outline path.
   */
  public final Pair<PathBuilder> buildShapes() {
    final PathBuilder filled = Shapes.newPath();
    final PathBuilder outline = Shapes.newPath();
    renderGlyphs((shape, isFilled) -> (isFilled ? filled : outline).append(shape, false));
    return Pair.ofSame(filled, outline);
  }


  /**
   * Sends each glyph shape, transformed into place, to the consumer together with the glyph's
   * raster flag, then each line from getLines as an unfilled shape.
   */
  public void renderGlyphs(final Action2<Shape, Boolean> consumer) {
    final CadFont font = getFont();
    final double fontSize = getSize();
    final PlanePoint placement = getPlacement();
    // Glyphs are resolved at unit size, so this transform supplies the font size, aspect ratio,
    // slant factor and placement.
    final AffineTransform2 glyphTransform = new AffineTransform2(
      fontSize * getAspectRatio(), fontSize * getAspectRatio() * getSlantFactor(), placement.getX(),
      0, fontSize, placement.getY()
    );
    final CodePointIterator characters = new CodePointIterator(getText());
    int charIndex = 0;
    final double scale = getScale();
    final double extraSpace = getExtraSpace();
    final boolean isVertical = isVertical();
    int character = characters.first();
    while (character != -1) {
      // Characters without a glyph fall back to the font's fallback glyph.
      final Glyph glyph = font.resolveGlyph(character, 1.0, font.getFallbackGlyph(1.0));
      consumer.call(Shapes.pathOf(glyph.getShape(isVertical), glyphTransform), glyph.isRaster());
      final Vector2 advance = glyph.getAdvance(isVertical);
      // Moves the transform by the glyph advance scaled by the spacing factor, plus extra space in
      // x; e.g. advance 0.6, scale 1.2 and extra space 0.1 move it by 0.82 in x.
      glyphTransform.translate(advance.getX() * scale + extraSpace, advance.getY() * scale);
      character = characters.next();
      charIndex++;
    }
    final Line2D[] lines = getLines();
    for (Line2D line : lines) {
      consumer.call(line, false);
    }
  }

  /**
   * Options for the marker points added by layoutWith, toPath and draw; each constant maps to one
   * bit index through BitFlags.
   */
  public enum TextOption implements BitFlag {
    AtStart(0),
    AtEnd(1),
    IgnoreEmpty(2);

    /**
     * All three options; this is DEFAULT_OPTIONS.
     */
    public static final Iterables<TextOption> ALL = Iterables.FACTORY.allOf(TextOption.class);

    private final BitFlag bit;

    TextOption(final int bit) {
      this.bit = BitFlags.forBit(bit);
    }

    /**
     * The three BitMask operations delegate to the flag for this option's bit index.
     */
    @Override
    public boolean isSetIn(final BitMask bits) {
      return bit.isSetIn(bits);
    }

    @Override
    public BitMask setIn(final BitMask bits) {
      return bit.setIn(bits);
    }

    @Override
    public BitMask clearIn(final BitMask bits) {
      return bit.clearIn(bits);
    }
  }

  /**
   * Indexed by left type, then right type; true means a break is allowed between a character of
   * the left type and one of the right type.
   */
  private static final boolean[][] boundaryTable;

  static {
    // After SP every position is a boundary, as is every position after or before ID; before OP is
    // a boundary unless the left is also OP, so a run of operators stays together. All other pairs
    // stay false.
    final int max = CharType.values().length;
    boundaryTable = new boolean[max][max];
    final int blankIndex = CharType.SP.ordinal();
    final int slantingIndex = CharType.ID.ordinal();
    final int operatorIndex = CharType.OP.ordinal();
    for (int i = 0; i < max; i++) {
      // “blank” : all
      boundaryTable[blankIndex][i] = true;
      // “ideographic” : all
      boundaryTable[slantingIndex][i] = true;
      // all : “ideographic”
      boundaryTable[i][slantingIndex] = true;
      // all : “operator” except “operator”
      boundaryTable[i][operatorIndex] = (i != operatorIndex);
    }
  }

  /**
   * Break iterator over a precomputed list holding one CharType per character; positions run from
   * 0 to the list size, and a position is a boundary when the table allows a break between its
   * left and right neighbours.
   */
  private static final class FontBreakIterator extends BreakIterator {

    private CharacterIterator characters;
    private List<CharType> charTypes;
    private int position = 0;

    /**
     * Advance to the next boundary
     *
     * @return index of next boundary, or -1 if there is none.
     */
    private int advanceToBoundary() {
      // Scans forward from the current position to the first boundary at or after it and leaves
      // position there; starting at the end gives -1.
      final int max = charTypes.size();
      if (position >= max) return -1;
      while (position < max) {
        if (isBoundary(position)) {
          return position;
        }
        else {
          position++;
        }
      }
      // Reached with position equal to the size, so the end offset itself can still be returned.
      if (isBoundary(position)) {
        return position;
      }
      else {
        return -1;
      }
    }

    /**
     * Mirror of advanceToBoundary: scans backwards, may return 0, and gives -1 when already at 0.
     */
    private int retreatToBoundary() {
      if (position <= 0) return -1;
      while (position > 0) {
        if (isBoundary(position)) {
          return position;
        }
        else {
          position--;
        }
      }
      if (isBoundary(position)) {
        return position;
      }
      else {
        return -1;
      }
    }

    /**
     * Every navigation method returns DONE, which is -1, until setText has been called.
     */
    @Override
    public int first() {
      if (characters == null) {
        return DONE;
      }
      position = 0;
      return advanceToBoundary();
    }

    @Override
    public int last() {
      if (characters == null) {
        return DONE;
      }
      // Starts at the end offset, which is itself tested as a boundary.
      position = charTypes.size();
      return retreatToBoundary();
    }

    @Override
    public int next(final int n) {
      // Zero steps reports the current position if it is a boundary, otherwise -1.
      if (n == 0) {
        return isBoundary(position) ? position : -1;
      }
      int result = -1;
      // Repeats single steps forward or back, stopping early at DONE.
      if (n > 0) {
        for (int i = 0; i < n; i++) {
          result = next();
          if (result == DONE) {
            return result;
          }
        }
      }
      else {
        for (int i = 0; i > n; i--) {
          result = previous();
          if (result == DONE) {
            return result;
          }
        }
      }
      return result;
    }

    @Override
    public int next() {
      if (characters == null) {
        return DONE;
      }
      // Steps past the current position before scanning so the same boundary is not returned
      // twice.
      if (position < charTypes.size()) {
        position++;
      }
      return advanceToBoundary();
    }

    @Override
    public int previous() {
      if (characters == null) {
        return DONE;
      }
      if (position > 0) {
        position--;
      }
      return retreatToBoundary();
    }

    @Override
    public int following(final int offset) {
      if (characters == null) {
        return DONE;
      }
      // Valid offsets run from 0 to the number of characters inclusive.
      if (offset < 0 || offset > charTypes.size()) {
        throw new IllegalArgumentException("offset is no valid index!");
      }
      // Scanning starts at the offset itself, so a boundary exactly there is returned.
      position = offset;
      return advanceToBoundary();
    }

    @Override
    public int preceding(final int offset) {
      if (characters == null) {
        return DONE;
      }
      if (offset < 0 || offset > charTypes.size()) {
        throw new IllegalArgumentException("offset is no valid index!");
      }
      return retreatToBoundary();
    }

    @Override
    public int current() {
      if (characters == null) {
        return DONE;
      }
      return position;
    }

    @Override
    public CharacterIterator getText() {
      return characters;
    }

    /**
     * Classifies every character once, so later boundary tests are list lookups.
     */
    @Override
    public void setText(final CharacterIterator newText) {
      this.characters = newText;
      this.charTypes = new ArrayList<>(newText.getEndIndex() - newText.getBeginIndex());
      for (char c = newText.first(); c != CharacterIterator.DONE; c = newText.next()) {
        // opening brackets are classified as XX
        switch (c) {
          case '(':
          case '{':
          case '[':
            charTypes.add(CharType.XX);
            break;
          default:
            charTypes.add(classify(c));
        }
      }
    }

    private static CharType classify(final char c) {
      return FontTypes.classify(c);
    }

    @Override
    public boolean isBoundary(int offset) {
      if (characters == null) return false;
      final int max = charTypes.size();
      // Offsets outside the text are never boundaries.
      if (offset < 0 || offset > max) return false;

      // Missing neighbours at either end and unclassified characters both count as XX.
      CharType left = (offset > 0 ? charTypes.get(offset - 1) : CharType.XX);
      if (left == null) {
        left = CharType.XX;
      }
      CharType right = (offset < max ? charTypes.get(offset) : CharType.XX);
      if (right == null) {
        right = CharType.XX;
      }
      return boundaryTable[left.ordinal()][right.ordinal()];
    }

    public FontBreakIterator copy() {
      return (FontBreakIterator) super.clone();
    }

    @Override
    public Object clone() {
      return copy();
    }

  }

  /**
   * Mutable font and layout attributes for a ProtoText; the setters for aspect ratio, slant angle
   * and character spacing ignore out-of-range values and keep the previous one.
   */
  public static class TextTraits {
    private CadFont font;
    private AciColor color;
    private double size;
    private double aspectRatio = 1;
    private Angle slantAngle = Angle.ZERO;
    private double charSpacing = 1;
    private double extraSpace;
    private int verticalAlignment;
    private boolean vertical;
    private int lining = 0x00;

    /**
     * Color defaults to BY_LAYER; aspect ratio and spacing start at 1, slant at zero, size and
     * extra space at 0, and the font stays null.
     */
    TextTraits() {
      // use defaults
      this.color = AciColor.BY_LAYER;
    }

    TextTraits(final CadFont font, final double size, final AciColor color) {
      this();
      this.font = font;
      this.size = size;
      this.color = color;
      this.lining = 0x00;
    }

    /**
     * Copies every field; referenced objects such as the font, color and angle are shared, not
     * duplicated.
     */
    TextTraits(final TextTraits other) {
      this.font = other.font;
      this.color = other.color;
      this.size = other.size;
      this.aspectRatio = other.aspectRatio;
      this.slantAngle = other.slantAngle;
      this.charSpacing = other.charSpacing;
      this.extraSpace = other.extraSpace;
      this.verticalAlignment = other.verticalAlignment;
      this.lining = other.lining;
      this.vertical = other.vertical;
    }

    public CadFont getFont() {
      return font;
    }

    public void setFont(final CadFont font) {
      this.font = font;
    }

    public AciColor getColor() {
      return color;
    }

    public void setColor(final AciColor color) {
      this.color = color;
    }

    public double getSize() {
      return size;
    }

    public void setSize(final double size) {
      this.size = size;
    }

    public double getAspectRatio() {
      return aspectRatio;
    }

    public void setAspectRatio(final double aspectRatio) {
      // Accepts magnitudes from 0.2 to 5, so a negative ratio such as -2 is kept while 6 or NaN is
      // warned about and ignored.
      if (Math.abs(aspectRatio) >= 0.2 && Math.abs(aspectRatio) <= 5) {
        this.aspectRatio = aspectRatio;
      }
      else {
        Debug.warn("Ignoring aspect ratio of " + aspectRatio);
      }
    }

    public Angle getSlantAngle() {
      return slantAngle;
    }

    public void setSlantAngle(final Angle slantAngle) {
      // Angles within ±75° are kept; beyond ±180° they are wrapped into the range -180° to 180°
      // with atan2 and checked again, so 370° becomes 10° and is accepted while 200° becomes -160°
      // and is ignored. Angles between 75° and 180° are ignored with a warning.
      if (Math.abs(slantAngle.radians()) <= DEFAULT_SLANT_ANGLE) {
        this.slantAngle = slantAngle;
      }
      else if (Math.abs(slantAngle.radians()) > Math.PI) {
        final double x = slantAngle.cos();
        final double y = slantAngle.sin();
        final double normalized = Math.atan2(y, x);
        // The wrapped angle is at most π in magnitude, so this recursive call never wraps again.
        setSlantAngle(Angle.ofRadians(normalized));
      }
      else {
        Debug.warn("Ignoring slantAngle of " + slantAngle);
        return;
      }
    }

    public double getCharSpacing() {
      // Vertical text always reports spacing 1, whatever value is stored.
      return vertical ? 1 : charSpacing;
    }

    public void setCharSpacing(final double charSpacing) {
      // Accepts factors from 0.2 to 20; values outside that range, and NaN, are ignored with a
      // warning.
      if (charSpacing <= 20 && charSpacing >= 0.2) {
        this.charSpacing = charSpacing;
      }
      else {
        Debug.warn("Ignoring char spacing factor of " + charSpacing);
      }
    }

    public double getExtraSpace() {
      return extraSpace;
    }

    /**
     * Package-private; this value is added to each horizontal glyph advance in renderGlyphs.
     */
    void setExtraSpace(final double extraSpace) {
      this.extraSpace = extraSpace;
    }

    public int getVerticalAlignment() {
      return verticalAlignment;
    }

    public void setVerticalAlignment(final int verticalAlignment) {
      this.verticalAlignment = verticalAlignment;
    }

    public int getLining() {
      return lining;
    }

    public void setOverline(final boolean overline) {
      if (overline) {
        // Sets or clears bit 0x01 without touching the underline bit.
        lining = (lining | 1);
      }
      else {
        lining = (lining & ~1);
      }
    }

    public boolean isOverline() {
      return ((lining & 1) != 0);
    }

    public void setUnderline(final boolean underline) {
      if (underline) {
        // Sets or clears bit 0x02 without touching the overline bit.
        lining = (lining | 2);
      }
      else {
        lining = (lining & ~2);
      }
    }

    public boolean isUnderline() {
      return ((lining & 2) != 0);
    }

    public boolean isVertical() {
      return vertical;
    }

    public void setVertical(final boolean vertical) {
      this.vertical = vertical;
    }

    public String toString() {
      return "Traits{" + "font=" + font.getFileName() + ", color=" + color + ", size=" + size + ", aspectRatio=" + aspectRatio + ", slantAngle=" + slantAngle + ", charSpacing=" + charSpacing + ", extraSpace=" + extraSpace + ", verticalAlignment=" + verticalAlignment + ", vertical=" + vertical + ", lining=" + lining + '}';
    }

  }

  @Override
  public String toString() {
    // Shows the stored relative lines, not the placed ones from getLines.
    return "ProtoText{" +
      "text='" + text + '\'' +
      ", startPosition=" + startPosition +
      ", traits=" + traits +
      ", lines=" + Arrays.toString(lines) +
      '}';
  }

}
