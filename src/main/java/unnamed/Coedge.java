/*
 * Coedge entity: an oriented use of an Edge with next, previous and optional partner coedges, an
 * owning loop or wire, and an optional parameter curve. readFields and writeFields share one fixed
 * field order. The reversed flag is stored as an int before BOOLEAN_FORMAT_SINCE, and an extra int
 * exists only from EXTRA_FIELD_SINCE. The reversed flag swaps the edge's vertices and flips its
 * curve, so the start/end getters and the curve follow the coedge's own direction. Edge and
 * surface mapping delegate to the edge after applying this coedge's attribute colour.
 */
package unnamed;

import de.torrino.acis.EntityBinder;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.acis.BooleanFormat;

import de.torrino.ac.database.AciColor;
import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;

public class Coedge extends PatternableEntity implements LinkedEntity<Coedge> {

    /**
     * Next coedge in loop
     */
    private Coedge next;

    /**
     * Previous coedge in loop
     */
    private Coedge previous;

    /**
     * Partner coedge, or {@code null}
     */
    private Coedge partner;

    /**
     * Underlying {@link Edge}
     */
    private Edge edge;

    /**
     * {@code true} if the edge curve is reversed relative to this coedge
     */
    private boolean reversed;

    /**
     * Loop or Wire the coedges belongs to
     */
    private Entity loop;

    /**
     * Unknown field
     */
    private int extra;

    /**
     * Parameter curve element
     */
    private PCurveElement parameterCurve;


    // ######################################################################
    // Instance Methods
    // ######################################################################

    public Coedge(AcisDocument document) {
        super(document);
    }

    /**
     * Reads the fields of this coedge from the given input.
     *
     * @param input input to read from
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void readFields(AcisTokenInput input) throws AcisException {
        super.readFields(input);

        // Three coedge references are read in the order next, previous, partner, matching
        // writeFields.
        input.forEachOfType(Coedge.class, s -> {
            next = s;
        });
        input.forEachOfType(Coedge.class, s -> {
            previous = s;
        });
        input.forEachOfType(Coedge.class, s -> {
            partner = s;
        });

        input.forEachOfType(Edge.class, x -> {
            edge = x;
        });
        if (input.getVersion() < BOOLEAN_FORMAT_SINCE) {
            // Older versions store an int: any positive value means reversed, zero or negative
            // means forward; writing emits 1 or 0.
            reversed = input.readInt() > 0;
        } else {
            reversed = input.readBoolean(BooleanFormat.FORWARD_REVERSED);
        }
        // Bound through the untyped EntityBinder, so the owner's type isn't checked here; the
        // field is declared as Entity to hold either a loop or a wire.
        input.bindTo((EntityBinder) x -> {
            loop = x;
        });
        // Absent before EXTRA_FIELD_SINCE, in which case extra keeps its default of 0.
        if (input.getVersion() >= EXTRA_FIELD_SINCE) {
            extra = input.readInt();
        }
        input.forEachOfType(PCurveElement.class, x -> {
            parameterCurve = x;
        });
    }

    @Override
    protected void writeFields(AcisWriter output) throws AcisException {
        super.writeFields(output);

        output.writeEntity(next);
        output.writeEntity(previous);
        output.writeEntity(partner);

        output.writeEntity(edge);
        if (output.version() < BOOLEAN_FORMAT_SINCE) {
            output.writeInt(reversed ? 1 : 0);
        } else {
            output.writeBoolean(BooleanFormat.FORWARD_REVERSED, reversed);
        }
        output.writeEntity(loop);
        if (output.version() >= EXTRA_FIELD_SINCE) {
            output.writeInt(extra);
        }
        output.writeEntity(parameterCurve);
    }

    @Override
    public AttributeList describe(int version) {
        AttributeList w = super.describe(version);

        w.addReference("Next Coedge", next, AttributeEntry.Direction.Next);
        w.addReference("Previous Coedge", previous, AttributeEntry.Direction.Previous);
        w.addReference("Partner Coedge", partner, AttributeEntry.Direction.Partner);

        w.addReference("Edge", edge, AttributeEntry.Direction.Down);
        w.addAttribute("Direction Reversed?", reversed);

        w.addReference("Parent Loop or Wire", loop, AttributeEntry.Direction.Up);

        // Shown only for versions that actually store it.
        if (version >= EXTRA_FIELD_SINCE) {
            w.addAttribute("Unknown int", extra);
        }

        w.addReference("Parameter Curve", parameterCurve, AttributeEntry.Direction.Down);

        return w;
    }

    public Coedge getNextCoedge() {
        return next;
    }

    public Edge getEdge() {
        return edge;
    }

    public boolean isReversed() {
        return reversed;
    }

    public Entity getLoop() {
        return loop;
    }

    public PCurveElement getParameterCurve() {
        return parameterCurve;
    }

    public CurveBase<?, ?, ?, PlanePoint, Vector2> evaluateParameterCurve(Surface surface) {
        // Returns null when there is no parameter curve or it doesn't contain the surface; past
        // these checks edge must be non-null.
        if (parameterCurve == null) return null;
        if (!parameterCurve.containsPoint(surface)) return null;

        // The edge's interval is taken in this coedge's direction: reversed coedges get
        // Edge.getParameterInterval(true), which is the cached interval reversed.
        RealInterval u = edge.getParameterInterval(isReversed());
        return parameterCurve.getCurveOnSurface(u);
    }

    public Curve3D<?, ?, ?, Point3, Vector3D> getCoedgeCurve() {
        // The edge first orients its curve by its own reversed flag, then reverses it once more if
        // this coedge is reversed, so two reversals cancel out.
        return edge.getCurveGeometryOriented(reversed);
    }

    public Vertex getStartVertex() {
        // For a reversed coedge the edge's end vertex is its start: an edge from A to B used
        // reversed gives start B, end A.
        return reversed ? edge.getEndVertex() : edge.getStartVertex();
    }

    public Vertex getEndVertex() {
        return reversed ? edge.getStartVertex() : edge.getEndVertex();
    }

    /**
     * Assumes the edge, the vertex and its point are all set; a null anywhere throws
     * NullPointerException.
     */
    public PointEntity getStartPoint() {
        return getStartVertex().getPoint();
    }

    public PointEntity getEndPoint() {
        return getEndVertex().getPoint();
    }

    public Point3 getStartPosition() {
        return getStartPoint().getPosition();
    }

    public Point3 getEndPosition() {
        return getEndPoint().getPosition();
    }

    @Override
    public Coedge getNext() {
        return next;
    }

    @Override
    public void mapEdge(EntityGraphBuilder e, AciColor currentColor, AciColor surfaceColor) {
        edge.mapEdge(e, mapAttribute(currentColor, surfaceColor), surfaceColor);
    }

    @Override
    public void mapSurface(Sink q, AciColor currentColor, AciColor surfaceColor) {
        // Reversed coedges wrap the sink in a DelegatingSink before the edge maps into it; forward
        // ones pass it unchanged.
        edge.mapSurface(reversed ? new DelegatingSink(q) : q, mapAttribute(currentColor, surfaceColor), surfaceColor);
    }

    @Override
    public String tagFor(int version) {
        return "coedge";
    }

    @Override
    public void accept(AcisEntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Collection<Entity> getChildren() {
        Collection<Entity> collection = super.getChildren();

        // Only the edge and parameter curve count as children; next, previous, partner and the
        // owning loop aren't added, so child traversal never goes sideways or back up.
        if (edge != null) collection.add(edge);
        if (parameterCurve != null) collection.add(parameterCurve);

        return collection;
    }
}
