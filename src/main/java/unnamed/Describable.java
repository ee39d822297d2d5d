package unnamed;

/**
 * Describes an object of the entity world (or other "describable" object)
 * by means of a simple attribute list.
 */
public interface Describable
{
	AttributeList describe(int version);
}
