package de.torrino.ac.database;

import de.torrino.cad.Drawing;

import java.util.Collections;
import java.util.List;

import unnamed.TrackingWriter;

/**
 * The vertices of a polyline, closed by the sequence end entity named by the block name.
 *
 * @param <V> the vertex type
 */
public class VertexList<V extends PolylineVertex<?, ?>> extends EntityList<V> {

    /**
     * Creates an empty vertex list.
     * @param drawing the owning drawing
     * @param blockName the DXF name of the entity that ends the sequence
     * @param resolver the resolver of the vertices
     */
    public VertexList(Drawing drawing, String blockName, EntityResolver resolver) {
        super(drawing, blockName, resolver);
    }

    /** Returns the resolver of the vertices. */
    public EntityResolver getResolver() {
        // The base list keeps the resolver in its style slot, so getStyle returns it.
        return getStyle();
    }

    /** Returns the vertex at the index. */
    public V get(int index) {
        return entityAt(index);
    }

    /** Returns a read-only view of the vertices in order. */
    @SuppressWarnings("unchecked")
    public List<V> asList() {
        // The view follows later changes to the list, and writing through it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(items);
    }

    /** Makes room for the announced number of vertices. */
    public void setCount(int count) {
        // This only reserves capacity; the number of vertices stays the same.
        ensureCapacity(count);
    }

    /** Adds the vertex type flags of the bit mask to every vertex. */
    public void setFlag(int flag) {
        for (Object o : this) {
            // Existing vertex types stay; only the types in the mask are added.
            final PolylineVertex<?, ?> v = (PolylineVertex<?, ?>) o;
            for (PolylineVertex.VertexType type : PolylineVertex.VertexType.fromBits(flag)) {
                v.addVertexType(type);
            }
        }
    }

    /** Activates all vertices in the drawing. */
    public void resolveAll() {
        attach();
    }

    /** Deactivates all vertices again. */
    public void release() {
        detach();
    }

    /** Writes all vertices as DXF. */
    public void write(TrackingWriter writer) {
        writeDxf(writer);
    }
}
