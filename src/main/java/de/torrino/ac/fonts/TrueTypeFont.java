/*
 * Draws, measures and outlines text with a Java AWT font for the CadFont interface, passing code
 * points through per-font lookup tables first. The static block loads per-family height scales
 * from a resource and builds two code point tables, keyed by lower-case font name. The constructor
 * picks a table, derives an 18 pt working font, and computes a size scale from the height of 'H';
 * it also computes descent and leading ratios. The text methods lay out mapped text at 18 pt and
 * multiply the result by fontSize * scale / 18. The inner Glyph class caches one glyph's flipped,
 * scaled outline and advance.
 */
package de.torrino.ac.fonts;

import de.torrino.util.CodePointIterator;
import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.Bounds3DBuilder;
import unnamed.BoundsBuilder;
import unnamed.Pair;
import unnamed.Shapes;
import unnamed.PlanePointImpl;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector2;
import unnamed.Vector2Impl;

public class TrueTypeFont implements CadFont
{
	/**
	 * Negates y so that AWT outlines, whose y axis points down, come out with y pointing up.
	 */
	private static final AffineTransform flipY = AffineTransform.getScaleInstance(1, -1);
	/**
	 * mapText compares against this instance by reference, so only this exact object skips the
	 * remapping.
	 */
	public static final CharMapper IDENTITY = codePoint -> codePoint;
	/**
	 * Keyed by lower-case font name, matching the lower-casing in getMapper.
	 */
	private static final Map<String, CharMapper> mappers = new HashMap<>();
	/**
	 * Font family name to AWT style constant to height scale, filled from hh.dat; read by
	 * getScale.
	 */
	private static final Map<String,Map<Integer,Double>> styleScales = new HashMap<>();
	private static final char[] diameterChars = new char[] { 0x2300, 0x00f8, 0x00d8 }; // "⌀", "ø", "Ø"
	/**
	 * No transform, antialiased, fractional metrics; shared by every layout call so measurements
	 * agree.
	 */
	private final static FontRenderContext renderContext = new FontRenderContext(null, true, true);
	static {
		// Height scales per font family and style, one "family|style|scale" entry per line
		final String text = ImageUtils.readTextResource("/de/torrino/ac/fonts/hh.dat");
		// With no resource text, styleScales stays empty and getScale always returns its default.
		if (text.isEmpty()) {
			Debug.debug("Couldn't load resource hh.dat");
		} else {
			for (String line: text.split("\n")) {
				final String[] parts = line.split("\\|");
				// A line without exactly three fields is logged and skipped.
				if (parts.length != 3) {
					Debug.debug("Format error in hh.dat: %0", line);
				} else {
					try {
						final String fontName = parts[0];
						final int fontStyle = Integer.parseInt(parts[1]);
						final double scale = Double.parseDouble(parts[2]);
						// Several styles of one family share one inner map; a repeated family and
						// style keeps the last scale read.
						Map<Integer, Double> map = styleScales.get(fontName);
						if (map == null) {
							map = new HashMap<>(4);
							styleScales.put(fontName, map);
						}
						map.put(fontStyle, scale);
					} catch (NumberFormatException e) {
						Debug.debug(e);
					}
				}
			}
		}
		// Table entries answer map(); any code not put here maps to the default 0, so fillIdentity
		// keeps 0 to 0x20 unchanged.
		MapCharMapper charMapper;
		charMapper = new MapCharMapper(0);
		charMapper.fillIdentity();
		// Shifts printable ASCII by 61440, for example 'A' (65) becomes 61505.
		for (int ch = 0x21; ch < 0x80; ++ch) {
			charMapper.put(ch, ch + 61440);
		}
		// Explicit pairs for the rest; when a key is put more than once, the last put wins.
		charMapper.put(196, 61568);
		charMapper.put(197, 61569);
		charMapper.put(199, 61570);
		charMapper.put(201, 61571);
		charMapper.put(209, 61572);
		charMapper.put(214, 61573);
		charMapper.put(220, 61574);
		charMapper.put(225, 61575);
		charMapper.put(224, 61576);
		charMapper.put(226, 61577);
		charMapper.put(228, 61578);
		charMapper.put(227, 61579);
		charMapper.put(229, 61580);
		charMapper.put(231, 61581);
		charMapper.put(233, 61582);
		charMapper.put(232, 61583);
		charMapper.put(234, 61584);
		charMapper.put(235, 61585);
		charMapper.put(237, 61586);
		charMapper.put(236, 61587);
		charMapper.put(238, 61588);
		charMapper.put(239, 61589);
		charMapper.put(241, 61590);
		charMapper.put(243, 61591);
		charMapper.put(242, 61592);
		charMapper.put(244, 61593);
		charMapper.put(246, 61594);
		charMapper.put(245, 61595);
		charMapper.put(250, 61596);
		charMapper.put(249, 61597);
		charMapper.put(251, 61598);
		charMapper.put(252, 61599);
		charMapper.put(8224, 61600);
		charMapper.put(176, 61601);
		charMapper.put(162, 61602);
		charMapper.put(163, 61603);
		charMapper.put(167, 61604);
		charMapper.put(8226, 61605);
		charMapper.put(182, 61606);
		charMapper.put(223, 61607);
		charMapper.put(174, 61608);
		charMapper.put(169, 61609);
		charMapper.put(8482, 61610);
		charMapper.put(180, 61611);
		charMapper.put(168, 61612);
		charMapper.put(8800, 61613);
		charMapper.put(198, 61614);
		charMapper.put(216, 61615);
		charMapper.put(8734, 61616);
		charMapper.put(177, 61617);
		charMapper.put(8804, 61618);
		charMapper.put(179, 61619);
		charMapper.put(180, 61620);
		charMapper.put(181, 61621);
		charMapper.put(8706, 61622);
		charMapper.put(8721, 61623);
		charMapper.put(8719, 61624);
		charMapper.put(960, 61625);
		charMapper.put(8747, 61626);
		charMapper.put(170, 61627);
		charMapper.put(186, 61628);
		charMapper.put(937, 61629);
		charMapper.put(230, 61630);
		charMapper.put(248, 61631);
		charMapper.put(191, 61632);
		charMapper.put(161, 61633);
		charMapper.put(172, 61634);
		charMapper.put(8730, 61635);
		charMapper.put(402, 61636);
		charMapper.put(8776, 61637);
		charMapper.put(916, 61638);
		charMapper.put(171, 61639);
		charMapper.put(187, 61640);
		charMapper.put(8230, 61641);
		charMapper.put(160, 61642);
		charMapper.put(192, 61643);
		charMapper.put(195, 61644);
		charMapper.put(213, 61645);
		charMapper.put(338, 61646);
		charMapper.put(339, 61647);
		charMapper.put(8211, 61648);
		charMapper.put(8212, 61649);
		charMapper.put(8220, 61650);
		charMapper.put(8221, 61651);
		charMapper.put(8216, 61652);
		charMapper.put(8217, 61653);
		charMapper.put(247, 61654);
		charMapper.put(9674, 61655);
		charMapper.put(255, 61656);
		charMapper.put(376, 61657);
		charMapper.put(8260, 61658);
		charMapper.put(8364, 61659);
		charMapper.put(8249, 61660);
		charMapper.put(8250, 61661);
		charMapper.put(64257, 61662);
		charMapper.put(64258, 61663);
		charMapper.put(8225, 61664);
		charMapper.put(183, 61665);
		charMapper.put(8218, 61666);
		charMapper.put(8222, 61667);
		charMapper.put(8240, 61668);
		charMapper.put(194, 61669);
		charMapper.put(202, 61670);
		charMapper.put(193, 61671);
		charMapper.put(203, 61672);
		charMapper.put(200, 61673);
		charMapper.put(205, 61674);
		charMapper.put(206, 61675);
		charMapper.put(207, 61676);
		charMapper.put(204, 61677);
		charMapper.put(211, 61678);
		charMapper.put(212, 61679);
		charMapper.put(57374, 61680);
		charMapper.put(210, 61681);
		charMapper.put(218, 61682);
		charMapper.put(219, 61683);
		charMapper.put(217, 61684);
		charMapper.put(305, 61685);
		charMapper.put(710, 61686);
		charMapper.put(732, 61687);
		charMapper.put(175, 61688);
		charMapper.put(728, 61689);
		charMapper.put(729, 61690);
		charMapper.put(730, 61691);
		charMapper.put(184, 61692);
		charMapper.put(733, 61693);
		charMapper.put(731, 61694);
		charMapper.put(711, 61695);
		// Stored under a lower-case key because getMapper lower-cases the name it looks up.
		mappers.put("webdings", charMapper);
		// Second table with the same default and control range; codes never put here, such as 64
		// or 112, map to 0.
		charMapper = new MapCharMapper(0);
		charMapper.fillIdentity();
		charMapper.put(33, 9999);
		charMapper.put(34, 9986);
		charMapper.put(35, 9985);
		charMapper.put(36, 128083);
		charMapper.put(37, 128365);
		charMapper.put(38, 128366);
		charMapper.put(39, 128367);
		charMapper.put(40, 128383);
		charMapper.put(41, 9990);
		charMapper.put(42, 128386);
		charMapper.put(43, 128387);
		charMapper.put(44, 128234);
		charMapper.put(45, 128235);
		charMapper.put(46, 128236);
		charMapper.put(47, 128237);
		charMapper.put(48, 128193);
		charMapper.put(49, 128194);
		charMapper.put(50, 128196);
		charMapper.put(51, 128463);
		charMapper.put(52, 128464);
		charMapper.put(53, 128452);
		charMapper.put(54, 8987);
		charMapper.put(55, 128430);
		charMapper.put(56, 128432);
		charMapper.put(57, 128434);
		charMapper.put(58, 128435);
		charMapper.put(59, 128436);
		charMapper.put(60, 128427);
		charMapper.put(61, 128428);
		charMapper.put(62, 9991);
		charMapper.put(63, 9997);
		charMapper.put(65, 9996);
		charMapper.put(66, 128076);
		charMapper.put(67, 128077);
		charMapper.put(68, 128078);
		charMapper.put(69, 9756);
		charMapper.put(70, 9758);
		charMapper.put(71, 9757);
		charMapper.put(72, 9759);
		charMapper.put(73, 9995);
		charMapper.put(74, 9786);
		charMapper.put(75, 128528);
		charMapper.put(76, 9785);
		charMapper.put(77, 128163);
		charMapper.put(78, 9760);
		charMapper.put(79, 9872);
		charMapper.put(80, 127985);
		charMapper.put(81, 9992);
		charMapper.put(82, 9788);
		charMapper.put(83, 128167);
		charMapper.put(84, 10052);
		charMapper.put(85, 128326);
		charMapper.put(86, 10014);
		charMapper.put(87, 128328);
		charMapper.put(88, 10016);
		charMapper.put(89, 10017);
		charMapper.put(90, 9770);
		charMapper.put(91, 9775);
		charMapper.put(92, 2384);
		charMapper.put(93, 9784);
		charMapper.put(94, 9800);
		charMapper.put(95, 9801);
		charMapper.put(96, 9802);
		charMapper.put(97, 9803);
		charMapper.put(98, 9804);
		charMapper.put(99, 9805);
		charMapper.put(100, 9806);
		charMapper.put(101, 9807);
		charMapper.put(102, 9808);
		charMapper.put(103, 9809);
		charMapper.put(104, 9810);
		charMapper.put(105, 9811);
		charMapper.put(106, 38);
		charMapper.put(107, 38);
		charMapper.put(108, 9679);
		charMapper.put(109, 10061);
		charMapper.put(110, 9632);
		charMapper.put(111, 9633);
		charMapper.put(113, 10065);
		charMapper.put(114, 10066);
		charMapper.put(115, 11047);
		charMapper.put(116, 10731);
		charMapper.put(117, 9670);
		charMapper.put(118, 10070);
		charMapper.put(119, 11045);
		charMapper.put(120, 8999);
		charMapper.put(121, 9043);
		charMapper.put(122, 8984);
		charMapper.put(123, 10048);
		charMapper.put(124, 10047);
		charMapper.put(125, 10077);
		charMapper.put(126, 10078);
		charMapper.put(127, 9647);
		charMapper.put(128, 9450);
		charMapper.put(129, 9312);
		charMapper.put(130, 9313);
		charMapper.put(131, 9314);
		charMapper.put(132, 9315);
		charMapper.put(133, 9316);
		charMapper.put(134, 9317);
		charMapper.put(135, 9318);
		charMapper.put(136, 9319);
		charMapper.put(137, 9320);
		charMapper.put(138, 9321);
		charMapper.put(139, 9471);
		charMapper.put(140, 10102);
		charMapper.put(141, 10103);
		charMapper.put(142, 10104);
		charMapper.put(143, 10105);
		charMapper.put(144, 10106);
		charMapper.put(145, 10107);
		charMapper.put(146, 10108);
		charMapper.put(147, 10109);
		charMapper.put(148, 10110);
		charMapper.put(149, 10111);
		charMapper.put(158, 183);
		charMapper.put(159, 8226);
		charMapper.put(160, 9642);
		charMapper.put(161, 9675);
		charMapper.put(162, 11093);
		charMapper.put(164, 9673);
		charMapper.put(165, 9678);
		charMapper.put(167, 9642);
		charMapper.put(168, 9723);
		charMapper.put(170, 10022);
		charMapper.put(171, 9733);
		charMapper.put(172, 10038);
		charMapper.put(173, 10036);
		charMapper.put(174, 10041);
		charMapper.put(175, 10037);
		charMapper.put(177, 8982);
		charMapper.put(178, 10209);
		charMapper.put(179, 8977);
		charMapper.put(181, 10026);
		charMapper.put(182, 10032);
		charMapper.put(183, 128336);
		charMapper.put(184, 128337);
		charMapper.put(185, 128338);
		charMapper.put(186, 128339);
		charMapper.put(187, 128340);
		charMapper.put(188, 128341);
		charMapper.put(189, 128342);
		charMapper.put(190, 128343);
		charMapper.put(191, 128344);
		charMapper.put(192, 128345);
		charMapper.put(193, 128346);
		charMapper.put(194, 128347);
		charMapper.put(213, 9003);
		charMapper.put(214, 8998);
		charMapper.put(216, 10146);
		charMapper.put(220, 10162);
		charMapper.put(232, 10132);
		charMapper.put(239, 8678);
		charMapper.put(240, 8680);
		charMapper.put(241, 8679);
		charMapper.put(242, 8681);
		charMapper.put(243, 11012);
		charMapper.put(244, 8691);
		charMapper.put(245, 11008);
		charMapper.put(246, 11009);
		charMapper.put(247, 11011);
		charMapper.put(248, 11010);
		charMapper.put(249, 9645);
		charMapper.put(250, 9643);
		charMapper.put(251, 10007);
		charMapper.put(252, 10003);
		charMapper.put(253, 9746);
		charMapper.put(254, 9745);
		mappers.put("wingdings", charMapper);
	}

