/*
 * Holds shared constant predicates for every arity from one to nine arguments, each paired with
 * its opposite, plus two two-argument equality tests. The one- and two-argument constants
 * short-circuit composition. Combining with AND on a true constant yields just the other
 * predicate, while combining with AND on a false constant yields the false constant itself. OR
 * works the mirror way, so combining never adds an extra layer. Negating any constant returns its
 * partner constant instead of wrapping it. The class is package-private, so only code in this
 * package reads these fields.
 */
package unnamed;

import java.util.Objects;
import java.util.function.BiPredicate;
import java.util.function.Predicate;

final class Predicates {

    /**
     * Constant-true predicate. chainAnd returns the other side passed through
     * ChainablePredicate.of, because true AND p behaves like p. chainOr returns this, because true
     * OR p is true for every input.
     */
    static ChainablePredicate<Object> alwaysTrue = new ChainablePredicate<Object>() {
        @Override public boolean test(Object obj) { return true; }
        @Override public ChainablePredicate<Object> chainAnd(Predicate<? super Object> after) { return ChainablePredicate.of(after); }
        @Override public ChainablePredicate<Object> chainOr(Predicate<? super Object> after) { return this; }
        // alwaysFalse is read when negated is called, after class initialization, so it is not
        // null here even though that field is declared below.
        @Override public ChainablePredicate<Object> negated() { return alwaysFalse; }

        // The raw overrides of Predicate's or, negate and and send standard-library calls to the
        // chain methods, so those callers get the same shortcuts instead of Predicate's default
        // wrapping lambdas.
        @Override public Predicate or(Predicate after) { return chainOr(after); }
        @Override public Predicate negate() { return negated(); }
        @Override public Predicate and(Predicate after) { return chainAnd(after); }
    };

    /**
     * Mirror of alwaysTrue: false AND p is always false, so chainAnd returns this; false OR p
     * behaves like p, so chainOr returns the other predicate passed through ChainablePredicate.of.
     */
    static ChainablePredicate<Object> alwaysFalse = new ChainablePredicate<Object>() {
        @Override public boolean test(Object obj) { return false; }
        @Override public ChainablePredicate<Object> chainAnd(Predicate<? super Object> after) { return this; }
        @Override public ChainablePredicate<Object> chainOr(Predicate<? super Object> after) { return ChainablePredicate.of(after); }
        @Override public ChainablePredicate<Object> negated() { return alwaysTrue; }

        // Same routing as in alwaysTrue, so Predicate.or(p) called here yields p through
        // ChainablePredicate.of.
        @Override public Predicate or(Predicate after) { return chainOr(after); }
        @Override public Predicate negate() { return negated(); }
        @Override public Predicate and(Predicate after) { return chainAnd(after); }
    };

