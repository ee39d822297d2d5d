/*
 * Reads and writes a net spline surface. The record holds v-direction marked curves, u-direction
 * curves and a u-by-v grid of corner parameter pairs. From VERSION_212_0 on, a parameter array, an
 * integer and one normal per corner follow; from LAW_VERSION on, four laws follow; the inherited
 * approximation data ends the record. writeBody emits the same sequence, taking the grid
 * dimensions from the current list sizes, so the lists and the corners grid must stay consistent.
 * getSubIndexes exposes curves, corners and any laws present for browsing, while describe adds the
 * raw parameter array and integer.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public class NetSurface extends SubSurface {
    /**
     * Read and written before uCurves; its size is the second dimension of corners.
     */
    private List<MarkedKnotCurve> vCurves;
    private List<KnotCurve> uCurves;
    /**
     * Indexed [u][v]: one row per u curve, each holding one Corner per v curve, filled with
     * parameters first and normals in a later pass.
     */
    private Corner[][] corners;
    /**
     * Holds 2 * min(uSize, vSize) doubles; for 3 u curves and 5 v curves that is 6.
     */
    private double[] unknownParams;
    private int unknownValue;
    private Law law1, law2, law3, law4;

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
        return "net_spl_sur";
    }

    @Override
    protected void readBody(AcisTokenInput in) throws AcisException {
        int vSize = in.readInt();
        vCurves = new ArrayList<>();
        for (int i = 0; i < vSize; i++) {
            MarkedKnotCurve curve = new MarkedKnotCurve();
            curve.read(in);
            vCurves.add(curve);
        }
        // Taking the size from the list turns a negative count into 0, so the later array
        // allocations never get a negative length.
        vSize = vCurves.size();
        int uSize = in.readInt();
        uCurves = new ArrayList<>();
        for (int i = 0; i < uSize; i++) {
            KnotCurve curve = new KnotCurve();
            curve.read(in);
            uCurves.add(curve);
        }
        uSize = uCurves.size();
        corners = new Corner[uSize][];
        for (int uIndex = 0; uIndex < uSize; uIndex++) {
            corners[uIndex] = new Corner[vSize];
            for (int vIndex = 0; vIndex < vSize; vIndex++) {
                // Java evaluates arguments left to right, so the first double read becomes sParam
                // and the second tParam.
                corners[uIndex][vIndex] = new Corner(in.readDouble(), in.readDouble());
            }
        }

        if (in.getVersion() >= VERSION_212_0) {
            // Example: uSize 4 and vSize 2 give min 2, so 4 doubles are read.
            int paramCount = 2 * Math.min(uSize, vSize);
            unknownParams = new double[paramCount];
            for (int i = 0; i < paramCount; i++) {
                unknownParams[i] = in.readDouble();
            }
            unknownValue = in.readInt();

            // Normals form a separate block after the integer, in the same u-major order as the
            // parameter pairs, so each lands on the matching corner.
            for (int uIndex = 0; uIndex < uSize; uIndex++) {
                for (int vIndex = 0; vIndex < vSize; vIndex++) {
                    corners[uIndex][vIndex].normal = in.readVector();
                }
            }
        }

        if (in.getVersion() >= LAW_VERSION) {
            law1 = new Law(in);
            law2 = new Law(in);
            law3 = new Law(in);
            law4 = new Law(in);
        }

        // Calls the inherited readApproximation directly rather than the parent's readBody.
        super.readApproximation(in);
    }

    @Override
    protected void writeBody(AcisWriter out) throws AcisException {
        // Sizes come from the lists, so corners must have at least uSize rows of vSize entries or
        // the loops below fail.
        int uSize = uCurves.size();
        int vSize = vCurves.size();

        out.write(vSize);
        for (MarkedKnotCurve curve : vCurves) {
            curve.write(out);
        }
        out.write(uSize);
        for (KnotCurve curve : uCurves) {
            curve.write(out);
        }
        for (int uIndex = 0; uIndex < uSize; uIndex++) {
            for (int vIndex = 0; vIndex < vSize; vIndex++) {
                Corner cr = corners[uIndex][vIndex];
                out.write(cr.sParam);
                out.write(cr.tParam);
            }
        }
        if (out.getVersion() >= VERSION_212_0) {
            // The read side expects exactly 2 * min(uSize, vSize) values here, so the array length
            // must match the current lists.
            out.write(unknownParams);
            out.write(unknownValue);
            for (int uIndex = 0; uIndex < uSize; uIndex++) {
                for (int vIndex = 0; vIndex < vSize; vIndex++) {
                    out.write(corners[uIndex][vIndex].normal);
                }
            }
        }
        if (out.getVersion() >= LAW_VERSION) {
            // All four laws must be non-null for writes at LAW_VERSION or later, which holds after
            // reading a stream of that version.
            law1.write(out);
            law2.write(out);
            law3.write(out);
            law4.write(out);
        }

        super.writeApproximation(out);
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
        // Returns a new empty list on each call rather than a shared constant.
        return new LinkedList<>();
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes() {
        Collection<Described<DescribableNode>> list = super.getSubIndexes();
        int index = 0;
        for (KnotCurve curve : uCurves) {
            // Curve labels start at 1 through the pre-increment, while corner labels below start
            // at 0.
            list.add(Described.of(String.format("Curve in U Direction %d", ++index), curve));
        }
        index = 0;
        for (MarkedKnotCurve curve : vCurves) {
            list.add(Described.of(String.format("Curve in V Direction %d", ++index), curve));
        }
        for (int uIndex = 0; uIndex < corners.length; uIndex++) {
            for (int vIndex = 0; vIndex < corners[uIndex].length; vIndex++) {
                list.add(Described.of(String.format("Corner %d %d", uIndex, vIndex), corners[uIndex][vIndex]));
            }
        }
        // Laws are only read at LAW_VERSION or later, so these null checks skip them for older
        // streams.
        if (law1 != null) list.add(Described.of("Law 1", law1));
        if (law2 != null) list.add(Described.of("Law 2", law2));
        if (law3 != null) list.add(Described.of("Law 3", law3));
        if (law4 != null) list.add(Described.of("Law 4", law4));
        return list;
    }

    @Override
    public AttributeList describe(int version) {
        AttributeList list = super.describe(version);
        if (version >= VERSION_212_0) {
            list.addAttribute("Unknown Parameters", Arrays.toString(unknownParams));
            list.addAttribute("Unknown", unknownValue);
        }
        return list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof NetSurface)) return false;
        if (!super.equals(o)) return false;
        NetSurface that = (NetSurface) o;
        return unknownValue == that.unknownValue &&
                Objects.equals(vCurves, that.vCurves) &&
                Objects.equals(uCurves, that.uCurves) &&
                Arrays.deepEquals(corners, that.corners) &&
                Arrays.equals(unknownParams, that.unknownParams) &&
                Objects.equals(law1, that.law1) &&
                Objects.equals(law2, that.law2) &&
                Objects.equals(law3, that.law3) &&
                Objects.equals(law4, that.law4);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(super.hashCode(), vCurves, uCurves, unknownValue, law1, law2, law3, law4);
        // The arrays are hashed with deepHashCode and hashCode to agree with deepEquals and equals
        // in equals; Objects.hash alone would hash the arrays by identity.
        result = 31 * result + Arrays.deepHashCode(corners);
        result = 31 * result + Arrays.hashCode(unknownParams);
        return result;
    }


    /**
     * s and t are fixed at construction, while normal is set afterwards by readBody's second pass
     * and stays null for streams older than VERSION_212_0.
     */
    public static class Corner implements DescribableNode {
        private final double sParam;
        private final double tParam;
        private Vector3D normal;

        public Corner(double sParam, double tParam) {
            this.sParam = sParam;
            this.tParam = tParam;
        }

        @Override
        public Collection<Described<CurveBearing>> getAttributes() {
            return CurveBearing.EMPTY_CURVES;
        }

        @Override
        public Collection<Described<DescribableNode>> getSubIndexes() {
            return DescribableNode.NO_REFERENCES;
        }

        @Override
        public AttributeList describe(int version) {
            return new AttributeList(this.getClass(), "<corner-data>")
                    .addAttribute("S Parameter", sParam)
                    .addAttribute("T parameter", tParam)
                    .addAttribute("Normal", normal);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Corner)) return false;
            Corner that = (Corner) o;
            return Double.compare(sParam, that.sParam) == 0 &&
                    Double.compare(tParam, that.tParam) == 0 &&
                    Objects.equals(normal, that.normal);
        }

        @Override
        public int hashCode() {
            return Objects.hash(sParam, tParam, normal);
        }

    }
}
