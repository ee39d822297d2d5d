/*
 * Turns the byte code of one SHX shape into a Java2D path. interpret walks the bytes: values 0 to
 * 15 index the commands table, whose entries read their arguments and return how many bytes they
 * used, and larger values are single vector moves. All drawing state lives in a ShxInterpreter
 * created per build. getPathOrigin runs one interpreter per orientation and caches the path with
 * its end point, which command 7, toGlyph and buildGlyph use as the advance when embedding the
 * shape or wrapping it as a glyph or CAD block.
 */
package unnamed;

import de.torrino.ac.database.AciColor;
import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.database.LwPolyline;
import de.torrino.ac.database.DbRecord;
import de.torrino.ac.fonts.Glyph;
import de.torrino.ac.fonts.CharGlyph;
import de.torrino.util.debug.Debug;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import static unnamed.ByteUtil.unsignedByte;

/**
 * A SHX shape.
 */
public class ShxShape {

    /**
     * Indexed by opcode; slot 0 is null so interpret stops at a zero byte, and the length 16 is
     * the boundary above which a byte is a vector. Every execute returns the command's full length
     * even when skipped, keeping the next opcode aligned.
     */
    private static final ShxCommand[] commands;
    static {
        commands = new ShxCommand[]{
                null,
                new ShxCommand(1, "Pen Down") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        // shouldExecute consumes a pending skip set by command 14; only the state
                        // change is suppressed, the returned length is unaffected.
                        if (engine.shouldExecute()) {
                            engine.setPenDown(true);
                        }
                        return 1;
                    }
                },
                new ShxCommand(2, "Pen Up") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        if (engine.shouldExecute()) {
                            engine.setPenDown(false);
                        }
                        return 1;
                    }
                },
                new ShxCommand(3, "Divide Scale +scale") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        // On a short buffer the command returns the remaining byte count, which
                        // moves pos to the end and stops interpret.
                        if (isTruncated(sc, pos, 2)) {
                            return sc.length - pos;
                        }
                        if (engine.shouldExecute()) {
                            // The argument is passed as a signed byte; divideScale reads it back
                            // as 0 to 255 and ignores 0.
                            engine.divideScale(sc[pos + 1]);
                        }
                        return 2;
                    }
                },
                new ShxCommand(4, "Multiply Scale +scale") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        if (isTruncated(sc, pos, 2)) {
                            return sc.length - pos;
                        }
                        if (engine.shouldExecute()) {
                            engine.multiplyScale(sc[pos + 1]);
                        }
                        return 2;
                    }
                },
                new ShxCommand(5, "Push Current Location") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        if (engine.shouldExecute()) {
                            engine.pushPosition();
                        }
                        return 1;
                    }
                },
                new ShxCommand(6, "Pop Current Location") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        if (engine.shouldExecute()) {
                            engine.popPosition();
                        }
                        return 1;
                    }
                },
                new ShxCommand(7, "Draw Sub Shape +nr / +0+nrLow+nrHigh+dx+dy+scaleX+scaleY") {
                    // Three layouts: unicode fonts take a 2-byte code (3 bytes in all); others
                    // take a 1-byte code (2 bytes) or, when that byte is 0, an extended form of 0,
                    // code high, code low, dx, dy, width, height (8 bytes).
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        GeneralPath shape = null;
                        Point2D.Double point = new Point2D.Double();
                        ShxFont bf = engine.getBigFont();
                        int next;
                        if (bf.getFormat() == ShxFont.unicodeV10) {
                            if (isTruncated(sc, pos, 3)) {
                                return sc.length - pos;
                            }
                            char code = (char)((unsignedByte(sc[pos + 1]) << 8) | (unsignedByte(sc[pos + 2])));
                            ShxShape subshape = bf.getGlyphByCode(Integer.valueOf(code));
                            if (subshape != null && engine.shouldExecute()) {
                                // The subshape runs on this same engine, sharing current point,
                                // scale, path and position stack, forced horizontal with the pen
                                // down; finally restores the orientation even if interpretation
                                // throws. The 1-byte branch below does the same.
                                boolean oldVertical = engine.isVertical();
                                engine.setVertical(false);
                                engine.setPenDown(true);
                                try {
                                    if (Debug.isTracing()) Debug.trace("====== <Subshape " + code + "> ======");
                                    engine.interpretSubshape(subshape);
                                    if (Debug.isTracing()) Debug.trace("====== </Subshape " + code + "> ======");
                                } finally {
                                    engine.setVertical(oldVertical);
                                }

                            }
                            next = 3;
                        } else {
                            if (isTruncated(sc, pos, 2)) {
                                return sc.length - pos;
                            }
                            if (sc[pos + 1] != 0) {
                                char code = (char)(unsignedByte(sc[pos + 1]));
                                ShxShape subshape = bf.getGlyphByCode(Integer.valueOf(code));
                                if (subshape == null) {
                                    // An undefined code is reported and skipped; the command still
                                    // consumes its 2 bytes.
                                    Debug.warn("Inserting shape %0 which is not defined!", Integer.valueOf(code));
                                } else {
                                    if (engine.shouldExecute()) {
                                        boolean oldVertical = engine.isVertical();
                                        engine.setVertical(false);
                                        engine.setPenDown(true);
                                        try {
                                            if (Debug.isTracing()) Debug.trace("====== <Subshape " + code + "> ======");
                                            engine.interpretSubshape(subshape);
                                            if (Debug.isTracing()) Debug.trace("====== </Subshape " + code + "> ======");
                                        } finally {
                                            engine.setVertical(oldVertical);
                                        }
                                    }
                                }
                                next = 2;
                            } else {
                                if (isTruncated(sc, pos, 8)) {
                                    return sc.length - pos;
                                }
                                char code = (char)((unsignedByte(sc[pos + 2]) << 8) | (unsignedByte(sc[pos + 3])));
                                ShxShape subshape = bf.getGlyphByCode(Integer.valueOf(code));
                                if (subshape != null) {
                                    // isInterpreting only sees shapes active on this engine, so
                                    // this catches a shape inserting itself or one of its callers.
                                    if (engine.isInterpreting(subshape)) {
                                        Debug.warn("SHX shape %0 tries to insert itself (SHX file %1)", subshape, subshape.getBigFont());
                                    } else {
                                        if (Debug.isTracing()) Debug.trace("====== <Subshape " + code + "> ======");
                                        // The extended form uses the subshape's cached horizontal
                                        // path from its own interpreter, not this engine; point
                                        // receives that path's end point.
                                        Shape subPath = subshape.getPathOrigin(false, point);
                                        if (Debug.isTracing()) Debug.trace("====== </Subshape " + code + "> ======");

                                        // Width and height bytes are divided by the font's width
                                        // and height; width byte 20 in a font of width 10 gives sx
                                        // 2.0.
                                        double sx = (double) unsignedByte(sc[pos + 6]) / bf.getWidth();
                                        double sy = (double) unsignedByte(sc[pos + 7]) / bf.getHeight();
                                        // dx and dy are signed bytes added after scaling, so they
                                        // are not multiplied by sx or sy.
                                        double tx = sc[pos + 4];
                                        double ty = sc[pos + 5];
                                        AffineTransform subTrans = new AffineTransform(sx, 0, 0, sy, tx, ty);
                                        PathIterator it = subPath.getPathIterator(subTrans);
                                        // The end point gets the same transform, so the advance
                                        // applied below matches the transformed path.
                                        subTrans.transform(point, point);

                                        GeneralPath shape2 = new GeneralPath(it.getWindingRule());
                                        shape2.append(it, false);
                                        shape = shape2;
                                    }
                                }
                                next = 8;
                            }
                        }
                        // Only the extended form leaves shape non-null; when a branch did not
                        // already call shouldExecute, this call is the one that consumes a pending
                        // skip.
                        if (engine.shouldExecute()) {
                            if (shape != null) {
                                engine.appendShape(shape, point);
                            }
                        }
                        return next;
                    }
                },
                new ShxCommand(8, "Single Relative Move +dx+dy") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        if (isTruncated(sc, pos, 3)) {
                            return sc.length - pos;
                        }
                        if (engine.shouldExecute()) {
                            engine.moveBy(sc[pos + 1], sc[pos + 2]);
                        }
                        return 3;
                    }
                },
                new ShxCommand(9, "Multiple Relative Move [+dx+y]*+0+0") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        boolean shouldExecute = engine.shouldExecute();

                        int next;
                        // The skip check above covers the whole run. Signed dx, dy pairs are read
                        // until a 0,0 pair or the buffer end; bytes 9, 2, 3, 0, 0 at pos 0 move by
                        // (2,3), stop with next at 3 and return 5, counting opcode, one pair and
                        // terminator.
                        for (next = pos + 1; next + 1 < sc.length && (sc[next] != 0 || sc[next + 1] != 0); next += 2) {
                            if (shouldExecute) {
                                engine.moveBy(sc[next], sc[next + 1]);
                            }
                        }
                        return next - pos + 2;
                    }
                },
                new ShxCommand(10, "Octant Arc +radius+octantDescr") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        if (isTruncated(sc, pos, 3)) {
                            return sc.length - pos;
                        }
                        if (engine.shouldExecute()) {
                            // Descriptor bits 4 to 6 give the start octant and the low 3 bits the
                            // octant count, negated (clockwise) when the sign bit is set, 45
                            // degrees each; 0x12 starts at 45 and sweeps +90, 0xA4 starts at 90
                            // and sweeps -180.
                            int radius = unsignedByte(sc[pos + 1]);
                            int octant1 = (sc[pos + 2] >> 4) & 7;
                            int octant2 = sc[pos + 2] < 0
                                    ? -(sc[pos + 2] & 7)
                                    : (sc[pos + 2] & 7);
                            // A count of 0 means a full circle of 8 octants.
                            if (octant2 == 0) octant2 = 8;
                            engine.drawArc(radius, (double)octant1 * 360.0 / 8.0, (double)octant2 * 360.0 / 8.0);
                        }
                        return 3;
                    }
                },
                new ShxCommand(11, "Fractional Arc +startOffset+endOffset+radiusHigh+radiusLow+octantDescr") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        if (isTruncated(sc, pos, 6)) {
                            return sc.length - pos;
                        }
                        if (engine.shouldExecute()) {
                            // Start and end offsets are unsigned bytes in units of 360/2048
                            // degree, added to octant angles.
                            double start = unsignedByte(sc[pos + 1]) * (360.0 / 2048.0);
                            double end = unsignedByte(sc[pos + 2]) * (360.0 / 2048.0);
                            // The radius is 16 bits, high byte first.
                            int radius = unsignedByte(sc[pos + 4]) | (unsignedByte(sc[pos + 3]) << 8);
                            int startOctant = (sc[pos + 5] >> 4) & 7;
                            boolean coutnerclockwise = sc[pos + 5] >= 0;
                            int endOctant = coutnerclockwise
                                    ? (sc[pos + 5] & 7)
                                    : -(sc[pos + 5] & 7);
                            // The start angle is the octant angle moved forward by the start
                            // offset for counterclockwise arcs and backward for clockwise ones.
                            double startAngle = coutnerclockwise? ((double)startOctant * 360.0 / 8.0 + start)
                                    : ((double)startOctant * 360.0 / 8.0 - start);
                            // A nonzero end offset counts from one octant short of the end octant;
                            // descriptor 0x02 with start 0 and end 128 (22.5 degrees) gives start
                            // 0 and extent 45 + 22.5 = 67.5.
                            double extent = coutnerclockwise
                                    ? (end != 0 ? ((double)(endOctant - 1) * 360.0 / 8.0 - start + end)
                                                : ((double)endOctant * 360.0 / 8.0 - start))
                                    : (end != 0 ? ((double)(endOctant + 1) * 360.0 / 8.0 + start - end)
                                                : ((double)endOctant * 360.0 / 8.0 + start));
                            // Wraps the extent so its sign matches the direction; a
                            // counterclockwise -45 becomes 315.
                            if (coutnerclockwise) {
                                if (extent < 0) extent += 360.0;
                            } else {
                                if (extent > 0) extent -= 360.0;
                            }

                            // A zero extent draws nothing and leaves the current point unchanged.
                            if (extent != 0) {
                                engine.drawArc(radius, startAngle, extent);
                            }
                        }
                        return 6;
                    }
                },
                new ShxCommand(12, "Single Bulge Arx +dx+dy+bulge") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        if (isTruncated(sc, pos, 4)) {
                            return sc.length - pos;
                        }
                        if (engine.shouldExecute()) {
                            // The bulge byte is divided by 127, so 127 gives 1.0, a half circle,
                            // and -127 gives -1.0, bulging to the other side.
                            engine.bulgeArc(sc[pos + 1], sc[pos + 2], (double)sc[pos+3] / (double)(Byte.MAX_VALUE));
                        }
                        return 4;
                    }
                },
                new ShxCommand(13, "Multiple Bulge Arcs [+dx+dy+bulge]*+0+0") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        boolean shouldExecute = engine.shouldExecute();

                        int next;
                        // Triples of dx, dy, bulge follow until a 0,0 pair; the terminator has no
                        // bulge byte, which the +2 in the returned length accounts for.
                        for (next = pos + 1; next + 2 < sc.length && (sc[next] != 0 || sc[next + 1] != 0); next += 3) {
                            if (shouldExecute) {
                                engine.bulgeArc(sc[next], sc[next + 1], (double)sc[next+2] / (double)(Byte.MAX_VALUE));
                            }
                        }
                        return next - pos + 2;
                    }
                },
                new ShxCommand(14, "Process Next Command only in Vertical Mode") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        // Sets a skip only in horizontal mode; the next vector byte or command
                        // that checks shouldExecute then clears it without acting. This command
                        // does not check it itself.
                        engine.skipNextCommand();
                        return 1;
                    }
                },
                new ShxCommand(15, "Undefined") {
                    @Override
                    public int execute(ShxInterpreter engine, byte[] sc, int pos) {
                        // Opcode 15 aborts interpretation with an exception naming the code.
                        throw new RuntimeException("Undefined command code " + 15 + " in SHX shape!");
                    }
                },
        };
    }

    /**
     * Sixteen direction vectors indexed by a vector byte's low nibble, going counterclockwise from
     * +x; components are 0, ±0.5 or ±1 rather than unit length, so index 2 is (1,1) and index 1 is
     * (1, 0.5).
     */
    private static final  Point2D[] octantOffsets = new Point2D[] {
        new Point (+1,  0), new Point2D.Double(+1.0, +0.5),
        new Point (+1, +1), new Point2D.Double(+0.5, +1.0),
        new Point ( 0, +1), new Point2D.Double(-0.5, +1.0),
        new Point (-1, +1), new Point2D.Double(-1.0, +0.5),
        new Point (-1,  0), new Point2D.Double(-1.0, -0.5),
        new Point (-1, -1), new Point2D.Double(-0.5, -1.0),
        new Point ( 0, -1), new Point2D.Double(+0.5, -1.0),
        new Point (+1, -1), new Point2D.Double(+1.0, -0.5),
    };

    private final ShxFont bigFont;
    private final int shapeCode;
    private final int defineSize;
    private final String name;
    private final byte[] bytecode;
    /**
     * Index 0 holds the horizontal path, 1 the vertical; built lazily and guarded by locking this
     * array.
     */
    private final PathBuilder[] pathCache = new PathBuilder[2];
    /**
     * Current point left after each cached run, same indexing; it serves as the advance offset.
     */
    private final Point2D[] originCache = new Point2D[2];

    public ShxShape(ShxFont initBigFont, int initShapeCode, int initDefineSize, String initName, byte[] initBytecode) {
        bigFont = initBigFont;
        shapeCode = initShapeCode;
        defineSize = initDefineSize;
        name = initName;
        bytecode = initBytecode;
    }

    private static boolean isTruncated(byte[] sc, int pos, int size) {
        if (pos + size > sc.length) {
            Debug.warn("Incomplete SHX shape command at position %0", pos);
            return true;
        }
        return false;
    }

    /**
     * Runs this shape through interpretSubshape so it is in the active set during its own
     * interpretation, which lets command 7 detect self-insertion.
     */
    private ShxInterpreter newInterpreter(boolean vertical) {
        ShxInterpreter engine = new ShxInterpreter(bigFont, vertical);
        engine.interpretSubshape(this);
        return engine;
    }

    /**
     * pos advances by each command's returned length or by one per vector byte, stopping at the
     * end of the bytes or at opcode 0.
     */
    void interpret(ShxInterpreter engine) {
        int pos = 0;
        while (pos < bytecode.length) {
            if (Debug.isTracing()) {
                Debug.trace("pos=" + pos);
            }
            int code = unsignedByte(bytecode[pos]);
            if (code >= commands.length) {
                // vector byte: high nibble is the length, low nibble the direction
                int dist = (code >> 4) & 15;
                // 0x34 moves 3 units along (0,1) and 0x29 moves 2 units along (-1,-0.5), giving
                // (0,3) and (-2,-1) before scaling.
                Point2D point = octantOffsets[code & 15];

                if (Debug.isTracing()) {
                    Debug.trace("MOVE " + (dist * point.getX()) + "," + (dist * point.getY()));
                }
                if (engine.shouldExecute()) {
                    engine.moveBy(dist * point.getX(), dist * point.getY());
                }

                pos++;
            } else {
                ShxCommand cmd = commands[code];
                if (Debug.isTracing()) {
                    Debug.trace("cmd = " + cmd);
                }
                if (cmd == null) {
                    break;
                }
                pos += cmd.execute(engine, bytecode, pos);
            }
        }
    }

    public PathBuilder getPath(boolean vertical) {
        return getPathOrigin(vertical, null);
    }

    /**
     * The first call per orientation interprets the bytes and caches path and end point; later
     * calls reuse them. origin, when given, receives a copy of the end point, while the returned
     * path object is shared by all callers.
     */
    public PathBuilder getPathOrigin(boolean vertical, Point2D origin) {
        int index = vertical ? 1 : 0;

        synchronized(pathCache) {
            if (pathCache[index] == null) {
                ShxInterpreter engine = newInterpreter(vertical);
                engine.path.rewind();
                pathCache[index] = engine.path;
                originCache[index] = engine.currentPoint;
            }
        }
        if (origin != null) {
            origin.setLocation(originCache[index]);
        }
        return pathCache[index];
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return shapeCode;
    }

    public int getDefineSize() {
        return defineSize;
    }

    public ShxFont getBigFont() {
        return bigFont;
    }

    /**
     * Coordinates are divided by the font's above value, or its height when above is 0, or 1 when
     * both are 0; with above 8, an end point of (8,0) becomes (1,0).
     */
    public Glyph toGlyph() {
        float scale = bigFont.getAbove();
        if (scale == 0) {
            scale = bigFont.getHeight();
            if (scale == 0) {
                scale = 1;
            }
        }
        Point2D.Double origin = new Point2D.Double();
        PathBuilder path = getPathOrigin(false, origin);
        return new ShxGlyph(this, scale, path, origin);
    }

    /**
     * Gets or creates the block named name plus the shape code and adds one lightweight polyline
     * per contour of the chosen path, on the layer given by blocks with color by layer; origin
     * receives the end point.
     */
    public BlockBegin buildGlyph(String name, DbRecord blocks, boolean vertical, Point2D origin) {
        PathBuilder path = getPathOrigin(vertical, origin);
        BlockBegin result = blocks.getDrawing().getOrCreateBlock(name + getCode());
        for (Contour contour : Shapes.toPolylines(path)) {
            LwPolyline polyline = new LwPolyline(blocks.getDrawing());
            polyline.setLayer(blocks);
            polyline.setColor(AciColor.BY_LAYER);
            for (Iterator iterator = contour.iterator(); iterator.hasNext();) {
                Point2D point = (Point2D) iterator.next();
                polyline.addVertex(point.getX(), point.getY());
            }
            result.add(polyline);
        }
        return result;
    }

    /**
     * Horizontal requests go to CharGlyph, while vertical ones return the vertical path and end
     * point computed here, both scaled by 1/scale.
     */
    private static class ShxGlyph extends CharGlyph {
        private final Shape outline;
        private final Vector2 origin;

        public ShxGlyph(ShxShape shape, float scale, Shape path, Point2D origin) {
            super(shape.getDefineSize(), origin.getX() / scale, origin.getY() / scale, path,
                    AffineTransform.getScaleInstance(1 /scale, 1 /scale), null);
            Point2D point = new Point2D.Double();
            outline = toPath(shape.getPathOrigin(true, point),
                    AffineTransform.getScaleInstance(1 / scale, 1 / scale));
            this.origin = new Vector2Impl(point.getX() / scale, point.getY() / scale);
        }

        @Override
        public Vector2 getAdvance(boolean vertical) {
            return vertical ? this.origin : super.getAdvance(false);
        }

        @Override
        public Shape getShape(boolean vertical) {
            return vertical ? outline : super.getShape(false);
        }

        @Override
        public float[][][] getOutlinePoints(boolean vertical) {
            return vertical ? flattenContours(outline, null) : super.getOutlinePoints(vertical);
        }
    }

    private static abstract class ShxCommand {

        private final int code;
        private final String label;

        protected ShxCommand(int initCode, String initLabel) {
            code = initCode;
            label = initLabel;
        }

        /**
         * Executes this command.
         *
         * @param  engine   the interpreter to work on.
         * @param  sc       the byte code.
         * @param  pos      the current position in the byte code.
         * @return the number of bytes this command occupies.
         */
        public abstract int execute(ShxInterpreter engine, byte[] sc, int pos);

        @Override
        public String toString() {
            return Integer.toString(code) + ": " + label;
        }
    }

    /**
     * Mutable drawing state for one run of a shape, including subshapes embedded on it by command
     * 7.
     */
    private static class ShxInterpreter {

        private final PathBuilder path;
        private final ShxFont bigFont;
        private boolean vertical;
        private final Stack<Point2D> positionStack = new Stack<Point2D>();
        private boolean penDown;
        private double scaleX = 1;
        private double scaleY = 1;
        /**
         * Replaced with a new object on each move rather than changed in place, so points held in
         * positionStack and originCache keep their values.
         */
        private Point2D currentPoint = new Point();
        /**
         * Set by command 14 in horizontal mode and cleared by the next shouldExecute call.
         */
        boolean skipNext = false;
        /**
         * Shapes currently running on this engine, used to refuse recursion.
         */
        private final Set<ShxShape> activeShapes = new HashSet<ShxShape>();

        /**
         * Pushes the starting point and puts the pen down, which issues the path's first moveTo at
         * (0,0).
         */
        public ShxInterpreter(ShxFont initFont, boolean initVertical) {
            path = Shapes.newPath();
            bigFont = initFont;
            vertical = initVertical;
            pushPosition();
            setPenDown(true);
        }

        /**
         * Putting the pen down starts a new subpath at the current point; lifting it only changes
         * how later moves are recorded.
         */
        public void setPenDown(boolean down) {
            penDown = down;
            if (down) {
                path.moveTo((float)currentPoint.getX(), (float)currentPoint.getY());
            }
        }

        public void pushPosition() {
            positionStack.push(currentPoint);
        }

        /**
         * Restores the saved point and starts a new subpath there, so the next line does not
         * connect from the old position.
         */
        public void popPosition() {
            currentPoint = positionStack.pop();
            path.moveTo((float)currentPoint.getX(), (float)currentPoint.getY());
        }

        /**
         * factor arrives as a signed byte and is read back as 0 to 255, so -56 multiplies by 200;
         * 0 leaves the scale unchanged. Both axes get the same factor here and in divideScale.
         */
        public void multiplyScale(int factor) {
            if (factor == 0) {
                return;
            }
            int multiplier = unsignedByte((byte)factor);
            scaleX *= multiplier;
            scaleY *= multiplier;
        }

        public void divideScale(int factor) {
            if (factor == 0) {
                return;
            }
            int divider = unsignedByte((byte)factor);
            scaleX /= divider;
            scaleY /= divider;
        }

        public ShxFont getBigFont() {
            return bigFont;
        }

        public boolean isVertical() {
            return vertical;
        }

        void setVertical(boolean vertical) {
            this.vertical = vertical;
        }

        /**
         * Appends shape translated to the current point and scaled by the current scale, then
         * moves the current point by offset times scale.
         */
        public void appendShape(Shape shape, Point2D offset) {
            AffineTransform trans = AffineTransform.getTranslateInstance(currentPoint.getX(), currentPoint.getY());
            trans.scale(scaleX, scaleY);
            path.append(shape.getPathIterator(trans), false);

            currentPoint = new Point2D.Double(currentPoint.getX() + offset.getX() * scaleX,
                    currentPoint.getY() + offset.getY() * scaleY);
        }

        public void skipNextCommand() {
            skipNext = !vertical;
        }

        public boolean shouldExecute() {
            if (skipNext) {
                skipNext = false;
                return false;
            } else {
                return true;
            }
        }

        /**
         * Draws a line with the pen down or moves without drawing with the pen up, then records
         * the absolute target.
         */
        private void moveTo(double x, double y) {
            if (penDown) {
                path.lineTo((float) x, (float) y);
            } else {
                path.moveTo((float) x, (float) y);
            }
            currentPoint = new Point2D.Double(x, y);
        }

        public void moveBy(double dx, double dy) {
            moveTo(currentPoint.getX() + scaleX * dx, currentPoint.getY() + scaleY * dy);
        }

        /**
         * The current point is taken to lie on the circle at angle start, so the center relative
         * to it is -radius times (cos start, sin start); radius 2, start 0, extent 90 give center
         * (-2,0) and an end offset of (-2,2) before scaling.
         */
        public void drawArc(double radius, double start, double extent) {
            Point2D center = new Point2D.Double(
                    -radius * Math.cos(Math.toRadians(start)),
                    -radius * Math.sin(Math.toRadians(start))
            );
            Point2D.Double newPoint = new Point2D.Double(
                    currentPoint.getX() + scaleX * (center.getX() + radius * Math.cos(Math.toRadians(start + extent))),
                    currentPoint.getY() + scaleY * (center.getY() + radius * Math.sin(Math.toRadians(start + extent))
            ));

            // Arc2D places angle θ at (cx + r cos θ, cy - r sin θ), so start and extent are
            // negated to sweep in this code's y-up sense; the arc begins at local (0,0) and
            // appendShape places and scales it.
            appendShape(new Arc2D.Double(center.getX() - radius, center.getY() - radius, 2 * radius, 2 * radius,
                            -start, -extent, Arc2D.OPEN),
                    new Point2D.Double());
            // appendShape received a zero offset, so the end point is set here from newPoint.
            currentPoint = newPoint;
        }

        /**
         * A bulge below 1e-6 in magnitude is a straight move; otherwise the chord from the current
         * point to (dx,dy) gets an arc whose included angle is 4 atan(bulge).
         */
        public void bulgeArc(double dx, double dy, double bulge) {
            if (Math.abs(bulge) <= 0.000001) {
                moveBy(dx, dy);
            } else {
                double angle = 4 * Math.atan(bulge);
                double x = dx;
                double y = dy;
                double dist = Math.sqrt(x * x + y * y);
                double dx1 = x / dist;
                double dy1 = y / dist;
                double radius = dist / (2 * Math.sin(angle / 2));

                // The center lies on the chord's perpendicular bisector, radius minus the sagitta
                // (bulge times half the chord) from the midpoint; dx 4, dy 0, bulge 1 give angle
                // 180 degrees, radius 2, center (2,0), start angle 180, and drawArc ends at (4,0).
                Point2D center = new Point2D.Double(
                        x / 2 - (radius - bulge * dist / 2) * dy1,
                        y / 2 + (radius - bulge * dist / 2) * dx1
                );
                double startAngle = Math.atan2(-center.getY(), -center.getX());
                // A negative bulge yields a negative radius; drawArc takes its magnitude, while
                // the direction stays in the negative extent.
                if (radius < 0) {
                    radius = -radius;
                }

                drawArc(radius, Math.toDegrees(startAngle), Math.toDegrees(angle));
            }
        }

        /**
         * Refuses, with a warning, a shape already running on this engine; finally removes the
         * shape even if interpretation throws, so a later insertion is not refused.
         */
        void interpretSubshape(ShxShape subshape) {
            if (activeShapes.contains(subshape)) {
                Debug.warn("Recursive interpretation of shape %0 (file %1)", subshape, subshape.getBigFont());
            } else {
                try {
                    activeShapes.add(subshape);
                    subshape.interpret(this);
                } finally {
                    activeShapes.remove(subshape);
                }
            }
        }

        boolean isInterpreting(ShxShape subshape) {
            return activeShapes.contains(subshape);
        }
    }
}
