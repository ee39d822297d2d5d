package unnamed;

import de.torrino.util.debug.Debug;

import java.util.Comparator;
import java.util.Objects;

/**
 * A base interface for closed intervals.
 */
public interface RealInterval
{
    /**
     * An interval for the whole range of representable numbers ]-∞;+∞[
     */
    RealInterval REALS = new AbstractInterval() {

        @Override
        public double getLowerBound()
        {
            return Double.NEGATIVE_INFINITY;
        }

        @Override
        public double getUpperBound()
        {
            return Double.POSITIVE_INFINITY;
        }

        @Override
        public boolean isInfinite()
        {
            return true;
        }

        @Override
        public boolean isFinite()
        {
            return false;
        }

        @Override
        public boolean isLowerInfinite()
        {
            return true;
        }

        @Override
        public boolean isUpperInfinite()
        {
            return true;
        }

        @Override
        public boolean contains(double value)
        {
            // Every value except NaN counts, including both infinities.
            return !Double.isNaN(value);
        }

        @Override
        public boolean containsInterval(RealInterval other)
        {
            // Any valid interval lies within the real line.
            return other.isValid();
        }

        @Override
        public boolean overlaps(RealInterval other)
        {
            // Any valid interval shares a point with the real line, so only validity is tested.
            return other.isValid();
        }

        @Override
        public RealInterval intersect(RealInterval other)
        {
            // The real line is the identity of intersection, so the other interval is returned as
            // it is.
            return other;
        }

        @Override
        public boolean isValid()
        {
            return true;
        }

        @Override
        public double length()
        {
            return Double.POSITIVE_INFINITY;
        }

        @Override
        public boolean isSinglePoint()
        {
            return false;
        }

        @Override
        public String toString()
        {
            // Written with outward brackets, unlike the [-Infinity,Infinity] that formatInterval
            // would give.
            return "]-Infinity,Infinity[";
        }

        @Override
        public RealInterval negate()
        {
            // The negated real line is the real line, so the constant itself comes back and
            // identity tests on REALS still hold.
            return this;
        }

        @Override
        public double clamp(double value)
        {
            // Nothing lies outside the real line, so the value, including NaN, is returned
            // unchanged.
            return value;
        }
    };

    /**
     * An invalid interval
     */
    RealInterval EMPTY = new AbstractInterval() {

        @Override
        public double getLowerBound()
        {
            // NaN bounds make every default bound comparison false. The overrides below give fixed
            // answers instead of relying on NaN arithmetic.
            return Double.NaN;
        }

        @Override
        public double getUpperBound()
        {
            return Double.NaN;
        }

        @Override
        public boolean isLowerInfinite()
        {
            return false;
        }

        @Override
        public boolean isUpperInfinite()
        {
            return false;
        }

        @Override
        public boolean isInfinite()
        {
            return false;
        }

        @Override
        public boolean isFinite()
        {
            // Needed because the default would give true here: NaN bounds are not infinite, so the
            // interval would count as finite.
            return false;
        }

        @Override
        public boolean contains(double value)
        {
            return false;
        }

        @Override
        public boolean containsInterval(RealInterval other)
        {
            // False even when the other interval is invalid, EMPTY included.
            return false;
        }

        @Override
        public boolean overlaps(RealInterval other)
        {
            return false;
        }

        @Override
        public RealInterval intersect(RealInterval other)
        {
            // Intersecting with nothing stays empty, whatever the other interval is.
            return this;
        }

        @Override
        public boolean isValid()
        {
            return false;
        }

        @Override
        public double length()
        {
            return Double.NaN;
        }

        @Override
        public boolean isSinglePoint()
        {
            return false;
        }

        @Override
        public RealInterval negate()
        {
            // Returned as itself so the shared constant survives negation.
            return this;
        }

        @Override
        public double clamp(double value)
        {
            // Matches the default clamp, which returns NaN for invalid intervals.
            return Double.NaN;
        }

        @Override
        public String toString()
        {
            return "[<INVALID>]";
        }

        @Override
        public boolean equals(Object o)
        {
            // Equal to any invalid interval, not only to itself, in line with equalIntervals.
            return o instanceof RealInterval && !((RealInterval)o).isValid();
        }

    };

    /**
     * The unit interval [0,1]
     */
    RealInterval UNIT_INTERVAL = new AbstractInterval() {


        // These overrides give the same results the defaults would compute from 0 and 1; they only
        // skip the arithmetic.
        @Override
        public double getLowerBound()
        {
            return 0;
        }

        @Override
        public double getUpperBound()
        {
            return 1;
        }

        @Override
        public boolean isLowerInfinite()
        {
            return false;
        }

        @Override
        public boolean isUpperInfinite()
        {
            return false;
        }

        @Override
        public double length()
        {
            return 1;
        }

        @Override
        public boolean isInfinite()
        {
            return false;
        }

        @Override
        public boolean isFinite()
        {
            return true;
        }

        @Override
        public boolean isValid()
        {
            return true;
        }

        @Override
        public boolean isSinglePoint()
        {
            return false;
        }
    };

