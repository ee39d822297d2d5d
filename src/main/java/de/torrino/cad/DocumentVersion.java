package de.torrino.cad;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;

import unnamed.ListLike;

/**
 * A DXF / DWG version, roughly corresponding to the AutoCAD version.
 * Several constants may refer to the same version object.
 * <p> This class is final and not directly instantiable: Use the existing <code>static</code>
 * fields (e.g. <code>R13</code>) to get one of the values.
 */
public final class DocumentVersion implements Comparable
{
    /**
     * A pseudo version with code 0.
     */
    public static final DocumentVersion PREHISTORIC = new DocumentVersion("Prehistoric", 0, (short) 0);
    /**
     * The order values drive getCompatibleVersions; versions with an equal order are told apart
     * there only by their position in VERSIONS.
     */
    public static final DocumentVersion R5 = new DocumentVersion("R5", 1, 50, (short) 3);
    public static final DocumentVersion R6 = new DocumentVersion("R6", 2, 10, (short) 4);
    public static final DocumentVersion R7 = new DocumentVersion("R7", 1002, (short) 9);
    public static final DocumentVersion R8 = new DocumentVersion("R8", 1003, (short) 10);
    public static final DocumentVersion R9 = new DocumentVersion("R9", 1004, (short) 11);
    public static final DocumentVersion R10 = new DocumentVersion("R10", 1006, (short) 13);
    public static final DocumentVersion R11 = new DocumentVersion("R11/R12", 1009, (short) 16);
    /**
     * Alias for {@link #R11}.
     */
    public static final DocumentVersion R12 = R11;
    public static final DocumentVersion R13 = new DocumentVersion("R13", 1012, (short) 19);
    public static final DocumentVersion R14_BETA = new DocumentVersion("R14beta", 1013, (short) 20);
    public static final DocumentVersion R14 = new DocumentVersion("R14", 1014, (short) 21);
    /**
     * R14 with sub code 6. Not part of {@link #VERSIONS}.
     */
    public static final DocumentVersion R14_ALT = new DocumentVersion("R14", 1014, 6, (short) 22);
    public static final DocumentVersion V2000 = new DocumentVersion("2000/2000i/2002", 1015, (short) 23);
    /**
     * Alias for {@link #V2000}.
     */
    public static final DocumentVersion V2000_B = V2000;
    /**
     * Alias for {@link #V2000}.
     */
    public static final DocumentVersion V2000_C = V2000;
    public static final DocumentVersion V2004 = new DocumentVersion("2004/2005/2006", 1018, (short) 25);
    /**
     * Alias for {@link #V2004}.
     */
    public static final DocumentVersion V2004_B = V2004;
    /**
     * Alias for {@link #V2004}.
     */
    public static final DocumentVersion V2004_C = V2004;
    public static final DocumentVersion V2007 = new DocumentVersion("2007/2008/2009", 1021, (short) 27);
    /**
     * Alias for {@link #V2007}.
     */
    public static final DocumentVersion V2007_B = V2007;
    /**
     * Alias for {@link #V2007}.
     */
    public static final DocumentVersion V2007_C = V2007;
    public static final DocumentVersion V2010 = new DocumentVersion("2010/2011/2012", 1024, (short) 29);
    /**
     * Alias for {@link #V2010}.
     */
    public static final DocumentVersion V2010_B = V2010;
    /**
     * Alias for {@link #V2010}.
     */
    public static final DocumentVersion V2010_C = V2010;
    public static final DocumentVersion V2013_2017 = new DocumentVersion("2013/2014/2015/2016/2017", 1027, (short) 31);
    /**
     * Alias for {@link #V2013_2017}.
     */
    public static final DocumentVersion V2013_2017_B = V2013_2017;
    /**
     * Alias for {@link #V2013_2017}.
     */
    public static final DocumentVersion V2013_2017_C = V2013_2017;
    /**
     * Alias for {@link #V2013_2017}.
     */
    public static final DocumentVersion V2013_2017_D = V2013_2017;
    /**
     * Alias for {@link #V2013_2017}.
     */
    public static final DocumentVersion V2013_2017_E = V2013_2017;
    public static final DocumentVersion V2018_2023 = new DocumentVersion("2018-2023", 1032, (short) 33);
    /**
     * Alias for {@link #V2018_2023}.
     */
    public static final DocumentVersion V2018_2023_B = V2018_2023;
    /**
     * Alias for {@link #V2018_2023}.
     */
    public static final DocumentVersion V2018_2023_C = V2018_2023;
    /**
     * Alias for {@link #V2018_2023}.
     */
    public static final DocumentVersion V2018_2023_D = V2018_2023;
    /**
     * Alias for {@link #V2018_2023}.
     */
    public static final DocumentVersion V2018_2023_E = V2018_2023;
    /**
     * Alias for {@link #V2018_2023}.
     */
    public static final DocumentVersion V2018_2023_F = V2018_2023;

