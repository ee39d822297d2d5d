/*
 * Reads and writes a lofted spline surface record in a fixed token order. The order is a
 * count-prefixed list of knot/curve entries, a section count, u and v ranges, four closure and
 * periodicity flags and a degree, then the parent body. readBody and writeBody mirror each other
 * token for token, so a field added to one must go in the same position in the other. Two version
 * checks shape the stream: the extra degree exists only at 216.0 or later, and each entry swaps
 * its knot/curve order at version 21500. getSubIndexes exposes one node per entry after the
 * parent's nodes.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisUtil;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisVersion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class LoftSurface extends SubSurface {
    public final int baseVersion = AcisUtil.encodeVersion(212, 0);
    /**
     * getVersion returns this constant whatever the input stream holds.
     */
    public final static int typeId = AcisUtil.encodeVersion(212, 1);
    /**
     * Threshold for the extraDegree token, checked identically in readBody and writeBody.
     */
    private final int extVersion = AcisUtil.encodeVersion(216, 0);

    /**
     * Filled only by readBody; writeBody, getSubIndexes and equals dereference it, so an instance
     * needs a prior read.
     */
    private List<KnotCurveEntry> curves;
    private int sectionCount;
    private de.torrino.acis.Interval uRange;
    private de.torrino.acis.Interval vRange;
    private boolean uClosed, vClosed;
    private boolean uPeriodic, vPeriodic;
    private int degree;
    /**
     * Stays 0 when an older stream is read, because the token is absent below extVersion.
     */
    private int extraDegree;

    @Override
    public String getTypeName(int version) {
        return "loft_spl_sur";
    }

    @Override
    public int getVersion(AcisTokenInput in) {
        return typeId;
    }


    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    protected void readBody(AcisTokenInput in) throws AcisException {
        // The count prefixes the entries; zero or a negative count leaves the list empty because
        // the loop never runs.
        int count = in.readInt();
        curves = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            curves.add(new KnotCurveEntry(in));
        }

        sectionCount = in.readInt();
        uRange = new de.torrino.acis.Interval(in);
        vRange = new de.torrino.acis.Interval(in);

        uClosed = in.readBoolean(BooleanFormat.FT);
        vClosed = in.readBoolean(BooleanFormat.FT);
        uPeriodic = in.readBoolean(BooleanFormat.FT);
        vPeriodic = in.readBoolean(BooleanFormat.FT);
        degree = in.readInt();
        if (in.getVersion() >= extVersion) {
            extraDegree = in.readInt();
        }
        // The parent's fields follow this class's fields in the stream, so this call must come
        // last.
        super.readBody(in);
    }

    @Override
    protected void writeBody(AcisWriter out) throws AcisException {
        // The size is written first so readBody can rebuild exactly that many entries.
        out.write(curves.size());
        for (KnotCurveEntry curve : curves) {
            curve.write(out);
        }
        out.write(sectionCount);
        out.write(uRange);
        out.write(vRange);

        out.write(BooleanFormat.FT, uClosed);
        out.write(BooleanFormat.FT, vClosed);
        out.write(BooleanFormat.FT, uPeriodic);
        out.write(BooleanFormat.FT, vPeriodic);

        out.write(degree);
        if (out.getVersion() >= extVersion) {
            out.write(extraDegree);
        }

        super.writeBody(out);
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
        return CurveBearing.EMPTY_CURVES;
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes() {
        // Appends to the collection the parent returns, so curve nodes follow the parent's nodes,
        // labelled from "Curve 0" upward.
        Collection<Described<DescribableNode>> desc = super.getSubIndexes();
        int index = 0;
        for (KnotCurveEntry curve : curves) {
            desc.add(Described.of(String.format("Curve %d", index++), curve));
        }
        return desc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LoftSurface)) return false;
        if (!super.equals(o)) return false;
        LoftSurface that = (LoftSurface) o;
        return baseVersion == that.baseVersion &&
                extVersion == that.extVersion &&
                sectionCount == that.sectionCount &&
                uClosed == that.uClosed &&
                vClosed == that.vClosed &&
                uPeriodic == that.uPeriodic &&
                vPeriodic == that.vPeriodic &&
                degree == that.degree &&
                extraDegree == that.extraDegree &&
                Objects.equals(curves, that.curves) &&
                Objects.equals(uRange, that.uRange) &&
                Objects.equals(vRange, that.vRange);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), baseVersion, extVersion, curves, sectionCount, uRange, vRange, uClosed, vClosed, uPeriodic, vPeriodic, degree, extraDegree);
    }

    /**
     * Pairs a parameter curve with a double knot value and serialises both in a version-dependent
     * order.
     */
    public static class KnotCurveEntry implements AcisVersion, DescribableNode {
        private ParamCurve curve = new ParamCurve();
        private double knot;

        KnotCurveEntry(AcisTokenInput in) throws AcisException {
            read(in);
        }

        @Override
        public void read(AcisTokenInput in) throws AcisException {
            // At version 21500 or later the knot precedes the curve; below that it follows the
            // curve, and write mirrors this choice exactly.
            if (in.getVersion() >= 21500) {
                knot = in.readDouble();
                curve.read(in);
            } else {
                curve.read(in);
                knot = in.readDouble();
            }
        }

        @Override
        public void write(AcisWriter out) throws AcisException {
            if (out.getVersion() >= 21500) {
                out.write(knot);
                curve.write(out);
            } else {
                curve.write(out);
                out.write(knot);
            }
        }

        @Override
        public Collection<Described<CurveBearing>> getAttributes() {
            return CurveBearing.EMPTY_CURVES;
        }

        @Override
        public Collection<Described<DescribableNode>> getSubIndexes() {
            return Collections.singleton(Described.of("Curve", curve));
        }

        @Override
        public AttributeList describe(int version) {
            // Only the knot is listed here; the curve is reached through getSubIndexes instead.
            return new AttributeList(this.getClass(), "<curve-with-knot>")
                    .addAttribute("Knot", knot);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof KnotCurveEntry)) return false;
            KnotCurveEntry that = (KnotCurveEntry) o;
            // Double.compare treats NaN as equal to itself and separates 0.0 from -0.0, unlike ==.
            return Double.compare(knot, that.knot) == 0 &&
                    Objects.equals(curve, that.curve);
        }

        @Override
        public int hashCode() {
            return Objects.hash(curve, knot);
        }
    }
}
