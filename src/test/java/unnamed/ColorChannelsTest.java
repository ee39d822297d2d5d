/*
 * Checks that ColorChannels splits a packed ARGB int into its four 0 to 255 channel values.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorChannelsTest {
  @Test
  void splitsPackedArgb() {
    final int argb = 0x80FF4010;
    assertEquals(0x80, ColorChannels.alpha(argb));
    assertEquals(0xFF, ColorChannels.red(argb));
    assertEquals(0x40, ColorChannels.green(argb));
    assertEquals(0x10, ColorChannels.blue(argb));
  }

  @Test
  void opaqueAlphaIsNotNegative() {
    // The value 0xFF000000 is a negative int, so alpha must come out as 255, not as a negative
    // number.
    assertEquals(255, ColorChannels.alpha(0xFF000000));
  }
}
