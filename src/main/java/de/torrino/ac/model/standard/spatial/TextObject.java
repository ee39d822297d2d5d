package de.torrino.ac.model.standard.spatial;

import de.torrino.drawing.model.DrawParams;
import de.torrino.ac.model.standard.Searchable;
import de.torrino.ac.model.standard.Searchable.Span;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.awt.Shape;
import java.util.Stack;
import java.util.function.Consumer;
import java.util.function.Predicate;

import de.torrino.drawing.model.ModelContext;

import unnamed.Coord3D;
import unnamed.Geometries;
import unnamed.PathBuilder;
import unnamed.Shapes;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * A text object.
 * This is a group of {@link TextShape}s.
 * Each one of the segments has a certain set of attributes.
 */
public class TextObject extends AbstractTextSpatial {
    /**
     * The complete text
     */
    private final String text;
    /**
     * The spans of the segments in the text, created on demand
     */
    private StyleRuns styleRuns;

    /**
     * The reverseIndex goes to the container; the public constructor passes the text length.
     */
    private TextObject(String text, int reverseIndex) {
        super(reverseIndex);
        this.text = text;
    }

    public TextObject(String text) {
        this(text, text.length());
    }

    @Override
    public void add(SpatialElement runElement) {
        // Only TextShape children are accepted, because runAt() and StyleRuns cast to that type.
        Debug.check(runElement instanceof TextShape);
        super.add(runElement);
    }

    public TextShape runAt(int index) {
        return (TextShape) getChild(index);
    }

    @Override
    protected AbstractTextSpatial newSubText(int offset) {
        // Sub texts share the full text and differ only in their offset.
        return new TextObject(text, offset);
    }

    public String getText() {
        return text;
    }

    @Override
    public void collectInto(Transform parent, Stack<SpatialElement> ancestors,
                            Consumer<Searchable> consumer, Predicate<ModelContext> include) {
        PathSpatial spatial = new PathSpatial(parent, ancestors, this, include);
        consumer.accept(spatial);
    }

    /**
     * Run spans are computed on first use and cached, so segments added later are not reflected in
     * them.
     */
    public Shape shapeOf(Span spatialRange) {
        if (styleRuns == null) {
            styleRuns = new StyleRuns();
        }
        ShapeCollector shapeCollector = new ShapeCollector();
        styleRuns.forEachRun(spatialRange, shapeCollector);
        return shapeCollector.shape;
    }

    public void paintRange(Painter painter, Span spatialRange, Color color) {
        if (styleRuns == null) {
            styleRuns = new StyleRuns();
        }
        styleRuns.forEachRun(spatialRange, new ColorPainter(painter, color));
    }

    @Override
    public SpatialElement extrude(double scale, Vector3D direction, SpatialFactory factory) {
        // With no shift an extrusion would be flat, so the text itself is returned.
        if (scale == 0 || direction.length() == 0)
            return this;    // behave like a scalar.

        SpatialElementGroup main = factory.createTransformed(Transform.IDENTITY, 2);
        Vector3D shift = direction.scaled(scale);
        Transform shear = Geometries.translation((Coord3D) shift);
        // The head holds the segments again under the shifted transform, forming the top face.
        SpatialElementGroup head = factory.createTransformed(identityTransform(shear),
                1);
        head.add(this);
        for (int index = 0; index < size(); index++) {
            head.add(getChild(index));   // the segments
        }

        // base:
        main.add(this);
        // The segments, shifted by the direction vector:
        main.add(head);

        Transform subTransform = this.getBounds();
        final Transform finalMatrix = identityTransform(shear);

        for (int index = 0; index < size(); index++) {
            // Each segment adds its own side geometry to the main group.
            runAt(index).addSegmentsTo(main, subTransform, finalMatrix, factory);
        }

        return main;
    }

    /**
     * A visitor pattern class to visit subsequent runs of {@link TextShape} defined in a {@link StyleRuns} object.
     */
    private interface RunVisitor {
        /**
         * Visit a run element.
         * @param runElement the run element
         * @param from start of the range of interest, relative to the run
         * @param to limit of the range of interest
         */
        void visit(TextShape runElement, int from, int to);
    }

    /**
     * The runs of the object, each with their style.
     */
    private final class StyleRuns {
        /**
         * The list of spans of all the {@link TextShape}s in the
         * overall {@link #text}.
         */
        private final Span[] runs;

        /**
         * Each segment text is searched from the end of the previous match, so spans increase in
         * order. A segment that is not found gets NONE and does not move the search start.
         */
        private StyleRuns() {
            runs = new Span[size()];
            int nextStart = 0;
            for (int index = 0, end = size(); index < end; index++) {
                String runText = runAt(index).getText();
                Span runSpan = Searchable.Span.find(text, runText, nextStart);

                if (runSpan == null) {
                    // not found
                    runs[index] = Searchable.NONE;
                }
                else {
                    runs[index] = runSpan;
                    nextStart = runSpan.getEnd();
                }
            }
        }

        /**
         * Select the runs which intersect with the given spatialRange and invoke the visitor for each.
         * @param spatialRange the spatialRange of interest
         * @param visitor a consumer that consumes found, intersecting {@link TextShape}s.
         */
        private void forEachRun(Span spatialRange, RunVisitor visitor) {
            int index = 0;
            // Skips the runs ending before the range. If every run ends earlier, nothing is
            // visited.
            while (index < runs.length && spatialRange.getStart() > runs[index].getEnd()) {
                index++;   // skip runs.
                if (index >= runs.length) {
                    // well, gon' have to stop here
                    return;
                }
            }
            while (index < runs.length && runs[index].getStart() < spatialRange.getEnd()) {
                Span local = spatialRange.intersect(runs[index]);
                if (local.isNonEmpty()) {
                    int start = runs[index].getStart();
                    TextShape runElement = runAt(index);
                    RunVisitor visitor1 = visitor;
                    // The offset into the run; for example a range starting at 12 over a run
                    // starting at 10 gives from = 2.
                    int from = local.getStart() - start;
                    // The end value passed is a length clipped to the run text length, not an
                    // absolute position.
                    visitor1.visit(runElement, from, Math.min(runElement.getText().length(), local.getLength()));
                    // Stops once the run that reaches the range end has been visited.
                    if (local.getEnd() == spatialRange.getEnd())
                        return;
                }
                index++;
            }
        }
    }

    /**
     * A visitor for shape collecting. Creates the final complete shape in the object as it goes from run to run.
     */
    private static class ShapeCollector implements RunVisitor {
        /**
         * Stays null when no run yields a shape, so shapeOf() can return null.
         */
        PathBuilder shape = null;

        @Override
        public void visit(TextShape runElement, int from, int to) {
            Shape runShape = runElement.getOutline(from, to);
            if (runShape != null) {
                if (shape == null) {
                    shape = Shapes.pathOf(runShape);
                }
                else {
                    // Later run shapes are appended without joining them to the previous path.
                    shape.append(runShape, false);
                }
            }
        }
    }

    /**
     * A visitor for coloring a range.
     */
    private static class ColorPainter implements RunVisitor {
        private final Painter painter;
        private final Color color;

        private ColorPainter(Painter painter, Color color) {
            this.painter = painter;
            this.color = color;
        }

        @Override
        public void visit(TextShape runElement, int from, int to) {
            runElement.drawRange(painter, color, from, to);
        }
    }
}