    /** The whole range of numbers, used where no restriction applies. */
    RealInterval FULL = REALS;
    /** The whole range of numbers, used where no restriction applies. */
    RealInterval FULL_RANGE = REALS;
    /** The whole range of numbers, used where no restriction applies. */
    RealInterval UNBOUNDED = REALS;
    /** The whole range of numbers, the default range of parameters. */
    RealInterval DEFAULT = REALS;
    /** The whole range of numbers, the default range of parameters. */
    RealInterval DEFAULT_RANGE = REALS;
    /** The interval [0;1]. */
    RealInterval UNIT = UNIT_INTERVAL;

    /**
     * Default pair with 0 as both coordinate values.
     */
    RealInterval ZERO = new Range(0.0, 0.0);

    /**
     * Get the left/lower coordinate of the interval.
     *
     * @see #isValid()
     * @return the left/lower bound of the {@link RealInterval} for every value on the interval
     */
    double getLowerBound();

    /**
     * Get the right/upper coordinate of the interval.
     *
     * @see #isValid()
     * @return the right/upper bound of the {@link RealInterval} for every value on the interval
     */
    double getUpperBound();

    /**
     * Get the number half-way between the lower and upper bound.
     *
     * @see #isValid()
     * @see #isInfinite()
     * @return a number between {@link #getLowerBound() lowerBound} and {@link #getUpperBound() upperBound}, or
     * {@link Double#NaN} or ±{@link Double#INFINITY} if the interval is invalid or infinitely wide
     */
    default double midpoint()
    {
        // For REALS the sum of -∞ and +∞ is NaN, so the midpoint is NaN there. A half-infinite
        // interval gives ±∞.
        return 0.5d * (getLowerBound() + getUpperBound());
    }

    /**
     * Get the length/width of the interval.
     *
     * @see #isValid()
     * @see #isInfinite()
     * @return the length of the interval, the distance between its {@link #getLowerBound() lower} and
     * {@link #getUpperBound() upper} bounds; {@link Double#NaN} if the interval
     * is invalid, or +{@link Double#INFINITY} if the interval is infinite
     */
    default double length()
    {
        // Not clamped: a Range with lower above upper gives a negative length, so [3,1] gives -2.
        return getUpperBound() - getLowerBound();
    }

    /**
     * Checks whether the interval is finite in both directions
     *
     * @return {@code true} if the interval is finite in both directions
     */
    default boolean isFinite()
    {
        // NaN bounds are not infinite, so this gives true for them. EMPTY overrides it to false.
        return !isUpperInfinite() && !isLowerInfinite();
    }

    /**
     * Checks whether the interval is infinite in at least one direction
     *
     * @return {@code true} if the interval is infinite at least in one direction
     */
    default boolean isInfinite()
    {
        return isLowerInfinite() || isUpperInfinite();
    }

    /**
     * Checks whether the interval is infinite in negative direction
     *
     * @return {@code true} if the interval is infinite in negative direction
     */
    default boolean isLowerInfinite()
    {
        // NaN is not infinite, so a NaN bound gives false.
        return Double.isInfinite(getLowerBound());
    }

    /**
     * Checks whether the interval is infinite in positive direction
     *
     * @return {@code true} if the interval is infinite in positive direction
     */
    default boolean isUpperInfinite()
    {
        return Double.isInfinite(getUpperBound());
    }

    /**
     * Checks whether the interval is valid (i.e., not {@link #EMPTY}). A valid interval is single point, finite, or
     * infinite.
     *
     * @return {@code true} if the interval is valid
     */
    default boolean isValid()
    {
        // A NaN in either bound makes the interval invalid. Infinite bounds are still valid.
        return !Double.isNaN(getLowerBound()) && !Double.isNaN(getUpperBound());
    }

    /**
     * Checks whether the interval is a single point. For valid intervals a single point interval is defined as having the same upper- and lower-bound.
     *
     * @see #isValid()
     * @return {@code true} if this interval is only representing a single point, i.e., upper- and lower-bound is exactly
     * the same
     */
    default boolean isSinglePoint()
    {
        // NaN never equals itself, so invalid intervals are never single points.
        return getLowerBound() == getUpperBound();
    }

    /**
     * Check if an interval contains a given coordinate. The default implementation just uses {@link #getLowerBound() lower-bound} and
     * {@link  #getUpperBound() upper-bound}.
     *
     * @see #isValid()
     * @param coordinate the coordinate to check
     * @return {@code true} if the coordinate is covered by the interval.
     */
    default boolean contains(double coordinate)
    {
        // Both ends are inclusive. A NaN coordinate or an invalid interval always gives false,
        // since comparisons with NaN are false.
        return coordinate >= getLowerBound() && coordinate <= getUpperBound();
    }

