/*
 * Value reader that stores each emitted value in the owner record's owner field, so the last value
 * read wins.
 */
package unnamed;

class ListenerAdapter extends AbstractValueReader {
    final AbstractRecord<?> owner;

    ListenerAdapter(AbstractRecord<?> outer, DxfValueType type) {
        super(type);
        this.owner = outer;
    }

    @Override
    protected void emit(Valued<?> valued) {
        owner.owner = valued;
    }
}
