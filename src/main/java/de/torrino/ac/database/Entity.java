package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.ModelAccessor;
import de.torrino.cad.CompletionMode;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.i18n.Messages;
import de.torrino.util.ImageUtils;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import unnamed.Axis;
import unnamed.Coord3D;
import unnamed.Geometries;
import unnamed.MutableVector3D;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.SuspendablePropertyChangeSupport;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.Vector3D;
import unnamed.Vector4Like;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.PreparationListener;
import unnamed.Bounds3DBuilder;
import unnamed.ContextMap;
import unnamed.ProxyDataReader;
import unnamed.Tag;

/**
 * The base class for all database entities.
 */
@SuppressWarnings({"AbstractClassNeverImplemented"})
public abstract class Entity<T extends Entity<T>> extends CopyTarget<T> implements ObjectSettings, LineTypeListener {
    // This is read once when the class loads. It decides whether collectProperties decodes the
    // proxy graphics or only shows the raw bytes.
    private final static boolean showProxyContent = ImageUtils.getBooleanProperty("proxy.show.content", false);

    //region Attributes
    private DbRecord layer;

    private TextStyle lineType;
    private double ltScale = 1.0; // "ac.entity.ltscale"
    private boolean visible = false;

    // The default is 256, which equals getDefaultColorIndex(). The writer omits group 62 when the
    // index matches that default.
    protected short colorIndex = 256;
    protected double elevation;

    private byte[] proxyGraphics;

    private boolean paperSpace;
    // A value of -1 is the default and is not written. collectProperties turns it into text
    // through LineWeights.
    private short lineWeight = LineWeights.BY_LAYER; // Default lineweight
    private double thickness;
    private Vector3D upwardDir = Vector3D.Z_AXIS;

    private boolean elevationSet;
    // Integer.MIN_VALUE marks "no true color". Both the property listing and the writer treat it
    // as unset, and the writer omits group 420 when it holds this value.
    private int trueColor = Integer.MIN_VALUE; // "infTrueColor"
    private String namedColor;
    // The default is 0x01000000, which the property listing shows as "by layer". The writer omits
    // group 440 when the value equals this default.
    private int transparency = 0x01000000;
    private Material material;
    private Handle plotStyle;
    private String layoutTabName;
    private ShadowMode shadowMode;
    //endregion
    private BlockBegin host;
    private Entity<?> hostEntity;
    // The proxy this entity was converted from, or null.
    private CopyTarget<?> proxyEntity;

    /**
     * Constructor for a given group.
     *
     * @param _group the group
     */
    protected Entity(final Drawing _group) {
        super(_group);
        lineType = _group.getByLayerLineType();
        layer = _group.getDefaultLayer();
    }

    // Layer, line type and material are shared references, so each is copied in the session's
    // shared mode. The callback updates the field if the session supplies a different copy later.
    // Only the proxy graphics bytes are duplicated.
    @Override
    protected void copyFrom(final CopyTarget<?> _other, final DatabaseSession _context) {
        super.copyFrom(_other, _context);
        final Entity<?> source = (Entity<?>)_other;
        layer = source.layer.cloneOr(layer, _context, DatabaseSession.CreateMode.SharedCreate, _layer -> layer = _layer);
        lineType = source.lineType.cloneOr(lineType, _context, DatabaseSession.CreateMode.SharedCreate, _lineType -> lineType = _lineType);
        elevation = source.elevation;
        thickness = source.thickness;
        ltScale = source.ltScale;
        visible = source.visible;
        colorIndex = source.colorIndex;
        paperSpace = source.paperSpace;
        upwardDir = source.upwardDir;
        elevationSet = source.elevationSet;
        lineWeight = source.lineWeight;
        trueColor = source.trueColor;
        namedColor = source.namedColor;
        transparency = source.transparency;
        material = cloneIfNotNull(source.material, _context, DatabaseSession.CreateMode.SharedCreate, _material -> material = _material);
        layoutTabName = source.layoutTabName;
        // A null plot style is left out, because only existing handles are copied through the
        // session.
        if (source.plotStyle != null) {
            _context.copyReference(source.plotStyle, DatabaseSession.CreateMode.SharedCreate, (_handle, _plotStyle) -> plotStyle = _plotStyle);
        }
        shadowMode = source.shadowMode;
        proxyGraphics = cloneBytes(source.proxyGraphics);
    }

    void setHost(final BlockBegin _host) {
        host = _host;
    }

    /**
     * Sets the entity that holds this one as a part, like the polyline of a vertex.
     */
    void setHost(final Entity<?> _host) {
        hostEntity = _host;
    }

    /**
     * Returns the entity that holds this one as a part if it is of the given type, else
     * {@code null}.
     */
    public <S extends Entity<?>> S getHost(final Class<S> _type) {
        return _type.isInstance(hostEntity) ? _type.cast(hostEntity) : null;
    }

    public BlockBegin getHost() {
        return host;
    }

    @Override
    public boolean isEntity() {
        return true;
    }

    /**
     * Returns this entity as the given type, or null when it is not one; the mismatch is noted
     * unless the options allow failure.
     */
    public <S extends CopyTarget<?>> S getAsChecked(final Class<S> type, final Iterables<LoadOption> options) {
        if (type.isInstance(this)) {
            return type.cast(this);
        }
        if (!options.contains(LoadOption.AllowFailure)) {
            ModelAccessor.reportMismatch(getObject(), type);
        }
        return null;
    }

    @Override
    public Iterables<ObjectCapability> getCapabilities() {
        return ObjectCapability.LOW_BITS;
    }

    // Any coordinate on the Z axis counts as an explicit elevation. Afterwards applyBaseElevation
    // no longer overrides the elevation.
    protected void setCoordinate(final Point3D _point, final int _group, final double _value) {
        final Axis axis = AxisScaling.getAxis(_group);
        if (axis == Axis.Z) {
            elevationSet = true;
        }
        _point.set(axis, _value);
    }

    protected static void writeDouble(final Vector4Like _path, final int _group, final double _value) {
        _path.set(AxisScaling.getAxis(_group), _value);
    }

    /**
     * Called when reading of this entity starts; returns the object that takes the groups read,
     * which is the entity itself.
     *
     * @param _context the parse context
     * @return the object that reads the groups
     */
    public CopyTarget<?> beginReading(final ParseContext _context) {
        return this;
    }

    @SuppressWarnings("MagicCharacter")
    @Override
    public boolean readDouble(final short _group, final double _value, final ParseContext _reader) {
        switch (_group) {
            // Reading group 38 also marks the elevation as explicitly set, which protects it from
            // applyBaseElevation.
            case 38:
                elevationSet = true;
                elevation = _value;
                return true;
            case 39:
                thickness = _value;
                return true;
            case 48:
                ltScale = _value;
                return true;
            // Groups 210, 220 and 230 each set one component of the upward vector. The vector is
            // normalized only in validate.
            case 210:
            case 220:
            case 230:
                upwardDir = AxisScaling.withCoordinate(upwardDir, _group, _value);
                return true;
            default:
                return super.readDouble(_group, _value, _reader);
        }
    }

