/*
 * Enumerates difference methods; all holds every constant in declaration order.
 */
package unnamed;

/**
 * Difference method.
 */
public enum DifferenceMethod {
  Direct, ForwardDifferences, Adaptively, Hybrid;

  public final static ListLike<DifferenceMethod> all;

  static {
    all = ListLike.of(values());
  }
}
