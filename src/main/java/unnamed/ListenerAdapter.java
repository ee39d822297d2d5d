package unnamed;

class ListenerAdapter extends AbstractValueReader {
    final ValueRecord$1 owner;

    ListenerAdapter(ValueRecord$1 outer, DxfValueType type) {
        super(type);
        this.owner = outer;
    }

    @Override
    protected void emit(Valued<?> valued) {
        // Each emitted value replaces the enclosing instance's owner, so only the last one emitted
        // is kept.
        owner.this$0.owner = valued;
    }
}