	/**
	 * Used by mapText and Glyph; charAt instead looks a table up again by fontName.
	 */
	private final CharMapper charMapper;
	private final Font font;
	private final String fontName;
	private final MetricsSource metricsSource;
	private final boolean symbolic;
	/**
	 * Multiplier from the requested font size to 18 pt glyph units, kept between 0.9 and 1.7, or
	 * else 1.2.
	 */
	private final double scale;
	/**
	 * Descent divided by ascent, times scale, so getDescent(fontSize) is in the same units as the
	 * glyphs.
	 */
	private final double descentRatio;
	private final double leadingRatio;

	public TrueTypeFont(final String fontName, final MetricsSource metricsSource, final Font font, final boolean symbolic)
	{
		// Picks the table by the AWT font's PostScript name, not by the fontName argument.
		this(getMapper(font.getPSName()), fontName, metricsSource, font, symbolic);
	}

	public TrueTypeFont(final CharMapper charMapper, final String fontName, final MetricsSource metricsSource, final Font font, final boolean symbolic)
	{
		this.charMapper = charMapper;
		this.fontName = fontName;
		this.metricsSource = metricsSource;
		// All layout runs at this 18 pt size; the text methods divide by 18 to rescale.
		this.font = font.deriveFont(18f);
		this.symbolic = symbolic;

		// A Glyph at scale 18 gives f = 1, so this is the raw 18 pt height of 'H'. It must come
		// after the font and charMapper fields are set, because Glyph reads them.
		@SuppressWarnings("MagicNumber")
		final double mn = new Glyph('H', 18.0).getShape(false).getBounds2D().getHeight();
		if (mn > 0) {
			final double s = getScale(font, 1.0);
			// Example: 'H' 12.9 units tall and a file scale of 1.0 give 18 * 1.0 / 12.9 ≈ 1.40.
			double s1 = this.font.getSize2D() * s / mn;
			// A value outside 0.9 to 1.7, as with an unusual 'H' or a bad file entry, is replaced
			// by 1.2.
			if (s1 < 0.9 || s1 > 1.7) {
				s1 = 1.2;
			}
			this.scale = s1;
		} else {
			this.scale = 1.2;
		}

		if (metricsSource != null) {
			this.descentRatio = scale * metricsSource.getDescent() / metricsSource.getAscent();
			this.leadingRatio = scale * metricsSource.getLeading() / metricsSource.getAscent();
		} else {
			// Integer metrics are read at 2048 pt so that rounding barely affects the ratios; the
			// casts below avoid integer division.
			final FontMetrics fontMetrics = ImageUtils.getFontMetrics(font.deriveFont(2048f));
			final int ascent = fontMetrics.getAscent();
			final int descent = fontMetrics.getDescent();
			final int leading = fontMetrics.getLeading();
			this.descentRatio = scale * descent / (double) ascent;
			this.leadingRatio = scale * leading / (double) ascent;
		}
	}

