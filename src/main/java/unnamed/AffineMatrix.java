/*
 * Represents a 2x2 linear transform with no translation column, so getM02 and getM12 report zero
 * and hasTranslation is false. Points and vectors map the same way: x' = m00*x + m01*y and y' =
 * m10*x + m11*y. concat(X) yields this*X, so X is applied first, and preConcat(X) yields X*this.
 * The Affine2D overloads hand off to the other operand's opposite method and fall back on
 * inherited defaults when that returns null. The entries are set only in constructors;
 * transformInPlace changes its argument instead.
 */
package unnamed;

import java.util.Locale;

public final class AffineMatrix extends AbstractTransform {

    /**
     * Row-major entries: the first digit is the row and the second the column.
     */
    private double m00;
    private double m01;
    private double m10;
    private double m11;

    /**
     * Starts as the identity; m01 and m10 keep Java's default of zero.
     */
    public AffineMatrix() {
        m00=1d;
        m11=1d;
    }

    /**
     * Copies only the linear part of aff, so any translation in aff is dropped, and null is
     * treated as IDENTITY.
     */
    public AffineMatrix(Affine2D aff) {
        if (aff==null) aff=IDENTITY;
        m00=aff.getM00();
        m01=aff.getM01();
        m10=aff.getM10();
        m11=aff.getM11();
    }

    public AffineMatrix(double m00, double m01, double m10, double m11) {
        this.m00=m00;
        this.m01=m01;
        this.m10=m10;
        this.m11=m11;
    }

    @Override
    public double getM00() { return m00; }

    @Override
    public double getM01() { return m01; }

    @Override
    public double getM02() { return 0d; }

    @Override
    public double getM10() { return m10; }

    @Override
    public double getM11() { return m11; }

    @Override
    public double getM12() { return 0d; }

    @Override
    public Vector2 transform(Vector2 vector) {
        double x=vector.getX();
        double y=vector.getY();
        return new Vector2Impl(m00*x+m01*y,m10*x+m11*y);
    }

    @Override
    public PlanePoint transform(PlanePoint point) {
        // Points are not shifted because there is no translation, so this matches the vector
        // overload.
        double x=point.getX();
        double y=point.getY();
        return new PlanePointImpl(m00*x+m01*y,m10*x+m11*y);
    }

    @Override
    public MutableVector2 transform(MutableVector2 other) {
        return new MutableVector2(m00*other.x+m01*other.y,m10*other.x+m11*other.y);
    }

    @Override
    public void transformInPlace(MutableVector2 direction) {
        // Both coordinates go into locals before writing back, since ny must use the original x.
        double nx=m00*direction.x+m01*direction.y;
        double ny=m10*direction.x+m11*direction.y;
        direction.x=nx;
        direction.y=ny;
    }

    @Override
    public void transformInPlace(MutablePoint point) {
        double nx=m00*point.x+m01*point.y;
        double ny=m10*point.x+m11*point.y;
        point.x=nx;
        point.y=ny;
    }

    @Override
    public AffineTransform2 multiply(AffineTransform2 aff) {
        // Computes this*aff in homogeneous form, so aff's translation is mapped by this. For
        // example, this={{2,0},{0,2}} with aff translation (1,3) gives (2,6). A null aff yields a
        // copy of this.
        if (aff!=null) {
            double o00=aff.getM00();
            double o10=aff.getM10();
            double o01=aff.getM01();
            double o11=aff.getM11();
            double o02=aff.getM02();
            double o12=aff.getM12();
            return new AffineTransform2(m00*o00+m01*o10,m00*o01+m01*o11,m00*o02+m01*o12,m10*o00+m11*o10,m10*o01+m11*o11,m10*o02+m11*o12);
        }
        return new AffineTransform2(this);
    }
    
    public AffineMatrix multiply(AffineMatrix matrix) {
        double o00=matrix.getM00();
        double o10=matrix.getM10();
        double o01=matrix.getM01();
        double o11=matrix.getM11();
        return new AffineMatrix(m00*o00+m01*o10,m00*o01+m01*o11,m10*o00+m11*o10,m10*o01+m11*o11);
    }

    @Override
    public Affine2D concat(Affine2D aff) {
        // Null or identity leaves this unchanged. Otherwise aff.preConcat(this) computes this*aff
        // from aff's side, letting aff's class choose a specialised formula. A null result there
        // falls back to defaultConcat.
        if (aff!=null && !aff.isIdentity()) {
            Affine2D res=aff.preConcat(this);
            if (res!=null) return res;
            return defaultConcat(aff);
        }
        return this;
    }

    @Override
    public Affine2D preConcat(Affine2D aff) {
        if (aff.isIdentity()) return this;
        // Mirror of concat: aff.concat(this) computes aff*this, and defaultPreConcat handles a
        // null result.
        Affine2D res=aff.concat(this);
        if (res!=null) return res;
        return defaultPreConcat(aff);
    }

    @Override
    public Affine2D concat(double m00, double m01, double m10, double m11) {
        // Each result entry is a row of this times a column of N.
        return Affine2D.of(this.m00*m00+this.m01*m10,this.m00*m01+this.m01*m11,
            this.m10*m00+this.m11*m10,this.m10*m01+this.m11*m11);
    }

