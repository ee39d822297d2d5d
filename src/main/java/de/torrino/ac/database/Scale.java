/*
 * Models a scale as a ratio of paper units to drawing units, with flags, a description and a
 * unit-scale flag. These are read and written as groups 70, 140, 141, 290 and 300 and listed as
 * properties. When an object is brought into a drawing, createEntity looks among the drawing's
 * scales for one with the same flags, units and unit-scale flag and reuses it, preferring a
 * case-insensitive description match. A static table of seventeen standard scales with fixed
 * handles lets addStandardScales fill a layout-scales dictionary. Renaming also updates the
 * CANNOSCALE dictionary variable when it held the old description.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;
import unnamed.ListLike;
import unnamed.Lists;

/**
 * A scale object ({@code AcDbScale}) defined by paper units per drawing units.
 */
public class Scale extends DxfObject<Scale>
{

    /**
     * Returned unchanged by getCapabilities for every scale.
     */
    static final Iterables<ObjectCapability> DEFINITION = ObjectCapability.ERASE_CLONE_PROXY;

    private static final String[] DECOMPOSITION_NAMES = {
            "AcadAnnotativeDecomposition",
            "AcadAnnotativeMTextDecomposition",
            "AcadNonAnnoHatchDecomposition"
    };

    /**
     * Bit of the group 70 flags that marks the default scale of a drawing.
     */
    private static final Short DEFAULT_FLAG = 1;

    /**
     * Read from group 300. findMatching compares it ignoring case, and setDescription keeps
     * CANNOSCALE in step with it.
     */
    private String description;
    /**
     * Read from group 70; isDefault tests the DEFAULT_FLAG bit.
     */
    private short flags;
    private double paperUnits;
    private double drawingUnits;
    /**
     * setPaperUnits and setDrawingUnits leave this flag alone. It equals the units' equality only
     * after construction or collectChildren; otherwise it is the value last given by setUnitScale
     * or group 290.
     */
    private boolean unitScale;

    /*======================================================================*/
    public Scale(Drawing doc)
    {
        // Empty description and units 1 to 1, so unitScale starts true.
        this("", 1, 1, doc);
    }

    public Scale(String description, double paperUnits, double drawingUnits, Drawing doc)
    {
        super(doc);
        this.description = description;
        this.paperUnits = paperUnits;
        this.drawingUnits = drawingUnits;
        // Exact double comparison: 1 and 1 give true, while 1 and 1.0000001 give false.
        this.unitScale = paperUnits == drawingUnits;
    }

    @Override
    protected void copyFrom(CopyTarget other, DatabaseSession session)
    {
        super.copyFrom(other, session);
        // The cast requires the source to be a Scale; any other type throws ClassCastException.
        Scale sourceScale = (Scale)other;
        description = sourceScale.description;
        flags = sourceScale.flags;
        paperUnits = sourceScale.paperUnits;
        drawingUnits = sourceScale.drawingUnits;
        unitScale = sourceScale.unitScale;
    }

    public Scale findMatching(Drawing doc)
    {
        // Copying into a new LinkedList lets candidates be removed without touching the drawing's
        // own collection.
        List<Scale> list = new LinkedList<>(doc.getScales());
        // With no scales in the drawing, null is returned, and createEntity passes that null on.
        if (list.isEmpty())
            return null;
        // A candidate is dropped when any of the four fields differs, so only a candidate that
        // shares all of them stays in the list.
        Lists.removeIf(list, l -> l.flags != this.flags || l.paperUnits != this.paperUnits || l.drawingUnits != this.drawingUnits || l.unitScale != this.unitScale);
        // Null when every scale differed in flags, units or unit-scale flag.
        if (list.isEmpty())
            return null;
        // prefer a scale with the same description
        if (list.size() > 1)
        {
            // The description is checked only when several candidates remain; a single survivor is
            // returned whatever its description.
            for (Scale l : list)
            {
                if (l.description.equalsIgnoreCase(this.description))
                    return l;
            }
        }
        // Without a description match, the first candidate in the drawing's order wins.
        return list.get(0);
    }

