/*
 * A block reference entity that can repeat its block over a grid of columns and rows. It reads the
 * grid counts and spacings from DXF group codes 70, 71, 44 and 45, and writes them back only when
 * they differ from their defaults. Drawing composes each cell transform with the caller's base and
 * draws the block there. The reported class name switches to the multi-insert name when either
 * count exceeds one. Attached attributes are prepared, written with a closing sequence end record,
 * drawn per position and listed as sub-entities. Annotative decomposition builds scaled views
 * either from per-scale context data or from the layer links of the block's child entities.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockRef;

import de.torrino.ac.db.BlockRefContextData;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.debug.Debug;
import de.torrino.ac.db.context.AnnotativeState;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.InsertContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.Countable;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.Point3;
import unnamed.ContextMap;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;

/**
 * Represents a block (group) reference entity
 *
 */
public class BlockInsert extends BlockRef<BlockInsert> implements RectangularArray
{
    /**
     * Raw counts default to 1, so a plain insert is a 1x1 grid. getColumnCount and getRowCount
     * clamp them to at least 1, while getEntityCount and getClassName use the raw values: with
     * cols 0, getColumnCount gives 1 but getEntityCount gives 0.
     */
    private int cols = 1;
    private int rows = 1;
    /**
     * Spacings default to 0.0, the same defaults the writer uses to omit codes 44 and 45.
     */
    private double rowSpacing;
    private double colSpacing;

    public BlockInsert(Drawing owner)
    {
        super(owner);
    }

    @Override
    protected void copyFrom(CopyTarget<?> source, DatabaseSession dbs)
    {
        super.copyFrom(source, dbs);
        // The base reference state is copied first; the cast assumes the source is a BlockInsert
        // and throws ClassCastException otherwise.
        BlockInsert insert = (BlockInsert) source;
        this.cols = insert.cols;
        this.rows = insert.rows;
        this.rowSpacing = insert.rowSpacing;
        this.colSpacing = insert.colSpacing;
    }

    @Override
    protected BlockInsert createEmpty(Drawing doc)
    {
        return new BlockInsert(doc);
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version)
    {
        return false;
    }

    @Override
    public boolean readDouble(short groupCode, double v, ParseContext context)
    {
        // Codes 44 and 45 are consumed here and return true; any other code is passed to the
        // superclass, whose answer is returned.
        switch (groupCode)
        {
            case 44:
                colSpacing = v;
                break;

            case 45:
                rowSpacing = v;
                break;

            default:
                return super.readDouble(groupCode, v, context);
        }
        return true;

    }

    @Override
    public boolean readShort(short groupCode, short v, ParseContext context)
    {
        switch (groupCode)
        {
            case 70:
                // The short is widened to int and stored as read, including zero or negative
                // values.
                cols = v;
                break;

            case 71:
                rows = v;
                break;

            default:
                return super.readShort(groupCode, v, context);
        }
        return true;
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S sal)
    {
        // Double dispatch lets the visitor choose its insert-specific overload.
        visitor.visit(this, sal);
    }

    @Override
    public void accept(EntityVisitor visitor)
    {
        visitor.visit(this);
    }

    public final int getRows()
    {
        return rows;
    }

    public void setRows(int rows)
    {
        this.rows = rows;
    }

    public final int getCols()
    {
        return cols;
    }

    public void setCols(int cols)
    {
        this.cols = cols;
    }

    @Override
    public final double getColumnSpacing()
    {
        return colSpacing;
    }

    public void setRowSpacing(double value)
    {
        this.rowSpacing = value;
    }

    @Override
    public final double getRowSpacing()
    {
        return rowSpacing;
    }

    public void setColSpacing(double value)
    {
        this.colSpacing = value;
    }

    @Override
    public Transform getBaseOffset()
    {
        // Built from the three scale factors alone; for example, scales 2, 2, 1 stretch x and y by
        // two and leave z unchanged.
        return Transform.scale(getScaleX(), getScaleY(), getScaleZ());
    }

    @Override
    public String getClassName()
    {
        // For example, cols 3 and rows 1 gives the multi-insert name, while 1x1 gives the plain
        // block reference name.
        return cols > 1 || rows > 1 ? "AcDbMInsertBlock" : "AcDbBlockReference";
    }

    @Override
    public void collectChildren(PreparationListener createdCallback)
    {
        super.collectChildren(createdCallback);
        // The inherited attributes field is null when the insert carries no attributes.
        if (attributes != null)
        {
            attributes.prepare(createdCallback);
        }
    }

