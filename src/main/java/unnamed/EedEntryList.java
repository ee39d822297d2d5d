package unnamed;

import de.torrino.ac.database.DatabaseSession;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

/**
 * A list of EED groups.
 *
 */
public class EedEntryList implements ReaderNode
{
	// -------------------------------------------------------------------------------------------------------------------
	// Class fields
	// -------------------------------------------------------------------------------------------------------------------

	private static final EedGroup[] EMPTY_ARRAY = new EedGroup[0];

	// -------------------------------------------------------------------------------------------------------------------
	// Instance fields
	// -------------------------------------------------------------------------------------------------------------------

	/**
	 * The entries in the list
	 */
	private List<EedGroup> entries = new LinkedList<>();

	// -------------------------------------------------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------------------------------------------------

	/**
	 * Create an empty list.
	 */
	public EedEntryList()
	{
	}

	/**
	 * Copy list.
	 *
	 * @param  master  The master list to copy.
	 * @param  session The database session to use.
	 */
	public EedEntryList(EedEntryList master, DatabaseSession session)
	{
		// copy all groups
		for (EedGroup grp : master.entries)
		{
			// Each group is copied with the target session instead of being shared, so the new
			// list never holds the master's group instances; add() drops any null the copy yields.
			add(new EedGroup(grp, session));
		}
	}

	// -------------------------------------------------------------------------------------------------------------------
	// Implementation of ReaderNode
	// -------------------------------------------------------------------------------------------------------------------

	/**
	 * Add a simple entry to the last open group.
	 *
	 * @param tag               The entry to add
	 * @param currentGroupStack The stack of open groups
	 */
	private static void addPlainEntry(Tag tag, Stack<EedContainer> currentGroupStack)
	{
		addToOpenGroup(new EedItemWrapper(tag), currentGroupStack);
	}

	/**
	 * Appends to the innermost open container. With an empty stack the entry is dropped with a
	 * warning rather than throwing, so stray values before the first 1001 AppID are lost.
	 */
	private static void addToOpenGroup(EedEntry eedEntry, Stack<EedContainer> currentGroupStack)
	{
		if (!currentGroupStack.empty())
		{
			currentGroupStack.peek().add(eedEntry);
		}
		else
		{
			Debug.warn("No open group to add entry!");
		}
	}

	/**
	 * The key includes this instance's hash code, so several lists filled through the same
	 * ParseContext each keep their own group stack.
	 */
	private String stackKey()
	{
		return "EED_STACK_" + hashCode();
	}

	/**
	 * The stack is stored in the context rather than in a field, so it lives only for one parse
	 * and survives across the separate add* callbacks.
	 */
	private Stack<EedContainer> getGroupStack(ParseContext ctx)
	{
		Stack<EedContainer> currentGroupStack;

		final String stackKey = stackKey();
		//noinspection unchecked
		currentGroupStack = (Stack<EedContainer>)ctx.getAttribute(stackKey);
		if (currentGroupStack == null)
		{
			currentGroupStack = new Stack<>();
			ctx.setAttribute(stackKey, currentGroupStack);
		}
		return currentGroupStack;
	}

	/**
	 * Each plain value goes through addPlainEntry, which wraps it in an EedItemWrapper.
	 */
	@Override
	public boolean readDouble(short groupCode, double value, ParseContext ctx)
	{
		addPlainEntry(new DoubleTag(groupCode, value), getGroupStack(ctx));
		return true;
	}

	/**
	 * Adds a new data tag to the last open group.
	 *
	 * @param groupCode The group code of the entry
	 * @param value     The value of the entry
	 * @param ctx       The current parse context
	 * @return Always {@code true}
	 */
	@Override
	public boolean readShort(short groupCode, short value, ParseContext ctx)
	{
		addPlainEntry(Tag.create(groupCode, value), getGroupStack(ctx));
		return true;
	}

	@Override
	public boolean readInt(short groupCode, int value, ParseContext ctx)
	{
		addPlainEntry(new IntValue(groupCode, value), getGroupStack(ctx));
		return true;
	}

	@Override
	public boolean readLong(short groupCode, long value, ParseContext ctx)
	{
		addPlainEntry(new LongValue(groupCode, value), getGroupStack(ctx));
		return true;
	}

