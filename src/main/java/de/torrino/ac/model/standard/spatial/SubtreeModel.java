package de.torrino.ac.model.standard.spatial;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.Records;
import de.torrino.ac.model.standard.ModelSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A spatial model for a collection of items.
 * Models for other drawings are created on demand from the same items and settings,
 * all of them share the drawing map of the root model.
 */

public class SubtreeModel extends SpatialModel implements SpatialProvider {

	private final SubtreeModel parent;
	/**
	 * Shared by the root and every model it creates: a child reuses its parent's map, so all
	 * models of one tree see the same drawing-to-model entries.
	 */
	private final Map<Drawing, SpatialContainer> children;
	private final Collection<Records.Entry> sourceItems;
	private final ModelSettings settings;

	/**
	 * Creates a new spatial subtree model for the given drawing.
	 *
	 * @param drawing    The drawing of the model.
	 * @param items      The items added to the model, may be {@code null}.
	 * @param settings   The model settings, a copy is kept for the models created for other drawings.
	 */

	public SubtreeModel(final Drawing drawing, final Collection<Records.Entry> items, final ModelSettings settings) {
		this(drawing, items, settings, null);
	}

	private SubtreeModel(final Drawing drawing, final Collection<Records.Entry> items, final ModelSettings settings, final SubtreeModel parent) {
		super(drawing, settings.isEnabled());
		this.parent = parent;
		if (parent != null) {
			// Children share the root's map instead of owning one, which is why createFor always
			// forwards to the root.
			children = parent.children;
		} else {
			children = new LinkedHashMap<>();
		}
		final ModelBuilder builder = createRenderer();
		builder.setModel(this);
		if (items != null) {
			// The items are copied so that later models for other drawings are built from the same
			// list even if the caller's collection changes.
			sourceItems = new ArrayList<>(items);
			for (final Records.Entry ent : items) {
				builder.addItem(ent, false);
			}
		} else {
			sourceItems = null;
		}
		// The settings are copied before the builder gets them; models created later by createFor
		// start from this copy.
		this.settings = new ModelSettings(settings);
		builder.setSettings(settings);
		builder.setCached(false);
		builder.build(drawing);

		init(builder);
	}

	@Override
	public SpatialContainer createFor(final Drawing drawing) {
		if (parent != null) {
			// Only the root creates and caches models, so asking a child for a drawing returns the
			// same instance as asking the root.
			return parent.createFor(drawing);
		} else {
			SpatialContainer child = children.get(drawing);
			if (child == null) {
				// One model per drawing: the first request builds it from the root's items and
				// settings, and later requests get the cached instance.
				child = new SubtreeModel(drawing, sourceItems, settings, this);
				children.put(drawing, child);
			}
			return child;
		}
	}

	/**
	 * Only the root reports the shared entries; a child returns an empty set so the entries are
	 * not listed once per model.
	 */
	public Set<Map.Entry<Drawing, SpatialContainer>> childEntries() {
		if (parent != null) {
			return Collections.emptySet();
		} else {
			return children.entrySet();
		}
	}

	/**
	 * Creates the {@link ModelBuilder} used to set up this model.
	 * Subclasses may return their own builder.
	 *
	 * @return A new {@link ModelBuilder} for the spatial model.
	 */

	protected ModelBuilder createRenderer() {
		return new ModelBuilder();
	}

}
