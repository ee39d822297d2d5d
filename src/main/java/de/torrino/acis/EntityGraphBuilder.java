/*
 * Collects 3D points and edges between them into a deduplicated graph. Each point is passed
 * through the current transform and then looked up in a map whose key matching is governed by
 * Point3.JOINER, so each distinct point gets one stable index in insertion order. Edges refer to
 * those indices and are kept in a set as undirected pairs, so a repeated pair is stored once.
 * setTransform and resetTransform bracket a group of additions, and getElements, getEdges and
 * groupEdgesByType read back the result.
 */
package de.torrino.acis;

import de.torrino.ac.database.AciColor;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.Point3;
import unnamed.PointEntity;
import unnamed.ProjectedMap;
import unnamed.Sink3D;
import unnamed.Tolerance;
import unnamed.Transform;

/**
 * Collects points and edges into a graph structure.
 */
public class EntityGraphBuilder {
  /**
   * Typed empty arrays for toArray, which allocates a correctly sized array whenever the
   * collection is not empty.
   */
  private static final Point3[] EMPTY_ELEMENTS = {};
  private static final Edge[] EMPTY_EDGES = {};

  /**
   * Must stay in sync with elementIndices: the point at list position i is mapped to index i.
   */
  private final List<Point3> elements = new LinkedList<>();
  private final Map<Point3, Integer> elementIndices = new ProjectedMap<>(Point3.JOINER);
  /**
   * Deduplicated by SimpleEdge.equals, which ignores the kind, so when the same pair is added
   * twice the first kind is kept.
   */
  private final Set<SimpleEdge> edges = new HashSet<>();
  /**
   * Returned by getEdges as Edge instances through an unchecked cast, and counted by
   * writeElements.
   */
  private final List<Object> extras = new LinkedList<>();
  private final Tolerance context;
  /**
   * Applied to every point as it is added; identity until setTransform is called.
   */
  private Transform transform = Transform.IDENTITY;

  public EntityGraphBuilder(Tolerance toleranceContext) {
    this.context = toleranceContext;
  }

  /**
   * Returns the existing index or appends the point. Example: first point gives 0, a second
   * distinct point gives 1, and a point matching the first gives 0 again.
   */
  private int indexOf(Point3 point) {
    Integer index = this.elementIndices.get(point);
    if (index == null) {
      index = elements.size();
      this.elementIndices.put(point, index);
      this.elements.add(point);
    }
    return index;
  }

  /**
   * Add a point element.
   *
   * @param element the point coordinates
   * @return the index in the element list
   */
  public int addElement(Point3 element) {
    // The transform is applied before the lookup, so the same raw point added under two different
    // transforms can get two different indices.
    return indexOf(this.transform.transformPoint(element));
  }

  public int addEntityElement(PointEntity element) {
    return indexOf(element.transformPosition(this.transform));
  }

  public void setTransform(Transform transform) {
    // A second transform is only reported, not rejected: it still replaces the current one. A null
    // argument is treated as identity.
    if (this.transform != Transform.IDENTITY) {
      Debug.debug("Only one transform allowed!");
    }
    this.transform = transform == null ? Transform.IDENTITY : transform;
  }

  public Tolerance getContext() {
    return this.context;
  }

  public void resetTransform() {
    this.transform = Transform.IDENTITY;
  }

  /**
   * Add an edge to the list.
   *
   * @param fromElement the index of the start element
   * @param toElement   the index of the end element
   * @param kind        the edge kind
   */
  public void addEdge(int fromElement, int toElement, AciColor kind) {
    // Indices are not checked against the element list, and from/to order does not matter.
    this.edges.add(new SimpleEdge(fromElement, toElement, kind));
  }

  public void addEdgeBetweenEntities(PointEntity from, PointEntity to, AciColor kind) {
    addEdge(addEntityElement(from), addEntityElement(to), kind);
  }

  public void addEdgeBetweenElements(Point3 from, Point3 to, AciColor kind) {
    addEdge(addElement(from), addElement(to), kind);
  }

  public Point3[] getElements() {
    // Snapshot in index order: array position equals element index.
    return this.elements.toArray(EMPTY_ELEMENTS);
  }

  public Edge[] getEdges() {
    // Sized up front for both edges and extras.
    final List<Edge> all = new ArrayList<>(this.edges.size() + this.extras.size());
    all.addAll(edges);
    all.addAll((List) this.extras);
    return all.toArray(EMPTY_EDGES);
  }

  public Map<AciColor, List<Edge>> groupEdgesByType() {
    final Map<AciColor, List<Edge>> map = new HashMap<>();
    for (final Edge edge : getEdges()) {
      map.computeIfAbsent(edge.getKind(), kind -> new LinkedList<>()).add(edge);
    }
    return map;
  }

  /**
   * Writes each stored point, already transformed when added, through the extra transform in index
   * order. Returns the number of edges plus extras, not the number of points written.
   */
  public int writeElements(Sink3D sink, Transform transform) {
    for (final Point3 element : this.elements) {
      sink.accept(transform.transformPoint(element));
    }

    return this.edges.size() + this.extras.size();
  }

  /**
   * A graph edge.
   */
  public interface Edge {
    int[] getVertices();

    int getVertexCount();

    AciColor getKind();
  }

  private static class SimpleEdge implements Edge {
    private final int low;
    private final int high;
    private final AciColor kind;

    /**
     * Creates a new edge.
     *
     * @param fromElement the start vertex index
     * @param toElement   the end vertex index
     * @param kind        the edge type
     */
    public SimpleEdge(int fromElement, int toElement, AciColor kind) {
      super();
      // Normalises the order so (5,3) and (3,5) both give low=3, high=5 and compare equal.
      if (fromElement < toElement) {
        this.low = fromElement;
        this.high = toElement;
      } else {
        this.low = toElement;
        this.high = fromElement;
      }
      this.kind = kind;
    }

    @Override
    public AciColor getKind() {
      return this.kind;
    }

    @Override
    public int[] getVertices() {
      // A self-loop such as (4,4) yields the single vertex 4.
      return (this.low == this.high) ? new int[]{this.low} : new int[]{this.low, this.high};
    }

    @Override
    public int getVertexCount() {
      return (this.low == this.high) ? 1 : 2;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      SimpleEdge that = (SimpleEdge) o;

      // Only the two indices take part in equality; the kind is ignored.
      if (this.high != that.high) return false;
      if (this.low != that.low) return false;

      return true;
    }

    @Override
    public int hashCode() {
      // Example: (3,5) hashes to 31*3+5 = 98.
      int result = this.low;
      result = 31 * result + this.high;
      return result;
    }
  }
}
