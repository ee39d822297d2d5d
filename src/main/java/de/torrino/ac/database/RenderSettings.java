/*
 * Keeps one mutable set of rendering values as fields, each with a getter and a setter: colours,
 * line styles, intervals, sample and index counts, quality and shading choices, and a texture file
 * name. Instances can only be created inside this package with the defaults set on the fields.
 * They are then changed field by field, or replaced wholesale with copyFrom, which transfers all
 * 21 fields. The setters store what they receive without checks, so null references and
 * out-of-range shorts pass straight through.
 */
package de.torrino.ac.database;

import de.torrino.util.Iterables;

import unnamed.EdgeMode;
import unnamed.Visibility;
import unnamed.Level;
import unnamed.PrecisionLevel;
import unnamed.SelectionScope;
import unnamed.StyleProperty;
import unnamed.Angle;

/**
 * Rendering settings
 *
 */
public class RenderSettings
{
    /**
     * Written with its full package name, but it is the same type that the getter and setter use
     * through the import.
     */
    private unnamed.EdgeMode isoLineMode = unnamed.EdgeMode.IsoLines;

    private Iterables<Visibility> hatchPatterns = Visibility.defaultValue;

    /**
     * Background and fill start as AciColor.DEFAULT_COLOR, while foreground and edge start as
     * AciColor.NO_COLOR.
     */
    private AciColor backgroundColor = AciColor.DEFAULT_COLOR;
    private AciColor foregroundColor = AciColor.NO_COLOR;

    private LineDashStyle outlineStyle = LineDashStyle.Solid;
    private LineDashStyle fillStyle = LineDashStyle.Solid;

    /**
     * Default built with Angle.of(1.0). The stored type is Angle, and getter and setter use
     * it as is.
     */
    private Angle lineWeight = Angle.of(1.0);

    private Iterables<StyleProperty> textures = StyleProperty.lookup;

    private AciColor edgeColor = AciColor.NO_COLOR;

    /**
     * Starts at 1 and is a double; the setter does not clamp it, so any value is stored unchanged.
     */
    private double transparency = 1;

    /**
     * The intervals start at 1 and 6. Because the fields are shorts, a caller holding an int above
     * 32767 must cast it, and that cast wraps the value before it arrives here.
     */
    private short majorInterval = 1;
    private short minorInterval = 6;

    private Level lineWeightClass = Level.Medium;

    private AciColor fillColor = AciColor.DEFAULT_COLOR;

    /**
     * sampleCount starts at 5 while both index fields start at 0; nothing ties the indexes to the
     * count.
     */
    private short sampleCount = 5;
    private short startIndex = 0;

    private short offsetIndex = 0;

    private boolean highQuality = false;

    private Iterables<SelectionScope> gradientStops = SelectionScope.lookup;

    private PrecisionLevel shadeMode = PrecisionLevel.None;

    // Texture file name
    private String textureFileName = "strokes_ogs.tif";

    /**
     * Package-private and empty, so every starting value comes from the field initializers.
     */
    RenderSettings()
    {
    }

    public void copyFrom(final RenderSettings other)
    {
        // Copies all 21 fields by assignment, so a new field needs a line here, or copies keep the
        // old value for it. Colours, styles, the Angle and the Iterables sets become shared
        // references afterwards, and a null argument throws NullPointerException at the first
        // read.
        this.isoLineMode = other.isoLineMode;
        this.hatchPatterns = other.hatchPatterns;
        this.backgroundColor = other.backgroundColor;
        this.foregroundColor = other.foregroundColor;
        this.outlineStyle = other.outlineStyle;
        this.fillStyle = other.fillStyle;
        // Copies the Angle reference, so both instances then hold the same Angle object.
        this.lineWeight = other.lineWeight;
        this.textures = other.textures;
        this.edgeColor = other.edgeColor;
        this.transparency = other.transparency;
        this.majorInterval = other.majorInterval;
        this.minorInterval = other.minorInterval;
        this.lineWeightClass = other.lineWeightClass;
        this.fillColor = other.fillColor;
        this.sampleCount = other.sampleCount;
        this.startIndex = other.startIndex;
        this.offsetIndex = other.offsetIndex;
        this.highQuality = other.highQuality;
        this.gradientStops = other.gradientStops;
        this.shadeMode = other.shadeMode;
        this.textureFileName = other.textureFileName;
    }

