/*
 * Chooses which of several spatial elements to draw from the annotation scale value and the
 * current viewport in the ModelContext. It holds one default element, elements keyed by scale
 * value and elements keyed by viewport. getChild makes the choice directly. getChildEntries
 * expresses the choices as predicates paired with elements, and withChildren rebuilds a selector
 * from such pairs, relying on their order.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.drawing.model.ModelContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import unnamed.ChainablePredicate;
import unnamed.Lists;
import unnamed.OrderedPair;
import unnamed.Pair;

/**
 * A selector for active Scale.
 *
 */
public class ScaleSelector extends AbstractGroup implements ContainerSpatial {

  /**
   * Used when no keyed entry applies; NO_OP means there is none, and getChildEntries and
   * withChildren test for it by identity.
   */
  private SpatialElement defaultScale = NO_OP;
  private final Map<Object, SpatialElement> valueScales = new HashMap<>();
  /**
   * Filled by replaceNamed; for a matching viewport these win over valueScales in getChild.
   */
  private final Map<Object, SpatialElement> viewportScales = new HashMap<>();


  /**
   * Constructor.
   */
  public ScaleSelector() {
    super(false);
  }



  @Override
  public void addChild(final SpatialElement d) {
    // Each call replaces the previous default instead of adding another child.
    defaultScale = Lists.nonNull(d, NO_OP);
  }

  @Override
  public void putNamed(final String label, final SpatialElement d) {
    valueScales.put(label, d);
  }

  @Override
  public void replaceNamed(final String label, final SpatialElement d) {
    viewportScales.put(label, d);
  }

  @Override
  public SpatialElement getChild(final ModelContext context) {
    final Object annoScaleValue = context.getProperty("Annotation.Scale.Value", null);
    // With Annotation.Scale.Fallback set to false, a missing entry yields NO_OP instead of the
    // default; the property is true when absent.
    final SpatialElement fallback = context.getBooleanProperty("Annotation.Scale.Fallback", true)
        ? defaultScale
        : NO_OP;
    // Without a scale value, neither map is consulted.
    if (annoScaleValue == null) {
      return fallback;
    }
    // Example: scale value 0.5 in viewport V that has an entry returns that entry; in viewport W
    // without one it returns valueScales.get(0.5), or the fallback if 0.5 has no entry.
    final Object currentViewport = context.getProperty("Draw.CurrentViewport", null);
    if (currentViewport != null && !viewportScales.isEmpty()) {
      final SpatialElement result = viewportScales.get(currentViewport);
      if (result != null) {
        return result;
      }
    }
    return valueScales.getOrDefault(annoScaleValue, fallback);
  }

  /**
   * Entries come in a fixed order: the default if present, then value entries, then viewport
   * entries; withChildren depends on the default being first.
   */
  @Override
  protected Collection<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>>
        getChildEntries() {

    @SuppressWarnings("unchecked")
    final List<OrderedPair<SpatialElement, ChainablePredicate<ModelContext>>> result =
        new LinkedList<>();
    // Without a default, each value entry is selected by equality of its key with the current
    // scale value, unless a viewport-specific entry applies.
    if (defaultScale == NO_OP) {
      Lists.mapInto(result, valueScales.entrySet(), entry ->
          OrderedPair.of(entry.getValue(),
                   (ChainablePredicate<ModelContext>) context ->
                       Objects.equals(context.getProperty("Annotation.Scale.Value", null), entry.getKey())
                       && !viewportScales.containsKey(context.getProperty("Draw.CurrentViewport", null))));
    } else {
    // The default matches only outside a viewport and only when the current scale value has no
    // value entry.
    result.add(OrderedPair.of(defaultScale, context -> {
        final Object vp = context.getProperty("Draw.CurrentViewport", null);
        if (vp == null) {
          final Object vs = context.getProperty("Annotation.Scale.Value", null);
          return !valueScales.containsKey(vs);
        } else {
          return false;
        }
      }));
    Lists.mapInto(result, valueScales.entrySet(), entry -> {
      @SuppressWarnings("unchecked")
      final OrderedPair<SpatialElement, ChainablePredicate<ModelContext>> r = OrderedPair.of(entry.getValue(), context -> {
      final Object vp = context.getProperty("Draw.CurrentViewport", null);
      final Object vs = context.getProperty("Annotation.Scale.Value", null);
      // Value entries here apply outside a viewport or inside one that has no viewport-specific entry.
      return vs != null &&
          vs.equals(entry.getKey()) &&
          (vp == null || !viewportScales.containsKey(vp));
    });
      return r;
    });
    }
    // A viewport entry matches only when its key equals the current viewport and a scale value is
    // set.
    for (final Map.Entry<Object, SpatialElement> entry : viewportScales.entrySet()) {
      result.add(OrderedPair.of(entry.getValue(), context -> {
        final Object vp = context.getProperty("Draw.CurrentViewport", null);
        final Object vs = context.getProperty("Annotation.Scale.Value", null);
        return vp != null && vs != null &&
            entry.getKey().equals(vp);
      }));
    }
    return result;
  }

  @Override
  protected AbstractGroup withChildren(final List<Pair<SpatialElement>> newChildren) {
    final ScaleSelector result = new ScaleSelector();
    List<Pair<SpatialElement>> works = newChildren;
    // The first pair belongs to the default exactly when this selector has one, matching
    // getChildEntries.
    if (defaultScale != NO_OP) {
      result.addChild(works.get(0).second);
      works = works.subList(1, works.size());
    }

    works.forEach(child -> {
      // Pairs whose new element is null are dropped, so that entry disappears from the copy.
      if (child.second != null) {
        // The key is found by looking up the old element by identity, in valueScales first and
        // then in viewportScales.
        final Object key = findValueKey(child.first);
        if (key != null) {
          result.valueScales.put(key, child.second);
        } else {
          final Object vpKey = findViewportKey(child.first);
          // An old element not found among the value entries must be a viewport entry.
          assert vpKey != null;
          result.viewportScales.put(vpKey, child.second);
        }
      }
    });
    return result;
  }


  private Object findValueKey(final SpatialElement element) {
    return Lists.findKey(valueScales, elt -> elt == element);
  }

  private Object findViewportKey(final SpatialElement element) {
    return Lists.findKey(viewportScales, elt -> elt == element);
  }

}