    @SuppressWarnings("MagicCharacter")
    @Override
    public boolean readShort(final short _group, final short _value, final ParseContext _reader) {
        switch (_group) {
            case 60:
                visible = _value != 0;
                return true;
            case 62:
                colorIndex = _value;
                return true;
            case 67:
                paperSpace = _value != 0;
                return true;
            case 284:
                shadowMode = ShadowMode.fromIndex(_value, ShadowMode.CastsAndReceivesShadows);
                return true;
            case 370:
                lineWeight = _value;
                return true;
            default:
                return super.readShort(_group, _value, _reader);
        }
    }

    @SuppressWarnings("MagicCharacter")
    @Override
    public boolean readString(final short _group, final String _value, final ParseContext _reader) {
        switch (_group) {
            // Line type and layer are looked up by their trimmed names in the drawing.
            case 6:
                lineType = getDrawing().getLineType(_value.trim());
                return true;

            case 8:
                final String name = _value.trim();
                layer = _reader.getDrawing().lookupLayer(name);
                return true;

            // A handle of 0 stands for "no material". Other handles are resolved later through the
            // reader, because the referenced object may not be read yet.
            case 347: {
                final Long handle = Handle.parseHandle(_value);
                if (handle != 0L) {
                    _reader.resolveHandle(handle, _handle -> material = _handle.getObject(Material.class));
                }
                return true;
            }

            // As with the material, a zero handle is ignored and other handles are resolved later
            // into plotStyle.
            case 390: {
                final Long handle = Handle.parseHandle(_value);
                if (handle != 0L) {
                    _reader.resolveHandle(handle, _plotStyle -> plotStyle = _plotStyle);
                }
                return true;
            }

            case 410:
                layoutTabName = _value;
                return true;

            case 430:
                namedColor = _value;
                return true;

            default:
                return super.readString(_group, _value, _reader);
        }
    }

    @SuppressWarnings({"SwitchStatementWithoutDefaultBranch"})
    @Override
    public boolean readInt(final short _group, final int _value, final ParseContext _reader) {
        switch (_group) {
            // Group 92 counts as a proxy graphics length only inside the AcDbEntity subclass
            // section. Outside that section it falls through to the superclass. A negative length
            // is logged and its binary data is not expected.
            case 92:
                if ("AcDbEntity".equals(_reader.getSubclassName())) {
                    if (_value < 0) {
                        Debug.warn("Proxy graphics too large: %0", _value);
                    } else {
                        // This arms the reader to collect the following binary chunks of the given
                        // length. ProxyGraphicsData stores them in proxyGraphics once they are
                        // complete.
                        _reader.expectBinary(this, "BINARY_310", new ProxyGraphicsData(this, _value));
                    }
                    return true;
                }
                break;
            case 420:
                trueColor = _value;
                return true;
            case 440:
                transparency = _value;
                return true;
        }
        return super.readInt(_group, _value, _reader);
    }

    @SuppressWarnings({"SwitchStatementWithoutDefaultBranch"})
    @Override
    public boolean readLong(final short _group, final long _value, final ParseContext _reader) {
        // Group 160 is the long form of the proxy graphics length. A value outside 0 to
        // Integer.MAX_VALUE cannot be held as an array length, so it is logged and no binary data
        // is expected.
        switch (_group) {
            case 160:
                if ("AcDbEntity".equals(_reader.getSubclassName())) {
                    if (_value < 0 || _value > Integer.MAX_VALUE) {
                        Debug.warn("Proxy graphics too large: %0", _value);
                    } else {
                        _reader.expectBinary(this, "BINARY_310", new ProxyGraphicsData(this, (int)_value));
                    }
                    return true;
                }
                break;
        }
        return super.readLong(_group, _value, _reader);
    }

    @Override
    public boolean readBytes(final short _group, final byte[] _value, final ParseContext _reader) {
        final Object collector = _reader.getOwnedData(this, "BINARY_310");
        if (_group == 310 && collector != null) {
            ((de.torrino.ac.db.BinaryDataSink) collector).accept(_value);
            return true;
        }
        return super.readBytes(_group, _value, _reader);
    }

    // A zero-length upward vector makes validation fail, because it cannot be normalized. Any
    // other length is rescaled to 1. For example, (0,0,2) becomes (0,0,1).
    @Override
    public boolean validate(final ParseContext _reader) {
        // Normalize and check the upward vector
        final double length = upwardDir.length();
        // The vector is normalized only when needed, so that a vector already of unit length keeps
        // its exact components.
        if (length != 1.0) {
            if (length == 0.0) {
                return false;
            }
            upwardDir = upwardDir.scaled(1.0 / length);
        }

        // Custom entities are registered with the drawing, together with whether they carry proxy
        // graphics. This happens before the superclass validation runs.
        if (isCustomEntity()) {
            _reader.getDrawing().reportUnknownEntity(getTypeName(), proxyGraphics != null);
        }

        return super.validate(_reader);
    }

    /**
     * Get the elevation.
     *
     * @return the elevation
     */
    public double getElevation() {
        return elevation;
    }

    /**
     * Return the {@link Transform} for the upward direction and elevation.
     *
     * @return the transform, or {@code null} if none is needed
     */
    @SuppressWarnings("OverlyComplexMethod")
    public Transform getTransform() {
        final double elevation = getElevation();
        if (! isDefaultUpward() || elevation != 0.0)
            return buildTransform(upwardDir, elevation);

        return null;
    }

    /**
     * Builds a transform for the given upward direction and zero elevation.
     *
     * @param _upward    the upward direction
     * @return the transform
     */
    public static Transform zeroElevationTransform(final Vector3D _upward) {
        return Geometries.buildTransform(_upward, 0);
    }

    /**
     * Builds a transform for the given upward direction and elevation.
     *
     * @param _upward    the upward direction
     * @param _elevation the elevation
     * @return the transform
     */
    public static Transform buildTransform(final Vector3D _upward, final double _elevation) {
        return Geometries.buildTransform(_upward, _elevation);
    }

    /**
     * Builds a transform for the given upward direction and elevation.
     *
     * @param _upward    the upward direction
     * @param _elevation the elevation
     * @return the transform
     */
    public static Transform buildTransformFromNormal(final Vector3D _upward, final double _elevation) {
        return Geometries.buildTransformFromNormal(_upward, _elevation);
    }

    public Transform getTransformOrIdentity() {
        final Transform result = getTransform();
        //noinspection ReturnOfNull
        return result == null ? Transform.IDENTITY : result;
    }

