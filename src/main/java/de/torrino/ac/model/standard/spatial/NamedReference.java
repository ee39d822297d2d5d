package de.torrino.ac.model.standard.spatial;

/**
 * A group that stands for an element kept elsewhere under a name, such as a block; it holds the
 * parts added for that name.
 */
public class NamedReference extends AbstractTextSpatial {

  /** The name this group stands for. */
  private final String key;

  /**
   * Creates an empty reference for the given name.
   *
   * @param key the name of the referenced element
   */
  public NamedReference(String key) {
    this(key, 0);
  }

  /**
   * Only newSubText() passes a level; the public constructor always starts at level 0.
   */
  private NamedReference(String key, int level) {
    super(level);
    this.key = key;
  }

  /**
   * Returns the name this group stands for.
   */
  public String getKey() {
    return key;
  }

  /**
   * Sub-groups made at another level keep the same name, so every level still refers to the one
   * element.
   */
  @Override
  protected AbstractTextSpatial newSubText(int level) {
    return new NamedReference(key, level);
  }
}
