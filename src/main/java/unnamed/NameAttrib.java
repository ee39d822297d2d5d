package unnamed;

import de.torrino.acis.IndexNameResolver;

import de.torrino.acis.AcisWriter;

import de.torrino.acis.AcisDocument;
import de.torrino.acis.AcisException;
import de.torrino.acis.AcisTokenInput;

import java.util.HashMap;
import java.util.Map;

/**
 * The GEN_ATTRIB/NameAttrib entity.
 * Represents an <code>name_attrib</code>.
 * <p><b>Description</b></p>
 * The <code>name_attrib</code> is a subtype of the {@link GenAttribBase} type.
 * This is a concrete class which may be used as a base class for further entities.
 * <p><b>Forms</b></p>
 * The <code>name_attrib</code> has one of the following forms:
 * <dl>
 * 	<dt>Short Form</dt>
 * 	<dd>(nothing)</dd>
 * 	<dt>Full Form</dt>
 * 	<dd><code>Lsa Lma Lta
 * 	  name</code></dd>
 * </dl>
 */
public class NameAttrib extends GenAttribBase
{
	// ========================================= TAGGED STUFF ==========================================================

	/**
	 * Name-attrib tag name.
	 * The string used for this tag is based on <code>name_attrib</code>.
	 */
	public static final String NAME_ATTRIB_KEY = hyphenate("name_attrib", GEN_ATTRIB_NAME);

	// ========================================= DATA ==================================================================

	/**
	 * Split action.
	 *
	 * @see SplitAction
	 */
	private SplitAction splitAction = SplitAction.Loose;

	/**
	 * Merge action.
	 *
	 * @see MergeAction
	 */
	private MergeAction mergeAction = MergeAction.Loose;

	/**
	 * Transform action.
	 *
	 * @see TransformAction
	 */
	private TransformAction transformAction = TransformAction.Loose;

	/**
	 * Copy action.
	 *
	 * @see CopyAction
	 */
	private CopyAction copyAction = CopyAction.Loose;

	/**
	 * Our name.
	 */
	private String name = "";

	// ========================================= CODE ==================================================================

	/**
	 * Constructor for this entity type.
	 *
	 * @param document the owner document
	 */
	public NameAttrib(final AcisDocument document)
	{
		super(document);
	}

	@Override
	public String tagFor(final int version) { return NAME_ATTRIB_KEY; }

	@Override
	protected void readFields(final AcisTokenInput input) throws AcisException
	{
		super.readFields(input);
		// The three actions are read in the order split, merge, transform; writeFields keeps this
		// order.
		splitAction = input.readEnum(SplitAction.class, SplitAction::fromKeyword);
		mergeAction = input.readEnum(MergeAction.class, MergeAction::fromKeyword);
		transformAction = input.readEnum(TransformAction.class, TransformAction::fromKeyword);
		// Older streams have no copy action, so it keeps its Loose default when the version is
		// below COPY_ACTION_VERSION.
		if (input.getVersion() >= COPY_ACTION_VERSION) {
			copyAction = input.readEnum(CopyAction.class, CopyAction::fromKeyword);
		}
		// The name always comes last, after any copy action.
		name = input.readString();
	}

	@Override
	public AttributeList describe(final int version)
	{
		final AttributeList list = super.describe(version);
		list.addAttribute("Name", name);
		list.addAttribute("Split Action", splitAction);
		list.addAttribute("Merge Action", mergeAction);
		list.addAttribute("Transform Action", transformAction);
		// The copy action is only shown for versions that store it.
		if (version >= COPY_ACTION_VERSION) {
			list.addAttribute("Copy Action", copyAction);
		}
		return list;
	}

	@Override
	protected void writeFields(final AcisWriter output) throws AcisException
	{
		super.writeFields(output);
		output.writeEnum(splitAction);
		output.writeEnum(mergeAction);
		output.writeEnum(transformAction);
		// The copy action is written only from COPY_ACTION_VERSION on, matching the condition on
		// read.
		if (output.getVersion() >= COPY_ACTION_VERSION) {
			output.writeEnum(copyAction);
		}
		// The name is written last, in the position readFields expects.
		output.writeSizedString(name);
	}

	@Override
	public void acceptVisitor(final AcisAttribVisitor visitor) { visitor.visitNameAttrib(this); }

	/**
	 * Splitting policy enum.
	 */
	public static enum SplitAction implements IndexNameResolver
	{
		/**
		 * Throw away the attribute on split.
		 */
		Loose("lose"),

		/**
		 * Keep the attribute on split.
		 */
		Keep("keep"),

		/**
		 * Copy the attribute on split.
		 */
		Copy("copy"),

		/**
		 * Custom handling on split.
		 */
		Custom("custom");

		/** The name for this enum. */
		private final String keyword;

		/** All the enum values. */
		private static final SplitAction[] VALUES = values();

		/** A map of the enum keywords to enum constants. */
		private static final Map<String, SplitAction> BY_KEYWORD;

		static {
			// Each keyword maps to one constant; if two constants shared a keyword, the later one
			// would win.
			BY_KEYWORD = new HashMap<>();
			for (SplitAction a : VALUES) {
				BY_KEYWORD.put(a.keyword, a);
			}
		}

		/**
		 * Creates a new keyword.
		 *
		 * @param keyword the keyword text
		 */
		private SplitAction(final String keyword)
		{
			this.keyword = keyword;
		}