    // The entity's own transform is applied first and then the given one. If the entity needs no
    // transform, the given one is returned unchanged.
    public Transform combineTransform(final Transform _transform) {
        final Transform myTransform = getTransform();
        //noinspection ReturnOfNull
        return myTransform == null ? _transform : _transform.multiply(myTransform);
    }

    /**
     * Returns the name of the layer.
     *
     * @return the name of the layer
     */
    public final String getLayerName() {
        return layer.getName();
    }

    /**
     * Returns the layer.
     *
     * @return the layer
     */
    public final DbRecord getLayer() {
        return layer;
    }

    /**
     * Returns the line type.
     *
     * @return the line type
     */
    public final TextStyle getLineType() {
        return lineType;
    }

    /**
     * Returns the base elevation.
     *
     * @return the base elevation
     */
    public double getBaseElevation() {
        return elevation;
    }

    /**
     * Returns the thickness.
     *
     * @return the thickness
     */
    public final double getThickness() {
        return thickness;
    }

    /**
     * Returns the line type scale.
     *
     * @return the line type scale
     */
    public final double getLtScale() {
        return ltScale;
    }

    /**
     * Returns the invisibility flag (group code 60).
     *
     * @return <tt>true</tt> if the entity is flagged invisible
     */
    public boolean isFlaggedInvisible() {
        return visible;
    }

    @Override
    public short getColorIndex() {
        return colorIndex;
    }

    /**
     * Returns the true color value.
     *
     * @return the true color
     */
    @Override
    public int getTrueColor() {
        return trueColor;
    }

    /**
     * Sets the true color value.
     *
     * @param _trueColor the true color
     */
    @Override
    public void setTrueColor(final int _trueColor) {
        // Color setters compare the effective color before and after the change. A change that
        // does not alter the effective color fires no event.
        if (_trueColor != trueColor) {
            final AciColor oldColor = getEffectiveColor();
            trueColor = _trueColor;
            final AciColor newColor = getEffectiveColor();
            if (! newColor.equals(oldColor)) {
                fireChange("ac.color", oldColor, newColor);
            }
        }
    }

    /**
     * Returns the name of the named (= book) color.
     *
     * @return the named (book) color, or {@code null}
     */
    @Override
    public String getNamedColor() {
        return namedColor;
    }

    /**
     * Sets the name of the named (= book) color.
     *
     * @param _colorName the named (book) color, or {@code null}
     */
    @Override
    public void setNamedColor(final String _colorName) {
        if (_colorName == null ? namedColor != null : !_colorName.equals(namedColor)) {
            final AciColor oldColor = getEffectiveColor();
            namedColor = _colorName;
            final AciColor newColor = getEffectiveColor();
            if (! newColor.equals(oldColor)) {
                fireChange("ac.color", oldColor, newColor);
            }
        }
    }

    /**
     * Get the effective color.
     *
     * @return the effective color
     */
    public AciColor getEffectiveColor() {
        return AciColor.read(this);
    }

    /**
     * Get the resolved color.
     *
     * @return the resolved color
     */
    public AciColor getResolvedColor() {
        return getEffectiveColor();
    }

    /**
     * Set the entity's color.
     *
     * @param _color the color
     */
    public void setColor(final AciColor _color) {
        // Events are suppressed while AciColor.applyTo changes the individual color fields. That
        // leaves a single "ac.color" event with the overall old and new color. The finally block
        // re-enables events even if applyTo throws.
        final AciColor oldColor = getEffectiveColor();
        if (! _color.equals(oldColor)) {
            final SuspendablePropertyChangeSupport eventSource = getChangeSupport();
            eventSource.disable();
            try {
                AciColor.write(this, _color);
            } finally {
                eventSource.reenable();
            }
            eventSource.firePropertyChange("ac.color", oldColor, _color);
        }
    }

    @Override
    public int getTransparency() { return transparency; }

    @Override
    public void setTransparency(final int _transparency) {
        if (_transparency != transparency) {
            final AciColor oldColor = getEffectiveColor();
            transparency = _transparency;
            final AciColor newColor = getEffectiveColor();
            if (! newColor.equals(oldColor)) {
                fireChange("ac.color", oldColor, newColor);
            }
        }
    }


    public Material getMaterial() {
        return material;
    }

    public void setMaterial(final Material _material) {
        if (_material != material) {
            final Material oldMaterial = material;
            material = _material;
            fireChange("MATERIAL", oldMaterial, _material);
        }
    }

    public Handle getPlotStyle() {
        return plotStyle;
    }

    public void setPlotStyle(final Handle _plotStyle) {
        plotStyle = _plotStyle;
    }

    public ShadowMode getShadowMode() {
        return shadowMode;
    }

    public void setShadowMode(final ShadowMode _shadowMode) {
        shadowMode = _shadowMode;
    }

    /**
     * Returns whether this entity is located in paper space.
     *
     * @return <tt>true</tt> for paper space, <tt>false</tt> for model space
     */
    public boolean isPaperSpace() {
        return paperSpace;
    }

    public final Vector3D getUpwardDir() {
        return upwardDir;
    }

    // Any positive Z axis counts as the default direction, not just exactly (0,0,1). That matters
    // for vectors that are not yet normalized.
    public final boolean isDefaultUpward() {
        return upwardDir.getX() == 0 && upwardDir.getY() == 0 && upwardDir.getZ() > 0;
    }

    /**
     * Accept a {@link EntityContextVisitor}.
     *
     * @param _visitor the visitor
     * @param _param   the parameter handed to the visitor
     */
    public <S> void accept(final EntityContextVisitor<S> _visitor, S _param) {
        _visitor.visit(this, _param);
    }

    /**
     * Accept a {@link EntityVisitor}.
     *
     * @param _visitor the visitor
     */
    public abstract void accept(EntityVisitor _visitor);

    /**
     * Returns the extension of this entity.
     *
     * @return {@code null} by default
     */
    public ReferenceProperties getExtension() {
        return null;
    }

    @Override
    public String getObjectName() {
        return getTypeName();
    }

    /** The writer's guess of the size of this entity's written form, or 0 when none was given. */
    private int sizeHint;

    /** Takes the writer's guess of the size of this entity's written form. */
    public void setSizeHint(int sizeHint) {
        this.sizeHint = sizeHint;
    }

    protected void markElevationSet() {
        elevationSet = true;
    }

    // The base elevation is applied only when no elevation was read or marked explicitly. This
    // lets inherited values fill in without overwriting ones taken from the file.
    void applyBaseElevation(final double _baseElevation) {
        if (! elevationSet)
            elevation = _baseElevation;
    }

