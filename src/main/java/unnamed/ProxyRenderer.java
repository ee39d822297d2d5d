/*
 * Receives the output of replayed proxy commands: draw calls for geometry and text, setters for
 * the current color, layer, linetype and other attributes, and push/pop pairs for transforms and
 * clipping. ProxyDataReader.playTo sends each command to one renderer in stored order.
 */
package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LayerStyle;
import de.torrino.ac.database.Material;
import de.torrino.ac.database.TextStyle;

import java.util.List;

public interface ProxyRenderer {


	void drawSolid(Bounds3D attr);


	void drawText(ArcShape text);

	void drawImage(ArcPathBuilder shapes);

	void drawPolygon(List<Point3> points);

	void drawPolyline(List<Point3> points);

	void drawMesh(Mesh mesh);

	void drawShell(ShellCommand mesh);





	void drawTextLine(String text, Point3 position, Vector3D xAxis, Vector3D normal, double height, double widthFactor, Angle rotation);

	void drawFormattedText(String text, boolean horizontalCentering, Point3 position, Vector3D xAxis, Vector3D normal, double height, double widthFactor, Angle rotation, Vector3D tint,
	                       String fontFamily, String fontAdditionalDescription);

	void drawPoint(Point3 position, Vector3D primaryDirection);

	void drawLine(Point3 start, Vector3D delta);


	void setLayerStyle(LayerStyle layerStyle);

	void setColor(AciColor aciColor);

	void setLayer(DbRecord layer);

	void setLineType(TextStyle lineType);

	void setIntProperty(int layerIndex);

	void setFlag(boolean flag);

	void setShortProperty(short printableFlags);

	void setOpacity(double opacity);

	void setScale(double scale);


	/**
	 * Push Clip commands arrive here; frontClip and backClip are null when their flag was unset in
	 * the data.
	 */
	void drawRasterImage(Vector3D normal, Point3 position, List<PlanePoint> clipBoundary, Transform clipBoundaryTransform, Transform inverseBlockTransform, Double frontClip, Double backClip);

	/**
	 * Sent by the shared type-28 command, which carries no data.
	 */
	void popClip();

	void pushTransform(Transform transform);

	void popTransform();

	void applyStyle(Material surfaceMaterial);
}
