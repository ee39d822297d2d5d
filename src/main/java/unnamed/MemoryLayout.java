package unnamed;

/**
 * The order in which the entries of a matrix follow each other in an array.
 */
public enum MemoryLayout {
    /** Row by row: the entries of row 0 come first. */
    RowMajor,
    /** Column by column: the entries of column 0 come first. */
    ColumnMajor
}
