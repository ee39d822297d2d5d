package de.torrino.ac.view.swing;

import java.util.ListResourceBundle;

/**
 * Brazilian Portuguese resources for the basic Swing view.
 */
public class SwingBasicResourceBundle_pt_BR extends ListResourceBundle
{
    /**
     * Keys absent here resolve through the parent bundle chain, so only a few translated texts are
     * listed.
     */
    static final Object[][] contents =
    {
        { "lbLayers-NAME[ACTION]", "Camadas:" },
        { "lbInvert-NAME[ACTION]", "Inverter" },
        { "lbSelectAll-NAME[ACTION]", "Todos" },

        // Several messages
        { "headWarning", "ADVERT\u00caNCIA: " },

        // Messages, error texts
        { "ttt.memory", "Uso de mem\u00f3ria: corrente/reservado (max. permitido: %0)" },

    };

    @Override
    public Object[][] getContents()
    {
        return contents;
    }
}