    /**
     * Check if this interval contains all parts of {@code otherCr},
     * i.e., if the intersection of {@code this} and {@code otherCr} is {@code otherCr}.
     *
     * @param otherCr another {@code RealInterval} to perform the test with
     * @return {@code true} if {@code this.intersect(otherCr) == otherCr}
     */
    default boolean containsInterval(RealInterval otherCr)
    {
        // An invalid other fails both comparisons, so it is never contained.
        return otherCr.getLowerBound() >= getLowerBound() && otherCr.getUpperBound() <= getUpperBound();
    }

    /**
     * Check if the two intervals overlap, i.e., if they have at least one common coordinate
     *
     * @param otherCr another {@code RealInterval} to perform the test with
     * @return {@code true} if an only if there is at least one coordinate value which is covered by both intervals
     * @see #contains(double)
     */
    default boolean overlaps(RealInterval otherCr)
    {
        // Validity is tested first because comparisons with NaN are false, and the negated test
        // would turn that into true. Both ends are inclusive, so [0,1] and [1,2] overlap at 1.
        return isValid() && otherCr.isValid()
                && !(otherCr.getUpperBound() < getLowerBound() || otherCr.getLowerBound() > getUpperBound());
    }

    /**
     * Returns an interval that is spanned by the intersection of the points from two intervals
     *
     * @param otherCr another {@code RealInterval} to intersect {@code this} with
     * @return a {@code RealInterval} containing all points covered by both given intervals, or {@link #EMPTY} if no such
     * RealInterval exists
     */
    default RealInterval intersect(RealInterval otherCr)
    {
        // Any invalid operand yields EMPTY. Without this check, NaN bounds would pass both
        // comparisons below and produce a Range with NaN bounds.
        if (isValid() && otherCr.isValid())
        {
            // Takes the larger lower bound and the smaller upper bound, so an infinite bound
            // always gives way to a finite one.
            final double newLB = Math.max(getLowerBound(), otherCr.getLowerBound());
            final double newUB = Math.min(getUpperBound(), otherCr.getUpperBound());
            // Touching intervals meet in one point, so [0,1] and [1,2] give a single point Range
            // at 1. Disjoint intervals give EMPTY.
            return newUB < newLB ? EMPTY : newUB == newLB ? new Range(newLB, newLB) : new Range(newLB, newUB);
        }
        else
        {
            return EMPTY;
        }
    }

    /**
     * Wraps a value to fall within the range of the given interval. If the value is inside the interval, it will be
     * returned unchanged.
     *
     * @param value value to wrap to interval
     * @return wrapped value
     */
    default double wrap(double value)
    {
        // Java's % keeps the sign of the dividend, so a value below the lower bound gives a
        // negative offset that is counted back from the upper bound. With [0,1], 1.25 gives 0.25,
        // -0.25 gives 0.75, and the upper bound 1 itself maps to 0. A zero length yields NaN, and
        // an infinite length leaves the offset unchanged.
        final double offset = (value - getLowerBound()) % length();
        return (offset < 0) ? getUpperBound() + offset : getLowerBound() + offset;
    }

    /**
     * Snaps a value to fall within the range of the given interval. If the value is inside the interval, it will be
     * returned unchanged. If it is outside of the interval, but within the given snap-radius, it will rounded to the
     * {@link #getUpperBound() upper-bound} or {@link #getLowerBound() lower-bound}.
     *
     * @param value value to snap to the interval
     * @param snapRadius the radius that defines whether the value snaps into the {@code RealInterval}
     * @return wrapped value
     */
    default double snap(double value, double snapRadius)
    {
        double limit = getLowerBound();
        // The lower bound is tested first, so a value within snapRadius of both bounds snaps to
        // the lower one. Unlike wrap(), a value at or near the upper bound keeps the upper bound.
        // Every other value is wrapped as in wrap().
        if (Math.abs(value - limit) <= snapRadius) return limit;
        limit = getUpperBound();
        if (Math.abs(value - limit) <= snapRadius) return limit;
        // A negative snapRadius never passes the two tests above, so the method then acts exactly
        // as wrap().
        final double offset = (value - getLowerBound()) % length();
        return (offset < 0) ? getUpperBound() + offset : getLowerBound() + offset;
    }

