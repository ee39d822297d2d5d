/*
 * Represents a point in 3D space with arithmetic, distance, conversion and equality defaults.
 * Arithmetic and copy build Point3Impl snapshots, resolve delegates to copy, and toPoint2 and from
 * read their source live. ORIGIN and UNDEFINED return themselves from copy and resolve, and
 * AbstractPoint3 gives anonymous points tolerance-based equality, the Coord3D hash and bracketed
 * text.
 */
package unnamed;

import java.io.Serializable;

/**
 * A point in 3D space.
 */
public interface Point3 extends Coord3D, Resolvable {
	Point3 ORIGIN = new AbstractPoint3() {
		@Override
		public double getZ() { return 0; }
		
		@Override
		public double getX() { return 0; }
		
		@Override
		public double getY() { return 0; }
		
		@Override
		public PlanePoint toPoint2(){ return PlanePoint.ORIGIN; }
		
		@Override
		public boolean isFinite(){ return true; }
		
		// These constants never change, so copy and resolve hand out the shared instance.
		@Override
		public Point3 copy(){ return this; }
		
		@Override
		public Object resolve(){
			return copy();
		}
	};
	Point3 UNDEFINED = new AbstractPoint3() {
		@Override
		public double getZ() { return Double.NaN; }
		
		@Override
		public double getX() { return Double.NaN; }
		
		@Override
		public double getY() { return Double.NaN; }
		
		@Override
		public PlanePoint toPoint2(){ return PlanePoint.UNDEFINED; }
		
		@Override
		public boolean isFinite(){ return false; }
		
		@Override
		public Point3 copy(){ return this; }
		
		@Override
		public Object resolve(){
			return copy();
		}
	};
	
	/**
	 * Copies each point through copy; the two constants return themselves.
	 */
	ComposableFunction< Point3, Point3 > COPIER = Point3::copy;
	KeyedEquivalence< Point3 > JOINER = new KeyedEquivalence<>( p -> Coord3D.hash( p ), (p1, p2) -> Coord3D.coordsEqual( p1, p2 ), COPIER );
	
	default Point3 add( Vector3D v ){ return offsetBy( v.getX(), v.getY(), v.getZ() ); }
	
	default Point3 offsetBy( double x, double y, double z ){ return new Point3Impl( getX() + x, getY() + y, getZ() + z ); }
	
	default Point3 subtract( Vector3D p ){ return subtractValues( p.getX(), p.getY(), p.getZ() ); }
	
	default Point3 subtractValues( double x, double y, double z ){ return new Point3Impl( getX() - x, getY() - y, getZ() - z ); }
	
	default Vector3D vectorFrom( Point3 other ){ return new Vector3( getX() - other.getX(), getY() - other.getY(), getZ() - other.getZ() ); }
	
	/**
	 * W is 1 for a point, as in homogeneous coordinates; an unknown axis throws.
	 */
	@Override
	default double get( Axis axis ){
		switch( axis ){
			case X:  return getX();
			case Y:  return getY();
			case Z:  return getZ();
			case W:  return 1;
			default: throw new IllegalArgumentException( "coord is invalid: "+ axis );
		}
	}
	
	/**
	 * Returns an independent mutable copy.
	 */
	default Point3D mutableCopy(){
		return new Point3D( getX(), getY(), getZ() );
	}
	
	/**
	 * Tells whether all coordinates are finite.
	 */
	default boolean isValid(){
		return isFinite();
	}
	
	/**
	 * Tells whether all coordinates are finite.
	 */
	default boolean isDefined(){
		return isFinite();
	}
	
	/**
	 * Default snapshot used by copy, resolve and interpolate at its end points.
	 */
	default Point3 copy(){
		return new Point3Impl( this );
	}
	
	/** Returns the x and y of this point as a 2D vector from the origin. */
	default Vector2 toVector2(){
		return Vector2.of(getX(), getY());
	}

	/** Returns the point projected onto the xy plane. */
	default PlanePoint to2D(){
		return toPoint2();
	}

	/**
	 * Live view of X and Y; Z is dropped, and later changes to this point show through.
	 */
	default PlanePoint toPoint2(){
		return new PlanePoint.AbstractPoint2() {
			@Override
			public double getX(){
				return Point3.this.getX();
			}
			
			@Override
			public double getY(){
				return Point3.this.getY();
			}
		};
	}
	
