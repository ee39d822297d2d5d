package unnamed;

import java.io.Serializable;
import java.util.function.DoubleSupplier;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class Tolerance implements XmlStorable, Serializable
{
	private final double epsilon;
	private final boolean absolute;

	public Tolerance(double epsilon, boolean absolute)
	{
		if (epsilon <= 0)
		{
			throw new IllegalArgumentException("epsilon may not be negative or 0!");
		}
		this.epsilon = epsilon;
		this.absolute = absolute;
	}

	public double getEpsilon()
	{
		return epsilon;
	}

	public boolean isAbsolute()
	{
		return absolute;
	}

	public double toleranceFor(double prev)
	{
		// A relative tolerance scales with |prev|, falling back to the raw epsilon at 0. For
		// example, epsilon 1e-6 with prev -200 gives 2e-4.
		return absolute
				? epsilon
				: prev != 0
				? Math.abs(prev)*epsilon
				: epsilon;
	}

	/** Returns the tolerance for a value of the given length, as {@link #toleranceFor(double)}. */
	public double forLength(double length)
	{
		return toleranceFor(length);
	}

	/** Returns the tolerance for the value, as {@link #toleranceFor(double)}. */
	public double apply(double value)
	{
		return toleranceFor(value);
	}

	public Tolerance adjustedFor(double prev)
	{
		return absolute ? this : absolute(toleranceFor(prev));
	}

	public Tolerance scaledBy(DoubleSupplier weight)
	{
		// The weight multiplies a relative epsilon. The product must stay positive, or the
		// constructor throws.
		return absolute ? this : absolute(weight.getAsDouble()*epsilon);
	}

	@Override
	public void storeXml(final XmlWriter xml)
	{
		xml.emptyElement("accuracy", "eps", epsilon, "abs", absolute);
	}

	public static Tolerance fromXml(final Element xml) throws SAXException
	{
		return new Tolerance(XmlUtil.readDouble(xml, "eps"), XmlUtil.readBoolean(xml, "abs"));
	}

	public static Tolerance absolute(double theta)
	{
		return new Tolerance(theta, true);
	}

	public static Tolerance relative(double theta)
	{
		return new Tolerance(theta, false);
	}

	/**
	 * Same as {@link #of(double)}.
	 */
	public static Tolerance ofTolerance(double epsilon)
	{
		return of(epsilon);
	}

	/**
	 * Returns the tolerance value, absolute or relative.
	 */
	public double getValue()
	{
		return getEpsilon();
	}

	/**
	 * Returns an absolute tolerance of the given size; the same as {@link #absolute(double)}.
	 */
	public static Tolerance of(double epsilon)
	{
		return absolute(epsilon);
	}

	public static Tolerance forSides(int sides)
	{
		// This is the relative sagitta of one side of a regular polygon inscribed in a circle. For
		// 4 sides, 1-cos(45°) ≈ 0.293.
		return relative(1-Math.cos(Math.PI/sides));
	}

	@Override
	public String toString()
	{
		return "\u00B1" + epsilon + (absolute ? "(abs)" : "(rel)");
	}
}
