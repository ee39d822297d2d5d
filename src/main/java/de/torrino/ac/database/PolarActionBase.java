/*
 * Holds shared state for polar-style block actions: plane vectors, an offset, an angle, and two
 * lists of code groups. One kind of group ties a handle to data codes, the other ties an integer
 * to them. addEntry and addBinding create a group with initial codes and return it so more can be
 * added. copyFrom refills every list from the source and remaps handles through the session, while
 * collectHandles reports each group's handle. A group writes its code count before its codes,
 * turning each code into a tag with a factory such as SHORT_76_FACTORY or INT_94_FACTORY.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import java.util.ArrayList;
import java.util.List;
import java.util.PrimitiveIterator;
import java.util.function.Function;

import de.torrino.cad.Drawing;
import unnamed.Angle;
import unnamed.ComposableFunction;
import unnamed.IntValue;
import unnamed.Lists;
import unnamed.PathChain;
import unnamed.PlanePoint;
import unnamed.Tag;
import unnamed.TrackingWriter;
import unnamed.UnsignedShortValue;

public abstract class PolarActionBase<T extends PolarActionBase<T>> extends BlockAction<T> {

    /**
     * Initial capacity of two, not a limit. getVectors returns this list itself, so callers can
     * add more vectors.
     */
    protected final ArrayList<PlanePoint> vectors = new ArrayList<>(2);

    protected final ArrayList<ReferenceGroup> referenceGroups = new ArrayList<>();
    protected final ArrayList<IntGroup> intGroups = new ArrayList<>();

    /**
     * These defaults hold until a setter or copyFrom replaces them.
     */
    protected double offset = 1.0;
    protected Angle angle = Angle.UNDEFINED;

    /**
     * Wraps each code as an unsigned short tag under group 76. The int is narrowed with
     * shortValue, so a code of 70000 becomes 4464.
     */
    protected static final ComposableFunction<Tag,Integer> SHORT_76_FACTORY = value -> new UnsignedShortValue((short) 76,value.shortValue());
    /**
     * Wraps each code as an int tag under group 94, with no narrowing.
     */
    protected static final ComposableFunction<Tag,Integer> INT_94_FACTORY = value -> new IntValue((short) 94, value);

    // Constructors

    public PolarActionBase(Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget<?> src, DatabaseSession session) {
        super.copyFrom(src, session);

        @SuppressWarnings("unchecked")
        final PolarActionBase<T> source = (PolarActionBase<T>) src;
        // Each list is refilled from the source. Vectors go through PlanePoint::resolve, reference
        // groups through the constructor that remaps their handles in session, and int groups
        // through a plain copy.
        Lists.fillFromCollection(this.vectors, source.vectors, PlanePoint::resolve);
        Lists.fillFromCollection(this.referenceGroups, source.referenceGroups, group -> new ReferenceGroup(group, session));
        Lists.fillFromCollection(this.intGroups, source.intGroups, IntGroup::new);
        this.offset = source.offset;
        this.angle = source.angle;
    }

    // Accessors

    public List<PlanePoint> getVectors() {
        return vectors;
    }

    /**
     * Adds a reference group for the given handle and codes.
     */
    public ReferenceGroup addEntry(Handle handle, int... codes) {
        final ReferenceGroup group = new ReferenceGroup(handle, codes);
        referenceGroups.add(group);
        // The group is returned so the caller can add further codes or change its handle.
        return group;
    }

    /**
     * Adds an int group for the given value and codes.
     */
    public IntGroup addBinding(int value, int... codes) {
        final IntGroup group = new IntGroup(value, codes);
        intGroups.add(group);
        return group;
    }

    public void setOffset(double offset) {
        this.offset = offset;
    }

    public void setAngle(Angle angle) {
        this.angle = angle;
    }

    @Override
    protected void collectHandles(CopyVisitor visitor) {
        super.collectHandles(visitor);
        // Only reference groups carry handles, so int groups add nothing here.
        visitor.addAllHandles(Lists.handlesOf(referenceGroups, ReferenceGroup::getObjectRef));
    }

    // Inner classes

    /**
     * Group data elements. A data group consists of several data codes with a group count code before.
     */
    public abstract class CodeGroup {

        /**
         * Starts empty. reset and addCode replace the chain with a value from PathChain rather
         * than editing it.
         */
        private PathChain codes = PathChain.empty();

        protected CodeGroup() {
        }

        protected CodeGroup(int... codes) {
            this.codes = PathChain.of(codes);
        }

        protected CodeGroup(CodeGroup src) {
            // The chain reference is shared with the source group.
            this.codes = src.codes;
        }

        /**
         * Remove all data codes from the group.
         */
        public void reset() {
            // Skips the assignment when the chain is already empty.
            if (this.codes.isEmpty()) {
                return;
            }
            this.codes = PathChain.empty();
        }

        /**
         * Add a data code to the group.
         *
         * @param code data code to be added
         */
        public void addCode(int code) {
            this.codes = this.codes.appendTo(code);
        }

        void writeCodes(TrackingWriter out, int countCode, Function<Integer, Tag> tagFactory) {
            // Writes the count under countCode before the codes. For codes 1 and 2 with
            // SHORT_76_FACTORY, that is a count of 2 followed by two tags under group 76.
            out.writeCount(countCode, this.codes.size());
            for (PrimitiveIterator.OfInt iter = this.codes.intIterator(); iter.hasNext(); ) {
                out.writeGroupCode(tagFactory.apply(iter.nextInt()));
            }
        }
    }

    public class ReferenceGroup extends CodeGroup {

        /**
         * Object reference.
         */
        private Handle objectRef;

        ReferenceGroup() {
        }

        ReferenceGroup(Handle objectRef, int... codes) {
            super(codes);
            this.objectRef = objectRef;
        }

        ReferenceGroup(ReferenceGroup src, DatabaseSession session) {
            super(src);
            // A null handle is skipped and objectRef stays null. Otherwise the session maps the
            // handle and the callback stores the new one.
            if (src.objectRef != null) {
                session.copyReference(src.objectRef, DatabaseSession.CreateMode.SharedCreate,
                        (oldRef, newRef) -> this.objectRef = newRef);
            }
        }

        /**
         * Return the object reference.
         *
         * @return the object reference
         */
        public Handle getObjectRef() {
            return objectRef;
        }

        public void setObjectRef(Handle objectRef) {
            this.objectRef = objectRef;
        }
    }

    public class IntGroup extends CodeGroup {

        private int value;

        IntGroup(int value) {
            // This constructor creates a group with no codes.
            this.value = value;
        }

        IntGroup(int value, int... codes) {
            super(codes);
            this.value = value;
        }

        IntGroup(IntGroup src) {
            super(src);
            this.value = src.value;
        }

        /**
         * Return the int value.
         *
         * @return the int value
         */
        public int getValue() {
            return value;
        }
    }
}
