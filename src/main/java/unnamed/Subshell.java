/*
 * Entity in a tree of subshells: each one links to its parent, its next sibling and its first
 * child subshell, plus its first face and, in newer formats, its first wire. readFields and
 * writeFields handle these links in one fixed order. describe lists them with up, next and down
 * directions, and getChildren collects the child, face and wire chains. Edge and surface mapping
 * resolve this entity's color once and pass it down to the three downward links. getNext exposes
 * the sibling link, so subshells can be walked as a LinkedEntity chain.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;

public class Subshell extends PatternableEntity implements LinkedEntity<Subshell> {
  private Subshell parent, next, firstChild;
  private Face face;
  private Wire wire;

  public Subshell(AcisDocument document) {
    super(document);
  }

  @Override
  protected void readFields(AcisTokenInput in) throws AcisException {
    super.readFields(in);
    // References are read in the order parent, next, first child, face, wire; writeFields must
    // keep the same order or records will not read back.
    in.forEachOfType(Subshell.class, s -> parent = s);
    in.forEachOfType(Subshell.class, s -> next = s);
    in.forEachOfType(Subshell.class, s -> firstChild = s);
    in.forEachOfType(Face.class, s -> face = s);
    // Formats older than WIRE_VERSION carry no wire reference, so the field is cleared instead of
    // keeping a value from an earlier read.
    if (in.getVersion() >= WIRE_VERSION) in.forEachOfType(Wire.class, s -> wire = s);
    else wire = null;
  }

  @Override
  protected void writeFields(AcisWriter out) throws AcisException {
    super.writeFields(out);
    out.write(parent);
    out.write(next);
    out.write(firstChild);
    out.write(face);
    if (out.getVersion() >= WIRE_VERSION) out.write(wire);
  }

  @Override
  public AttributeList describe(int version) {
    final AttributeList list = super.describe(version);
    list.addReference("Parent Subshell", parent, AttributeEntry.Direction.Up);
    list.addReference("Next Subshell", next, AttributeEntry.Direction.Next);
    list.addReference("First Child Subshell", firstChild, AttributeEntry.Direction.Down);
    list.addReference("First Face", face, AttributeEntry.Direction.Down);
    if (version >= WIRE_VERSION) list.addReference("First Wire", wire, AttributeEntry.Direction.Down);
    return list;
  }

  public Subshell getNextSubshell() {
    return next;
  }

  public Subshell getFirstChild() {
    return firstChild;
  }

  public Face getFace() {
    return face;
  }

  public Wire getWire() {
    return wire;
  }

  public Subshell getSibling() {
    return getNextSubshell();
  }

  @Override
  public void mapEdge(EntityGraphBuilder mapper, AciColor currentColor, AciColor defaultColor) {
    // The resolved color is passed on as the current color for the first child, the face and the
    // wire.
    final AciColor color = mapAttribute(currentColor, defaultColor);

    mapEdge(getFirstChild(), mapper, color, defaultColor);
    mapEdge(getFace(), mapper, color, defaultColor);
    mapEdge(getWire(), mapper, color, defaultColor);
  }

  @Override
  public void mapSurface(Sink sink, AciColor currentColor, AciColor defaultColor) {
    final AciColor color = mapAttribute(currentColor, defaultColor);

    mapSurface(firstChild, sink, color, defaultColor);
    mapSurface(face, sink, color, defaultColor);
    mapSurface(wire, sink, color, defaultColor);
  }

  @Override
  public String tagFor(int version) {
    return "subshell";
  }

  @Override
  public void accept(AcisEntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public Collection<Entity> getChildren() {
    // The parent is left out because it points up the tree; each chain starting at firstChild,
    // face and wire is added.
    final Collection<Entity> children = super.getChildren();
    LinkedEntity.forEachInChain(firstChild, children::add);
    LinkedEntity.forEachInChain(face, children::add);
    LinkedEntity.forEachInChain(wire, children::add);
    return children;
  }

  @Override
  public Subshell getNext() {
    return getSibling();
  }

}
