/*
 * Picks fonts for a drawing by name; the default resolver asks the drawing to load the named font
 * and gives it a fallback name taken from the drawing's effective settings.
 */
package de.torrino.cad;

import de.torrino.ac.fonts.CadFont;
import de.torrino.ac.fonts.FontListener;

public interface FontResolver
{
    FontResolver DEFAULT_RESOLVER = new FontResolver()
    {
        @Override
        public CadFont resolveRegular(Drawing drawing, String name, FontListener listener)
        {
            return drawing.loadFontWithFallback(name, drawing.getEffectiveSettings().getDefaultShxName(), listener);
        }

        @Override
        public CadFont resolveBold(Drawing drawing, String name, FontListener listener)
        {
            // Bold lookups fall back to the default TTF name, while regular ones fall back to the
            // default SHX name.
            return drawing.loadFontWithFallback(name, drawing.getEffectiveSettings().getDefaultTtfName(), listener);
        }
    };

    CadFont resolveRegular(Drawing drawing, String name, FontListener listener);
    CadFont resolveBold(Drawing drawing, String name, FontListener listener);
}