    /**
     * Returns the intervals of {@code this} and {@code orig} that cover the same points,
     * if they would be periodically mapped to a single interval {@code [0, periodicInterval]}.
     *
     * @param orig      another {@code RealInterval} to intersect {@code this} with
     * @param interval the interval that defines the range of the periodic coordinate
     * @return a list of {@code RealInterval} that contain all parts of {@code this} and {@code orig} that are overlapping,
     * given that each interval {@code [x,y]} is equivalent to {@code [x + n*periodicInterval, y + n*periodicInterval]} for any integer {@code n}.
     * If no such intervals exists, an empty list is returned.
     */
    default ListLike<RealInterval> intersectModulo(RealInterval orig, RealInterval interval)
    {
        // The period must be valid, finite and of non-zero width, as splitOnPeriod requires. It is
        // checked before the operands, so a bad period throws even when the operands are invalid.
        if (!interval.isProperFinite())
        {
            throw new IllegalArgumentException("periodicInterval is not useful for defining a periodic space: " + interval);
        }
        if (!isValid() || !orig.isValid())
        {
            // Invalid operands give an empty list, never a list holding EMPTY.
            return ListLike.empty();
        }
        // Both sides are first cut into pieces inside the period. [0.75,1.25] and [0.875,1.125] on
        // [0,1] give [0.75,1] and [0,0.25], and [0.875,1] and [0,0.125]. The intersections kept
        // are [0.875,1] and [0,0.125], and after sorting they are returned as [0,0.125] and
        // [0.875,1].
        final ListLike<RealInterval> theseIntervals = splitOnPeriod(interval);
        final ListLike<RealInterval> originalIntervals = orig.splitOnPeriod(interval);

        if (theseIntervals.isEmpty() || originalIntervals.isEmpty())
        {
            return ListLike.empty();
        }

        //gather intersections
        PersistentList<RealInterval> toBeAdded = PersistentList.empty();

        // Every piece of one side is intersected with every piece of the other. With at most two
        // pieces each this gives at most four results, in loop order.
        for (RealInterval thisSplit : theseIntervals)
        {
            for (RealInterval origSplit : originalIntervals)
            {
                final RealInterval intersect = thisSplit.intersect(origSplit);
                // Disjoint pieces give EMPTY and are dropped. Touching pieces give a single point
                // and are kept.
                if (intersect.isValid())
                {
                    toBeAdded = toBeAdded.append(intersect);
                }
            }
        }

        //check for cross-modulo intervals
        if (toBeAdded.size() > 1)
        {

            // A single point on the period's upper bound is the same periodic point as the lower
            // bound, which the last piece already reaches, so the duplicate is dropped. The else
            // branch handles the mirrored case.
            if (toBeAdded.first().isSinglePoint() && toBeAdded.first().getLowerBound() == interval.getUpperBound() && toBeAdded.last().getUpperBound() == interval.getLowerBound())
            {
                toBeAdded = toBeAdded.removeAt(0);
            } else if (toBeAdded.last().isSinglePoint() && toBeAdded.last().getLowerBound() == interval.getLowerBound() && toBeAdded.first().getLowerBound() == interval.getUpperBound())
            {
                toBeAdded = toBeAdded.removeAtNormalized(-1);
            }

            // Sorting by midpoint puts the pieces in ascending order along the period, so touching
            // neighbours become adjacent for the merge below.
            toBeAdded = PersistentList.<RealInterval>empty().appendAll(toBeAdded.sorted(Comparator.comparingDouble(RealInterval::midpoint)));

            int i = 0;
            while(i + 1 < toBeAdded.size())
            {
                final RealInterval lowerInterval = toBeAdded.get(i);
                final RealInterval upperInterval = toBeAdded.get(i + 1);
                // Touching pieces are joined, so [0,0.25] and [0.25,0.5] become [0,0.5]. i is not
                // advanced after a merge, so the joined piece is also tested against the next one.
                if (lowerInterval.getUpperBound() == upperInterval.getLowerBound())
                {
                    toBeAdded = toBeAdded.removeAt(i)
                            .set(i, of(lowerInterval.getLowerBound(), upperInterval.getUpperBound()));
                }
                else
                {
                    i++;
                }
            }
        }

        // Empty when nothing overlaps; it may hold several disjoint pieces.
        return toBeAdded;
    }

