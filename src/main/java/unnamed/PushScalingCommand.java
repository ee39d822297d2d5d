/*
 * Reads a 3-component scaling vector from a type-30 command; when played, it pushes a scaling
 * transform built from the vector's x, y and z.
 */
package unnamed;

import java.io.PrintStream;

public class PushScalingCommand extends AbstractPrintable {




	private final Vector3D scaling;


	PushScalingCommand(ProxyDataReader reader) {
		scaling = reader.readVector3();
	}

	@Override
	public int getTypeCode() {
		return 30;
	}

	@Override
	public String getTypeName() {
		return "Push Scaling";
	}




	@Override
	public void writeTo(ProxyRenderer renderer) {




		renderer.pushTransform(Geometries.scaling(scaling.getX(), scaling.getY(), scaling.getZ()));
	}




	@Override
	protected void printDetails(PrintStream ps, String indent) {
		ps.printf("%s%20s: %s\n", indent, "scaling", scaling);
	}


}
