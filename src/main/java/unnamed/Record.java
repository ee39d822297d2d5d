/*
 * A marker interface that adds nothing to RecordWritable.
 */
package unnamed;

public interface Record extends RecordWritable {
}
