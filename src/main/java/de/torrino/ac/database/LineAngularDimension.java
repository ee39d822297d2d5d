package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextBinding;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.util.debug.Debug;

import unnamed.ParseContext;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3Impl;
import unnamed.ContextMap;
import unnamed.TrackingWriter;

/**
 * DWG entity type the DWG/DXF specification calls
 * "AcDb2LineAngularDimension".
 * <div class="ja">
 * AutoCAD は 「AcDb2LineAngularDimension」
 * と呼ぶEntityタイプです。
 * </div>
 * <p>
 */
public class LineAngularDimension extends DimensionBase<LineAngularDimension> {
    /**
     * The point where the first measurement line ends.
     * <div class="ja">
     * 最初の測定線の端。
     * </div>
     * <p>
     * @category group 13, 23, 33
     */
    private Point3 firstPoint = Point3.ORIGIN;

    /**
     * The point where the second measurement line ends.
     * <div class="ja">
     * 2番目の測定線の端。
     * </div>
     * <p>
     * @category group 14, 24, 34
     */
    private Point3 secondPoint = Point3.ORIGIN;

    /**
     * The point where the angle is to be measured.
     * <div class="ja">
     * 角度を測定するポイント。
     * </div>
     * <p>
     * @category group 15, 25, 35
     */
    private Point3 dimPoint = Point3.ORIGIN;

    /**
     * The tip of the angle. The elevation is {@link DimensionBase#elevation}.
     * <div class="ja">
     * 角度の先端。標高は {@link DimensionBase#elevation} にあります。
     * </div>
     * <p>
     * @category group 16, 26
     */
    private PlanePoint angle = PlanePoint.ORIGIN;

    /**
     * Creates the angle item.
     * <div class="ja">
     * 角度エンティティを作ります。
     * </div>
     * <p>
     * @param drawing
     *   <div lang="en">the drawing this entity belongs to</div>
     *   <div class="ja">このEntityが属する図面</div>
     */
    public LineAngularDimension(final Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(final CopyTarget<?> target, final DatabaseSession session) {
        super.copyFrom(target, session);
        final LineAngularDimension that = (LineAngularDimension) target;
        // Points are copied rather than shared, so later changes to the source do not reach this
        // entity.
        this.firstPoint = that.firstPoint.mutableCopy();
        this.secondPoint = that.secondPoint.mutableCopy();
        this.dimPoint = that.dimPoint.mutableCopy();
        // The tip uses resolve, not mutableCopy, like setAngle.
        this.angle = that.angle.resolve();
    }

    @Override
    protected LineAngularDimension createEmpty(final Drawing drawing) {
        return new LineAngularDimension(drawing);
    }

    /**
     * Creates an object of this type and lets the given entity reader read its data.
     * <div class="ja">
     * このタイプのオブジェクトを作成し、エンティティリーダーでデータを読み込みます。
     * </div>
     * <p>
     * @param er
     *   <div lang="en">the entity item reader.</div>
     *   <div class="ja">DXF読取りオブジェクト。</div>
     * @param context
     *   <div lang="en">the parsing context.</div>
     *   <div class="ja">DXF読み取りデバイス。</div>
     */
    LineAngularDimension(final EntityReader er, final ParseContext context) {
        this(er.getDrawing());
        er.copyRecordsTo(this, context);
    }

    /**
     * Sets the point where the first measurement line ends.
     * <div class="ja">
     * 最初の測定線が終わるポイントを設定します。
     * </div>
     * <p>
     * @param param
     *   <div lang="en">the point where the first measurement line ends.</div>
     *   <div class="ja">最初の測定線が終わるポイント。</div>
     */
    public void setFirstPoint(final Point3 param) {
        // The argument is copied, so the caller may reuse its point afterwards.
        this.firstPoint = param.mutableCopy();
    }

    /**
     * Sets the point where the second measurement line ends.
     * <div class="ja">
     * 2番目の測定線が終わるポイントを設定します。
     * </div>
     * <p>
     * @param param
     *   <div lang="en">the ending point.</div>
     *   <div class="ja">終点。</div>
     */
    public void setSecondPoint(final Point3 param) {
        this.secondPoint = param.mutableCopy();
    }

    /**
     * Sets the point where the angle is to be measured.
     * <div class="ja">
     * 角度が測定されるポイントを設定します。
     * </div>
     * <p>
     * @param param
     *   <div lang="en">the point where the angle is measured.</div>
     *   <div class="ja">角度が測定されるポイント。</div>
     */
    public void setDimPoint(final Point3 param) {
        this.dimPoint = param.mutableCopy();
    }

    /**
     * Sets the point where the text is to be placed.
     * <div class="ja">
     * テキストが配置されるポイントを設定します。
     * </div>
     * <p>
     * @param param
     *   <div lang="en">the text point.</div>
     *   <div class="ja">テキストリードポイント。</div>
     */
    public void setTextPoint(final Point3 param) {
        // The text point is stored by the base class, not in this class.
        setDefinitionPoint(param);
    }

    /**
     * Sets the tip of the angle. The elevation is {@link DimensionBase#elevation}.
     * <div class="ja">
     * 角度の先端を設定します。標高は {@link DimensionBase#elevation} にあります。
     * </div>
     * <p>
     * @param point
     *   <div lang="en">the tip of the angle.</div>
     *   <div class="ja">角度の先端。</div>
     */
    public void setAngle(final PlanePoint point) {
        angle = point.resolve();
    }

    @Override
    public DimensionType getDimensionType() {
        return DimensionType.Angular;
    }

    @Override
    public String getTypeName() {
        return "AcDb2LineAngularDimension";
    }

    @Override
    public void accept(final EntityVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext context) {
        switch (groupCode) {
            case 13:
            case 23:
            case 33:
                // Each group code sets one coordinate of the point: 13 is x, 23 is y and 33 is z,
                // and the other points follow the same pattern.
                firstPoint = AxisScaling.withCoordinate(firstPoint, groupCode, value);
                return true;
            case 14:
            case 24:
            case 34:
                secondPoint = AxisScaling.withCoordinate(secondPoint, groupCode, value);
                return true;
            case 15:
            case 25:
            case 35:
                dimPoint = AxisScaling.withCoordinate(dimPoint, groupCode, value);
                return true;
            case 16:
            case 26:
                angle = AxisScaling.withCoordinate(angle, groupCode, value);
                return true;
            // Group 36 is only compared with the general elevation and then passed on to the base
            // class; the tip keeps no z of its own.
            case 36:
                // Exact comparison of doubles, so even a tiny rounding difference logs the
                // message.
                if (value != elevation) {
                    Debug.warn("Elevation of angle tip differs from general elevation!");
                }
                break;
        }
        return super.readDouble(groupCode, value, context);
    }

    @Override
    public void writeDxf(final TrackingWriter writer) {
        super.writeDxf(writer);
        writeOptionalString(writer, "AcDb2LineAngularDimension");
        writer.writePoint3(13, firstPoint);
        writer.writePoint3(14, secondPoint);
        writer.writePoint3(15, dimPoint);
        // The tip is written with the general elevation as z, so a different z read in group 36 is
        // lost on writing.
        writer.writePoint3(16, new Point3Impl(angle.getX(), angle.getY(), elevation));
    }

    @Override
    public ContextMap<Scale, ContextBinding> getContextMap() {
        // The cast assumes the holder of a ContextKey always holds a ContextBinding.
        return getScaleContexts(ContextKey.class).map(ck -> (ContextBinding) ((ContextHolder) ck.value.getContext()).getDelegate());
    }
}