    protected Scale create(Drawing drawing)
    {
        return new Scale(drawing);
    }

    /*======================================================================*/
    public void setFlags(short flags)
    {
        this.flags = flags;
    }

    public void setPaperUnits(double paperUnits)
    {
        this.paperUnits = paperUnits;
    }

    public void setDrawingUnits(double drawingUnits)
    {
        this.drawingUnits = drawingUnits;
    }

    /**
     * Tells whether this is the drawing's default scale (flag bit 1).
     */
    public boolean isDefault()
    {
        // Only the lowest bit is tested: flags 3 give true, flags 2 give false.
        return (flags & DEFAULT_FLAG) != 0;
    }

    public boolean isUnitScale()
    {
        return unitScale;
    }

    public void setUnitScale(boolean unitScale)
    {
        this.unitScale = unitScale;
    }

    /**
     * @return the scaling factor paper units per drawing units.
     */
    public double getScale()
    {
        // Plain double division: 1 paper unit to 50 drawing units gives 0.02, and 0 drawing units
        // give Infinity or NaN, with no exception.
        return paperUnits / drawingUnits;
    }

    /*======================================================================*/
    @Override
    public void accept(DbVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version)
    {
        // Needs a class entry in every document version.
        return true;
    }

    @Override
    public Category getCategory()
    {
        return Category.Venial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags()
    {
        return getDependencies();
    }

    /*======================================================================*/
    @Override
    public String getClassName()
    {
        return "AcDbScale";
    }

    @Override
    public String getTypeName()
    {
        return "SCALE";
    }

    /*======================================================================*/
    @Override
    public boolean readString(short groupKind, String value, ParseContext context)
    {
        switch (groupKind)
        {
            case 300:
                this.description = value;
                return true;
        }
        return super.readString(groupKind, value, context);
    }

    @Override
    public boolean readDouble(short groupKind, double value, ParseContext context)
    {
        switch (groupKind)
        {
            case 140:
                this.paperUnits = value;
                return true;

            case 141:
                this.drawingUnits = value;
                return true;
        }
        return super.readDouble(groupKind, value, context);
    }

    @Override
    public boolean readShort(short groupKind, short value, ParseContext context)
    {
        switch (groupKind)
        {
            case 70:
                this.flags = value;
                return true;

            case 290:
                this.unitScale = value != 0;
                return true;
        }
        return super.readShort(groupKind, value, context);
    }

    @Override
    public void collectChildren(PreparationListener listener)
    {
        super.collectChildren(listener);

        // Overrides group 290: if 290 read 0 but 140 and 141 both read 1, the flag becomes true
        // here.
        unitScale = paperUnits == drawingUnits;
    }

    /*======================================================================*/

    @Override
    public void writeTo(TrackingWriter out)
    {
        writeBase(out);
        // Write order is 70, 300, 140, 141, 290; readers match by code, so the order does not
        // limit reading.
        out.write(70, flags);
        out.write(300, description);
        out.write(140, paperUnits);
        out.write(141, drawingUnits);
        out.write(290, unitScale);
    }

    /*======================================================================*/
    @Override
    public Iterables<ObjectCapability> getCapabilities()
    {
        return DEFINITION;
    }

    @Override
    public void collectProperties(Consumer<Property> target)
    {
        super.collectProperties(target);
        target.accept(PropertyFactory.create("AcScale#description", description, new int[]{300}));
        target.accept(PropertyFactory.create("AcScale#flags", flags, new int[]{70}));
        target.accept(PropertyFactory.create("AcScale#paperUnits", paperUnits, new int[]{140}));
        target.accept(PropertyFactory.create("AcScale#drawingUnits", drawingUnits, new int[]{141}));
        target.accept(PropertyFactory.create("AcScale#unitScale", unitScale, 290));
    }

    /*======================================================================*/
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        // An equal description returns early, leaving CANNOSCALE alone; a null argument throws
        // NullPointerException from equals.
        if (description.equals(this.description))
            return;

        // try to synchronize with drawing
        DictionaryVariable canScale = getDocument().getDictionaryVariable("CANNOSCALE");
        // Compared against the old description, so this must run before the field changes; a
        // CANNOSCALE naming this scale then follows the rename.
        if (canScale != null && canScale.getValue().equals(this.description))
            canScale.setValue(description);

        this.description = description;
    }

