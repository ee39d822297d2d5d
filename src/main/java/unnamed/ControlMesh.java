package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The grid of control points of a NURBS surface: getPointsU() rows along u, each of getPointsV()
 * points along v.
 *
 * @param <P>  the type of the points
 * @param <MP> the type of the mutable homogeneous points
 * @param <D>  the type of the derivatives
 */
public interface ControlMesh<P extends Coord, MP extends HomogeneousPoint, D extends Coord> {
    /** Returns the basis that computes with the points. */
    BasisFactory<P, MP, D, Point3, Vector3D> getAccess();

    /** Returns the number of points along u. */
    int getPointsU();

    /** Returns the number of points along v. */
    int getPointsV();

    /** Returns the point at the grid position. */
    P getPoint(int u, int v);

    /** Returns the points of row u, running along v. */
    ControlPolygon<P, MP, D, Point3, Vector3D> getRow(int u);

    /** Returns the points of column v, running along u. */
    ControlPolygon<P, MP, D, Point3, Vector3D> getColumn(int v);

    /** Returns all points, row by row. */
    default List<P> getPoints() {
        // Sized for the whole grid: 3 rows of 4 points give 12 entries, row u's points before row
        // u + 1's.
        final List<P> points = new ArrayList<>(getPointsU() * getPointsV());
        for (int u = 0; u < getPointsU(); u++) {
            for (int v = 0; v < getPointsV(); v++) {
                points.add(getPoint(u, v));
            }
        }
        return points;
    }

    /** Returns the mesh as a grid of its own points. */
    default ControlPointGrid<P, MP, D> asGrid() {
        return new ControlPointGrid<>(this);
    }

    /** Returns the mesh with u and v swapped. */
    default ControlMesh<P, MP, D> transpose() {
        // Captured so the anonymous wrapper below can forward to this mesh.
        final ControlMesh<P, MP, D> mesh = this;
        // Every member of the wrapper forwards to this mesh unchanged, and the result is what the
        // wrapper's transpose() returns.
        return new TransposableSpace<P, MP, D>() {
            @Override
            public BasisFactory<P, MP, D, Point3, Vector3D> getAccess() {
                return mesh.getAccess();
            }

            @Override
            public int getPointsU() {
                return mesh.getPointsU();
            }

            @Override
            public int getPointsV() {
                return mesh.getPointsV();
            }

            @Override
            public P getPoint(int u, int v) {
                return mesh.getPoint(u, v);
            }

            @Override
            public ControlPolygon<P, MP, D, Point3, Vector3D> getRow(int u) {
                return mesh.getRow(u);
            }

            @Override
            public ControlPolygon<P, MP, D, Point3, Vector3D> getColumn(int v) {
                return mesh.getColumn(v);
            }
        }.transpose();
    }

    /** Returns a copy of the mesh with every point transformed. */
    default ControlMesh<P, MP, D> transformed(Transform transform) {
        final BasisFactory<P, MP, D, Point3, Vector3D> basis = getAccess();
        final List<P> points = new ArrayList<>(getPointsU() * getPointsV());
        for (P point : getPoints()) {
            points.add(basis.transformPoint(transform, point));
        }
        // The points go flat, row by row, so the row length getPointsV() is what splits them back
        // into rows.
        return basis.newControlMesh(ListLike.of(points), getPointsV());
    }

    /** Returns the rows as polylines of their Euclidean points. */
    default ListLike<PolylineCurve<Point3>> getRowViews() {
        return ListLike.generate(getPointsU(), u -> polylineOf(getRow(u)));
    }

    /** Returns the columns as polylines of their Euclidean points. */
    default ListLike<PolylineCurve<Point3>> getColumnViews() {
        return ListLike.generate(getPointsV(), v -> polylineOf(getColumn(v)));
    }

    /** Returns the open polyline through the Euclidean points of the polygon. */
    private PolylineCurve<Point3> polylineOf(ControlPolygon<P, MP, D, Point3, Vector3D> polygon) {
        final BasisFactory<P, MP, D, Point3, Vector3D> basis = getAccess();
        final List<Point3> points = new ArrayList<>(polygon.size());
        for (P point : polygon) {
            points.add(basis.toEuclideanPoint(point));
        }
        // False leaves the polyline open: the last point is not joined back to the first.
        return PolylineCurve.of(points, false);
    }

