/*
 * Turns DXF type strings into fresh, empty records for a drawing. Four static maps, filled once
 * when the class loads, hold constructor references keyed by type name: one each for symbol table
 * records, entities, objects and ACDS records. Each lookup method reads just one map and calls the
 * stored builder with the drawing. When the name is absent, it returns a generic placeholder that
 * keeps the type string rather than null. Callers reach the code through the shared INSTANCE, and
 * since the maps are static, every call sees the same registrations.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockRotateAction;

import de.torrino.ac.db.BlockRepresentationData;

import de.torrino.ac.db.BlockRefContextData;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import java.util.HashMap;
import java.util.Map;

/**
 * A class to create table records, entities and objects based on the type strings occurring in the DXF stream.
 */
public final class DxfObjectFactory implements EntityFactory
{
	/**
	 * Builds one new object bound to the given drawing. Constructor references such as Arc::new
	 * fit here when the class has a constructor taking a Drawing, which is how the static block
	 * registers nearly every type; the VERTEX entry shows that a lambda works too.
	 */
	public interface Factory<T>
	{
		T create(Drawing drawing);
	}

	/**
	 * Symbol table record builders keyed by the table type name, read only by createSetting.
	 */
	private static final Map<String,Factory<SymbolTableRecordBase<?>>> tableRecordFactories = new HashMap<String,Factory<SymbolTableRecordBase<?>>>();

	/**
	 * Entity builders keyed by entity type name; findEntity reads it to build and isKnown reads it
	 * to test membership, so both methods agree on which names are registered.
	 */
	private static final Map<String,Factory<Entity<?>>> entityFactories = new HashMap<String,Factory<Entity<?>>>();

	/**
	 * Object builders keyed by object type name, read only by createPropertyHolder.
	 */
	private static final Map<String,Factory<DxfObject<?>>> objectFactories = new HashMap<String,Factory<DxfObject<?>>>();

	/**
	 * ACDS record builders, read only by createProperty.
	 */
	private static final Map<String,Factory<DbObject>> acdsFactories = new HashMap<String,Factory<DbObject>>();