    /**
     * Tolerant version of {@link #intersectModulo(RealInterval, RealInterval)} that snaps values within
     * {@code snapThreshold} to the bounds of the period.
     */
    default ListLike<RealInterval> intersectModuloWithTolerance(RealInterval orig, RealInterval interval, double snapThreshold)
    {
        // The period is checked before the operands here too, so both methods fail the same way.
        if (!interval.isProperFinite())
        {
            throw new IllegalArgumentException("periodicInterval is not useful for defining a periodic space: " + interval);
        }
        if (!isValid() || !orig.isValid())
        {
            return ListLike.empty();
        }
        // Only the splitting differs from intersectModulo. Bounds within snapThreshold of a period
        // bound are snapped onto it before intersecting, and duplicate removal and merging follow
        // the same rules.
        final ListLike<RealInterval> theseIntervals = splitOnPeriodWithTolerance(interval, snapThreshold);
        final ListLike<RealInterval> originalIntervals = orig.splitOnPeriodWithTolerance(interval, snapThreshold);

        if (theseIntervals.isEmpty() || originalIntervals.isEmpty())
        {
            return ListLike.empty();
        }

        //gather intersections
        PersistentList<RealInterval> toBeAdded = PersistentList.empty();

        for (RealInterval thisSplit : theseIntervals)
        {
            for (RealInterval origSplit : originalIntervals)
            {
                final RealInterval intersect = thisSplit.intersect(origSplit);
                if (intersect.isValid())
                {
                    toBeAdded = toBeAdded.append(intersect);
                }
            }
        }

        //check for cross-modulo intervals
        if (toBeAdded.size() > 1)
        {

            if (toBeAdded.first().isSinglePoint() && toBeAdded.first().getLowerBound() == interval.getUpperBound() && toBeAdded.last().getUpperBound() == interval.getLowerBound())
            {
                toBeAdded = toBeAdded.removeAt(0);
            } else if (toBeAdded.last().isSinglePoint() && toBeAdded.last().getLowerBound() == interval.getLowerBound() && toBeAdded.first().getLowerBound() == interval.getUpperBound())
            {
                toBeAdded = toBeAdded.removeAtNormalized(-1);
            }

            toBeAdded = PersistentList.<RealInterval>empty().appendAll(toBeAdded.sorted(Comparator.comparingDouble(RealInterval::midpoint)));

            int i = 0;
            while(i + 1 < toBeAdded.size())
            {
                final RealInterval lowerInterval = toBeAdded.get(i);
                final RealInterval upperInterval = toBeAdded.get(i + 1);
                // Joining still needs exactly equal bounds, since only the splitting snapped.
                // Pieces a little apart inside the period stay separate.
                if (lowerInterval.getUpperBound() == upperInterval.getLowerBound())
                {
                    toBeAdded = toBeAdded.removeAt(i)
                            .set(i, of(lowerInterval.getLowerBound(), upperInterval.getUpperBound()));
                }
                else
                {
                    i++;
                }
            }
        }

        return toBeAdded;

    }

    /**
     * Reduces the tolerant periodic intersection to one interval. More than two pieces, or two
     * pieces that do not wrap across the period boundary, throw a RuntimeException.
     */
    default RealInterval mapOntoPeriodWithTolerance(RealInterval orig, RealInterval interval, double snapRadius)
    {
        // A period that is not proper-finite throws IllegalArgumentException from this call.
        final ListLike<RealInterval> result = intersectModuloWithTolerance(orig, interval, snapRadius);

        switch(result.size())
        {
            case 0:
                //The intervals do not intersect
                return EMPTY;
            case 1:
                //simple case, return result
                return result.get(0);
            case 2:
                // Two pieces touching the lower and the upper period bound form one interval
                // wrapping across the boundary. It is returned with its end shifted by one period:
                // [0,0.25] and [0.75,1] on [0,1] give [0.75,1.25].
                if (result.first().getLowerBound() == interval.getLowerBound()
                        && result.last().getUpperBound() == interval.getUpperBound())
                {
                    // the pieces touch both bounds of the period, so join them into one interval
                    // reaching beyond the upper bound
                    Debug.warn("Creating periodic interval with out-of-range end: %0 intersecting w/ %1 on period %2!",
                            this, orig, interval);
                    return of(result.last().getLowerBound(), result.first().getUpperBound() + interval.length());
                } // else fall through
            // A two-piece result failing the test above falls through here and reaches the throw
            // below.
            default: // fall through
        }

        // Three or more pieces also end here, as no case handles them.
        throw new RuntimeException(String.format("Cannot periodically map intervals %s and %s on period %s into a single interval!",
                this, orig, interval));
    }

    /**
     * Splits this interval into one or more intervals inside the given {@code period}.
     * See {@link #mapOntoPeriod(RealInterval)} for more information about periodic arithmetic.
     *
     * @param period period to split on, must be {@link #isProperFinite() proper-finite}
     * @return a list of intervals on the the {@code period}, that are intersecting this interval - or an empty list if
     * this interval is invalid
     * @see #mapOntoPeriod(RealInterval)
     */
    default ListLike<RealInterval> splitOnPeriod(RealInterval period)
    {
        // A zero or infinite period length would make wrap() return NaN or an unwrapped value. The
        // assert only runs with assertions enabled.
        assert period.isProperFinite();

        // An invalid interval gives an empty list, not a list holding EMPTY.
        if (!isValid()) return ListLike.empty();
        // An interval at least one period long, including any infinite one, covers every point of
        // the period: [-1.5,0.5] on [0,1] gives [0,1].
        if (length() >= period.length()) return ListLike.singleton(period);
        // A single point stays one point after wrapping: 2.25 on [0,1] gives [0.25,0.25], and 1
        // gives [0,0].
        if (isSinglePoint())
        {
            final double pt = period.wrap(getLowerBound());
            return ListLike.singleton(new Range(pt, pt));
        }
        else
        {
            // Each end is wrapped on its own, and ub at or below lb then shows that the interval
            // crossed a period boundary. [1.25,1.75] on [0,1] wraps to [0.25,0.75] and stays one
            // piece.
            final double lb = period.wrap(getLowerBound());
            final double ub = period.wrap(getUpperBound());
            // The test is strictly greater, so an interval ending on a period boundary, whose ub
            // wrapped to the lower bound, goes to the else branch.
            if (ub > lb)
            {
                // we are (fully) inside the period
                return ListLike.singleton(of(lb, ub));
            }
            else
            {
                // we are partially outside the period
                // until now we are just in the "map onto range" world: it is possible that an interval is splitting
                // into two pieces because we map it onto the range of the period
                if (ub == period.getLowerBound())
                {
                    // wrap() maps an end lying on a period boundary to the period's lower bound,
                    // so the interval really ends at the upper bound and stays one piece: [0.5,1]
                    // on [0,1] wraps to lb 0.5 and ub 0, and [0.5,1] is returned.
                    return ListLike.singleton(of(lb, period.getUpperBound()));
                }
                else if(lb == period.getUpperBound())
                {
                    // Reached when the wrapped start lands on the period's upper bound, so the
                    // only piece starts at the lower bound.
                    return ListLike.singleton(of(period.getLowerBound(), ub));
                }
                // The interval crosses a period boundary and becomes two pieces, with the piece
                // ending at the upper bound first: [0.75,1.25] on [0,1] gives [0.75,1] and
                // [0,0.25].
                return ListLike.of(of(lb, period.getUpperBound()),
                                of(period.getLowerBound(), ub));
            }
        }
    }

