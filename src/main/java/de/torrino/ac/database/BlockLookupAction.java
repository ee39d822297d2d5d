package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.Array2D;
import unnamed.Lists;
import unnamed.ObjectIndexable;

/**
 * ACTION ENTITY <br>
 * AcDbBlockLookupAction: a lookup table of block property values, one column per connected
 * parameter property, with the visibility settings of each column.
 */
public class BlockLookupAction extends BlockAction<BlockLookupAction> {
    /**
     * Null until a table is set or copied in.
     */
    private Array2D<String> lookupTable;
    /**
     * Starts empty rather than null, so copyFrom can map the list of a fresh action.
     */
    private ObjectIndexable<Visibility> visibilities = ObjectIndexable.empty();
    private boolean lookupFlag;

    /**
     * Settings of one lookup table column: the connected parameter property and what is shown
     * for unmatched and overridden values.
     */
    public static class Visibility {
        private int parameterId;
        private int connectionId;
        private int propertyType;
        private boolean unmatched;
        private String unmatchedText = "";
        private boolean override;
        private String overrideText = "";

        /** Creates column settings with empty texts. */
        public Visibility() {
        }

        /**
         * Used by copyFrom to give each copy its own column settings; the texts are strings and
         * can be shared.
         */
        private Visibility(final Visibility other) {
            parameterId = other.parameterId;
            connectionId = other.connectionId;
            propertyType = other.propertyType;
            unmatched = other.unmatched;
            unmatchedText = other.unmatchedText;
            override = other.override;
            overrideText = other.overrideText;
        }

        /** Sets the id of the connected parameter. */
        public void setParameterId(final int parameterId) {
            this.parameterId = parameterId;
        }

        /** Sets the id of the connection on that parameter. */
        public void setConnectionId(final int connectionId) {
            this.connectionId = connectionId;
        }

        /** Sets the type of the connected property. */
        public void setPropertyType(final int propertyType) {
            this.propertyType = propertyType;
        }

        /** Sets whether unmatched values are allowed. */
        public void setUnmatched(final boolean unmatched) {
            this.unmatched = unmatched;
        }

        /** Sets the text shown for an unmatched value. */
        public void setUnmatchedText(final String unmatchedText) {
            this.unmatchedText = unmatchedText;
        }

        /** Sets whether the column has an override text. */
        public void setOverride(final boolean override) {
            this.override = override;
        }

        /** Sets the override text. */
        public void setOverrideText(final String overrideText) {
            this.overrideText = overrideText;
        }
    }

    /** Creates an empty lookup action in the drawing. */
    public BlockLookupAction(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget<?> target, final DatabaseSession session) {
        // The base class copies its part first; the fields below belong to this class only.
        super.copyFrom(target, session);
        final BlockLookupAction other = (BlockLookupAction) target;
        // The table holds immutable strings and is only replaced as a whole, so it can be shared.
        lookupTable = other.lookupTable;
        // Column settings have setters, so each gets a new instance; changing a copy's column
        // leaves the source's as it is.
        visibilities = ObjectIndexable.from(Lists.map(other.visibilities, Visibility::new));
        lookupFlag = other.lookupFlag;
    }

    /** Sets the lookup table, rows by columns. */
    public void setLookupTable(final Array2D<String> lookupTable) {
        // Kept as given; the caller's table becomes this action's.
        this.lookupTable = lookupTable;
    }

    /** Sets the settings of the columns. */
    public void setVisibilities(final ObjectIndexable<Visibility> visibilities) {
        // Kept as given, not copied; the caller's list and its elements become this action's.
        this.visibilities = visibilities;
    }

    /** Sets the lookup flag. */
    public void setLookupFlag(final boolean lookupFlag) {
        this.lookupFlag = lookupFlag;
    }

    /**
     * Supports the {@link Visitor} pattern
     *
     * @param visitor the visitor to call
     */
    @Override
    public void accept(final Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    protected BlockLookupAction createEmpty(final Drawing drawing) {
        return new BlockLookupAction(drawing);
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion version) {
        // Needs a class entry in every version, unlike CIRCLE.
        return true;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return Geometry.registry;
    }

    @Override
    public Category getCategory() {
        // A problem with this action leaves the drawing usable.
        return Category.Venial;
    }

    @Override
    public String getTypeName() {
        // Overridden apart from getDxfName: group 0 gets BLOCKLOOKUPACTION, while the default
        // would take the DXF name.
        return "BLOCKLOOKUPACTION";
    }

    @Override
    public String getDxfName() {
        // Without the getTypeName override, group 0 would carry this name too.
        return "AcDbBlockLookupAction";
    }
}
