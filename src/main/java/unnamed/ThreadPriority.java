/*
 * Nine priority levels, declaration order from lowest to highest, with a step-down helper.
 */
package unnamed;

/**
 * Priority levels, ordered from lowest to highest.
 */
public enum ThreadPriority {
  Lowest,
  Lower,
  Low,
  MediumLow,
  Medium,
  MediumHigh,
  High,
  Higher,
  Highest,
  ;

  private static final ThreadPriority[] VALUES = values();

  public ThreadPriority lower() {
    return lowerOf(this);
  }

  public static ThreadPriority lowerOf(ThreadPriority current) {
    final int newIndex = current.ordinal() - 1;
    // Lowest has no lower level, so it maps to itself.
    if (newIndex < 0) return current;
    return VALUES[newIndex];
  }
}
