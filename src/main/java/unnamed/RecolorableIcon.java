package unnamed;

import java.awt.Color;

import javax.swing.Icon;

/**
 * An icon which can recolor itself.
 */
public interface RecolorableIcon extends Icon {
    /**
     * Returns an icon whose colors are passed through colorReplacement.
     */
    RecolorableIcon recolor(ComposableFunction<Color, Color> colorReplacement);
}
