package unnamed;

import java.awt.geom.Line2D;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 *
 * This class describes how to tailor a surface. It can be transposed
 * and serialized to XML.
 *
 */
public abstract class SurfaceTailoring {
	/**
	 * Method to translate a line from the UV domain to a list of
	 * lines in their 2D representation.
	 *
	 * @param input the input line segment.
	 * @return a {@link List} containing the results.
	 */
	public abstract List<Line2D> transformLines(Line2D input);

	/**
	 * Method to get the endpoints to limit the surface.
	 */
	public abstract BoundingBox getEndpoints();

	/**
	 * Method to generate a CAD surface for the supplied sampling information.
	 *
	 * @param domain the parameter space sampling information to convert to
	 *               a CAD surface.
	 * @return a CAD surface for this sampling.
	 */
	public abstract List<List<Point3>> tailor(ParametricSurface<?,?,?> domain,
			SampleSettings ss);

	/**
	 * Method to apply a transformation to the parameters contained within
	 * this object.
	 *
	 * @param affine the transformation to apply
	 * @return a transformed {@code SurfaceTailoring}.
	 */
	public abstract SurfaceTailoring transform(Affine2D affine);

	/**
	 * Returns a flag whether this {@code SurfaceTailoring} is transposed
	 * relative to the {@code ParametricSurface} passed to {@link #tailor(ParametricSurface, SampleSettings)}.
	 *
	 * @return a flag whether this {@code SurfaceTailoring} is transposed
	 *   relative to the {@code ParametricSurface} passed to {@link #tailor(ParametricSurface, SampleSettings)}
	 */
	public abstract boolean isTransposed();

	/**
	 * Method to transpose a {@link SurfaceTailoring} for incompatible
	 * {@link ParametricSurface} and the tailoring. In order to use the tailoring again,
	 * use this method with a compatible {@code ParametricSurface}.
	 *
	 * This operation is only a view on this surface. This means that the
	 * computation will delegate to this object with a transposed input.
	 *
	 * Default implementation for this method will simply wrap this
	 * {@code SurfaceTailoring} in an anonymous subclass.
	 *
	 * @return a view of transposed surface.
	 */
	public SurfaceTailoring transpose() {
		// The view holds no state of its own; every call flips its input, delegates to the
		// enclosing tailoring and flips the result back.
		return new SurfaceTailoring() {
			@Override
			public List<Line2D> transformLines(Line2D input) {
				Line2D nl = flipLine(input);
				List<Line2D> lines = SurfaceTailoring.this.transformLines(nl);

				// An empty result is returned as is; otherwise each line is flipped into a new
				// list of the same size.
				return lines.isEmpty() ? lines
						: Lists.mapInto(new ArrayList<>(lines.size()), lines, SurfaceTailoring::flipLine);
			}

			@Override
			public BoundingBox getEndpoints() {
				final BoundingBox inner = SurfaceTailoring.this.getEndpoints();

				return new BoundingBox() {
					@Override
					public PlanePoint getMin() {
						// Swapping x and y of both corners keeps min below max, because the swap
						// applies to each axis alike.
						return inner.getMin().swapXY();
					}

					@Override
					public PlanePoint getMax() {
						return inner.getMax().swapXY();
					}

					@Override
					public boolean isValid() {
						return inner.isValid();
					}
				};
			}

			@Override
			public List<List<Point3>> tailor(ParametricSurface<?,?,?> domain, SampleSettings ss) {
				return SurfaceTailoring.this.tailor(domain.transpose(), ss);
			}

			@Override
			public SurfaceTailoring transpose() {
				// Transposing a view twice returns the enclosing object itself, not a view of a
				// view.
				return SurfaceTailoring.this;
			}

			@Override
			public SurfaceTailoring transform(Affine2D affine) {
				// The affine transform is applied to the untransposed tailoring and then wrapped
				// again, so the view stays transposed.
				return SurfaceTailoring.this.transform(affine).transpose();
			}

			@Override
			public boolean isTransposed() {
				return !SurfaceTailoring.this.isTransposed();
			}

			@Override
			public void writeXml(XmlWriter writer) {
				// Writes the enclosing tailoring with transposed=true, so fromXml rebuilds the
				// inner class and wraps it with transpose().
				SurfaceTailoring.writeTailoring(writer, SurfaceTailoring.this, true);
			}

			@Override
			public void writeInnerXml(XmlWriter writer) {
				SurfaceTailoring.this.writeInnerXml(writer);
			}
		};
	}

	/**
	 * Writes this {@code SurfaceTailoring} to the XML serialization.
	 *
	 * @param writer target for data
	 */
	public void writeXml(XmlWriter writer) {
		SurfaceTailoring.writeTailoring(writer, this, false);
	}

	/**
	 * Write implementation specific data.
	 *
	 * @param writer target for data
	 */
	public abstract void writeInnerXml(XmlWriter writer);

	/**
	 * Unified write method for {@link SurfaceTailoring#writeXml(XmlWriter)}
	 * and {@link SurfaceTailoring#transpose()} wrapper method.
	 *
	 * @param writer target for data
	 * @param tailoring value to write
	 * @param transpose flag whether the tailoring object itself is
	 *                  a transposed view
	 */
	public static void writeTailoring(XmlWriter writer, SurfaceTailoring tailoring, boolean transpose) {
		// The class name is written so fromXml can locate the static fromInnerXml method on that
		// same class.
		writer.startElement("tailoring",
				"version", Integer.valueOf(1),
				"transposed", transpose,
				"class", tailoring.getClass().getName());
		tailoring.writeInnerXml(writer);
		writer.endElement("tailoring");
	}

	/**
	 * Method for deserialization.
	 *
	 * @param e XML element previously serialized by
	 *          {@link #writeXml(XmlWriter)}
	 * @return object that was serialized with {@code writeXml}
	 */
	public static SurfaceTailoring fromXml(Element e) throws SAXException {
		XmlUtil.checkVersion(e, "tailoring", 1);
		boolean transpose = XmlUtil.readBoolean(e, "transposed");
		String clazz = XmlUtil.readString(e, "class");
		try {
			// Any class named in the element is loaded; it must declare a static
			// fromInnerXml(Element) that returns a SurfaceTailoring.
			Class<?> c = Class.forName(clazz);
			Method m = c.getDeclaredMethod("fromInnerXml", Element.class);
			// Invoked on null, so fromInnerXml has to be static; an instance method fails here
			// with an exception.
			SurfaceTailoring tailoring = (SurfaceTailoring) m
					.invoke(null, e);

			return transpose ? tailoring.transpose() : tailoring;
		} catch(ClassCastException | IllegalAccessException
				| InvocationTargetException | ClassNotFoundException
				| NoSuchMethodException t) {
			// Reflection and cast failures all surface as one SAXException that names the class
			// that was tried.
			throw new SAXException(String.format("Cannot recreate "
					+ "SurfaceTailoring from %s.fromInnerXml(element)", clazz), t);
		}
	}

	/**
	 * Swaps x and y of both endpoints, which mirrors the line in the diagonal; applying it twice
	 * yields the original coordinates.
	 */
	public static Line2D flipLine(Line2D line) {
		return new Line2D.Double(line.getY1(), line.getX1(),
				line.getY2(), line.getX2());
	}
}