    @Override
    public Affine2D concat(double m00, double m01, double m02, double m10, double m11, double m12) {
        // N's third column is carried only through the linear part of this, since this has no
        // translation of its own to add.
        return Affine2D.of(this.m00*m00+this.m01*m10,this.m00*m01+this.m01*m11,this.m00*m02+this.m01*m12,
                this.m10*m00+this.m11*m10,this.m10*m01+this.m11*m11,this.m10*m02+this.m11*m12);
    }

    @Override
    public Affine2D preConcat(double n00, double n01, double n10, double n11) {
        return Affine2D.of(n00*this.m00+n01*this.m10,n00*this.m01+n01*this.m11,
            n10*this.m00+n11*this.m10,n10*this.m01+n11*this.m11);
    }

    @Override
    public Affine2D preConcat(double n00, double n01, double n02, double n10, double n11, double n12) {
        // In N*this, N's translation n02 and n12 passes through unchanged because this has no
        // translation column.
        return Affine2D.of(n00*this.m00+n01*this.m10,n00*this.m01+n01*this.m11,n02,
                n10*this.m00+n11*this.m10,n10*this.m01+n11*this.m11, n12);
    }

    @Override
    public Affine2D concat(Translation2D aff) {
        double x=aff.getTx();
        double y=aff.getTy();
        // For this*T, the offset is mapped by this: the rotation {{0,-1},{1,0}} with T=(1,0) gives
        // translation (0,1).
        return Affine2D.of(m00,m01,m00*x+m01*y,
                m10,m11,m10*x+m11*y);
    }

    @Override
    public Affine2D preConcat(Translation2D aff) {
        // For T*this, the linear part is kept and T's offsets become the translation.
        return Affine2D.of(m00,m01,aff.getTx(),
            m10,m11,aff.getTy());
    }

    @Override
    public Affine2D concat(Scale2D aff) {
        double x=aff.getScaleX();
        double y=aff.getScaleY();
        // Scaling on the right scales the columns, column 0 by x and column 1 by y.
        return Affine2D.of(
                m00*x,m01*y,m10*x,m11*y);
    }

    @Override
    public Affine2D preConcat(Scale2D aff) {
        double x=aff.getScaleX();
        double y=aff.getScaleY();
        // Scaling on the left scales the rows instead.
        return Affine2D.of(
                x*m00, x*m01, y*m10, y*m11);
    }

    @Override
    public Affine2D concat(ScaleTranslation2D aff) {
        double sx=aff.getScaleX();
        double sy=aff.getScaleY();
        double tx=aff.getTranslateX();
        double ty=aff.getTranslateY();
        return Affine2D.of(
            m00*sx,m01*sy,m00*tx+m01*ty,
            m10*sx,m11*sy,m10*tx+m11*ty);
    }

    @Override
    public Affine2D preConcat(ScaleTranslation2D aff) {
        double sx=aff.getScaleX();
        double sy=aff.getScaleY();
        double tx=aff.getTranslateX();
        double ty=aff.getTranslateY();
        return Affine2D.of(
                sx*m00, sx*m01, tx,
                sy*m10, sy*m11, ty);
    }

    @Override
    public Affine2D concat(AffineMatrix aff) {
        return concat(aff.getM00(),aff.getM01(),aff.getM10(),aff.getM11());
    }

    @Override
    public Affine2D preConcat(AffineMatrix aff) {
        return preConcat(aff.getM00(),aff.getM01(),aff.getM10(),aff.getM11());
    }

    @Override
    public double determinant() {
        // inverse relies on this value and rejects a result of zero.
        return m00*m11-m01*m10;
    }

    @Override
    public Affine2D inverse() {
        double det=determinant();
        // Only an exact zero is rejected. For example, {{2,0},{0,4}} has det 8 and inverse
        // {{0.5,0},{0,0.25}}.
        if (det==0d) return null;
        double inv=1d/det;
        return new AffineMatrix(m11*inv, -m01*inv, -m10*inv, m00*inv);
    }
    
    public AffineMatrix transpose() {
        // Swaps the off-diagonal entries; for a pure rotation this equals the inverse.
        return new AffineMatrix(m00, m10, m01, m11);
    }

    @Override
    public boolean hasTranslation() {
        return false;
    }

    @Override
    public String toString() {
        // Locale.US fixes the decimal point whatever the default locale is, and %f prints six
        // decimals.
        return String.format(Locale.US,"{{%f,%f},{%f,%f}}",m00,m01,m10,m11);
    }

    @Override
    public boolean isIdentity() {
        // Uses exact comparisons, so entries off by rounding error do not count as identity.
        return (m00==1d && m01==0d && m10==0d && m11==1d);
    }
    
    /**
     * Create an AffineMatrix from two coord2d vectors, giving the first column
     * of a transformation matrix and the second column.
     * @param a first vector
     * @param b second vector 
     * @return matrix
     */
    public static AffineMatrix fromVectors(Coord2D a, Coord2D b) {
        // Transforming (1,0) therefore returns a, and transforming (0,1) returns b.
        return new AffineMatrix(a.getX(),b.getX(),a.getY(),b.getY());
    }

    @Override
    public Affine2D copy() {
        return new AffineImpl(new AffineMatrix(this),false);
    }

    @Override
    public Object copyObject() {
        return copy();
    }

}
