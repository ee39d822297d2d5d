/*
 * Represents drawing colors as immutable AciColor values that pair a ColorModel (a palette index,
 * a true RGB value, a named color-book entry, or a ByLayer, ByBlock or ByEntity reference) with a
 * packed int whose top byte says where alpha comes from. Every static factory ends in of(), which
 * picks the model from the name, rgb and index arguments and returns a shared instance from
 * synchronized caches keyed partly by the packed value. resolve() swaps reference colors for the
 * layer, block or entity colors they point to. toArgb() turns a color into an ARGB int through an
 * IndexColorMapper, read() and write() convert to and from ObjectSettings, and fromShortcut()
 * decodes the ints that getEncodedValue() produces.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.i18n.Messages;
import de.torrino.util.debug.Debug;

import java.util.HashMap;
import java.util.Map;

import unnamed.DefaultMap;

public final class AciColor {
    static {
        // Loaded once when the class initializes, before any color's toString can look up its
        // message keys.
        Messages.loadBundle("de.torrino.ac.db.AcDrawingResourceBundle");
    }

    public static final DocumentVersion drawingVersion = DocumentVersion.V2004;

    /**
     * Per-type behaviour behind an AciColor: each model answers for type, value, palette index,
     * encoded shortcut, name and ARGB resolution, while the enclosing AciColor only adds the
     * packed value.
     */
    protected interface ColorModel {
        default boolean isValid() {
            return true;
        }

        ColorType getType();

        int getValue();

        short getIndex();

        int getEncoded();

        String getName();

        int resolveArgb(IndexColorMapper colorTable, int layerArgb, int blockArgb);
    }

    /**
     * Model for palette indices 0..255; INDEXED_COLORS holds exactly one shared instance per
     * index.
     */
    private static final class IndexedColorModel implements ColorModel {
        private final int index;

        private IndexedColorModel(int index) {
            this.index = index;
        }

        @Override
        public ColorType getType() {
            return ColorType.IndexedColor;
        }

        @Override
        public int getValue() {
            return index;
        }

        @Override
        public short getIndex() {
            return (short) index;
        }

        @Override
        public int getEncoded() {
            // Places the index in the low bits under the IndexedColor code, e.g. index 5 gives
            // 0xc3000005, which fromShortcut turns back into ofIndex(5).
            return ColorType.IndexedColor.code | index;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int resolveArgb(IndexColorMapper colorTable, int layerArgb, int blockArgb) {
            // Only the caller's palette decides the RGB; the layer and block values are ignored.
            return colorTable.indexToRgb(index);
        }

        @Override
        public String toString() {
            return Messages.format("colorByIndex", index);
        }
    }

    /**
     * One model per palette index, filled by the static block further down.
     */
    private static final ColorModel[] INDEXED_COLORS = new ColorModel[256];
    /**
     * Rows are palette indices and columns are cacheIndex(packed) slots: 0..255 for an explicit
     * alpha, 256 for alpha by block, 257 for alpha by layer.
     */
    private static final AciColor[][] indexedCache = new AciColor[256][258];

    /**
     * Model behind NO_COLOR and the only one whose isValid() is false. It reports the ByEntity
     * type and code, so resolve() treats it like ByEntity, but its resolveArgb throws
     * InternalError, so callers must check isValid() before toArgb().
     */
    private static final ColorModel NO_COLOR_MODEL = new ColorModel() {
        @Override
        public boolean isValid() {
            return false;
        }

        @Override
        public ColorType getType() {
            return ColorType.ByEntity;
        }

        @Override
        public int getValue() {
            return 0;
        }

        @Override
        public short getIndex() {
            return 0;
        }

        @Override
        public int getEncoded() {
            return ColorType.ByEntity.code;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int resolveArgb(IndexColorMapper colorTable, int layerArgb, int blockArgb) {
            throw new InternalError("No RGB value for invalid color");
        }

        @Override
        public String toString() {
            return "<NO COLOR>";
        }
    };
    /**
     * Value and index 0 match the index that of() routes to blockCache; the ARGB is the block ARGB
     * passed in.
     */
    private static final ColorModel BY_BLOCK_MODEL = new ColorModel() {
        @Override
        public ColorType getType() {
            return ColorType.ByBlock;
        }

        @Override
        public int getValue() {
            return 0;
        }

        @Override
        public short getIndex() {
            return 0;
        }

        @Override
        public int getEncoded() {
            return ColorType.ByBlock.code;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int resolveArgb(IndexColorMapper colorTable, int layerArgb, int blockArgb) {
            return blockArgb;
        }

        @Override
        public String toString() {
            return Messages.get("colorByBlock");
        }
    };
    /**
     * Value and index 256 match the ByLayer index used by of() and write(); the ARGB is the layer
     * ARGB passed in.
     */
    private static final ColorModel BY_LAYER_MODEL = new ColorModel() {
        @Override
        public ColorType getType() {
            return ColorType.ByLayer;
        }

        @Override
        public int getValue() {
            return 256;
        }

        @Override
        public short getIndex() {
            return 256;
        }

        @Override
        public int getEncoded() {
            return ColorType.ByLayer.code;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int resolveArgb(IndexColorMapper colorTable, int layerArgb, int blockArgb) {
            return layerArgb;
        }

        @Override
        public String toString() {
            return Messages.get("colorByLayer");
        }
    };
    /**
     * Value and index 257 match the ByEntity index; for ARGB it returns the block ARGB passed in,
     * like ByBlock.
     */
    private static final ColorModel BY_ENTITY_MODEL = new ColorModel() {
        @Override
        public ColorType getType() {
            return ColorType.ByEntity;
        }

        @Override
        public int getValue() {
            return 257;
        }

        @Override
        public short getIndex() {
            return 257;
        }

        @Override
        public int getEncoded() {
            return ColorType.ByEntity.code;
        }

        @Override
        public String getName() {
            return null;
        }

        @Override
        public int resolveArgb(IndexColorMapper colorTable, int layerArgb, int blockArgb) {
            return blockArgb;
        }

        @Override
        public String toString() {
            return Messages.get("colorByEntity");
        }
    };
    /**
     * Reference-color caches with one slot per cacheIndex value 0..257, each locked on the array
     * itself. These and the models above must be initialized before NO_COLOR and the constants
     * after it, because those call of() during class initialization and static fields initialize
     * in textual order.
     */
    private static final AciColor[] blockCache = new AciColor[258];
    private static final AciColor[] layerCache = new AciColor[258];
    private static final AciColor[] entityCache = new AciColor[258];
    /**
     * Keys are built in of(): a long for true colors and a string for named colors; each map is
     * locked on itself.
     */
    private static final DefaultMap<Long, AciColor> trueColorCache = new DefaultMap<>();
    private static final DefaultMap<String, AciColor> namedColorCache = new DefaultMap<>();

    /**
     * code is the top byte of encoded shortcuts, and resolvable is false only for TrueColor and
     * ColorBookColor, which isResolvable() and getTrueColor() read.
     */
    public enum ColorType {
        IndexedColor(0xc3000000, true),
        TrueColor(0xc2000000, false),
        ColorBookColor(0, false),
        ByLayer(0xc0000000, true),
        ByBlock(0xc1000000, true),
        ByEntity(0xc8000000, true);

        private static final ColorType[] VALUES = ColorType.values();

        /**
         * The six codes are distinct, so each type gets its own entry.
         */
        private static final Map<Integer, ColorType> BY_CODE = new HashMap<>();

        static {
            for (ColorType type : VALUES) {
                BY_CODE.put(type.code, type);
            }
        }

        public final int code;
        public final boolean resolvable;

        ColorType(int code, boolean resolvable) {
            this.code = code;
            this.resolvable = resolvable;
        }
    }

    static {
        // Also fills column 257 of each row with packed 0x01000000, the value ofIndex() passes, so
        // ofIndex(i) for a palette index returns a prebuilt instance.
        for (int i = 0; i < INDEXED_COLORS.length; i++) {
            INDEXED_COLORS[i] = new IndexedColorModel(i);
            indexedCache[i][257] = new AciColor(INDEXED_COLORS[i], 0x0100_0000);
        }
    }

    /**
     * NO_COLOR is not cached; its packed 0x02000000 means an explicit alpha of 0.
     */
    public static final AciColor NO_COLOR = new AciColor(NO_COLOR_MODEL, 0x0200_0000);
    /**
     * Returns the prefilled indexedCache[7][257] entry.
     */
    public static final AciColor DEFAULT_COLOR = ofIndex((short) 7);
    public static final AciColor BY_BLOCK = ofIndex((short) 0);
    public static final AciColor BY_LAYER = ofIndex((short) 256);
    public static final AciColor BY_ENTITY = ofIndex((short) 257);

    private final ColorModel model;
    /**
     * Top byte 0x00 takes alpha from the block, 0x02 carries alpha in the low byte, and any other
     * value takes alpha from the layer; the same byte also selects the cache column.
     */
    private final int packedValue;

    protected AciColor(ColorModel model, int packedValue) {
        this.model = model;
        this.packedValue = packedValue;
    }

    /**
     * @return true if this color is a valid color.
     * @see #resolve(AciColor, AciColor, AciColor)
     */
    public boolean isValid() {
        return model.isValid();
    }

    public ColorType getColorType() {
        return model.getType();
    }

    /**
     * @return <code>true</code> if a call to {@link #resolve(AciColor, AciColor, AciColor)}
     *  will always yield a truly resolved color.
     *  This is the case for everything but {@link ColorType#TrueColor} and
     *  {@link ColorType#ColorBookColor}.
     * @see #resolve(AciColor, AciColor, AciColor)
     * @see #isValid()
     */
    public boolean isResolvable() {
        return getColorType().resolvable;
    }

    /**
     * The internal value of the color.
     * This is the rgb value for RGB colors, and the palette index otherwise.
     * @return value of the ACI color
     */
    public int getValue() {
        return model.getValue();
    }

    /**
     * @return the rgb value of a true color or color book color, {@link Integer#MIN_VALUE} for
     *  every other color type
     */
    public int getTrueColor() {
        return isResolvable() ? Integer.MIN_VALUE : getValue();
    }

    /**
     * @return index part of the color
     */
    public short getShortIndex() {
        return model.getIndex();
    }

    /**
     * @return encoded part of the color
     */
    public int getEncodedValue() {
        return model.getEncoded();
    }

    /**
     * @return packed color
     */
    public int getPacked() {
        return packedValue;
    }

    public String getName() {
        return model.getName();
    }

    /**
     * Resolves this color by ByLayer/ByBlock/ByEntity color references.
     * @param layerColor layer color
     * @param blockColor block color
     * @param entityColor entity color
     * @return resolved color
     */
    public AciColor resolve(AciColor layerColor, AciColor blockColor, AciColor entityColor) {
        // First picks a color by type, then replaces one level of ByLayer with the layer color.
        final ColorType type = getColorType();
        AciColor result;
        switch (type) {
            case IndexedColor:
            case TrueColor:
            case ColorBookColor:
                result = this;
                break;
            case ByLayer:
                // A null layerColor leaves the ByLayer color itself as the result.
                result = layerColor != null ? layerColor : this;
                break;
            case ByBlock:
                // blockColor and entityColor are used as given and must be non-null when selected,
                // because the check below calls getColorType() on the result.
                result = blockColor;
                break;
            case ByEntity:
                result = entityColor;
                break;
            default:
                throw new UnexpectedGroupException("Unknown color type: " + type);
        }
        // For example, ByBlock with a ByLayer block color yields layerColor. Only a ByLayer result
        // is replaced: a ByBlock color picked through ByEntity stays ByBlock.
        if (result.getColorType() == ColorType.ByLayer && layerColor != null) {
            result = layerColor;
        }
        return result;
    }

    public int toArgb(IndexColorMapper colorTable, int layerArgb, int blockArgb) {
        // The mask drops any alpha the model returns, so alpha always comes from the switch below.
        final int base = computeArgb(colorTable, layerArgb, blockArgb) & 0x00ffffff;
        // Example: ofRgb(0x80112233) has packed 0x02000080, so the base is 0x112233, packedValue
        // << 24 is 0x80000000, and the result is 0x80112233; ofIndex colors (packed 0x01000000)
        // take their alpha from layerArgb instead.
        switch (packedValue & 0xff000000) {
            case 0x02000000: // override alpha if present
                // The left shift keeps only the low byte as alpha, and the 0x02 marker is shifted
                // out.
                return base | (packedValue << 24);
            case 0x00000000:
                return base | (blockArgb & 0xff000000);
            default:
                return base | (layerArgb & 0xff000000);
        }
    }

    public int toArgbDefault(IndexColorMapper colorTable) {
        // Palette entry 7 serves as both layer and block color, so reference colors resolve to it
        // and take their alpha from it.
        final int defaultRgb = colorTable.indexToRgb(7);
        return toArgb(colorTable, defaultRgb, defaultRgb);
    }

    protected int computeArgb(IndexColorMapper colorTable, int layerArgb, int blockArgb) {
        return model.resolveArgb(colorTable, layerArgb, blockArgb);
    }

    /**
     * A differing packed value gives a new, uncached instance that shares the model; it is equal
     * by equals() to a cached color with the same fields but is not the same object.
     */
    public AciColor withPacked(final int newPacked) {
        if (newPacked == packedValue) {
            return this;
        } else {
            return new AciColor(model, newPacked);
        }
    }

    /**
     * Retrieves an ACI color from a settings object.
     * @param settings settings
     * @return corresponding color object
     */
    static AciColor read(final ObjectSettings settings) {
        // Passes the settings fields straight to of(), so a name takes precedence, then an rgb
        // other than Integer.MIN_VALUE, then the index.
        return of(
                settings.getColorIndex(),
                settings.getColorRgb(),
                settings.getColorPacked(),
                settings.getColorName());
    }

    /**
     * Puts an ACI color into a settings object.
     * @param settings settings
     * @param color the color to store
     */
    static void write(final ObjectSettings settings, final AciColor color) {
        // Every branch sets all four fields, so no field keeps a value from a color stored
        // earlier.
        switch (color.getColorType()) {
            case IndexedColor:
                settings.setColorIndex((short) color.getValue());
                settings.setColorRgb(Integer.MIN_VALUE);
                settings.setColorName(null);
                settings.setColorPacked(color.getPacked());
                break;
            case TrueColor:
                // True colors store index 256, not their short index; on read(), 256 lies outside
                // 1..255, so of() recomputes the short index as the palette entry nearest the rgb.
                settings.setColorIndex((short) 256);
                settings.setColorRgb(color.getValue() & 0x00ffffff);
                settings.setColorName(null);
                settings.setColorPacked(color.getPacked());
                break;
            case ColorBookColor:
                settings.setColorIndex((short) 256);
                settings.setColorRgb(color.getValue() & 0x00ffffff);
                settings.setColorName(color.getName());
                settings.setColorPacked(color.getPacked());
                break;
            case ByLayer:
                settings.setColorIndex((short) 256);
                settings.setColorRgb(Integer.MIN_VALUE);
                settings.setColorName(null);
                settings.setColorPacked(color.getPacked());
                break;
            case ByBlock:
                settings.setColorIndex((short) 0);
                settings.setColorRgb(Integer.MIN_VALUE);
                settings.setColorName(null);
                settings.setColorPacked(color.getPacked());
                break;
            case ByEntity:
                settings.setColorIndex((short) 257);
                settings.setColorRgb(Integer.MIN_VALUE);
                settings.setColorName(null);
                settings.setColorPacked(color.getPacked());
                break;
            default:
                Debug.warn("Unexpandable color: %0", color);
        }
    }

    /**
     * Retrieves the DXF indexed color.
     * @param index DXF color index
     * @return <code>AciColor</code> object
     */
    public static AciColor ofIndex(final short index) {
        // Packed 0x01000000 means alpha by layer; index 0, 256 and 257 return the ByBlock, ByLayer
        // and ByEntity cache entries.
        return of(index, Integer.MIN_VALUE, 0x0100_0000, null);
    }

    /**
     * Passes the same arguments as ofIndex and so returns the same cached instance.
     */
    public static AciColor ofIndexAlt(final short index) {
        return of(index, Integer.MIN_VALUE, 0x0100_0000, null);
    }

    /**
     * Retrieves an RGB DXF color.
     * @param argb an aRGB value
     * @return <code>AciColor</code> object
     */
    public static AciColor ofRgb(final int argb) {
        // Index 7 lies within 1..255, so the short index is always 7 and nearestIndex is never
        // called. The alpha byte moves into the packed low byte under the 0x02 marker: 0x80112233
        // gives rgb 0x112233 and packed 0x02000080.
        return of(
                (short) 7,
                (argb & 0x00ffffff),
                (0x0200_0000 | (argb >> 24) & 0x000000ff),
                null);
    }

    public static AciColor ofRgbOpaque(int argb) {
        // Forces alpha 0xff, so the packed value becomes 0x020000ff.
        return ofRgb(0xff_000000 | argb);
    }

    /**
     * Retrieves a named DXF color.
     * @param name the name of the color
     * @param argb an aRGB value
     * @return <code>AciColor</code> object
     */
    public static AciColor ofNamed(final String name, final int argb) {
        // Same split as ofRgb, but the non-null name sends of() down the color-book branch.
        return of(
                (short) 7,
                (argb & 0x00ffffff),
                (0x0200_0000 | (argb >> 24) & 0x000000ff),
                name);
    }

    /**
     * Retrieves a DXF color. All colors are cached.
     * <ul>
     * <li>named color: <code>name</code> is non-null. Name, short index and
     * <code>packed</code> are used as the cache key.
     * <li>true color: <code>rgb</code> is not {@link Integer#MIN_VALUE}. <code>packed</code>,
     * short index and <code>rgb</code> (without alpha) are used as the cache key.
     * <li>otherwise an indexed color: 0 is ByBlock, 256 ByLayer, 257 ByEntity, and any
     * other index is taken as a palette index. These are cached by index and <code>packed</code>.
     * </ul>
     * For named and true colors the short index is <code>index</code> if it lies in 1..255,
     * otherwise the palette index nearest to <code>rgb</code>.
     *
     * @param index color index
     * @param rgb rgb value, or {@link Integer#MIN_VALUE} for indexed colors
     * @param packed packed color value
     * @param name color name, or <code>null</code>
     * @return the color corresponding to the specified input
     */
    public static AciColor of(final short index,
                              final int rgb,
                              final int packed,
                              final String name) {
        // check for named color
        if (name != null) {
            // An index in 1..255 is kept; anything else, such as 0 or 256, is replaced by the
            // palette entry nearest to rgb.
            final short shortIndex = (index > 0) && (index < 256)
                    ? index
                    : PropertyKey.COLOR_INDEX.nearestIndex(rgb);
            // For example, name "Red", short index 7 and packed 0x020000ff (33554687) give the key
            // "Red7:33554687".
            final String cacheKey = name + shortIndex + ":" + packed;
            // Lookup and insert happen under one lock, so concurrent callers get the same
            // instance.
            synchronized (namedColorCache) {
                AciColor result = namedColorCache.get(cacheKey);
                if (result == null) {
                    result = new AciColor(
                            new ColorModel() {
                                @Override
                                public ColorType getType() {
                                    return ColorType.ColorBookColor;
                                }

                                @Override
                                public int getValue() {
                                    return rgb;
                                }

                                @Override
                                public short getIndex() {
                                    return shortIndex;
                                }

                                @Override
                                public int getEncoded() {
                                    // fromShortcut(0) logs a warning and returns opaque black, not
                                    // this named color.
                                    return 0;
                                }

                                @Override
                                public String getName() {
                                    return name;
                                }

                                @Override
                                public int resolveArgb(IndexColorMapper colorTable, int layerArgb, int blockArgb) {
                                    return rgb;
                                }

                                @Override
                                public String toString() {
                                    return Messages.format("colorNamed", name, String.format("#%06x", rgb));
                                }
                            },
                            packed);
                    namedColorCache.put(cacheKey, result);
                }
                return result;
            }
        }

        // check for true color
        if (rgb != Integer.MIN_VALUE) {
            final short shortIndex = (index > 0) && (index < 256)
                    ? index
                    : PropertyKey.COLOR_INDEX.nearestIndex(rgb);
            // Puts packed in bits 32..63, the short index in bits 24..31 and rgb in bits 0..23; &
            // binds tighter than |, so only rgb is masked. Packed 0x020000ff, index 7 and rgb
            // 0x112233 give 0x020000ff07112233.
            final Long cacheKey = (((long) packed) << 32)
                    | (((long) shortIndex) << 24)
                    | ((long) rgb) & 0x00ff_ffffL;
            synchronized (trueColorCache) {
                AciColor result = trueColorCache.get(cacheKey);
                if (result == null) {
                    result = new AciColor(
                            new ColorModel() {
                                @Override
                                public ColorType getType() {
                                    return ColorType.TrueColor;
                                }

                                @Override
                                public int getValue() {
                                    return rgb;
                                }

                                @Override
                                public short getIndex() {
                                    return shortIndex;
                                }

                                @Override
                                public int getEncoded() {
                                    // For example, rgb 0x112233 encodes as 0xc2112233, which
                                    // fromShortcut decodes as opaque 0xff112233.
                                    return ColorType.TrueColor.code | (rgb & 0x00ff_ffff);
                                }

                                @Override
                                public String getName() {
                                    return null;
                                }

                                @Override
                                public int resolveArgb(IndexColorMapper colorTable, int layerArgb, int blockArgb) {
                                    return rgb;
                                }

                                @Override
                                public String toString() {
                                    return Messages.format("colorRgb", String.format("#%06x", rgb));
                                }
                            },
                            packed);
                    trueColorCache.put(cacheKey, result);
                }
                return result;
            }

        }

        // check for by-xyz color
        final int packedIndex = cacheIndex(packed);
        final AciColor result;
        if (index == 256) {
            // check for ByLayer color
            synchronized (layerCache) {
                result = getOrCreate(layerCache, BY_LAYER_MODEL, packed, packedIndex);
            }
        } else if (index == 0) {
            // check for ByBlock color
            synchronized (blockCache) {
                result = getOrCreate(blockCache, BY_BLOCK_MODEL, packed, packedIndex);
            }
        } else if (index == 257) {
            // check for ByEntity color
            synchronized (entityCache) {
                result = getOrCreate(entityCache, BY_ENTITY_MODEL, packed, packedIndex);
            }
        } else {
            // indexed color or default fallback
            int ix = index & 0xff;
            synchronized (indexedCache) {
                AciColor temp = indexedCache[ix][packedIndex];
                if (temp == null) {
                    temp = new AciColor(
                            INDEXED_COLORS[ix],
                            packed);
                    indexedCache[ix][packedIndex] = temp;
                }
                return temp;
            }
        }
        return result;
    }

    /**
     * Callers must hold the lock of the array passed in.
     */
    private static AciColor getOrCreate(AciColor[] cache, ColorModel model, int packed, int packedIndex) {
        AciColor result = cache[packedIndex];
        if (result == null) {
            result = new AciColor(model, packed);
            cache[packedIndex] = result;
        }
        return result;
    }

    /**
     * Examples: packed 0x020000ff gives 255, 0x00000000 gives 256, and 0x01000000 gives 257.
     */
    private static int cacheIndex(int packed) {
        switch (packed & 0xff000000) {
            case 0x00000000:
                return 256;
            case 0x02000000:
                return packed & 0x000000ff;
            default:
                return 257;
        }
    }

    /**
     * Resolves a shortcut to a color or the fallback if the shortcut cannot be resolved.
     * @param shortcut color shortcut
     * @param fallback fallback color
     * @return resolved color or fallback
     */
    public static AciColor fromShortcutOr(int shortcut, AciColor fallback) {
        AciColor temp = fromShortcut(shortcut);
        return (temp != null) ? temp : fallback;
    }

    /**
     * Resolves a shortcut to a color or null if the color cannot be resolved.
     * @param shortcut color shortcut
     * @return resolved color or <code>null</code>
     */
    public static AciColor fromShortcut(int shortcut) {
        // Keeps only the top byte, which holds the ColorType code.
        final int codeless = shortcut & 0xff_000000;
        final AciColor result;
        if (codeless == ColorType.ByEntity.code) {
            // The ByEntity code decodes to NO_COLOR, not BY_ENTITY, because NO_COLOR_MODEL encodes
            // to that same code.
            result = NO_COLOR;
        } else if (codeless == ColorType.TrueColor.code) {
            // ORing with 0xff000000 replaces the code byte with opaque alpha, e.g. 0xc20a0b0c
            // becomes 0xff0a0b0c.
            result = AciColor.ofRgb(0xff_000000 | shortcut);
        } else if (codeless == ColorType.IndexedColor.code) {
            // Takes the low 16 bits as the index, so 0xc3000100 gives index 256, which is
            // BY_LAYER.
            result = AciColor.ofIndex((short) (shortcut & 0x0000ffff));
        } else if (codeless == ColorType.ByBlock.code) {
            result = BY_BLOCK;
        } else if (codeless == ColorType.ByLayer.code) {
            result = BY_LAYER;
        } else if (codeless == 0 || (codeless == -0x100_0000)) {
            Debug.warn("Cannot resolve color shortcut from %0, assuming true color", String.format("0x%08x", shortcut));
            result = AciColor.ofRgb(0xff_000000 | shortcut);
        } else {
            Debug.error("Cannot resolve color shortcut: %0", Integer.toHexString(shortcut));
            // Any other top byte gives null, which fromShortcutOr replaces with its fallback.
            result = null;
        }
        return result;
    }

    public static int alphaOf(int argb) {
        // >> sign-extends and the mask keeps 8 bits, e.g. 0x80112233 gives 0x80 (128).
        return (argb >> 24) & 0xff;
    }

    public static int redOf(int argb) {
        return (argb >> 16) & 0xff;
    }

    public static int greenOf(int argb) {
        return (argb >> 8) & 0xff;
    }

    public static int blueOf(int argb) {
        return argb & 0xff;
    }

    @Override
    public boolean equals(Object o) {
        // Compares packed value, type, value and name, but not the model or short index, so two
        // true colors with the same rgb and packed value but different short indices are separate
        // cached objects that are still equal.
        if (this == o) return true;
        if (!(o instanceof AciColor)) return false;

        final AciColor aciColor = (AciColor) o;

        if (packedValue != aciColor.packedValue) return false;
        if (getColorType() != aciColor.getColorType()) return false;
        if (getValue() != aciColor.getValue()) return false;
        final String name = getName();
        final String otherName = aciColor.getName();
        return name == null ? otherName == null : name.equals(otherName);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals(), adding the name only when non-null, so equal colors
        // hash equally.
        int result = packedValue;
        result = 47 * result + getColorType().hashCode();
        result = 47 * result + getValue();
        final String name = getName();
        if (name != null) {
            result = 47 * result + name.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        final String special;
        // The label follows toArgb's alpha source: top byte 0 shows BYBLOCK, 0x02 shows the
        // explicit alpha as two hex digits, and anything else shows BYLAYER.
        switch (packedValue & 0xff_000000) {
            case 0x00000000:
                special = "BYBLOCK";
                break;
            case 0x02000000:
                special = String.format("%02X", packedValue & 0x000000ff);
                break;
            default:
                special = "BYLAYER";
        }

        return model.toString() + " [" + special + "]";
    }
}
