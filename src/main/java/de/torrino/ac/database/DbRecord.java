package de.torrino.ac.database;

import de.torrino.cad.DocumentHandle;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.InvalidVersionException;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.database.CopyTarget.CopyVisitor;
import de.torrino.ac.database.DatabaseSession.CreateMode;
import de.torrino.ac.database.Layer.LayerAppearance;
import de.torrino.ac.database.NamedEntity.ClashKind;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import unnamed.ByteArrayTag;
import unnamed.DataWriter;
import unnamed.DoubleTag;
import unnamed.IntValue;
import unnamed.Lists;
import unnamed.LongValue;
import unnamed.ParseContext;
import unnamed.StringValue;
import unnamed.SuspendablePropertyChangeSupport;
import unnamed.Tag;
import unnamed.TrackingWriter;

/**
 * Layer table record.
 * <p>The layer "0" is the default layer, "DEFPOINTS" is the definition points layer.
 * Neither of them can be renamed.</p>
 */
public class DbRecord extends FlaggedObject<DbRecord> implements ObjectSettings, LineTypeListener, Layer {
	/**
	 * Default flags of a new layer.
	 */
	public static final Iterables<XRefState> plottingFlag = Iterables.of(XRefState.LayerPlotting);

	/**
	 * Orders layer names as the layer table tells them apart: without regard to case.
	 */
	public static final java.util.Comparator<String> NAME_ORDER = String.CASE_INSENSITIVE_ORDER;

	/**
	 * Start of the application group of a layer color override.
	 */
	public static final Tag colorOverrideTag = new StringValue((short) 102, "{ADSK_LYR_COLOR_OVERRIDE");
	/**
	 * Start of the application group of a layer linetype override.
	 */
	public static final Tag lineTypeOverrideTag = new StringValue((short) 102, "{ADSK_LYR_LINETYPE_OVERRIDE");
	/**
	 * Flags reported by getXrefStates: the four layer states, followed by commonFlags.
	 */
	private static final Iterable<XRefState> lockFlags = Lists.concat(Arrays.asList(XRefState.LayerFrozen, XRefState.LayerAutoFrozen,
			XRefState.LayerLocked, XRefState.LayerPlotting), XREF_STATES);

	/**
	 * The index is always stored without a sign. Visibility travels in the sign of group 62 only
	 * while reading and writing.
	 */
	protected short colorIndex = 7;
	protected TextStyle lineType;
	private short lineWeight;
	private DxfObject<?> plotStyle;
	private Material material;
	private VisualStyle visualStyle;

	/**
	 * True color value, {@code Integer.MIN_VALUE} if unset.
	 */
	private int colorValue = Integer.MIN_VALUE;
	private String plotStyleName;

	/**
	 * Default transparency. writeTo leaves out group 440 while the value still equals it.
	 */
	private int transparency = 0x01_00_00_00;

	/**
	 * Both start as on and thawed. cachedVisibility is the state saved by restoreVisibility and
	 * returned by getInitialVisibility, while visibility is the live state.
	 */
	private LayerAppearance cachedVisibility = LayerAppearance.OnThawed;
	private LayerAppearance visibility = cachedVisibility;

	private boolean isDefaultLayer;

	private boolean isDefpoints;

	/** Set for helper layers that a generated drawing adds beside its content. */
	private boolean isAuxiliary;

	/**
	 * Creates a new layer.
	 *
	 * @param drawing drawing context
	 */
	DbRecord(Drawing drawing) {
		super(drawing, plottingFlag);
		// Before the drawing is deferred-ready no continuous line type is fetched. The field stays
		// null until group 6 resolves or onActivate fills it in.
		this.lineType = drawing.isDeferredReady() ? drawing.getContinuousLineType() : null;
		this.lineWeight = LineWeights.DEFAULT;
	}

	/**
	 * Creates a new layer.
	 *
	 * @param name    name of the new layer
	 * @param drawing drawing context
	 */
	DbRecord(String name, Drawing drawing) {
		super(name, drawing, plottingFlag);
		this.lineType = drawing.isDeferredReady() ? drawing.getContinuousLineType() : null;
		this.lineWeight = LineWeights.DEFAULT;
		// Only this constructor derives the "0" and DEFPOINTS markers. The unnamed constructor
		// leaves both false.
		updateDefaultFlags();
	}

