package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.ArrayList;
import java.util.List;

/**
 * The SYS_ATTRIB/VertexEdge entity.
 * Represents an <code>vertedge</code>.
 * <p><b>Description</b></p>
 * The <code>vertedge</code> is a subtype of the {@link SysAttribBase} type.
 * This is a concrete class which implements the <code>vertedge</code> entity type.
 * <p><b>Forms</b></p>
 * The <code>vertedge</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><pre>
 * 	  n * [edge vertex_location]</pre></dd>
 * </dl>
 */
public class VertexEdgeAttrib extends SysAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Vert-Edge-attribute tag name.
	 * The string used for this tag is based on <code>vertedge</code>.
	 */
	public static final String VERTEDGE_KEY = hyphenate("vertedge", SYS_ATTRIB_NAME);

	// ========================================= DATA ==================================================================

	/**
	 * The list of edges.
	 */
	private final List<EdgeEntry> edges = new ArrayList<>();

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public VertexEdgeAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return VERTEDGE_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);

		// A count precedes the entries; zero or a negative count reads no entries.
		int num = input.readInt();
		for (int i=0; i<num; i++) {
			// Each entry holds an entity index first, then a vertex location, in this order.
			int index = input.readUnsigned();
			Vertex.VertexLocation vl = Vertex.VertexLocation.read(input);
			// The edge may not be loaded yet, so the entry is added only when the reference is
			// bound; list order therefore follows binding order.
			input.bindReference(index, entity -> edges.add(new EdgeEntry(castOrNull(entity, Edge.class), vl)));
		}
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);

		// The entry count is written first, matching the count readFields expects.
		output.writeInt(edges.size());
		for (EdgeEntry edge : edges) {
			edge.writeData(output);
		}
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitVertexEdgeAttrib(this); }

	@Override
	public AttributeList describe(final int version)
	{
		final AttributeList list = super.describe(version);
		// The index suffix keeps each edge and location pair apart in the description.
		for (int i=0; i<edges.size(); i++) {
			edges.get(i).describe(list, i);
		}
		return list;
	}

	/**
	 * Pairs an edge with the vertex location stored beside it; the field holding the edge is named
	 * vertex.
	 */
	public static class EdgeEntry
	{
		private final Edge vertex;
		private final Vertex.VertexLocation location;

		public EdgeEntry(final Edge edge, final Vertex.VertexLocation vl)
		{
			vertex = edge;
			location = vl;
		}

		public void writeData(final AcisWriter output)
		{
			// The edge reference comes before the location, matching the order readFields uses.
			output.writeEntity(vertex);
			location.write(output);
		}

		public void describe(final AttributeList parent, final int index)
		{
			parent.addReference("Edge #"+index, vertex, AttributeEntry.Direction.Elsewhere);
			parent.addAttribute("Location #"+index, location);
		}
	}
}
