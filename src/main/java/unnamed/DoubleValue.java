/*
 * Wraps one double as a Float64 value token and writes it with code 40. Equality goes through
 * DoubleUtil instead of ==.
 */
package unnamed;

/**
 * Class for Double values.
 */
public class DoubleValue implements Valued {
    private final double value;

    public DoubleValue(double value) {
        this.value = value;
    }

    @Override
    public DxfValueType getCore() {
        return DxfValueType.Float64;
    }

    /**
     * Gives the {@code double} value of the token.
     *
     * @return the {@code double} value of the token
     */
    public Double getDoubleValue() {
        return value;
    }

    @Override
    public void prepare(PreparationListener preparationListener) {

    }

    @Override
    public void write(TrackingWriter trackingWriter) {
        trackingWriter.writeDouble(40, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final DoubleValue that = (DoubleValue) o;
        // equals uses DoubleUtil.areEqual and hashCode uses DoubleUtil.hash; the two must agree
        // for the value to work in hash collections.
        return DoubleUtil.areEqual(that.value, value);
    }

    @Override
    public int hashCode() {
        return DoubleUtil.hash(value);
    }
    @Override
    public Object getValue() {
        return getDoubleValue();
    }
}
