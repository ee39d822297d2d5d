package de.torrino.ac.model.standard.spatial;

/**
 * A spatial with named children.
 */
public interface ContainerSpatial extends SpatialElement {

  /**
   * Add a child to this container
   *
   * @param child the child to add
   */
  void addChild(SpatialElement child);

  /**
   * Add a child with a name to this container
   *
   * @param name  the name of the child
   * @param child the child to add
   */
  void putNamed(String name, SpatialElement child);

  /**
   * Add a child to this container, possibly replacing an existing child with a name.
   *
   * @param name  the name of the child
   * @param child the child to add
   */
  void replaceNamed(String name, SpatialElement child);
}