	/**
	 * Copies the settings of another layer.
	 *
	 * @param source  source layer
	 * @param session cloning session
	 */
	@Override
	protected void copyFrom(CopyTarget source, DatabaseSession session) {
		super.copyFrom(source, session);

		DbRecord lay = (DbRecord) source;
		this.colorIndex = lay.colorIndex;
		if (lay.lineType != null)
			this.lineType = lay.lineType.cloneWithMode(session, DatabaseSession.CreateMode.SharedCreate, lt -> this.lineType = lt);
		this.lineWeight = lay.lineWeight;
		if (lay.plotStyle != null)
			this.plotStyle = (DxfObject<?>) lay.plotStyle.cloneWithMode(session, DatabaseSession.CreateMode.SharedCreate, ps -> this.plotStyle = ps);
		this.material = cloneIfNotNull(lay.material, session, DatabaseSession.CreateMode.SharedCreate, m -> this.material = m);
		this.visualStyle = cloneIfNotNull(lay.visualStyle, session, DatabaseSession.CreateMode.SharedCreate, vs -> this.visualStyle = vs);
		this.colorValue = lay.colorValue;
		this.plotStyleName = lay.plotStyleName;
		this.transparency = lay.transparency;
		this.cachedVisibility = lay.cachedVisibility;
		this.visibility = lay.visibility;
		this.isDefaultLayer = lay.isDefaultLayer;
		this.isDefpoints = lay.isDefpoints;
		this.isAuxiliary = lay.isAuxiliary;
	}

	/**
	 * Collects referenced objects from this object.
	 *
	 * @param visitor visitor
	 */
	@Override
	protected void collectHandles(CopyVisitor visitor) {
		super.collectHandles(visitor);
		visitor.addObject(lineType);
		visitor.addObject(plotStyle);
		visitor.addObject(material);
		visitor.addObject(visualStyle);
	}

	public DbRecord getLayerIn(Drawing drawing) {
		if (drawing == getDrawing()) return this;
		return drawing.getLayer(getName());
	}

	protected DbRecord createEmpty(Drawing drawing) {
		return new DbRecord(drawing);
	}

	private void updateDefaultFlags() {
		// "0" must match exactly, while DEFPOINTS matches in any case, e.g. "defpoints".
		isDefaultLayer = "0".equals(getName());
		isDefpoints = "DEFPOINTS".equalsIgnoreCase(getName());
	}

	@Override
	public String getDescription() {
		return getName();
	}

	@Override
	public boolean readShort(short code, short value, ParseContext context) {
		switch (code) {
			case 62: // sign of ACI tells whether layer is visible (value >= 0)
				// Example: -5 gives color index 5 on a hidden layer, and 5 gives the same index on
				// a visible one.
				if (value < 0) {
					this.colorIndex = (short) -value;
					setVisible(false);
				} else {
					this.colorIndex = value;
					setVisible(true);
				}
				return true;

			case 290: // 0: Plot flag is not set; 1: Plot flag is set.
				setPlotting(value != 0);
				return true;

			case 370:
				if (!LineWeights.isStandard(value)) {
					Debug.warn("Not allowed line weight enum value: %0", value);
				}
				this.lineWeight = value;
				return true;

			default:
				return super.readShort(code, value, context);
		}
	}

	@Override
	public boolean readString(short code, String value,
									ParseContext context) {
		switch (code) {
			case 6: // linetype name, resolved later
				String name = value.trim();
				// The lookup runs only when the deferred actions run, so it can also find line
				// types that are read after this record.
				context.defer(() -> lineType = context.getDrawing().getLineType(name));
				return true;

			case 347: // material handle
				Long materialHandle = Handle.parseHandle(value);
				// A zero handle means no material and leaves the field unchanged. Groups 348 and
				// 390 behave the same way.
				if (materialHandle != 0L)
					context.onResolved(materialHandle, ref ->
							material = ref.getObject(Material.class));
				return true;

			case 348: // visual style handle
				Long styleHandle = Handle.parseHandle(value);
				if (styleHandle != 0L)
					context.onResolved(styleHandle, ref ->
							visualStyle = ref.getObject(VisualStyle.class));
				return true;

			// Plot Style Name object (hard pointer)
			case 390:
				Long psHandle = Handle.parseHandle(value);
				if (psHandle != 0L)
					context.onResolved(psHandle, ref ->
							plotStyle = ref.getObject(DxfObject.class));
				return true;

			case 430:
				this.plotStyleName = value;
				return true;

			default:
				return super.readString(code, value, context);
		}
	}

