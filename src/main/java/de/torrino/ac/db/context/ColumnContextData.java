package de.torrino.ac.db.context;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.Scale;
import de.torrino.cad.Drawing;

import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;

/**
 * Text context data which may carry MTEXT column data.
 */
public class ColumnContextData extends TextContext<ColumnContextData> {
    /**
     * Null means no column data, which write emits as group 290 false.
     */
    private ContextHolder<MTextContextData> columns;

    /**
     * Constructs an empty text context data object.
     */
    public ColumnContextData() {
        // intended to be empty
    }

    /**
     * Constructs a copy of a column context data object.
     *
     * @param source  the source to copy
     * @param session the session
     */
    ColumnContextData(ColumnContextData source, DatabaseSession session) {
        // The superclass copies the text context only; the column holder is copied separately with
        // the session.
        super(source);
        if (source.columns != null) {
            columns = source.columns.copyFor(session);
        }
    }

    @Override
    public void writeProperties(CopyTarget.CopyVisitor visitor) {
        // nothing to do
    }

    @Override
    public ColumnContextData copyFor(DatabaseSession session) {
        return new ColumnContextData(this, session);
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        //noinspection SwitchStatementWithoutDefaultBranch
        switch (code) {
            case 290: // column data present
                if (value != 0) {
                    // A nonzero flag creates an empty holder tagged with the parse context's
                    // annotation scale, to be filled by the groups that follow. A zero flag leaves
                    // any existing holder unchanged.
                    columns = new ContextHolder<>(context.getAnnotScale(), new MTextContextData());
                }
                return true;
        }
        return super.readShort(code, value, context);
    }

    @Override
    public boolean readObject(ParseContext context) {
        if (columns != null) {
            // The nested column data is finished before this object.
            columns.readObject(context);
        }
        return super.readObject(context);
    }

    /**
     * Gets the columns.
     *
     * @return the columns
     */
    public ContextHolder<MTextContextData> getColumns() {
        return columns;
    }

    /**
     * Creates an empty holder for the embedded MTEXT column data of the drawing and keeps it as
     * this object's columns, so that an embedded object reader can fill it.
     *
     * @param drawing the drawing
     * @return the new holder
     */
    public ContextHolder<MTextContextData> createEmbeddedHolder(Drawing drawing) {
        columns = new ContextHolder<>(drawing, new MTextContextData());
        return columns;
    }

    /**
     * Sets the column content.
     *
     * @param columns the columns to set
     */
    public void setColumns(ContextHolder<MTextContextData> columns) {
        this.columns = columns;
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        super.collectChildren(listener);
        if (columns != null) {
            columns.collectChildren(listener);
        }
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        super.writeTo(writer);
        // Group 290 is always written, so a reader knows whether embedded column data follows.
        if (columns == null) {
            writer.write(290, false);
        } else {
            writer.write(290, true);
            // The embedded marker must come before the nested holder's groups.
            writer.writeString(101, AbstractDbObject.embeddedMarker);
            columns.writeTo(writer);
        }
    }

    @Override
    public void collectProperties(Consumer<Property> collector) {
        super.collectProperties(collector);
        if (columns != null) {
            columns.collectProperties(collector);
        }
    }

    public ContextHolder<MTextContextData> ensureColumns(Scale scale) {
        // An existing holder is kept and only its scale is updated.
        if (columns == null) {
            columns = new ContextHolder<>(scale, new MTextContextData());
        } else {
            columns.setAnnotScale(scale);
        }
        return columns;
    }
}
