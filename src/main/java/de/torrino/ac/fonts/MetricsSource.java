package de.torrino.ac.fonts;

/**
 * Supplies the vertical metrics of a font as stored in its file, in font units.
 */
public interface MetricsSource
{
  /**
   * Returns the name of the source the metrics come from.
   */
  String getName();

  /**
   * Returns the height above the baseline.
   */
  int getAscent();

  /**
   * Returns the depth below the baseline, as a positive value.
   */
  int getDescent();

  /**
   * Returns the extra gap between lines.
   */
  int getLeading();
}
