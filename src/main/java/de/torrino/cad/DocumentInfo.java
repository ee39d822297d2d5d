/*
 * Builds summary information from a sequence of tags by copying each tag's value into the field
 * chosen by its group code, then hands every field to a new SummaryInfo. fromSource sends a
 * Camera's tags down the same path. The getters describe what any implementation exposes.
 */
package de.torrino.cad;

import de.torrino.ac.database.Camera;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.JulianDate;
import unnamed.Tag;

/**
 * Summary information about a document.
 */
public interface DocumentInfo
{
    static DocumentInfo fromEntries(Iterable<Tag> entries)
    {
        // defaults
        String title = "";
        String author = "";
        String subject = "";
        String keywords = "";
        String creator = "";
        String producer = "";
        String language = "";
        long timeOffset = 0;
        // Both dates default to the moment of the call and share one Date instance until a tag
        // replaces either of them.
        Date timeCreate = new Date();
        Date timeUpdate = timeCreate;
        // Insertion-ordered, so custom properties keep the order of their tags; a repeated key
        // takes the later value but keeps its first position.
        Map<String,String> customProps = new LinkedHashMap<>();

        // When a code repeats, the last tag wins; codes not listed below are skipped without
        // error.
        for (Tag entry : entries)
        {
            switch (entry.getGroupCode())
            {
                case 2:
                    title = entry.getValueString();
                    break;
                case 3:
                    author = entry.getValueString();
                    break;
                case 4:
                    subject = entry.getValueString();
                    break;
                case 6:
                    keywords = entry.getValueString();
                    break;
                case 7:
                    creator = entry.getValueString();
                    break;
                case 8:
                    producer = entry.getValueString();
                    break;
                case 9:
                    language = entry.getValueString();
                    break;
                // Worked: a value of 0.5 becomes 43,200,000 ms, and rounding stops fractions of a
                // millisecond from being cut off.
                case 40:
                    // days to milliseconds
                    timeOffset = Math.round(entry.getDouble() * 86_400_000.0);
                    break;
                case 41:
                    timeCreate = JulianDate.fromJulianDay(entry.getDouble());
                    break;
                case 42:
                    timeUpdate = JulianDate.fromJulianDay(entry.getDouble());
                    break;
                case 300: case 301:
                case 302: case 303:
                case 304: case 305:
                case 306: case 307:
                case 308: case 309:
                    // The limit of 2 splits only at the first '=': "a=b=c" gives key "a" and value
                    // "b=c", "a=" gives an empty value, and text with no '=' yields one part and
                    // is dropped.
                    final String[] parts = entry.getValueString().split("=", 2);
                    if (parts.length == 2 && !parts[0].isEmpty())
                    {
                        // non-empty key
                        customProps.put(parts[0], parts[1]);
                    }
                    break;
            }
        }

        // Each call yields a new SummaryInfo, and the source argument is fixed to an empty string
        // rather than read from any tag.
        return new SummaryInfo(
                title, 
                author, 
                subject, 
                keywords, 
                creator, 
                "",
                producer, 
                language, 
                timeOffset, 
                timeCreate, 
                timeUpdate, 
                customProps);
    }
    
    static DocumentInfo fromSource(Camera source)
    {
        // A source with no tags leaves every default in place.
        return fromEntries(source.getTags());
    }

    String getTitle();

    String getAuthor();

    Date getCreationDate();

    String getSubject();

    String getKeywords();

    Date getModificationDate();

    String getCreator();

    String getProducer();

    String getLanguage();

    String getSource();

    long getTimeOffset();

    Map<String, String> getCustomProperties();
}