    /**
     * Two-argument constant true with the same shortcuts as alwaysTrue; here negate is the method
     * that returns the partner, and negated calls it.
     */
    static ChainableBiPredicate<Object, Object> alwaysTrueBi = new ChainableBiPredicate<Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2) { return true; }
        @Override public ChainableBiPredicate<Object, Object> chainAnd(BiPredicate<? super Object, ? super Object> after) { return ChainableBiPredicate.of(after); }
        @Override public ChainableBiPredicate<Object, Object> chainOr(BiPredicate<? super Object, ? super Object> after) { return this; }
        @Override public ChainableBiPredicate<Object, Object> negate() { return alwaysFalseBi; }
        // Fixing either argument of a constant still leaves a constant, so binding returns the
        // one-argument alwaysTrue without building a new object.
        @Override public ChainablePredicate<Object> bindFirst(Object arg1) { return alwaysTrue; }
        @Override public ChainablePredicate<Object> bindSecond(Object arg2) { return alwaysTrue; }

        // The raw BiPredicate or and and route to the chain methods, so they get the same
        // shortcuts.
        @Override public BiPredicate or(BiPredicate after) { return chainOr(after); }
        @Override public BiPredicate and(BiPredicate after) { return chainAnd(after); }
        @Override public ChainablePredicate negated() { return negate(); }
    };

    /**
     * Two-argument constant false; chainAnd keeps this, and chainOr yields the other predicate
     * through ChainableBiPredicate.of.
     */
    static ChainableBiPredicate<Object, Object> alwaysFalseBi = new ChainableBiPredicate<Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2) { return false; }
        @Override public ChainableBiPredicate<Object, Object> chainAnd(BiPredicate<? super Object, ? super Object> after) { return this; }
        @Override public ChainableBiPredicate<Object, Object> chainOr(BiPredicate<? super Object, ? super Object> after) { return ChainableBiPredicate.of(after); }
        @Override public ChainableBiPredicate<Object, Object> negate() { return alwaysTrueBi; }
        // Binding the first argument of a constant false leaves the one-argument alwaysFalse.
        @Override public ChainablePredicate<Object> bindFirst(Object arg1) { return alwaysFalse; }

        @Override public BiPredicate or(BiPredicate after) { return chainOr(after); }
        @Override public BiPredicate and(BiPredicate after) { return chainAnd(after); }
        @Override public ChainablePredicate negated() { return negate(); }
    };

    /**
     * From three arguments up, the constants override only test and negation: test returns a fixed
     * value and negated returns the partner, with no shortcuts for composition.
     */
    static TriPredicate<Object, Object, Object> alwaysTrueTri = new TriPredicate<Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3) { return true; }
        @Override public TriPredicate<Object, Object, Object> negated() { return alwaysFalseTri; }

        // negate is routed to negated, so either call returns alwaysFalseTri.
        @Override public Predicate negate() { return negated(); }
    };

    /**
     * Three-argument constant false; negating it returns alwaysTrueTri.
     */
    static TriPredicate<Object, Object, Object> alwaysFalseTri = new TriPredicate<Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3) { return false; }
        @Override public TriPredicate<Object, Object, Object> negated() { return alwaysTrueTri; }

        @Override public Predicate negate() { return negated(); }
    };

    /**
     * Four-argument pair, built like the three-argument pair: each constant negates to the other.
     */
    static QuadPredicate<Object, Object, Object, Object> alwaysTrueQuad = new QuadPredicate<Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4) { return true; }
        @Override public QuadPredicate<Object, Object, Object, Object> negated() { return alwaysFalseQuad; }

        @Override public Predicate negate() { return negated(); }
    };

    static QuadPredicate<Object, Object, Object, Object> alwaysFalseQuad = new QuadPredicate<Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4) { return false; }
        @Override public QuadPredicate<Object, Object, Object, Object> negated() { return alwaysTrueQuad; }

        @Override public Predicate negate() { return negated(); }
    };

    /**
     * Five-argument true; negated and negate both return alwaysFalseQuin.
     */
    static QuinPredicate<Object, Object, Object, Object, Object> alwaysTrueQuin = new QuinPredicate<Object, Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) { return true; }
        @Override public QuinPredicate<Object, Object, Object, Object, Object> negated() { return alwaysFalseQuin; }

        @Override public Predicate negate() { return negated(); }
    };

    static QuinPredicate<Object, Object, Object, Object, Object> alwaysFalseQuin = new QuinPredicate<Object, Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5) { return false; }
        @Override public QuinPredicate<Object, Object, Object, Object, Object> negated() { return alwaysTrueQuin; }

        @Override public Predicate negate() { return negated(); }
    };

    /**
     * Six-argument pair; the negated method of each constant returns the other.
     */
    static HexPredicate<Object, Object, Object, Object, Object, Object> alwaysTrueHex = new HexPredicate<Object, Object, Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) { return true; }
        @Override public HexPredicate<Object, Object, Object, Object, Object, Object> negated() { return alwaysFalseHex; }

        @Override public Predicate negate() { return negated(); }
    };

    static HexPredicate<Object, Object, Object, Object, Object, Object> alwaysFalseHex = new HexPredicate<Object, Object, Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6) { return false; }
        @Override public HexPredicate<Object, Object, Object, Object, Object, Object> negated() { return alwaysTrueHex; }

        @Override public Predicate negate() { return negated(); }
    };

    /**
     * Seven-argument pair, built the same way.
     */
    static SeptPredicate<Object, Object, Object, Object, Object, Object, Object> alwaysTrueSept = new SeptPredicate<Object, Object, Object, Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) { return true; }
        @Override public SeptPredicate<Object, Object, Object, Object, Object, Object, Object> negated() { return alwaysFalseSept; }

        @Override public Predicate negate() { return negated(); }
    };

    static SeptPredicate<Object, Object, Object, Object, Object, Object, Object> alwaysFalseSept = new SeptPredicate<Object, Object, Object, Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7) { return false; }
        @Override public SeptPredicate<Object, Object, Object, Object, Object, Object, Object> negated() { return alwaysTrueSept; }

        @Override public Predicate negate() { return negated(); }
    };

    /**
     * Eight-argument pair; negate delegates to negated, as in the smaller arities.
     */
    static OctPredicate<Object, Object, Object, Object, Object, Object, Object, Object> alwaysTrueOct = new OctPredicate<Object, Object, Object, Object, Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) { return true; }
        @Override public OctPredicate<Object, Object, Object, Object, Object, Object, Object, Object> negated() { return alwaysFalseOct; }

        @Override public Predicate negate() { return negated(); }
    };

    static OctPredicate<Object, Object, Object, Object, Object, Object, Object, Object> alwaysFalseOct = new OctPredicate<Object, Object, Object, Object, Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8) { return false; }
        @Override public OctPredicate<Object, Object, Object, Object, Object, Object, Object, Object> negated() { return alwaysTrueOct; }

        @Override public Predicate negate() { return negated(); }
    };

    /**
     * Nine-argument pair, the largest arity here; each constant negates to its partner.
     */
    static NonaPredicate<Object, Object, Object, Object, Object, Object, Object, Object, Object> alwaysTrueNona = new NonaPredicate<Object, Object, Object, Object, Object, Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) { return true; }
        @Override public NonaPredicate<Object, Object, Object, Object, Object, Object, Object, Object, Object> negated() { return alwaysFalseNona; }

        @Override public Predicate negate() { return negated(); }
    };

    static NonaPredicate<Object, Object, Object, Object, Object, Object, Object, Object, Object> alwaysFalseNona = new NonaPredicate<Object, Object, Object, Object, Object, Object, Object, Object, Object>() {
        @Override public boolean test(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6, Object arg7, Object arg8, Object arg9) { return false; }
        @Override public NonaPredicate<Object, Object, Object, Object, Object, Object, Object, Object, Object> negated() { return alwaysTrueNona; }

        @Override public Predicate negate() { return negated(); }
    };

    /**
     * Objects.deepEquals treats two nulls as equal and null as unequal to non-null. It compares
     * arrays element by element and recurses into nested arrays, so new int[]{1, 2} and a separate
     * new int[]{1, 2} test true.
     */
    static ChainableBiPredicate<Object, Object> deepEquality = Objects::deepEquals;

    /**
     * Reference comparison: two distinct String objects with the same text test false, and two
     * nulls test true.
     */
    static ChainableBiPredicate<Object, Object> identityEquality = (a, b) -> a == b;
}