	@Override
	public boolean readInt(short code, int value,
								 ParseContext context) {
		switch (code) {
			case 420: // Color value
				this.colorValue = value;
				return true;

			case 440:
				this.transparency = value;
				return true;

			default:
				return super.readInt(code, value, context);
		}
	}

	@Override
	public boolean validate(ParseContext context) {
		// Saves the state just read as the initial visibility before the base class finishes.
		restoreVisibility();
		return super.validate(context);
	}

	public void restoreVisibility() {
		this.cachedVisibility = visibility;
	}

	/**
	 * Sets the layer's name.
	 *
	 * @throws UnexpectedGroupException if this is the default layer or the definition points layer
	 */
	@Override
	public void rename(String layerName) {
		// This is checked before renaming, so the two special layers keep their names. A layer
		// renamed to "0" or DEFPOINTS becomes special from then on and cannot be renamed again.
		if (isDefaultLayer() || isDefpointsLayer()) {
			throw new UnexpectedGroupException("Changing the name for the default layer or the definition points layer is not allowed!");
		}
		super.rename(layerName);
		updateDefaultFlags();
	}

	public LineTypeRef getLineTypeOrDefault() {
		return lineType == null ? getDrawing().getContinuousLineType().resolveEffective() : lineType.resolveEffective();
	}

	@Override
	public LayerAppearance getVisibility() {
		// A layer linked by reattach reports its owner's visibility, following the chain upward.
		// writeTo uses this, so the sign written in group 62 follows the owner, while isVisible
		// reads only this record's own state.
		DbRecord owner = getOwner();
		return owner == null ? visibility : owner.getVisibility();
	}

	public void setVisible(boolean visN) {
		// Only the visible part changes here. The frozen part is kept.
		if (visibility.isVisible() != visN) {
			setVisibility(visN, visibility.isFrozen());
		}
	}

	public boolean isVisible() {
		return visibility.isVisible();
	}

	private void setVisibility(boolean visN, boolean frzN) {
		setVisibility(LayerAppearance.of(visN, frzN));
	}

	@Override
	public void setFlags(Iterables flags) {
		super.setFlags(flags);
		// Frozen comes from the new flags, and visible is kept from the current state.
		setVisibility(isVisible(), flags.contains(XRefState.LayerFrozen));
	}

	@Override
	public LayerAppearance getInitialVisibility() {
		return cachedVisibility;
	}

	@Override
	public void setVisibility(LayerAppearance visN) {
		// This is an identity check, so the same value fires no event.
		if (visN != visibility) {
			LayerAppearance oldValue = visibility;
			visibility = visN;
			fireChange("AC.LAYER.visibility", oldValue, visN);
		}
	}

	@Override
	public int getTrueColor() {
		return colorValue;
	}

	@Override
	public void setTrueColor(int colorValue) {
		if (colorValue != this.colorValue) {
			// Listeners are told only when the effective color differs. A new true color value
			// that reads back as the same AciColor fires nothing.
			AciColor oldColor = getColor();
			this.colorValue = colorValue;
			AciColor newColor = getColor();
			if (!newColor.equals(oldColor)) {
				fireChange("ac.color", oldColor, newColor);
			}
		}
	}

	@Override
	public String getNamedColor() {
		return plotStyleName;
	}

	/**
	 * Sets the plot style name object (group 390) to the object of the drawing with the handle;
	 * no object with that handle leaves the layer without one.
	 */
	public void setPlotStyleHandle(long handle) {
		final Handle ref = getDrawing().getObject(handle);
		plotStyle = ref != null ? ref.getObject(DxfObject.class) : null;
	}