		/**
		 * Returns an enum for a keyword.
		 *
		 * @param keyword the keyword text
		 * @return the enum, or null if the text is not a valid keyword
		 */
		public static SplitAction fromKeyword(final String keyword)
		{
			// Returns null for an unknown keyword, including null.
			return BY_KEYWORD.get(keyword);
		}

		@Override
		public String nameOf(final int version)
		{
			// The keyword is the same for every version.
			return this.keyword;
		}
	}

	/**
	 * Merging policy enum.
	 */
	public static enum MergeAction implements IndexNameResolver
	{
		/**
		 * Throw away the attribute on merge.
		 */
		Loose("lose"),

		/**
		 * Keep the "active" attribute on merge.
		 */
		KeepKept("keep_kept"),

		/**
		 * Keep the "inactive" attribute on merge.
		 */
		KeepLost("keep_lost"),

		/**
		 * Keep one of the attributes on merge.
		 */
		KeepOne("keep_one"),

		/**
		 * Keep all the attributes on merge.
		 */
		KeepAll("keep_all"),

		/**
		 * Custom handling on merge.
		 */
		Custom("custom");

		/** The name for this enum. */
		private final String keyword;

		/** All the enum values. */
		private static final MergeAction[] VALUES = values();

		/** A map of the enum keywords to enum constants. */
		private static final Map<String, MergeAction> BY_KEYWORD;

		static {
			// Each keyword maps to one constant; if two constants shared a keyword, the later one
			// would win.
			BY_KEYWORD = new HashMap<>();
			for (MergeAction a : VALUES) {
				BY_KEYWORD.put(a.keyword, a);
			}
		}

		/**
		 * Creates a new keyword.
		 *
		 * @param keyword the keyword text
		 */
		private MergeAction(final String keyword)
		{
			this.keyword = keyword;
		}

		/**
		 * Returns an enum for a keyword.
		 *
		 * @param keyword the keyword text
		 * @return the enum, or null if the text is not a valid keyword
		 */
		public static MergeAction fromKeyword(final String keyword)
		{
			// Returns null for an unknown keyword.
			return BY_KEYWORD.get(keyword);
		}

		@Override
		public String nameOf(final int version)
		{
			return this.keyword;
		}
	}

	/**
	 * Transforming policy enum.
	 */
	public static enum TransformAction implements IndexNameResolver
	{
		/**
		 * Throw away the attribute on transform.
		 */
		Loose("lose"),

		/**
		 * Ignore the attribute on transform.
		 */
		Keep("ignore"),

		/**
		 * Apply the transform to the attribute as well.
		 */
		Copy("apply"),

		/**
		 * Custom handling on transform.
		 */
		Custom("custom");

		/** The name for this enum. */
		private final String keyword;

		/** All the enum values. */
		private static final TransformAction[] VALUES = values();

		/** A map of the enum keywords to enum constants. */
		private static final Map<String, TransformAction> BY_KEYWORD;

		static {
			// In this enum Keep and Copy map to the keywords ignore and apply, so constant names
			// and keywords do not match.
			BY_KEYWORD = new HashMap<>();
			for (TransformAction a : VALUES) {
				BY_KEYWORD.put(a.keyword, a);
			}
		}

		/**
		 * Creates a new keyword.
		 *
		 * @param keyword the keyword text
		 */
		private TransformAction(final String keyword)
		{
			this.keyword = keyword;
		}

		/**
		 * Returns an enum for a keyword.
		 *
		 * @param keyword the keyword text
		 * @return the enum, or null if the text is not a valid keyword
		 */
		public static TransformAction fromKeyword(final String keyword)
		{
			// Returns null for an unknown keyword.
			return BY_KEYWORD.get(keyword);
		}

		@Override
		public String nameOf(final int version)
		{
			return this.keyword;
		}
	}

	/**
	 * Copying policy enum.
	 */
	public static enum CopyAction implements IndexNameResolver
	{
		/**
		 * Throw away the attribute on copy.
		 */
		Loose("lose"),

		/**
		 * Keep the attribute on copy.
		 */
		Keep("keep"),

		/**
		 * Copy the attribute on copy.
		 */
		Copy("copy"),

		/**
		 * Custom handling on copy.
		 */
		Custom("custom");

		/** The name for this enum. */
		private final String keyword;

		/** All the enum values. */
		private static final CopyAction[] VALUES = values();

		/** A map of the enum keywords to enum constants. */
		private static final Map<String, CopyAction> BY_KEYWORD;

		static {
			// Each keyword maps to one constant; if two constants shared a keyword, the later one
			// would win.
			BY_KEYWORD = new HashMap<>();
			for (CopyAction a : VALUES) {
				BY_KEYWORD.put(a.keyword, a);
			}
		}

		/**
		 * Creates a new keyword.
		 *
		 * @param keyword the keyword text
		 */
		private CopyAction(final String keyword)
		{
			this.keyword = keyword;
		}

		/**
		 * Returns an enum for a keyword.
		 *
		 * @param keyword the keyword text
		 * @return the enum, or null if the text is not a valid keyword
		 */
		public static CopyAction fromKeyword(final String keyword)
		{
			// Returns null for an unknown keyword.
			return BY_KEYWORD.get(keyword);
		}

		@Override
		public String nameOf(final int version)
		{
			return this.keyword;
		}
	}
}
