package unnamed;

/**
 * Forwards each emitted value to handler.val$a, paired with handler.val$a$ as a NamedValue.
 */
class ConsumerAdapter extends AbstractValueReader {
	final ProxyGroupHandler handler;

	ConsumerAdapter(ProxyGroupHandler o, int pos) {
		super(pos);
		handler = o;
	}

	@Override
	protected void emit(Valued<?> value) {
		handler.val$a.accept(new NamedValue(handler.val$a$, value));
	}
}
