/*
 * Holds an edge law item: a curve plus a start and end parameter, read and written in one fixed
 * order. The curve is its one attribute and the two parameters form its description; it has no
 * sub-nodes, and it compares and hashes by all three fields.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

public class EdgeLawComponent extends LawComponent {
    private AbstractCurve curve;
    private double startParameter;
    private double endParameter;

    @Override
    public String getTypeName(int version) {
        // LawComponent.writeLawComponent writes this name ahead of the body, and readLawComponent
        // matches it against its "EDGE" factory key.
        return "EDGE";
    }

    @Override
    public void read(AcisTokenInput input) throws AcisException {
        // The curve comes first, then the start parameter, then the end parameter; write must
        // keep this order.
        curve = AbstractCurve.readCurve(input);
        startParameter = input.readDouble();
        endParameter = input.readDouble();
    }

    @Override
    public void write(AcisWriter output) throws AcisException {
        AbstractCurve.writeCurve(output, curve);
        output.writeDouble(startParameter);
        output.writeDouble(endParameter);
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
        // The curve is reported here rather than in describe, which lists only the two parameters.
        return Collections.singleton(Described.of("Edge", curve));
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes() {
        return DescribableNode.NO_REFERENCES;
    }

    @Override
    public AttributeList describe(int version) {
        return new AttributeList(getClass(), "<edge-law-data>")
                .addAttribute("Start Parameter", startParameter)
                .addAttribute("End Parameter", endParameter);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EdgeLawComponent)) {
            return false;
        }

        EdgeLawComponent that = (EdgeLawComponent) o;
        // Parameters are compared with DoubleUtil.areEqual, and hashCode applies DoubleUtil.hash
        // to the same fields so equal objects keep equal hashes.
        return DoubleUtil.areEqual(that.startParameter, startParameter) && DoubleUtil.areEqual(that.endParameter, endParameter) && Objects.equals(curve, that.curve);
    }

    @Override
    public int hashCode() {
        return Objects.hash(curve, DoubleUtil.hash(startParameter), DoubleUtil.hash(endParameter));
    }
}
