/*
 * Holds the formatting properties of a table cell's content and carries them between a group-code
 * stream and the database. While parsing, each double, short, int and string value is passed to
 * the matching read method, which stores it by group code. The string CONTENTFORMAT_END under code
 * 309 pops this handler off the reader stack. writeTo emits the same codes between begin and end
 * markers, so the fields set by parsing or by setters are what gets written. The copy constructor
 * and copyFrom move the text style record into a target session and reuse a counterpart that the
 * session already knows.
 */
package unnamed;

import de.torrino.ac.database.ValueType;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.Border;
import de.torrino.ac.database.Copyable;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.TextStyleRecord;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

/**
 * Cell format.
 *
 */
public class CellFormat implements Copyable<CellFormat>, ReaderHandler
{
    /**
     * Defaults to every override flag until group code 90 replaces it; readInt stores the decoded
     * set and does not merge it with this default.
     */
    private Iterables<CellOverride> overrides = CellOverride.all;

    private Iterables<AutoScaleOverride> scaleOverrides = AutoScaleOverride.all;

    private ValueType alignment = ValueType.Unknown;

    private Border border = Border.None;

    private String name = "";

    private Angle lengthUnit = Angle.ZERO;

    private double width = 1.0;

    private MTextEntity.Attachment anchor = MTextEntity.Attachment.TopLeft;

    private AciColor fontStyle = AciColor.DEFAULT_COLOR;

    /**
     * Null until a style is set, copied or resolved from the handle under group code 340; writeTo
     * passes it to writeHandle even when it is null.
     */
    private TextStyleRecord style = null;

    private double contentRatio = .18;

    /**
     * Creates a new instance
     */
    public CellFormat()
    {
    }

    /**
     * Creates a new instance as a copy of the supplied one.
     *
     * @param s the instance copied
     * @param session the new session
     */
    protected CellFormat(final CellFormat s, final DatabaseSession session)
    {
        // Plain fields are assigned directly, so the copy shares the same override iterables and
        // other referenced objects with the source.
        this.overrides = s.overrides;
        this.name = s.name;
        this.scaleOverrides = s.scaleOverrides;
        this.alignment = s.alignment;
        this.border = s.border;
        this.lengthUnit = s.lengthUnit;
        this.width = s.width;
        this.anchor = s.anchor;
        this.fontStyle = s.fontStyle;
        if (s.style != null)
        {
            // The style must belong to the target session, so the session is first asked for an
            // already mapped counterpart of the source style.
            this.style = session.lookup(s.style);
            if (this.style == null)
            {
                // With no counterpart yet, the session copies the referenced record in
                // SharedCreate mode; style stays null until the callback stores the resulting
                // object.
                session.copyReference(s.style.getHandle(), DatabaseSession.CreateMode.SharedCreate, (h1, h2) -> {
                    this.style = h2.getObject(TextStyleRecord.class);
                });
            }
        }
        this.contentRatio = s.contentRatio;
    }

    /**
     * Hands the style record to the visitor, even when it is null.
     */
    public void visitCopy(final CopyTarget.CopyVisitor visitor)
    {
        visitor.visit(this.style);
    }

    /** Copies the contents of the given object. */
    public void copyFrom(final CellFormat s, final DatabaseSession session)
    {
        // Same as the copy constructor but overwrites an existing instance.
        this.overrides = s.overrides;
        this.name = s.name;
        this.scaleOverrides = s.scaleOverrides;
        this.alignment = s.alignment;
        this.border = s.border;
        this.lengthUnit = s.lengthUnit;
        this.width = s.width;
        this.anchor = s.anchor;
        this.fontStyle = s.fontStyle;
        // Unlike the copy constructor, a source without a style leaves this instance's current
        // style untouched.
        if (s.style != null)
        {
            this.style = session.lookup(s.style);
            if (this.style == null)
            {
                session.copyReference(s.style.getHandle(), DatabaseSession.CreateMode.SharedCreate, (h1, h2) -> {
                    this.style = h2.getObject(TextStyleRecord.class);
                });
            }
        }
        this.contentRatio = s.contentRatio;
    }

    @Override
    public CellFormat copy(final DatabaseSession session)
    {
        return new CellFormat(this, session);
    }

    @Override
    public boolean readObject(final ParseContext context)
    {
        return false;
    }

    @Override
    public void readChild(final ParseContext context, final ReaderHandler child)
    {
        // not currently needed
    }

    /**
     * Returns the overrides.
     *
     * @return the overrides
     */
    public Iterables<CellOverride> getOverrides()
    {
        return this.overrides;
    }

    /**
     * Sets the overrides.
     *
     * @param overrides the new overrides
     */
    public void setOverrides(final Iterables<CellOverride> overrides)
    {
        this.overrides = overrides;
    }

    /**
     * Returns the scale overrides.
     *
     * @return the scale overrides
     */
    public Iterables<AutoScaleOverride> getScaleOverrides()
    {
        return this.scaleOverrides;
    }

    /**
     * Sets the scale overrides.
     *
     * @param scaleOverrides the scale overrides
     */
    public void setScaleOverrides(final Iterables<AutoScaleOverride> scaleOverrides)
    {
        this.scaleOverrides = scaleOverrides;
    }

