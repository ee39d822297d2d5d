package de.torrino.ac.model.standard.spatial;

import java.awt.Color;

import de.torrino.ac.model.standard.ModelWriter;
import de.torrino.util.measure.Length;

import unnamed.Bounds3D;
import unnamed.Shapes;
import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * drawText comes from ModelWriter. Callers check canDrawText before using it.
 */
public interface RenderTarget extends ModelWriter
{
    /**
     * This shared instance discards all output. canDrawText is false, classify always reports
     * CLIPPED, and getMeasure returns null.
     */
    RenderTarget NONE = new RenderTarget()
    {
	    @Override
	    public void drawLine(final Point3 start, final Point3 end, final Color color, final double pixelWidth)
	    {
    		// Do nothing
	    }

	    @Override
	    public void drawPoints(PolylineCurve<?> points, Color color, double pixelWidth)
	    {
    		// Do nothing
	    }

	    @Override
	    public void drawShape(TransformedShape<?> shape, Color color, double pixelWidth)
	    {
    		// Do Nothing
	    }

	    @Override
	    public void drawEdge(Point3 pivot, Vector3D location, boolean b, Color color, double pixelWidth)
	    {
    		// Do nothing
	    }

	    @Override
	    public void draw(ShapeGeometry geo)
	    {
		    // Do nothing
	    }

	    @Override
	    public boolean canDrawText()
	    {
    	    return false;
	    }

	    @Override
	    public void drawText(String text, Transform location, Bounds3D modifiers)
	    {
    		// Do nothing
	    }

	    @Override
	    public Shapes.VisibilityResult classify(Bounds3D path, Transform p)
	    {
	    	return Shapes.CLIPPED;
	    }

	    @Override
	    public Transform getDefaultTransform()
	    {
    		return Transform.IDENTITY;
	    }

	    @Override
	    public Length getMeasure()
	    {
    		return null;
	    }
    };

    void drawLine(final Point3 start, final Point3 end, final Color color, final double pixelWidth);
    void drawPoints(PolylineCurve<?> points, Color color, double pixelWidth);
    void drawEdge(Point3 pivot, Vector3D location, boolean b, Color color, double pixelWidth);
    void drawShape(TransformedShape<?> shape, Color color, double pixelWidth);
    boolean canDrawText();
	void draw(ShapeGeometry geo);
	Shapes.VisibilityResult classify(final Bounds3D path, final Transform p);
	Transform getDefaultTransform();

	/**
	 * Tells whether this target clips what it gets by itself; plain targets do not.
	 */
	default boolean isDelegateClipped() {
		return false;
	}

	/**
	 * Returns the transform this target applies; by default its default transform.
	 */
	default Transform getTransform() {
		return getDefaultTransform();
	}
	Length getMeasure();
}
