/*
 * Surface entity that wraps a newly created Plane and dispatches itself to the visitor.
 */
package unnamed;

import de.torrino.acis.AcisDocument;

public class PlaneSurface extends SurfaceEntity<Plane>
{
	public static final String TYPE_NAME = hyphenate("plane", "surface");


	public PlaneSurface(AcisDocument doc)
	{
		super(doc, new Plane());
	}


	@Override
	public String tagFor(int version)
	{
		// Returns the same tag whatever the version.
		return TYPE_NAME;
	}


	@Override
	public void accept(AcisEntityVisitor v)
	{
		v.visit(this);
	}
}