    /**
     * Returns the alignment.
     *
     * @return the alignment
     */
    public ValueType getAlignment()
    {
        return this.alignment;
    }

    /**
     * Sets the alignment.
     *
     * @param alignment the alignment
     */
    public void setAlignment(final ValueType alignment)
    {
        this.alignment = alignment;
    }

    /**
     * Returns the border.
     *
     * @return the border
     */
    public Border getBorder()
    {
        return this.border;
    }

    /**
     * Sets the border.
     *
     * @param border the border
     */
    public void setBorder(final Border border)
    {
        this.border = border;
    }

    /**
     * Returns the cell name.
     *
     * @return the name of the cell
     */
    public String getName()
    {
        return this.name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public void setLengthUnit(final Angle lengthUnit)
    {
        this.lengthUnit = lengthUnit;
    }

    public void setWidth(final double width)
    {
        this.width = width;
    }

    public AciColor getFontStyle()
    {
        return this.fontStyle;
    }

    public void setFontStyle(final AciColor fontStyle)
    {
        this.fontStyle = fontStyle;
    }

    public TextStyleRecord getStyle()
    {
        return this.style;
    }

    public void setStyle(final TextStyleRecord style)
    {
        this.style = style;
    }

    public double getContentRatio()
    {
        return this.contentRatio;
    }

    public void setContentRatio(final double contentRatio)
    {
        this.contentRatio = contentRatio;
    }

    public void setAnchor(final MTextEntity.Attachment anchor)
    {
        this.anchor = anchor;
    }

    @Override
    public boolean readDouble(final short code, final double value, final ParseContext context)
    {
        // Code 40 is read as degrees into an Angle, 140 is the width and 144 the content ratio;
        // any other code returns false and leaves the value unconsumed.
        switch (code)
        {
            case 40:
                this.lengthUnit = Angle.fromDegrees(value);
                return true;
            case 140:
                this.width = value;
                return true;
            case 144:
                this.contentRatio = value;
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext context)
    {
        switch (code)
        {
            case 62:
                // Code 62 holds a colour index, which is turned into a colour through
                // AciColor.ofIndex.
                this.fontStyle = AciColor.ofIndex(value);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readInt(final short code, final int value, final ParseContext context)
    {
        // Codes 90 and 91 are decoded into flag sets. For 92 an unknown code keeps the current
        // alignment, while codes 93 and 94 fall back to Border.None and TopLeft.
        switch (code)
        {
            case 90:
                this.overrides = CellOverride.fromInt(value);
                return true;
            case 91:
                this.scaleOverrides = AutoScaleOverride.fromInt(value);
                return true;
            case 92:
                this.alignment = ValueType.fromCodeOrDefault(value, this.alignment);
                return true;
            case 93:
                this.border = Border.fromInt(value, Border.None);
                return true;
            case 94:
                this.anchor = MTextEntity.Attachment.fromCode(value, MTextEntity.Attachment.TopLeft);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readLong(final short code, final long value, final ParseContext context)
    {
        return false;
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext context)
    {
        switch (code)
        {
            case 309:
                // Only the end marker under code 309 is consumed, and it pops this handler off the
                // reader stack; any other 309 string returns false.
                if ("CONTENTFORMAT_END".equals(value))
                {
                    ReaderStacks.popReader(context);
                    return true;
                }
                return false;
            case 300:
                this.name = value;
                return true;
            case 340:
                // Code 340 carries a handle string; a zero handle is consumed without changing the
                // style.
                final Long l = Handle.parseHandle(value);
                if (l != 0)
                {
                    // Resolution runs through a callback from the context. The style is replaced
                    // only when the resolved object is a TextStyleRecord; otherwise the owner is
                    // logged and the old style stays.
                    context.resolve(l, h ->
                        {
                            final TextStyleRecord textStyle = h.getObject(TextStyleRecord.class);
                            if (textStyle == null)
                            {
                                Debug.debug("Setting STYLE, but got %0", h.getOwner());
                            }
                            else
                            {
                                this.style = textStyle;
                            }
                        });
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean readBytes(final short code, final byte[] value, final ParseContext context)
    {
        return false;
    }

    @Override
    public void collectChildren(final PreparationListener listener)
    {
        // do nothing
    }

    @Override
    public void writeTo(final TrackingWriter t)
    {
        // Writes the fixed name and the begin marker first and then the fields, and ends with the
        // end marker that readString uses to pop the reader.
        t.writeString(300, "CONTENTFORMAT");
        t.writeString(1, "CONTENTFORMAT_BEGIN");

        t.writeFlags(90, this.overrides);
        t.writeFlags(91, this.scaleOverrides);

        t.writeInt(92, this.alignment.getCode());
        t.writeInt(93, this.border.ordinal());

        t.writeString(300, this.name);

        t.writeDouble(40, this.lengthUnit.getValue());
        t.writeDouble(140, this.width);
        t.writeInt(94, this.anchor.getCode());
        t.writeShort(62, this.fontStyle.getShortIndex());

        // The style is written as a handle under 340, the same code that readString resolves back
        // into a record.
        t.writeHandle(340, this.style);

        t.writeDouble(144, this.contentRatio);
        t.writeString(309, "CONTENTFORMAT_END");
    }
}
