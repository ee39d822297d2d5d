package de.torrino.ac.database;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Optional filter for entites. Specific entity types may be excluded.
 */
public abstract class EntityFilter<T> implements EntityContextVisitor<T> {

	/**
	 * Map of greylisted entity types.
	 */
	private final Map<EntityTypeName, Boolean> exclusions = new HashMap<>();
	/**
	 * Whether filtering is enabled.
	 */
	private boolean enabled = true;

	/**
	 * Checks whether the specified greylist entry is set to {@code true} or not.
	 *
	 * @param type the name of the greylist entry.
	 * @return the value. A missing value is interpreted as "true".
	 */
	public boolean isIncluded(final EntityTypeName type) {
		// Only an explicit false excludes a type; types never set stay included.
		final Boolean included = exclusions.get(type);
		return included == null || included;
	}

	/**
	 * Sets the specified greylist entry to the specified {@code value}.
	 * @param type the name of the entry
	 * @param included the new value.
	 */
	public void setIncluded(final EntityTypeName type, final boolean included) {
		exclusions.put(type, included);
	}

	/**
	 * Checks whether this filter shall filter or not.
	 * @return the current state of the enabled-flag.
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Switches the filter on or off.
	 * @param enabled {@code true} enables the filter. {@code false} switches it off.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Filter test using
	 * {@link #isIncluded(EntityContextVisitor.EntityTypeName)}.
	 *
	 * @param entity the entity to test
	 * @param s optional user defined data
	 * @return {@code true} if the entity shall be skipped. Otherwise <code>false</code>
	 */
	protected boolean shouldSkip(final Entity<?> entity, final T s) {
		// Only an excluded type is skipped. Skipping also needs the filter enabled and the entity
		// flagged invisible and not compound.
		return enabled && entity.isFlaggedInvisible() && !entity.isCompound() && !isIncluded(entity.getVisitorType());
	}

	// =========================================================================================
	// Static tools
	// =========================================================================================

	/**
	 * Parses the setting with the name {@code "dxf.excluded.entities"}
	 * into a collection of entity types.
	 *
	 * @return a collection of all excluded types. May be empty but not {@code null}.
	 */
	public static Collection<EntityTypeName> defaultExclusions() {
		return parseExclusions("dxf.excluded.entities");
	}

	private static final Pattern separatorPattern = Pattern.compile(",");

	/**
	 * Parses the entity types in the given setting using the form
	 * {@code key1, key2, key3}. The names have to be found in the list given by
	 * {@link EntityContextVisitor#SUPPORTED_TYPES}. For types that are not
	 * found a message is emitted via {@link Debug#warn(String, Object...)}.
	 *
	 * @param setting the setting.
	 * @return a collection of the configured types. May be empty but not {@code null}.
	 */
	public static Collection<EntityTypeName> parseExclusions(String setting) {
		final Collection<EntityTypeName> excludes = new LinkedList<>();
		// A missing setting yields an empty collection.
		final String value = ImageUtils.getSetting(setting, (String) null);
		if (value != null) {
			String[] keys = separatorPattern.split(value);
			// Keys are taken last to first, so the result is in reverse order: "LINE,CIRCLE" gives
			// CIRCLE, LINE. Duplicate keys are added twice.
			for (int i = keys.length - 1; i >= 0; i--) {
				// Surrounding spaces are removed and case is ignored only as far as the type names
				// are upper case.
				final String key = keys[i].trim().toUpperCase();
				boolean found = false;
				for (EntityTypeName typeName : EntityContextVisitor.SUPPORTED_TYPES) {
					if (typeName.getName().equals(key)) {
						excludes.add(typeName);
						found = true;
						break;
					}
				}
				if (!found) {
					Debug.warn("Unkown entity type '%0' in setting '%1'", key, setting);
				}
			}
		}

		return excludes;
	}

}
