package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.Drawing;
import de.torrino.cad.LoadOption;
import de.torrino.ac.database.DbRecord;
import de.torrino.drawing.model.DrawingSnapshot;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.DocumentModel;
import de.torrino.util.Iterables;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.Transform;

/**
 * A Standard Model that includes {@link SpatialElement}s.
 *
 */
public class SpatialModel extends DrawingSnapshot implements
    SpatialContainer {

  private SpatialItem model;
  private SpatialItem paper;
  /**
   * Empty and immutable until init replaces it with a mutable list; addLayouts fails before that.
   */
  private Collection<SpatialItem> layouts = Collections.emptyList();
  private SpatialItem active;

  /**
   * Constructor.
   *
   * @param drawing Graphics Input Model
   * @param applyTrans passed to the base model
   */
  public SpatialModel(final Drawing drawing,
                      final boolean applyTrans) {
    super(drawing, applyTrans);
  }

  /**
   * Sets the Model item.
   *
   * @param root SpatialElement containing Model graphics
   */
  protected void setModel(final SpatialElement root) {
    // The model item has neither frame nor view data.
    model = new
        FlatteningSpatial(new SpatialLayoutItem(
            "Model", this, root,
            DocumentModel.Kind.Model, null, null), FlatteningSpatial.DEFAULT_THRESHOLD);
  }

  /**
   * Sets the Paper item.
   *
   * @param root SpatialElement containing Paper graphics
   */
  protected void setPaper(final SpatialElement root) {
    paper = new SpatialLayoutItem(
          "Paper", this, root,
          DocumentModel.Kind.Paper, null, null);
  }

  /**
   * Adds items for the given layouts.
   *
   * @param type Model type
   * @param layouts List of source Layouts
   * @param active This is the active one
   */
  protected void addLayouts(final DocumentModel.Kind type,
                            final Collection<NamedSpatialEntry> layouts,
                            final NamedSpatialEntry active) {
    for (final NamedSpatialEntry r : layouts) {
      final SpatialLayoutItem item =
          new SpatialLayoutItem(r.getName(), this, r.getSpatial(),
              type, r.getMask(), r.getMetadata());
      final SpatialItem el = new FlatteningSpatial(item, FlatteningSpatial.DEFAULT_THRESHOLD);
      this.layouts.add(el);
      // Compared by identity; the item from the last list whose source is the active one wins.
      if (r == active) {
        this.active = el;
      }
    }
  }

  /**
   * Sets initial data.
   *
   * @param impl Input to use
   */
  protected void init(final SpatialSource impl) {
    SpatialElement d;
    d = impl.getModelElement();
    // Missing model or paper graphics are replaced by NO_OP so the items always exist.
    setModel(d == null ? SpatialElement.NO_OP : d);
    d = impl.getPaperElement();
    setPaper(d == null ? SpatialElement.NO_OP : d);
    this.layouts = new LinkedList<SpatialItem>();
    // The same active layout is checked against all four lists.
    addLayouts(DocumentModel.Kind.Layout, impl.getLayouts(),
        impl.getActiveLayout());
    addLayouts(DocumentModel.Kind.Paper, impl.getPaperLayouts(),
        impl.getActiveLayout());
    addLayouts(DocumentModel.Kind.VPort, impl.getViewports(),
        impl.getActiveLayout());
    addLayouts(DocumentModel.Kind.View, impl.getViews(),
        impl.getActiveLayout());
  }

  @Override
  public SpatialItem getFirst() {
    return model;
  }

  @Override
  public SpatialItem getSecond() {
    return paper;
  }

  @Override
  public Collection<SpatialItem> getChildren() {
    // Callers get a read-only view of the list.
    return Collections.unmodifiableCollection(layouts);
  }

  @Override
  public SpatialItem getLast() {
    // Null if no layout source matched the active one.
    return active;
  }

  public static Bounds3D evaluate(
    final SpatialElement d,
    final ModelContext context, final Transform frame,
    final DbRecord active,
    final Iterables<LoadOption> options) {

    final Bounds3DBuilder result = new Bounds3DBuilder();
    final int baseCount = d.measure(context, result,
        frame, active, options);
    // The retry only happens when ray start points were left out and made a difference; it adds
    // into the same result.
    if (! options.contains(LoadOption.IncludeRayStartPoints)
        && ! result.isValid() && baseCount > 0) {
      // nothing valid found although items were counted: retry including ray start points
      d.measure(context, result,
          frame, active,
          options.with(LoadOption.IncludeRayStartPoints));
    }

    return result;
  }
}
