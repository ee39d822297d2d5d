package de.torrino.ac.database;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Mix-in for flags
 *
 * @param <T> base type
 */
@SuppressWarnings("WeakerAccess")
public abstract class FlaggedObject<T extends FlaggedObject<T>> extends SymbolTableRecordBase<T> implements TableRecord {
  /**
   * Our delimiter character as string.
   */
  public static final String DELIMITER = Character.toString('|');

  /**
   * A {@link Pattern} for matching the delimiter.
   * It is {@link Pattern#compile(String) compiled} from {@link Pattern#quote(String) quoted}
   * {@link #DELIMITER}.
   */
  public static final Pattern DELIMITER_PATTERN = Pattern.compile(Pattern.quote(DELIMITER));

  /**
   * Candidate states offered when describing the flags property; the list is fixed-size and shared
   * by all instances unless getXrefStates is overridden.
   */
  public static final Collection<XRefState> XREF_STATES = Arrays.asList(
      XRefState.XRefDependent,
      XRefState.XRefResolved,
      XRefState.Referenced
  );

  /**
   * Table flags.
   */
  protected de.torrino.util.Iterables<XRefState> flags;
  /**
   * Owner, if any.
   */
  private T owner;
  /**
   * A set of child objects.
   */
  private final Set<T> children = new HashSet<>();

  /**
   * Create with empty name.
   * @param document document to add ourselves to
   */
  protected FlaggedObject(de.torrino.cad.Drawing document) {
    // Delegates with no flags set, so a fresh object starts with an empty flag set rather than
    // null.
    this(document, XRefState.NONE);
  }

  /**
   * Create with empty name and flags.
   * @param document document to add ourselves to
   * @param flags table flags
   */
  protected FlaggedObject(de.torrino.cad.Drawing document, de.torrino.util.Iterables<XRefState> flags) {
    super(document);
    this.flags = flags;
  }

  /**
   * Copy data from another object.
   * @param original source
   * @param session copy session
   */
  @Override
  protected void copyFrom(CopyTarget<?> original, DatabaseSession session) {
    super.copyFrom(original, session);
    FlaggedObject<?> other = (FlaggedObject<?>) original;
    // The flag set is shared with the source, not copied; setFlags replaces rather than mutates
    // it, so the sharing stays harmless as long as nothing mutates the set in place.
    flags = other.flags;
  }

  /**
   * Create with the specified name.
   * @param name table name
   * @param document document to add ourselves to
   */
  protected FlaggedObject(String name, de.torrino.cad.Drawing document) {
    this(name, document, XRefState.NONE);
  }

  /**
   * Create with the specified name and flags.
   *
   * @param name table name
   * @param document document to add ourselves to
   * @param flags table flags
   */
  protected FlaggedObject(String name, de.torrino.cad.Drawing document, de.torrino.util.Iterables<XRefState> flags) {
    super(name, document);
    this.flags = flags;
  }

  /**
   * Only records the owner; the owner's child set is not updated here, so callers pair this with
   * addChild as needed.
   */
  protected void setOwner(T owner) {
    this.owner = owner;
  }

  public T getOwner() {
    return owner;
  }

  /**
   * Children are kept in a hash set, so adding the same child twice has no effect and iteration
   * order is not defined.
   */
  protected void addChild(T child) {
    children.add(child);
  }

  @Override
  public boolean readShort(short code, short value, ParseContext context) {
    // Group code 70 carries the flags as a bit mask; any other code is passed on to the
    // superclass.
    if (code == 70) {
      setFlags(XRefState.fromBits(value));
      return true;
    }
    return super.readShort(code, value, context);
  }

  public de.torrino.util.Iterables<XRefState> getFlags() {
    return flags;
  }

  public void setFlags(de.torrino.util.Iterables<XRefState> flags) {
    // The incoming set is copied so later changes by the caller cannot alter our state behind the
    // change event.
    de.torrino.util.Iterables<XRefState> newFlags = flags.copy();
    // Fires an event only on a real change; setting equal flags is silent.
    if (!newFlags.equals(this.flags)) {
      de.torrino.util.Iterables<XRefState> oldFlags = this.flags;
      this.flags = newFlags;
      fireChange("TABLE.flags", oldFlags, newFlags);
    }
  }

  public void addFlag(XRefState flag) {
    setFlags(this.flags.with(flag));
  }

  public void addFlags(XRefState... states) {
    setFlags(this.flags.withAll(states));
  }

  public void setFlag(XRefState flag, boolean set) {
    if (set) {
      setFlags(this.flags.with(flag));
    } else {
      // Clearing uses withoutAll, so the flag is removed even if it is present in some combined
      // form.
      setFlags(this.flags.withoutAll(flag));
    }
  }

  /**
   * Writes the record's common groups: header, markers, name and flags.
   * @param t the writer
   */
  protected void writeFields(TrackingWriter t) {
    // Objects written as tables always emit their flags; subclasses may call writeFlags with false
    // to skip group 70.
    writeFlags(t, true);
  }

  protected void writeFlags(TrackingWriter t, boolean isTable) {
    // Superclass fields go first so that group 70 follows them in the output.
    super.writeDxf(t);
    if (isTable) {
      // Older document versions do not know the extended flags, so they are removed before
      // writing.
      if (t.getVersion().isAtLeast(de.torrino.cad.DocumentVersion.TABLE_FLAGS_VERSION)) {
        t.write(70, this.flags);
      } else {
        // strip off the extended flags in older versions
        t.write(70, this.flags.withoutAll(XRefState.EXTENDED_FLAGS));
      }
    }
  }

  public Iterable<XRefState> getXrefStates() {
    return XREF_STATES;
  }

  @Override
  public void collectProperties(Consumer<Property> consumer) {
    super.collectProperties(consumer);
    consumer.accept(PropertyFactory.create(
        "infFlaggedTableFlags",
        flags,
        new EnumBitMaskProvider<>(getXrefStates(), flags),
        70));
  }
}
