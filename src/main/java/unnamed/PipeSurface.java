/*
 * Extends the tube surface body with a spine curve and an origin interval, written after the
 * parent's fields. After those, APPROXIMATION_VERSION or later streams carry approximation data.
 * Streams from KNOT_PROFILE_VERSION up to that carry two knot profiles instead, and older streams
 * carry neither. writeBody follows the same order and branch.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Objects;

/**
 * Pipe spline surface: a cone surface (see TubeSurface) extended by a spine
 * curve and an origin interval.
 */
public class PipeSurface extends TubeSurface {
    private AbstractCurve spine;
    private de.torrino.acis.Interval origin;

    @Override
    public int getVersion(AcisTokenInput in) {
        return CURRENT_VERSION;
    }

    @Override
    public String getTypeName(int version) {
        return "pipe_spl_sur";
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    protected void readBody(AcisTokenInput in) throws AcisException {
        // The parent's tokens come first in the stream, so this call must precede the spine.
        super.readBody(in);
        spine = AbstractCurve.readCurve(in);
        origin = new de.torrino.acis.Interval(in);
        if (in.getVersion() >= APPROXIMATION_VERSION) {
            readApproximation(in);
        }
        else if (in.getVersion() >= KNOT_PROFILE_VERSION) {
            uKnotProfile = new KnotProfile(in);
            vKnotProfile = new KnotProfile(in);
        }
    }

    @Override
    protected void writeBody(AcisWriter out) throws AcisException {
        super.writeBody(out);
        AbstractCurve.writeCurve(out, spine);
        out.write(origin);
        if (out.getVersion() >= APPROXIMATION_VERSION) {
            writeApproximation(out);
        }
        else if (out.getVersion() >= KNOT_PROFILE_VERSION) {
            // Both profiles must be non-null here, which reading a stream in the same version
            // range ensures.
            uKnotProfile.write(out);
            vKnotProfile.write(out);
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PipeSurface)) return false;
        if (!super.equals(o)) return false;
        PipeSurface that = (PipeSurface) o;
        return Objects.equals(spine, that.spine) &&
                Objects.equals(origin, that.origin);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), spine, origin);
    }

}
