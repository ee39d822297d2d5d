/*
 * A fixed two-element list that pairs a label with a value as one attribute row. EntityRef pairs a
 * referenced entity with a Direction. Each Direction constant lazily builds and caches one
 * EntityRef with no entity, which AttributeList.addReference uses when the referenced entity is
 * null.
 */
package unnamed;

public class AttributeEntry implements ListLike<Object>
{
	private final String label;
	private final Object value;


	public AttributeEntry(String label, Object value)
	{
		this.label = label;
		this.value = value;
	} // <init>


	@Override // ListLike
	public int size()
	{
		return 2;
	} // size


	@Override // ListLike
	public Object get(int index)
	{
		// Index 0 gives the label and 1 the value; any other index, negative ones included, falls
		// through to the exception.
		switch (index)
		{
			case 0:
				return label;
			case 1:
				return value;
		}

		throw new IndexOutOfBoundsException("Wrong index: " + index);
	} // get

	public static class EntityRef
	{
		private final Entity entity;
		private final Direction direction;


		/**
		 * Used only by Direction.getRef to build the placeholder with no entity.
		 */
		private EntityRef(Direction direction)
		{
			this.entity = null;
			this.direction = direction;
		} // <init>


		public EntityRef(Entity entity, Direction direction)
		{
			this.entity = entity;
			this.direction = direction;
		} // <init>

		public Entity getEntity()
		{
			return entity;
		} // getEntity

		public Direction getDirection()
		{
			return direction;
		} // getDirection

		public int getEntityIndex()
		{
			// -1 marks a reference whose entity is absent.
			return entity == null ? -1 : entity.getIndex();
		} // getEntityIndex


		@Override
		public String toString()
		{
			return entity == null ? "<>" : Integer.toString(entity.getIndex());
		} // toString
	} // static class EntityRef


	public enum Direction
	{
		Next, Previous, Partner, Up, Down, Elsewhere;

		private EntityRef cachedRef;

		/**
		 * Synchronized, so concurrent first calls on one constant all receive the same cached
		 * instance.
		 */
		public synchronized EntityRef getRef()
		{
			if (cachedRef == null)
			{
				cachedRef = new EntityRef(this);
			}
			return cachedRef;
		} // getRef
	} // enum Direction
} // class AttributeEntry
