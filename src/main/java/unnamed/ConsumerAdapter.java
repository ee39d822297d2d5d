package unnamed;

/**
 * Forwards each emitted value to the handler's consumer, paired with the handler's name as a NamedValue.
 */
class ConsumerAdapter extends AbstractValueReader {
	final ProxyGroupHandler handler;

	ConsumerAdapter(ProxyGroupHandler o, int pos) {
		super(pos);
		handler = o;
	}

	@Override
	protected void emit(Valued<?> value) {
		handler.consumer.accept(new NamedValue(handler.name, value));
	}
}