	/**
	 * Returns the hh.dat scale for the font's family and style, or aDefault when either lookup
	 * misses.
	 */
	public static double getScale(final Font font, final double aDefault)
	{
		final Map<Integer, Double> map = styleScales.get(font.getFamily());
		if (map != null) {
			//noinspection MagicConstant
			final Double aDouble = map.get(font.getStyle());
			if (aDouble != null) {
				return aDouble;
			}
		}
		return aDefault;
	}

	@SuppressWarnings("UseOfSystemOutOrSystemErr")
	public static CharMapper getMapper(final String fontName)
	{
		final CharMapper result = mappers.get(fontName.toLowerCase());
		if (result != null) {
			return result;
		} else {
			return IDENTITY;
		}
	}

	@Override
	public char charAt(final int codePoint)
	{
		// Example: a result of 65 returns 'A'; a result of 255 or more, or a negative one, returns
		// 0xFFFF.
		final CharMapper charMapper = getMapper(getFileName());
		final int ch = charMapper.map(codePoint);
		if (ch >= 0 && ch < 255) {
			return (char) ch;
		} else {
			return 0xFFFF;
		}
	}

	@Override
	public String getFileName()
	{
		return fontName;
	}
	
	@Override
	public String getDescription()
	{
		return metricsSource != null ? metricsSource.getName() : null;
	}

