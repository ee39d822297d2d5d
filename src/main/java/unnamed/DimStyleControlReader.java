/*
 * Reads the control object of the dimension style table. After the entries that the base class
 * reads, a file with the embedded header flag lists further handles. Each handle is resolved into
 * its own slot of a list, and a post-read task appends the non-null handles to the table's handle
 * list.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.SymbolTables;
import de.torrino.ac.io.dwg.DwgReader;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link SymbolTables.Table}&lt;{@link DimStyle}&gt; reader for DWG.
 */
class DimStyleControlReader extends SymbolTableReaderBase<DimStyle, SymbolTables.Table<DimStyle>> {

    /**
     * The table is taken from the document's tables by dimStylesTable.
     */
    @Override
    protected SymbolTables.Table<DimStyle> createTable(Drawing doc) {
        return doc.getTables().dimStylesTable();
    }

    /** {@inheritDoc} */
    @Override
    protected void readEntries(final DwgReader reader,
                               final SymbolTables.Table<DimStyle> table) {
        super.readEntries(reader, table);
        if (reader.hasEmbeddedHeaderFlag()) {
            // The count is a char, so it is never negative; a zero count skips the whole block.
            char nXRefs = reader.readRawChar();
            if (nXRefs > 0) {
                final long tableHandle = table.getHandle().getValue();
                List<Handle> xRefs = new ArrayList<>(nXRefs);
                for (int i = 0; i < nXRefs; i++) {
                    final int index = i;
                    // A null placeholder reserves slot i, so each callback writes its handle at
                    // its own stream position whatever order the callbacks run in.
                    xRefs.add(null);
                    reader.resolveReference(tableHandle, dbObjectBaseHandleInfo -> {
                        Handle h = xRefs.set(index, dbObjectBaseHandleInfo);
                    });
                }
                // Appending is deferred to a post-read task. Slots whose reference never resolved
                // stay null and are skipped.
                reader.addPostReadTask(() -> {
                    List<Handle> handleList = table.handleList();
                    for (Handle handle : xRefs) {
                        if (handle != null) {
                            handleList.add(handle);
                        }
                    }
                });
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "TABLE DIMSTYLE";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return 68;
    }
}
