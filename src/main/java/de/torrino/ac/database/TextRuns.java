package de.torrino.ac.database;

import java.util.Collection;

import de.torrino.ac.fonts.FontListener;
import unnamed.Sink3D;
import unnamed.Transform;

/**
 * Class bringing a {@link ProtoText} fragment list, but also the original
 * text itself, and a link to the {@link ProtoTextConverter} that generated
 * the text.
 */
public class TextRuns {
  private final ProtoTextConverter owner;
  private final String text;
  private final ProtoText[] fragments;

  public TextRuns(ProtoTextConverter source, String text, FontListener fontListener) {
    this.owner = source;
    this.text = text;
    // Fragments are built eagerly here; the text is kept as passed, not derived from the source.
    this.fragments = source.toProtoTexts(fontListener);
  }

  /**
   * An empty instance: text is empty and fragments null, which every accessor checks for.
   */
  private TextRuns(ProtoTextConverter owner) {
    this.owner = owner;
    this.text = "";
    this.fragments = null;
  }

  static TextRuns of(ProtoTextConverter owner) {
    return new TextRuns(owner);
  }

  public boolean hasFragments() {
    return fragments != null && fragments.length > 0;
  }

  public String getText() {
    return text;
  }

  /**
   * Null for an empty instance, unlike hasFragments, which just returns false.
   */
  public ProtoText[] getFragments() {
    return fragments;
  }

  public Transform getExtents() {
    return fragments == null ? Transform.EMPTY : owner.toGeometry(fragments);
  }

  public Collection<ProtoTextConverter.PathEntry> getLinks() {
    if (fragments == null) {
      // An empty instance gives null, not an empty collection.
      return null;
    }
    return owner.toPathEntries(fragments);
  }

  /**
   * Draws the text, applying a transformation.
   *
   * @param sink      the target
   * @param transform the transform to apply
   *
   */
  public void drawTo(Sink3D sink, Transform transform) {
    if (fragments == null) {
      // Empty
      return;
    }
    // The extents are combined with the transform once and applied to every segment.
    final Transform tempTransform = transform.combine(getExtents());
    for (ProtoText segment : fragments) {
      segment.draw(sink, tempTransform, ProtoText.DEFAULT_OPTIONS);
    }
  }
}