	@Override
	public de.torrino.ac.fonts.Glyph getFallbackGlyph(final double fontSize)
	{
		return getGlyph('?', fontSize);
	}

	@Override
	public de.torrino.ac.fonts.Glyph getGlyph(final int codePoint, final double fontSize)
	{
		// The font's own scale is folded into the glyph size here, so Glyph only divides by 18.
		return new Glyph(codePoint, fontSize * scale);
	}

	@Override
	public de.torrino.ac.fonts.Glyph resolveGlyph(final int codePoint, final double fontSize, final de.torrino.ac.fonts.Glyph aDefault)
	{
		// getGlyph always builds a new Glyph, so the result is not null here.
		de.torrino.ac.fonts.Glyph result = getGlyph(codePoint, fontSize);
		if (result == null) {
			result = aDefault;
		}
		return result;
	}

	@Override
	public double getCharWidth(final double fontSize)
	{
		// Maximum character bounds of the 18 pt font; dividing by 18 gives the width per point
		// before applying fontSize and scale.
		final Rectangle2D r = font.getMaxCharBounds(renderContext);
		//noinspection MagicNumber
		final double width = 18.0;
		return fontSize * scale * r.getWidth() / width;
	}

	@SuppressWarnings("MagicNumber")
	@Override
	public double getCharHeight(final double fontSize)
	{
		// Negative, and independent of this font; for example fontSize 18 gives -30.
		return -fontSize * (30.0 / 18.0);
	}