	@Override
	public void setNamedColor(String plotStyleName) {
		if (!Objects.equals(plotStyleName, this.plotStyleName)) {
			final AciColor oldColor = getColor();
			this.plotStyleName = plotStyleName;
			final AciColor newColor = getColor();
			if (!newColor.equals(oldColor)) {
				fireChange("ac.color", oldColor, newColor);
			}
		}
	}

	public void setColor(AciColor newColor) {
		final AciColor oldColor = getColor();
		if (!newColor.equals(oldColor)) {
			// Change events are suppressed while AciColor.write sets the individual fields.
			// Afterwards one ac.color event fires with the overall old and new color instead of
			// one event per field. The finally block re-enables events even if writing throws.
			SuspendablePropertyChangeSupport fx = getChangeSupport();
			fx.disable();
			try {
				AciColor.write(this, newColor);
			} finally {
				fx.reenable();
			}
			fx.firePropertyChange("ac.color", oldColor, newColor);
		}
	}

	/**
	 * Gets the color.
	 *
	 * @return color of this layer
	 */
	public AciColor getColor() {
		return AciColor.read(this);
	}

	/**
	 * Returns the color of this layer, as the layer interface names it.
	 */
	@Override
	public AciColor getPropertyMap() {
		return getColor();
	}

	@Override
	public int getTransparency() {
		return transparency;
	}

	/**
	 * Sets transparency.
	 *
	 * @param transparencyN new transparency
	 */
	@Override
	public void setTransparency(int transparencyN) {
		if (transparencyN != transparency) {
			AciColor oldColor = getColor();
			transparency = transparencyN;
			AciColor newColor = getColor();
			if (!newColor.equals(oldColor)) fireChange("ac.color", oldColor, newColor);
		}
	}

	public boolean isZeroLayer() {
		return isDefaultLayer;
	}

	/**
	 * Tells whether this layer stands in for a name that the drawing's layer table does not hold.
	 *
	 * @return <code>true</code> if the layer table has another or no layer of this name
	 */
	public boolean isUnresolved() {
		return getDrawing().getLayer(getName()) != this;
	}

	/**
	 * Tells whether this is the default layer.
	 * <p>This returns true for the "0" layer.</p>
	 *
	 * @return - <code>true</code> or <code>false</code>
	 * @see #isZeroLayer()
	 */
	public boolean isDefaultLayer() {
		return isDefaultLayer;
	}

	/**
	 * Tells whether this is the definition points layer "DEFPOINTS".
	 *
	 * @return - <code>true</code> or <code>false</code>
	 * @see #isDefaultLayer()
	 */
	public boolean isDefpointsLayer() {
		return isDefpoints;
	}

	/**
	 * Marks this as a helper layer, holding guides beside the drawing's content (e.g. glyph boxes).
	 */
	public void markAuxiliary() {
		isAuxiliary = true;
	}

	/**
	 * Tells whether this is a helper layer.
	 *
	 * @return <code>true</code> after {@link #markAuxiliary()}
	 */
	public boolean isAuxiliary() {
		return isAuxiliary;
	}

	@Override
	public short getColorIndex() {
		return colorIndex;
	}

	@Override
	public void setColorIndex(short colIdx) {
		// The sign is dropped so the index never carries visibility. setVisible handles visibility
		// instead.
		colorIndex = (short) Math.abs(colIdx);
	}

	@Override
	public void lineTypeChanged(TextStyle newLineType) {
		// The new line type must belong to this drawing. This check runs even when it is already
		// the current one.
		checkSameDrawing(newLineType);
		TextStyle oldLineType;
		if (newLineType == lineType) return;

		oldLineType = lineType;
		// The old reference is released before the swap, and the new one is registered after the
		// event fires.
		if (oldLineType != null) removeReference((SymbolTableRecordBase) oldLineType);
		lineType = newLineType;
		fireChange("AC.LTYPE", oldLineType, newLineType);
		addReference((SymbolTableRecordBase) newLineType);
	}

