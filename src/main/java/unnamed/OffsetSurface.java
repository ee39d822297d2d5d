/*
 * Reads and writes an offset spline surface. The stream holds a nested base surface read through
 * Surface.readSurface, the offset distance and, only before APPROXIMATION_VERSION, explicit u and
 * v intervals. A reversed flag follows, then a nested chain of version-gated flags and the
 * approximation data. writeBody mirrors readBody field for field, including each boolean's token
 * format. getAttributes exposes the base surface, and describe lists the same fields under the
 * same version conditions.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Objects;

public class OffsetSurface extends SubSurface {
    /**
     * Gates flag1, not the reflected flag; the reflected flag is gated by REFLECTED_VERSION.
     */
    private final static int VERSION_REFLECT = AcisUtil.encodeVersion(215, 0);
    private final static int VERSION_FLAG2 = AcisUtil.encodeVersion(216, 0);
    /**
     * Read and written whole through the static Surface helpers, so the nested surface's tokens
     * sit inline within this record.
     */
    private Surface surface;
    private double offsetDistance;
    private boolean reversed;
    private boolean reflected;
    private boolean flag1;
    private boolean flag2;


    @Override
    public int getVersion(AcisTokenInput in) {
        return CURRENT_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    public String getTypeName(int version) {
        return "off_spl_sur";
    }

    @Override
    protected void readBody(AcisTokenInput in) throws AcisException {
        surface = Surface.readSurface(in);
        offsetDistance = in.readDouble();
        if (in.getVersion() < APPROXIMATION_VERSION) {
            // Four doubles in the order u start, u end, v start, v end, which writeBody reproduces
            // below.
            uInterval = new de.torrino.acis.Interval(in.readDouble(), in.readDouble());
            vInterval = new de.torrino.acis.Interval(in.readDouble(), in.readDouble());
        }
        // reversed and reflected use the FALSE_TRUE format while flag1 and flag2 use FT; each
        // field must keep the same format on both sides.
        reversed = in.readBoolean(BooleanFormat.FALSE_TRUE);
        // Everything after reversed sits inside this check, so the flags and the approximation
        // data are read only when the stream reaches REFLECTED_VERSION.
        if (in.getVersion() >= REFLECTED_VERSION) {
            reflected = in.readBoolean(BooleanFormat.FALSE_TRUE);
            if (in.getVersion() >= VERSION_REFLECT) {
                flag1 = in.readBoolean(BooleanFormat.FT);
                if (in.getVersion() >= VERSION_FLAG2) {
                    flag2 = in.readBoolean(BooleanFormat.FT);
                }
            }
            // Because this check sits inside the REFLECTED_VERSION block, approximation data is
            // never read for a stream below that version.
            if (in.getVersion() >= APPROXIMATION_VERSION) {
                this.readApproximation(in);
            }
        }
    }

    @Override
    protected void writeBody(AcisWriter out) throws AcisException {
        Surface.writeSurface(out, surface);
        out.write(offsetDistance);
        // For older versions uInterval and vInterval must be set, normally by the matching branch
        // of readBody.
        if (out.getVersion() < APPROXIMATION_VERSION) {
            out.write(uInterval.getStart());
            out.write(uInterval.getEnd());
            out.write(vInterval.getStart());
            out.write(vInterval.getEnd());
        }
        out.write(BooleanFormat.FALSE_TRUE, reversed);
        if (out.getVersion() >= REFLECTED_VERSION) {
            out.write(BooleanFormat.FALSE_TRUE, reflected);
            if (out.getVersion() >= VERSION_REFLECT) {
                out.write(BooleanFormat.FT, flag1);
                if (out.getVersion() >= VERSION_FLAG2) {
                    out.write(BooleanFormat.FT, flag2);
                }
            }
            if (out.getVersion() >= APPROXIMATION_VERSION) {
                this.writeApproximation(out);
            }
        }
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
        Collection<Described<CurveBearing>> list = new LinkedList<>();
        list.add(Described.of("Original Surface", surface));
        return list;
    }

    @Override
    public AttributeList describe(int version) {
        return super.describe(version)
                .addAttribute("Offset Distance", offsetDistance)
                .addAttributeIf(version < APPROXIMATION_VERSION, "U Crossing", uInterval, "V Crossing", vInterval)
                .addAttribute("Direction Reversed", reversed)
                .addAttributeIf(version >= REFLECTED_VERSION, "Reflected", reflected)
                .addAttributeIf(version >= VERSION_REFLECT, "Flag 1", flag1)
                .addAttributeIf(version >= VERSION_FLAG2, "Flag 2", flag2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OffsetSurface)) return false;
        if (!super.equals(o)) return false;
        OffsetSurface that = (OffsetSurface) o;
        // The distance is compared with approxEquals, so tiny floating-point differences do not
        // break equality.
        return DoubleUtil.approxEquals(that.offsetDistance, offsetDistance) &&
                reversed == that.reversed &&
                reflected == that.reflected &&
                flag1 == that.flag1 &&
                flag2 == that.flag2 &&
                Objects.equals(surface, that.surface);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), surface, DoubleUtil.hash(offsetDistance), reversed, reflected, flag1, flag2);
    }
}