    /**
     * Alias for {@link #V2000}.
     */
    public static final DocumentVersion V2000_2 = V2000;


    /**
     * Alias for {@link #V2007}.
     */
    public static final DocumentVersion V2007_D = V2007;

    /** Alias for {@link #V2000}. */
    public static final DocumentVersion R2000 = V2000;
    /** Alias for {@link #V2007}. */
    public static final DocumentVersion R2007 = V2007;
    /** Alias for {@link #V2013_2017}. */
    public static final DocumentVersion R2013 = V2013_2017;
    /** Alias for {@link #V2013_2017}. */
    public static final DocumentVersion V2013 = V2013_2017;

    /** The version of new drawings. */
    public static final DocumentVersion DEFAULT = V2000;
    /**
     * The version of new drawings that use every feature: the newest version a drawing can be
     * created in whole, since versions from {@link #ACDS_DATA} on are not created.
     */
    public static final DocumentVersion EXTENDED = V2010;
    /** The version assumed where a drawing tells none. */
    public static final DocumentVersion FALLBACK = R12;
    /** The last version before the R13 format: it and older ones are legacy versions. */
    public static final DocumentVersion LEGACY = R12;

    // The first versions with a feature, for isAtLeast checks.
    /** Dimension colors and text placement flags. */
    public static final DocumentVersion WITH_DIM_COLORS = R11;
    /** Dimension text placement flags. */
    public static final DocumentVersion WITH_TEXT_PLACEMENT_FLAGS = R11;
    /** Alternate dimension units. */
    public static final DocumentVersion WITH_ALTERNATE_UNITS = R11;
    /** HATCH entities. */
    public static final DocumentVersion HATCH_MIN = R13;
    /** SPLINE entities. */
    public static final DocumentVersion SPLINE_VERSION = R13;
    /** Flags on table records. */
    public static final DocumentVersion TABLE_FLAGS_VERSION = R13;
    /** Mixed case names of table records. */
    public static final DocumentVersion MIXED_CASE_NAMES = V2000;
    /** Layouts. */
    public static final DocumentVersion WITH_LAYOUTS = V2000;
    /** Insertion units of blocks. */
    public static final DocumentVersion BlockUnitsVersion = V2000;
    /** The first version whose text the DXF reader passes through the font-aware text helper. */
    public static final DocumentVersion TEXT_HELPER_FIRST = V2000;
    /** The first version no longer passed through the text helper. */
    public static final DocumentVersion TEXT_HELPER_LIMIT = V2007;
    /** True colors. */
    public static final DocumentVersion WITH_TRUE_COLORS = V2004;
    /** Gradient fills of hatches. */
    public static final DocumentVersion GRADIENT = V2004;
    /** Background fills of MTEXT. */
    public static final DocumentVersion BACKGROUND_FILL_VERSION = V2004;
    /** TABLE entities. */
    public static final DocumentVersion FIRST_WITH_TABLES = V2004;
    /** Shade plot settings. */
    public static final DocumentVersion MIN_VERSION_SHADE_PLOT = V2004;
    /** Alias for {@link #MIN_VERSION_SHADE_PLOT}. */
    public static final DocumentVersion SHADE_PLOT = MIN_VERSION_SHADE_PLOT;
    /** The version whose MTEXT round trip data is checked twice. */
    public static final DocumentVersion WITH_DOUBLE_RT_CHECK = V2004;
    /** MTEXT that needs no repair on reading. */
    public static final DocumentVersion NO_REPAIR_NEEDED = V2004;
    /** Line weights in the common entity data. */
    public static final DocumentVersion LINE_WEIGHT = V2000;
    /** Proxy graphics sizes stored as 32-bit values (up to {@link #MATERIAL}). */
    public static final DocumentVersion LEGACY_PROXY = R13;
    /** The visual style flags with their handles in the common entity data. */
    public static final DocumentVersion EXTRA_HANDLES = V2010;
    /**
     * Plot settings in the legacy form, which no known version carries: {@link #hasFeature} is
     * false for all of them.
     */
    public static final DocumentVersion LEGACY_PLOT = new DocumentVersion(true, "Legacy plot", Integer.MAX_VALUE, 0, Short.MAX_VALUE);
    /** Text stored as Unicode only, without code page. */
    public static final DocumentVersion UNICODE_ONLY = V2007;
    /** MTEXT without caret encoded Unicode. */
    public static final DocumentVersion WITHOUT_CARET_UNICODE = V2007;
    /** Typed cell values of tables. */
    public static final DocumentVersion FIRST_WITH_CELL_VALUES = V2007;
    /** Materials. */
    public static final DocumentVersion WITH_MATERIALS = V2007;
    /** Material handles and shadow flags in the common entity data. */
    public static final DocumentVersion MATERIAL = WITH_MATERIALS;
    /** MTEXT columns. */
    public static final DocumentVersion WITH_COLUMNS = V2007;
    /** MTEXT reference heights. */
    public static final DocumentVersion WITH_REFERENCE_HEIGHT = V2007;
    /** MLEADERSTYLE objects. */
    public static final DocumentVersion WithMLeaderStyleVersion = V2007;
    /** Spline knot parameterization bits. */
    public static final DocumentVersion KNOT_METHOD_BITS = V2010;
    /** Fit data of spline edges in hatches. */
    public static final DocumentVersion SPLINE_FIT_DATA = V2010;
    /** Text direction of dimensions. */
    public static final DocumentVersion WITH_TEXT_DIRECTION = V2010;
    /** Attachment directions of multileaders. */
    public static final DocumentVersion WITH_ATTACHMENT_DIRECTION = V2010;
    /** Leader line overrides of multileaders. */
    public static final DocumentVersion WITH_LEADER_LINE_OVERRIDES = V2010;
    /** Unlocked callouts of multileader styles. */
    public static final DocumentVersion WithUnlockedCallout = V2010;
    /** Vertex identifiers of polylines. */
    public static final DocumentVersion WITH_VERTEX_IDS = V2010;
    /** Proxy graphics sizes under group code 160. */
    public static final DocumentVersion WITH_LONG_PROXY_CODE = V2010;
    /** Proxy graphics lengths of more than 16 bits. */
    public static final DocumentVersion WITH_LONG_PROXY_LENGTH = V2010;
    /** The ACDSDATA section. */
    public static final DocumentVersion ACDS_DATA = V2013_2017;
    /** MTEXT text frames. */
    public static final DocumentVersion TEXT_FRAME_VERSION = V2018_2023;

