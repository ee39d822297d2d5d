/*
 * Operations a spatial viewport offers: enabled and fit-to-view state, zoom and view angle, front
 * and back clipping, pivot and reference distances, scale, the view transform, rendering into a
 * target at a level, tool and style access, property change support and child objects. It also
 * accepts spatial change listeners through SpatialChangeSource.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.ac.model.standard.spatial.RenderTarget;

import java.beans.PropertyChangeSupport;

import unnamed.MutableVector3D;
import unnamed.Point3;
import unnamed.Transform;

public interface SpatialViewport extends SpatialChangeSource
{
	boolean isEnabled();

	boolean isFitToView();

	void setAnimated( boolean animated );

	double getZoom();

	double getMaxViewAngle();

	double getViewAngle();

	void setZoom( double maxAnimationTime );

	boolean isBackClipEnabled();

	void setBackClipEnabled( boolean locked );

	double getFrontClipDistance();

	void setFrontClipDistance( double minAnimationTime );

	double getBackClipDistance();

	void setBackClipDistance( double maxAnimationTime );

	double getDistanceToPivot();

	double getReferenceDistance();

	void setReferenceDistance( double style );

	double setScale( double scaleX );

	double getScaleFactor();

	void reset();

	Transform getViewTransform();

	void renderTo( RenderTarget drawer, Transform transform, int level );

	Point3 getStyle();

	void setTool( MutableVector3D tool );

	PropertyChangeSupport getChangeSupport();

	Iterable<Object> getChildren();

	/**
	 * Returns the view matrix which maps the model onto the whole viewport.
	 */
	Transform getSelectionFilter();
}
