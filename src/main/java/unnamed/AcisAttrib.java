/*
 * Base class for ACIS attribute entities that form a doubly linked chain attached to an owning
 * entity. readFields fills the next, previous and owner references from the token input in that
 * order, and writeFields writes them in the same order, so the two methods must stay in step.
 * describe exposes the same three links with navigation directions. accept narrows the general
 * entity visitor to AcisAttribVisitor and hands it to the abstract acceptVisitor that subclasses
 * implement.
 */
package unnamed;

import de.torrino.acis.EntityBinder;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

public abstract class AcisAttrib extends Entity implements LinkedEntity<AcisAttrib> {

    private Entity owner;
    private AcisAttrib previous;
    private AcisAttrib next;

    public AcisAttrib(AcisDocument source) {
        super(source);
    }

    /**
     * Gets the next attribute in the attribute chain.
     *
     * @return the next attribute in the chain
     */
    public AcisAttrib getChainNext() {
        return next;
    }

    public AcisAttrib getNextAttribute() {
        return getChainNext();
    }

    @Override
    public String tagFor(int currentSatVersion) {
        return "attrib";
    }

    @Override
    protected void readFields(AcisTokenInput s) throws AcisException {
        super.readFields(s);
        // The token order next, previous, owner matches writeFields; swapping two of these lines
        // would bind the links to the wrong fields after a write and read round trip.
        s.forEachOfType(AcisAttrib.class, next -> this.next = next);
        s.forEachOfType(AcisAttrib.class, prev -> this.previous = prev);
        s.bindTo((EntityBinder) owner -> this.owner = owner);
    }

    @Override
    protected void writeFields(AcisWriter s) throws AcisException {
        super.writeFields(s);
        s.writeReference(next);
        s.writeReference(previous);
        s.writeReference(owner);
    }

    @Override
    public AttributeList describe(int version) {
        final AttributeList out = super.describe(version);
        out.addReference("Owner", owner, AttributeEntry.Direction.Up);
        out.addReference("Next Attribute in Chain", next, AttributeEntry.Direction.Next);
        out.addReference("Previous Attribute in Chain", previous, AttributeEntry.Direction.Previous);
        return out;
    }

    @Override
    public void accept(AcisEntityVisitor visitor) {
        // The cast throws ClassCastException when the visitor passed in does not also implement
        // AcisAttribVisitor.
        this.acceptVisitor((AcisAttribVisitor) visitor);
    }

    public abstract void acceptVisitor(AcisAttribVisitor visitor);

    @Override
    public AcisAttrib getNext() {
        return getNextAttribute();
    }
}
