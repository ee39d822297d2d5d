/*
 * Abstract curve whose accessors each get a triangular matrix from a subclass and pass it to the
 * abstract transform, which builds the resulting curve factory. The Curve overrides at the end
 * route through these accessors: getDerivative uses getValueMatrix, getSecondDerivative uses the
 * second-derivative matrix, getIntegral uses the third-derivative matrix and getBounds uses
 * getDerivativeMatrix.
 */
package unnamed;

abstract class AbstractBSpline<P extends Coord, MP extends HomogeneousPoint> extends BaseCurve<P, MP>
{
    protected AbstractBSpline(
            BasisFactory<P, MP, ?, ?, ?> basis,
            double start, double end,
            ListLike<MP> knots)
    {
        // Basis, parameter range and knots are held by BaseCurve; this class adds no state of its
        // own.
        super(basis, start, end, knots);
    }

    /**
     * Evaluates this curve with the given parameter matrix.
     *
     * @param L the evaluation parameters
     * @return a curve factory
     */
    public abstract CurveFactory<P, MP> transform(TriangularMatrix L);

    public CurveFactory<P, MP> getStartValue()
    {
        return transform(getValueMatrix());
    }

    public abstract TriangularMatrix getValueMatrix();

    public CurveFactory<P, MP> getSecondValue()
    {
        return transform(getSecondDerivativeMatrix());
    }

    public abstract TriangularMatrix getSecondDerivativeMatrix();

    public CurveFactory<P, MP> getThirdValue()
    {
        return transform(getThirdDerivativeMatrix());
    }

    public abstract TriangularMatrix getThirdDerivativeMatrix();

    public CurveFactory<P, MP> getEndValue()
    {
        return transform(getDerivativeMatrix());
    }

    public abstract TriangularMatrix getDerivativeMatrix();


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
