/*
 * A tree node carrying a SpatialElement and painting it in the context of its ancestors.
 * paintWithin replays the ancestors' transforms before painting with the parent's record and
 * format. paintGroup and paintChain walk downward instead, letting each intermediate element
 * derive the record, context and painter for the next level. Every pushed transform is popped and
 * every wrapped painter is handed back through link in a finally block, even if drawing throws.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.DbRecord;
import de.torrino.drawing.model.DrawParams;
import de.torrino.drawing.model.ModelContext;
import de.torrino.ac.model.standard.ModelTreeNode;

import java.util.Collection;
import java.util.List;

import unnamed.Lists;
import unnamed.Transform;

/*
 * Tree node holding a SpatialElement.
 */
public class SpatialGroup extends ModelTreeNode {
	public static final SpatialGroup[] EMPTY = new SpatialGroup[0];

	private final SpatialElement node;

	public SpatialGroup(final SpatialElement n, final Collection<? extends ModelTreeNode> children) {
		super(children);
		node = n;
	}
	public SpatialGroup(final SpatialElement n, final ModelTreeNode... children) {
		this(n, Lists.asList(children));
	}
	public SpatialGroup(final SpatialElement n) {
		node = n;
	}

	public SpatialElement getNode() {
		return node;
	}

	@Override
	public DrawParams<?> getDocument() {
		return getNode();
	}

	/**
	 * Paint this group's spatial element with the given painter.
	 */
	public void paint(final ModelContext context, final Painter painter, final DbRecord r, final AciColor color) {
		node.draw(context, painter, new DrawParams.DrawParamsHolder(r, color));
	}

	public void paintWithin(final ModelContext context, final Painter painter) {
		final ModelTreeNode typedParent = getParent();
		// A root has no parent record or format, so nothing is painted.
		if (typedParent == null) {
			return;
		}
		ModelTreeNode[] path = getPath();
		int pushed = 0;

		// Every path entry except the last, which is this node, contributes its element's
		// transform; entries without a document are skipped, and any other document type fails the
		// cast.
		for (int i = 0; i < path.length - 1; i++) {
			final SpatialElement node = (SpatialElement) path[i].getDocument();
			if (node != null) {
				painter.pushTransform(node.identityTransform(Transform.IDENTITY));
				pushed++;
			}
		}
		try {
			paint(context, painter, typedParent.getValue(), typedParent.getFormat());
		} finally {
			// Pops exactly as many transforms as were pushed, even if paint throws.
			for (; pushed > 0; pushed--) {
				painter.popTransform();
			}
		}
	}

	/**
	 * Paints the given group, descending into its children (which have to be {@link SpatialGroup}s) if it has any.
	 */
	public static void paintGroup(final SpatialGroup g, final ModelContext context, final Painter painter, final DbRecord  r) {
		final List<ModelTreeNode> children = g.getChildren();
		// Leaves draw with the record alone, without a color.
		if (children.isEmpty()) {
			g.getNode().draw(context, painter, new DrawParams.DrawParamsHolder(r));
		} else {
			final SpatialElement node = g.getNode();
			final DbRecord childRecord = node.prepareRecord(r);
			final ModelContext childContext = node.mapModel(context);
			final Painter gcPainter = node.wrap(painter);
			try {
				for (final ModelTreeNode c : children) {
					// The cast fails for any child that is not a SpatialGroup.
					paintGroup((SpatialGroup)c, childContext, gcPainter, childRecord);
				}
			} finally {
				// Runs even if a child throws, pairing every wrap with a link.
				node.link(gcPainter, painter);
			}
		}
	}

	public static void paintChain(final List<SpatialGroup> nodes, final ModelContext context, final Painter painter,
	                              final DbRecord r, final AciColor color) {
		// Nodes must not be empty. For three nodes, nodes 0 and 1 each wrap the painter and derive
		// record and color, and node 2 draws with the painter wrapped twice.
		paintChainFrom(0, nodes, context, painter, r, color);
	}

	private static void paintChainFrom(final int level, final List<SpatialGroup> nodes, final ModelContext context,
	                                   final Painter painter, final DbRecord r, final AciColor color) {
		final SpatialElement node = nodes.get(level).getNode();
		if (level  == nodes.size() - 1) {
			node.draw(context, painter, new DrawParams.DrawParamsHolder(r, color));
		} else {
			final DbRecord childRecord = node.prepareRecord(r);
			// Resolved after prepareRecord because it takes the child record.
			final AciColor childColor = node.resolveColor(color, childRecord);
			final ModelContext childContext = node.mapModel(context);
			final Painter gcPainter = node.wrap(painter);
			try {
				paintChainFrom(level + 1, nodes, childContext, gcPainter, childRecord, childColor);
			} finally {
				node.link(gcPainter, painter);
			}
		}
	}

}
