/*
 * Holds a full 2D affine transform: a 2x2 linear part plus a translation column m02 and m12,
 * forming the top rows of a 3x3 matrix whose last row is 0 0 1. Points receive the translation but
 * vectors do not, and the Vector3 overload treats z as the homogeneous weight. multiply and concat
 * both compute this*other, so other is applied first. translate is the only method that changes
 * this object after construction.
 */
package unnamed;

import java.util.Objects;

public final class AffineTransform2 extends AbstractTransform {

    private double m00;
    private double m01;
    private double m02;
    private double m10;
    private double m11;
    private double m12;

    public AffineTransform2() {
        m00=1d;
        m11=1d;
    }

    public AffineTransform2(Affine2D fb) {
        if (fb==null) fb=IDENTITY;
        m00=fb.getM00();
        m01=fb.getM01();
        m02=fb.getM02();
        m10=fb.getM10();
        m11=fb.getM11();
        m12=fb.getM12();
    }

    public AffineTransform2(double m00, double m01, double m02, double m10, double m11, double m12) {
        this.m00=m00;
        this.m01=m01;
        this.m02=m02;
        this.m10=m10;
        this.m11=m11;
        this.m12=m12;
    }
    
    /**
     * Takes rows 0 and 1 and columns 0, 1 and 3, so the fourth column supplies the translation and
     * every z term is dropped. A null argument counts as identity.
     */
    public AffineTransform2(Transform t) {
        if (t==null) t=Transform.IDENTITY;
        m00=t.getM00();
        m01=t.getM01();
        m02=t.getM03();
        m10=t.getM10();
        m11=t.getM11();
        m12=t.getM13();
    }

    @Override
    public double getM00() {
        return m00;
    }

    @Override
    public double getM01() {
        return m01;
    }

    @Override
    public double getM02() {
        return m02;
    }

    @Override
    public double getM10() {
        return m10;
    }

    @Override
    public double getM11() {
        return m11;
    }

    @Override
    public double getM12() {
        return m12;
    }

    @Override
    public Vector2 transform(Vector2 vector) {
        double x=vector.getX();
        double y=vector.getY();
        // Directions ignore translation, so only the 2x2 part is applied.
        return new Vector2Impl(getM00()*x+getM01()*y,getM10()*x+getM11()*y);
    }

    @Override
    public PlanePoint transform(PlanePoint other) {
        double x=other.getX();
        double y=other.getY();
        // Points get the offset added: identity with m02=3 sends (1,1) to (4,1).
        return new PlanePointImpl(m00*x+m01*y+m02,m10*x+m11*y+m12);
    }

    @Override
    public Vector3 transform(Vector3 v) {
        double x=v.getX();
        double y=v.getY();
        double z=v.getZ();
        // z=1 gives point behaviour and z=0 gives vector behaviour; z is returned unchanged
        // because of the implied last row 0 0 1.
        double nx=m00*x+m01*y+m02*z;
        double ny=m10*x+m11*y+m12*z;
        return new Vector3(nx,ny,z);
    }

    @Override
    public MutableVector2 transform(MutableVector2 other) {
        return new MutableVector2(m00*other.x+m01*other.y,m10*other.x+m11*other.y);
    }

    @Override
    public void transformInPlace(MutableVector2 direction) {
        double nx=m00*direction.x+m01*direction.y;
        double ny=m10*direction.x+m11*direction.y;
        direction.x=nx;
        direction.y=ny;
    }

    @Override
    public void transformInPlace(MutablePoint point) {
        // Unlike the MutableVector2 version, translation is included here; the locals keep the
        // original x for the y computation.
        double nx=m00*point.x+m01*point.y+m02;
        double ny=m10*point.x+m11*point.y+m12;
        point.x=nx;
        point.y=ny;
    }

