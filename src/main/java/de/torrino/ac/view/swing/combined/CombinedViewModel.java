/*
 * Gathers, once at construction, everything a combined view shows about one drawing. That covers
 * its name, document info, log entries, and paired shallow and deep entity counts for model space,
 * paper space and the entity list. It adds per-layout block counts and optional layer statistics.
 * Extents and line counts come on demand from the spatial container: the first item describes
 * model space and the second paper space. Instances can be linked into a tree through addChild.
 * Getters hand out the stored results, with children and external references wrapped read-only.
 */
package de.torrino.ac.view.swing.combined;

import de.torrino.cad.Document;
import de.torrino.cad.Drawing;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.database.EntityCollection;
import de.torrino.ac.database.EntityCollector;
import de.torrino.ac.database.EntityFactory;
import de.torrino.ac.database.Layout;
import de.torrino.ac.database.Property;
import de.torrino.ac.model.standard.spatial.SpatialContainer;
import de.torrino.ac.model.standard.spatial.SpatialItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.Bounds3D;
import unnamed.Lists;
import unnamed.MergedProperties;
import unnamed.Pair;

public class CombinedViewModel {
	private final String name;
	private final MergedProperties settings;
	private final EntityFactory options;
	private final Collection<Document.LogEntry> references;
	private final Collection<Property> modelEntities;
	private final Collection<Property> modelEntitiesDeep;
	private final Collection<Property> paperEntities;
	private final Collection<Property> paperEntitiesDeep;
	private final Collection<Property> layoutEntities;
	private final Collection<Property> layoutEntitiesDeep;
	/**
	 * Keyed by layout entry name in a TreeMap, so iteration is sorted by name; a later layout with
	 * the same name replaces the earlier one. Each pair holds the block's counts and the counts
	 * computed with the drawing.
	 */
	private final Map<String, Pair<Collection<Property>>> externalRefs = new TreeMap<>();
	private final EntityCollector statistics;
	private final SpatialContainer spatialModel;
	private final List<CombinedViewModel> children = new LinkedList<>();
	private final Drawing drawing;

	public CombinedViewModel(final Drawing drawing, final SpatialContainer theModel) {
		// "???" serves as the name when the drawing has no location.
		this.drawing = drawing;
		name = Lists.orDefault(drawing.getLocation() != null ? drawing.getLocation().describe() : null, "???");
		settings = drawing.getDocumentInfo();
		options = drawing.getEffectiveSettings().getFile();
		// Copies the entries at construction time, so later changes to the drawing's list are not
		// seen here.
		references = new ArrayList<>(drawing.getEntries());
		final EntityCollection theModelEntities = drawing.getEntities().getModelSpaceList();
		// Each space gets two count lists. One is computed from the collection alone; the other
		// takes the drawing and is what the *Deep getters return.
		modelEntities = theModelEntities.getCountList(false);
		modelEntitiesDeep = theModelEntities.getCountListFor(drawing, false);
		final EntityCollection thePaperEntities = drawing.getEntities().getPaperSpaceList();
		paperEntities = thePaperEntities.getCountList(false);
		paperEntitiesDeep = thePaperEntities.getCountListFor(drawing, false);
		final EntityCollection theLayoutEntities = drawing.getEntities().getEntityList();
		layoutEntities = theLayoutEntities.getCountList(false);
		layoutEntitiesDeep = theLayoutEntities.getCountListFor(drawing, false);
		for (final Layout layout : drawing.getStyleMap()) {
			final BlockBegin block = layout.getBlock();
			// Layouts without a block get no entry, so the map can hold fewer entries than there
			// are layouts.
			if (block != null) {
				externalRefs.put(layout.getEntryName(), Pair.ofSame(block.getEntityContainer().getCounts(),
						block.getEntityContainer().getCountListFor(drawing, false)));
			}
		}
		// The full drawing visit runs only when the panel flag is set; otherwise getStatistics
		// returns null and callers must allow for it.
		if (CombinedViewPanel.SHOW_LAYER_STATS) {
			statistics = new EntityCollector();
			statistics.visitDrawing(drawing);
		} else {
			statistics = null;
		}
		// Must not be null, since the extent and line-count getters dereference it directly.
		spatialModel = theModel;
	}

	public void addChild(final CombinedViewModel child) {
		// Children keep insertion order, and the view from getChildren reflects later additions.
		children.add(child);
	}

	public List<CombinedViewModel> getChildren() {
		return Collections.unmodifiableList(children);
	}

	public String getName() {
		return name;
	}

	public MergedProperties getSettings() {
		return settings;
	}

	public Collection<Document.LogEntry> getReferences() {
		return references;
	}

	public Collection<Property> getModelEntitiesDeep() {
		return modelEntitiesDeep;
	}

	public Collection<Property> getPaperEntitiesDeep() {
		return paperEntitiesDeep;
	}

	public Collection<Property> getLayoutEntitiesDeep() {
		return layoutEntitiesDeep;
	}

	public Map<String, Pair<Collection<Property>>> getExternalRefs() {
		return Collections.unmodifiableMap(externalRefs);
	}

	public EntityCollector getStatistics() {
		return statistics;
	}

	public SpatialContainer getSpatialModel() {
		return spatialModel;
	}

	public String getDisplayName() {
		return CombinedViewPanel.baseName(name);
	}

	public Bounds3D getModelExtent() {
		// Without a first item, the extent is Bounds3D.EMPTY instead of null.
		final SpatialItem first = spatialModel.getFirst();
		return first != null ? first.getDrawing() : Bounds3D.EMPTY;
	}

	public Bounds3D getPaperExtent() {
		// Same rule as the model extent, applied to the container's second item.
		final SpatialItem second = spatialModel.getSecond();
		return second != null ? second.getDrawing() : Bounds3D.EMPTY;
	}

	public int getModelLineCount() {
		final SpatialItem first = spatialModel.getFirst();
		// Yields 0 instead of failing when the container has no first item.
		return first != null ? first.getOrder() : 0;
	}

	public int getPaperLineCount() {
		final SpatialItem second = spatialModel.getSecond();
		return second != null ? second.getOrder() : 0;
	}

	/** Returns the drawing the model was made of. */
	public Drawing getDrawing() {
		return drawing;
	}
}
