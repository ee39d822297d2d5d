package unnamed;

/**
 * Reads the channels of a packed ARGB colour value (alpha in the top byte, blue in the lowest).
 */
public final class ColorChannels {
  private ColorChannels() {
  }

  /** Returns the alpha channel, 0..255. */
  public static int alpha(int argb) {
    // The unsigned shift needs no mask. For 0xFF000000 it gives 255, where >> would give -1.
    return argb >>> 24;
  }

  /** Returns the red channel, 0..255. */
  public static int red(int argb) {
    // The signed shift is harmless here because the mask drops the copied sign bits.
    return (argb >> 16) & 0xff;
  }

  /** Returns the green channel, 0..255. */
  public static int green(int argb) {
    return (argb >> 8) & 0xff;
  }

  /** Returns the blue channel, 0..255. */
  public static int blue(int argb) {
    return argb & 0xff;
  }
}
