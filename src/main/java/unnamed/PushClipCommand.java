/*
 * Reads the clip definition of a type-27 proxy command: a normal, an origin, a counted list of 2D
 * boundary points, two matrices, front and back clip settings, and a trailing flags int. writeTo
 * passes all of these except flags to drawRasterImage, and printDetails lists the same fields.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class PushClipCommand extends AbstractPrintable {

	private final Vector3D normal;
	private final Point3 origin;

	private final List<PlanePoint> clipBoundary;
	private final Transform clipBoundaryTransform;
	private final Transform inverseBlockTransform;
	private final Double frontClip;
	private final Double backClip;
	private final int flags;

	PushClipCommand(ProxyDataReader reader) {


		normal = reader.readVector3();
		origin = reader.readPoint3();
		final int numPts = reader.readInt();
		// A negative count aborts the parse; a count of zero leaves an empty boundary.
		if (numPts < 0)
			throw new UnexpectedGroupException(String.format("Invalid clip boundary point count %d!", numPts));
		clipBoundary = new ArrayList<>();
		for (int i = 0; i < numPts; i++) {
			clipBoundary.add(reader.readPoint2());
		}

		clipBoundaryTransform = reader.readMatrix4();
		inverseBlockTransform = reader.readMatrix4();
		// Both distances are present in the data and always read, even when their flag is off, so
		// the cursor stays in step with the fields that follow.
		boolean clipFront = reader.readBoolean();
		boolean clipBack = reader.readBoolean();
		double dist1 = reader.readDouble();
		double dist2 = reader.readDouble();

		// clip distances only count when their flag is set
		frontClip = (clipFront) ? dist1 : null;
		backClip = (clipBack) ? dist2 : null;
		flags = reader.readInt();
	}

	@Override
	public int getTypeCode() {
		return 27;
	}




	@Override
	public String getTypeName() {
		return "Push Clip";
	}



	@Override
	public void writeTo(ProxyRenderer renderer) {








		renderer.drawRasterImage(this.normal, this.origin, this.clipBoundary, this.clipBoundaryTransform, this.inverseBlockTransform,
				this.frontClip, this.backClip);
	}

	@Override
	protected void printDetails(PrintStream ps, String indent) {

		ps.printf("%s%20s: %s\n", indent, "normal", normal);
		ps.printf("%s%20s: %s\n", indent, "origin", origin);
		ps.printf("%s%20s: %s\n", indent, "clip boundary", clipBoundary);
		ps.printf("%s%20s: %s\n", indent, "clip boundary transform", clipBoundaryTransform);
		ps.printf("%s%20s: %s\n", indent, "inverse block transform", inverseBlockTransform);
		ps.printf("%s%20s: %s\n", indent, "front clip", frontClip);
		ps.printf("%s%20s: %s\n", indent, "back clip", backClip);
	}



}
