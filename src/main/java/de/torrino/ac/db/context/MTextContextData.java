/*
 * Holds the layout of a multiline text for one annotation scale: attachment point, flow direction,
 * insertion point, reference rectangle and text sizes, plus an optional column layout. A reader
 * calls readShort and readDouble once per group code and then readObject to finish. Codes this
 * class does not match go to the nested ColumnInfo, which exists only after a non-zero code 71.
 * writeTo emits the same codes, writing either the full column block or a single code 71.
 * ColumnInfo gathers repeated code 46 heights into a NaN-padded array that readObject trims, and
 * its setters fire change events only once a listener has been added.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.MTextEntity;
import de.torrino.ac.database.MTextEntity.Attachment;
import de.torrino.ac.database.MTextEntity.ColumnType;
import de.torrino.ac.database.PropertyCollector;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.function.Consumer;

import unnamed.EmptyArrays;
import unnamed.DoubleUtil;
import unnamed.Point3;
import unnamed.PreparationListener;
import unnamed.ParseContext;
import unnamed.ReaderNode;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

/**
 * The contextual data for an MTEXT object.
 */
public class MTextContextData implements ContextHolder.AnnotScaleAware<MTextContextData> {
    /**
     * Attachment point, read from code 70 and written back through getCode(); defaults to TopLeft.
     */
    private Attachment attachment;
    /**
     * Text flow direction.
     */
    private Vector3D xAxisDir;
    /**
     * Insertion point.
     */
    private Point3 insertPoint;
    /**
     * Reference rectangle width and height, codes 40 and 41; both stay 0.0 until read or set.
     */
    private double refWidth;
    private double refHeight;
    /**
     * Horizontal and vertical text size, codes 42 and 43; both stay 0.0 until read or set.
     */
    private double horSize;
    private double verSize;

    /**
     * parsed column info object ... if the object has it
     */
    private ColumnInfo columnInfo;

    /**
     * Creates new, empty MText contextual data.
     */
    public MTextContextData() {
        // Only these three fields get defaults here; the sizes stay 0.0 and columnInfo stays null,
        // so a fresh object writes code 71 with the no-columns value.
        attachment = Attachment.TopLeft;
        xAxisDir = Vector3D.X_AXIS;
        insertPoint = Point3.ORIGIN;
    }

    /**
     * Create contextual data from an entity values.
     *
     * @param sourceEntity the entity be copied
     */
    public MTextContextData(MTextEntity sourceEntity) {
        // Fills the same fields as copyFrom, which leaves columnInfo null, so an object built from
        // an entity starts without columns.
        copyFrom(sourceEntity);
    }

    /**
     * Creates a copy of an MText contextual data object.
     *
     * @param source the source
     */
    MTextContextData(MTextContextData source) {
        // The attachment is shared as is, while the point and vector are copied below so the two
        // objects hold separate instances.
        attachment = source.attachment;
        insertPoint = source.insertPoint.mutableCopy();
        xAxisDir = source.xAxisDir.copy();
        refWidth = source.refWidth;
        refHeight = source.refHeight;
        horSize = source.horSize;
        verSize = source.verSize;
        // Builds a new ColumnInfo through its copy constructor, which clones the heights array, so
        // editing the copy's columns leaves the source untouched.
        if (source.columnInfo != null) {
            columnInfo = new ColumnInfo(source.columnInfo);
        }
    }

    /**
     * The session is ignored because this data refers to no other database objects, which is also
     * why writeProperties registers nothing.
     */
    @Override
    public MTextContextData copyFor(DatabaseSession session) {
        return new MTextContextData(this);
    }

    @Override
    public void writeProperties(CopyTarget.CopyVisitor visitor) {
        // no dependencies
    }

    /**
     * Copy the contextual data from an entity.
     *
     * @param sourceEntity the entity be copied
     */
    public final void copyFrom(MTextEntity sourceEntity) {
        // Declared final because a constructor calls it, so a subclass cannot override it and run
        // before its own fields are set. It takes copies of the direction and point, and it leaves
        // any existing columnInfo as it was.
        attachment = sourceEntity.getAttachment();
        xAxisDir = sourceEntity.getXAxisDirection().copy();
        insertPoint = sourceEntity.getInsertionPoint().mutableCopy();
        refWidth = sourceEntity.getReferenceRectangleWidth();
        refHeight = sourceEntity.getReferenceRectangleHeight();
        horSize = sourceEntity.getHorizontalTextSize();
        verSize = sourceEntity.getVerticalTextSize();
    }

