package de.torrino.ac.view.standard.spatial;

import de.torrino.util.Iterables;

import unnamed.Matrix3x4;
import unnamed.Point3;
import unnamed.Vector3D;

/**
 * A camera that a spatial view can take its position, direction, lens and clipping from.
 */
public interface Camera
{
	/**
	 * The camera options.
	 */
	enum Flag
	{
		/**
		 * A camera may carry any combination of these flags, and getFlags lists them.
		 */
		Perspective,
		FrontClipping,
		BackClipping,
		FrontClipNotAtEye
	}

	/**
	 * The orientation of the camera.
	 */
	Matrix3x4 getMatrix();

	/**
	 * The vector from the camera position to its target.
	 */
	Vector3D getTarget();

	/**
	 * The position of the camera.
	 */
	Point3 getPosition();

	/**
	 * The lens length in millimetres on a 36 mm wide frame.
	 */
	double getFocalLength();

	/**
	 * The width of the view at the target relative to a 36 mm frame.
	 */
	double getSensorRatio();

	/**
	 * The height of the camera above its position.
	 */
	double getHeightOffset();

	/**
	 * Distance of the front clipping plane from the target.
	 */
	double getFrontClipOffset();

	/**
	 * Distance of the back clipping plane from the target.
	 */
	double getBackClipOffset();

	/**
	 * The options set on this camera.
	 */
	Iterables<Flag> getFlags();
}
