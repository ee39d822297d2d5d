/*
 * Parses a multileader object context record by handing group codes to a stack of readers kept in
 * the ParseContext. Each typed read method asks ReaderStacks for the current reader first and
 * gives the value to it if there is one. Only when there is no reader does this object handle the
 * value or pass it to DbObjectBase. A group 100 marker initialises the stack, and group 340 pushes
 * the holder's data, so later values go to that context while it stays on top.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.MLeaderContext;

import unnamed.ParseContext;
import unnamed.ReaderHandler;
import unnamed.ReaderStacks;

public class MLeaderObjectContext extends DbObjectBase<MLeaderObjectContext, MLeaderContext> {

    public MLeaderObjectContext(final Drawing drawing) {
        // Each instance gets its own MLeaderContext in a ContextHolder; readString pushes that
        // holder's data as the reader at group 340.
        super(drawing, new ContextHolder<>(drawing, new MLeaderContext(drawing)));
    }

    @Override
    protected MLeaderObjectContext createEmpty(final Drawing drawing) {
        return new MLeaderObjectContext(drawing);
    }

    @Override
    public void accept(final DbVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getClassName() {
        return "ACDB_MLEADEROBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getObjectName() {
        return "AcDbMLeaderObjectContextData";
    }


    @Override
    public boolean readString(final short pGroupCode, final String pValue, final ParseContext pContext) {
        // While a reader is on the stack, it receives every value, including later 100 and 340
        // codes, so the checks below are skipped.
        final ReaderHandler topHandler = ReaderStacks.currentReader(pContext);
        if (topHandler != null) {
            return topHandler.readString(pGroupCode, pValue, pContext);
        }
        if (pGroupCode == 100) {
            // Only this marker string initialises the stack; the value still reaches the base
            // class below either way.
            if ("AcDbAnnotScaleObjectContextData".equals(pValue)) {
                ReaderStacks.init(pContext);
            }
        }
        if (pGroupCode == 340) {
            // from here on the context data reads the following group codes
            ReaderStacks.pushReader(pContext, (ReaderHandler) getHolder().getData());
        }
        // The group 340 value itself also ends up here in the base class; only the values after it
        // reach the pushed reader.
        return super.readString(pGroupCode, pValue, pContext);
    }

    @Override
    public boolean readShort(final short pGroupCode, final short pValue, final ParseContext pContext) {
        // This uses the same routing as readString but without the marker checks: the top reader
        // takes the value, otherwise the base class does.
        final ReaderHandler topHandler = ReaderStacks.currentReader(pContext);
        if (topHandler != null) {
            return topHandler.readShort(pGroupCode, pValue, pContext);
        }
        return super.readShort(pGroupCode, pValue, pContext);
    }


    @Override
    public boolean readDouble(final short pGroupCode, final double pValue, final ParseContext pContext) {
        final ReaderHandler topHandler = ReaderStacks.currentReader(pContext);
        if (topHandler != null) {
            return topHandler.readDouble(pGroupCode, pValue, pContext);
        }
        return super.readDouble(pGroupCode, pValue, pContext);
    }

    @Override
    public boolean readInt(final short pGroupCode, final int pValue, final ParseContext pContext) {
        final ReaderHandler topHandler = ReaderStacks.currentReader(pContext);
        if (topHandler != null) {
            return topHandler.readInt(pGroupCode, pValue, pContext);
        }
        return super.readInt(pGroupCode, pValue, pContext);

    }

    @Override
    public boolean readLong(final short pGroupCode, final long pValue, final ParseContext pContext) {
        final ReaderHandler topHandler = ReaderStacks.currentReader(pContext);
        if (topHandler != null) {
            return topHandler.readLong(pGroupCode, pValue, pContext);
        }
        return super.readLong(pGroupCode, pValue, pContext);

    }

    @Override
    public boolean readBytes(final short pGroupCode, final byte[] pValues, final ParseContext pContext) {
        // Byte values follow the same routing, so a pushed context also receives binary groups.
        final ReaderHandler topHandler = ReaderStacks.currentReader(pContext);
        if (topHandler != null) {
            return topHandler.readBytes(pGroupCode, pValues, pContext);
        }
        return super.readBytes(pGroupCode, pValues, pContext);
    }
}
