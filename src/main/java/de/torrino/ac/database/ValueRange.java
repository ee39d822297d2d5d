/*
 * Holds a labelled numeric range: which bound kinds apply, a lower and upper bound, an increment
 * and a list of explicit values, and writes them as coded fields through a TrackingWriter. Setters
 * and addValue change the instance in place, while resolve hands out a new instance built by the
 * copy constructor. The nested RangeBoundType enum names the bound kinds as bit flags.
 */
package de.torrino.ac.database;

import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

import unnamed.DoubleList;
import unnamed.Resolvable;
import unnamed.TrackingWriter;

/** Value list structures */
public class ValueRange implements Resolvable<ValueRange> {
    private String label;
    /**
     * The set of bound kinds in effect; the no-argument constructor starts it as
     * RangeBoundType.typeLookup.
     */
    private Iterables<RangeBoundType> boundType;
    private double lowerBound;
    private double upperBound;
    private double increment;
    private DoubleList valueList;

    /**
     * upperBound is not assigned here, so it keeps Java's default of 0.0.
     */
    public ValueRange() {
        label = "";
        boundType = RangeBoundType.typeLookup;
        lowerBound = 0;
        increment = 0;
        valueList = DoubleList.empty();
    }

    public ValueRange(Iterables<RangeBoundType> boundType, double lowerBound, double upperBound, double increment, double... values) {
        this("", boundType, lowerBound, upperBound, increment, values);
    }

    public ValueRange(String label, Iterables<RangeBoundType> boundType, double lowerBound, double upperBound, double increment, double... values) {
        this.label = label;
        this.boundType = boundType;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
        this.increment = increment;
        // values may be empty; the varargs array goes to DoubleList.of.
        valueList = DoubleList.of(values);
    }

    /**
     * Delegates to copyFrom, which assigns references, so both instances point to the same
     * DoubleList and Iterables objects.
     */
    public ValueRange(ValueRange r) {
        copyFrom(r);
    }

    void copyFrom(ValueRange r) {
        label = r.label;
        boundType = r.boundType;
        lowerBound = r.lowerBound;
        upperBound = r.upperBound;
        increment = r.increment;
        valueList = r.valueList;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setBoundType(Iterables<RangeBoundType> boundType) {
        this.boundType = boundType;
    }

    public void setLowerBound(double lowerBound) {
        this.lowerBound = lowerBound;
    }

    public void setUpperBound(double upperBound) {
        this.upperBound = upperBound;
    }

    public void setIncrement(double increment) {
        this.increment = increment;
    }

    public void clearValues() {
        valueList = DoubleList.empty();
    }

    public void addValue(double value) {
        // append returns a list that is stored back, so the field is replaced rather than edited.
        valueList = valueList.append(value);
    }

    /**
     * Only codeLowerBound fixes the codes that follow it: upper bound at +1, increment at +2, each
     * value at +3. With codeLowerBound 40 the three doubles go to 40, 41 and 42, then the count
     * goes under codeValueCount and every value under 43.
     */
    public void write(TrackingWriter wr, int codeLabel, int codeBoundType, int codeLowerBound, int codeValueCount) {
        wr.writeString(codeLabel, label);
        wr.writeEnumSet(codeBoundType, boundType);
        wr.writeDouble(codeLowerBound, lowerBound);
        wr.writeDouble(codeLowerBound+1, upperBound);
        wr.writeDouble(codeLowerBound+2, increment);
        wr.writeInt(codeValueCount, valueList.size());
        // Values are written in list order, one field each, all with the same code.
        for (double value : valueList.toArray()) {
            wr.writeDouble(codeLowerBound+3, value);
        }
    }

    /**
     * Bit positions 0 to 3 for the four bound kinds, with mask work delegated to BitFlags as in
     * the other flag enums.
     */
    public enum RangeBoundType implements BitFlag {
        LowerBound(0),
        UpperBound(1),
        Increment(2),
        ValueList(3)
        ;

        public static final Iterables<RangeBoundType> typeLookup = Iterables.BOXED_FACTORY.create(RangeBoundType.class);
        /**
         * Holds only LowerBound and UpperBound, not Increment or ValueList.
         */
        public static final Iterables<RangeBoundType> allBounds = Iterables.ofBoxed(LowerBound, UpperBound);

        private final BitFlag flagBits;

        RangeBoundType(int bit) {
            flagBits = BitFlags.forBit(bit);
        }

        @Override
        public boolean isSetIn(BitMask x) {
            return flagBits.isSetIn(x);
        }

        @Override
        public BitMask setIn(BitMask x) {
            return flagBits.setIn(x);
        }

        @Override
        public BitMask clearIn(BitMask x) {
            return flagBits.clearIn(x);
        }

        public static Iterables<RangeBoundType> fromMask(int mask) {
            return Iterables.fromBoxedMask(Integer.valueOf(mask), RangeBoundType.class);
        }
    }

    /**
     * New scalar fields, so later setter calls on either instance leave the other's bounds, label
     * and increment alone.
     */
    @Override
    public ValueRange resolve() {
        return new ValueRange(this);
    }
}
