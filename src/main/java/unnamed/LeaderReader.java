/*
 * Reads a leader entity from a DWG body. It reads flags, queues resolution of the annotation and
 * dimension style handles, and collects the vertices into a local list. It then reads direction
 * and offset vectors and stores text gap and arrow size into the dimension style info. The
 * vertices are not set right away: a post-read task optionally inserts a hookline point and only
 * then hands the list to the leader.
 */
package unnamed;

import de.torrino.ac.database.DimVarHolder;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.DimStyle;
import de.torrino.ac.database.DimVarWriter;
import de.torrino.ac.database.Leader2;
import de.torrino.ac.database.Leader2.CreationFlag;
import de.torrino.ac.io.dwg.DwgReader;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
class LeaderReader extends EntityReaderBase<Leader2> {

    @Override
    public Leader2 createObject(DwgReader reader) {
        return new Leader2(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, Leader2 obj) {
        long handle = obj.getHandle().getValue();
        reader.readBit();
        obj.setCreationFlag(CreationFlag.fromIndex(reader.readRawShort()));
        // This is computed before the reads, because the annotation offset further down is read
        // only for R14 and later.
        boolean r14 = reader.getVersion().isAtLeast(DocumentVersion.R14);
        reader.resolveReference(handle, obj::setAnnotationHandle);
        // A handle that does not resolve to a DimStyle aborts the read with
        // UnexpectedGroupException, unlike the other references in these readers, which only warn.
        reader.resolveReference(handle, v -> {
            DimStyle s = v.getObject(DimStyle.class);
            if (s == null) {
                throw new UnexpectedGroupException("Not a DIMSTYLE: " + v.toString());
            }
            obj.setDimStyle(s);
        });
        obj.setSplinePath(reader.readRawShort() != 0);
        int n = reader.readInt();
        // A capacity of n + 1 leaves room for the hookline point that the post-read task may
        // insert.
        List<Point3> points = new ArrayList<>(n + 1);
        for (int i = 0; i < n; i++) {
            points.add(reader.readPoint3dDouble());
        }
        reader.readPoint3dDouble(); // not used
        obj.setUpwardDir(reader.readPoint3dRaw());
        obj.setHorizontalDirection(reader.readPoint3dRaw());
        obj.setBlockReferenceOffset(reader.readPoint3dRaw());
        if (r14) {
            obj.setAnnotationOffset(reader.readPoint3dRaw());
        }
        // The scale is taken from the style info before any value below is set, and the stored
        // text gap and arrow size are divided by it. For example, with a scale of 2, a stored 0.36
        // becomes 0.18.
        DimVarWriter w = new DimVarWriter(obj.getDimStyleInfo(), reader.getDocument(), false);
        double scale = w.getOverallScale();
        if (reader.hasNewStringFormat()) {
            w.setTextGap(reader.readDouble() / scale);
        }
        if (!reader.hasBlockFlag()) {
            obj.setAnnotationWidth(reader.readDouble());
            obj.setAnnotationHeight(reader.readDouble());
        }
        obj.setHooklineHorizontal(reader.readBit());
        obj.setArrowHead(reader.readBit());
        if (reader.hasNewStringFormat()) {
            reader.readRawShort();
            w.setArrowSize(reader.readDouble() / scale);
            reader.readBit();
            reader.readBit();
            reader.readRawShort(); // not used
            reader.readRawShort();
            reader.readBit(); // not used
            reader.readBit(); // not used
        } else {
            reader.readRawShort();
            reader.readBit(); // not used
            reader.readBit();
        }
        // The hookline decision uses the vertices exactly as read, before the post-read task can
        // add one.
        updateLanding(obj, points);
        // This runs after the rest of the reading, when queued references such as the dimension
        // style have been given their chance to resolve.
        reader.addPostReadTask(() -> {
            if (obj.hasHookline() && !points.isEmpty()) {
                // The hookline is as long as a scaled arrow head (DIMASZ times DIMSCALE).
                final DimVarHolder dimVars = obj.getDimVars();
                double r = dimVars.getArrowSize() * dimVars.getScale();
                // The offset r is arrow size times scale, for example 0.18 × 1 = 0.18, and it
                // flips sign when the leader is not empty.
                if (!obj.isEmpty()) r *= -1;
                int i = points.size() - 1;
                // Inserting at size - 1 places the new point just before the last vertex, so the
                // last vertex stays the end of the path.
                points.add(i, points.get(i).add(obj.getHorizontalDirection().scale(r)));
            }
            obj.setVertices(points);
        });
    }

    /**
     * Enables the hookline only for text or tolerance annotations on a non-spline path with at
     * least two vertices. The angle between the last segment and the horizontal direction must
     * also lie strictly between 15° and 165°, so 90° qualifies and 10° does not.
     */
    private void updateLanding(Leader2 leader, List<Point3> vertices) {
        CreationFlag flag = leader.getCreationFlag();
        if ((flag != CreationFlag.WithTextAnnotation && flag != CreationFlag.WithToleranceAnnotation) ||
                leader.isSplinePath() || vertices.size() <= 1) {
            leader.setHookline(false);
        } else {
            int n = vertices.size();
            double a = Geometries.angleBetween(vertices.get(n - 2).vectorFrom(vertices.get(n - 1)), leader.getHorizontalDirection()).getRadians();
            // between 15° and 165°
            leader.setHookline(a > 0.2617993877991494 && a < 2.8797932657906435);
        }
    }

    @Override
    public String getDxfName() {
        return "LEADER";
    }

    @Override
    public Integer getTypeCode() {
        return 45;
    }

    @Override
    public String getClassName() {
        return "AcDbLeader";
    }
}
