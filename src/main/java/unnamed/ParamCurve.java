/*
 * Reads, writes and describes a curve-on-surface record made of one or more partial curves. From
 * VERSION_212_0 on, a whole curve and an optional NURBS approximation follow, and from
 * PARTIAL_VERSION on, one more integer. Each PartialCurve reads its own block, whose layout
 * depends on the file version and on a data version number stored inside it. Reading and writing
 * apply the same version checks in the same order, so a change to one must be mirrored in the
 * other. getContainedCurves flattens the curves and surfaces of all parts into one labelled list.
 */
package unnamed;

import de.torrino.acis.AcisException;
import de.torrino.acis.AcisParseException;
import de.torrino.acis.AcisTokenInput;
import de.torrino.acis.AcisUtil;
import de.torrino.acis.AcisVersion;
import de.torrino.acis.AcisWriter;
import de.torrino.acis.BooleanFormat;
import de.torrino.acis.LocalizedAcisException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ParamCurve implements AcisVersion, SurfaceBearing {
	/**
	 * Version threshold from which partial blocks carry version2, surface1, parameterCurve1 and
	 * flag1, the trailing integer is present, and the surface flag is a BooleanFormat.FT boolean
	 * instead of an integer.
	 */
	private static final int PARTIAL_VERSION = AcisUtil.encodeVersion(215, 0);
	/**
	 * Caps the initial list capacity so a large count in the data does not allocate up front;
	 * lists still grow to the full count.
	 */
	private static final int INITIAL_CAPACITY = 1024;

	private List<PartialCurve> partialCurves;
	protected AbstractCurve curve;
	private NurbsCurve3d approximation;
	private int trailingInteger;

	private static List<Coord> readPoints(AcisTokenInput in, int len) throws AcisException, AcisParseException, LocalizedAcisException {
		// The max with 0 keeps a negative len from reaching the ArrayList constructor, where it
		// would throw; a negative len reads no points.
		final List<Coord> result = new ArrayList<>(Math.max(0, Math.min(len, INITIAL_CAPACITY)));
		for (int i = 0; i < len; i++) {
			// Java evaluates the arguments left to right, so the first double read becomes X,
			// matching the order in writePoints.
			result.add(new PlanePointImpl(in.readDouble(), in.readDouble()));
		}
		return result;
	}

	private static void writePoints(AcisWriter out, List<Coord> points) {
		for (final Coord point : points) {
			out.writeDouble(point.get(Axis.X));
			out.writeDouble(point.get(Axis.Y));
		}
	}

	@Override
	public void read(final AcisTokenInput in) throws AcisException {
		final int count;
		// Before VERSION_212_0 there is no count, and exactly one partial curve follows.
		if (in.getVersion() >= AcisVersion.VERSION_212_0) {
			count = in.readInt();
		} else {
			count = 1;
		}
		if (count < 0) {
			throw new AcisException("Invalid partial curve count: " + count);
		}
		this.partialCurves = new ArrayList<>(Math.min(count, INITIAL_CAPACITY));
		for (int i = 0; i < count; i++) {
			this.partialCurves.add(new PartialCurve(in));
		}
		if (in.getVersion() >= AcisVersion.VERSION_212_0) {
			this.curve = AbstractCurve.readCurve(in);
			// A nonzero integer means a NURBS approximation follows; write emits 1 or 0 to match.
			int flag = in.readInt();
			if (flag != 0) {
				this.approximation = new NurbsCurve3d();
				this.approximation.readFields(in);
			}
			if (in.getVersion() >= PARTIAL_VERSION) {
				this.trailingInteger = in.readInt();
			}
		}
	}

	@Override
	public void write(final AcisWriter out) throws AcisException {
		if (out.getVersion() >= AcisVersion.VERSION_212_0) {
			out.writeIndex(this.partialCurves.size());
		} else if (this.partialCurves.size() != 1) {
			throw new AcisException("Cannot write multiple partial curves for curve on surface: target version too old!");
		}
		for (final PartialCurve p : this.partialCurves) {
			p.writeFields(out);
		}
		if (out.getVersion() >= VERSION_212_0) {
			AbstractCurve.writeCurve(out, curve);
			if (approximation != null) {
				out.writeIndex(1);
				approximation.writeFields(out);
			} else {
				out.writeIndex(0);
			}
			if (out.getVersion() >= PARTIAL_VERSION) {
				out.writeIndex(trailingInteger);
			}
		}
	}

	@Override
	public Collection<Described<CurveBearing>> getContainedCurves() {
		// For part i (1-based), entries are labelled "Part i: " and added in this order:
		// underlying curve, even when null, then underlying surface, surface 1, parameter curve 1
		// and parameter curve 2, each skipped when null. The whole curve and the approximation
		// come last.
		final Collection<Described<CurveBearing>> expanded = new LinkedList<>();
		for (int i = 0; i < this.partialCurves.size(); i++) {
			final PartialCurve partialCurve = this.partialCurves.get(i);
			final String prefix = String.format("Part %d: ", i + 1);
			expanded.add(Described.of(prefix + "Underlying Curve ", partialCurve.curve));
			if (partialCurve.underlyingSurface != null) {
				expanded.add(Described.of(prefix + "Underlying Surface", partialCurve.underlyingSurface));
			}
			if (partialCurve.surface1 != null) {
				expanded.add(Described.of(prefix + "Surface 1", partialCurve.surface1));
			}
			if (partialCurve.parameterCurve1 != null) {
				expanded.add(Described.of(prefix + "Parameter Curve 1", partialCurve.parameterCurve1));
			}
			if (partialCurve.parameterCurve2 != null) {
				expanded.add(Described.of(prefix + "Parameter Curve 2", partialCurve.parameterCurve2));
			}
		}
		if (curve != null) {
			expanded.add(Described.of("Curve", curve));
		}
		if (approximation != null) {
			expanded.add(Described.of("Approximation", approximation));
		}
		return expanded;
	}

	@Override
	public Collection<Described<SurfaceBearing>> getSurfaces() {
		// Surfaces held by parts are reported through getContainedCurves, so this returns the
		// shared empty list.
		return NO_SURFACES;
	}

	@Override
	public AttributeList describe(final int version) {
		final AttributeList attributes = new AttributeList(getClass(), "<curve-on-surface>");
		if (version >= AcisVersion.VERSION_212_0) {
			attributes.addAttribute("# partial curves", partialCurves.size());
		}
		for (int i = 0; i < this.partialCurves.size(); i++) {
			this.partialCurves.get(i).addProperties(attributes, version, String.format("Part %d: ", i + 1));
		}
		// Shown only for versions that store the trailing integer, under the label Unknown 5.
		if (version >= PARTIAL_VERSION) {
			attributes.addAttribute("Unknown 5", trailingInteger);
		}
		return attributes;
	}

	/**
	 * One partial curve block; its fields are set only by readFields, called from the
	 * package-private constructor.
	 */
	public static class PartialCurve {
		private AbstractCurve curve;
		protected Surface underlyingSurface;
		private NurbsData parameterCurve2;
		private Surface surface1;
		private NurbsData parameterCurve1;
		private double startParameter, endParameter;
		private boolean flag1;
		/**
		 * Integer read first in blocks at or above PARTIAL_VERSION and written back unchanged.
		 */
		private int version2;
		/**
		 * Stored in the block itself; 212 or more selects the two point lists, anything lower
		 * selects the four plain doubles unknown1 to unknown4.
		 */
		private int dataVersionMajor;
		private List<Coord> additionalPoints1, additionalPoints2;
		private double unknown1, unknown2, unknown3, unknown4;

		PartialCurve(AcisTokenInput in) throws AcisException {
			readFields(in);
		}

		public void readFields(final AcisTokenInput in) throws AcisException {
			if (in.getVersion() >= ParamCurve.PARTIAL_VERSION) {
				version2 = in.readInt();
			}
			this.curve = AbstractCurve.readCurve(in);
			if (in.getVersion() >= VERSION_212_0) {
				if (in.getVersion() >= ParamCurve.PARTIAL_VERSION) {
					this.surface1 = Surface.readSurface(in);
					this.parameterCurve1 = new NurbsData();
					this.parameterCurve1.readFields(in);
					flag1 = in.readBoolean(BooleanFormat.FT);
				}
				dataVersionMajor = in.readInt();
				if (dataVersionMajor >= 212) {
					final int len1 = in.readInt();
					final int len2 = in.readInt();
					// Both counts are checked before either list is read, since both counts
					// precede the points in the data.
					if (len1 < 0 || len2 < 0) {
						throw new AcisException("Invalid additional point count: " + len1 + ", " + len2);
					}
					additionalPoints1 = readPoints(in, len1);
					additionalPoints2 = readPoints(in, len2);
				} else {
					unknown1 = in.readDouble();
					unknown2 = in.readDouble();
					unknown3 = in.readDouble();
					unknown4 = in.readDouble();
				}
				this.startParameter = in.readDouble();
				this.endParameter = in.readDouble();
				// From PARTIAL_VERSION on, the flag is a BooleanFormat.FT boolean; earlier it is
				// an integer, and any nonzero value counts as true.
				final boolean flag = ParamCurve.PARTIAL_VERSION <= in.getVersion() ? in.readBoolean(BooleanFormat.FT) : in.readInt() != 0;
				if (flag) {
					this.underlyingSurface = Surface.readSurface(in);
					this.parameterCurve2 = new NurbsData();
					this.parameterCurve2.readFields(in);
				}
			}
		}

		public void writeFields(final AcisWriter out) throws AcisException {
			if (out.getVersion() >= ParamCurve.PARTIAL_VERSION) {
				out.writeIndex(version2);
			}
			AbstractCurve.writeCurve(out, curve);
			if (out.getVersion() >= VERSION_212_0) {
				if (out.getVersion() >= ParamCurve.PARTIAL_VERSION) {
					Surface.writeSurface(out, surface1);
					this.parameterCurve1.writeFields(out);
					out.writeFlag(BooleanFormat.FT, flag1);
				}
				out.writeIndex(dataVersionMajor);
				if (dataVersionMajor >= 212) {
					out.writeIndex(additionalPoints1.size());
					out.writeIndex(additionalPoints2.size());
					writePoints(out, additionalPoints1);
					writePoints(out, additionalPoints2);
				} else {
					out.writeDouble(unknown1);
					out.writeDouble(unknown2);
					out.writeDouble(unknown3);
					out.writeDouble(unknown4);
				}
				out.writeDouble(this.startParameter);
				out.writeDouble(this.endParameter);
				// The flag is written true only when both the underlying surface and
				// parameterCurve2 are present, since read sets them together.
				final boolean flag = this.underlyingSurface != null && this.parameterCurve2 != null;
				if (out.getVersion() >= ParamCurve.PARTIAL_VERSION) {
					out.writeFlag(BooleanFormat.FT, flag);
				} else {
					// Older versions store the flag as the integer 1 or 0.
					out.writeIndex(flag ? 1 : 0);
				}
				if (flag) {
					Surface.writeSurface(out, this.underlyingSurface);
					this.parameterCurve2.writeFields(out);
				}
			}
		}

		/**
		 * Lists the scalar fields under the given prefix, guarded by the same version checks as
		 * readFields; curves and surfaces appear through getContainedCurves instead.
		 */
		public void addProperties(final AttributeList attributes, final int version, final String labelPrefix) {
			if (version >= ParamCurve.PARTIAL_VERSION) {
				attributes.addAttribute(labelPrefix + "Version 2", version2);
			}
			if (version >= VERSION_212_0) {
				if (version >= PARTIAL_VERSION) {
					attributes.addAttribute(labelPrefix + "Flag 1", flag1);
				}
				attributes.addAttribute(labelPrefix + "Data Version Major", dataVersionMajor);
				if (dataVersionMajor >= 212) {
					attributes.addAttribute(labelPrefix + "Additional Points 1", additionalPoints1);
					attributes.addAttribute(labelPrefix + "Additional Points 2", additionalPoints2);
				} else {
					attributes.addAttribute(labelPrefix + "Unknown 1", unknown1);
					attributes.addAttribute(labelPrefix + "Unknown 2", unknown2);
					attributes.addAttribute(labelPrefix + "Unknown 3", unknown3);
					attributes.addAttribute(labelPrefix + "Unknown 4", unknown4);
				}
				attributes.addAttribute(labelPrefix + "Curve Start Parameter", startParameter);
				attributes.addAttribute(labelPrefix + "Curve End Parameter", endParameter);
			}
		}
	}
}
