/*
 * A visitor with 53 visit overloads, one per object type it covers: dictionaries, styles, tables,
 * layouts, geometry, proxy and filter objects, and the context-data objects for block references,
 * hatches, text, leaders and dimensions. It extends Visitor, so an implementation supplies
 * separate handling for each listed type. Java picks which overload runs from the static type of
 * the argument at the call site.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockRotateAction;

import de.torrino.ac.db.BlockRepresentationData;

import de.torrino.ac.db.BlockRefContextData;

public interface DbVisitor extends Visitor
{
	void visit(DictionaryWithDefault target);

	void visit(Dictionary target);

	void visit(PlaceHolder target);

	void visit(CellStyleMap target);

	void visit(DataTable target);

	void visit(DbColor target);

	void visit(DetailViewStyle target);

	void visit(DictionaryVariable target);

	void visit(DimAssoc target);

	void visit(DynamicBlockPurgePreventer target);

	void visit(Geometry target);

	void visit(Field target);

	void visit(FieldList target);

	void visit(Group target);

	void visit(IdBuffer target);

	void visit(ImageRef target);

	void visit(Table target);

	void visit(LayerIndex target);

	void visit(Layout target);

	void visit(Material target);

	void visit(MLeaderStyle target);

	void visit(MLineStyle target);

	void visit(NamedPlotSettings target);

	void visit(AcProxyObject target);

	void visit(RasterVariables target);

	void visit(Scale target);

	void visit(SectionManager target);

	void visit(SectionSettings target);

	void visit(SectionViewStyle target);

	void visit(SortentsTable target);

	void visit(SunObject target);

	void visit(SpatialFilter target);

	void visit(TableContent target);

	void visit(TableGeometry target);

	void visit(TableStyle target);

	void visit(Camera target);

	void visit(VisualStyle target);

	void visit(WipeoutVariables target);

	void visit(BlockRefContextData target);

	void visit(FcfObjectContextData target);

	void visit(HatchScaleContextDataClass target);

	void visit(HatchViewContextDataClass target);

	void visit(LeaderObjectContextData target);

	void visit(MLeaderObjectContext target);

	void visit(MTextAttributeObjectContextDataClass target);

	void visit(MTextObjectContextDataClass target);

	void visit(TextObjectContextData target);

	void visit(AlignedDimensionContextData target);

	void visit(ContextKey target);

	void visit(DiametricDimensionContextData target);

	void visit(OrdinateDimensionContextData target);

	void visit(RadialDimensionObjectContext target);

	/**
	 * WritableEntity<?> is the one overload with a type argument; it accepts an entity instance
	 * whatever that argument is.
	 */
	void visit(WritableEntity<?> target);
}
