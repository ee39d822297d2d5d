package de.torrino.ac.database;

import de.torrino.util.Iterables;

/**
 * Options for looking up the object of a handle.
 */
public enum LookupOption {
  /** A missing or mistyped object gives {@code null} without a report. */
  AllowFailure,
  /** A proxy may stand for the object it converts to. */
  ResolveProxy;

  /** The usual lookup: the object must exist and be of the type. */
  public static final Iterables<LookupOption> DEFAULT = Iterables.of();

  /** Takes whatever is there: proxies count and failures are silent. */
  public static final Iterables<LookupOption> ANY = Iterables.of(AllowFailure, ResolveProxy);

  /** Only {@link #AllowFailure}: a missing or wrong object gives {@code null}. */
  public static final Iterables<LookupOption> allowFailure = Iterables.of(AllowFailure);

  /** Only {@link #ResolveProxy}: a proxy stands for the object it wraps. */
  public static final Iterables<LookupOption> resolveProxy = Iterables.of(ResolveProxy);
}
