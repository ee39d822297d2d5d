/*
 * Represents a point in the plane and supplies its arithmetic, conversions and equality through
 * default and static methods. Arithmetic defaults build new PlanePointImpl objects from the
 * current coordinates. toVector, withZ, swapXY, from and fromPoint2D instead return anonymous
 * views that reread their source on every getter call, so they follow later changes to a mutable
 * source, and resolve turns either kind into a snapshot. ORIGIN and UNDEFINED override several
 * defaults with fixed answers, and AbstractPoint2 gives the anonymous points tolerance-based
 * equals, the Coord2D hash and bracketed text.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Objects;

public interface PlanePoint extends Coord2D, Resolvable<PlanePoint> {
	PlanePoint ORIGIN = new AbstractPoint2() {
		// The hash is computed once when the constant is created and then returned by hashCode,
		// instead of going through Coord2D.hash on each call.
		private final int hash = Objects.hash(0D, 0D);
		
		@Override
		public double getX() { return 0; }
		
		@Override
		public double getY() { return 0; }
		
		@Override
		public double get( Axis axis ){ return 0; }

		@Override
		public PlanePoint resolve() { return this; }
		
		@Override
		public Vector2 toVector(){ return Vector2.ZERO; }
		
		@Override
		public Point3 toPoint3(){ return Point3.ORIGIN; }
		
		@Override
		public boolean isFinite(){ return true; }
		
		@Override
		public int hashCode(){ return hash; }
	};
	PlanePoint UNDEFINED = new AbstractPoint2() {
		private final int hash = Objects.hash(Double.NaN, Double.NaN);
		
		@Override
		public double getX() { return Double.NaN; }
		
		@Override
		public double getY() { return Double.NaN; }
		
		// Every offset of the NaN point stays NaN, so these arithmetic overrides return this same
		// constant instead of building a new NaN point.
		@Override
		public PlanePoint add( Vector2 v ){ return UNDEFINED; }
		
		@Override
		public PlanePoint offsetBy( double x, double y ){ return UNDEFINED; }
		
		@Override
		public PlanePoint subtract( Vector2 v ){ return UNDEFINED; }
		
		@Override
		public PlanePoint subtractValues( double x, double y ){ return UNDEFINED; }
		
		@Override
		public Vector2 vectorFrom( PlanePoint other ){ return Vector2.NAN; }
		
		@Override
		public double get( Axis axis ){ return Double.NaN; }

		@Override
		public PlanePoint resolve() { return this; }
		
		@Override
		public Vector2 toVector(){ return Vector2.NAN; }
		
		@Override
		public Point3 toPoint3(){ return Point3.UNDEFINED; }
		
		@Override
		public boolean isFinite(){ return false; }
		
		@Override
		public int hashCode(){ return hash; }
	};
	
	/**
	 * Resolves each point, so a live view passed through this function comes out as a detached
	 * snapshot, while the two constants resolve to themselves.
	 */
	ComposableFunction< PlanePoint, PlanePoint > COPIER = PlanePoint::resolve;
	/**
	 * Keys points by Coord2D.hash, tests them with Coord2D.coordsEqual and is given COPIER as its
	 * copy function.
	 */
	KeyedEquivalence< PlanePoint > JOINER = new KeyedEquivalence<>( p -> Coord2D.hash( p ), (p1, p2) -> Coord2D.coordsEqual( p1, p2 ), COPIER );
	
	/**
	 * Returns an unchanging copy of the point; {@code null} stays {@code null}.
	 */
	ComposableFunction< PlanePoint, PlanePoint > TO_IMMUTABLE = p -> p == null ? null : new PlanePointImpl( p );
	
	/**
	 * Returns the point moved by the vector.
	 */
	default PlanePoint plus( Vector2 v ){ return add( v ); }
	
	/**
	 * Returns the point moved back by the vector.
	 */
	default PlanePoint minus( Vector2 v ){ return subtract( v ); }
	
	/**
	 * Returns this point minus the other one, as a vector.
	 */
	default Vector2 difference( PlanePoint other ){ return new Vector2Impl( getX() - other.getX(), getY() - other.getY() ); }
	
	/**
	 * Returns an unchanging copy of the point.
	 */
	default PlanePoint asPoint(){ return new PlanePointImpl( this ); }
	
	/**
	 * Returns the point in 3D, with z = 0.
	 */
	default Point3 to3D(){ return toPoint3(); }
	
	/**
	 * Tells whether both coordinates are finite.
	 */
	default boolean isValid(){ return isFinite(); }
	
	default PlanePoint add( Vector2 v ){ return offsetBy( v.getX(), v.getY() ); }
	
	default PlanePoint offsetBy( double x, double y ){ return new PlanePointImpl( getX() + x, getY() + y ); }
	
	default PlanePoint subtract( Vector2 v ){ return subtractValues( v.getX(), v.getY() ); }
	
	default PlanePoint subtractValues( double x, double y ){ return new PlanePointImpl( getX() - x, getY() - y ); }
	
	default Vector2 vectorFrom( PlanePoint other ){ return new Vector2Impl( getX() - other.getX(), getY() - other.getY() ); }
	
	default Point2D toPoint2D(){
		return new Point2D.Double( getX(), getY() );
	}
	
	/**
	 * A point reports Z as 0 and W as 1, the homogeneous coordinate of a position, whereas Vector2
	 * reports W as 0; any other axis constant throws.
	 */
	@Override
	default double get( Axis axis ){
		switch( axis ){
			case X: return getX();
			case Y: return getY();
			case Z: return 0;
			case W: return 1;
			default: throw new IllegalArgumentException( "coord is invalid: "+ axis );
		}
	}
	
	/**
	 * Snapshots the current coordinates into a PlanePointImpl, detaching the result from any view it was
	 * made from.
	 */
	@Override
	default PlanePoint resolve(){
		return new PlanePointImpl( this );
	}
	
	default Vector2 toVector(){
		return new Vector2.AbstractVector2() {
			@Override
			public double getX(){
				return PlanePoint.this.getX();
			}
			
			@Override
			public double getY(){
				return PlanePoint.this.getY();
			}
			
			@Override
			public String toString(){ return Geometries.formatCoord2D( this ); }
		};
	}
	
	/**
	 * Live view: X and Y are read from this point on every call, and toPoint2 hands back this same
	 * object, so withZ(5).toPoint2() == this.
	 */
	default Point3 withZ( double z ){
		return new Point3.AbstractPoint3() {
			@Override
			public double getZ(){ return z; }
			
			@Override
			public double getX(){ return PlanePoint.this.getX(); }
			
			@Override
			public double getY(){ return PlanePoint.this.getY(); }
			
			@Override
			public PlanePoint toPoint2(){ return PlanePoint.this; }
		};
	}
	
	default Point3 toPoint3(){
		return withZ( 0 );
	}
	
	/**
	 * Live view with X and Y exchanged; swapping it again returns the original point rather than a
	 * view of a view, so p.swapXY().swapXY() == p.
	 */
	default PlanePoint swapXY(){
		return new AbstractPoint2() {
			@Override
			public double getX(){ return PlanePoint.this.getY(); }
			
			@Override
			public double getY(){ return PlanePoint.this.getX(); }
			
			@Override
			public PlanePoint swapXY(){ return PlanePoint.this; }
		};
	}
	
	/**
	 * When x is approximately the current X, the same object is returned, which may still be a
	 * live view; otherwise a fixed point from of is built. withCoordinate differs by returning a
	 * resolved snapshot in the equal case.
	 */
	default PlanePoint withX( double x ){
		if( DoubleUtil.approxEquals( x, getX() ) ) return this;
		return of( x, getY() );
	}
	
	default PlanePoint withY( double y ){
		if( DoubleUtil.approxEquals( y, getY() ) ) return this;
		return of( getX(), y );
	}
	
	default PlanePoint withCoordinate( Axis axis, double value ){
		// An unchanged value still yields a snapshot rather than this. An axis other than X or Y
		// throws only when the value differs, so Z with 0 or W with 1 returns a copy.
		if( DoubleUtil.approxEquals( get( axis ), value ) ) return resolve();
		
		switch( axis ){
			case X:  return new PlanePointImpl( value, getY() );
			case Y:  return new PlanePointImpl( getX(), value );
			default: throw new IllegalArgumentException( String.format( "Setting of coordinate %s is not allowed!", axis ) );
		}
	}
	
	/**
	 * Captures the two values, so the result is fixed but not a PlanePointImpl.
	 */
	static PlanePoint of( double x, double y ){
		return new AbstractPoint2() {
			@Override
			public double getX(){
				return x;
			}
			
			@Override
			public double getY(){
				return y;
			}
		};
	}
	
	/**
	 * A PlanePoint is returned as is; any other Coord becomes a live view that reads its X and Y
	 * axes.
	 */
	static PlanePoint from( Coord point ){
		if( point instanceof PlanePoint ) return ( PlanePoint ) point;
		return new AbstractPoint2() {
			@Override
			public double getX(){ return point.get( Axis.X ); }
			
			@Override
			public double getY(){ return point.get( Axis.Y ); }
		};
	}
	
	/**
	 * The view rereads the AWT point, so later setLocation calls on it show through; a null point
	 * fails only when a coordinate is read, which is why fromPoint2DOrDefault maps null to
	 * UNDEFINED.
	 */
	static PlanePoint fromPoint2D( Point2D point ){
		return new AbstractPoint2() {
			public double getX(){ return point.getX(); }
			
			public double getY(){ return point.getY(); }
		};
	}
	
	static PlanePoint fromPoint2DOrDefault( Point2D point ){
		return point != null ? fromPoint2D( point ) : UNDEFINED;
	}
	
	/**
	 * A t of exactly 0 or 1 returns a snapshot of that end; other values blend linearly, and
	 * values outside 0..1 extrapolate. Example: (0,0) to (10,4) at t = 0.25 gives (2.5,1).
	 */
	static PlanePoint interpolate( PlanePoint start, PlanePoint end, double t ){
		if( t == 0 ) return start.resolve();
		if( t == 1 ) return end.resolve();
		double inverse = 1 - t;
		return of( start.getX() * inverse + end.getX() * t, start.getY() * inverse + end.getY() * t );
	}
	
	/**
	 * Example: (1,2) and (3,6) give (2,4).
	 */
	static PlanePoint midpoint( PlanePoint a, PlanePoint b ){
		return new PlanePointImpl( 0.5 * ( a.getX() + b.getX() ), 0.5 * ( a.getY() + b.getY() ) );
	}
	
	/**
	 * Identity short-cuts the check, and only another PlanePoint can be equal, so a Vector2 that
	 * is not also a PlanePoint never matches. Each coordinate is compared with
	 * DoubleUtil.approxEquals rather than ==.
	 */
	static boolean equalsPoint( PlanePoint p, Object o ){
		if( p == o ) return true;
		if( !( o instanceof PlanePoint ) ) return false;
		PlanePoint other = ( PlanePoint ) o;
		return DoubleUtil.approxEquals( p.getX(), other.getX() ) && DoubleUtil.approxEquals( p.getY(), other.getY() );
	}
	
	/**
	 * The point (1,2) prints as [1.0,2.0].
	 */
	static String formatPoint( PlanePoint p ){
		return "["+ p.getX() +','+ p.getY() +']';
	}
	
	public static abstract class AbstractPoint2 implements PlanePoint, Serializable {
		@Override
		public boolean equals( Object o ){ return equalsPoint( this, o ); }
		
		@Override
		public int hashCode(){ return Coord2D.hash( this ); }
		
		@Override
		public String toString(){ return formatPoint( this ); }
	}
}
