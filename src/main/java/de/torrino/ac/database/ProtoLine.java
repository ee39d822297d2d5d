package de.torrino.ac.database;

import java.util.Collection;
import java.util.List;

import de.torrino.util.ImageUtils;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.Pair;
import unnamed.Sink3D;
import unnamed.Tolerance;
import unnamed.TransformedShape;

public interface ProtoLine {
    /**
     * Segments per full circle, read from a setting. The default of 36 gives 10 degrees per
     * segment.
     */
    int CIRCLE_SEGMENTS = ImageUtils.getIntProperty("protoline.circle.segments", 36);
    /**
     * Tolerance derived from the circle segment count.
     */
    Tolerance segmentCache = Tolerance.forSides(ProtoLine.CIRCLE_SEGMENTS);
    /**
     * Read once, when the interface is initialized: the value of Polyline2d.DEFAULT_SIZE, built
     * here because Polyline's initialization reaches this interface while Polyline2d's has not run.
     */
    double DEFAULT_TOLERANCE = unnamed.Angle.of(28.0).getValue();

    void render(LineTypeDefinition ltd, Transform t, int oddSegment, boolean forceSelection);

    boolean isClosed();

    boolean isSelectable();

    boolean isHidden();

    List<Point3> tessellate(Transform transform);

    Stage[] getStages();

    TransformedShape<?>[] getHandles();

    int getSegmentCount();

    /**
     * Draw shape into a Sink3D at current Transform.
     *
     * @param out       Sink3D to use for drawing
     * @param transform transformation that is currently applied
     */
    void addTo(Sink3D out, Transform transform);

    /**
     * Counterpart of addTo for the same sink and transform.
     */
    void removeFrom(Sink3D out, Transform transform);

    Pair<Collection<TransformedShape<?>>> getFilterValues();


    interface Stage {

        List<Point3> tessellate(Transform transform);

        Stage transform(Transform transform);

        void addTo(Sink3D out, Transform transform);
    }
}