    @Override
    public void collectProperties(final Consumer<Property> _collector) {
        super.collectProperties(_collector);

        _collector.accept(PropertyFactory.create("infLayer", getLayerName(), getLayer(), 8));
        _collector.accept(PropertyFactory.create("infLineType", lineType.getName(), lineType, 6));
        _collector.accept(PropertyFactory.create("infColor", AciColor.ofIndex(colorIndex), new int[]{62}));
        // Elevation and thickness are listed only when they are non-zero, and the line type scale
        // only when it differs from 1.0. This mirrors the defaults that the writer omits.
        if (elevation != 0) {
            _collector.accept(PropertyFactory.create("infElevation", elevation, new int[]{38}));
        }
        if (thickness != 0) {
            _collector.accept(PropertyFactory.create("infThickness", thickness, new int[]{39}));
        }
        _collector.accept(PropertyFactory.create("infTile", Messages.getString(paperSpace ? "valPaperSpace" : "valModelSpace"), new int[]{67}));
        if (getDrawing().isExtendedVersion()) {
            // The visible field holds the invisibility flag of group 60. That is why true maps to
            // the "invisible" text.
            _collector.accept(PropertyFactory.create("infVisibilityFlag", Messages.getString(visible ? "valInvisible" : "valVisible"), new int[]{60}));
            if (ltScale != 1.0) {
                _collector.accept(PropertyFactory.create("infLtScale", ltScale, new int[]{48}));
            }
            if (layoutTabName != null) {
                _collector.accept(PropertyFactory.create("infLayoutTabName", layoutTabName, new int[]{410}));
            }
            _collector.accept(PropertyFactory.create("infLineWeight", LineWeights.toText(lineWeight), new int[]{370}));
        }
        if (getDxfVersion().isAtLeast(DocumentVersion.WITH_TRUE_COLORS)) {
            if (trueColor != Integer.MIN_VALUE) {
                _collector.accept(PropertyFactory.create("infTrueColor", new Color(trueColor), new int[]{420}));
            }
            if (namedColor != null) {
                final NamedCollection<DbColor> colorTable = getDrawing().getColorTable();
                if (colorTable != null) {
                    final DbColor colorEntry = colorTable.getByName(namedColor);
                    _collector.accept(PropertyFactory.create("infNamedColor", namedColor, colorEntry, 430));
                }
            }
            final String transparencyName;
            // Only the high byte selects the transparency mode. 0x00 means by block, 0x02 means
            // the low byte carries the value, and any other byte, including the default
            // 0x01000000, is shown as by layer. For example, 0x0200007F is shown as "127".
            switch (transparency & 0xff000000) {
            case 0x00000000:
                transparencyName = Messages.getString("valTransparencyByBlock");
                break;
            case 0x02000000:
                transparencyName = Integer.toString(transparency & 0xff);
                break;
            default:
                transparencyName = Messages.getString("valTransparencyByLayer");
                break;
            }
            _collector.accept(PropertyFactory.create("infTransparency", transparencyName, new int[]{440}));
            if (getDxfVersion().isAtLeast(DocumentVersion.WITH_MATERIALS)) {
                if (material != null) {
                    _collector.accept(PropertyFactory.create("infMaterial", material.getName(), 347));
                }
                if (plotStyle != null) {
                    _collector.accept(PropertyFactory.create("infPlotStyle", plotStyle, 390));
                }
                if (shadowMode != null) {
                    final String shadowModeName;
                    switch (shadowMode) {
                    case CastsShadows:
                        shadowModeName = "valShadowCast";
                        break;
                    case ReceivesShadows:
                        shadowModeName = "valShadowReceive";
                        break;
                    case CastsAndReceivesShadows:
                        shadowModeName = "valShadowCastAndReceive";
                        break;
                    default:
                        shadowModeName = "valShadowIgnore";
                        break;
                    }
                    _collector.accept(PropertyFactory.create("infShadowMode", Messages.getString(shadowModeName), new int[]{284}));
                }
            }
        }
        if (! isDefaultUpward()) {
            _collector.accept(PropertyFactory.create("infUpwardDir", upwardDir, 210));
        }

        // With the proxy.show.content property the proxy graphics are decoded and listed as text.
        // Any failure while doing so is only logged, so that the rest of the property list is
        // unaffected. Without the property only the raw bytes are formatted.
        if (proxyGraphics != null) {
            if (showProxyContent) {
                //noinspection OverlyBroadCatchBlock
                try {
                    final ProxyDataReader bp = getProxyGraphicsObject();
                    if (bp != null && !bp.isEmpty()) {
                        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
                        try (PrintStream ps = new PrintStream(bout, false, "utf-8")) {
                            bp.print(ps);
                        }
                        final String text = new String(bout.toByteArray(), "utf-8");
                        final int groupCode = getDxfVersion().isAtLeast(DocumentVersion.WITH_LONG_PROXY_CODE) ? 160 : 92;
                        _collector.accept(PropertyFactory.create("infProxyGraphics", text, new int[]{groupCode, 310}));
                    }
                } catch (final Throwable _ex) {
                    Debug.error(_ex);
                }
            } else {
                final int groupCode = getDxfVersion().isAtLeast(DocumentVersion.WITH_LONG_PROXY_CODE) ? 160 : 92;
                _collector.accept(PropertyFactory.create("infProxyGraphics", ImageUtils.formatBytes(proxyGraphics), new int[]{groupCode, 310}));
            }
        }
    }

    @Override
    public void collectChildren(final PreparationListener _listener) {
    }

    /**
     * Writes the entity in DXF: by default its common groups and extended data. Entity types write
     * their own groups in their override.
     */
    public void writeDxf(final TrackingWriter _writer) {
        writeEntity(_writer, false);
        writeData(_writer);
    }

    /**
     * Writes the entity through {@link #writeDxf(TrackingWriter)}.
     */
    @Override
    public void writeTo(final TrackingWriter _writer) {
        writeDxf(_writer);
    }

    protected void writeEntity(final TrackingWriter _writer, final String _name, final List<Tag> _tags) {
        writeEntity(_writer, _name, false, _tags);
    }

    protected void writeEntity(final TrackingWriter _writer, final boolean _elevation) {
        final String type = getTypeName();
        assert type != null;
        writeEntity(_writer, type, _elevation, null);
    }

    protected void writeEntity(final TrackingWriter _writer, final String _type) {
        writeEntity(_writer, _type, false, null);
    }

    protected void writeEntity(final TrackingWriter _writer, final String _type, final boolean _elevation, final List<Tag> _tags) {
        writeEntity(_writer, _type, _elevation, _tags, false);
    }

