/*
 * Supplies English descriptions of drawing object types and file sections as a list resource
 * bundle, and can turn a description into a small HTML page. A key is looked up with an @DICT
 * suffix, with a fixed fallback message when the key is null or the entry is missing. Descriptions
 * may contain {TARGET} or {TARGET|text} markers, which convertLinks rewrites into in-page anchors.
 * DESCRIPTION_HTML then wraps the result, using the key as title and heading.
 */
package de.torrino.ac.database;

import de.torrino.i18n.Messages;
import de.torrino.util.debug.Debug;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;

import unnamed.ComposableFunction;

/**
 * Resource bundle for descriptions.
 * <p/>
 * Template entry: {@code $SYM$@DICT}
 * <br/>
 * Template entry: English text with {$SYM$|Showing Text} links
 * <br/>
 * '{' and '}' MUST NOT be translated.
 */
public class CaffDictResourceBundle extends ListResourceBundle {

    /**
     * Builds the page in a fixed order: lookup, then link conversion, then the key as title and
     * first heading, followed by the converted description in a single paragraph. For key ARC, the
     * text found under ARC@DICT becomes the paragraph.
     */
    public static final ComposableFunction<String,String> DESCRIPTION_HTML = key -> {
        String description = lookupDescription(key);
        description = convertLinks(description);
        StringBuilder sb = new StringBuilder();
        sb.append("<html>");
        sb.append("<head>");
        sb.append("<title>").append(key).append("</title>");
        sb.append("</head>");
        sb.append("<body>");
        sb.append("<h1>").append(key).append("</h1>");
        sb.append("<p>");
        sb.append(description);
        sb.append("</p>");
        sb.append("</body>");
        sb.append("</html>");
        return sb.toString();
    };

    /**
     * Copies text between markers verbatim and replaces each {spec} with an anchor whose href is #
     * plus the target. For "of a {BLOCK} or {ACAD_TABLE|table}" the result is "of a <a
     * href="#BLOCK">BLOCK</a> or <a href="#ACAD_TABLE">table</a>". s must not be null, since
     * indexOf is called on it right away.
     */
    public static String convertLinks(String s) {
        StringBuilder sb = new StringBuilder();
        // startPos marks the first character not yet copied, just after the last closing brace
        // handled.
        int startPos = 0;
        // Each search for the next opening brace starts at startPos, so a brace inside an already
        // converted marker is not seen again.
        for (int bracePos = s.indexOf('{'); bracePos >= 0; bracePos = s.indexOf('{', startPos)) {
            int closingPos = s.indexOf('}', bracePos);
            // An opening brace with no closing brace after it ends conversion. The rest of the
            // string, brace included, is then copied unchanged by the append after the loop, so "a
            // {b" stays "a {b".
            if (closingPos < 0) {
                Debug.debug("Incorrect placing of braces in '%0'", s);
                break; // String can not be converted
            }
            // Text before the brace is copied first. startPos then moves past the closing brace
            // before the marker content is examined.
            sb.append(s.substring(startPos, bracePos));
            startPos = closingPos + 1;
            // The content between the braces is taken as is, so an inner opening brace stays in
            // it: "{a{b}" gives target and text "a{b".
            String linkSpec = s.substring(bracePos + 1, closingPos);
            String target, text;
            // Only the first pipe splits, so "{X|a|b}" links to X with the text "a|b".
            int pipeIndex = linkSpec.indexOf('|');
            if (pipeIndex >= 0) {
                text = linkSpec.substring(pipeIndex + 1);
                target = linkSpec.substring(0, pipeIndex);
            } else {
                // Without a pipe the target doubles as the visible text, and "{}" yields an anchor
                // with an empty target and text.
                text = target = linkSpec;
            }
            sb   .append("<a href=\"#")
                    .append(target)
                    .append("\">")
                    .append(text)
                    .append("</a>");
        }
        // Appends whatever follows the last converted marker, or the whole string when it has no
        // braces.
        sb.append(s.substring(startPos));
        return sb.toString();
    }

    public static String lookupDescription(String key) {
        if (key == null) {
            return Messages.getMessage("<unknown>@DICT");
        }
        try {
            return Messages.getMessage(key + "@DICT");
        } catch (MissingResourceException e) {
            Debug.debug(e);
            return Messages.formatMessage("AcFileObject.NO_DESCRIPTION", key);
        }
    }

