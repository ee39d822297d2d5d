/*
 * Reads a SkinSurface at version 600, writes it at version 700, and checks the written text.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisUtil;
import de.torrino.acis.TextSource;

class SkinSurfaceTest {
    @Test
    void surfaceReadBeforePathCurvesWritesNoneAtLaterVersion() throws AcisException {
        final SkinSurface surface = new SkinSurface();
        surface.read(AcisUtil.createReader(600, null, "0 none I I I I 0 0 0 0 0 0 0 0 0 0 FALSE #"));
        final TextSource out = AcisUtil.createWriter(700, false);
        surface.write(out);
        // The output must contain SKIN followed by 0 0 none. The whole text is shown if the check
        // fails.
        assertTrue(out.getText().contains(" SKIN 0 0 none "), out.getText());
    }
}