    @Override
    public void writeDxf(TrackingWriter writer)
    {
        // Code 66 is emitted only when attributes exist, since true differs from the default
        // false; the block name is written only when the block resolves.
        writeEntity(writer, true);
        writer.writeBooleanIfChanged(66, attributes != null, false);
        BlockBegin blockBegin = getBlock();
        if (blockBegin != null)
        {
            writer.writeUpperStringCompat(2, blockBegin.getName());
        }
        writer.writePoint(10, getInsertPoint());
        writer.writeDoubleIfChanged(41, getScaleX(), 1.0);
        writer.writeDoubleIfChanged(42, getScaleY(), 1.0);
        writer.writeDoubleIfChanged(43, getScaleZ(), 1.0);
        writer.writeDoubleIfChanged(50, getRotation(), 0.0);
        // With defaults 1, 1, 0 and 0, a plain single insert omits all four grid codes.
        writer.writeIntIfChanged(70, getCols(), 1);
        writer.writeIntIfChanged(71, getRows(), 1);
        writer.writeDoubleIfChanged(44, getColumnSpacing(), 0.0);
        writer.writeDoubleIfChanged(45, getRowSpacing(), 0.0);
        writeUpwardDir(writer);
        writeData(writer);

        // The attribute entities follow the insert's own codes, and the record returned by
        // ensureSequenceEnd closes that list.
        if (attributes != null)
        {
            attributes.writeDxf(writer);
            ensureSequenceEnd().writeDxf(writer);
        }
    }

    @Override
    public void drawWith(Sink3D dc, Transform base, CompletionMode cm, boolean flush)
    {
        // When the block does not resolve, nothing is drawn, attributes included.
        BlockBegin block = getBlock();
        if (block != null)
        {
            for (Transform at : getTransforms().allCells())
            {
                // Each cell's local transform is placed into the caller's frame before the block
                // draws itself.
                Transform on = base.compose(at);
                block.drawWith(dc, on, cm, flush);
            }
            if (hasAttributes())
            {
                EntityCollection ec = getAttributes();
                if (ec != null)
                {
                    // Attributes iterate getPositions() rather than getTransforms(), exploding the
                    // whole attribute collection once per position.
                    for (Transform at : getPositions().allCells())
                    {
                        Transform on = base.compose(at);
                        ec.explode(dc, on, cm, flush);
                    }
                }
            }
        }
    }

    @Override
    public Transform getTransform()
    {
        // Only the plane of the upward direction: getTransforms adds the insert point, the
        // rotation and the scale, as the reference's full transform has them.
        return zeroElevationTransform(getUpwardDir());
    }

    @Override
    public int getColumnCount()
    {
        // Clamped so callers always see at least one column; cols of 0 or -2 both give 1.
        return Math.max(1, cols);
    }

    @Override
    public int getRowCount()
    {
        return Math.max(1, rows);
    }

    @Override
    public void collectProperties(Consumer<Property> props)
    {
        super.collectProperties(props);

        // Counts are always reported; each spacing only when its count exceeds one.
        props.accept(PropertyFactory.createCoded("infINSERTcols", cols, 70));
        props.accept(PropertyFactory.createCoded("infINSERTrows", rows, 71));
        if (cols > 1)
        {
            props.accept(PropertyFactory.createCoded("infINSERTcolDist", colSpacing, 44));
        }
        if (rows > 1)
        {
            props.accept(PropertyFactory.createCoded("infINSERTrowDist", rowSpacing, 45));
        }
    }

    @Override
    public Collection<Entity<?>> getSubEntities()
    {
        // The superclass may return null, in which case a new list is used. Otherwise the
        // attributes are appended to the collection it returned.
        Collection<Entity<?>> children = super.getSubEntities();
        if (children == null)
        {
            children = new LinkedList<>();
        }
        if (attributes != null)
        {
            children.addAll(attributes.asCollection());
        }
        return children;
    }

    @Override
    protected String getBlockName()
    {
        // Gives "SEQEND" only for an insert with attributes, and null otherwise.
        return attributes != null ? "SEQEND" : null;
    }

