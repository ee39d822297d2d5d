package unnamed;

/**
 * Subclasses supply four parameter matrices, and each get...Value method evaluates the curve at
 * one of them.
 */
abstract class AbstractBSpline<P extends Point2, MP extends KnotVector> extends BaseCurve<P, MP>
{
    protected AbstractBSpline(
            BasisFactory<P, MP, ?, ?, ?> basis,
            double start, double end,
            PointList4<MP> knots)
    {
        super(basis, start, end, knots);
    }

    /**
     * Evaluates this curve with the given parameter matrix.
     *
     * @param L the evaluation parameters
     * @return a curve factory
     */
    public abstract CurveFactory<P, MP> evaluateAt(SymmetricMatrix L);

    public CurveFactory<P, MP> getStartValue()
    {
        return evaluateAt(getStartParam());
    }

    public abstract SymmetricMatrix getStartParam();

    public CurveFactory<P, MP> getSecondValue()
    {
        return evaluateAt(getSecondParam());
    }

    public abstract SymmetricMatrix getSecondParam();

    public CurveFactory<P, MP> getThirdValue()
    {
        return evaluateAt(getThirdParam());
    }

    public abstract SymmetricMatrix getThirdParam();

    public CurveFactory<P, MP> getEndValue()
    {
        return evaluateAt(getEndParam());
    }

    public abstract SymmetricMatrix getEndParam();


    /**
     * The Curve overrides map onto these: getDerivative to the start value, getSecondDerivative to
     * the second, getIntegral to the third and getBounds to the end value.
     */
    @Override
    public Curve getBounds()
    {
        return getEndValue();
    }

    @Override
    public Curve getIntegral()
    {
        return getThirdValue();
    }

    @Override
    public Curve getSecondDerivative()
    {
        return getSecondValue();
    }

    @Override
    public Curve getDerivative()
    {
        return getStartValue();
    }
}