	/**
	 * Runs once during class initialization, before any method can use the maps. After it, the
	 * shown code only calls get and containsKey, so the set of known names stays fixed. Keys must
	 * stay unique within a map, because a second put with the same string would silently replace
	 * the first builder.
	 */
	static
	{
		// table records
		tableRecordFactories.put("APPID", DictionaryEntry::new);
		tableRecordFactories.put("BLOCK_RECORD", BlockTableRecord::new);
		tableRecordFactories.put("DIMSTYLE", DimStyle::new);
		tableRecordFactories.put("LAYER", DbRecord::new);
		tableRecordFactories.put("LTYPE", TextStyle::new);
		tableRecordFactories.put("STYLE", TextStyleRecord::new);
		tableRecordFactories.put("UCS", UcsRecord::new);
		tableRecordFactories.put("VIEW", ViewRecord::new);
		tableRecordFactories.put("VPORT", ViewportEntity::new);

		// entities
		entityFactories.put("3DFACE", Face3D::new);
		// 3DLINE and LINE share one builder, so both names yield the same entity class. The type
		// string is not passed to the constructor, so the result does not record which of the two
		// names was read.
		entityFactories.put("3DLINE", Line::new);
		entityFactories.put("3DSOLID", Solid3D::new);
		entityFactories.put("ACAD_TABLE", TableEntity::new);
		entityFactories.put("ACIDBLOCKREFERENCE", IdBlockReference::new);
		entityFactories.put("ARC", Arc::new);
		entityFactories.put("ATTDEF", AttributeDefinition::new);
		entityFactories.put("ATTRIB", Attribute::new);
		entityFactories.put("BLOCK", BlockBegin::new);
		entityFactories.put("BODY", Body::new);
		entityFactories.put("CIRCLE", Circle::new);
		entityFactories.put("DIMENSION", EntityReader::new);
		entityFactories.put("ELLIPSE", Ellipse::new);
		entityFactories.put("EXTRUDEDSURFACE", ExtrudedSurface::new);
		entityFactories.put("ENDBLK", EndBlock::new);
		entityFactories.put("HATCH", Hatch::new);
		entityFactories.put("HELIX", Helix::new);
		entityFactories.put("IMAGE", RasterImage::new);
		entityFactories.put("INSERT", BlockInsert::new);
		entityFactories.put("LEADER", Leader2::new);
		entityFactories.put("LINE", Line::new);
		entityFactories.put("LWPOLYLINE", LwPolyline::new);
		entityFactories.put("LOFTEDSURFACE", LoftedSurface::new);
		entityFactories.put("MESH", SubDMesh::new);
		entityFactories.put("LIGHT", Light::new);
		entityFactories.put("MLINE", MLine::new);
		entityFactories.put("MTEXT", MTextEntity::new);
		entityFactories.put("MULTILEADER", Leader::new);
		entityFactories.put("OLE2FRAME", Ole2Frame::new);
		entityFactories.put("OLEFRAME", OleFrame::new);
		entityFactories.put("PLANESURFACE", PlaneSurface::new);
		entityFactories.put("POINT", PointEntity::new);
		entityFactories.put("POLYLINE", PolylineReader::new);
		entityFactories.put("RAY", Ray::new);
		entityFactories.put("REGION", Region::new);
		entityFactories.put("REVOLVEDSURFACE", RevolvedSurface::new);
		entityFactories.put("SEQEND", SeqEnd::new);
		entityFactories.put("SHAPE", ShapeEntity::new);
		entityFactories.put("SOLID", SolidEntity::new);
		entityFactories.put("SPLINE", Spline2::new);
		entityFactories.put("SURFACE", SurfaceEntity::new);
		entityFactories.put("SWEPTSURFACE", SweptSurfaceEntity::new);
		entityFactories.put("TEXT", TextEntity::new);
		entityFactories.put("TOLERANCE", Tolerance::new);
		entityFactories.put("TRACE", TraceEntity::new);
		// VERTEX is registered with a builder that throws UnexpectedGroupException instead of
		// creating anything. A vertex met at top level therefore makes the exception propagate out
		// of findEntity rather than producing an UnknownTypeEntity, while isKnown still reports
		// VERTEX as known.
		entityFactories.put("VERTEX", drawing -> {
			throw new UnexpectedGroupException("VERTEX is not allowed as a toplevel entity!");
		});
		entityFactories.put("VIEWPORT", Viewport::new);
		entityFactories.put("WIPEOUT", Wipeout::new);
		entityFactories.put("XLINE", XLine::new);
		entityFactories.put("ACAD_PROXY_ENTITY", AcProxyEntity::new);
		entityFactories.put("SECTIONOBJECT", SectionObject::new);

		// objects
		objectFactories.put("ACAD_PROXY_OBJECT", AcProxyObject::new);
		objectFactories.put("CELLSTYLEMAP", CellStyleMap::new);
		objectFactories.put("ACDBDICTIONARYWDFLT", DictionaryWithDefault::new);
		objectFactories.put("ACDBPLACEHOLDER", PlaceHolder::new);
		objectFactories.put("DATATABLE", DataTable::new);
		objectFactories.put("DBCOLOR", DbColor::new);
		objectFactories.put("DICTIONARY", Dictionary::new);
		objectFactories.put("DICTIONARYVAR", DictionaryVariable::new);
		objectFactories.put("DIMASSOC", DimAssoc::new);
		objectFactories.put("ACAD_EVALUATION_GRAPH", Geometry::new);
		objectFactories.put("BLOCKALIGNMENTGRIP", BlockAlignmentGrip::new);
		objectFactories.put("BLOCKALIGNMENTPARAMETER", BlockAlignmentParameter::new);
		objectFactories.put("BLOCKARRAYACTION", BlockArrayAction::new);
		objectFactories.put("BLOCKBASEPOINTPARAMETER", BlockBasepointParameter::new);
		objectFactories.put("BLOCKFLIPACTION", BlockFlipAction::new);
		objectFactories.put("BLOCKFLIPGRIP", BlockFlipGrip::new);
		objectFactories.put("BLOCKFLIPPARAMETER", BlockFlipParameter::new);
		objectFactories.put("BLOCKGRIPLOCATIONCOMPONENT", BlockGripExpr::new);
		objectFactories.put("BLOCKHORIZONTALCONSTRAINTPARAMETER", BlockHorizontalConstraintParameter::new);
		objectFactories.put("BLOCKLINEARGRIP", BlockLinearGrip::new);
		objectFactories.put("BLOCKLINEARPARAMETER", BlockLinearParameter::new);
		objectFactories.put("BLOCKLOOKUPACTION", BlockLookupAction::new);
		objectFactories.put("BLOCKLOOKUPGRIP", BlockLookupGrip::new);
		objectFactories.put("BLOCKLOOKUPPARAMETER", BlockLookupParameter::new);
		objectFactories.put("BLOCKMOVEACTION", BlockMoveAction::new);
		objectFactories.put("BLOCKPOINTPARAMETER", BlockPointParameter::new);
		objectFactories.put("BLOCKPOLARGRIP", BlockPolarGrip::new);
		objectFactories.put("BLOCKPOLARPARAMETER", BlockPolarParameter::new);
		objectFactories.put("BLOCKPOLARSTRETCHACTION", BlockPolarStretchAction::new);
		objectFactories.put("BLOCKPROPERTIESTABLE", BlockPropertiesTable::new);
		objectFactories.put("BLOCKPROPERTIESTABLEGRIP", BlockPropertiesTableGrip::new);
		objectFactories.put("BLOCKRADIALCONSTRAINTPARAMETER", BlockRadialConstraintParameter::new);
		objectFactories.put("ACDB_BLKREFOBJECTCONTEXTDATA_CLASS", BlockRefContextData::new);
		objectFactories.put("ACDB_BLOCKREPRESENTATION_DATA", BlockRepresentationData::new);
		objectFactories.put("BLOCKROTATEACTION", BlockRotateAction::new);
		objectFactories.put("BLOCKROTATIONGRIP", BlockRotationGrip::new);
		objectFactories.put("BLOCKROTATIONPARAMETER", BlockRotationParameter::new);
		objectFactories.put("BLOCKSCALEACTION", BlockScaleAction::new);
		objectFactories.put("BLOCKSTRETCHACTION", BlockStretchAction::new);
		objectFactories.put("BLOCKUSERPARAMETER", BlockUserParameter::new);
		objectFactories.put("BLOCKVERTICALCONSTRAINTPARAMETER", BlockVerticalConstraintParameter::new);
		objectFactories.put("BLOCKVISIBILITYGRIP", BlockVisibilityGrip::new);
		objectFactories.put("BLOCKVISIBILITYPARAMETER", BlockVisibilityParameter::new);
		objectFactories.put("BLOCKXYGRIP", BlockXYGrip::new);
		objectFactories.put("ACDBDETAILVIEWSTYLE", DetailViewStyle::new);
		objectFactories.put("ACDB_DYNAMICBLOCKPURGEPREVENTER_VERSION", DynamicBlockPurgePreventer::new);
		objectFactories.put("ACDB_FCFOBJECTCONTEXTDATA_CLASS", FcfObjectContextData::new);
		objectFactories.put("FIELD", Field::new);
		objectFactories.put("FIELDLIST", FieldList::new);
		objectFactories.put("GROUP", Group::new);
		objectFactories.put("ACDB_HATCHSCALECONTEXTDATA_CLASS", HatchScaleContextDataClass::new);
		objectFactories.put("ACDB_HATCHVIEWCONTEXTDATA_CLASS", HatchViewContextDataClass::new);
		objectFactories.put("IDBUFFER", IdBuffer::new);
		objectFactories.put("IMAGEDEF", ImageRef::new);
		objectFactories.put("IMAGEDEF_REACTOR", Table::new);
		objectFactories.put("LAYER_INDEX", LayerIndex::new);
		objectFactories.put("LAYOUT", Layout::new);
		objectFactories.put("ACDB_LEADEROBJECTCONTEXTDATA_CLASS", LeaderObjectContextData::new);
		objectFactories.put("MATERIAL", Material::new);
		objectFactories.put("ACDB_MLEADEROBJECTCONTEXTDATA_CLASS", MLeaderObjectContext::new);
		objectFactories.put("MLEADERSTYLE", MLeaderStyle::new);
		objectFactories.put("MLINESTYLE", MLineStyle::new);
		objectFactories.put("ACDB_MTEXTATTRIBUTEOBJECTCONTEXTDATA_CLASS", MTextAttributeObjectContextDataClass::new);
		objectFactories.put("ACDB_MTEXTOBJECTCONTEXTDATA_CLASS", MTextObjectContextDataClass::new);
		objectFactories.put("PLOTSETTINGS", NamedPlotSettings::new);
		objectFactories.put("RASTERVARIABLES", RasterVariables::new);
		objectFactories.put("SECTION_MANAGER", SectionManager::new);
		objectFactories.put("SECTION_SETTINGS", SectionSettings::new);
		objectFactories.put("ACDBSECTIONVIEWSTYLE", SectionViewStyle::new);
		objectFactories.put("SCALE", Scale::new);
		objectFactories.put("SORTENTSTABLE", SortentsTable::new);
		objectFactories.put("SPATIAL_FILTER", SpatialFilter::new);
		objectFactories.put("SPATIAL_INDEX", SpatialIndex::new);
		objectFactories.put("SUN", SunObject::new);
		objectFactories.put("TABLECONTENT", TableContent::new);
		objectFactories.put("TABLEGEOMETRY", TableGeometry::new);
		objectFactories.put("TABLESTYLE", TableStyle::new);
		objectFactories.put("ACDB_TEXTOBJECTCONTEXTDATA_CLASS", TextObjectContextData::new);
		objectFactories.put("VISUALSTYLE", VisualStyle::new);
		objectFactories.put("WIPEOUTVARIABLES", WipeoutVariables::new);
		objectFactories.put("XRECORD", Camera::new);

		// Further context data class names, looked up in the same object map as the entries above.
		objectFactories.put("ACDB_ALDIMOBJECTCONTEXTDATA_CLASS", AlignedDimensionContextData::new);
		objectFactories.put("ACDB_ANGDIMOBJECTCONTEXTDATA_CLASS", ContextKey::new);
		objectFactories.put("ACDB_DMDIMOBJECTCONTEXTDATA_CLASS", DiametricDimensionContextData::new);
		objectFactories.put("ACDB_ORDDIMOBJECTCONTEXTDATA_CLASS", OrdinateDimensionContextData::new);
		objectFactories.put("ACDB_RADIMOBJECTCONTEXTDATA_CLASS", RadialDimensionObjectContext::new);

		// ACDS records
		acdsFactories.put("ACDSRECORD", AcdsRecord::new);
		// Kept in their own map because these builders produce DbObject and are read only by
		// createProperty.
		acdsFactories.put("ACDSSCHEMA", AcdsSchema::new);
	}