    // The order of writing follows the entity layout. First come the header and the AcDbEntity
    // marker, which are DXF only. Then the common entity groups follow. Line type scale,
    // invisibility, proxy graphics and extra tags are written only for DXF. The subclass marker of
    // the concrete type comes next, and the optional elevation and thickness come last.
    protected void writeEntity(final TrackingWriter _writer, final String _type, final boolean _elevation, final List<Tag> _tags, final boolean _ignoreProxy) {
        final boolean dxf = _writer.getFormat().isR13OrLater();
        writeHeader(_writer);
        if (dxf) {
            writeOptionalString(_writer, "AcDbEntity");
        }
        _writer.write(67, isPaperSpace(), false); // Paperspace : default = 0
        if (_writer.getFormat().isAtLeast(DocumentVersion.WITH_LAYOUTS)) {
            _writer.write(410, layoutTabName, null);
        }
        _writer.write(8, getLayerName()); // Layer
        _writer.write(6, lineType.getName(), "ByLayer"); // Line type
        if (_writer.getFormat().isAtLeast(DocumentVersion.WITH_MATERIALS)) {
            _writer.write(347, material, false);
        }
        _writer.write(62, getColorIndex(), getDefaultColorIndex()); // Color index
        if (_writer.getFormat().isAtLeast(DocumentVersion.WITH_LAYOUTS)) {
            _writer.write(370, lineWeight, -1);
        }

        if (dxf) {
            _writer.write(48, getLtScale(), 1.0); // Linetype scale : default = 1.0
            _writer.write(60, isFlaggedInvisible(), false); // Invisiblity: default = 0

            if (! _ignoreProxy) {
                writeProxyGraphics(_writer);
            }

            if (_tags != null) {
                for (final Tag tag : _tags) {
                    tag.write(_writer);
                }
            }
        }

        if (_writer.getFormat().isAtLeast(DocumentVersion.WITH_TRUE_COLORS)) {
            // Groups with a default value are written only when they differ from that default. For
            // example, a true color of Integer.MIN_VALUE produces no group 420.
            _writer.writeInt(420, getTrueColor(), Integer.MIN_VALUE);
            _writer.write(430, getNamedColor(), null);
            _writer.writeInt(440, transparency, 0x01000000);
        }
        if (_writer.getFormat().isAtLeast(DocumentVersion.WITH_MATERIALS)) {
            _writer.write(390, plotStyle, null);
            if (shadowMode != null) {
                // The shadow mode is written as its enum ordinal. That makes the declaration order
                // of ShadowMode part of the file format.
                _writer.write(284, shadowMode.ordinal());
            }
        }

        if (dxf) {
            writeOptionalString(_writer, _type);
        }

        if (_elevation) {
            _writer.write(38, getBaseElevation(), 0.0); // only if != 0
            _writer.write(39, getThickness(), 0.0); // only if != 0
        }
    }

    /**
     * Writes proxy graphics if they exist.
     *
     * @param _writer the writer
     */
    protected void writeProxyGraphics(final TrackingWriter _writer) {
        // Newer formats write the length as the long group 160, and older ones as the int group
        // 92. The binary data then follows as group 310.
        if (proxyGraphics != null) {
            if (_writer.getFormat().isAtLeast(DocumentVersion.WITH_LONG_PROXY_LENGTH)) {
                _writer.write(160, (long)proxyGraphics.length);
            } else {
                _writer.writeInt(92, proxyGraphics.length);
            }
            _writer.write(310, proxyGraphics);
        }
    }

    protected short getDefaultColorIndex() {
        return 256;
    }

    protected void writeUpwardDir(final TrackingWriter _writer) {
        if (! isDefaultUpward()) {
            _writer.write(210, getUpwardDir());
        }
    }

    /**
     * Set the line color.
     *
     * @param _colorIndex the color index
     */
    @Override
    public void setColorIndex(@SuppressWarnings("AssignmentToMethodParameter") final short _colorIndex) {
        if (_colorIndex < 0 && _colorIndex > 256)
            throw new IllegalArgumentException("Unallowed color index " + _colorIndex);

        if (_colorIndex != colorIndex) {
            final AciColor oldColor = getEffectiveColor();
            colorIndex = _colorIndex;
            final AciColor newColor = getEffectiveColor();
            if (! newColor.equals(oldColor)) {
                fireChange("ac.color", oldColor, newColor);
            }
        }
    }

    /**
     * Set the layer.
     *
     * @param _layer the layer
     */
    public void setLayer(final DbRecord _layer) {
        // The reference to the old layer is released before the new one is added. The event fires
        // in between, while layer already holds the new value.
        if (_layer != layer) {
            final DbRecord oldLayer = layer;
            if (oldLayer != null) {
                removeReference(oldLayer);
            }
            layer = _layer;
            fireChange("AC.LAYER", oldLayer, _layer);
            addReference((SymbolTableRecordBase<?>)_layer);
        }
    }

    /**
     * Set the line type.
     *
     * @param _lineType the line type
     */
    public void setLineType(final TextStyle _lineType) {
        // This has the same order as setLayer. The old line type's reference is released, the
        // field is updated, the event fires, and then the new reference is added.
        if (_lineType != lineType) {
            final TextStyle oldLineType = lineType;
            if (oldLineType != null) {
                removeReference(oldLineType);
            }
            lineType = _lineType;
            fireChange("AC.LTYPE", oldLineType, _lineType);
            addReference((SymbolTableRecordBase<?>)_lineType);
        }
    }

    /**
     * Takes a line type that was read or replaced for this entity.
     */
    @Override
    public void lineTypeChanged(final TextStyle _lineType) {
        setLineType(_lineType);
    }

    /**
     * Set the base elevation.
     *
     * @param _elevation the elevation
     */
    public void setElevation(final double _elevation) {
        if (_elevation != elevation) {
            final double oldElevation = elevation;
            elevation = _elevation;
            fireChange("ac.entity.elevation", oldElevation, _elevation);
        }
    }

    /**
     * Set the thickness.
     *
     * @param _thickness the thickness
     */
    public void setThickness(final double _thickness) {
        if (_thickness != thickness) {
            final double oldThickness = thickness;
            thickness = _thickness;
            fireChange("ac.entity.thickness", oldThickness, _thickness);
        }
    }

    /**
     * Set the line pattern scale.
     *
     * @param _ltScale the line pattern scale
     */
    public void setLtScale(final double _ltScale) {
        if (_ltScale != ltScale) {
            final double oldScale = ltScale;
            ltScale = _ltScale;
            fireChange("ac.entity.ltscale", oldScale, _ltScale);
        }
    }

    /**
     * Set the invisibility flag.
     *
     * @param _visible {@code true} for invisible
     */
    public void setFlaggedInvisible(final boolean _visible) {
        if (_visible != visible) {
            visible = _visible;
            fireChange("ac.entity.visible", !_visible, _visible);
        }
    }

    /**
     * Sets the paper space flag.
     *
     * @param _paperSpace {@code true} for paper space
     */
    public void setPaperSpace(final boolean _paperSpace) {
        if (_paperSpace != paperSpace) {
            paperSpace = _paperSpace;
            fireChange("ac.entity.tile", !_paperSpace, _paperSpace);
        }
    }

