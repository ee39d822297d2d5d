package unnamed;

/**
 * Reparameterizes a polynomial segment: the parameter map {@code t -> start + a * step} with the
 * new step {@code b * step}, and the upper triangular matrix that gives the new control points
 * from the old ones. The values are given as a, b and then the matrix rows, each row starting at
 * its diagonal.
 */
public class TriangularMatrix {
    private final double offset;
    private final double scale;
    private final double[][] rows;

    /**
     * Creates the matrix from a, b and the rows of the upper triangle.
     *
     * @param values a, b, then (n+1) + n + ... + 1 matrix entries for n+1 control points
     */
    public TriangularMatrix(double... values) {
        // At least a and b are required; a shorter array throws ArrayIndexOutOfBoundsException.
        this.offset = values[0];
        this.scale = values[1];
        final int entries = values.length - 2;
        int size = 0;
        // Finds the smallest size whose triangular number reaches the entry count. Example: 6
        // entries give size 3, since 3·4/2 = 6; no entries give size 0.
        while (size * (size + 1) / 2 < entries) {
            size++;
        }
        // Example: 5 entries reach size 3, whose 6 entries differ, so 5 is rejected.
        if (size * (size + 1) / 2 != entries) {
            throw new IllegalArgumentException("Not a triangular number of entries: " + entries);
        }
        this.rows = new double[size][];
        int index = 2;
        for (int i = 0; i < size; i++) {
            // Row i starts at the diagonal and so holds size − i entries.
            rows[i] = new double[size - i];
            System.arraycopy(values, index, rows[i], 0, size - i);
            index += size - i;
        }
    }

    /** Returns the number of control points this matrix maps. */
    public int size() {
        return rows.length;
    }

    /**
     * Maps the parameter start and step of a segment to those of the reparameterized segment.
     *
     * @return the new start and the new step
     */
    public Pair<Double> transformPoint(double start, double step) {
        // Example: start 0, step 1, a = 0.5 and b = 0.5 give the new start 0.5 and the new step
        // 0.5.
        return new Pair<>(start + offset * step, scale * step);
    }

    /**
     * Computes the control points of the reparameterized segment; point i is the sum of the row i
     * entries times the points from i on.
     */
    public <MP extends HomogeneousPoint> ListLike<MP> transformVertices(BasisFactory<?, MP, ?, ?, ?> basis, ListLike<MP> points) {
        if (points.size() != rows.length) {
            throw new IllegalArgumentException("Expected " + rows.length + " control points, got " + points.size());
        }
        final MP[] result = basis.newMutablePointArray(rows.length);
        for (int i = 0; i < rows.length; i++) {
            final double[] row = rows[i];
            final Coord[] sources = new Coord[row.length];
            for (int j = 0; j < row.length; j++) {
                // Row i only reads points i and later, which is what makes the matrix upper
                // triangular.
                sources[j] = points.get(i + j);
            }
            final MP dest = basis.newMutablePoint();
            HomogeneousPoint.combine(w -> {
                double sum = 0;
                for (int j = 0; j < row.length; j++) {
                    sum += row[j] * w.extract(j);
                }
                return sum;
            }, basis.getHomogeneousKeys(), dest, sources);
            result[i] = dest;
        }
        return ListLike.of(result);
    }

    /**
     * Builds the matrix that takes the backward differences of a degree {@code degree} polynomial at
     * {@code start} with step {@code step} to those at {@code start + a * step} with step
     * {@code b * step}, from Newton's backward formula.
     */
    public static TriangularMatrix forBackwardDifferences(int degree, double a, double b) {
        // (degree + 1)(degree + 2) / 2 entries plus a and b. Example: degree 2 needs 6 + 2 = 8
        // values.
        final double[] values = new double[2 + (degree + 1) * (degree + 2) / 2];
        values[0] = a;
        values[1] = b;
        int index = 2;
        for (int i = 0; i <= degree; i++) {
            // j starts at i, so only the upper triangle is filled, row by row, in the order the
            // constructor reads it.
            for (int j = i; j <= degree; j++) {
                // The i-th difference with the new step of the Newton term binom(u + j - 1, j).
                double sum = 0;
                double sign = 1;
                for (int m = 0; m <= i; m++) {
                    // An alternating sum over the points u − m·b gives the i-th difference with
                    // the new step b.
                    sum += sign * binomial(i, m) * generalBinomial(a - m * b + j - 1, j);
                    sign = -sign;
                }
                values[index++] = sum;
            }
        }
        return new TriangularMatrix(values);
    }

    private static double binomial(int n, int k) {
        // For 0 ≤ k ≤ n the product gives the integer binomial, up to rounding.
        return generalBinomial(n, k);
    }

    /**
     * Computes x(x − 1)…(x − k + 1) / k!; k = 0 gives 1. Example: x = 2.5, k = 2 gives 2.5 · 1.5 /
     * 2 = 1.875.
     */
    private static double generalBinomial(double x, int k) {
        double result = 1;
        for (int i = 0; i < k; i++) {
            result = result * (x - i) / (i + 1);
        }
        return result;
    }
}