	@Override
	public double getBaselineOffset(final double fontSize)
	{
		return fontSize * leadingRatio;
	}

	@Override
	public double getAscent(final double value)
	{
		// The ascent equals the requested size; descent and leading are derived relative to it.
		return value;
	}

	@Override
	public double getDescent(final double fontSize)
	{
		return fontSize * descentRatio;
	}

	@Override
	public Bounds3DBuilder getTextShape(final String s, final double fontSize, final double scaleX, final double density, final double charSpacing, final boolean mirror)
	{
		return new Bounds3DBuilder(getTextOutline(s, fontSize, scaleX, density, charSpacing, mirror));
	}

	@Override
	public BoundsBuilder getTextOutline(final String s, final double fontSize, final double scaleX, final double density, final double charSpacing, final boolean mirror)
	{
		// Text is remapped first so that the glyph vector sees the codes the font actually holds.
		final String text = mapText(s);
		//noinspection MagicNumber
		final double scale = fontSize * (this.scale / 18.0);

		final BoundsBuilder boundsBuilder = new BoundsBuilder();
		// Number of gaps between UTF-16 units; charSpacing is added once per gap.
		final int count = text.isEmpty() ? 0 : text.length() - 1;
		final Rectangle2D extent = font.createGlyphVector(renderContext, text).getOutline().getBounds2D();
		// Text with no ink, such as "" or only spaces, has an empty extent and leaves the builder
		// empty.
		if (!extent.isEmpty()) {
			// y is negated, so AWT's maxY becomes the lower corner and minY the upper one. Only
			// the right edge gets scaleX, density and spacing.
			boundsBuilder.addPoint(scale * extent.getMinX(), -scale * extent.getMaxY());
			boundsBuilder.addPoint(scale * extent.getMaxX() * scaleX * density + charSpacing * count, -scale * extent.getMinY());
		}
		return boundsBuilder;
	}

