package de.torrino.util;

/**
 * A yes/no answer that may also be undecided.
 */
public enum Tristate {
    /** Yes. */
    On,
    /** No. */
    Off,
    /** Neither yes nor no. */
    Undefined
}