    @Override
    public AffineTransform2 multiply(AffineTransform2 aff) {
        // The product's offset is this applied to aff's offset, plus this object's own offset. A
        // null aff yields a copy.
        if (aff!=null) {
            double a00=aff.m00;
            double a10=aff.m10;
            double a01=aff.m01;
            double a11=aff.m11;
            double a02=aff.m02;
            double a12=aff.m12;
            return new AffineTransform2(m00*a00+m01*a10,m00*a01+m01*a11,m00*a02+m01*a12+m02,m10*a00+m11*a10,m10*a01+m11*a11,m10*a02+m11*a12+m12);
        }
        return new AffineTransform2(this);
    }

    @Override
    public Affine2D concat(Affine2D aff) {
        if (aff!=null) {
            // Without translation in aff its offset column is zero, so the product keeps this
            // object's m02 and m12 unchanged. A null aff gives an AffineImpl of this.
            if (aff.hasTranslation()) {
                double o00=aff.getM00();
                double o10=aff.getM10();
                double o01=aff.getM01();
                double o11=aff.getM11();
                double o02=aff.getM02();
                double o12=aff.getM12();
                return new AffineImpl(m00*o00+m01*o10,m00*o01+m01*o11,m00*o02+m01*o12+m02,
                        m10*o00+m11*o10,m10*o01+m11*o11,m10*o02+m11*o12+m12);
            } else {
                double o00=aff.getM00();
                double o10=aff.getM10();
                double o01=aff.getM01();
                double o11=aff.getM11();
                return new AffineImpl(m00*o00+m01*o10,m00*o01+m01*o11,
                        m02, m10*o00+m11*o10, m10*o01+m11*o11, m12);
            }
        }
        return new AffineImpl(this);
    }
    
    public void translate(double tx, double ty) {
        // Right-multiplies by a translation in place, so (tx,ty) is applied before the existing
        // transform. With x scaled by 2, translate(1,0) adds 2 to m02.
        m02+=tx*m00+ty*m01;
        m12+=tx*m10+ty*m11;
    }

    @Override
    public double determinant() {
        return m00*m11-m01*m10;
    }

    @Override
    public Affine2D inverse() {
        double det=determinant();
        if (det==0d) return null;
        double inv=1d/det;
        // The inverse's offset is -A^-1 applied to t. Identity with translation (3,4) gives
        // m02=(0*4-3*1)/1=-3 and m12=-(1*4-3*0)/1=-4.
        return new AffineTransform2(m11*inv, -m01*inv, (m01*m12-m02*m11)*inv,
                -m10*inv, m00*inv, -(m00*m12-m02*m10)*inv);
    }

    @Override
    public boolean hasTranslation() {
        // Exact test, so any non-zero offset counts as translation, however small.
        return (m02!=0d || m12!=0d);
    }

    @Override
    public String toString() {
        return "{{"+m00+","+m01+","+m02+"},{"+m10+","+m11+","+m12+"}}";
    }

    @Override
    public boolean equals(Object o) {
        if (this==o) return true;
        if (o==null || getClass()!=o.getClass()) return false;
        AffineTransform2 that=(AffineTransform2) o;
        // The getClass check means only AffineTransform2 instances can be equal. Each entry is
        // compared through DoubleUtil.isEqual.
        return DoubleUtil.isEqual(that.m02, m02) && DoubleUtil.isEqual(that.m00, m00) && DoubleUtil.isEqual(that.m01, m01)
                && DoubleUtil.isEqual(that.m12, m12) && DoubleUtil.isEqual(that.m10, m10) && DoubleUtil.isEqual(that.m11, m11);
    }

    @Override
    public int hashCode() {
        // Hashes each entry through DoubleUtil.hash before combining them.
        return Objects.hash(DoubleUtil.hash(m00), DoubleUtil.hash(m01), DoubleUtil.hash(m02), DoubleUtil.hash(m10), DoubleUtil.hash(m11), DoubleUtil.hash(m12));
    }

    @Override
    public boolean isIdentity() {
        return (m00==1d && m01==0d && m02==0d && m10==0d && m11==1d && m12==0d);
    }

}