    @Override
    @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
    public boolean readShort(short code, short value, ParseContext context) {
        switch (code) {
            case 70: // attachment point
                // The current attachment is passed as the second argument to fromCode.
                attachment = Attachment.fromCode(value, attachment);
                return true;
            // Code 71 has to come before the other column codes: until it arrives columnInfo is
            // null, and those codes fall through to return false.
            case 71: // column type, 0 means no columns
                if (value == 0) {
                    // A zero drops any column info read earlier; any other value replaces it with
                    // a fresh ColumnInfo, so a repeated 71 discards column values already read.
                    columnInfo = null;
                } else {
                    // The code is mapped to a ColumnType with StaticColumns as the second
                    // argument.
                    columnInfo = new ColumnInfo(ColumnType.fromCode(value, ColumnType.StaticColumns));
                }
                return true;
        }
        // Any short code not matched above goes to the column info; with none, false tells the
        // caller the code was not consumed.
        if (columnInfo != null) {
            return columnInfo.readShort(code, value, context);
        }
        return false;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        switch (code) {
            case 10: // MText flow direction
            case 20:
            case 30:
                // Each of the codes 10, 20 and 30 sets one coordinate through
                // AxisScaling.withCoordinate, so the vector is complete only after all three have
                // been read.
                xAxisDir = AxisScaling.withCoordinate(xAxisDir, code, value);
                return true;
            case 11: // insertion point
            case 21:
            case 31:
                // The insertion point uses the 11/21/31 triple in the same way, one coordinate per
                // code.
                insertPoint = AxisScaling.withCoordinate(insertPoint, code, value);
                return true;
            case 40: // reference rectangle width
                refWidth = value;
                return true;
            case 41: // reference rectangle height
                refHeight = value;
                return true;
            case 42: // horizontal text size
                horSize = value;
                return true;
            case 43: // vertical text size
                verSize = value;
                return true;
        }
        // Double codes such as 44, 45 and 46 belong to the column info and reach it only when it
        // exists.
        if (columnInfo != null) {
            return columnInfo.readDouble(code, value, context);
        }
        return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
        // the column info, if any, finishes its own data
        if (columnInfo != null) {
            // Lets the column info trim unused height slots and passes on its result; without
            // columns, reading always ends with true.
            return columnInfo.readObject(context);
        }
        return true;
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        if (columnInfo != null) {
            columnInfo.collectChildren(listener);
        }
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        // Emits the fields with the same group codes that readShort and readDouble accept, so the
        // output can be read back into an equal object.
        writer.write(70, attachment.getCode());
        writer.write(10, xAxisDir);
        writer.write(11, insertPoint);
        writer.write(40, refWidth);
        writer.write(41, refHeight);
        writer.write(42, horSize);
        writer.write(43, verSize);
        // Column data starts with its own code 71, so this branch and the else branch both write
        // exactly one code 71.
        if (columnInfo != null) {
            columnInfo.writeTo(writer);
        } else {
            // Without columns only the column type is written, using the ordinal of NoColumns.
            writer.write(71, ColumnType.NoColumns.ordinal());
        }
    }

    @Override
    public void collectProperties(Consumer<Property> collector) {
        // Each property carries the group codes it came from; the attachment is shown by its
        // display name, not by its numeric code.
        collector.accept(PropertyFactory.createCoded("infMTEXTattach", attachment.getDisplayName(), new int[]{70}));
        collector.accept(PropertyFactory.createCoded("infMTEXTxAxisDir", xAxisDir, new int[]{10, 20, 30}));
        collector.accept(PropertyFactory.createCoded("infMTEXTinsertPoint", insertPoint, new int[]{11, 21, 31}));
        collector.accept(PropertyFactory.createCoded("infMTEXTrefWidth", refWidth, new int[]{40}));
        collector.accept(PropertyFactory.createCoded("infMTEXTrefHeight", refHeight, new int[]{41}));
        collector.accept(PropertyFactory.createCoded("infMTEXThorSize", horSize, new int[]{42}));
        collector.accept(PropertyFactory.createCoded("infMTEXTverSize", verSize, new int[]{43}));
        // Column properties are appended after the text fields and only when columns exist.
        if (columnInfo != null) {
            columnInfo.collectProperties(collector);
        }
    }

