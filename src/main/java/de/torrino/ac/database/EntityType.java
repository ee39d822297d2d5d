package de.torrino.ac.database;

import de.torrino.i18n.Messages;
import de.torrino.util.BitFlag;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;

/**
 * Flags for entity data which may leak private information.
 */
public enum EntityType implements BitFlag {
    /**
     * The number is the bit position. sensitiveFlags below is a fixed list, not built from the
     * sensitive argument, so a change here must also be made there.
     */
    Eed(0, true, "PrivacyLeakFlags.EED"),
    Name(1, false, "PrivacyLeakFlags.Name"),
    Text(2, true, "PrivacyLeakFlags.Text"),
    ComplexShape(3, false, "PrivacyLeakFlags.ComplexShape"),
    UserData(4, true, "PrivacyLeakFlags.UserData"),
    Path(5, true, "PrivacyLeakFlags.Path");


    public static final Iterables<EntityType> all = Iterables.NONE.forType(EntityType.class);
    public static final Iterables<EntityType> sensitiveFlags = Iterables.of(Eed, Text, UserData, Path);

    /** The mask containing only the extended entity data flag. */
    public static final Iterables<EntityType> eedOnly = Iterables.of(Eed);

    /** The mask containing all flags. */
    public static final Iterables<EntityType> everything = Iterables.of(values());

    /** The mask containing only the name flag. */
    public static final Iterables<EntityType> nameOnly = Iterables.of(Name);
    public static final Iterables<EntityType> nameAndText = Iterables.of(Name, Text);

    /** What every object may hold: extended data. */
    public static final Iterables<EntityType> DEFAULT = eedOnly;
    /** What every object may hold: extended data. */
    public static final Iterables<EntityType> DEFAULT_FLAGS = eedOnly;
    /** What plain objects hold: extended data. */
    public static final Iterables<EntityType> OBJECT = eedOnly;
    /** What the representation data of a block holds: extended data. */
    public static final Iterables<EntityType> BLOCK_REPRESENTATION = eedOnly;
    /** Actions of dynamic blocks carry names. */
    public static final Iterables<EntityType> BLOCK_ACTION = Iterables.of(Eed, Name);
    /** Rotate actions of dynamic blocks carry names. */
    public static final Iterables<EntityType> ROTATE_ACTION = BLOCK_ACTION;
    /** Parameters of dynamic blocks carry names. */
    public static final Iterables<EntityType> BLOCK_PARAMETER = Iterables.of(Eed, Name);
    /** Grips and other elements of dynamic blocks carry names. */
    public static final Iterables<EntityType> BLOCK_ENTITY = Iterables.of(Eed, Name);
    /** Data tables carry names and texts. */
    public static final Iterables<EntityType> DATA_TABLE = Iterables.of(Eed, Name, Text);
    /** Proxy entities may hold anything in their data. */
    public static final Iterables<EntityType> PROXY_ENTITY = everything;
    /** Proxy objects may hold anything in their data. */
    public static final Iterables<EntityType> PROXY_OBJECT = everything;

    private final BitFlag delegate;
    private final boolean sensitive;
    private final String messageKey;

    /**
     * messageKey is stored unresolved. getDescription looks it up again on each call.
     */
    EntityType(final int i, final boolean sensitive, final String messageKey) {
        this.delegate = BitFlags.forBit(i);
        this.sensitive = sensitive;
        this.messageKey = messageKey;
    }

    public String getDescription() {
        return Messages.getString(messageKey);
    }

    public boolean isSensitive() {
        return sensitive;
    }

    @Override
    public boolean isSetIn(final BitMask mask) {
        return delegate.isSetIn(mask);
    }

    @Override
    public BitMask setIn(BitMask others) {
        return delegate.setIn(others);
    }

    @Override
    public BitMask clearIn(BitMask others) {
        return delegate.clearIn(others);
    }
}
