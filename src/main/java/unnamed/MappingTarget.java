package unnamed;

import de.torrino.acis.EntityGraphBuilder;

import de.torrino.ac.database.AciColor;

/**
 * Implemented by entities that can emit edges and faces for display.
 */
public interface MappingTarget
{
	/**
	 * Map the edges created by this entity.
	 *
	 * @param mapper
	 * 		The edge mapping implementation
	 * @param parentAttributeColor
	 * 		The default attribute color provided by the parent entity
	 * @param mappingDefaults
	 * 		The default colors used in mapping
	 */
	void mapEdge(EntityGraphBuilder mapper, AciColor parentAttributeColor, AciColor mappingDefaults);

	/**
	 * Map the faces created by this entity into the sink.
	 *
	 * @param sink
	 * 		The parameter surface/edge implementation
	 * @param parentAttributeColor
	 * 		The default attribute color provided by the parent entity
	 * @param mappingDefaults
	 * 		The default colors used in mapping
	 */
	void mapSurface(Sink sink, AciColor parentAttributeColor, AciColor mappingDefaults);

	/**
	 * Map the faces of this entity into the sink using default colors.
	 *
	 * @param sink
	 * 		The parameter surface/edge implementation
	 */
	default void mapDefault(Sink sink)
	{
		// Uses the default color as both the parent color and the mapping default.
		mapSurface(sink, AciColor.DEFAULT_COLOR, AciColor.DEFAULT_COLOR);
	}
}
