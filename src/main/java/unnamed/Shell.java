package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;

/**
 * ACIS shell.
 *
 */

public class Shell extends PatternableEntity implements LinkedEntity<Shell> {

    private Shell nextShell;
    private Subshell firstSubshell;
    private Face firstFace;
    private Wire firstWire;
    private Lump lump;

    public Shell(AcisDocument owner) {
        super(owner);
    }

    /**
     * Reads this entity's fields.
     *
     * @param input input
     * @throws AcisException on read errors
     */
    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        super.readFields(input);
        // The reference order is next shell, subshell, face, wire, lump, and writeFields must keep
        // the same order.
        input.forEachOfType(Shell.class, s -> nextShell = s);
        input.forEachOfType(Subshell.class, ss -> firstSubshell = ss);
        input.forEachOfType(Face.class, s -> firstFace = s);
        // Wire references exist only from WIRE_VERSION on; older input has no slot for them, so the
        // field is cleared.
        if (input.getVersion() >= WIRE_VERSION) {
            input.forEachOfType(Wire.class, s -> firstWire = s);
        } else {
            firstWire = null;
        }
        input.forEachOfType(Lump.class, l -> lump = l);
    }

    /**
     * Writes this entity's fields.
     *
     * @param output output
     * @throws AcisException on write errors
     */
    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);
        output.writeEntity(nextShell);
        output.writeEntity(firstSubshell);
        output.writeEntity(firstFace);
        // Omitting the wire for older versions keeps the output readable by a reader of that
        // version.
        if (output.getVersion() >= WIRE_VERSION) {
            output.writeEntity(firstWire);
        }
        output.writeEntity(lump);
    }

    /**
     * Describes this entity.
     *
     * @param acisVersion ACIS version
     * @return descriptor attribute list
     */
    @Override
    public AttributeList describe(int acisVersion) {
        AttributeList attributeList = super.describe(acisVersion);

        attributeList.addReference("Next Shell", nextShell, AttributeEntry.Direction.Next);
        attributeList.addReference("First Subshell", firstSubshell, AttributeEntry.Direction.Down);
        attributeList.addReference("First Face", firstFace, AttributeEntry.Direction.Down);
        if (acisVersion >= WIRE_VERSION) {
            attributeList.addReference("First Wire", firstWire, AttributeEntry.Direction.Down);
        }
        // The label text is shown to users as is.
        attributeList.addReference("Lunp", lump, AttributeEntry.Direction.Up);

        return attributeList;
    }

    /**
     * Getter for property nextShell.
     *
     * @return Value of property nextShell.
     */
    public Shell getNextShell() {
        return nextShell;
    }

    /**
     * Getter for property firstSubshell.
     *
     * @return Value of property firstSubshell.
     */
    public Subshell getFirstSubshell() {
        return firstSubshell;
    }

    /**
     * Getter for property firstFace.
     *
     * @return Value of property firstFace.
     */
    public Face getFirstFace() {
        return firstFace;
    }

    /**
     * Getter for property firstWire.
     *
     * @return Value of property firstWire.
     */
    public Wire getFirstWire() {
        return firstWire;
    }

    /**
     * Getter for property lump.
     *
     * @return Value of property lump.
     */
    public Lump getLump() {
        return lump;
    }

    public Shell next() {
        return getNextShell();
    }

    @Override
    public Collection<Entity> getChildren() {
        // The lump is the parent and the next shell a sibling, so only the three downward chains
        // are added as children.
        Collection<Entity> children = super.getChildren();

        LinkedEntity.forEachInChain(firstSubshell, (Subshell subshell) -> children.add(subshell));
        LinkedEntity.forEachInChain(firstFace, (Face face) -> children.add(face));
        LinkedEntity.forEachInChain(firstWire, (Wire wire) -> children.add(wire));

        return children;
    }

    @Override
    public void mapEdge(EntityGraphBuilder edge, AciColor attribute, AciColor topLevelAttribute) {
        // The resolved attribute is passed down so faces, subshells and wires inherit this shell's
        // setting.
        AciColor ourAttribute = mapAttribute(attribute, topLevelAttribute);

        mapEdge(getFirstFace(), edge, ourAttribute, topLevelAttribute);
        mapEdge(getFirstSubshell(), edge, ourAttribute, topLevelAttribute);
        mapEdge(getFirstWire(), edge, ourAttribute, topLevelAttribute);
    }

    @Override
    public void mapSurface(Sink surface, AciColor attribute, AciColor topLevelAttribute) {
        AciColor ourAttribute = mapAttribute(attribute, topLevelAttribute);

        mapSurface(firstFace, surface, ourAttribute, topLevelAttribute);
        mapSurface(firstSubshell, surface, ourAttribute, topLevelAttribute);
        mapSurface(firstWire, surface, ourAttribute, topLevelAttribute);
    }

    @Override
    public String tagFor(int acisVersion) {
        return "shell";
    }

    @Override
    public void accept(AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Generic link to the next shell in the chain.
     *
     * @return next shell
     */
    @Override
    public Shell getNext() {
        return next();
    }
}
