package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingNotSetException;
import de.torrino.cad.DrawingOptions;
import de.torrino.cad.ReadException;
import de.torrino.i18n.Messages;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import unnamed.KeywordValue;
import unnamed.PreparationListener;
import unnamed.Ref;
import unnamed.RecordWritable;
import unnamed.Tag;
import unnamed.SectionReader;
import unnamed.TagReader;
import unnamed.TrackingWriter;

/**
 * Generic base class for dxf file sections.
 */
public class Section implements DbItem, RecordWritable
{

    /**
     * Group code 0 keywords that mark section start, section end and end of file.
     */
    public static final Tag SECTION_START = new KeywordValue((short)0, "SECTION");
    public static final Tag SECTION_END = new KeywordValue((short)0, "ENDSEC");
    public static final Tag EOF_MARKER = new KeywordValue((short)0, "EOF");


    private final Ref<Drawing> documentRef;
    private final String name;
    private List<Tag> groups;

    /**
     * @param documentRef the document.
     * @param name        the section name.
     */
    Section(Drawing documentRef, String name)
    {
        // Holds only a reference; getDocument throws once the drawing is gone.
        this.documentRef = documentRef.getListeners();
        this.name = name;
    }

    /**
     * @return the name of this section.
     */
    public String getName()
    {
        return name;
    }


    /*======================================================================*/
    public Drawing getDocument()
    {
        Drawing document = documentRef.get();
        if (document == null)
            throw new DrawingNotSetException();
        return document;
    }


    /**
     * @return what this section reports to while it is read.
     */
    protected de.torrino.cad.Context getContext()
    {
        return new de.torrino.cad.Context(getDocument());
    }


    /*======================================================================*/
    /**
     * Reads the contents of this section.
     *
     * @param in the reader to read from.
     */
    void readSection(SectionReader in) throws ReadException
    {
        // The base class cannot parse any section, so it warns and keeps the raw groups.
        final Drawing doc = getDocument();
        doc.warnFormat("warnUnknownSection", in.getSectionName());
        readGroups(in);
    }

    /**
     * Adds one group to the {@linkplain #groups list of groups}
     * @param group the group to add.
     */
    protected void addGroup(Tag group)
    {
        // Created lazily, so a section with no groups keeps null and writes only its header and
        // end.
        if (groups == null)
            groups = new LinkedList<>();
        groups.add(group);
    }

    /**
     * Reads the group in the section.
     *
     * @param in the reader to read from.
     * @throws ReadException if a problem occurred.
     */
    protected void readGroups(TagReader in) throws ReadException
    {
        // Groups are kept only when loading for writing back; otherwise they are skipped to save
        // memory.
        if (in.getContext().getReadMode() == DrawingOptions.ReadMode.ReadForWriting)
        {
            for (;;)
            {
                Tag value = in.readTag();
                // The ENDSEC tag is consumed but not stored, because writeTo writes its own end
                // marker.
                if (value.getGroupCode() == 0 && "ENDSEC".equals(value.getValueString()))
                    break;
                addGroup(value);
            }
        }
        else
        {
            // Stops once the current tag is group 0 ENDSEC; that tag is left as the current tag.
            do
            {
                in.skipTag();
            } while (in.getGroupCode() != 0 || !"ENDSEC".equals(in.getString()));
        }
    }

    /**
     * Checks that the next tag ends the section.
     *
     * @param in the reader to read from.
     */
    @SneakyThrows
    protected void checkEnd(TagReader in)
    {
        Tag value = in.readTag();
        if (value.getGroupCode() != 0 || !"ENDSEC".equals(value.getString()))
        {
            Debug.message("Error: Expecting ENDSEC, but got %0.", value);
            // Reports the line two back, where the wrong tag's group code began.
            throw new ReadException("err!Read", Messages.getString("err!Syntax"), in.getLineNumber() - 2);
        }
    }

    protected void writeHeader(TrackingWriter out)
    {
        out.writeTag(SECTION_START);
        out.write(2, getName());
    }

    protected static void writeEnd(TrackingWriter out)
    {
        out.writeTag(SECTION_END);
    }

    @Override
    public void postLoad(PreparationListener listener)
    {

    }

    @Override
    public void writeTo(TrackingWriter out)
    {
        writeHeader(out);

        // write back the groups
        if (groups != null)
        {
            for (Tag t : groups)
                out.writeTag(t);
        }

        writeEnd(out);
    }

    void finish()
    {

    }

    /**
     * Collect the information for this section.
     *
     * @param target the target to collect the information for.
     */
    public void collectProperties(Consumer<Property> target)
    {
        target.accept(PropertyFactory.create("infSectionName", name));
        if (groups != null)
        {
            int index = 0;
            for (Tag t : groups)
            {
                // Numbering starts at 1.
                target.accept(PropertyFactory.create("infGroup", new Object[]{++index}, t.getValue(), new int[]{t.getGroupCode()}));
            }
        }
    }


    /**
     * Called after this section was loaded.
     * This default implementation does nothing.
     *
     * @param callbacks a collection where tasks to run later can be added
     */
    void onLoaded(Collection<Runnable> callbacks)
    {

    }

    /**
     * Passes the resolver on to the document's reference resolution.
     */
    protected void resolve(ReferenceResolver resolver)
    {
        ReferenceResolver.resolveAll(getDocument(), resolver);
    }

}