    public EdgeMode getIsoLineMode()
    {
        return isoLineMode;
    }

    public void setIsoLineMode(final EdgeMode isoLineMode)
    {
        this.isoLineMode = isoLineMode;
    }

    public Iterables<Visibility> getHatchPatterns()
    {
        return hatchPatterns;
    }

    public void setHatchPatterns(final Iterables<Visibility> hatchPatterns)
    {
        this.hatchPatterns = hatchPatterns;
    }

    public AciColor getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(final AciColor backgroundColor)
    {
        this.backgroundColor = backgroundColor;
    }

    public AciColor getForegroundColor()
    {
        return foregroundColor;
    }

    public void setForegroundColor(final AciColor foregroundColor)
    {
        this.foregroundColor = foregroundColor;
    }

    public AciColor getEdgeColor()
    {
        return edgeColor;
    }

    public void setEdgeColor(final AciColor edgeColor)
    {
        this.edgeColor = edgeColor;
    }

    public AciColor getFillColor()
    {
        return fillColor;
    }

    public void setFillColor(final AciColor fillColor)
    {
        this.fillColor = fillColor;
    }

    public double getTransparency()
    {
        return transparency;
    }

    public void setTransparency(final double transparency)
    {
        this.transparency = transparency;
    }

    public LineDashStyle getOutlineStyle()
    {
        return outlineStyle;
    }

    public void setOutlineStyle(final LineDashStyle outlineStyle)
    {
        this.outlineStyle = outlineStyle;
    }

    public LineDashStyle getFillStyle()
    {
        return fillStyle;
    }

    public void setFillStyle(final LineDashStyle fillStyle)
    {
        this.fillStyle = fillStyle;
    }

    public Angle getLineWeight()
    {
        return lineWeight;
    }

    public void setLineWeight(final Angle lineWeight)
    {
        // Null is accepted and stored; getLineWeight then returns null.
        this.lineWeight = lineWeight;
    }

    public Iterables<StyleProperty> getTextures()
    {
        return textures;
    }

    public void setTextures(final Iterables<StyleProperty> textures)
    {
        this.textures = textures;
    }

    public short getMajorInterval()
    {
        return majorInterval;
    }

    public void setMajorInterval(final short majorInterval)
    {
        this.majorInterval = majorInterval;
    }

    public short getMinorInterval()
    {
        return minorInterval;
    }

    public void setMinorInterval(final short minorInterval)
    {
        this.minorInterval = minorInterval;
    }

    public Level getLineWeightClass()
    {
        return lineWeightClass;
    }

    public void setLineWeightClass(final Level lineWeightClass)
    {
        this.lineWeightClass = lineWeightClass;
    }

    public short getStartIndex()
    {
        return startIndex;
    }

    /**
     * Neither index setter compares its value against sampleCount, so startIndex may exceed it or
     * be negative.
     */
    public void setStartIndex(final short startIndex)
    {
        this.startIndex = startIndex;
    }

    public short getSampleCount()
    {
        return sampleCount;
    }

    public void setSampleCount(final short sampleCount)
    {
        this.sampleCount = sampleCount;
    }

    public short getOffsetIndex()
    {
        return offsetIndex;
    }

    public void setOffsetIndex(final short offsetIndex)
    {
        this.offsetIndex = offsetIndex;
    }

    public boolean isHighQuality()
    {
        return highQuality;
    }

    public void setHighQuality(final boolean highQuality)
    {
        this.highQuality = highQuality;
    }

    public Iterables<SelectionScope> getGradientStops()
    {
        return gradientStops;
    }

    public void setGradientStops(final Iterables<SelectionScope> gradientStops)
    {
        this.gradientStops = gradientStops;
    }

    public PrecisionLevel getShadeMode()
    {
        return shadeMode;
    }

    public void setShadeMode(final PrecisionLevel shadeMode)
    {
        this.shadeMode = shadeMode;
    }

    public String getTextureFileName()
    {
        return textureFileName;
    }

    public void setTextureFileName(final String textureFileName)
    {
        // No check on the name; a null or empty string is stored as given and returned by
        // getTextureFileName.
        this.textureFileName = textureFileName;
    }
}
