package unnamed;

/**
 * A collection of generic functions to create reference objects.
 */
public enum RefType {
	/**
	 * Each constant wraps the object in its own reference type; Soft and Weak refs may later
	 * return null.
	 */
	Hard(StrongRef::new),
	Soft(SoftRef::new),
	Weak(WeakRef::new);

	private final ReferenceFactory factory;

	RefType(ReferenceFactory factory) {
		this.factory = factory;
	}

	public <T> Ref<T> wrap(T object) {
		return factory.makeReference(object);
	}

	private interface ReferenceFactory {
		<T> Ref<T> makeReference(T object);
	}
}
