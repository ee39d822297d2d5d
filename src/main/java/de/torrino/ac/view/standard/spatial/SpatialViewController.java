/*
 * Abstract layer view that ties a SpatialView to a SpatialCanvas created on first use, registers
 * itself on the given View and passes settings on to the canvas. Refresh requests and layer
 * changes invalidate the spatial view, while component creation and printing are handed to it.
 * setModel accepts only SpatialModel documents and installs them as the canvas filter.
 */
package de.torrino.ac.view.standard.spatial;

import de.torrino.cad.Document;
import de.torrino.drawing.model.DocumentModel;
import de.torrino.ac.model.standard.spatial.SpatialModel;
import de.torrino.ac.view.View;
import de.torrino.ac.view.standard.AnimatedLayerView;
import de.torrino.ac.view.standard.ViewSettings;
import de.torrino.ac.view.standard.Presenter;
import de.torrino.ac.view.standard.print.PrintItem;

import java.awt.Component;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import unnamed.IntPreference;

public abstract class SpatialViewController extends AnimatedLayerView
{
	protected SpatialCanvas controller;
	protected final Document context;

	protected SpatialViewController( View view, ViewSettings settings, Document context )
	{
		super( view, settings );
		this.context = context;
		// This controller is registered as a listener of the view it wraps.
		view.addListener( this );
		if ( settings != null )
		{
			setBackgroundColor( settings.getBackgroundColor() );
			setDisplayMode( settings.getDisplayMode() );
			setGridMode( settings.getGridMode() );

			// The array field is initialised before the constructor body runs even though it is
			// declared below, so it is not null here.
			preferenceListeners[ 0 ] = new PropertyChangeListener()
			{
				public void propertyChange( PropertyChangeEvent evt )
				{
					// getController creates the canvas on first use, so this settings event can be
					// the one that creates it.
					getController().setPage( ( ( IntPreference ) evt.getNewValue() ).getValue().intValue() );
				}
			};
			settings.addListener( "View_CoordinatesSystemPosition", preferenceListeners[ 0 ], true );
			preferenceListeners[ 1 ] = new PropertyChangeListener()
			{
				public void propertyChange( PropertyChangeEvent evt )
				{
					getController().setAutoScale( ( Boolean ) evt.getNewValue() );
				}
			};
			settings.addListener( "View_DisplayingCoordinatesSystem", preferenceListeners[ 1 ], true );
		}
	}

	private final PropertyChangeListener[] preferenceListeners = new PropertyChangeListener[ 2 ];

	public abstract SpatialView getSpatialView();

	/**
	 * Builds a manipulator for the view and document, then applies the settings to it through the
	 * overridable configureController.
	 */
	protected SpatialManipulator createController( SpatialView spatialView, Document context )
	{
		SpatialManipulator manipulator = new SpatialManipulator( this, spatialView, context );
		configureController( manipulator );
		return manipulator;
	}

	protected void configureController( SpatialManipulator controller )
	{
		final ViewSettings settings = getSettings();
		if ( settings != null )
		{
			controller.setInvertWheel( settings.isWheelInverted() );
			controller.setZoom( settings.getAnimationTimeLimit() );
			controller.setPage( settings.getCoordinateSystemPosition() );
			controller.setAutoScale( settings.isCoordinateSystemDisplayed() );
		}
	}

	public void setModel( final DocumentModel model )
	{
		// A non-spatial model throws; a null model is ignored and leaves the canvas filter as it
		// was.
		if ( model != null && !( model instanceof SpatialModel ) )
		{
			throw new RuntimeException( "Unhandled model type: " + model.getClass() );
		}

		if ( model != null )
		{
			getController().setFilter( ( SpatialModel ) model );
		}
	}

	@Override
	public Component createComponent()
	{
		return getSpatialView().getComponent();
	}

	@Override
	public Presenter getPresenter()
	{
		return getSpatialView();
	}

	@Override
	public void refreshView()
	{
		getSpatialView().invalidate();
	}

	@Override
	public void onLayersChanged( final View oldView )
	{
		getSpatialView().invalidate();
	}

	@Override
	public de.torrino.ac.view.standard.ViewPanel getViewPanel()
	{
		return getController();
	}

	/**
	 * Lazy creation, so getSpatialView must already be able to return the view on the first call.
	 */
	public SpatialCanvas getController()
	{
		if ( controller == null )
		{
			controller = createController( getSpatialView(), context );
		}
		return controller;
	}

	@Override
	public PrintItem createPrintPart( Rectangle2D clipBounds, boolean monochrome )
	{
		// Returns null when the spatial view has no model.
		return getSpatialView().createPrintPart( clipBounds, monochrome );
	}

	@Override
	public PrintItem createScaledPrintPart( Rectangle2D clipBounds, double zoomFactor, boolean monochrome )
	{
		return getSpatialView().createScaledPrintPart( clipBounds, zoomFactor, monochrome );
	}
}
