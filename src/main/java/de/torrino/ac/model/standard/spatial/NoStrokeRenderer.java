package de.torrino.ac.model.standard.spatial;

import java.awt.Graphics2D;

import unnamed.HintApplier;

/**
 * A renderer that does not set any stroke width
 */
public class NoStrokeRenderer extends GraphicsTarget
{
	public NoStrokeRenderer(final Graphics2D graphics, final HintApplier hints)
	{
		super(graphics, hints);
	}

	/**
	 * The stroke stays as the graphics copy had it. applyStroke still switches the hint state.
	 */
	@Override
	protected void setLineWidth(final double w)
	{
		// Do nothing
	}
}
