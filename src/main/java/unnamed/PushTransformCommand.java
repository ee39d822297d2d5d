/*
 * Reads a 4x4 matrix of 16 doubles from a type-29 command and passes it unchanged to
 * pushTransform; type 31 pops it.
 */
package unnamed;

import java.io.PrintStream;

public class PushTransformCommand extends AbstractPrintable {


	private final Transform transformation;

	PushTransformCommand(ProxyDataReader reader) {
		transformation = reader.readMatrix4();
	}

	@Override
	public int getTypeCode() {
		return 29;
	}

	@Override
	public String getTypeName() {
		return "Push Transform";
	}




	@Override
	public void writeTo(ProxyRenderer renderer) {
		renderer.pushTransform(transformation);
	}




	@Override
	protected void printDetails(PrintStream ps, String indent) {
		ps.printf("%s%20s: %s\n", indent, "transformation", transformation);
	}



}
