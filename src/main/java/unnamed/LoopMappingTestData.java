/*
 * Writes the inputs and result of a loop mapping to a plain text fixture file. The constructor
 * only stores references. generateTest derives the file name from the title and asks the caller
 * whether to overwrite and for a description. It then writes header lines, the sampled parameter
 * curves of each loop and the flattened boundary outline, deriving sampling and flattening from
 * the stored tolerance.
 */
package unnamed;

import de.torrino.util.Tristate;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.function.Function;

/**
 * The input and result of one loop mapping, stored as a text fixture for a test: the surface
 * domain, the sampled loops of parameter curves, the tolerance, the flags and the boundary found.
 */
public final class LoopMappingTestData {
    private final String title;
    private final ParametricSurface<?, ?, ?> domain;
    private final ListLike<ListLike<MapCurveProvider>> loops;
    /**
     * Number printed for the first loop header; each following loop counts up by one.
     */
    private final int firstIndex;
    private final Tolerance tolerance;
    /**
     * May be null, in which case the boundary header is written with nothing below it.
     */
    private final Shape boundary;
    private final boolean counterClockwise;
    private final boolean predefined;

    /** Collects the data; loops are numbered from firstIndex in the fixture. */
    public LoopMappingTestData(String title, ParametricSurface<?, ?, ?> domain, ListLike<ListLike<MapCurveProvider>> loops,
                               int firstIndex, Tolerance tolerance, Shape boundary,
                               boolean counterClockwise, boolean predefined) {
        this.title = title;
        this.domain = domain;
        this.loops = loops;
        this.firstIndex = firstIndex;
        this.tolerance = tolerance;
        this.boundary = boundary;
        this.counterClockwise = counterClockwise;
        this.predefined = predefined;
    }

    /**
     * Writes the fixture into the package's directory below dir, named after the title. An existing
     * fixture is replaced only when askOverwrite answers On; Off and Undefined leave it. The
     * description comes from askDescription, given a default; null cancels.
     */
    public void generateTest(File dir, String packageName, Function<String, Tristate> askOverwrite,
                             Function<String, String> askDescription) throws IOException {
        // Each run of characters other than ASCII letters and digits becomes one underscore, e.g.
        // "Face #3 (top)" gives "Face_3_top_".
        final String name = title.replaceAll("[^A-Za-z0-9]+", "_");
        // A null package writes straight into dir; otherwise dots become path separators, so "a.b"
        // gives dir/a/b.
        final File packageDir = packageName == null ? dir : new File(dir, packageName.replace('.', File.separatorChar));
        final File file = new File(packageDir, name + ".loops");
        // Overwrite is asked only when the file exists, and before the description, so declining
        // skips the description prompt.
        if (file.exists() && askOverwrite.apply(name) != Tristate.On) {
            return;
        }
        final String description = askDescription.apply(String.format("Loop mapping of %s.", title));
        if (description == null) {
            return;
        }
        // Creation is tried only when the directory is missing, and a failure stops before the
        // file is opened.
        if (!packageDir.isDirectory() && !packageDir.mkdirs()) {
            throw new IOException("Cannot create directory " + packageDir);
        }
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            // Every description line becomes a "# " comment line ahead of the data.
            for (String line : description.split("\n")) {
                out.println("# " + line);
            }
            out.println("title: " + title);
            out.println("counterClockwise: " + counterClockwise);
            out.println("predefined: " + predefined);
            out.println("tolerance: " + tolerance.getEpsilon() + " " + (tolerance.isAbsolute() ? "absolute" : "relative"));
            final RealInterval u = domain.getUDomain();
            final RealInterval v = domain.getVDomain();
            // Order is u min, u max, v min, v max.
            out.println("domain: " + u.getMin() + " " + u.getMax() + " " + v.getMin() + " " + v.getMax());
            final SampleSettings settings = new SampleSettings(tolerance);
            int index = firstIndex;
            for (ListLike<MapCurveProvider> loop : loops) {
                out.println("loop " + index++);
                for (MapCurveProvider curve : loop) {
                    // Edges without a parameter curve are left out, so curve indices within a loop
                    // can have gaps.
                    if (curve.getParameterCurve() == null) {
                        continue;
                    }
                    final StringBuilder line = new StringBuilder("  curve " + curve.getIndex() + ":");
                    for (PlanePoint p : curve.getParameterCurve().samplePoints2D(settings)) {
                        // Each point is written as " x,y" with no space inside the pair.
                        line.append(String.format(Locale.US, " %s,%s", p.getX(), p.getY()));
                    }
                    out.println(line);
                }
            }
            out.println("boundary");
            if (boundary != null) {
                final double[] coords = new double[6];
                StringBuilder line = null;
                // A flattening iterator yields only move, line and close segments, so only the
                // first two coordinates are read; close segments add nothing.
                for (PathIterator it = boundary.getPathIterator(null, tolerance.getEpsilon()); !it.isDone(); it.next()) {
                    final int type = it.currentSegment(coords);
                    // A move starts a new subpath, so the collected line is written first, giving
                    // one output line per subpath.
                    if (type == PathIterator.SEG_MOVETO && line != null) {
                        out.println(line);
                        line = null;
                    }
                    if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                        // The single space plus the point's leading space indents boundary lines
                        // by two, like the curve lines.
                        line = (line == null ? new StringBuilder(" ") : line)
                                .append(String.format(Locale.US, " %s,%s", coords[0], coords[1]));
                    }
                }
                // The last subpath has no following move, so it is written here.
                if (line != null) {
                    out.println(line);
                }
            }
        }
    }
}
