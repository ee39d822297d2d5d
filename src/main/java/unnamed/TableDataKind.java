package unnamed;

/**
 * The table data kinds.
 */
public enum TableDataKind
{
    /**
     * Kinds that do not override getLabel, such as Unknown and FormattedTableData, report the
     * empty label.
     */
    Unknown,
    Cell
    {
        @Override
        public String getLabel()
        {
            return "CELL";
        }
    },
    Row
    {
        @Override
        public String getLabel()
        {
            return "ROW";
        }
    },
    Column
    {
        @Override
        public String getLabel()
        {
            return "COLUMN";
        }
    },
    FormattedTableData,
    Table
    {
        @Override
        public String getLabel()
        {
            // Table deliberately keeps the base label, so it is also empty.
            return super.getLabel();
        }
    },
    ;

    /**
     * Returns the text name of the value.
     *
     * @return the text name of the value
     */
    public String getLabel()
    {
        return "";
    }

    /**
     * Returns the TableDataKind instance for the given code.
     *
     * @param code the code
     * @return the value instance
     */
    public static TableDataKind fromCode(final int code)
    {
        // Lookup is by declaration order, so reordering constants changes codes; out-of-range
        // codes map to Unknown.
        return ElementAccess.getOrDefault(values(), code, Unknown);
    }
}