    @Override
    public String toString()
    {
        return super.toString() + " (" + description + ")";
    }

    public double ratioTo(Scale otherScale)
    {
        // With this at 1:50 (0.02) and the other at 1:100 (0.01), the result is 0.5.
        return otherScale.getScale() / this.getScale();
    }

    /**
     * One entry of the standard table: name is the dictionary key, label becomes the scale's
     * description, and handle is the fixed handle value.
     */
    private static class PaperScale
    {
        private final String name;
        private final String label;
        private final double paperUnits;
        private final double drawingUnits;
        private final long handle;

        public PaperScale(String name, String label, double paperUnits, double drawingUnits, long handle)
        {
            this.name = name;
            this.label = label;
            this.paperUnits = paperUnits;
            this.drawingUnits = drawingUnits;
            this.handle = handle;
        }
    }

    private static final ListLike<PaperScale> PAPER_SIZES;
    private static final Map<String, PaperScale> PAPER_SIZES_BY_NAME;

    static
    {
        // Each label spells paperUnits:drawingUnits, so "2:1" has 2 paper units to 1 drawing unit
        // and a scale of 2.
        PAPER_SIZES = ListLike.of(new PaperScale[]{
                new PaperScale("A0", "1:1", 1, 1, 269),
                new PaperScale("A1", "1:2", 1, 2, 446),
                new PaperScale("A2", "1:4", 1, 4, 447),
                new PaperScale("A3", "1:5", 1, 5, 448),
                new PaperScale("A4", "1:8", 1, 8, 449),
                new PaperScale("A5", "1:10", 1, 10, 450),
                new PaperScale("A6", "1:16", 1, 16, 451),
                new PaperScale("A7", "1:20", 1, 20, 452),
                new PaperScale("A8", "1:30", 1, 30, 453),
                new PaperScale("A9", "1:40", 1, 40, 454),
                new PaperScale("B0", "1:50", 1, 50, 455),
                new PaperScale("B1", "1:100", 1, 100, 456),
                new PaperScale("B2", "2:1", 2, 1, 457),
                new PaperScale("B3", "4:1", 4, 1, 458),
                new PaperScale("B4", "8:1", 8, 1, 459),
                new PaperScale("B5", "10:1", 10, 1, 460),
                new PaperScale("B6", "100:1", 100, 1, 461)
        });
        // Keyed by name; A0 to A9 and B0 to B6 are all distinct, so no entry overwrites another.
        PAPER_SIZES_BY_NAME = new HashMap<>();
        PAPER_SIZES.forEach(s -> PAPER_SIZES_BY_NAME.put(s.name, s));
    }


    static void addStandardScales(Dictionary dictLayoutScales)
    {
        Drawing drawing = dictLayoutScales.getDocument();
        PAPER_SIZES.forEach(ps ->
        {
            // Every standard scale gets its fixed handle and is added under its name, with the
            // dictionary set as owner after it is added.
            Scale s = new Scale(ps.label, ps.paperUnits, ps.drawingUnits, drawing);
            s.getHandle().setValue(ps.handle);
            dictLayoutScales.addEntry(ps.name, s, false);
            s.setOwnerObject(dictLayoutScales);
        });
    }

    /*======================================================================*/
    @Override
    protected Scale createEmpty(Drawing doc)
    {
        return create(doc);
    }

    @Override
    public Scale createEntity(Drawing doc)
    {
        // Null when no scale in the drawing matches, so callers must handle a missing result.
        return findMatching(doc);
    }

}
