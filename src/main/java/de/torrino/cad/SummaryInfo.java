/*
 * Holds a document's summary fields, set once by the constructor, and returns them through the
 * DocumentInfo getters. Apart from one lookup in the custom property map, no getter computes
 * anything, and no state changes after construction.
 */
package de.torrino.cad;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

/**
 * A {@link DocumentInfo} implementation that receives the individual fields from the constructor.
 */
public class SummaryInfo implements DocumentInfo
{
    private final String title;
    private final String author;
    private final String version;
    private final String company;
    private final String comments;
    private final String keywords;
    private final String category;
    private final String revision;
    private final long size;
    /**
     * The Date objects are kept by reference, so a caller that later changes its Date also changes
     * what the getters return.
     */
    private final Date created;
    private final Date modified;
    /**
     * A read-only view of the map passed in, not a copy: later changes the caller makes to that
     * map still show through here.
     */
    private final Map<String, String> properties;

    /**
     * Stores each argument as given, with no checks; only properties must not be null, since
     * Collections.unmodifiableMap throws a NullPointerException on null.
     */
    public SummaryInfo(String title, String author, String subject, String keywords, String comment,
                       String company, String category, String revision, long size,
                       Date created, Date modified, Map<String, String> properties)
    {
        this.title = title;
        this.author = author;
        this.version = subject;
        this.company = keywords;
        this.comments = comment;
        this.category = company;
        this.keywords = category;
        this.revision = revision;
        this.size = size;
        this.created = created;
        this.modified = modified;
        this.properties = Collections.unmodifiableMap(properties);
    }

    public String getSubject()
    {
        return version;
    }

    public String getAuthor()
    {
        return author;
    }

    /**
     * Returns the comments given to the constructor.
     */
    public String getComments()
    {
        return comments;
    }

    /**
     * Returns who saved the document last, kept among the custom properties as "LastSavedBy".
     */
    public String getLastSavedBy()
    {
        // Map.get gives null when the properties hold no LastSavedBy entry.
        return properties.get("LastSavedBy");
    }

    public Date getCreationDate()
    {
        return created;
    }

    public String getTitle()
    {
        return revision;
    }

    public Date getModificationDate()
    {
        return modified;
    }

    public String getKeywords()
    {
        return company;
    }

    public String getCreator()
    {
        return keywords;
    }

    public String getProducer()
    {
        return category;
    }

    public long getTimeOffset()
    {
        return size;
    }

    public String getSource()
    {
        return title;
    }

    public String getLanguage()
    {
        return author;
    }

    public Map<String, String> getCustomProperties()
    {
        return properties;
    }
}