    /**
     * Tolerant version of {@code RealInterval#splitOnPeriod(RealInterval)} that snaps with the given radius.
     *
     * @param period period to split on, must be {@link #isProperFinite() proper-finite}
     * @param snapRadius radius to snap all values to the bounds
     * @return a list of intervals on the the {@code period}, that are intersecting this interval - or an empty list if
     * this interval is invalid
     * @see #mapOntoPeriod(RealInterval)
     */
    default ListLike<RealInterval> splitOnPeriodWithTolerance(RealInterval period, double snapRadius)
    {
        assert period.isProperFinite();

        // These are the same early exits as in splitOnPeriod.
        if (!isValid()) return ListLike.empty();
        // Only values within snapRadius of a period bound are pulled onto that bound. Everything
        // else is wrapped as in splitOnPeriod.
        if (length() >= period.length()) return ListLike.singleton(period);
        if (isSinglePoint())
        {
            // A point near a bound snaps onto it: 0.999 with radius 0.01 on [0,1] gives [1,1],
            // where wrap would keep 0.999.
            final double pt = period.snap(getLowerBound(), snapRadius);
            return ListLike.singleton(new Range(pt, pt));
        }
        else
        {
            final double lb = period.snap(getLowerBound(), snapRadius);
            final double ub = period.snap(getUpperBound(), snapRadius);
            // Snapping can keep an interval whole that splitOnPeriod would cut. [0.5,1.005] with
            // radius 0.01 on [0,1] snaps ub to 1 and gives [0.5,1], instead of [0.5,1] and
            // [0,0.005].
            if (ub > lb)
            {
                // we are (fully) inside the period
                return ListLike.singleton(of(lb, ub));
            }
            else
            {
                // we are partially outside the period
                // until now we are just in the "map onto range" world: it is possible that an interval is splitting
                // into two pieces because we map it onto the range of the period
                if (ub == period.getLowerBound())
                {
                    // An end within snapRadius of a period bound snaps onto it, so the interval
                    // stays one piece ending at the upper bound.
                    return ListLike.singleton(of(lb, period.getUpperBound()));
                }
                else if(lb == period.getUpperBound())
                {
                    // Snapping can return the upper bound for a start near it: [1,1.5] on [0,1]
                    // gives lb 1 and ub 0.5, and the result is [0,0.5].
                    return ListLike.singleton(of(period.getLowerBound(), ub));
                }
                return ListLike.of(of(lb, period.getUpperBound()),
                        of(period.getLowerBound(), ub));
            }
        }
    }

