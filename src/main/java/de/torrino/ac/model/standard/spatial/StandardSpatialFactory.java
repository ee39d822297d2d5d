/*
 * Maps each SpatialFactory request to a concrete spatial element class, mostly by one constructor
 * call that passes the arguments through. The methods that combine several pieces,
 * createProtoLine, createStaticWideDrawLines and the private combineTexts, build groups from a
 * ProtoLine's handle shapes or filter texts. They reuse createTransformed and createText, so their
 * results are built from the same factory methods. The class has no fields.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.ImageRef;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;
import de.torrino.ac.database.ProtoText;
import de.torrino.ac.database.ProtoLine;
import de.torrino.drawing.model.ModelContext;

import java.awt.Shape;
import java.util.Collection;

import unnamed.ChainableBiPredicate;
import unnamed.Lists;
import unnamed.MultiResImage;
import unnamed.Pair;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * Standard implementation of {@link SpatialFactory}.
 *
 */
public class StandardSpatialFactory
  implements SpatialFactory {

  @Override
  public SpatialElementGroup createTransformed(final Transform f, final int count) {
    return new TransformGroup(f, count);
  }

  @Override
  public SpatialElementGroup createInverted(final Transform f, final int count) {
    // The inverted variant is a VisibilityFilter, not a TransformGroup.
    return new VisibilityFilter(f, count);
  }

  @Override
  public SpatialElementGroup createNamed(final String name, final String key,
                                     final Transform f, final int count) {
    return new LabeledSpatial(name, key, f, count);
  }

  @Override
  public SpatialElementGroup createByName(final String key) {
    return new NamedReference(key);
  }

  @Override
  public IndexedElement createByIndex(final int idx) {
    return new IndexedReference(idx);
  }

  @Override
  public SpatialElement createElement(final Point3 location, final Vector3D normal, final boolean isDim) {
    return new RayNode(location, normal, isDim);
  }

  @Override
  public SpatialElement createWithScale(final ProtoLine p, final double scaleFactor,
                                                          final boolean styleDims,
                                                          final boolean parentKnown) {
    // Hands this factory to the cache together with the line and its flags.
    return new ShapeCache(this, p, scaleFactor, styleDims, parentKnown);
  }

  /**
   * Wraps each text shape in a ShapeEntity with the screen flag set; two or more go into one
   * TransformGroup sized to their count, otherwise the element at index 0 is wrapped and returned
   * alone.
   */
  private static SpatialElement combineTexts(
      final Collection<TransformedShape<?>> texts) {
    if (texts.size() > 1) {
      final TransformGroup compound = new TransformGroup(texts.size());
      for (final TransformedShape txt : texts) {
        compound.add(new ShapeEntity(txt, true));
      }
      return compound;
    } else {
      return new ShapeEntity(Lists.get(texts, 0), true);
    }
  }

  @Override
  public SpatialElement createStaticWideDrawLines(final ProtoLine p,
                                                                    final boolean isAci) {
    // Of the two collections, second is always used and first only when it is not null.
    final Pair<Collection<TransformedShape<?>>> twTexts = p.getFilterValues();
    if (twTexts != null) {
      final SpatialElement front = combineTexts(twTexts.second);
      if (twTexts.first != null) {
        final SpatialElement back = combineTexts(twTexts.first);
        // The back texts are passed as the normal element and the front texts as the alternative,
        // the same argument order as createPair(back, front, isAci).
        return new FillModeSwitch(back, front, isAci);
      } else {
        return front;
      }
    } else {
      // A null filter pair marks a 3D protoline, which this method does not handle.
      throw new IllegalStateException("createStaticWideDrawLines called for 3D protoline!");
    }
  }

  @Override
  public SpatialElement createProtoLine(final ProtoLine p) {
    final ElementGroup eg = new ElementGroup(p);
    final TransformedShape[] lines = p.getHandles();
    // Without handles the element group is returned alone, with no wrapping group.
    if (lines == null) {
      return eg;
    } else {
      // The group is sized for the element group plus one entry per handle and keeps the identity
      // frame.
      final SpatialElementGroup t = createTransformed(
          Transform.IDENTITY, 1 + lines.length);
      t.add(eg);
      for (final TransformedShape line : lines) {
        final SpatialElement l = createText(line, true);
        // Each handle shape gets the BY_BLOCK line type.
        l.setLineType(LineTypeRef.BY_BLOCK);
        t.add(l);
      }
      return t;
    }
  }

  @Override
  public SpatialElement createCollection(final Collection<? extends Point3> p,
                                                           final boolean fill) {
    return new ElementGroup(p, fill);
  }

  @Override
  public SpatialElement createShape(final Shape clip,
                                                      final boolean screenBound,
                                                      final boolean always) {
    return new ShapeEntity(clip, screenBound, always);
  }

  @Override
  public SpatialElement createText(final TransformedShape<?> txt,
                                                     final boolean screenBound) {
    return new ShapeEntity(txt, screenBound);
  }

  @Override
  public SpatialElement createFromInfo(final ProtoText info) {
    return new TextShape(info, this);
  }

  @Override
  public SpatialElement createClipped(final ImageRef frame,
                                                                           final SpatialElement content,
                                                                           final Shape clip,
                                                                           final int strategy,
                                                                           final boolean inWc) {
    return new ImageNode(frame, content, clip, strategy, inWc);
  }

  @Override
  public SpatialElement createMasked(final MultiResImage frame,
                                                            final SpatialElement content,
                                                            final int strategy) {
    return new ImageNode(frame, content, strategy);
  }

  @Override
  public SpatialElement createFill(final Shape clip) {
    // A fill is an ImageNode with no image and no content, only the clip shape, strategy 0xFF and
    // the world-coordinate flag set to true.
    return new ImageNode(null, null, clip, 0xFF, true);
  }

  @Override
  public ViewportSpatial createLabel(final String label,
                                    final SpatialElement content,
                                    final DbRecord d,
                                    final Painter ll) {
    return new Viewport(label, content, d, ll);
  }

  @Override
  public SpatialElement createPair(final SpatialElement norm, final SpatialElement alt,
                                                       final boolean matchIncoming) {
    // The same FillModeSwitch type that createStaticWideDrawLines uses for back and front texts.
    return new FillModeSwitch(norm, alt, matchIncoming);
  }

  @Override
  public SpatialElement createMapped(final ChainableBiPredicate<ModelContext, SpatialElement> mapFn,
                                                           final SpatialElement base,
                                                           final boolean matchModel) {
    return new ConditionalSpatial(mapFn, base, matchModel);
  }
}
