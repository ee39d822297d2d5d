/*
 * Checks which palette ColorPalette.forModel picks from the kind of a document model: white for
 * paper and layouts, black for model space.
 */
package de.torrino.ac.database;

import java.lang.reflect.Proxy;

import de.torrino.ac.model.standard.DocumentModel;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

class ColorPaletteTest {
    /**
     * The proxy answers every method call with the given kind. This works only as long as forModel
     * calls nothing on the model except methods that return a Kind.
     */
    private static DocumentModel modelOf(final DocumentModel.Kind kind) {
        return (DocumentModel) Proxy.newProxyInstance(ColorPaletteTest.class.getClassLoader(),
                new Class<?>[]{DocumentModel.class}, (proxy, method, args) -> kind);
    }

    @Test
    void paperAndLayoutsAreShownOnWhite() {
        assertSame(ColorPalette.getWhite(), ColorPalette.forModel(modelOf(DocumentModel.Kind.Paper)));
        assertSame(ColorPalette.getWhite(), ColorPalette.forModel(modelOf(DocumentModel.Kind.Layout)));
    }

    @Test
    void modelSpaceIsShownOnBlack() {
        assertSame(ColorPalette.getBlack(), ColorPalette.forModel(modelOf(DocumentModel.Kind.Model)));
    }
}