    private static String[][] ENTRIES = {
        { "<unknown>@DICT", "The type of this object is not known." },
        { "AcFileObject.NO_DESCRIPTION", "For the object %0 there is no description available." },
        // Objects
        { "3DFACE@DICT", "A 3DFACE is an entity consisting of 0 to 4 edges." },
        { "3DSOLID@DICT", "A 3DSOLID is a complex 3dimensional form currently not rendered by the viewer." },
        { "ACAD_PROXY_OBJECT@DICT", "An ACAD_PROXY_OBJECT is a placeholder for future objects not yet available in the current format version." },
        { "ACAD_TABLE@DICT", "An ACAD_TABLE is a table of texts." },
        { "ACDBDICTIONARYWDFLT@DICT", "An ACDBDICTIONARYWDFLT is a {DICTIONARY} which also defines a fallback for unknown keys." },
        { "ACDBPLACEHOLDER@DICT", "An ACDBPLACEHOLDER is a placeholder for future objects not yet available in the current format version." },
        { "ACDSRECORD@DICT", "An ACDSRECORD is a record in a special table inside the file containing various data." },
        { "ACDSSCHEMA@DICT", "An ACDSSCHEMA describes the schema of a row of a database inside the file which contain various data." },
        { "ACIDBLOCKREFERENCE@DICT", "An ACIDBLOCKREFERENCE is a special kind of {INSERT}ion of a {BLOCK} of entities." },
        { "APPID@DICT", "An APPID contains the ID of an application which might insert extended entity data into the file." },
        { "ARC@DICT", "An ARC is an entity which is rendered as a circular arc." },
        { "ATTDEF@DICT", "An ATTDEF defines a textual attribute of a {BLOCK}. When the {BLOCK} is {INSERT}ed, the ATTDEF can be replaced by an {ATTRIB} with another text." },
        { "ATTRIB@DICT", "An ATTRIB defines the text for an {ATTDEF} used in a special {INSERT}ion of a {BLOCK}." },
        { "BLOCK@DICT", "A BLOCK is a collection of entities which can be {INSERT}ed several times into the model using different transformations." },
        { "BLOCK_RECORD@DICT", "A BLOCK_RECORD contains additional data related to a {BLOCK}." },
        { "BODY@DICT", "A BODY is a complex 3dimensional form currently not rendered by the viewer." },
        { "CIRCLE@DICT", "A CIRCLE is an entity which is rendered as a circle." },
        { "CLASS@DICT", "A CLASS is used in the {CLASSES} section for internal purposes and describes the file storage of special object types." },
        { "DBCOLOR@DICT", "A DBCOLOR defines a entry in a color database." },
        { "DICTIONARY@DICT", "A DICTIONARY is a collections of text keys which refer to other objects in the file." },
        { "DICTIONARYVAR@DICT", "A DICTIONARYVAR contains simple values in text form." },
        { "DIMASSOC@DICT", "A DIMASSOC is a special {DICTIONARYVAR} which contains data associated with associative {DIMENSION}s." },
        { "DIMENSION@DICT", "A DIMENSION entity defines dimensions for adding measurements to the model." },
        { "DIMSTYLE@DICT", "A DIMSTYLE is an entry in the {TABLES} section which defines how {DIMENSION}s are generated." },
        { "ELLIPSE@DICT", "An ELLIPSE is an entity which is rendered as an elliptical arc." },
        { "ENDBLK@DICT", "An ENDBLK is used internally to define the end of entities belonging to a {BLOCK}." },
        { "EXTRUDEDSURFACE@DICT", "An EXTRUDEDSURFACE is a complex 3dimensional form currently not rendered by the viewer." },
        { "FIELD@DICT", "A FIELD contains data used for other objects." },
        { "FIELDLIST@DICT", "A FIELDLIST defines a collection of {FIELD}s." },
        { "GROUP@DICT", "A GROUP defines a named grouping of entities." },
        { "HATCH@DICT", "A HATCH is an entity which is rendered as a pattern or solid fill of an invisible boundary." },
        { "IDBUFFER@DICT", "A IDBUFFER defines a group of other objects in the file." },
        { "IMAGE@DICT", "An IMAGE is an entity which inserts an external bitmap picture into the model." },
        { "IMAGEDEF@DICT", "An IMAGEDEF describes the image inserted by an {IMAGE} entity." },
        { "IMAGEDEF_REACTOR@DICT", "An IMAGEDEFREACTOR is used for internal purposes and related to {IMAGE} and {IMAGEDEF}." },
        { "INSERT@DICT", "An INSERT entities inserts a {BLOCK} into the model with a defined transformation." },
        { "LAYER@DICT", "A LAYER is an entry in the {TABLES} section which defines a layer." },
        { "LAYER_INDEX@DICT", "A LAYER_INDEX defines sorting of {LAYER}s." },
        { "LAYOUT@DICT", "A LAYOUT defines how the model is rendered to a page." },
        { "LEADER@DICT", "A LEADER is an entity which is rendered as an arrow." },
        { "LINE@DICT", "A LINE is an entity which is rendered as a line between 2 points in space." },
        { "LTYPE@DICT", "A LTYPE is an entry in the {TABLES} section defining a line type." },
        { "LWPOLYLINE@DICT", "A LWPOLYLINE is an entity which is rendered as a 2D polyline allowing varying width." },
        { "MATERIAL@DICT", "A MATERIAL defines a material used in shaded rendering." },
        { "MLEADERSTYLE@DICT", "A MLEADERSTYLE defines the style of {MULTILEADER}s." },
        { "MLINE@DICT", "A MLINE is an entity consisting of multiple lines." },
        { "MLINESTYLE@DICT", "A MLINESTYLE defines the rendering of a {MLINE}." },
        { "MTEXT@DICT", "A MTEXT is a text entity which might be broken into multiple lines." },
        { "MULTILEADER@DICT", "A MULTILEADER is an entity which is rendered as multiple combined arrows. Not yet supported." },
        { "PLOTSETTINGS@DICT", "A PLOTSETTINGS object defines plot settings." },
        { "POINT@DICT", "A POINT is an entity which is usually rendered as dot or some other simple symbol at the given location." },
        { "POLYLINE@DICT", "A POLYLINE is a complex entity which might be rendered as a 2D line with varying width, a 3D line, or a 3D mesh." },
        { "RASTERVARIABLES@DICT", "RASTERVARIABLES define some settings use for {IMAGE} rendering." },
        { "RAY@DICT", "A RAY is an entity which is rendered as a line which goes into infinity on one end." },
        { "REGION@DICT", "A REGION is an entity defining a complex 2D shape." },
        { "REVOLVEDSURFACE@DICT", "A REVOLVEDSURFACE defines a complex 3D shape." },
        { "SCALE@DICT", "A SCALE defines a scaling setting." },
        { "SEQEND@DICT", "A SEQEND is used internally to mark ends of sequences of entities." },
        { "SHAPE@DICT", "A SHAPE is an entity which inserts a shape extracted from a SHX file." },
        { "SOLID@DICT", "A SOLID is an entity which is rendered as a flat triangle oder quad." },
        { "SORTENTSTABLE@DICT", "A SORTENTSTABLE defines reordering of entities during rendering." },
        { "SPATIAL_FILTER@DICT", "A SPATIAL_FILTER defines additional clipping in 3D." },
        { "SPLINE@DICT", "A SPLINE is an entity which inserts a NURBS curve into the model." },
        { "SURFACE@DICT", "A SURFACE is a complex 3dimensional form currently not rendered by the viewer." },
        { "SWEPTSURFACE@DICT", "A SWEPTSURFACE defines a complex 3D shape." },
        { "STYLE@DICT", "A STYLE is an entry in the {TABLES} section which defines a text style." },
        { "TABLECONTENT@DICT", "A TABLECONTENT describes the content of a {ACAD_TABLE|table} entity." },
        { "TEXT@DICT", "A TEXT is an entity which inserts a single line of text into the model." },
        { "TOLERANCE@DICT", "A TOLERANCE is an entity which is rendered as several cells containing texts." },
        { "TRACE@DICT", "A TRACE is an entiy which is rendered as a flat triangle or quad." },
        { "UCS@DICT", "A UCS is an entry in the {TABLES} section defining a user defined coordinate systen." },
        { "VERTEX@DICT", "A VERTEX is a special entity describing one vertex of a {POLYLINE}." },
        { "VIEW@DICT", "A VIEW is an entry in the {TABLES} section defining a view of the model." },
        { "VIEWPORT@DICT", "A VIEWPORT is an entity which is rendered as a window showing (part of) the model." },
        { "VISUALSTYLE@DICT", "A VISUALSTYLE defines a rendering style." },
        { "VPORT@DICT", "A VPORT defines a window showing (part of) the model." },
        { "WIPEOUT@DICT", "A WIPEOUT is a entry which defines a shape rendered with the background color." },
        { "WIPEOUTVARIABLES@DICT", "WIPEOUTVARIABLES contain settings used for {WIPEOUT}s." },
        { "XLINE@DICT", "An XLINE is an entity which is rendered as a line which goes into infinity on both ends." },
        { "XRECORD@DICT", "A XRECORD is used to store various data in the {OBJECTS} section." },
        // Sections
        { "HEADER@DICT", "The HEADER section contains various global settings, mostly related to future behavior of AutoCAD." },
        { "TABLES@DICT", "The TABLES section contains various collections of objects like {LAYER}s, {LTYPE|line types}, {STYLE|text styles} and similar." },
        { "CLASSES@DICT", "The CLASSES section contains internal data used to define file storage of certain objects." },
        { "BLOCKS@DICT", "The BLOCKS section contains all {BLOCK}s." },
        { "ENTITIES@DICT", "The ENTITIES section contains the model as a collection of entities." },
        { "OBJECTS@DICT", "The OBJECTS section contains various non-rendered data, mostly in form of {DICTIONARY}s." },
        { "ACDSDATA@DICT", "The ACDSDATA section contains a database used for various purposes." },
        { "THUMBNAILIMAGE@DICT", "The THUMBNAILIMAGE section is an optional section which contains a small rendered representation of the files content." }
    };

    @Override
    protected Object[][] getContents() {
        // Returns the table array itself, which ListResourceBundle reads when it builds its lookup
        // map.
        return ENTRIES;
    }
}