    /**
     * A list of the known versions, in chronological order.
     */
    public static final ListLike<DocumentVersion> VERSIONS = ListLike.of(new DocumentVersion[]{R5, R6, R7, R8, R9, R10, R11, R12,
            R13, R14_BETA, R14, V2000, V2000_B, V2000_C, V2004, V2004_B, V2004_C, V2007, V2007_B, V2007_C, V2010,
            V2010_B, V2010_C, V2013_2017, V2013_2017_B, V2013_2017_C, V2013_2017_D, V2013_2017_E, V2018_2023, V2018_2023_B,
            V2018_2023_C, V2018_2023_D, V2018_2023_E, V2018_2023_F});

    /**
     * Only code and subCode take part in equality, hashing and ordering; name, order and synthetic
     * do not.
     */
    private final int code;
    private final int subCode;
    private final String name;
    private final short order;

    /**
     * True if this version was created while parsing an unknown version string.
     */
    private final boolean synthetic;

    private DocumentVersion(String name, int code, short order)
    {
        this(name, code, 0, order);
    }

    private DocumentVersion(String name, int code, int subCode, short order)
    {
        this(false, name, code, subCode, order);
    }

    private DocumentVersion(boolean synthetic, String name, int code, int subCode, short order)
    {
        this.synthetic = synthetic;
        this.name = name;
        this.code = code;
        this.subCode = subCode;
        this.order = order;
    }