	@Override
	public void drawText(final Sink3D sink, final Transform trans, final String str, final double fontSize, final double scaleX, final double density, final double charSpacing, final boolean mirror)
	{
		final String text = mapText(str);
		//noinspection MagicNumber
		final double scale = fontSize * (this.scale / 18.0);

		final int count = text.isEmpty() ? 0 : text.length() - 1;
		final Rectangle2D extent = font.createGlyphVector(renderContext, text).getOutline().getBounds2D();
		// Adds the two opposite bounding box corners, through trans, to the sink instead of glyph
		// outlines; they match getTextOutline's corners.
		if (!extent.isEmpty()) {
			sink.add(trans.apply(new PlanePointImpl(scale * extent.getMinX(), -scale * extent.getMaxY())));
			sink.add(trans.apply(new PlanePointImpl(scale * extent.getMaxX() * scaleX * density + charSpacing * count, -scale * extent.getMinY())));
		}
	}

	@Override
	public Vector2 measureText(final String s, final double fontSize, final double scaleX, final double density, final double charSpacing, final boolean mirror)
	{
		final String text = mapText(s);
		//noinspection MagicNumber
		final double scale = fontSize * (this.scale / 18.0);

		final GlyphVector glyphVector = font.createGlyphVector(renderContext, text);
		// Logical bounds include advances, so trailing spaces count toward the width, unlike the
		// ink extent used by getTextOutline.
		final Rectangle2D r = glyphVector.getLogicalBounds();
		// Spacing is added per UTF-16 unit here, once more than the gap count in getTextOutline.
		return new Vector2Impl(scale * r.getWidth() * density * scaleX + charSpacing * text.length(), 0);
	}

	@Override
	public Set<Integer> getGlyphCodes()
	{
		Debug.debug("getCharSet() is not yet implemented for TrueTypeFont!");
		return Collections.emptySet();
	}

	@Override
	public boolean hasGlyph(final int codePoint)
	{
		// Tests the unmapped code point against the font.
		return font.canDisplay(codePoint);
	}

	@Override
	public FontType getType()
	{
		return FontType.TTF;
	}

	@Override
	public boolean isFallback()
	{
		// The symbolic flag from the constructor is what marks a font as fallback.
		return symbolic;
	}

