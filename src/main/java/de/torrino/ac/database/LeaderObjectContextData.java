/*
 * Database object for leader context data: its state lives in a ContextHolder that wraps a new
 * LeaderContextData for the owning drawing, and createEmpty builds a fresh instance the same way.
 * Parsing goes to the base class, except that one marker string first prepares the reader stacks.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.LeaderContextData;
import unnamed.ParseContext;
import unnamed.ReaderStacks;

/**
 * DBObject object for leader object context data.
 */
public class LeaderObjectContextData extends DbObjectBase<LeaderObjectContextData, LeaderContextData> {

    /**
     * Create a new, empty {@code LeaderObjectContextData}.
     *
     * @param drawing The owning drawing.
     */
    public LeaderObjectContextData(Drawing drawing) {
        super(drawing, new ContextHolder<>(drawing, new LeaderContextData()));
    }

    @Override
    protected LeaderObjectContextData createEmpty(Drawing drawing) {
        return new LeaderObjectContextData(drawing);
    }

    @Override
    public void accept(DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getTypeName() {
        return "ACDB_LEADEROBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbLeaderObjectContextData";
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        // A code 100 naming the annotation-scale base class initialises the reader stacks first;
        // the value still goes on to the base class, whose result is returned.
        if (code == 100 && "AcDbAnnotScaleObjectContextData".equals(value)) {
            ReaderStacks.init(context);
        }
        return super.readString(code, value, context);
    }
}
