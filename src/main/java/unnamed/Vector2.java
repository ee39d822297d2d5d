/*
 * Represents a 2D vector with arithmetic, products, length, angle and conversion defaults. ZERO,
 * the four unit vectors and NAN override many defaults with precomputed answers and return
 * themselves or a partner constant, so many operations on them skip arithmetic. The defaults build
 * new Vector2Impl values. of and withZ give anonymous vectors whose getters read captured values
 * or the source vector, and AbstractVector2 supplies tolerance-based equality, the Coord2D hash
 * and angle-bracket text for all of them.
 */
package unnamed;

import java.io.Serializable;

public interface Vector2 extends Coord2D, Resolvable {
	Vector2 ZERO = new AbstractVector2() {
		@Override public double getX(){ return 0; }
		
		@Override public double getY(){ return 0; }
		
		@Override public boolean isFinite(){ return true; }
		
		@Override public double length(){ return 0; }
		
		@Override public double lengthSquared(){ return 0; }
		
		@Override public Vector2 normalize(){ return this; }
		
		@Override public Vector2 scale( double factor ){ return this; }
		
		// Zero plus v is v, taken through v.copy, and zero minus v is v.negate; the value forms
		// build the argument itself or its negation.
		@Override public Vector2 add( Vector2 v ){ return v.copy(); }
		
		@Override public Vector2 addValues( double x, double y ){ return new Vector2Impl( x, y ); }
		
		@Override public Vector2 subtract( Vector2 v ){ return v.negate(); }
		
		@Override public Vector2 subtractValues( double x, double y ){ return new Vector2Impl( -x, -y ); }
		
		@Override public double dot( Vector2 b ){ return 0; }
		
		@Override public Vector2 scaleBy( double s ){ return this; }
		
		@Override public Vector2 negate(){ return this; }
		
		@Override public double cross( Vector2 other ){ return 0; }
		
		@Override public double crossValues( double x, double y ){ return 0; }
		
		@Override public double get( Axis axis ){ return 0; }

		@Override
		public Vector2 copy(){ return this; }

		@Override
		public Vector3D toVector3(){ return Vector3D.ZERO; }

		@Override
		public Vector3D withZ( double z ){ return z == 0 ? Vector3D.ZERO : new Vector3( 0, 0, z ); }

		@Override
		public boolean isZero(){ return true; }

		// The zero vector has no direction, so it has no polar angle and null is returned, as the
		// default toPolar does for isZero vectors.
		@Override
		public Angle toPolar(){ return null; }

		@Override
		public Object resolve(){
			return copy();
		}
	};
	Vector2 UNIT_X = new AbstractVector2() {
		@Override public double getX(){ return 1; }
		
		@Override public double getY(){ return 0; }
		
		@Override public boolean isFinite(){ return true; }
		
		@Override public double length(){ return 1; }
		
		@Override public double lengthSquared(){ return 1; }
		
		@Override public Vector2 normalize(){ return this; }
		
		// Only a factor of exactly 1 returns this; any other factor builds <factor,0>, e.g.
		// scale(3) gives <3,0>. scaleBy always builds a new vector.
		@Override public Vector2 scale( double factor ){ return factor == 1 ? this : new Vector2Impl( factor, 0 ); }
		
		// With components <1,0>, the dot product 1*x + 0*y reduces to the x of v.
		@Override public double dot( Vector2 v ){ return v.getX(); }
		
		@Override public Vector2 scaleBy( double s ){ return new Vector2Impl( s, 0 ); }
		
		@Override public Vector2 negate(){ return NEG_UNIT_X; }
		
		// The cross product 1*y - 0*x reduces to the y of the other vector, e.g. <1,0> x <0,1> =
		// 1.
		@Override public double cross( Vector2 other ){ return other.getY(); }
		
		@Override public double crossValues( double x, double y ){ return y; }

		@Override
		public Vector2 copy(){ return this; }

		@Override
		public Vector3D toVector3(){ return Vector3D.UNIT_X; }

		@Override
		public Vector3D withZ( double z ){ return z == 0 ? Vector3D.UNIT_X : new Vector3( 1, 0, z ); }

		@Override
		public boolean isZero(){ return false; }

		@Override
		public Object resolve(){
			return copy();
		}
	};
	Vector2 UNIT_Y = new AbstractVector2() {
		@Override public double getX(){ return 0; }
		
		@Override public double getY(){ return 1; }
		
		@Override public boolean isFinite(){ return true; }
		
		@Override public double length(){ return 1; }
		
		@Override public double lengthSquared(){ return 1; }
		
		@Override public Vector2 normalize(){ return this; }
		
		@Override public Vector2 scale( double factor ){ return factor == 1 ? this : new Vector2Impl( 0, factor ); }
		
		@Override public double dot( Vector2 v ){ return v.getY(); }
		
		@Override public Vector2 scaleBy( double s ){ return new Vector2Impl( 0, s ); }
		
		@Override public Vector2 negate(){ return NEG_UNIT_Y; }
		
		// 0*y - 1*x leaves -x, so UNIT_Y cross UNIT_X is -1.
		@Override public double cross( Vector2 other ){ return -other.getX(); }
		
		@Override public double crossValues( double x, double y ){ return -x; }

		@Override
		public Vector2 copy(){ return this; }

		@Override
		public Vector3D toVector3(){ return Vector3D.UNIT_Y; }

		@Override
		public Vector3D withZ( double z ){ return z == 0 ? Vector3D.UNIT_Y : new Vector3( 0, 1, z ); }

		@Override
		public boolean isZero(){ return false; }

		@Override
		public Object resolve(){
			return copy();
		}
	};
	Vector2 NEG_UNIT_X = new AbstractVector2() {
		@Override public double getX(){ return -1; }
		
		@Override public double getY(){ return 0; }
		
		@Override public boolean isFinite(){ return true; }
		
		@Override public double length(){ return 1; }
		
		@Override public double lengthSquared(){ return 1; }
		
		@Override public Vector2 normalize(){ return this; }
		
		@Override public Vector2 scale( double factor ){ return factor == 1 ? this : new Vector2Impl( -factor, 0 ); }
		
		@Override public double dot( Vector2 v ){ return -v.getX(); }
		
		@Override public Vector2 scaleBy( double s ){ return new Vector2Impl( -s, 0 ); }
		
		@Override public Vector2 negate(){ return UNIT_X; }
		
		// -1*y - 0*x leaves -y.
		@Override public double cross( Vector2 other ){ return -other.getY(); }
		
		@Override public double crossValues( double x, double y ){ return -y; }

		@Override
		public Vector3D toVector3(){ return Vector3D.NEG_UNIT_X; }

		@Override
		public boolean isZero(){ return false; }

		@Override
		public Vector3D withZ( double z ){ return z == 0 ? Vector3D.NEG_UNIT_X : new Vector3( -1, 0, z ); }

		@Override
		public Vector2 copy(){ return this; }

		@Override
		public Object resolve(){
			return copy();
		}
	};
	Vector2 NEG_UNIT_Y = new AbstractVector2() {
		@Override public double getX(){ return 0; }
		
		@Override public double getY(){ return -1; }
		
		@Override public boolean isFinite(){ return true; }
		
		@Override public double length(){ return 1; }
		
		@Override public double lengthSquared(){ return 1; }
		
		@Override public Vector2 normalize(){ return this; }
		
		@Override public Vector2 scale( double factor ){ return factor == 1 ? this : new Vector2Impl( 0, -factor ); }
		
		@Override public double dot( Vector2 v ){ return -v.getY(); }
		
		@Override public Vector2 scaleBy( double s ){ return new Vector2Impl( 0, -s ); }
		
		@Override public Vector2 negate(){ return UNIT_Y; }
		
		// 0*y - (-1)*x leaves x.
		@Override public double cross( Vector2 other ){ return other.getX(); }
		
		@Override public double crossValues( double x, double y ){ return x; }

		@Override
		public Vector3D toVector3(){ return Vector3D.NEG_UNIT_Y; }

		@Override
		public Vector3D withZ( double z ){ return z == 0 ? Vector3D.NEG_UNIT_Y : new Vector3( 0, -1, z ); }

		@Override
		public boolean isZero(){ return false; }

		@Override
		public Vector2 copy(){ return this; }

		@Override
		public Object resolve(){
			return copy();
		}
	};
	/**
	 * Each arithmetic override returns this constant or NaN, so a NaN input stays NaN through
	 * chained operations without allocating.
	 */
	Vector2 NAN = new AbstractVector2() {
		@Override public double getX(){ return Double.NaN; }
		
		@Override public double getY(){ return Double.NaN; }
		
		@Override public double length(){ return Double.NaN; }
		
		@Override public double lengthSquared(){ return Double.NaN; }
		
		@Override public Vector2 normalize(){ return this; }
		
		@Override public Vector2 scale( double factor ){ return this; }
		
		@Override public Vector2 add( Vector2 v ){ return this; }
		
		@Override public Vector2 addValues( double x, double y ){ return this; }
		
		@Override public Vector2 subtract( Vector2 v ){ return this; }
		
		@Override public Vector2 subtractValues( double x, double y ){ return this; }
		
		@Override public double dot( Vector2 v ){ return Double.NaN; }
		
		@Override public Vector2 scaleBy( double s ){ return this; }
		
		@Override public Vector2 negate(){ return this; }
		
		@Override public double cross( Vector2 other ){ return Double.NaN; }
		
		@Override public double crossValues( double x, double y ){ return Double.NaN; }
		
		@Override public double get( Axis axis ){ return Double.NaN; }

		@Override
		public Vector2 copy(){ return this; }

		@Override
		public Vector3D toVector3(){ return Vector3D.NAN; }

		// The given z is kept even though x and y are NaN.
		@Override
		public Vector3D withZ( double z ){ return new Vector3( Double.NaN, Double.NaN, z ); }

		@Override
		public boolean isZero(){ return false; }

		@Override
		public boolean isFinite(){ return false; }

		@Override
		public Coord3D toCoord3D(){ return Coord3D.NAN; }

		@Override
		public Object resolve(){
			return copy();
		}
	};
	
