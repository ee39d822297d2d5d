package de.torrino.ac.view.standard;

import de.torrino.ac.model.standard.DocumentModel;
import de.torrino.util.ImageUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.ComboBoxModel;

/**
 * Things for the symbol palette part of the tool panel.
 */
@SuppressWarnings("UnusedDeclaration")
public interface SymbolPalette {

    /**
     * Pre-defined empty symbol array
     */
    Symbol[] EMPTY = new Symbol[0];

    void refresh();

    ComboBoxModel<? extends Symbol> getSymbolModel();

    void setSelected(Symbol symbol);

    Symbol getSelected();

    Symbol[] getSymbols();

    ViewPanel getView();

    void addListener(PaletteListener l);

    void removeListener(PaletteListener l);

    interface Symbol {
        String getName();

        boolean isSelectable();

        /**
         * Renders the symbol with given size.
         *
         * @param size the size of the rendered symbol
         * @param color color to be used
         * @return the rendered image
         */
        BufferedImage render(int size, Color color);

        DocumentModel.Kind getStyle();
    }

    /**
     * Renders a symbol inside a black one-pixel frame and reuses the last image while size and
     * color stay the same.
     */
    abstract class BorderedSymbol implements Symbol {

        private int cachedSize;
        private Color cachedColor;
        private BufferedImage cachedImage;

        /**
         * Calls {@link #renderCached}. Feel free to override this method in
         * your particular implementation.
         */
        @Override
        public BufferedImage render(int size, Color color) {
            return renderCached(size, color);
        }

        /**
         * If size and color is equal to last rendered image, the last one is
         * used.
         * @param size the size of the rendered symbol
         * @param color color to be used
         * @return the rendered image
         */
        protected BufferedImage renderCached(int size, Color color) {
            // The cache holds a single image, so alternating between two sizes or colors redraws
            // every time; a first call with a null color fails here only once an image is cached.
            if (cachedImage != null && cachedSize == size && cachedColor.equals(color)) {
                return cachedImage;
            }
            // The symbol is drawn two pixels smaller so a one-pixel frame fits around it, e.g.
            // size 16 gives a 14 by 14 symbol drawn at offset 1.
            BufferedImage image = drawSymbol(size - 2, color);
            cachedImage = ImageUtils.createBufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            Graphics g = cachedImage.getGraphics();
            g.setColor(Color.black);
            // drawRect spans width plus one pixels, so size - 1 keeps the frame inside a size by
            // size image.
            g.drawRect(0, 0, size - 1, size - 1);
            g.drawImage(image, 1, 1, ImageUtils.OBSERVER);
            g.dispose();
            // Size and color are recorded only after drawing succeeds, so a failed draw leaves no
            // stale match.
            cachedSize = size;
            cachedColor = color;

            return cachedImage;
        }

        protected abstract BufferedImage drawSymbol(int size, Color color);
    }

    interface PaletteListener {
        void symbolSelected(Symbol selected);

        void changed();
    }
}