	@Override
	public String toString()
	{
		return String.format("True Type Font %s (%s)", fontName, font);
	}

	public String mapText(final String s)
	{
		if (charMapper == IDENTITY) return s;
		final CodePointIterator it = new CodePointIterator(s);
		final StringBuilder sb = new StringBuilder(s.length());
		// CodePointIterator yields -1 at the end; supplementary code points arrive whole and not
		// as surrogates.
		for (int cp = it.first(); cp != -1; cp = it.next()) {
			final int cpm = charMapper.map(cp);
			// A mapped code above 0xFFFF, such as 128083, is written as a surrogate pair of two
			// chars.
			for (final char ch: GlyphOutline.toUtf16Chars(cpm)) {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Outline, advance and segment count are computed once in the constructor; the getters return
	 * the cached values and ignore their flags.
	 */
	private class Glyph extends GlyphOutline
	{
		private final int codePoint;
		private final Vector2 advance;
		private final Shape outline;
		private final int pathSize;

		@SuppressWarnings({"WeakerAccess", "MagicConstant", "MagicNumber"})
		public Glyph(int codePoint, final double scale)
		{
			// An empty-set sign the font lacks is swapped for the first diameter-like char it can
			// draw; if none works, the original code is kept.
			if (codePoint == 0x2205 && !font.canDisplay(codePoint)) {
				// If the diameter character is directly available, use it instead:
				for (final char c: diameterChars) {
					if (font.canDisplay(c)) {
						codePoint = c;
						break;
					}
				}
			}
			this.codePoint = codePoint;

			final int cp = charMapper.map(codePoint);
			// Only the first glyph's metrics are read, so a code that shapes into several glyphs
			// has only the first one's advance.
			final GlyphVector gv = font.createGlyphVector(renderContext, toUtf16Chars(cp));
			final GlyphMetrics gm = gv.getGlyphMetrics(0);
			final float f = (float) scale / 18F;
			// flipY is applied after the scale, so points are scaled by f and then mirrored in y.
			// Example: scale 36 gives f = 2.
			final AffineTransform tx = new AffineTransform(flipY);
			tx.scale(f, f);
			final GeneralPath gp = new GeneralPath();
			gp.append(gv.getOutline().getPathIterator(tx), false);
			this.outline = gp;
			this.advance = new Vector2Impl(f * gm.getAdvanceX(), f * gm.getAdvanceY());
			// Counted once here so that getOutlineSize does not walk the path again.
			this.pathSize = Shapes.countSegments(outline);
		}
		
		@Override
		public boolean isRaster()
		{
			// Reports raster, while getShape returns the vector outline built above.
			return true;
		}
		
		@Override
		public Pair<Vector2> getBounds()
		{
			return null;
		}

		@SuppressWarnings("RefusedBequest")
		@Override
		public Shape getShape(boolean ignoreHinting)
		{
			return outline;
		}
		
		@SuppressWarnings("RefusedBequest")
		@Override
		public int getOutlineSize(boolean ignoreHinting)
		{
			return this.pathSize;
		}
		
		@SuppressWarnings("RefusedBequest")
		@Override
		public Vector2 getAdvance(final boolean bold)
		{
			return advance;
		}
	}

	/**
	 * Maps a Unicode code point to the code point used to look up the glyph in one font.
	 */
	public interface CharMapper
	{
		int map(int codePoint);
	}

	private static class MapCharMapper implements CharMapper
	{
		private final Map<Integer,Integer> mappings = new HashMap<>();
		/**
		 * Returned for every code never put; both tables use 0.
		 */
		private final int defaultValue;

		public MapCharMapper(final int defaultValue)
		{
			this.defaultValue = defaultValue;
		}

		@Override
		public int map(final int codePoint)
		{
			final Integer value = mappings.get(codePoint);
			return value != null ? value : defaultValue;
		}

		void put(final int codePoint, final int mappedTo)
		{
			mappings.put(codePoint, mappedTo);
		}

		void fillIdentity()
		{
			// Keeps the 33 codes 0 to 0x20, control characters and space, unchanged; without them
			// they would fall to the default value.
			for (int ch = 0; ch <= 0x20; ++ch) {
				mappings.put(ch, ch);
			}
		}
	}
}
