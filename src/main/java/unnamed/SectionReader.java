package unnamed;

import de.torrino.ac.database.BlockTable;
import de.torrino.ac.database.DictionaryTable;
import de.torrino.ac.database.DxfClassTable;
import de.torrino.ac.database.EntitiesSection;
import de.torrino.ac.database.ObjectsSection;
import de.torrino.ac.database.SymbolTables;
import de.torrino.cad.DocumentVersion;

/**
 * Reads the contents of a DXF section into the section objects of a drawing.
 */
public interface SectionReader extends TagReader {

    /** Reads the block definitions of the BLOCKS section into the table. */
    void readTable(BlockTable blocks);

    /** Reads the entities of the ENTITIES section. */
    void readEntities(EntitiesSection section);

    /** Reads the CLASSES section. */
    void readSection(DxfClassTable classes);

    /** Reads the OBJECTS section. */
    void readSection(ObjectsSection objects);

    /** Returns the number of groups left in the current section, 0 at its end. */
    int remaining();

    /** Returns the group code of the next group. */
    short groupCode();

    /** Reads the next group as a 16-bit integer. */
    short readShort();

    /**
     * Skips the current group.
     */
    default void skip() {
        // skip is the same as TagReader.skipTag. Overriding skip alone leaves skipTag unchanged
        // for callers that use it directly.
        skipTag();
    }

    /**
     * Reads the records of a data table behind its header, up to the end of the section.
     *
     * @param table the table receiving the records
     */
    void finish(DictionaryTable table);

    /** Reads the next group and makes it the current one. */
    void next();

    /** Makes the current group the next one read again. */
    void pushBack();

    /** Returns the value of the current group as text, as it was read. */
    String getStringValue();

    /** Returns the value of the current group as a number. */
    double getDoubleValue();

    /** Returns the value of the current group as it was read. */
    String getCurrentValue();

    /** Returns the value of the current group as a count. */
    int getCount();

    /** Returns the parse context the groups of a record are handed on with. */
    ParseContext getRecordData();

    /** Reads the records of the current table up to its end and adds them to the tables. */
    void dispatch(SymbolTables tables);

    /** Uses the text conversions of the given file version from now on. */
    void setVersion(DocumentVersion version);
}
