/*
 * Wraps a SubSurface under the "spline" type and adds a v-direction reversal flag from
 * SPLINE_REVERSED_VERSION onward. read and write handle the flag first, then the sub-surface
 * through SubSurface's static helpers, then the superclass data, in that fixed order. evaluate and
 * getSurfaces both pass through to the wrapped sub-surface, which is the only child exposed.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

/**
 * This class wraps a sub surface and adds some more properties.
 */
public class WrappedSplineSurface extends Surface {
    private boolean vDirectionReversed;
    private SubSurface subSurface;

    @Override
    public String getTypeName(int version) {
        return "spline";
    }

    @Override
    public void read(AcisTokenInput input) throws AcisException {
        // Below SPLINE_REVERSED_VERSION nothing is read, and the flag keeps its current value,
        // which is false on a new object.
        if (input.getVersion() >= SPLINE_REVERSED_VERSION) {
            this.vDirectionReversed = input.readBoolean(BooleanFormat.FORWARD_REVERSED);
        }
        // The sub-surface comes before the superclass data. write keeps the same order so that the
        // two stay symmetric.
        this.subSurface = SubSurface.readSubSurface(input);
        super.read(input);
    }

    @Override
    public void write(AcisWriter output) throws AcisException {
        if (output.getVersion() >= SPLINE_REVERSED_VERSION) {
            output.writeBoolean(BooleanFormat.FORWARD_REVERSED, this.vDirectionReversed);
        }
        SubSurface.writeSubSurface(output, this.subSurface);
        super.write(output);
    }

    public SubSurface getSubSurface() {
        return this.subSurface;
    }

    @Override
    public AttributeList describe(final int version) {
        final AttributeList result = super.describe(version);
        if (version >= SPLINE_REVERSED_VERSION) {
            result.addAttribute("V Direction Reversed?", this.vDirectionReversed);
        }
        return result;
    }

    @Override
    public Collection<Described<CurveBearing>> getCurves() {
        return EMPTY_CURVES;
    }

    @Override
    public Collection<Described<DescribableNode>> getSurfaces() {
        // The sub-surface is the single child listed, labelled "Sub Surface".
        return Collections.singleton(
                Described.of("Sub Surface", this.subSurface)
        );
    }

    @Override
    public ParametricSurface<?, ?, ?> evaluate(RealInterval u, RealInterval v) {
        // The requested ranges are clipped to this surface's own u and v intervals before the
        // sub-surface evaluates them.
        return this.subSurface.evaluate(
                u.limitTo(this.getUInterval()),
                v.limitTo(this.getVInterval())
        );
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WrappedSplineSurface)) return false;
        if (!super.equals(o)) return false;
        WrappedSplineSurface that = (WrappedSplineSurface) o;
        return vDirectionReversed == that.vDirectionReversed
                && Objects.equals(subSurface, that.subSurface);
    }

    /**
     * Unlike equals, this ignores the reversal flag and compares only the superclass domain and
     * the sub-surface.
     */
    public boolean hasSameDomain(Surface other) {
        if (this == other) return true;
        if (!(other instanceof WrappedSplineSurface)) return false;
        if (!super.hasSameDomain(other)) return false;
        WrappedSplineSurface that = (WrappedSplineSurface) other;
        return Objects.equals(subSurface, that.subSurface);
    }

    public int hashCode() {
        return Objects.hash(super.hashCode(), vDirectionReversed, subSurface);
    }

}
