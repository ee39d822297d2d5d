package unnamed;

/**
 * One edge of a face boundary, mapped both ways: its curve in model space and its curve in the
 * surface's parameter space, with the index of its coedge in the loop.
 */
public final class MapCurveProvider {
    private final Curve3D<?, ?, ?, ?, ?> modelCurve;
    /**
     * May be null; fixture writing skips edges without a parameter curve.
     */
    private final CurveBase<?, ?, ?, PlanePoint, Vector2> parameterCurve;
    /**
     * Written as the curve number of the edge in loop mapping fixtures.
     */
    private final int index;

    /**
     * Private, so create is the only way to make one.
     */
    private MapCurveProvider(Curve3D<?, ?, ?, ?, ?> modelCurve, CurveBase<?, ?, ?, PlanePoint, Vector2> parameterCurve, int index) {
        this.modelCurve = modelCurve;
        this.parameterCurve = parameterCurve;
        this.index = index;
    }

    /**
     * Returns the mapping of the model space curve to the parameter space curve.
     *
     * @param modelCurve the curve in model space
     * @param parameterCurve the curve in the surface's parameter space
     * @param index the index of the coedge in its loop
     */
    public static MapCurveProvider create(Curve3D<?, ?, ?, ?, ?> modelCurve, CurveBase<?, ?, ?, PlanePoint, Vector2> parameterCurve, int index) {
        return new MapCurveProvider(modelCurve, parameterCurve, index);
    }

    /** Returns the curve in model space. */
    public Curve3D<?, ?, ?, ?, ?> getModelCurve() {
        return modelCurve;
    }

    /** Returns the curve in the surface's parameter space. */
    public CurveBase<?, ?, ?, PlanePoint, Vector2> getParameterCurve() {
        return parameterCurve;
    }

    /** Returns the index of the coedge in its loop. */
    public int getIndex() {
        return index;
    }

    @Override
    public String toString() {
        // Shows the index first so edges of one loop can be told apart in logs.
        return "MapCurveProvider(" + index + ": " + modelCurve + " -> " + parameterCurve + ")";
    }
}
