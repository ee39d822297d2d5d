/*
 * Two priority levels, Highest and Lowest, in declared order.
 */
package unnamed;

public enum WritePriority {
    Highest,

    Lowest
}