    /**
     * Periodically maps this interval onto a given {@code period} of interest. Makes sense if this interval is greater
     * than the length of {@code period}.
     * <p>
     * Example: Given {@code period} is {@code [0,1]}:
     * <ul>
     *      <li>{@code [0,1]} -> {@code [0,1]} (period is mapped onto itself)</li>
     *      <li>{@code [1,2]} -> {@code [0,1]} (right period side wrapped to left)</li>
     *      <li>{@code [-1,1]} -> {@code [0,1]} (left period side wrapped to right)</li>
     *      <li>{@code [-1.5,0.5]} -> {@code [0,1]} (partially, left wrapped to one side, right wrapped to the other side,
     *          the panel is only taken once)</li>
     *      <li>{@code [-0.5,1.5]} -> {@code [0,1]} (same goes for this one)</li>
     * </ul>
     * @param period period to wrap this interval to
     * @return the interval on the the {@code period}, that is intersecting this interval - or {@link #EMPTY} if
     * this interval is invalid
     * @see #splitOnPeriod(RealInterval)
     */
    default RealInterval mapOntoPeriod(RealInterval period)
    {
        final ListLike<RealInterval> result = splitOnPeriod(period);
        switch(result.size())
        {
            case 0:
                //The intervals do not intersect
                return EMPTY;
            case 1:
                //simple case, return result
                return result.get(0);
            // The second piece from splitOnPeriod starts at the period's lower bound, so it is
            // shifted up by one period: [0.75,1.25] on [0,1] splits into [0.75,1] and [0,0.25] and
            // comes back as [0.75,1.25], reaching past the period.
            case 2:
                //interval that would be wrapped to two pieces, so we shift the second piece by one period
                final double ub = result.get(1).getUpperBound();
                final double newUb = ub + period.length();
                // With the default splitOnPeriod the second piece ends above the lower bound, so
                // this message is logged for every two-piece result.
                if (newUb > period.getUpperBound())
                {
                    Debug.debug("Mapping with overlap: %1 mapped to %2 resulted in outside range interval %3!",
                            this, period, result);
                }
                // The result starts inside the period and ends beyond its upper bound.
                return of(result.get(0).getLowerBound(), newUb);
            // The default splitOnPeriod returns at most two pieces, so more can only come from an
            // override.
            default:
                throw new RuntimeException(String.format("Unexpected periodic mapping result! %s mapped to %s resulted in %s!",
                        this, period, result));
        }
    }

    default boolean isProperFinite()
    {
        // This is the precondition for a period, because wrap() divides by the length, which must
        // then be finite and non-zero.
        return isValid() && isFinite() && !isSinglePoint();
    }

    /**
     * Negates all values of this interval, i.e., an interval from {@code lowerBound = -3} and {@code upperBound = 4} will result in
     * an interval from {@code lowerBound = -4} and {@code upperBound = 3}.
     *
     * @return a negated version of this interval.
     */
    default RealInterval negate()
    {
        final double lb = getLowerBound();
        final double ub = getUpperBound();
        // A single point stays a single point. The bounds swap so the lower bound stays the
        // smaller one.
        return lb == ub? new Range(-lb, -lb) : new Range(-ub, -lb);
    }

    /**
     * Clamps {@code value} onto this interval [{@code minimum, maximum}] with
     * <ul>
     *     <li>{@code value < minimum => value = minimum}</li>
     *     <li>{@code value > maximum => value = maximum}</li>
     * </ul>
     * In case this interval is invalid {@link #isValid invalid},
     * {@link Double#NaN} is returned.
     *
     * @param value value to limit
     * @return clamped value
     */
    default double clamp(double value)
    {
        // Checked first because clampValue asserts minimum <= maximum, which NaN bounds fail.
        return !isValid()? Double.NaN: clampValue(getLowerBound(), getUpperBound(), value);
    }

    /** Returns the lower bound. */
    default double getStart()
    {
        return getLowerBound();
    }

    /** Returns the lower bound. */
    default double start()
    {
        return getLowerBound();
    }

    /** Returns the lower bound. */
    default double getMin()
    {
        return getLowerBound();
    }

    /** Returns the lower bound. */
    default double getLow()
    {
        return getLowerBound();
    }

    /** Returns the upper bound. */
    default double getEnd()
    {
        return getUpperBound();
    }

    /** Returns the upper bound. */
    default double end()
    {
        return getUpperBound();
    }

    /** Returns the upper bound. */
    default double getMax()
    {
        return getUpperBound();
    }

    /** Returns the upper bound. */
    default double getHigh()
    {
        return getUpperBound();
    }

    /** Returns the middle between the bounds. */
    default double getMid()
    {
        return midpoint();
    }

    /** Returns the upper minus the lower bound. */
    default double getLength()
    {
        return length();
    }

    /** Returns the negated upper bound, the start of the {@linkplain #negate() negated} interval. */
    default double negatedEnd()
    {
        return -getUpperBound();
    }

    /** Tells whether the interval cannot serve as a domain to clip to: empty, infinite or a single number. */
    default boolean isDegenerate()
    {
        return !isProperFinite();
    }

    /** Tells whether the interval repeats with a period; a plain interval has none. */
    default boolean isPeriodic()
    {
        return false;
    }

    /** Tells whether both bounds are finite. */
    default boolean isBounded()
    {
        // Unlike isFinite, this is not overridden by EMPTY, so EMPTY counts as bounded here and
        // isUnbounded is false for it.
        return !isLowerInfinite() && !isUpperInfinite();
    }

    /** Returns the width of the margin beside the interval where its periodic copies lie: its length. */
    default double margin()
    {
        return length();
    }

    /** Tells whether a bound is infinite. */
    default boolean isUnbounded()
    {
        return !isBounded();
    }

    /** Tells whether the interval holds no number: a bound is NaN or the bounds are reversed. */
    default boolean isEmpty()
    {
        // Negating <= lets a NaN bound count as empty. [1,1] is not empty, but a reversed Range
        // such as [2,1] is, even though isValid is true for it.
        return !(getLowerBound() <= getUpperBound());
    }