    /**
     * Returns the existing column info unchanged if there is one; the type argument is used only
     * when a new one is created.
     */
    public ColumnInfo ensureColumnInfo(ColumnType type) {
        if (columnInfo == null) {
            columnInfo = new ColumnInfo(type);
        }
        return columnInfo;
    }

    /**
     * Gets the attachment.
     *
     * @return the attachment
     */
    public Attachment getAttachment() {
        return attachment;
    }

    /**
     * Sets the attachment.
     *
     * @param attachment the attachment to set
     */
    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    /**
     * Gets the X axis direction.
     *
     * @return the X axis direction
     */
    public Vector3D getXAxisDir() {
        return xAxisDir;
    }

    /**
     * Sets the X axis direction (orientation).
     *
     * @param xAxisDir the X axis direction
     */
    public void setXAxisDir(Vector3D xAxisDir) {
        this.xAxisDir = xAxisDir.copy();
    }

    /**
     * Gets the insertion point.
     *
     * @return the insertion point
     */
    public Point3 getInsertPoint() {
        return insertPoint;
    }

    /**
     * Sets the insertion point.
     *
     * @param insertPoint the insertion point to set
     */
    public void setInsertPoint(Point3 insertPoint) {
        this.insertPoint = insertPoint.mutableCopy();
    }

    /**
     * Gets the width of the reference rectangle.
     *
     * @return the width of the reference rectangle
     */
    public double getRefWidth() {
        return refWidth;
    }

    /**
     * Sets the width of the reference rectangle.
     *
     * @param refWidth the width of the reference rectangle to set
     */
    public void setRefWidth(double refWidth) {
        this.refWidth = refWidth;
    }

    /**
     * Gets the height of the reference rectangle.
     *
     * @return the height of the reference rectangle
     */
    public double getRefHeight() {
        return refHeight;
    }

    /**
     * Sets the height of the reference rectangle.
     *
     * @param refHeight the height of the reference rectangle to set
     */
    public void setRefHeight(double refHeight) {
        this.refHeight = refHeight;
    }

    /**
     * Gets the horizontal text size.
     *
     * @return the horizontal text size
     */
    public double getHorSize() {
        return horSize;
    }

    /**
     * Sets the horizontal text size.
     *
     * @param horSize the horizontal text size to set
     */
    public void setHorSize(double horSize) {
        this.horSize = horSize;
    }

    /**
     * Gets the vertical text size.
     *
     * @return the vertical text size
     */
    public double getVerSize() {
        return verSize;
    }

    /**
     * Sets the vertical text size.
     *
     * @param verSize the vertical text size to set
     */
    public void setVerSize(double verSize) {
        this.verSize = verSize;
    }

    /**
     * Gets the column info.
     *
     * @return the column info, or {@code null} if there is none
     */
    public ColumnInfo getColumnInfo() {
        return columnInfo;
    }

    /**
     * Column layout info.
     */
    public static class ColumnInfo implements PropertyCollector, ReaderNode {
        /**
         * Tag marking the beginning of column info data.
         */
        public static final Tag BEGIN_TAG = new StringValue((short) 1000, "ACAD_MTEXT_COLUMN_INFO_BEGIN");
        /**
         * Tag marking the end of column info data.
         */
        public static final Tag END_TAG = new StringValue((short) 1000, "ACAD_MTEXT_COLUMN_INFO_END");

        /**
         * Created lazily by addPropertyChangeListener and not serialized because it is transient.
         * While it is null, the setters just assign and fire nothing.
         */
        private transient PropertyChangeSupport changeSupport;

        /**
         * @see MTextEntity.ColumnType
         */
        private ColumnType columnType;

        /**
         * Number of columns from code 72; it also sets the first size of the heights array when
         * the first code 46 arrives.
         */
        private int columnCount;

        /**
         * Flags from codes 73 and 74; any non-zero short reads as true.
         */
        private boolean flowReversed;

        private boolean autoHeight;

        /**
         * Column width and gutter, codes 44 and 45.
         */
        private double columnWidth;
        private double gutter;

        /**
         * The column heights. While reading, unused entries are NaN.
         */
        private double[] heights;

        /**
         * Creates a new column info.
         *
         * @param columnType the column type
         */
        public ColumnInfo(ColumnType columnType) {
            this.columnType = columnType;
        }

        /**
         * Creates a copy of another column info.
         *
         * @param source another column info
         */
        public ColumnInfo(ColumnInfo source) {
            columnType = source.columnType;
            columnCount = source.columnCount;
            flowReversed = source.flowReversed;
            autoHeight = source.autoHeight;
            columnWidth = source.columnWidth;
            gutter = source.gutter;
            if (source.heights != null) {
                heights = source.heights.clone();
            }
        }

