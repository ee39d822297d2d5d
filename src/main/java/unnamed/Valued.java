package unnamed;

/**
 * A tagged value (core).
 *
 * @param <T> The type of the value.
 * 
 */
public interface Valued<T> extends RecordWritable
{
  /**
   * Gets the core value.
   *
   * @return The core value.
   */
  DxfValueType getCore();

  /**
   * Gets the value.
   *
   * @return The value.
   */
  T getValue();
}
