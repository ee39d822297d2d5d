/*
 * Holds mutable display settings for solids. The package-private constructor fills in a fixed set
 * of defaults. copyFrom overwrites every field from another instance. It assigns references, so
 * both instances then share the same edge-flag set and color objects.
 */
package de.torrino.ac.database;

import de.torrino.util.Iterables;

import unnamed.ColorSource;
import unnamed.MaterialProperty;
import unnamed.ShadeType;
import unnamed.ShadingMode;

public class SolidDisplaySettings {

  private ShadeType visibility;
  private ShadingMode shadeMode;
  private ColorSource colorSource;
  private Iterables<MaterialProperty> edgeFlags;
  private double sizeFactor;
  private double creaseAngle;
  private AciColor lineColor;
  private AciColor fillColor;
  private boolean capped;

  /**
   * Only code in this package can create instances; outside code receives them already filled in.
   */
  SolidDisplaySettings() {
    this.visibility = ShadeType.Invisible;
    this.shadeMode = ShadingMode.PerVertex;
    this.colorSource = ColorSource.ObjectColor;
    // By default every material property is set as an edge flag.
    this.edgeFlags = MaterialProperty.ALL;
    this.sizeFactor = 0.6;
    this.creaseAngle = 30;
    this.lineColor = AciColor.ofIndexAlt((short) 5);
    this.fillColor = AciColor.ofRgb(0xffffffff);
    this.capped = false;
  }

  /**
   * Copies all nine fields. A field added to this class must also be added here, or copies will
   * keep its default. A null argument throws NullPointerException.
   */
  public void copyFrom(SolidDisplaySettings other) {
    this.visibility = other.visibility;
    this.shadeMode = other.shadeMode;
    this.colorSource = other.colorSource;
    this.edgeFlags = other.edgeFlags;
    this.sizeFactor = other.sizeFactor;
    this.creaseAngle = other.creaseAngle;
    this.lineColor = other.lineColor;
    this.fillColor = other.fillColor;
    this.capped = other.capped;
  }

  public ShadeType getVisibility() {
    return visibility;
  }

  /**
   * No setter checks its argument; null or out-of-range values are stored exactly as given.
   */
  public void setVisibility(ShadeType visibility) {
    this.visibility = visibility;
  }

  public ShadingMode getShadeMode() {
    return shadeMode;
  }

  public void setShadeMode(ShadingMode shadeMode) {
    this.shadeMode = shadeMode;
  }

  public ColorSource getColorSource() {
    return colorSource;
  }

  public void setColorSource(ColorSource colorSource) {
    this.colorSource = colorSource;
  }

  public Iterables<MaterialProperty> getEdgeFlags() {
    return edgeFlags;
  }

  public void setEdgeFlags(Iterables<MaterialProperty> edgeFlags) {
    this.edgeFlags = edgeFlags;
  }

  public double getSizeFactor() {
    return sizeFactor;
  }

  public void setSizeFactor(double sizeFactor) {
    this.sizeFactor = sizeFactor;
  }

  public double getCreaseAngle() {
    return creaseAngle;
  }

  public void setCreaseAngle(double creaseAngle) {
    this.creaseAngle = creaseAngle;
  }

  public AciColor getLineColor() {
    return lineColor;
  }

  public void setLineColor(AciColor lineColor) {
    this.lineColor = lineColor;
  }

  public AciColor getFillColor() {
    return fillColor;
  }

  public void setFillColor(AciColor fillColor) {
    this.fillColor = fillColor;
  }

  public boolean isCapped() {
    return capped;
  }

  public void setCapped(boolean capped) {
    this.capped = capped;
  }
}