        /**
         * Synchronized so that two threads adding listeners at once cannot create two support
         * objects; the setters are not synchronized.
         */
        public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
            if (changeSupport == null) {
                changeSupport = new PropertyChangeSupport(this);
            }
            changeSupport.addPropertyChangeListener(listener);
        }

        public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
            if (changeSupport != null) {
                changeSupport.removePropertyChangeListener(listener);
            }
        }

        @Override
        public boolean readDouble(short code, double value, ParseContext context) {
            // Handles only codes 44, 45 and 46; every other code returns false so the caller can
            // try elsewhere.
            switch (code) {
                case 44:
                    columnWidth = value;
                    break;
                case 45:
                    gutter = value;
                    break;
                case 46:
                    // The first height allocates columnCount slots filled with NaN, so code 72
                    // should come before any 46; with a count of 0 the array starts empty and
                    // grows one slot per height.
                    if (heights == null) {
                        heights = new double[columnCount];
                        Arrays.fill(heights, Double.NaN);
                    }
                    // Each height goes into the first NaN slot. Example: with columnCount 3 the
                    // array is [NaN,NaN,NaN]; heights 5.0 and 6.0 make it [5.0,6.0,NaN]. A fourth
                    // height after three finds no NaN, index equals the length, and the array is
                    // extended by one.
                    int index = firstNaNIndex(heights);
                    if (index == heights.length) {
                        heights = Arrays.copyOf(heights, heights.length + 1);
                    }
                    heights[index] = value;
                    break;
                default:
                    return false;
            }
            return true;
        }

        /**
         * Returns the index of the first NaN, or heights.length when there is none; an empty array
         * gives 0.
         */
        private int firstNaNIndex(double[] heights) {
            int index = 0;
            for (; index < heights.length; index++) {
                if (Double.isNaN(heights[index])) {
                    break;
                }
                // else continue ... index is already set
            }
            return index;
        }

        @Override
        @SuppressWarnings("SwitchStatementWithoutDefaultBranch")
        public boolean readShort(short code, short value, ParseContext context) {
            switch (code) {
                case 71:
                    // On the path through MTextContextData.readShort, code 71 is caught there
                    // before delegation, so this case is reached when this node is read directly.
                    columnType = ColumnType.fromCode(value, ColumnType.StaticColumns);
                    break;
                case 72:
                    // Read as unsigned, which matches the range [0, 65536) that setColumnCount
                    // enforces.
                    columnCount = DoubleUtil.toUnsigned(value);
                    break;
                case 73:
                    flowReversed = value != 0;
                    break;
                case 74:
                    autoHeight = value != 0;
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public boolean readInt(short code, int value, ParseContext context) {
            // The column block carries no int, long, string or byte codes, so each of these
            // reports that the code was not consumed.
            return false;
        }

        @Override
        public boolean readLong(short code, long value, ParseContext context) {
            return false;
        }

        @Override
        public boolean readString(short code, String value, ParseContext context) {
            return false;
        }

        @Override
        public boolean readBytes(short code, byte[] value, ParseContext context) {
            return false;
        }

        @Override
        public boolean readObject(ParseContext context) {
            // Finishes reading by cutting the array at the first NaN. Example: [5.0,6.0,NaN]
            // becomes [5.0,6.0]; with no NaN left, the array is kept as it is.
            if (heights != null) {
                // correct the array by removing trailing NaN values - if any
                int index = firstNaNIndex(heights);
                if (index < heights.length) {
                    heights = Arrays.copyOf(heights, index);
                }
            }
            return true;
        }

        @Override
        public void collectChildren(PreparationListener listener) {
            // Nothing to prepare here
        }

        @Override
        public void writeTo(TrackingWriter writer) {
            // The column type is written as its ordinal, followed by count, width, gutter, the two
            // flags and then one code 46 per stored height.
            writer.write(71, columnType.ordinal());
            writer.write(72, columnCount);
            writer.write(44, columnWidth);
            writer.write(45, gutter);
            writer.write(73, flowReversed);
            writer.write(74, autoHeight);
            // Nothing is written for heights when none were read or set; an empty array also
            // writes nothing.
            if (heights != null) {
                for (double height : heights) {
                    writer.write(46, height);
                }
            }
        }

        public ColumnType getColumnType() {
            return columnType;
        }

        public int getColumnCount() {
            return columnCount;
        }

        public void setColumnCount(int columnCount) {
            // The count must fit in an unsigned 16-bit value; 65536 or a negative value throws
            // before any state changes.
            if (columnCount < 0 || columnCount >= 0x1_0000) {
                throw new IllegalArgumentException("Column count out of range [0,2^16[");
            }
            // Without listeners the value is assigned directly; with listeners an event fires only
            // when the value really changes, carrying the old and new counts.
            if (changeSupport == null) {
                this.columnCount = columnCount;
            } else if (columnCount != this.columnCount) {
                int old = this.columnCount;
                this.columnCount = columnCount;
                changeSupport.firePropertyChange("AC.MTEXT.COLUMN.count", old, columnCount);
            }
        }

        public boolean isFlowReversed() {
            return flowReversed;
        }

        public void setFlowReversed(boolean flowReversed) {
            if (changeSupport == null) {
                this.flowReversed = flowReversed;
            } else if (flowReversed != this.flowReversed) {
                this.flowReversed = flowReversed;
                // Only a real change gets here, so the old value is simply the negation of the new
                // one.
                changeSupport.firePropertyChange("AC.MTEXT.COLUMN.flowReversed", !flowReversed, flowReversed);
            }
        }

        public boolean isAutoHeight() {
            return autoHeight;
        }

        public void setAutoHeight(boolean autoHeight) {
            if (changeSupport == null) {
                this.autoHeight = autoHeight;
            } else if (autoHeight != this.autoHeight) {
                this.autoHeight = autoHeight;
                // Same pattern as flowReversed: the old value is the negation of the new one.
                changeSupport.firePropertyChange("AC.MTEXT.COLUMN.autoHeight", !autoHeight, autoHeight);
            }
        }

        public double getColumnWidth() {
            return columnWidth;
        }

        public void setColumnWidth(double columnWidth) {
            if (changeSupport == null) {
                this.columnWidth = columnWidth;
            } else if (columnWidth != this.columnWidth) {
                double old = this.columnWidth;
                this.columnWidth = columnWidth;
                changeSupport.firePropertyChange("AC.MTEXT.COLUMN.width", old, columnWidth);
            }
        }

        public double getGutter() {
            return gutter;
        }

        public void setGutter(double gutter) {
            if (changeSupport == null) {
                this.gutter = gutter;
            } else if (gutter != this.gutter) {
                double old = this.gutter;
                this.gutter = gutter;
                changeSupport.firePropertyChange("AC.MTEXT.COLUMN.gutter", old, gutter);
            }
        }

        public double[] getHeights() {
            // Returns a clone, or a shared empty array when none is stored, so callers cannot
            // change the internal array through the result.
            return heights == null ? EmptyArrays.EMPTY_DOUBLES : heights.clone();
        }

        public void setHeights(double... heights) {
            if (changeSupport == null) {
                // Stores a clone so the caller's array stays independent; a null argument throws
                // NullPointerException on clone.
                this.heights = heights.clone();
            } else {
                // Old and new values are fresh clones, and arrays only compare by identity in
                // equals, so PropertyChangeSupport fires even when the contents are the same.
                double[] oldValue = getHeights();
                this.heights = heights.clone();
                changeSupport.firePropertyChange("AC.MTEXT.COLUMN.heights", oldValue, getHeights());
            }
        }

        @Override
        public void collectProperties(Consumer<Property> collector) {
            // Lists the column fields with their group codes, then one height entry per stored
            // height, in stored order.
            collector.accept(PropertyFactory.createCoded("infMTEXTcolType", columnType.getDisplayName(), new int[]{71}));
            collector.accept(PropertyFactory.createCoded("infMTEXTcolCount", columnCount, new int[]{72}));
            collector.accept(PropertyFactory.createBooleanCoded("infMTEXTcolFlowReversed", flowReversed, 73));
            collector.accept(PropertyFactory.createBooleanCoded("infMTEXTcolAutoHeight", autoHeight, 74));
            collector.accept(PropertyFactory.createCoded("infMTEXTcolWidth", columnWidth, new int[]{44}));
            collector.accept(PropertyFactory.createCoded("infMTEXTcolGutter", gutter, new int[]{45}));
            if (heights != null) {
                for (double height : heights) {
                    collector.accept(PropertyFactory.createCoded("infMTEXTcolHeight", height, new int[]{46}));
                }
            }
        }
    }
}