	// Attention! Everything here must be stateless!
	private DxfObjectFactory()
	{
		// Do nothing
	}

	/**
	 * Returns a new record on every call. Registered names get their specific class; any other
	 * name falls back to a SymbolTableRecord that is given the type string, so the name is not
	 * lost.
	 */
	@Override
	public SymbolTableRecordBase<?> createSetting(final Drawing drawing, final String type)
	{
		Factory<SymbolTableRecordBase<?>> factory = tableRecordFactories.get(type);
		return factory != null ? factory.create(drawing) : new SymbolTableRecord(type, drawing);
	}

	/**
	 * Never returns null. Unmapped types become an UnknownTypeEntity that keeps the type string, so
	 * later code can still see what was read.
	 */
	@Override
	public Entity<?> findEntity(final Drawing drawing, final String type)
	{
		// One lookup decides the outcome. For "CIRCLE" the map yields Circle::new and a new Circle
		// for this drawing is returned; for a name that is not registered, get gives null and the
		// placeholder branch runs.
		Factory<Entity<?>> factory = entityFactories.get(type);
		if (factory == null)
		{
			return new UnknownTypeEntity(drawing, type);
		}
		else
		{
			return factory.create(drawing);
		}
	}

	/**
	 * Consults only the entity map, so table record, object and ACDS type names report false even
	 * when the other create methods handle them. It returns true for VERTEX, although findEntity
	 * throws for that name.
	 */
	@Override
	public boolean isKnown(String type)
	{
		return entityFactories.containsKey(type);
	}

	/**
	 * Unlike the other three lookup methods, this one tells the drawing about an unregistered name
	 * before returning an UnknownObject that keeps the type string.
	 */
	@Override
	public DxfObject<?> createPropertyHolder(final Drawing drawing, final String type)
	{
		Factory<DxfObject<?>> factory = objectFactories.get(type);
		if (factory != null)
			return factory.create(drawing);
		// Called once per unknown occurrence, so a name that appears repeatedly is reported each
		// time it is read.
		drawing.reportUnknownObject(type);
		return new UnknownObject(drawing, type);
	}

	/**
	 * Names outside the ACDS map fall back to UnknownEntity, not UnknownTypeEntity or
	 * UnknownObject, and no report is sent to the drawing here.
	 */
	@Override
	public DbObject createProperty(final Drawing drawing, final String type)
	{
		Factory<DbObject> factory = acdsFactories.get(type);
		return factory != null ? factory.create(drawing) : new UnknownEntity(drawing, type);
	}

	/**
	 * A public singleton instance.
	 */
	public static final EntityFactory INSTANCE = new DxfObjectFactory();
}