    /** Hands every point to the sink. */
    default void addTo(Sink3D renderer) {
        final BasisFactory<P, MP, D, Point3, Vector3D> basis = getAccess();
        for (P point : getPoints()) {
            basis.writeElement(renderer, point);
        }
    }

    /** Hands every point, transformed, to the sink. */
    default void addTo(Sink3D renderer, Transform transform) {
        final BasisFactory<P, MP, D, Point3, Vector3D> basis = getAccess();
        for (P point : getPoints()) {
            basis.writeElement(renderer, basis.transformPoint(transform, point));
        }
    }

    /** Returns the mesh whose rows are the given polygons, which must all have the same size. */
    static <P extends Coord, MP extends HomogeneousPoint, D extends Coord> ControlMesh<P, MP, D> fromPolygonList(
            BasisFactory<P, MP, D, ?, ?> basis, ListLike<? extends ListLike<? extends Coord>> rows) {
        // An empty list gives a mesh with no columns; otherwise the first row fixes the width
        // every other row must match.
        final int columns = rows.size() == 0 ? 0 : rows.get(0).size();
        final List<Coord> points = new ArrayList<>(rows.size() * columns);
        for (ListLike<? extends Coord> row : rows) {
            // Rows of sizes 3, 3 and 2 fail at the third row, before any mesh is built.
            if (row.size() != columns) {
                throw new IllegalArgumentException(String.format("Rows differ in size: %d and %d!", row.size(), columns));
            }
            for (Coord point : row) {
                points.add(point);
            }
        }
        // The column count is the row length that splits the flat list back into rows.
        return basis.newControlMesh(ListLike.of(points), columns);
    }

    /**
     * Reads a mesh written as a ctrlmesh element of version 1: the basis name under access, the
     * counts under u and v, then one p element per point, row by row.
     */
    /** Returns the bounds of the control points, taken as points in space. */
    default Bounds3D toBounds() {
        final Bounds3DBuilder bounds = new Bounds3DBuilder();
        for (P point : getPoints()) {
            // Bounds are taken over the Euclidean form of each point, not its raw coordinates.
            bounds.add(getAccess().toEuclideanPoint(point));
        }
        return bounds;
    }

    /** Writes the mesh in the form {@link #loadXml(Element)} reads. */
    default void writeXml(XmlWriter writer) {
        // Version 1 here must match the version that loadXml checks.
        writer.writeStart("ctrlmesh", "version", 1, "access", getAccess().toString(), "u", getPointsU(), "v", getPointsV());
        for (P point : getPoints()) {
            // Points go out in getPoints() order, row by row, which is the order loadXml reads
            // them back in.
            getAccess().writeXmlPoint(writer, point);
        }
        writer.writeEnd("ctrlmesh");
    }

    /**
     * Reads the ctrlmesh element back; a p count other than u * v is a SAXException.
     */
    static ControlMesh<?, ?, ?> loadXml(Element parent) throws SAXException {
        XmlUtil.checkTag(parent, "ctrlmesh", 1);
        final BasisFactory<?, ?, ?, ?, ?> basis = BasisFactory.fromName(XmlUtil.readString(parent, "access"));
        final int u = XmlUtil.getInt(parent, "u");
        final int v = XmlUtil.getInt(parent, "v");
        // getElementsByTagName finds every p below the element in document order, not only its
        // direct children.
        final NodeList nodes = parent.getElementsByTagName("p");
        // With u = 2 and v = 3 there must be exactly 6 p elements.
        if (nodes.getLength() != u * v) {
            throw new SAXException(String.format("Mismatch between number of child nodes (%d) and expected points (%d)!",
                    nodes.getLength(), u * v));
        }
        final Coord[] points = basis.newPointArray(u * v);
        for (int i = 0; i < points.length; ++i) {
            points[i] = basis.readXmlPoint((Element) nodes.item(i));
        }
        // v is the row length, matching the row-by-row order in which writeXml wrote the points.
        return basis.newControlMesh(ListLike.of(points), v);
    }
}
