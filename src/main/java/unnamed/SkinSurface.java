/*
 * Reads and writes a skin sub-surface in a fixed token order: three option flags (from
 * SKIN_OPTIONS_VERSION), the counted skin curves, the counted path curves (from
 * PATH_CURVES_VERSION), and last the common sub-surface data handled by the superclass. writeBody
 * mirrors readBody step for step, so a written record reads back field for field. Skin curves are
 * exposed through getSubIndexes and path curves through getAttributes. describe lists only the
 * option flags.
 */
package unnamed;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.BooleanTag;

import de.torrino.acis.BooleanFormat;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * This class holds the data for a skin sub-surface:
 *
 * <pre>
 * if (version &gt;= SKIN_OPTIONS_VERSION) {
 *   skin 2P1 surface flag;
 *   use arc length flag;
 *   perpendicular option flag;
 * }
 * number of skin curves;
 * skin curves;
 * if (version &gt;= PATH_CURVES_VERSION) {
 *   number of path curves;
 *   path curves;
 * }
 * common sub-surface data;
 * </pre>
 */
public class SkinSurface extends SubSurface {
    /**
     * Tag pairs handed to the token reader and writer to parse and print the arc-length and
     * perpendicular flags. The first option flag uses the plain FALSE_TRUE format instead.
     */
    private static final BooleanFormat ARC_LENGTH_KEY = new BooleanTag("ISO", "ARC");
    private static final BooleanFormat PERPENDICULAR_KEY = new BooleanTag("SKIN", "PERPENDICULAR");

    private List<ParamCurve> skinCurves;
    private boolean skin2P1;
    private boolean useArcLength;
    private boolean perpendicularOption;
    /**
     * Null until a stream at PATH_CURVES_VERSION or later is read. writeBody, getAttributes,
     * equals and hashCode all tolerate the null.
     */
    private List<SubPrimitive> pathCurves;


    /**
     * Reports CURRENT_VERSION whatever version the input stream carries.
     */
    @Override
    public int getVersion(AcisTokenInput input) {
        return CURRENT_VERSION;
    }

    @Override
    protected boolean hasExtraFlag() {
        return true;
    }

    @Override
    public String getTypeName(int version) {
        return "skin_spl_sur";
    }

    @Override
    protected void readBody(AcisTokenInput input) throws AcisException {
        // Below SKIN_OPTIONS_VERSION nothing is read here, so the three flags keep their current
        // values, which are false on a new object.
        if(input.getVersion() >= SKIN_OPTIONS_VERSION) {
            this.skin2P1 = input.readBoolean(BooleanFormat.FALSE_TRUE);
            this.useArcLength = input.readBoolean(ARC_LENGTH_KEY);
            this.perpendicularOption = input.readBoolean(PERPENDICULAR_KEY);
        }
        // The count comes first and drives the loop. A count of zero leaves an empty list, not
        // null.
        int count = input.readInt();
        this.skinCurves = new ArrayList<ParamCurve>();
        for(int i = 0; i < count; i++) {
            ParamCurve curve = new ParamCurve();
            curve.read(input);
            this.skinCurves.add(curve);
        }

        // Below PATH_CURVES_VERSION pathCurves stays null, so getCurves falls back to EMPTY_CURVES
        // and writeBody writes no path curves.
        if(input.getVersion() >= PATH_CURVES_VERSION) {
            count = input.readInt();
            this.pathCurves = new ArrayList<SubPrimitive>();
            for(int i = 0; i < count; i++) {
                this.pathCurves.add(SubPrimitive.readSubCurve(input));
            }
        }

        // The superclass data is read after the skin-specific fields, matching the layout above.
        // Swapping the order would misalign every later token.
        super.readBody(input);
    }

    @Override
    protected void writeBody(AcisWriter output) throws AcisException {
        if(output.getVersion() >= SKIN_OPTIONS_VERSION) {
            output.writeBoolean(BooleanFormat.FALSE_TRUE, this.skin2P1);
            output.writeBoolean(ARC_LENGTH_KEY, this.useArcLength);
            output.writeBoolean(PERPENDICULAR_KEY, this.perpendicularOption);
        }
        output.writeInt(this.skinCurves.size());
        for (ParamCurve curve : this.skinCurves) {
            curve.write(output);
        }

        if(output.getVersion() >= PATH_CURVES_VERSION) {
            // A surface never read with path curves writes a count of zero here.
            final List<SubPrimitive> curves = this.pathCurves == null ? List.of() : this.pathCurves;
            output.writeInt(curves.size());
            for (SubPrimitive curve : curves) {
                SubPrimitive.writeSubCurve(output, curve);
            }
        }

        super.writeBody(output);
    }

    @Override
    public Collection<Described<CurveBearing>> getAttributes() {
        // Each path curve is labelled by its list index, starting at "Path Curve #0", and cast to
        // CurveBearing for the result.
        if(this.pathCurves == null) return CurveBearing.EMPTY_CURVES;
        final Collection<Described<CurveBearing>> result = new ArrayList<>(this.pathCurves.size());
        for (int i = 0; i < this.pathCurves.size(); i++) {
            result.add(Described.of("Path Curve #" + i, (CurveBearing) this.pathCurves.get(i)));
        }
        return result;
    }

    @Override
    public Collection<Described<DescribableNode>> getSubIndexes() {
        // Skin curves are appended to the collection returned by the superclass and numbered from
        // zero as "Skin Curve 0", "Skin Curve 1" and so on.
        final Collection<Described<DescribableNode>> result = super.getSubIndexes();
        int i = 0;
        for (ParamCurve curve : this.skinCurves) {
            result.add(Described.of("Skin Curve %d".formatted(i++), curve));
        }
        return result;
    }

    @Override
    public AttributeList describe(int version) {
        final AttributeList result = super.describe(version);
        // The flags are listed only for versions whose stream carries them.
        if(version >= SKIN_OPTIONS_VERSION) {
            result.addAttribute("Skin 2P1 Surface", this.skin2P1);
            result.addAttribute("Use Arc Length", this.useArcLength);
            result.addAttribute("Perpendicular Option", this.perpendicularOption);
        }
        return result;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SkinSurface)) return false;
        if (!super.equals(o)) return false;
        SkinSurface that = (SkinSurface) o;
        return skin2P1 == that.skin2P1
                && useArcLength == that.useArcLength
                && perpendicularOption == that.perpendicularOption
                && Objects.equals(skinCurves, that.skinCurves)
                && Objects.equals(pathCurves, that.pathCurves);
    }

    public int hashCode() {
        return Objects.hash(super.hashCode(), skin2P1, useArcLength, perpendicularOption, skinCurves, pathCurves);
    }

}
