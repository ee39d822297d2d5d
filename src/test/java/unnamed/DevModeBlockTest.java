/*
 * Checks that Halftone.fromCode maps code 10 to the GRAY_SCALE constant itself, compared by
 * identity.
 */
package unnamed;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

class DevModeBlockTest {
    @Test
    void grayScaleCodeGivesTheGrayScaleHalftone() {
        assertSame(DevModeBlock.Halftone.GRAY_SCALE, DevModeBlock.Halftone.fromCode(10));
    }
}
