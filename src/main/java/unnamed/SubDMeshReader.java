/*
 * Reads a SubDMesh entity in this stream order: level, smooth bit, maximum level, the vertices, a
 * flat face index stream, edges, per-edge crease values and finally an override count.
 */
package unnamed;

import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.SubDMesh;
import de.torrino.ac.database.SubDMesh.Edge;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

import java.util.List;

public class SubDMeshReader extends EntityReaderBase<SubDMesh> {
	/** Das Objekt erzeugen */
	@Override
	public SubDMesh createObject(DwgReader reader) {
		return new SubDMesh(reader.getDocument());
	}

	/** Felder im Objekt lesen */
	@Override
	public void readBody(DwgReader reader, ReadContext context, SubDMesh object) {
		object.setLevel(reader.readRawShort());
		object.setSmooth(reader.readBit());
		object.setMaxLevel(reader.readInt());
		int vc = reader.readInt();
		object.reserveVertices(vc);
		for (int i = 0; i < vc; i++) object.addVertex(reader.readPoint3dDouble());
		int ic = reader.readInt();
		int ri = 0;
		int pi = 0;
		int[] indices = null;
		// The face stream is flat: each face is a count n followed by n vertex indices, and ic
		// counts all these ints. For example, ic 8 with 3,0,1,2,3,2,3,4 yields the faces [0,1,2]
		// and [2,3,4].
		while (ri < ic) {
			int idx = reader.readInt();
			ri++;
			if (indices == null) {
				// der erste Wert einer Fläche ist die Anzahl ihrer Indizes
				if (idx < 1 || idx > ic - ri) throw new UnexpectedGroupException("Invalid face index count: " + idx);
				indices = new int[idx];
				pi = 0;
			} else {
				indices[pi++] = idx;
				if (pi == indices.length) {
					object.addFace(indices);
					indices = null;
				}
			}
		}
		// vc is reused for the edge count, which the crease check below compares against.
		vc = reader.readInt();
		object.reserveEdges(vc);
		for (int i = 0; i < vc; i++) {
			int startIndex = reader.readInt();
			int endIndex = reader.readInt();
			object.addEdge(startIndex, endIndex);
		}
		ic = reader.readInt();
		// Creases are either absent (count 0) or exactly one per edge, applied to the edges in
		// order.
		if (ic > 0 && ic != vc) throw new UnexpectedGroupException("Crease count does not match edge count!");
		List<Edge> edges = object.getEdges();
		for (int i = 0; i < ic; i++) {
			Edge edge = edges.get(i);
			edge.setCrease(reader.readDouble());
		}
		// Only the override count is read here; a positive count produces a warning.
		ic = reader.readInt();
		if (ic > 0) Debug.warn("DWG MESH with overrides!");
	}

	@Override
	public String getClassName() {
		return "AcDbSubDMesh";
	}

	@Override
	public Integer getTypeCode() {
		return null;
	}

	@Override
	public String getDxfName() {
		return "MESH";
	}
}