	Vector2 ONES = new Vector2Impl( 1, 1 );
	
	/**
	 * The anonymous constants override copy to return themselves, so they pass through unchanged;
	 * other vectors become Vector2Impl snapshots unless their class overrides copy.
	 */
	ComposableFunction< Vector2, Vector2 > COPIER = Vector2::copy;
	KeyedEquivalence< Vector2 > JOINER = new KeyedEquivalence<>( v -> Coord2D.hash( v ), (v1, v2) -> Coord2D.coordsEqual( v1, v2 ), COPIER );
	
	/**
	 * For <3,4> lengthSquared is 25 and length is 5; lengthSquared skips the square root.
	 */
	default double length(){ return lengthOf( getX(), getY() ); }
	
	default double lengthSquared(){ return lengthSquaredOf( getX(), getY() ); }
	
	/**
	 * A zero-length vector normalizes to MutableVector2.ZERO instead of dividing by zero; for <3,4> the
	 * result is <0.6,0.8>.
	 */
	default Vector2 normalize(){
		double len = length();
		if( len == 0 ) return MutableVector2.ZERO;
		return scale( 1 / len );
	}
	
	/**
	 * scale and scaleBy compute the same product; the unit constants differ only in that scale(1)
	 * returns the constant itself.
	 */
	default Vector2 scale( double factor ){ return new Vector2Impl( getX() * factor, getY() * factor ); }
	