    @Override
    public int getEntityCount()
    {
        // Raw product, not clamped: 3 columns by 2 rows gives 6.
        return cols * rows;
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType()
    {
        return EntityContextVisitor.INSERT;
    }

    @Override
    public String getDxfName()
    {
        return "INSERT";
    }

    public SpatialFilter getSpatialFilter()
    {
        // Walks extension dictionary, then ACAD_FILTER, then SPATIAL; a missing level at any step
        // yields null.
        Dictionary extDictionary = getExtensionDictionary();
        if (extDictionary != null)
        {
            Dictionary acadFilter = extDictionary.getEntryObject("ACAD_FILTER", Dictionary.class);
            if (acadFilter != null)
            {
                return acadFilter.getEntryObject("SPATIAL", SpatialFilter.class);
            }
        }
        return null;
    }

    @Override
    public Category getCategory()
    {
        return Category.Substantial;
    }

    public ContextMap<Scale, BlockRefContextData> getAnnotativeContexts()
    {
        return getScaleContexts(BlockRefContextData.class);
    }

    public Countable<Entity.ScaledValue<BlockInsert, RectangularArray>> decomposeAnnotative()
    {
        // Yields null unless a current scale exists and the entity is annotative.
        final Scale currentScale = getCurrentScale();
        if (currentScale != null && isAnnotative())
        {
            final ContextMap<Scale, BlockRefContextData> map = getAnnotativeContexts();
            final List<Entity.ScaledValue<BlockInsert, RectangularArray>> rval;
            // When always visible, a view for the current scale comes first, so capacity is map
            // size plus one. Every map entry is still appended afterwards, so the current scale
            // appears twice. The assert is checked only when assertions are enabled.
            if (isAlwaysVisible())
            {
                // Add the current one first
                rval = new ArrayList<>(map.size() + 1);
                final BlockRefContextData context = map.get(currentScale);
                assert context != null;
                rval.add(new Entity.ScaledValue<>(this, new AnnotativeView(this, context)));
            }
            else
            {
                // Filling later
                rval = new ArrayList<>(map.size());
            }

            // Each entry becomes a value carrying its own scale, the current scale, an undefined
            // point and a view over that entry's context.
            Lists.addMapped(rval, map.entries(), entry ->
            {
                AnnotativeView av = new AnnotativeView<>(this, entry.getValue());
                return new Entity.ScaledValue<>(this, entry.getKey(), currentScale, Point3.UNDEFINED, av);
            });
            return Countable.fromCollection(rval);
        }
        return null;
    }

    /**
     * Takes insert point, rotation and scale from one per-scale insert context, and delegates grid
     * layout and the plane transform to the owner.
     */
    static class AnnotativeView<T extends Entity<T> & RectangularArray> implements RectangularArray
    {
        private final T owner;
        private final InsertContext context;

        AnnotativeView(T owner, BlockRefContextData context)
        {
            this.owner = owner;
            // The context data must hold a ContextHolder whose delegate is an InsertContext; any
            // other shape throws ClassCastException.
            this.context = (InsertContext) ((ContextHolder) context.getContext()).getDelegate();
        }

        @Override
        public Point3 getInsertPoint()
        {
            return context.getInsertPos();
        }

        @Override
        public Angle getRotation()
        {
            return context.getRotation();
        }

        @Override
        public Transform getBaseOffset()
        {
            return Transform.scale(context.getScaleX(), context.getScaleY(), context.getScaleZ());
        }

        @Override
        public Transform getTransform()
        {
            return owner.getTransform();
        }

        @Override
        public int getColumnCount()
        {
            return owner.getColumnCount();
        }

        @Override
        public double getColumnSpacing()
        {
            return owner.getColumnSpacing();
        }

        @Override
        public int getRowCount()
        {
            return owner.getRowCount();
        }

        @Override
        public double getRowSpacing()
        {
            return owner.getRowSpacing();
        }
    }

    public Countable<Entity.ScaledValue<BlockInsert, Entity<?>>> decomposeAnnotativeByLayer()
    {
        // Only a dirty insert is decomposed; a clean one yields null.
        if (!isDirty())
        {
            return null;
        }

        final AnnotativeState decomposition = AnnotativeState.fromContext(this);
        if (decomposition == null)
        {
            return null;
        }

        // When forced, the first child also produces an extra leading entry, which is why capacity
        // adds one.
        final boolean forced = decomposition.getPositionFlag();
        // Create a contextualized block by putting all children in a scaled wrapper
        BlockBegin block = getBlock();
        if (block != null)
        {
            EntityCollection<?> ec = block.getEntityContainer();
            final Collection<Entity.ScaledValue<BlockInsert, Entity<?>>> contextualized = new ArrayList<>(ec.size() + (forced ? 1 : 0));

            Scale scale = null;
            for (Entity<?> e : ec)
            {
                final DbRecord layer = e.getLayer();
                final DbRecord.LayerLink link = layer.getLayerLink();
                // One child whose layer lacks a link discards the whole result and returns null.
                if (link == null)
                {
                    Debug.debug("Annotative decomposition failed because layer \"%0 \" has no scaling information!", e.getLayer());
                    return null;
                }

                final Viewport viewport = link.getTarget();
                if (forced && contextualized.isEmpty())
                {
                    final Entity.ScaledValue<BlockInsert, Entity<?>> endAnnotation = new Entity.ScaledValue<>(this, link.getLayer(), viewport, e);
                    contextualized.add(endAnnotation);
                }
                // The scale comes from the first child's link owner and is reused for every later
                // child.
                if (scale == null)
                {
                    scale = link.getOwner();
                }
                final Entity.ScaledValue<BlockInsert, Entity<?>> sv = new Entity.ScaledValue<>(this, link.getLayer(), link.getOwner(), viewport, scale, Point3.UNDEFINED, e);
                contextualized.add(sv);
            }
            return Countable.fromCollection(contextualized);
        }
        // Reached only when the block does not resolve.
        Debug.debug("Annotative decomposition w/o block!");
        return null;
    }

    @Override
    public void markDirty()
    {
        super.markDirty();
    }
}