	/**
	 * @return true if is printable
	 * @see #setPlotting(boolean)
	 */
	public boolean isPlotting() {
		return flags.contains(XRefState.LayerPlotting);
	}

	/**
	 * Sets whether this layer is printable.
	 *
	 * @param value {@code true} for a printable layer
	 * @see #isPlotting()
	 */
	public void setPlotting(boolean value) {
		setFlag(XRefState.LayerPlotting, value);
	}

	/**
	 * @return a {@link LineWeights} value
	 */
	public short getLineWeight() {
		return lineWeight;
	}

	/**
	 * Sets the line weight.
	 * @see LineWeights
	 */
	public void setLineWeight(short lineWt) {
		if (!LineWeights.isStandard(lineWt)) Debug.warn("Not allowed line weight enum value: %0", lineWt);

		if (lineWt != lineWeight) {
			short oldLineWeight = lineWeight;
			lineWeight = lineWt;
			fireChange("AC.lineWeight", oldLineWeight, lineWt);
		}
	}

	public void setPlotStyle(DxfObject<?> plotSt) {
		plotStyle = plotSt;
	}

	/**
	 * Set the material for this layer.
	 *
	 * @param material the new material
	 */
	public void setMaterial(Material material) {
		if (material != this.material) {
			Material old = this.material;
			this.material = material;
			fireChange("MATERIAL", old, material);
			if (material != null && isActive() && !material.isActive()) {
				getDrawing().getMaterials().add(material);
			}
		}
	}

	/**
	 * Returns this layer's line type, setting the continuous line type if none is set.
	 */
	public TextStyle getLineTypeOrCreate() {
		if (lineType == null) lineType = getDrawing().getContinuousLineType();
		return lineType;
	}

	@Override
	public String getTypeName() {
		return "LAYER";
	}

	@Override
	public String getSubclassMarker() {
		return "AcDbLayerTableRecord";
	}

	@Override
	public void writeTo(TrackingWriter t) {
		writeFields(t);
		// Always put out the color, its sign tells the visibility.
		if (getVisibility().isVisible()) {
			t.write(62, colorIndex);
		} else {
			t.write(62, -colorIndex);
		}

		// Group 6 is left out for a missing or default line type.
		if (lineType != null && !lineType.isContinuous()) {
			t.write(6, lineType.getName());
		}

		final DocumentVersion version = getDxfVersion();
		if (version.isAtLeast(DocumentVersion.R14)) {
			// Group 290 is written only when plotting is off, since true is the default.
			t.writeBooleanIfChanged(290, isPlotting(), true);
		}

		if (version.isAtLeast(DocumentVersion.R14)) {
			t.write(370, lineWeight);

			// From R2013 on, group 390 is always written, even with no plot style. Earlier
			// versions write it only when one is set.
			if (plotStyle != null || version.isAtLeast(DocumentVersion.R2013)) {
				t.write(390, plotStyle);
			}
		}

		if (version.isAtLeast(DocumentVersion.V2004)) {
			// These three groups are skipped while they hold their defaults: unset true color, no
			// plot style name and the default transparency.
			t.writeInt32IfChanged(420, colorValue, Integer.MIN_VALUE);
			t.writeStringIfChanged(430, plotStyleName, null);
			t.writeInt32IfChanged(440, transparency, 0x01_00_00_00);
		}
		if (version.isAtLeast(DocumentVersion.V2007)) {
			if (version.isAtLeast(DocumentVersion.R2013)) {
				t.write(347, material);
				t.write(348, visualStyle);
			} else {
				// Before R2013 the handles are written with the extra false argument.
				t.write(347, material, false);
				t.write(348, visualStyle, false);
			}
		}

		writeXData(t);
	}

	public DbRecord resolve(DbRecord alternativeLayer) {
		// Layer "0" gives way to the alternative layer when one is given. Any other layer, or a
		// null alternative, yields this layer.
		return isZeroLayer() && alternativeLayer != null ? alternativeLayer : this;
	}

	public static DbRecord resolveLayer(DbRecord localLayer, DbRecord alternativeLayer) {
		return localLayer == null
				? alternativeLayer
				: localLayer.resolve(alternativeLayer);
	}