	default Vector2 add( Vector2 v ){ return addValues( v.getX(), v.getY() ); }
	
	default Vector2 addValues( double x, double y ){ return new Vector2Impl( getX() + x, getY() + y ); }
	
	default Vector2 subtract( Vector2 v ){ return subtractValues( v.getX(), v.getY() ); }
	
	default Vector2 subtractValues( double x, double y ){ return new Vector2Impl( getX() - x, getY() - y ); }
	
	default double dot( Vector2 b ){ return getX() * b.getX() + getY() * b.getY(); }
	
	default Vector2 scaleBy( double s ){ return new Vector2Impl( getX() * s, getY() * s ); }
	
	/**
	 * Implemented as scaleBy(-1), so negating <2,-3> gives <-2,3>.
	 */
	default Vector2 negate(){ return scaleBy( -1 ); }
	
	default double cross( Vector2 other ){ return crossValues( other.getX(), other.getY() ); }
	
	/**
	 * The z component of the 3D cross product: positive when (x,y) turns counterclockwise from
	 * this vector in a y-up frame, negative when clockwise, and 0 when parallel. Example: <2,0>
	 * with <1,3> gives 2*3 - 0*1 = 6.
	 */
	default double crossValues( double x, double y ){ return getX() * y - getY() * x; }
	
	/**
	 * W is 0 for a vector, as in homogeneous coordinates, while PlanePoint reports 1.
	 */
	@Override
	default double get( Axis axis ){
		switch( axis ){
			case X:  return getX();
			case Y:  return getY();
			case Z:  return 0;
			case W:  return 0;
			default: throw new IllegalArgumentException( "coord is invalid: "+ axis );
		}
	}
	
	/**
	 * The constants override this to return themselves; otherwise a Vector2Impl snapshot is made,
	 * which is also what resolve returns.
	 */
	default Vector2 copy(){
		return new Vector2Impl( this );
	}
	
