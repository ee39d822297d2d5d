package unnamed;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.awt.Color;

/**
 * The ST_RGB_COLOR/RgbColorAttrib entity.
 * Represents an <code>rgb_color</code>.
 * <p><b>Description</b></p>
 * The <code>rgb_color</code> is a subtype of the {@link StAttribute} type.
 * This is a concrete class which implements a RGB color.
 * <p><b>Forms</b></p>
 * The <code>rgb_color</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><pre>
 * 	    color</pre></dd>
 * </dl>
 */
public class RgbColorAttrib extends StAttribute
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * RGB color attribute tag name.
	 * The string used for this tag is based on <code>rgb_color</code>.
	 */
	public static final String RGB_COLOR_KEY = hyphenate("rgb_color", ST_TAG);

	// ========================================= DATA ==================================================================

	/**
	 * The color.
	 */
	private Color color;

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public RgbColorAttrib(final AcisDocument document)
	{
		// A new attribute defaults to white, so color is never null unless a null is passed to the
		// other constructor or read from input.
		this(document, Color.white);
	}

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 * @param color the color
	 */
	public RgbColorAttrib(final AcisDocument document, final Color color)
	{
		super(document);
		// The given color is stored as is, with no null check.
		this.color = color;
	}

	/**
	 * Returns the color for this RGB color attribute.
	 *
	 * @return the color
	 */
	public Color getColor()
	{
		return color;
	}

	@Override
	public String tagFor(final int version) { return RGB_COLOR_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The color follows the parent's fields in the stream and replaces the constructor
		// default.
		color = AcisUtil.readColor(input);
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		// The color is written in the same position readFields reads it from.
		AcisUtil.writeColor(output, color);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitRgbColorAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		// The color is listed after the inherited entries.
		return super.describe(version)
			.addAttribute("Color", color)
		;
	}
}
