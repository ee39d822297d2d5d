package unnamed;

public interface DoubleList extends DoubleIndexed {

    DoubleList insert(int index, double e);

    /**
     * Appending is inserting at index size(), the one insert position past the last element.
     */
    default DoubleList append(double e) {
        return insert(size(), e);
    }

    static DoubleList empty() {
        return of();
    }

    static DoubleList of(double... elements) {
        return PersistentDoubleList.of(elements);
    }

    static DoubleList copyOf(DoubleIndexed indexedList) {
        return PersistentDoubleList.from(indexedList);
    }

    /**
     * Each number is converted through DoubleIndexed.ofNumbers and then copied into a persistent
     * list.
     */
    @SafeVarargs
    static <N extends Number> DoubleList ofNumbers(N... numbers) {
        return copyOf(DoubleIndexed.ofNumbers(numbers));
    }

}
