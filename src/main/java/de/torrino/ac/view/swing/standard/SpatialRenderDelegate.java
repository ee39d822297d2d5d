/*
 * Implements RenderResolver by folding the selected path. Bounds come from the transforms and
 * layers of the ancestors, the color comes from the colors and layers of all nodes, and renderers
 * come from a ValueAccessor lookup.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DbRecord;
import de.torrino.drawing.model.DisplayMode;
import de.torrino.ac.model.standard.ValueAccessor;
import de.torrino.ac.model.standard.spatial.SpatialElement;

import java.util.List;

import unnamed.Bounds3D;
import unnamed.Transform;

/**
 * Computes render information based upon spatial transformation.
 */
public class SpatialRenderDelegate implements DrawableTreePanel.RenderResolver {

	/**
	 * Source of the renderer looked up for each element.
	 */
	private final ValueAccessor<SpatialElement> model;

	public SpatialRenderDelegate(final ValueAccessor<SpatialElement> model) {
		this.model = model;
	}

	@Override
	public Bounds3D renderPath(final Drawing context, final List<DrawableTreePanel.SelectableNode> nodes) {
		DbRecord layer = context.getDefaultLayer();
		Transform transform = Transform.IDENTITY;
		for (int i=nodes.size()-2; i>=0; i--) {
			SpatialElement d = nodes.get(i).getSpatial();
			transform = d.identityTransform(transform);
			layer = DbRecord.resolveLayer(d.getLayer(), layer);
		}
		return nodes.get(nodes.size()-1).getSpatial().computeDefault(transform,layer);
	}

	@Override
	public AciColor buildState(final Drawing context, final List<DrawableTreePanel.SelectableNode> nodes) {
		DbRecord layer = context.getDefaultLayer();
		AciColor color = AciColor.DEFAULT_COLOR;
		for (DrawableTreePanel.SelectableNode node : nodes) {
			SpatialElement d = node.getSpatial();
			color = d.resolveColorWith(DisplayMode.DEFAULT_RULE, color, layer);
			layer = DbRecord.resolveLayer(d.getLayer(), layer);
		}
		return color;
	}

	@Override
	public CopyTarget<?> getRenderer(final SpatialElement drawable) {
		return model.getLink(drawable);
	}


}