	@Override
	public boolean readString(short groupCode, String aString, ParseContext ctx)
	{
		final Stack<EedContainer> currentGroupStack = getGroupStack(ctx);
		switch (groupCode)
		{
			// Code 1001 starts a new AppID group. Any lists still open are discarded by clear(),
			// so the new group is always the only item at the bottom of the stack.
			case 1001:
			{
				if (currentGroupStack.size() > 1)
				{
					Debug.warn("EED stack still open new APPID entry!");
				}
				currentGroupStack.clear();

				// 1001 is the appid code, so start with a new group
				final EedGroup grp = new EedGroup(aString);
				add(grp);
				currentGroupStack.push(grp);
				break;
			}
			// Code 1002 strings "{" and "}" open and close nested lists. Any other 1002 string has
			// no break, falls through to default and is stored as a plain string.
			case 1002:
			{
				final String trimmedString = aString.trim();
				if ("{".equals(trimmedString))
				{
					final EedList eedList = new EedList();

					// Ensure that the list is contained in a group!
					addToOpenGroup(eedList, currentGroupStack);

					// The list is added to its enclosing container before it is pushed, so it
					// nests inside the current group or list and not inside itself.
					currentGroupStack.push(eedList);
					break;
				}
				if ("}".equals(trimmedString))
				{
					// The bottom AppID group is never popped by "}", so later values still have a
					// group to land in.
					if (currentGroupStack.size() == 1)
					{
						// there is always one group on the stack
						Debug.warn("Last EED group closed!");
					}
					else
					{
						currentGroupStack.pop();
					}
					break;
				}
			}
			default:
				addPlainEntry(new StringValue(groupCode, aString), currentGroupStack);
		}
		return true;
	}

	@Override
	public boolean readBytes(short groupCode, byte[] bytes, ParseContext ctx)
	{
		addPlainEntry(new ByteArrayTag(groupCode, bytes), getGroupStack(ctx));
		return true;
	}

	@Override
	public boolean readObject(ParseContext ctx)
	{
		// A null stack means no value reached this list during the parse. After a well-formed read
		// exactly one entry, the AppID group, remains.
		final Stack<EedContainer> stack = ((Stack<EedContainer>)ctx.findAttribute(stackKey()));
		if (stack != null)
		{
			final int sizeBeforePop = stack.size();
			if (sizeBeforePop != 1)
			{
				// when we are done, only the top group should be left
				Debug.warn("EED stack still open on finishRead()!");
			}
		}

		// replace each group by the result of getParent()
		final List<EedGroup> unwrappedEntries = new ArrayList<>(entries.size());
		// After reading, each entry is replaced by its getParent() result. The cast requires every
		// parent to be an EedGroup, otherwise a ClassCastException ends the read.
		for (final EedGroup wrappedEedGroup : entries)
		{
			unwrappedEntries.add((EedGroup)wrappedEedGroup.getParent());
		}
		entries = unwrappedEntries;

		return true;
	}

	// -------------------------------------------------------------------------------------------------------------------
	// Other methods
	// -------------------------------------------------------------------------------------------------------------------

	/**
	 * Passes all groups to the given listener.
	 *
	 * @param listener The transformation listener
	 */
	@Override
	public void collectChildren(PreparationListener listener)
	{
		for (final EedGroup entry : entries)
		{
			entry.prepare(listener);
		}
	}

	/**
	 * Write all groups to a writer.
	 *
	 * @param writer The target
	 * @see #transformAll(PreparationListener)
	 */
	@Override
	public void writeTo(TrackingWriter writer)
	{
		for (final EedGroup entry : entries)
		{
			entry.writeTo(writer);
		}
	}

	/**
	 * Return all groups as an array.
	 *
	 * @return An array containing all groups
	 */
	public EedGroup[] toArray()
	{
		// Passing the shared zero-length array only fixes the element type. An empty list returns
		// that shared array itself.
		return entries.toArray(EMPTY_ARRAY);
	}

	/**
	 * Find an entry with a given AppID (group name)
	 *
	 * @param appId The requested AppID
	 * @return The entry or {@code null} if not available
	 */
	public EedGroup findByAppId(String appId)
	{
		// Returns the first group whose name matches exactly. Several groups may share an AppID,
		// and later ones are not reachable here.
		for (EedGroup grp : entries)
		{
			if (grp.getName().equals(appId))
			{
				return grp;
			}
		}
		return null;
	}

	/**
	 * Add a group to the list
	 *
	 * @param group The group
	 */
	public void add(EedGroup group)
	{
		// Null groups are ignored silently, so the copy constructor can pass its results
		// unchecked.
		if (group != null)
		{
			entries.add(group);
		}
	}

	/**
	 * Removes all groups with a given AppID
	 *
	 * @param appId The AppID
	 */
	public void removeByAppId(String appId)
	{
		// Removal goes through the iterator so every matching group is removed without a
		// ConcurrentModificationException. appId must not be null.
		final ListIterator<EedGroup> iterator = entries.listIterator();
		while (iterator.hasNext())
		{
			if (appId.equals(iterator.next().getName()))
			{
				iterator.remove();
			}
		}
	}
}