    /** Tells whether the interval is a single number. */
    default boolean isSingular()
    {
        return isSinglePoint();
    }

    /** Returns the interval with the bounds swapped in role: [-upper; -lower]. */
    default RealInterval reversed()
    {
        return negate();
    }

    /** Returns this interval cut to the other one; an unbounded side takes the other's bound. */
    default RealInterval limitTo(RealInterval other)
    {
        // Unlike intersect, nothing checks for overlap: [0,1] limited to [2,3] gives of(2, 1), a
        // reversed Range. For EMPTY both bounds come out NaN and EMPTY is returned, while a single
        // NaN bound throws in of().
        return RealInterval.of(Math.max(getLowerBound(), other.getLowerBound()), Math.min(getUpperBound(), other.getUpperBound()));
    }

    /** Tells whether both bounds differ from the other's by at most the tolerance. */
    default boolean matches(RealInterval other, double tolerance)
    {
        return isApproximatelyEqual(other, tolerance);
    }

    /**
     * Build the representation of an interval between two values
     *
     * @param start the interval start point
     * @param end the interval end point
     * @return a {@code RealInterval} spanning the interval
     */
    static RealInterval of(double start, double end)
    {
        // If both bounds are NaN the shared EMPTY is returned, and a single NaN bound throws. The
        // full real line returns the REALS constant, and equal bounds give a single point Range.
        if (Double.isNaN(start))
        {
            if (Double.isNaN(end))
            {
                return RealInterval.EMPTY;
            }
            else
            {
                throw new IllegalArgumentException(String.format("start is NaN, but end is %s!", end));
            }
        }
        else
        {
            if (Double.isNaN(end))
            {
                throw new IllegalArgumentException(String.format("end is NaN, but start is %s!", start));
            }
        }
        // Bounds are not reordered: of(2, 1) gives a Range whose lower bound is 2.
        return start == Double.NEGATIVE_INFINITY && end == Double.POSITIVE_INFINITY? REALS :
                start == end? new Range(start, start) : new Range(start, end);
    }

    default boolean isApproximatelyEqual(RealInterval other, double eps)
    {
        // Each bound may differ by at most eps, inclusive.
        assert eps >=  0;
        // Infinite bounds never match, since ∞ - ∞ is NaN. REALS is therefore not approximately
        // equal to itself, and EMPTY matches nothing.
        return Math.abs(other.getLowerBound() - getLowerBound()) <= eps
                && Math.abs(other.getUpperBound() - getUpperBound()) <= eps;
    }

    static double clampValue(double minimum, double maximum, double value)
    {
        // Checked only with assertions enabled. A NaN value passes both tests and comes back
        // unchanged.
        assert minimum <= maximum;
        if (value < minimum) return minimum;
        if (value > maximum) return maximum;
        return value;
    }

    static String formatInterval(RealInterval interval)
    {
        // Prints plain Double text. EMPTY and REALS override toString, so their NaN and infinite
        // bounds are not printed this way.
        return "[" + interval.getLowerBound() + "," + interval.getUpperBound() + "]";
    }

    /**
     * Base for the constants. It takes toString, equals and hashCode from the static helpers, so
     * implementations compare by their bounds.
     */
    abstract class AbstractInterval implements RealInterval
    {

        @Override
        public String toString()
        {
            return RealInterval.formatInterval(this);
        }

        @Override
        public boolean equals(Object obj)
        {
            return RealInterval.equalsInterval(this,  obj);
        }

        @Override
        public int hashCode()
        {
            return RealInterval.hashInterval(this);
        }
    }

    /**
     * All invalid intervals count as equal to each other and as unequal to any valid one. The
     * identity test covers the shared constants.
     */
    static boolean equalIntervals(RealInterval one, RealInterval two)
    {
        // Identity comes first, so each shared constant equals itself without comparing its NaN or
        // infinite bounds.
        if (one == two)
        {
            return true;
        }
        if (one.isValid())
        {
            if (two.isValid())
            {
                return DoubleUtil.areEqual(one.getLowerBound(), two.getLowerBound())
                        && DoubleUtil.areEqual(one.getUpperBound(), two.getUpperBound());
            }
            else
            {
                return false;
            }
        }
        else
        {
            return !two.isValid();
        }
    }

    static boolean equalsInterval(RealInterval intvl, Object obj)
    {
        // null fails instanceof and gives false.
        if (!(obj instanceof RealInterval))
        {
            return false;
        }
        return equalIntervals(intvl, (RealInterval)obj);
    }

    static int hashInterval(RealInterval intvl)
    {
        // Double's hash folds every NaN onto one value, so intervals with two NaN bounds all hash
        // alike.
        return Objects.hash(intvl.getLowerBound(), intvl.getUpperBound());
    }
}