    /**
     * Returns the "AC" tag plus the code, and the sub code if it is not 0.
     */
    @Override
    public String toString()
    {
        // With code 1014 and subCode 6 this gives "AC1014.6"; with subCode 0 it gives "AC1014".
        if (subCode != 0) {
            return "AC" + code + '.' + subCode;
        } else {
            return "AC" + code;
        }
    }

    @Override
    public boolean equals(Object other)
    {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DocumentVersion)) {
            return false;
        }
        DocumentVersion that = (DocumentVersion) other;
        // R14 and R14_ALT share code 1014 but differ in subCode, so they are not equal.
        return this.code == that.code && this.subCode == that.subCode;
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(code, subCode);
    }

    public int compareVersions(DocumentVersion that)
    {
        if (this == that) {
            return 0;
        }
        if (this.code == that.code) {
            // Plain subtraction is enough here because codes and sub codes are small non-negative
            // values.
            return this.subCode - that.subCode;
        }
        return this.code - that.code;
    }

    /**
     * Checks whether this version is <em>equal or newer</em> than the argument.
     * @param unsupported the tested version
     * @return {@code this >= unsupported} in the version sorting order
     */
    public boolean isAtLeast(DocumentVersion unsupported)
    {
        // With code 1014 and subCode 6 this is at least R14 (1014.0) but not at least V2000
        // (1015).
        return this.code > unsupported.code || (this.code == unsupported.code && this.subCode >= unsupported.subCode);
    }

    /**
     * Checks whether this version is <em>newer</em> than the argument.
     * @param unsupported the tested version
     * @return {@code this > unsupported} in the version sorting order
     */
    public boolean isAfter(DocumentVersion unsupported)
    {
        return this.code > unsupported.code || (this.code == unsupported.code && this.subCode > unsupported.subCode);
    }

    /**
     * Checks whether this version is at least the first argument, but not newer than the second.
     * @param lowerLimit the version marking the inclusive lower bound
     * @param upperLimit the version marking the inclusive upper bound
     * @return {@code lower <= this <= upper}
     */
    public boolean isBetween(DocumentVersion lowerLimit, DocumentVersion upperLimit)
    {
        return isAtLeast(lowerLimit) && !isAfter(upperLimit);
    }


    /**
     * Returns the code plus the sub code divided by 100.
     * @return the version as a double.
     */
    public double getVersionNumber()
    {
        // 1014 with subCode 6 gives 1014.06. A subCode of 100 or more would reach into the next
        // code.
        return code + subCode / 100.0;
    }


    /**
     * Returns the major code of this version.
     * @return the version code as an int.
     */
    public int getCode()
    {
        return code;
    }


    public boolean isR13OrLater()
    {
        // 1009 is the code of R11/R12, so R13 and everything after it pass.
        return code > 1009;
    }


    public String getName()
    {
        return name;
    }

    /**
     * A version is an AutoCAD version unless it was made up while parsing an unknown version.
     */
    public boolean isAcadVersion()
    {
        return !synthetic;
    }

    /**
     * Tells whether the given version is this version or an older one.
     */
    public boolean matches(DocumentVersion other)
    {
        return !other.isAfter(this);
    }

    /**
     * Tells whether this version has the feature that came with the given version.
     */
    public boolean hasFeature(DocumentVersion feature)
    {
        return isAtLeast(feature);
    }

    public boolean isR2000OrLater()
    {
        return isAtLeast(V2000);
    }

    public boolean isAtLeast2007()
    {
        return isAtLeast(V2007);
    }

    /**
     * Tells whether text of this version is stored as Unicode only.
     */
    public boolean isUnicode()
    {
        return isAtLeast(UNICODE_ONLY);
    }

    /**
     * Tells whether this version has the object format introduced with R14.
     */
    public boolean isNewFormat()
    {
        return isAtLeast(R14);
    }

    /**
     * Raster images are supported from R14 on.
     */
    public boolean isRasterSupported()
    {
        return isAtLeast(R14);
    }

    /**
     * Visual styles are supported from 2007 on.
     */
    public boolean supportsVisualStyles()
    {
        return isAtLeast(V2007);
    }

    public boolean isSynthetic()
    {
        return synthetic;
    }


    /**
     * Parses a version from its {@code AC1027}-type string.
     * Returns {@code null} if the string has not this form or cannot be parsed.
     * If the number is greater than that of all known versions, a synthetic version is returned.
     * @param acXXYY the raw version string
     * @return the identified version object
     */
    public static DocumentVersion parse(String acXXYY)
    {
        // Only "AC" followed by exactly four characters is accepted; anything else, including
        // null, yields null.
        if (acXXYY==null || acXXYY.length() != 6 || !acXXYY.startsWith("AC")) {
            return null;
        }
        try {
            double versionNumber = Double.parseDouble(acXXYY.substring(2));
            // Returns the first known version whose number is not below the parsed one; for
            // example "AC1016" yields V2004 (1018). Aliases appear more than once in VERSIONS, but
            // the first hit returns.
            for (DocumentVersion version : VERSIONS) {
                if (versionNumber <= version.getVersionNumber()) {
                    return version;
                }
            }
            // Reached only when the number is above every known version. For example "AC1040"
            // becomes "AutoCAD 2026?"; codes of 1100 and more keep the name "?".
            String name = "?";
            int code = (int) versionNumber;
            if (code < 1100) {
                name = "AutoCAD 20" + (code - 1014) + '?';
            }
            // Synthetic versions get the highest possible order and are never added to VERSIONS.
            return new DocumentVersion(true, name, (int) versionNumber, 0, Short.MAX_VALUE);
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Returns a collection of the known versions.
     * @return a collection of the known versions.
     */
    public static Collection<DocumentVersion> getAll()
    {
        return VERSIONS.asCollection();
    }


    /**
     * Determines the known {@link DocumentVersion} with the given code.
     * @param code the code
     * @return the corresponding object, or {@code null} if no match is found
     */
    public static DocumentVersion fromCode(int code)
    {
        // Only versions in VERSIONS are searched, so R14_ALT and synthetic versions are never
        // returned.
        for (DocumentVersion version : VERSIONS) {
            if (version.code == code) {
                return version;
            }
        }
        return null;
    }


    public static DocumentVersion getCompatibleVersions(int oser)
    {
        // Returns the first listed version whose order is at least oser, skipping any order of
        // Short.MAX_VALUE - 1.
        return VERSIONS.findFirst(version -> version.order >= oser && version.order != Short.MAX_VALUE - 1);
    }


    /**
     * Raw Comparable: an argument that is not a DocumentVersion throws ClassCastException.
     */
    @Override public int compareTo(Object o)
    {
        return compareVersions((DocumentVersion) o);
    }


}
