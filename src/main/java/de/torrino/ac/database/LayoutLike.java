package de.torrino.ac.database;

import de.torrino.util.Iterables;

import unnamed.Angle;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Vector3D;

/**
 * Something that shows a part of the drawing like a layout or a viewport: a view centre and size
 * on paper, and the camera that looks at the model.
 */
public interface LayoutLike {
  /**
   * The units a view can be measured in.
   */
  enum Units {
    /** Inches. */
    Inches,
    /** Millimeters. */
    Millimeters,
    /** Screen pixels. */
    Pixels;

    /** All units. */
    public static final Iterables<Units> ALL = Iterables.of(values());
  }

  /** Returns the centre of the view on paper. */
  Point3 getCenter();

  /** Returns the width of the view on paper. */
  double getWidth();

  /** Returns the height of the view on paper. */
  double getHeight();

  /** Returns the origin of the view. */
  PlanePoint getOrigin();

  /** Returns the direction the camera looks from. */
  Vector3D getNormal();

  /** Returns the point the camera looks at. */
  Point3 getTarget();

  /** Returns the lens length of the camera. */
  double getLensLength();

  /** Returns the distance of the back clipping plane. */
  double getClipBack();

  /** Returns the distance of the front clipping plane. */
  double getClipFront();

  /** Returns the width of the shown model part. */
  double getSpanX();

  /** Returns the height of the shown model part. */
  double getSpanY();

  /** Returns the twist of the view. */
  Angle getRotation();

  /** Returns the units the view can be measured in. */
  Iterables<Units> getSupportedUnits();

  /** Tells whether the view is a plain top view without clipping. */
  boolean isSimple();
}
