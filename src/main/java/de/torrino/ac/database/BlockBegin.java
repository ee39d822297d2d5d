/*
 * Represents a block definition: its name, type name, external path, description, flags, base
 * point and the entities it contains. Entities are added through add and removed through
 * removeEntity. The block listens to its entity list, so every member's host is kept pointing at
 * the block. Model-space and paper-space blocks keep no entities of their own and forward them to
 * the drawing's entities section instead. Activation attaches the list and end block, opens an
 * external-reference document when the flags call for one, and links a BlockTableRecord. writeTo
 * emits the BLOCK header, then the entities, then the ENDBLK entity that ensureEndBlock supplies.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentHandle;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.cad.ModelAccessor;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import unnamed.Geometries;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.PreparationListener;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;

public class BlockBegin
		extends Entity<BlockBegin>
		implements EntityOwner, CollectionListener<Entity<?>>, NamedEntity {

	/**
	 * The two flag states that mark a block as an external reference, either attached or overlaid.
	 */
	public static final de.torrino.util.Iterables<XRefState> xrefFlags =
			de.torrino.util.Iterables.of(XRefState.BlockXRef, XRefState.BlockXRefOverlay);

	/**
	 * the block flag constants.
	 */
	private final static Iterable<XRefState> blockFlagConstants = Lists.concat(Lists.of(
			XRefState.BlockAnonymous,
			XRefState.BlockHasVariableAttributes,
			XRefState.BlockXRef,
			XRefState.BlockXRefOverlay), FlaggedObject.XREF_STATES);

	/** block name */
	protected String name;
	/** block type name */
	protected String typeName;
	/** XREF path */
	protected String externalPath;
	/** description */
	protected String description;
	/** block flags (see {@link XRefState}) */
	protected de.torrino.util.Iterables<XRefState> blockFlags;
	/** base point of block */
	protected Point3D basePoint = new Point3D();
	// special objects
	/** entity list */
	protected final EntityList<Entity<?>> entityList;
	/** attribute definitions by tag */
	protected ListenableMap<AttributeDefinition> attributeMap = null;
	/** end block entity */
	protected EndBlock endBlock;

	/**
	 * Found or created in linkBlockRecord for AutoCAD-version drawings; it can stay null for
	 * others.
	 */
	protected BlockTableRecord blockRecord;

	// other stuff
	private DocumentHandle xref;

	/**
	 * Flags start as XRefState.ALL and the name as empty. Registering as listener last means
	 * entities the list reports from then on get this block as host.
	 */
	protected BlockBegin(final Drawing drawing) {
		super(drawing);
		this.blockFlags = XRefState.ALL;
		this.name = "";
		entityList = new EntityList<>(drawing, "ENDBLK");

		// A block's colour is fixed at index 0; getColorIndex and getDefaultColorIndex return 0 as
		// well.
		colorIndex = 0;
		entityList.addListener(this);
	}

	/**
	 * The type name follows the block name until it is set separately.
	 */
	protected BlockBegin(final String name, final Drawing drawing) {
		this(drawing);
		this.name = name;
		setTypeName(name);
	}

	/**
	 * Takes name and flags from the record and makes the record both owner and linked block
	 * record.
	 */
	public BlockBegin(final BlockTableRecord record) {
		this(record.getDrawing());
		this.name = record.getEntryName();
		this.blockFlags = record.getEntities();
		setOwnerObject(record);
		blockRecord = record;
	}

	/**
	 * The copy's own entity list receives the source entities through the session. The attribute
	 * definitions are visited through the same session, so the rebuilt map holds the copies, keyed
	 * by tag.
	 */
	@Override
	protected void copyFrom(final CopyTarget source, final DatabaseSession session) {
		super.copyFrom(source, session);
		final BlockBegin other = (BlockBegin) source;
		name = other.name;
		typeName = other.typeName;
		externalPath = other.externalPath;
		description = other.description;
		blockFlags = other.blockFlags;
		basePoint = new Point3D(other.basePoint);
		entityList.addAll(other.entityList, session);

		// copy ATTDEF attributes
		if(other.attributeMap != null) {
			attributeMap = new ListenableMap<AttributeDefinition>();
			for(final AttributeDefinition definition : other.attributeMap.values()) {
				attributeMap.put(definition.getTag(), definition.visit(session));
			}
		}

		// Assumes the source already has an end block, since it is cloned without a null check.
		endBlock = other.endBlock.cloneInto(session);

		// Every entity now in the list is given this block as host, whatever host it had before.
		for(final Entity e : entityList) {
			e.setHost(this);
		}

		if(getDxfVersion().isR13OrLater()) {
			// The block record is cloned only for R13-or-later output, and the callback stores the
			// record once the session has created it.
			blockRecord = cloneIfNotNull(blockRecord, session, DatabaseSession.CreateMode.SharedCreate, (record) -> this.blockRecord = record);
		}
		entityList.addListener(this);
	}

	@Override
	protected BlockBegin copyTo(final DatabaseSession session, final Drawing drawing) {
		final BlockBegin block = session.lookup(this);
		drawing.addBlock(block);
		return block;
	}

	/**
	 * Tells whether the entity may become part of this block: it must belong to the same drawing
	 * and must not be a block itself.
	 */
	public boolean canAdd(final Entity<?> e) {
		return e.getDrawing() == getDrawing() && !(e instanceof BlockBegin);
	}

	/**
	 * Copies this block with its entities through the session and adds the copy to the drawing.
	 */
	public void copyInto(final DatabaseSession session, final Drawing drawing) {
		drawing.addBlock(visit(session));
	}

	protected BlockBegin createBlock(final Drawing drawing) {
		return new BlockBegin(drawing);
	}

	/**
	 * Get the block for a drawing.
	 *
	 * @param drawing the drawing
	 *
	 * @return the block for the drawing, or {@code null} if not available in the
	 *         drawing
	 */
	public BlockBegin getBlockFor(final Drawing drawing) {
		if(drawing == getDrawing()) {
			return this;
		}
		// model or paper space blocks are looked up by name
		if(isModelSpace()) {
			return drawing.getBlock("*Model_Space");
		}
		if(isPaperSpaceBlock()) {
			return drawing.getBlock("*Paper_Space");
		}
		return super.createEntity(drawing);
	}

	@Override
	public EntityResolver getStyle() {
		return getDrawing().getEntityRegistry();
	}

	/**
	 * Each entity the list reports as added gets this block as host; removal clears the host, and
	 * replacement does both.
	 */
	public void onItemAdded(final ObservableCollection<? extends Entity<?>> collection, final Entity<?> e) {
		e.setHost(this);
	}

	public void onItemRemoved(final ObservableCollection<? extends Entity<?>> collection, final Entity<?> e) {
		e.setHost((BlockBegin) null);
	}

	public void onItemReplaced(final ObservableCollection<? extends Entity<?>> collection,
			                          final Entity<?> oldItem,
			                          final Entity<?> newItem) {
		oldItem.setHost((BlockBegin) null);
		newItem.setHost(this);
	}

	@Override
	public Object getKey() {
		return this;
	}

	public BlockTableRecord getBlockRecord() {
		return blockRecord;
	}

	/**
	 * Links the block table record that stands for this block.
	 */
	public void setBlockRecord(final BlockTableRecord blockRecord) {
		this.blockRecord = blockRecord;
	}

	@Override
	protected boolean needsClassEntry(final DocumentVersion version) {
		return false;
	}

	/**
	 * A blank or whitespace-only group 1 is consumed but ignored, so "  " leaves any earlier
	 * external path unchanged.
	 */
	@Override
	public boolean readString(final short groupCode, final String value, final ParseContext reader) {
		switch(groupCode) {
		case 1:
			if(!value.trim().isEmpty()) {
				externalPath = value;
			}
			return true;
		case 2:
			name = value;
			return true;
		case 3:
			typeName = value;
			return true;
		case 4:
			description = value;
			return true;
		}
		return super.readString(groupCode, value, reader);
	}

	@Override
	public boolean readDouble(final short groupCode, final double value, final ParseContext reader) {
		switch(groupCode) {
		case 10:
		case 20:
		case 30:
			// setCoordinate picks the base point component from the code, 10, 20 or 30.
			setCoordinate(basePoint, groupCode, value);
			return true;
		}
		return super.readDouble(groupCode, value, reader);
	}

	@Override
	public boolean readShort(final short groupCode, final short value, final ParseContext reader) {
		switch(groupCode) {
		case 70:
			// Group 70 replaces the whole flag set instead of adding to it.
			blockFlags = XRefState.fromBits(value);
			return true;
		}
		return super.readShort(groupCode, value, reader);
	}

	/**
	 * Is the block named?
	 *
	 * @param blockName the wished name
	 *
	 * @return <CODE>true</CODE> if the block has this exact name (case insensitive)
	 */
	public boolean isNamed(final String blockName) {
		// Case is ignored, so "*MODEL_SPACE" matches "*Model_Space".
		return name.equalsIgnoreCase(blockName);
	}

	/**
	 * Adds an entity to the block.
	 *
	 * @param e the added entity
	 *
	 * @return {@code true}, if the entity is stored in the entity list
	 */
	@Override
	public boolean add(final Entity<?> e) {
		checkSameDrawing(e);
		if(e instanceof BlockBegin) {
			Debug.debug("Adding BLOCK %2 (%3) to BLOCK %0 (%1)!", this, name, e, ((BlockBegin) e).getBlockEntryName());
			throw new InvalidVersionException("err!Nested");
		}
		if(e instanceof EndBlock) {
			endBlock = (EndBlock) e;
			return false;
		}
		if(isLayout()) {
			// paperspace or modelspace:
			final Drawing c1 = getDrawing();
			final EntitiesSection section = ModelAccessor.DEFAULT_HANDLER.obtainEntitiesSection(c1);
			if(section != null) {
				if(isModelSpace()) {
					return section.getModelSpaceList().add(e);
				}
				return section.getPaperSpaceList().add(e);
			}
			c1.warnFormat("warnEntitiesForSpecialBlock", getBlockEntryName());
			// else continue
		}
		// special treatments
		if(e instanceof AttributeDefinition) {
			// The attribute map is created only on the first attribute definition. A later
			// definition with the same tag takes the earlier one's place in the map, though both
			// stay in the entity list.
			if(attributeMap == null) {
				attributeMap = new ListenableMap<AttributeDefinition>();
			}
			final AttributeDefinition definition = (AttributeDefinition) e;
			attributeMap.put(definition.getTag(), definition);
			definition.setPreset(true);
		}
		entityList.appendEntity(e);
		return true;
	}

	/**
	 * For layout blocks an entity is removed only if it is in the matching model or paper space
	 * list. For others, the attribute map and preset flag are updated only when the list removal
	 * succeeded.
	 */
	public boolean removeEntity(final Entity<?> e) {
		if(e instanceof EndBlock) {
			return false;
		}
		if(isLayout()) {
			// paperspace or modelspace:
			final EntitiesSection section = getDrawing().getEntities();
			if(isModelSpace()) {
				return section.getModelSpaceList().contains(e) && section.remove(e);
			}
			return section.getPaperSpaceList().contains(e) && section.remove(e);
		}
		// special treatments
		final boolean removed = entityList.removeItem(e);
		if(removed && e instanceof AttributeDefinition) {
			final AttributeDefinition definition = (AttributeDefinition) e;
			definition.setPreset(false);
			attributeMap.removeEntry(definition.getTag());
		}
		return removed;
	}

	public EntityOwner getEntityOwner() {
		return this;
	}

	@Override
	public void accept(EntityContextVisitor q, final Object o) {
		q.visit(this, o);
	}

	@Override
	public short getColorIndex() {
		return 0;
	}

	@Override
	public int getTrueColor() {
		return Integer.MIN_VALUE;
	}

	@Override
	public String getNamedColor() {
		return null;
	}

	@Override
	public AciColor getEffectiveColor() {
		return AciColor.BY_BLOCK;
	}

	@Override
	public AciColor getResolvedColor() {
		return AciColor.BY_BLOCK;
	}

	@Override
	public void accept(EntityVisitor q) {
		q.visit(this);
	}

	/**
	 * @return the block name
	 */
	public final String getBlockEntryName() {
		return getEntryName();
	}

	/**
	 * @return the block type name, or the block name if no type name is set
	 */
	public final String getTypeName() {
		// When no type name was read or set, the block name stands in for it.
		return (typeName == null) ? getBlockEntryName() : typeName;
	}

	/**
	 * @return the file path if this is a XREF block
	 */
	public final String getExternalPath() {
		return externalPath;
	}

	/**
	 * @return the block description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * get extensive information about block construction.
	 *
	 * @return the block flags (see {@link XRefState})
	 */
	public final de.torrino.util.Iterables<XRefState> getBlockFlags() {
		return blockFlags;
	}

	/**
	 * @return the block base point
	 */
	public final Point3 getBasePoint() {
		// Blocks whose name starts with "*D", such as "*D12", always report the origin as base
		// point, and writeTo emits that origin too.
		if(name.startsWith("*D")) {
			return Point3.ORIGIN;
		}
		return basePoint;
	}

	/**
	 * @return the entity list (modelspace/paperspace)
	 */
	public final EntityCollection<Entity<?>> getEntityContainer() {
		// Layout blocks return the drawing's model or paper space list; all others return their
		// own entity list.
		if(isLayout()) {
			// paperspace or modelspace:
			final Drawing drawing = getDrawing();
			return isModelSpace() ?
					drawing.getEntities().getModelSpaceList() :
					drawing.getEntities().getPaperSpaceList();
		}
		return entityList;
	}

	/**
	 * @param sorted get a sorted list
	 *
	 * @return the entities, sorted by the block record's sort table
	 *         if requested and available
	 */
	public Collection<Entity<?>> getEntities(final boolean sorted) {
		// Sorting is applied only when asked for, the collection is non-empty, and both a block
		// record and its sort table exist; otherwise the container's own order is returned.
		Collection<Entity<?>> coll = getEntityContainer().asCollection();
		if(sorted && !coll.isEmpty()) {
			// sort
			final BlockTableRecord record = getBlockRecord();
			if(record != null) {
				final SortentsTable sortTable = record.getSortEntities();
				if(sortTable != null) {
					return sortTable.sortEntities(coll);
				}
			}
		}
		return coll;
	}

	@Override
	public boolean validate(final ParseContext q) {
		// A base point with non-zero z, say 5, passes that elevation to every member through
		// applyBaseElevation, once on each validate call.
		if(basePoint.z != 0) {
			for(Entity e : entityList.asCollection()) {
				e.applyBaseElevation(basePoint.z);
			}
		}

		if(endBlock != null) {
			endBlock.validate(q);
		}
		return super.validate(q);
	}

	@Override
	public void collectProperties(final Consumer consumer) {
		super.collectProperties(consumer);
		// Each property carries its group code; the external path and description are offered only
		// when they are non-null.
		consumer.accept(PropertyFactory.createCoded("infBLOCKname", getBlockEntryName(), 2));
		consumer.accept(PropertyFactory.createCoded("infBLOCKtype", getTypeName(), 3));
		if(getExternalPath() != null) {
			consumer.accept(PropertyFactory.createCoded("infBLOCKexternal", getExternalPath(), 1));
		}
		consumer.accept(PropertyFactory.createElementCoded("infBLOCKrefPoint", getBasePoint(), 10));
		if(getDescription() != null) {
			consumer.accept(PropertyFactory.createCoded("infBLOCKdescription", getDescription(), 4));
		}
		consumer.accept(PropertyFactory.createGroupedCoded(
				"infBLOCKflags",
				blockFlags,
				new EnumBitMaskProvider(blockFlagConstants, blockFlags),
				70));
		// The linked block record is shown only for AutoCAD-version drawings and only once a
		// record is linked.
		if(getDrawing().isAcadVersion() && blockRecord != null) {
			consumer.accept(PropertyFactory.createGrouped(
					"infBLOCKblockRecord",
					name,
					blockRecord));
		}
	}

	@Override
	public String getClassName() {
		return "AcDbBlockBegin";
	}

	@Override
	public void setOwnerObject(final CopyTarget owner) {
		super.setOwnerObject(owner);
		if(endBlock != null) {
			endBlock.setOwnerObject(owner);
		}
	}

	@Override
	public void setLayer(final DbRecord layer) {
		super.setLayer(layer);
		if(endBlock != null) {
			endBlock.setLayer(layer);
		}
	}

	@Override
	public void setColor(final AciColor f) {
		super.setColor(f);
		if(endBlock != null) {
			endBlock.setColor(f);
		}
	}

	@Override
	public void setPaperSpace(final boolean flag) {
		super.setPaperSpace(flag);
		if(endBlock != null) {
			endBlock.setPaperSpace(flag);
		}
	}

	/**
	 * Creates the end block lazily, copying layer, paper-space flag, effective colour and plot
	 * style from this block before handing it to the model handler.
	 */
	protected EndBlock ensureEndBlock() {
		if(endBlock == null) {
			endBlock = new EndBlock(getDrawing());
			endBlock.setLayer(getLayer());
			endBlock.setPaperSpace(isPaperSpace());
			endBlock.setColor(getEffectiveColor());
			endBlock.setPlotStyle(getPlotStyle());
			ModelAccessor.DEFAULT_HANDLER.beginNode(endBlock);
		}
		return endBlock;
	}

	@Override
	public void collectChildren(final PreparationListener ia) {
		super.collectChildren(ia);
		entityList.prepare(ia);
		// Going through ensureEndBlock means an end block exists by the time the children are
		// prepared.
		ensureEndBlock().collectChildren(ia);
	}

	@Override
	public void writeTo(final TrackingWriter t) {
		// Output order: header, name (2), flags (70), base point (10) and type (3). AutoCAD
		// versions always write the path (1) and write the description (4) when it differs from
		// null; other versions write the path only when it is non-null. Then follow the upward
		// direction, the data, the entities and ENDBLK.
		writeEntity(t, true);
		t.writeString(2, getBlockEntryName());
		t.writeInt(70, getBlockFlags().getMask().getValue());
		t.writePoint(10, getBasePoint());
		t.writeString(3, getTypeName());
		if(getDrawing().isAcadVersion()) {
			t.writeString(1, getExternalPath());
			t.writeStringIfChanged(4, getDescription(), null);
		} else {
			t.writeStringIfChanged(1, getExternalPath(), null);
		}
		writeUpwardDir(t);
		writeData(t);
		entityList.writeTo(t);
		ensureEndBlock().writeDxf(t);
	}

	/**
	 * Rename the block.
	 *
	 * @param newName the new name
	 */
	public void renameBlock(final String newName) {
		rename(newName);
	}

	public void setTypeName(final String typeName) {
		// A null argument always fires a change, even when the old value is also null; a non-null
		// argument fires only if it differs. The next two setters follow the same rule.
		if(typeName == null || !typeName.equals(this.typeName)) {
			final String oldTypeName = this.typeName;
			this.typeName = typeName;
			fireChange("AcBlock.typename", oldTypeName, typeName);
		}
	}

	public void setExternalPath(final String externalPath) {
		if(externalPath == null || !externalPath.equals(this.externalPath)) {
			final String oldExternalPath = this.externalPath;
			this.externalPath = externalPath;
			fireChange("AcBlock.external", oldExternalPath, externalPath);
		}
	}

	public void setDescription(final String description) {
		if(description == null || !description.equals(this.description)) {
			final String oldDescription = this.description;
			this.description = description;
			fireChange("AcBlock.description", oldDescription, description);
		}
	}

	public void setBlockFlags(final de.torrino.util.Iterables<XRefState> blockFlags) {
		if(!blockFlags.equals(this.blockFlags)) {
			final de.torrino.util.Iterables oldBlockFlags = this.blockFlags;
			this.blockFlags = blockFlags;
			fireChange("AcBlock.type", oldBlockFlags, blockFlags);
		}
	}

	public void setBasePoint(final Point3 el) {
		// Stores a fresh copy of the given point, and fires a change only when the points differ
		// according to Geometries.pointsEqual.
		if(!Geometries.pointsEqual(el, basePoint)) {
			final Point3D oldBasePoint = this.basePoint;
			this.basePoint = new Point3D(el);
			fireChange("AcBlock.basePoint", oldBasePoint, el);
		}
	}

	@Override
	public void drawWith(final Sink3D e,
	                     final Transform ff,
	                     final CompletionMode mode,
	                     final boolean truesize) {
		final EntityCollection coll = buildSubEntityBlock();
		// The caller's transform is combined with the inverse translation of the base point, so a
		// base point of (10,5,0) contributes a shift of (-10,-5,0).
		coll.explode(e, ff.combine(getBasePointOffset()), mode, truesize);
	}

	public Transform getBasePointOffset() {
		return Transform.inverseTranslation(basePoint);
	}

	@Override
	public Transform getDisplayTransform() {
		return getBasePointOffset();
	}

	@Override
	public Collection<Entity<?>> getSubEntities() {
		if(isLayout()) {
			return isModelSpace() ?
					getDrawing().getEntities().getModelSpaceEntities() :
					getDrawing().getEntities().getPaperSpaceEntitiesAll();
		}
		// Waits on the asynchronous xref load. If loading is interrupted or fails, the error is
		// logged and the block's own entities are returned instead.
		if(xref != null && xref.getState() != DocumentHandle.LoadState.Unavailable) {
			try {
				Drawing extDrawing = xref.loadAsync().get();
				return extDrawing.getEntities().getModelSpaceEntities();
			} catch(InterruptedException | ExecutionException e) {
				Debug.debug(e);
			}
		}
		return entityList.asCollection();
	}

	@Override
	protected String getBlockName() {
		return "ENDBLK";
	}

	/**
	 * Build entity block for rendering.
	 *
	 * @return the entities to be rendered
	 */
	@Override
	public EntityCollection<?> buildSubEntityBlock() {
		if(isLayout()) {
			return isModelSpace() ?
					getDrawing().getEntities().getModelSpaceList() :
					getDrawing().getEntities().getPaperSpaceList();
		}
		// Unlike getSubEntities, this method also skips the xref while its state is Unknown,
		// falling back to the local list.
		if(xref != null && xref.getState() != DocumentHandle.LoadState.Unknown && xref.getState() != DocumentHandle.LoadState.Unavailable) {
			try {
				Drawing extDrawing = xref.loadAsync().get();
				return extDrawing.getEntities().getModelSpaceList();
			} catch(InterruptedException | ExecutionException e) {
				Debug.debug(e);
			}
		}
		return entityList;
	}

	@Override
	public EntityContextVisitor.EntityTypeName getVisitorType() {
		return EntityContextVisitor.BLOCK;
	}

	@Override
	public String getDxfName() {
		return "BLOCK";
	}

	/**
	 * Is this the Model Space block?
	 *
	 * @return <CODE>true</CODE> if the name is "*Model_Space" <I>and</I> its
	 * owner handle is set
	 */
	public boolean isModelSpace() {
		// A block counts as a layout block only when it has an owner handle, so an unowned
		// "*Model_Space" block is treated like an ordinary block.
		return getOwnerHandle() != null && isNamed("*Model_Space");
	}

	/**
	 * Is this the Paper Space block?
	 *
	 * @return <CODE>true</CODE> if the name is "*Paper_Space" <I>and</I> its
	 * owner handle is set
	 */
	public boolean isPaperSpaceBlock() {
		return getOwnerHandle() != null && isNamed("*Paper_Space");
	}

	/**
	 * Is this a layout block?
	 *
	 * @return <CODE>true</CODE> if the name is "*Model_Space" or "*Paper_Space"
	 * <I>and</I> its owner handle is set
	 */
	public boolean isLayout() {
		return getOwnerHandle() != null && (isNamed("*Model_Space") ||
				isNamed("*Paper_Space"));
	}

	@Override
	protected short getDefaultColorIndex() {
		return 0;
	}

	@Override
	protected void onActivate() {
		// Attaches the entity list and activates the end block, and creates an xref only when the
		// path is non-empty and the flags hold an xref bit. The overlay flag is passed on, and
		// linking the block record comes last.
		super.onActivate();
		entityList.attach();
		ensureEndBlock().activate();

		if(externalPath != null && !externalPath.isEmpty() && blockFlags.intersects(XRefState.XREF_BLOCK_FLAGS)) {
			xref = getDrawing().getOrCreateXref(name, externalPath, blockFlags.contains(XRefState.BlockXRefOverlay));
		}

		linkBlockRecord();
	}

	/**
	 * The record is looked up by owner handle first, then by block name, and a new one is created
	 * and activated as a last resort. The owner is reset only when the handle lookup failed, and
	 * attachBlockDef runs in every AutoCAD-version case.
	 */
	void linkBlockRecord() {
		if(getDrawing().isAcadVersion()) {
			blockRecord = Handle.findObject(getOwnerHandle(), BlockTableRecord.class);
			if(blockRecord == null) {
				blockRecord = getDrawing().findBlockRecord(name); // maybe found by name
				if(blockRecord == null) {
					blockRecord = new BlockTableRecord(this);
					blockRecord.activate();
				}
				// link the block record as owner
				setOwnerObject(blockRecord);
			}
			blockRecord.attachBlockDef(this);
		}
	}

	@Override
	protected void onDeactivate() {
		// The xref's load state is recorded in the drawing before the reference is dropped; the
		// list, end block and record are released before the superclass deactivation runs last.
		if(xref != null) {
			getDrawing().setXrefLoadState(xref, blockFlags.contains(XRefState.BlockXRefOverlay));
			xref = null;
		}
		entityList.detach();
		if(endBlock != null) {
			endBlock.deactivate();
		}

		if(blockRecord != null) {
			getDrawing().getTables().accept(blockRecord);
		}

		super.onDeactivate();
	}

	void detachBlockRecord() {
		final BlockTableRecord record = getBlockRecord();
		if(record != null) {
			record.deactivate();
		}
	}

	void attachBlockRecord() {
		final BlockTableRecord record = getBlockRecord();
		if(record != null) {
			record.activate();
		}
	}

	public int getBlockRecordHandle() {
		BlockTableRecord record = getBlockRecord();
		// Returns -1 when no record is linked; otherwise the handle value is narrowed to int.
		return record == null ? -1 : (int) record.getHandle().getValue();
	}

	//----------------------------------------------------------
	//--- NamedEntity interface ------------------------------
	//----------------------------------------------------------

	@Override
	public final String getEntryName() {
		return name;
	}

	@Override
	public final void rename(final String newName) {
		// Renaming also resets the type name to the new name, firing a second change when the type
		// name differs.
		if(!newName.equals(name)) {
			final String oldName = this.name;
			this.name = newName;
			fireChange("ac.namedObject.name", oldName, name);
			setTypeName(newName);
		}
	}

	@Override
	public NamedEntity.ClashKind getClashKind() {
		// Any block of that name in the drawing counts as a forbidden clash.
		return isClashingWith(name) ? ClashKind.ForbiddenClash : ClashKind.NoClash;
	}

	@Override
	public boolean isClashingWith(final String name) {
		return getDrawing().getBlock(name) != null;
	}

	public void addNameListener(final PropertyChangeListener listener) {
		getChangeSupport().addPropertyChangeListener("ac.namedObject.name", listener);
	}

	public DocumentHandle getXref() {
		return xref;
	}

	@Override
	public Category getCategory() {
		return Category.Substantial;
	}

	@Override
	public de.torrino.util.Iterables<EntityType> getDisplayFlags() {
		return getDependencies().of(EntityType.Name, EntityType.Path);
	}

	@Override
	public String toString() {
		return String.format("%s \"%s\"", super.toString(), name);
	}

	/**
	 * A handle naming a block table record resolves to that record's block definition; otherwise
	 * the handle is asked for a BlockBegin directly. A null handle yields null.
	 */
	public static BlockBegin getBlockOf(final Handle handle) {
		if(handle == null) {
			return null;
		}
		BlockTableRecord record = handle.getObject(BlockTableRecord.class);
		if(record != null) {
			return record.getBlockDef();
		}
		return handle.getObject(BlockBegin.class);
	}

	@Override
	protected void collectHandles(final CopyTarget.CopyVisitor visitor) {
		super.collectHandles(visitor);
		visitor.addAllObjects(entityList);
		visitor.addObject(endBlock);
		visitor.addObject(blockRecord);
	}

	@Override
	public <S extends CopyTarget<?>> S getAsChecked(final Class<S> type, final de.torrino.util.Iterables<LoadOption> options) {
		// The superclass lookup always runs with AllowFailure, so that a miss can fall back to the
		// linked block record. A mismatch is reported only when the caller itself did not allow
		// failure.
		final de.torrino.util.Iterables<LoadOption> withFailure = options.with(LoadOption.AllowFailure);
		S result = super.getAsChecked(type, withFailure);
		if(result != null) {
			return result;
		}
		if(blockRecord != null && type.isInstance(blockRecord)) {
			return type.cast(blockRecord);
		}
		if(!options.contains(LoadOption.AllowFailure)) {
			ModelAccessor.reportMismatch(getObject(), type);
		}
		return null;
	}

	@Override
	public BlockBegin createEntity(final Drawing drawing) {
		// Creating a block for another drawing reuses getBlockFor, while createEmpty always builds
		// a new block through createBlock.
		return getBlockFor(drawing);
	}

	@Override
	protected BlockBegin createEmpty(final Drawing drawing) {
		return createBlock(drawing);
	}

	public CopyTarget createFromDocument(final Drawing drawing) {
		return getBlockFor(drawing);
	}
}