	/**
	 * An approximately unchanged value returns a copy, so asking for W equal to 1 succeeds while
	 * any other W value throws.
	 */
	default Point3 withCoordinate( Axis axis, double value ){
		if( DoubleUtil.approxEquals( get( axis ), value ) ) return copy();
		
		switch( axis ){
			case X: return new Point3Impl( value, getY(), getZ() );
			case Y: return new Point3Impl( getX(), value, getZ() );
			case Z: return new Point3Impl( getX(), getY(), value );
			default: throw new IllegalArgumentException( String.format( "Setting of coordinate %s is not allowed!", axis ) );
		}
	}
	
	/**
	 * Square root of absDistance; from (0,0,0) to (1,2,2) the squared sum is 9 and the distance is
	 * 3.
	 */
	default double distance( Point3 other ){
		return Math.sqrt( absDistance( other ) );
	}
	
	// squared distance to the given point
	default double absDistance( Point3 other ){
		return NumberUtil.square( other.getX() - getX() ) +
			NumberUtil.square( other.getY() - getY() ) +
			NumberUtil.square( other.getZ() - getZ() );
	}

	// squared distance to the given coordinates
	default double absDistanceTo( double x, double y, double z ){
		return NumberUtil.square( x - getX() ) + NumberUtil.square( y - getY() ) + NumberUtil.square( z - getZ() );
	}

	// squared distance to the given point
	default double lengthTo( Point3 p ){
		return absDistanceTo( p.getX(), p.getY(), p.getZ() );
	}

	default double distanceTo( Point3 p ){
		return Math.sqrt( lengthTo( p ) );
	}
	
	/**
	 * Captures the three values in an anonymous point, so the result never changes but is not a
	 * Point3Impl.
	 */
	static Point3 of( double x, double y, double z ){
		return new AbstractPoint3() {
			@Override public double getZ() { return z; }
			@Override public double getX() { return x; }
			@Override public double getY() { return y; }
		};
	}
	
	/**
	 * A non-3D Coord is wrapped as a live view whose Z comes from that point's own axis query.
	 */
	static Point3 from( Coord point ){
		if( point instanceof Point3 ) return ( Point3 ) point;
		return new AbstractPoint3() {
			@Override public double getX(){ return point.get( Axis.X ); }
			@Override public double getY(){ return point.get( Axis.Y ); }
			@Override public double getZ(){ return point.get( Axis.Z ); }
		};
	}
	
	/**
	 * A t of exactly 0 or 1 copies that end; otherwise each axis is blended as start*(1-t)+end*t,
	 * e.g. (0,0,0) to (2,4,6) at t = 0.5 gives (1,2,3).
	 */
	static Point3 interpolate( Point3 start, Point3 end, double t ){
		if( t == 0 ) return start.copy();
		if( t == 1 ) return end.copy();
		double inverse = 1 - t;
		return of( start.getX() * inverse + end.getX() * t, start.getY() * inverse + end.getY() * t, start.getZ() * inverse + end.getZ() * t );
	}
	
	/**
	 * Identity is checked first, then only another Point3 can match, with each of the three
	 * coordinates compared by DoubleUtil.approxEquals.
	 */
	static boolean equalsPoint( Point3 p, Object o ){
		if( p == o ) return true;
		if( !( o instanceof Point3 ) ) return false;
		Point3 other = ( Point3 ) o;
		return DoubleUtil.approxEquals( p.getX(), other.getX() ) && DoubleUtil.approxEquals( p.getY(), other.getY() ) && DoubleUtil.approxEquals( p.getZ(), other.getZ() );
	}
	
	/**
	 * (1,2,3) prints as [1.0,2.0,3.0].
	 */
	static String formatPoint( Point3 p ){
		return "["+ p.getX() +','+ p.getY() +','+ p.getZ() +']';
	}
	
	@Override
	default Object resolve(){
		return copy();
	}
	
	public static abstract class AbstractPoint3 implements Point3, Serializable {
		@Override
		public boolean equals( Object o ){
			return equalsPoint( this, o );
		}
		
		@Override
		public int hashCode(){ return Coord3D.hash( this ); }
		
		@Override
		public String toString(){ return formatPoint( this ); }
	}
}