	@Override
	public Iterable<XRefState> getXrefStates() {
		return lockFlags;
	}

	@Override
	public void collectProperties(Consumer propertyList) {
		super.collectProperties(propertyList);
		propertyList.accept(PropertyFactory.createCoded("infLAYERcolor", getColor(), new int[]{62}));
		propertyList.accept(PropertyFactory.createCoded("infLAYERvisible", getVisibility(), new int[]{62}));
		if (lineType != null) {
			propertyList.accept(PropertyFactory.createGroupedSingle("infLAYERltype", lineType.getName(), lineType, 6));
		}
		if (getDxfVersion().isAtLeast(DocumentVersion.R14)) {
			propertyList.accept(PropertyFactory.createCoded("infLineWeight", LineWeights.toText(lineWeight), new int[]{370}));
			if (plotStyle != null) {
				propertyList.accept(PropertyFactory.createReference("infLAYERPlotStyle", plotStyle.getHandle(), 390));
			}
		}

		if (getDxfVersion().isAtLeast(DocumentVersion.V2007)) {
			if (material != null) {
				propertyList.accept(PropertyFactory.createReference("infLAYERMaterial", material.getHandle(), 347));
			}
			if (visualStyle != null) {
				propertyList.accept(PropertyFactory.createReference("infLAYERVisualStyle", visualStyle.getHandle(), 348));
			}
		}
	}