    // A null or zero-length vector falls back to +Z. Any other vector is normalized, so stored
    // upward vectors always have unit length.
    public void setUpwardDir(final Vector3D _upwardDir) {
        // Normalize upward
        final MutableVector3D upward;
        if (_upwardDir == null || _upwardDir.length() == 0.0) {
            upward = new MutableVector3D(Vector3D.Z_AXIS);
        } else {
            upward = new MutableVector3D(_upwardDir);
            upward.normalize();
        }
        // An event fires only when the normalized result differs from the current value.
        if (! upward.equals(upwardDir)) {
            final Vector3D oldUpward = upwardDir;
            upwardDir = upward;
            fireChange("ac.entity.upward", oldUpward, upward);
        }
    }

    public byte[] getProxyGraphics() {
        return proxyGraphics;
    }

    public ProxyDataReader getProxyGraphicsObject() {
        return proxyGraphics == null ? null : new ProxyDataReader(this, proxyGraphics);
    }

    public void setProxyGraphics(final byte[] _proxyGraphics) {
        proxyGraphics = _proxyGraphics;
    }

    /**
     * Draw this Entity to the given {@link Sink3D} using its current coordinates.
     *
     * @param _sink      the Sink3D
     * @param _transform the transform
     */
    public void drawTo(final Sink3D _sink, final Transform _transform) {
        drawWith(_sink, _transform, CompletionMode.Ignore, true);
    }

    /**
     * Draw this Entity to the given {@link Sink3D} using its current coordinates.
     *
     * @param _sink      the {@link Sink3D}
     * @param _transform the transform
     * @param _normals   the normal handling
     * @param _clip      the clip flag
     */
    abstract public void drawWith(Sink3D _sink, Transform _transform, CompletionMode _normals, boolean _clip);

    /**
     * Get the geometry of this entity.
     *
     * @return the attributes
     */
    public Bounds3DBuilder getGeometry() {
        return getGeometry(Transform.IDENTITY);
    }

    /**
     * Get the geometry of this entity with the given transform.
     *
     * @param _transform the transform (use {@link Transform#IDENTITY} for none)
     * @return the attributes
     */
    public Bounds3DBuilder getGeometry(final Transform _transform) {
        return getGeometry(_transform, CompletionMode.Ignore);
    }

    /**
     * Get the geometry of this entity with the given transform.
     *
     * @param _transform the transform (use {@link Transform#IDENTITY} for none)
     * @param _normals   the normal handling
     * @return the attributes
     */
    public Bounds3DBuilder getGeometry(final Transform _transform, final CompletionMode _normals) {
        return getGeometry(_transform, _normals, true);
    }

    /**
     * Get the geometry of this entity with the given transform.
     *
     * @param _transform the transform (use {@link Transform#IDENTITY} for none)
     * @param _normals   the normal handling
     * @param _clip      the clip flag
     * @return the attributes
     */
    public Bounds3DBuilder getGeometry(final Transform _transform, final CompletionMode _normals, final boolean _clip) {
        final Bounds3DBuilder attrs = new Bounds3DBuilder();
        drawWith(attrs, _transform, _normals, _clip);
        return attrs;
    }

    /**
     * Returns a collection of sub entities.
     *
     * @return the collection, {@code null} by default
     */
    public Collection<Entity<?>> getSubEntities() {
        return null;
    }

    /**
     * Builds a block from the sub entities.
     *
     * @return the block, or {@code null} if there are no sub entities
     */
    public EntityCollection<?> buildSubEntityBlock() {
        final Collection<? extends Entity<?>> labels = getSubEntities();
        if (labels == null)
            return null;

        final EntityCollection block = new EntityList<>(getDrawing(), getBlockName(), labels.size());
        for (final Entity label : labels) {
            //noinspection unchecked
            block.add(label);
        }
        return block;
    }

    protected String getBlockName() {
        return null;
    }

    /**
     * Returns the number of single entities contained in this (perhaps composite) entity.
     *
     * @return the number of entities
     */
    public int getEntityCount() {
        return 1;
    }