	/**
	 * Returns an unchanging copy of the coordinates.
	 */
	default Vector2 frozen(){ return new Vector2Impl( this ); }
	
	/**
	 * Returns an independent copy whose coordinates can be changed.
	 */
	default MutableVector2 mutableCopy(){ return new MutableVector2( this ); }
	
	/**
	 * A live view with z = 0, built through withZ; the unit constants and ZERO return Vector3D
	 * constants instead.
	 */
	default Vector3D toVector3(){ return withZ( 0 ); }
	
	/**
	 * Exact comparison: -0.0 counts as zero, but a tiny value such as 1e-300 does not.
	 */
	default boolean isZero(){
		return getX() == 0 && getY() == 0;
	}
	
	/**
	 * Null for the zero vector; otherwise Angle.atan2(y, x), so <0,1> gives the angle of
	 * atan2(1,0), a quarter turn.
	 */
	default Angle toPolar(){ return isZero() ? null : Angle.atan2( getY(), getX() ); }
	
	/**
	 * Live view: x and y are reread from this vector, and toVector2 returns this same object.
	 */
	default Vector3D withZ( double z ){
		return new Vector3D.AbstractVector3D() {
			@Override
			public double getZ(){
				return z;
			}
			
			@Override
			public double getX(){
				return Vector2.this.getX();
			}
			
			@Override
			public double getY(){
				return Vector2.this.getY();
			}
			
			@Override
			public Vector2 toVector2(){ return Vector2.this; }
		};
	}
	
	/**
	 * Returns a copy when the value is approximately unchanged, so setting Z to 0 or W to 0
	 * succeeds, while any other value on those axes throws.
	 */
	default Vector2 withCoordinate( Axis axis, double value ){
		if( DoubleUtil.approxEquals( get( axis ), value ) ) return copy();
		
		switch( axis ){
			case X:  return new Vector2Impl( value, getY() );
			case Y:  return new Vector2Impl( getX(), value );
			default: throw new IllegalArgumentException( String.format( "Setting of coordinate %s is not allowed!", axis ) );
		}
	}
	
	/**
	 * Captures the two values in an anonymous vector that never changes.
	 */
	static Vector2 of( double x, double y ){
		return new AbstractVector2() {
			@Override public double getX(){ return x; }
			@Override public double getY(){ return y; }
		};
	}
	
	static double lengthOf( double x, double y ){ return Math.sqrt( lengthSquaredOf( x, y ) ); }
	
	static double lengthSquaredOf( double x, double y ){ return x * x + y * y; }
	
	/**
	 * Both vectors are normalized first, and a zero-length one yields null. The absolute cross
	 * product and the dot product go into atan2, giving an unsigned angle between 0 and a half
	 * turn: <1,0> and <0,2> normalize to <1,0> and <0,1>, with cross 1 and dot 0, so atan2(1,0)
	 * gives a quarter turn.
	 */
	static Angle angleBetween( Vector2 first, Vector2 second ){
		Vector2 unit1 = first.normalize();
		if( unit1.isZero() ) return null;
		Vector2 unit2 = second.normalize();
		if( unit2.isZero() ) return null;
		return Angle.atan2( Math.abs( unit1.cross( unit2 ) ), unit1.dot( unit2 ) );
	}
	
	/**
	 * Identity is checked first, and only another Vector2 can match, so a PlanePoint that is not
	 * also a Vector2 never matches. Coordinates are compared with DoubleUtil.approxEquals.
	 */
	static boolean equalsVector( Vector2 v, Object o ){
		if( v == o ) return true;
		if( !( o instanceof Vector2 ) ) return false;
		Vector2 other = ( Vector2 ) o;
		return DoubleUtil.approxEquals( v.getX(), other.getX() ) && DoubleUtil.approxEquals( v.getY(), other.getY() );
	}
	
	/**
	 * <1,2> prints as <1.0,2.0>.
	 */
	static String formatVector( Vector2 v ){
		return "<"+ v.getX() +','+ v.getY() +'>';
	}
	
	@Override
	default Object resolve(){
		return copy();
	}
	
	public static abstract class AbstractVector2 implements Vector2, Serializable {
		@Override
		public boolean equals( Object o ){ return equalsVector( this, o ); }
		
		@Override
		public int hashCode(){ return Coord2D.hash( this ); }
		
		@Override
		public String toString(){ return formatVector( this ); }
	}
}
