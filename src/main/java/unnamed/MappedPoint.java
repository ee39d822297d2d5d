package unnamed;

/**
 * A point of a trimming loop after it was mapped into the parameter domain of its surface; it
 * bounds the point types of a loop mapping {@link LoopMapping}.
 */
public interface MappedPoint extends Coord {
}