    /**
     * Returns the visitor type.
     *
     * @return the visitor type
     */
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return null;
    }

    /**
     * Returns the class number of this entity's type in the drawing's CLASSES section, counted
     * from 500, or 0 for a type without a class entry.
     */
    public int getTypeCode() {
        final DxfClassTable classes = getDrawing().getClasses();
        if (classes != null) {
            int number = 500;
            for (final DxfClassEntry entry : classes) {
                if (getDxfName().equals(entry.getDxfRecordName())) {
                    return number;
                }
                number++;
            }
        }
        return 0;
    }

    /**
     * Tells whether entities of this type only mark the end of a sequence or block and are not
     * kept as entities of their own.
     */
    public boolean isIgnored() {
        return this instanceof SeqEnd || this instanceof EndBlock;
    }

    /**
     * Returns whether this is a compound entity.
     *
     * @return {@code true} for compound
     */
    public boolean isCompound() {
        return false;
    }

    /**
     * Checks the line type against the layer.
     *
     * @return the result of the check
     */
    @SuppressWarnings({"SimplifiableIfStatement"})
    public boolean isSameStyle() {
        return TextStyle.isSelfContained(lineType, layer);
    }

    /**
     * Returns a transform for display purposes.
     *
     * @return the display transform
     */
    public Transform getDisplayTransform() {
        return getTransform();
    }

    public boolean isCustomEntity() {
        return false;
    }

    /**
     * Tells whether this entity ends a block definition; only the block end marker does.
     *
     * @return {@code true} for a block terminator
     */
    public boolean isBlockTerminator() {
        return false;
    }

    public short getLineWeight() {
        return lineWeight;
    }

    // An invalid line weight is logged, but it is still stored.
    public void setLineWeight(final short _lineWeight) {
        if (! LineWeights.isStandard(_lineWeight)) {
            Debug.error("Not allowed line weight enum value: %0", _lineWeight);
        }
        if (_lineWeight != lineWeight) {
            final short oldWeight = lineWeight;
            lineWeight = _lineWeight;
            fireChange("AC.lineWeight", oldWeight, _lineWeight);
        }
    }

    /**
     * @param _blockRef the layer to use instead of an inheriting layer
     * @return the entity's effective layer
     */
    public DbRecord resolveLayer(final DbRecord _blockRef) {
        // An explicitly set layer that is not the default layer wins. Otherwise the block
        // reference layer is used when one is given. If the result is still null, the drawing's
        // default layer is used.
        DbRecord result = layer != null && !layer.isDefaultLayer() || _blockRef == null ? layer : _blockRef;
        if (result == null) {
            result = getDrawing().getDefaultLayer();
        }
        return result;
    }

    // The line type is resolved against this entity's layer, which is resolved in turn against the
    // block reference layer.
    public LineTypeRef resolveLineType(final DbRecord _blockRef, final LineTypeRef _ltParent) {
        return lineType.resolve(layer.resolve(_blockRef), _ltParent);
    }

    /**
     * Copies all properties from another entity.
     *
     * @param _entity the entity
     */
    public void copyPropertiesFrom(final Entity<?> _entity) {
        if (_entity.getDrawing() != getDrawing())
            throw new UnexpectedGroupException("Cannot set properties from different model!");

        setLayer(_entity.getLayer());
        setLineType(_entity.getLineType());
        setLtScale(_entity.getLtScale());
        setColor(_entity.getEffectiveColor());
        setLineWeight(_entity.getLineWeight());
        setMaterial(_entity.getMaterial());
        setPlotStyle(_entity.getPlotStyle());
        setShadowMode(_entity.getShadowMode());
    }

    /**
     * Returns the label shown for this entity: its type name.
     */
    public String getLabel() {
        return getTypeName();
    }

    // Copying an entity that lives inside a host makes sure the host is copied first. If the host
    // has no copy yet, copying the host is expected to copy this entity too, so the copy is then
    // fetched from the session rather than created a second time. If the host copy already exists,
    // the new copy is added to that host copy rather than to the group.
    @Override
    protected T copyTo(final DatabaseSession _session, final Drawing _group) {
        if (host != null) {
            final BlockBegin hostCopy = (BlockBegin)_session.lookup((CopyTarget)host);
            if (hostCopy == null) {
                host.copyInto(_session, _group);
                // This looks up the copy that was registered while the host was copied. It returns
                // whatever the session holds for this entity after host.copyInto has run.
                return (T)_session.lookup(this);
            }
            final Entity copy = (Entity)cloneInto(_session);
            hostCopy.add(copy);
            return (T)copy;
        }
        // An entity without a host is copied and added directly to the target group.
        final Entity copy = (Entity)cloneInto(_session);
        _group.addEntity(copy);
        return (T)copy;
    }

    /**
     * Tells whether changes are tracked while the drawing is edited: then the entity listens to the
     * parts it owns.
     */
    protected boolean isLoading() {
        return getDrawing().isLiveEditing();
    }

    /**
     * Creates a listener that passes the changes of an owned part on to this entity's listeners.
     * Listeners made by one entity are equal, so a new one removes one added before.
     */
    protected PropertyChangeListener createListener() {
        return new ForwardingListener(this);
    }

    /** Passes change events on to the listeners of its entity; equal for the same entity. */
    private static final class ForwardingListener implements PropertyChangeListener {
        private final Entity<?> owner;

        ForwardingListener(final Entity<?> owner) {
            this.owner = owner;
        }

        @Override
        public void propertyChange(final PropertyChangeEvent event) {
            if (event.getSource() != owner) {
                owner.getChangeSupport().firePropertyChange(event);
            }
        }

        @Override
        public boolean equals(final Object other) {
            return other instanceof ForwardingListener && ((ForwardingListener) other).owner == owner;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(owner);
        }
    }

    // Attaching registers this entity as a user of its layer and line type. In editable drawings
    // it also listens to both tables, so that removing an entry falls back to the default and
    // replacing an entry follows the replacement.
    @Override
    protected void onActivate() {
        super.onActivate();
        final Drawing group = getDrawing();

        layer.addReference();
        lineType.addReference();

        if (group.isLiveEditing()) {
            //noinspection AnonymousInnerClassMayBeStatic
            group.getTables().getLayerTable().addListener(new TableListener<DbRecord>() {
                @Override
                public void entryAdded(final SymbolTables.Table<? extends DbRecord> _eventSource, final DbRecord _layer) {
                }

                @Override
                public void entryRemoved(final SymbolTables.Table<? extends DbRecord> _eventSource, final DbRecord _layer) {
                    if (_layer == layer) {
                        setLayer(getDrawing().getDefaultLayer());
                    }
                }

                @Override
                public void entryReplaced(final SymbolTables.Table<? extends DbRecord> _eventSource, final DbRecord _oldLayer, final DbRecord _newLayer) {
                    if (_oldLayer == layer) {
                        setLayer(_newLayer);
                    }
                }

                @Override
                public Object getOwner() {
                    return Entity.this;
                }
            });
            //noinspection AnonymousInnerClassMayBeStatic
            group.getTables().getLineTypeTable().addListener(new TableListener<TextStyle>() {
                @Override
                public void entryAdded(final SymbolTables.Table<? extends TextStyle> _eventSource, final TextStyle _ltype) {
                }

                @Override
                public void entryRemoved(final SymbolTables.Table<? extends TextStyle> _eventSource, final TextStyle _ltype) {
                    if (_ltype == lineType) {
                        setLineType(getDrawing().getDefaultLineType());
                    }
                }

                @Override
                public void entryReplaced(final SymbolTables.Table<? extends TextStyle> _eventSource, final TextStyle _oldLType, final TextStyle _newLType) {
                    if (_oldLType == lineType) {
                        setLineType(_newLType);
                    }
                }

                @Override
                public Object getOwner() {
                    return Entity.this;
                }
            });
        }
    }

    // The table listeners are removed by owner, which is this entity as returned by getOwner, and
    // only while the entity is still attached. The user counts are released in any case, and the
    // superclass detach runs last.
    @Override
    protected void onDeactivate() {
        if (isActive()) {
            final Drawing group = getDrawing();
            group.getTables().getLayerTable().removeListener(this);
            group.getTables().getLineTypeTable().removeListener(this);
        }
        if (lineType != null) {
            lineType.releaseReference();
        }
        if (layer != null) {
            layer.releaseReference();
        }
        super.onDeactivate();
    }

    protected boolean canBeAdded() {
        if (host != null)
            return host.canAdd(this);
        return getDrawing().canAdd(this);
    }

    protected Iterables<EntityType> getDependencies() {
        return super.getDependencies();
    }

    public Entity<?> resolve(final ParseContext _context, final boolean _preferMse) {
        return this;
    }

    /**
     * Called before the groups of this entity are read from a DXF file; tells whether the entity
     * takes them. Readers standing in for several kinds of entity pick their default kind here.
     */
    public boolean readEntityHeader(final ParseContext _context) {
        return true;
    }

    @Override
    protected void collectHandles(final CopyVisitor _visitor) {
        super.collectHandles(_visitor);
        _visitor.visit(layer);
        _visitor.visit(lineType);
        _visitor.visit(material);
        _visitor.add(plotStyle);
    }

    /**
     * Returns the annotation scale manager dictionary, if there is one.
     *
     * @return the dictionary
     */
    public Dictionary getAnnotationScaleManager() {
        final Dictionary xDict = getExtensionDictionary();
        if (xDict != null) {
            final Dictionary acDict = xDict.getEntryObject("AcDbContextDataManager", Dictionary.class);
            if (acDict != null) {
                return acDict.getEntryObject("ACDB_ANNOTATIONSCALES", Dictionary.class);
            }
        }
        return null;
    }

    /**
     * Returns the current entity scale, if defined.
     *
     * @return the current scale
     */
    public Scale getCurrentScale() {
        final Dictionary scaleManager = getAnnotationScaleManager();
        if (scaleManager != null) {
            final Dictionary.Entry[] entries = scaleManager.toEntryArray();
            if (entries.length > 0) {
                final DbObjectBase context = entries[0].getObject(DbObjectBase.class);
                if (context != null) {
                    return ((ContextHolder)context.getContext()).getScale();
                }
            }
        }
        return null;
    }

    /**
     * Returns the currently defined scaled entities (dresses) of this entity.
     * If this entity is not dressed, the result is empty.
     *
     * @param _contextClass the context class
     * @return the entries
     * @see DbObjectBase
     * @see ContextHolder
     */
    protected <C extends DbObjectBase<C, D>, D extends ContextHolder.AnnotScaleAware<D>> ContextMap<Scale, C> getScaleContexts(final Class<C> _contextClass) {
        final Dictionary scaleManager = getAnnotationScaleManager();
        if (scaleManager != null) {
            final Map<Scale, C> result = new HashMap<>();
            final Dictionary.Entry[] entries = scaleManager.toEntryArray();
            for (final Dictionary.Entry entry : entries) {
                final C dress = entry.getObject(_contextClass);
                if (dress != null) {
                    final Scale scale = ((ContextHolder)dress.getContext()).getScale();
                    if (scale != null) {
                        result.put(scale, dress);
                    } else {
                        Debug.warn("Referenced scale is null!");
                    }
                }
            }
            return ContextMap.of(result);
        }
        return ContextMap.empty();
    }

    public Painter<T> scaledView(final Scale _scale) {
        return Painter.wrap((T)this, _scale);
    }

    // The proxy is stored before its properties are copied, and then it is registered.
    void bindProxy(final AcProxyEntity _proxy) {
        proxyEntity = _proxy;
        copyPropertiesFrom(_proxy);
        registerProxy(_proxy);
    }

    // The converted entity stands in the proxy's place: it takes the proxy's owner and host block.
    private void registerProxy(final AcProxyEntity _proxy) {
        setOwnerHandle(_proxy.getOwnerHandle());
        host = _proxy.getHost();
    }

    public AcProxyEntity getProxy() {
        return CopyTarget.castOrNull(proxyEntity, AcProxyEntity.class);
    }

    /**
     * Returns the entity of the drawing that stands for this one, see {@link #createEntity}.
     */
    public CopyTarget newInstance(final Drawing _drawing) {
        return createEntity(_drawing);
    }

    //region ScaledValue
    /**
     * A class representing a value for visualization of an entity, combined with the according
     * {@link Scale}.
     *
     * @param <E> the entity type
     * @param <T> the value type
     */
    public static class ScaledValue<E extends Entity<E>, T> {
        private final E entity;
        private final DbRecord layer;
        private final Scale scale;
        private final Viewport extra;
        private final Point3 unit;
        private final double factor;
        private final T value;

        /**
         * Constructor accepting members, including a base point.
         *
         * @param _entity    the entity
         * @param _layer     the effective layer
         * @param _scale     the according scale
         * @param _extra     some extra information
         * @param _baseScale the base scale
         * @param _unit      the base point
         * @param _value     the displayed value
         */
        ScaledValue(final E _entity, final DbRecord _layer, final Scale _scale, final Viewport _extra, final Scale _baseScale, final Point3 _unit, final T _value) {
            entity = _entity;
            layer = _layer;
            scale = _scale;
            extra = _extra;
            unit = _unit;
            // The factor is the ratio of this scale to the base scale, and getTransform scales
            // around the base point by that factor. Without a base point, the factor is 1.0 and
            // the transform is the identity.
            factor = _scale.ratioTo(_baseScale);
            value = _value;
        }

        /**
         * Constructor accepting members, excluding a base point.
         *
         * @param _entity    the entity
         * @param _layer     the effective layer
         * @param _extra     some extra information
         * @param _value     the displayed value
         */
        ScaledValue(final E _entity, final DbRecord _layer, final Viewport _extra, final T _value) {
            entity = _entity;
            layer = _layer;
            scale = null;
            extra = _extra;
            unit = Point3.UNDEFINED;
            factor = 1.0;
            value = _value;
        }

        /**
         * Constructor accepting members, including a base point.
         *
         * @param _entity    the entity
         * @param _layer     the effective layer
         * @param _scale     the according scale
         * @param _baseScale the base scale
         * @param _unit      the base point
         * @param _value     the displayed value
         */
        ScaledValue(final E _entity, final DbRecord _layer, final Scale _scale, final Scale _baseScale, final Point3 _unit, final T _value) {
            this(_entity, _layer, _scale, null, _baseScale, _unit, _value);
        }

        /**
         * Constructor accepting members, including a base point.
         *
         * @param _entity    the entity
         * @param _scale     the according scale
         * @param _baseScale the base scale
         * @param _unit      the base point
         * @param _value     the displayed value
         */
        ScaledValue(final E _entity, final Scale _scale, final Scale _baseScale, final Point3 _unit, final T _value) {
            this(_entity, _entity.getLayer(), _scale, _baseScale, _unit, _value);
        }

        /**
         * Constructor accepting members, excluding a base point.
         *
         * @param _entity    the entity
         * @param _layer     the effective layer
         * @param _value     the displayed value
         */
        ScaledValue(final E _entity, final DbRecord _layer, final T _value) {
            this(_entity, _layer, null, _value);
        }

        /**
         * Constructor accepting members, excluding a base point.
         *
         * @param _entity    the entity
         * @param _value     the displayed value
         */
        ScaledValue(final E _entity, final T _value) {
            this(_entity, _entity.getLayer(), _value);
        }

        /**
         * Returns the entity.
         *
         * @return the entity
         */
        public E getEntity() {
            return entity;
        }

        /**
         * Returns the effective layer.
         *
         * @return the layer
         */
        public DbRecord getLayer() {
            return layer;
        }

        /**
         * Returns the according scale.
         *
         * @return the scale
         */
        public Scale getScale() {
            return scale;
        }

        public Viewport getExtra() {
            return extra;
        }

        /**
         * Returns the factor between the scale and the base scale.
         *
         * @return the factor
         */
        public double getFactor() {
            return factor;
        }

        /**
         * Returns the labeled value.
         *
         * @return the value
         */
        public T getValue() {
            return value;
        }

        /**
         * Returns the scaling transform.
         *
         * @return the scaling transform
         */
        public Transform getTransform() {
            // An undefined base point yields the identity, whatever the factor is.
            return unit.isDefined() ? Transform.scaling(factor).around((Coord3D)unit) : Transform.IDENTITY;
        }
    }
    //endregion

    //region ProxyGraphicsData
    protected static class ProxyGraphicsData extends de.torrino.ac.db.FixedBinaryReader<Entity<?>> {
        protected ProxyGraphicsData(final Entity<?> _entity, final int _length) {
            super(_entity, _length);
        }

        @Override
        protected void onComplete(final Entity<?> _entity, final byte[] _bytes) {
            _entity.setProxyGraphics(_bytes);
        }
    }
    //endregion
}
