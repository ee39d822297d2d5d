/*
 * Holds three discontinuity lists, one per coordinate axis, each stored in the ACIS data as a
 * count followed by that many doubles. They are kept in X, Y, Z order. The constructor reads all
 * three at once and write emits them in the same order, so read and write must stay in step.
 */
package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisParseException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisVersion;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.LocalizedAcisException;

import java.util.Arrays;

/**
 * Discontinuity information for each of the X, Y and Z coordinates.
 */
public class KnotProfile implements AcisVersion {
	private static final int INITIAL_CAPACITY = 1024;

	/**
	 * Set only by read; a count of zero or less becomes an array of length zero, which writes back
	 * as a count of 0.
	 */
	private double[] xDiscontinuity, yDiscontinuity, zDiscontinuity;
	@SuppressWarnings("unused")
	private KnotProfile() {}

	public KnotProfile(final AcisTokenInput in) throws AcisException, AcisParseException, LocalizedAcisException {
		read(in);
	}

	@Override
	public void read(final AcisTokenInput in) throws AcisException, AcisParseException, LocalizedAcisException {
		xDiscontinuity = readDoubleArray(in);
		yDiscontinuity = readDoubleArray(in);
		zDiscontinuity = readDoubleArray(in);
	}

	private static double[] readDoubleArray(final AcisTokenInput in) throws AcisException, AcisParseException, LocalizedAcisException {
		final int len = in.readInt();
		if (len <= 0) {
			return EmptyArrays.EMPTY_DOUBLES;
		}
		// Starts at most 1024 long and doubles, up to len, as values arrive, so a large count is
		// only allocated as far as data is actually read; for len 3000 the sizes go 1024, 2048,
		// 3000.
		double[] result = new double[Math.min(len, INITIAL_CAPACITY)];
		for (int i = 0; i < len; i++) {
			if (i == result.length) {
				result = Arrays.copyOf(result, (int) Math.min(len, 2L * result.length));
			}
			result[i] = in.readDouble();
		}
		return result;
	}

	@Override
	public void write(final AcisWriter out) {
		writeDoubleArray(out, xDiscontinuity);
		writeDoubleArray(out, yDiscontinuity);
		writeDoubleArray(out, zDiscontinuity);
	}

	private void writeDoubleArray(final AcisWriter out, final double[] array) {
		out.writeIndex(array.length);
		for (final double v : array) {
			out.writeDouble(v);
		}
	}

	public void addProperties(final AttributeList attributes, final String labelPrefix) {
		attributes.addAttribute(labelPrefix + "X Discontinuity Info", Arrays.toString(xDiscontinuity));
		attributes.addAttribute(labelPrefix + "Y Discontinuity Info", Arrays.toString(yDiscontinuity));
		attributes.addAttribute(labelPrefix + "Z Discontinuity Info", Arrays.toString(zDiscontinuity));
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) return true;
		// The getClass comparison means a subclass instance is never equal to a plain KnotProfile;
		// equals and hashCode both compare the three arrays by content.
		if (o == null || getClass() != o.getClass()) return false;

		final KnotProfile that = (KnotProfile) o;

		return Arrays.equals(xDiscontinuity, that.xDiscontinuity)
			&& Arrays.equals(yDiscontinuity, that.yDiscontinuity)
			&& Arrays.equals(zDiscontinuity, that.zDiscontinuity);
	}

	@Override
	public int hashCode() {
		int result = Arrays.hashCode(xDiscontinuity);
		result = 31 * result + Arrays.hashCode(yDiscontinuity);
		result = 31 * result + Arrays.hashCode(zDiscontinuity);
		return result;
	}
}
