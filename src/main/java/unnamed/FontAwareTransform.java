package unnamed;

import de.torrino.ac.fonts.FontNames;

/**
 * {@linkplain StringTransform} that applies a font name transformation
 * before the inherited processing.
 */
class FontAwareTransform extends CaretDecoder {
    @Override
    public String transform(String value) {
        // The font name mapping runs before the inherited caret decoding.
        value = FontNames.toFontName(value);
        return super.transform(value);
    }
}