	@Override
	public void accept(TableRecordVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean visit(TableRecordVisitor visitor) {
		return visitor.accepts(this);
	}

	// NamedCollectionObject

	@Override
	public ClashKind getClashKind() {
		return isClashingWith(getName()) ? ClashKind.ForbiddenClash : ClashKind.NoClash;
	}

	@Override
	public boolean isClashingWith(String newName) {
		Drawing drawing = getDrawing();
		return drawing.hasLayer(newName);
	}

	/**
	 * Registers the line type reference and listens for removal or replacement of the line type.
	 */
	@Override
	protected void onActivate() {
		super.onActivate();

		// A missing line type is set to continuous through lineTypeChanged, which also registers
		// it. An existing one only gains a reference, which releaseReference in onDeactivate
		// balances.
		if (lineType == null)
			lineTypeChanged(getDrawing().getContinuousLineType());
		else
			lineType.addReference();

		// From R14 on, a layer without a plot style gets the drawing's default.
		if (getDxfVersion().isAtLeast(DocumentVersion.R14) && plotStyle == null)
			plotStyle = getDrawing().getDefaultPlotStyle();

		// The line type listener is installed only while live editing, and onDeactivate removes it only
		// under the same condition.
		if (getDrawing().isLiveEditing()) {
			getDrawing().getTables().getLineTypes().addListener(new CollectionListener<TextStyle>() {
				@Override
				public void onItemAdded(ObservableCollection<? extends TextStyle> collection, TextStyle item) {
				}

				@Override
				public void onItemRemoved(ObservableCollection<? extends TextStyle> collection, TextStyle item) {
					// A removed line type falls back to continuous, and a replaced one is followed
					// to its replacement.
					if (item == lineType) lineTypeChanged(getDrawing().getContinuousLineType());
				}

				@Override
				public void onItemReplaced(ObservableCollection<? extends TextStyle> collection, TextStyle oldItem, TextStyle newItem) {
					if (oldItem == lineType) lineTypeChanged(newItem);
				}

				@Override
				public Object getKey() {
					// The key is this record, the same object that onDeactivate passes to
					// removeListener.
					return DbRecord.this;
				}
			});
		}
	}

	@Override
	protected void onDeactivate() {
		if (getDrawing().isLiveEditing()) {
			getDrawing().getTables().getLineTypes().removeListener(this);
		}
		if (lineType != null)
			lineType.releaseReference();
		super.onDeactivate();
	}

	@Override
	public Category getCategory() {
		return Category.Substantial;
	}

	@Override
	public Iterables<EntityType> getDisplayFlags() {
		return getDependencies();
	}

	public Iterable<DbRecord> getXrefDependents() {
		final Drawing drawing = getDrawing();
		// Without xrefs there are never dependents.
		if (!drawing.hasXrefs()) return Lists.empty();

		// For "0" and DEFPOINTS, the counterpart layer of every loaded xref is collected. An xref
		// without DEFPOINTS adds nothing.
		if (isDefaultLayer() || isDefpointsLayer()) {
			final Collection<DbRecord> layerList = new LinkedList<>();

			for (DocumentHandle xref : drawing.listXrefs()) {
				if (xref.getState() == DocumentHandle.LoadState.Loaded) {
					final Drawing xrefContent = xref.getContent();
					if (isDefaultLayer()) //"0"
						layerList.add(xrefContent.getDefaultLayer());
					else {
						//DEFPOINTS
						final DbRecord xRefDefpoints = xrefContent.getLayer("DEFPOINTS");
						if (xRefDefpoints != null) layerList.add(xRefDefpoints);
					}
				}
			}

			return layerList;
		} else {
			if (getFlags().contains(XRefState.XRefDependent)) {
				final List<DbRecord> layerList = new LinkedList<>();

				// A name without a delimiter gives one part, so the result stays empty.
				final String[] parts = DELIMITER_PATTERN.split(getName());
				if (parts.length > 1) collectXrefChain(drawing, Lists.asList(parts), layerList);

				return layerList;
			}

			return Lists.empty();
		}
	}

	private void collectXrefChain(final Drawing drawing, final List<String> xRefPath, final Collection<DbRecord> collector) {
		// A path of fewer than two parts names no layer inside an xref.
		if (!(xRefPath.size() >= 2)) return;

		final DocumentHandle xref = drawing.findXref(xRefPath.get(0));
		if (xref == null || !xref.getState().isUsable()) return;

		final Drawing xrefContent = xref.getContent();
		final List<String> remainingPath = xRefPath.subList(1, xRefPath.size());
		final String s = Lists.join(DELIMITER, remainingPath);
		// Example: path [A, B, L] looks up "B" + DELIMITER + "L" in xref A, then recurses to look
		// up "L" in xref B of A's content. Each layer found is collected, outermost first, and a
		// missing or unusable xref ends the walk.
		DbRecord xRefDependent = xrefContent.getLayer(s);
		if (xRefDependent != null) collector.add(xRefDependent);
		if (remainingPath.size() > 1) collectXrefChain(xrefContent, remainingPath, collector);
	}

	void reattach(Drawing host) {
		// Links this layer as a child of its host counterpart: "0" goes to the host's default
		// layer, and DEFPOINTS goes to the host's DEFPOINTS layer.
		if (isDefaultLayer()) {
			// "0"
			final DbRecord defaultLayer = host.getDefaultLayer();
			setOwner(defaultLayer);
			defaultLayer.addChild(this);
		} else if (isDefpointsLayer()) {
			// DEFPOINTS
			final DbRecord xRefDefpoints = host.lookupLayer("DEFPOINTS");
			setOwner(xRefDefpoints);
			xRefDefpoints.addChild(this);
		} else {
			// find dependent
			Drawing drawing = getDrawing();
			String layerName = getName();
			for (DocumentHandle xref : host.listXrefs()) {
				if (xref.getState() == DocumentHandle.LoadState.Loaded) {
					if (xref.getContent() == drawing) {
						final String pattern = xref.getName();

						for (DbRecord rec : host.getLayers()) {
							if (rec.getFlags().contains(XRefState.XRefDependent)) {
								final String[] chain = DELIMITER_PATTERN.split(rec.getName());
								// Only a two-part host layer name matches. Xref name X and layer L
								// match the host layer X + DELIMITER + L, ignoring case, and the
								// first match wins.
								if (chain.length == 2 && pattern.equalsIgnoreCase(chain[0]) && layerName.equalsIgnoreCase(chain[1])) {
									setOwner(rec);
									rec.addChild(this);
									return;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the DXF groups this layer writes, in order.
	 */
	public List<Tag> getDxfGroups() {
		final List<Tag> groups = new ArrayList<>();
		final DocumentVersion version = getDxfVersion();
		writeTo(new TrackingWriter(new DataWriter() {
			@Override
			public DocumentVersion getVersion() {
				return version;
			}

			@Override
			public void writeShort(int code, int value) {
				groups.add(Tag.create((short) code, (short) value));
			}

			@Override
			public void writeInt(int code, int value) {
				groups.add(new IntValue((short) code, value));
			}

			@Override
			public void writeLong(int code, long value) {
				groups.add(new LongValue((short) code, value));
			}

			@Override
			public void writeDouble(int code, double value) {
				groups.add(new DoubleTag((short) code, value));
			}

			@Override
			public void writeString(int code, String value) {
				groups.add(new StringValue((short) code, value));
			}

			@Override
			public void writeBytes(int code, byte[] bytes) {
				groups.add(new ByteArrayTag((short) code, bytes));
			}
		}, false));
		return groups;
	}

	/**
	 * Returns the scale link kept as an xrecord in the extension dictionary of this layer, or
	 * null when there is none.
	 */
	public DbRecord.LayerLink getLayerLink() {
		final Dictionary xdict = getExtensionDictionary();
		if (xdict != null) {
			for (final Dictionary.Entry entry : xdict.entryCollection()) {
				if (entry.getObject() instanceof Camera) {
					final LayerLink link = LayerLink.read(new TagList(getDrawing(), ((Camera) entry.getObject()).getTags()));
					if (link != null) {
						return link;
					}
				}
			}
		}
		return null;
	}

	protected CopyTarget newRecordFor(Drawing drawing) {
		return createEmpty(drawing);
	}

	@Override
	protected DbRecord createEntity(Drawing drawing) {
		return getLayerIn(drawing);
	}

	public PropertyChangeSupport getPropertyChangeSupport() {
		return super.getChangeSupport();
	}

	public static class LayerLink {
		private final short flags;
		private final Scale owner;
		private final DbRecord layer;
		private final Viewport target;

		/**
		 * {@code true} unless the index read for the target was -1.
		 */
		private final boolean linked;


		LayerLink(short flags, Scale owner, DbRecord layer, short plotSettingsIndex) {
			this(flags, owner, layer,
					plotSettingsIndex < 0 ? null : viewportOf(owner.getDrawing().getPlotStyleAt(plotSettingsIndex)),
					plotSettingsIndex != -1);
		}

		LayerLink(short flags, Scale owner, DbRecord layer, Viewport target, boolean linked) {
			owner.checkSameDrawing(layer);
			if (target != null)
				owner.checkSameDrawing(target);

			this.flags = flags;
			this.owner = owner;
			this.layer = layer;
			this.target = target;
			this.linked = linked;
		}

		/** Returns the active viewport of a layout, or null without a layout. */
		private static Viewport viewportOf(Layout layout) {
			return layout == null ? null : layout.getViewport();
		}

		public Scale getOwner() {
			return owner;
		}

		public DbRecord getLayer() {
			return layer;
		}

		public Viewport getTarget() {
			return target;
		}

		static DbRecord.LayerLink read(TagList context) {
			// Exactly four tags with group codes 70, 340, 340, 70 are accepted. Anything else, an
			// unresolved layer or owner, or a parse error yields null.
			if (context.size() != 4)
				return null;
			final Tag flagsItem = context.get(0);
			final Tag ownerItem = context.get(1);
			final Tag layerItem = context.get(2);
			final Tag targetItem = context.get(3);
			if (flagsItem.getGroupCode() != 70
					|| ownerItem.getGroupCode() != 340
					|| layerItem.getGroupCode() != 340
					|| targetItem.getGroupCode() != 70)
				return null;

			try {
				Drawing drawing = context.getDrawing();
				DbRecord layer = layerItem.resolveAs(drawing, DbRecord.class);
				Scale owner = ownerItem.resolveAs(drawing, Scale.class);
				if (layer == null || owner == null) return null;
				return new DbRecord.LayerLink(flagsItem.getShort(), owner, layer, targetItem.getShort());
			} catch (InvalidVersionException | NumberFormatException ex) {
				Debug.error(ex);
			}
			return null;
		}
	}
}
