package de.torrino.ac.model.standard.spatial;

/**
 * A group that stands for an element kept elsewhere under an index; it holds the parts added
 * for that index.
 */
public class IndexedReference extends TransformGroup implements IndexedElement {

  /** The index this group stands for. */
  private final int index;

  /**
   * Creates an empty reference for the given index.
   *
   * @param index the index of the referenced element
   */
  public IndexedReference(int index) {
    super();
    this.index = index;
  }

  /**
   * Returns the index this group stands for.
   */
  public int getIndex() {
    return index;
  }

  @Override
  protected TransformGroup createEmpty(int capacity) {
    // The copy stands for the same index and ignores the capacity.
    return new IndexedReference(index);
  }
}
