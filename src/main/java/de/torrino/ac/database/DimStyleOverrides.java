package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.util.debug.Debug;
import unnamed.EedEntry;
import unnamed.EedEntryList;
import unnamed.EedGroup;
import unnamed.ShortValue;
import unnamed.Tag;

/**
 * A dimension style source that extracts overridden properties from an extended entity data list.
 *
 */
public class DimStyleOverrides extends DelegatingDimStyleSource
{
	private Tag[] overrides;
	private final DocumentVersion version;

	public DimStyleOverrides(final DimStyle baseStyle, final EedEntryList eedList,
			final DocumentVersion version)
	{
		super(baseStyle);
		this.overrides = null;

		this.version = version;
		if (eedList == null)
			return;
		EedGroup acadGroup = eedList.findByAppId("ACAD");
		if (acadGroup == null)
			return;
		EedEntry[] entry = acadGroup.getChildren();
		if (entry.length < 2 || entry[0].getChildren() != null)
		{
			// This is not an override list
			return;
		}
		Tag[] oldCodes = entry[0].getCodes(false);
		if (oldCodes.length != 1 || oldCodes[0].getGroupCode() != 1000 ||
				!"DSTYLE".equals(oldCodes[0].getValueString()))
		{
			// This is not an override list
			return;
		}
		Tag[] allCodes = entry[1].getCodes(false);

		short maxIndex = 0;
		// Codes alternate between a 1070 index tag and its value tag, hence the step of 2. This
		// first pass only sizes the array: for example, indices 3 and 40 give 41 slots. Because
		// maxIndex starts at 0, at least one slot always exists.
		for (int i = 0; i < allCodes.length; i += 2)
		{
			if (allCodes[i].getGroupCode() == 1070)
			{
				short index = ((ShortValue) allCodes[i]).getShort();
				if (index > maxIndex)
				{
					maxIndex = index;
				}
			}
		}

		overrides = new Tag[maxIndex + 1];

		for (int i = 0; i < allCodes.length; i += 2)
		{
			if (allCodes[i].getGroupCode() == 1070)
			{
				// A malformed pair is logged and skipped rather than aborting: a non-short index
				// tag, a missing value at the odd end, or a negative index.
				try
				{
					short index = ((ShortValue) allCodes[i]).getShort();
					// A dimscale (index 40) of 0.0 is not stored, so getValue falls back to the
					// base style for it.
					if (index != 40 || allCodes[i + 1].getDouble() != 0.0)
					// if we set dimscale to 0.0, then the value is not overridden at all, but saved in the eed list.
					{
						overrides[index] = allCodes[i + 1].withGroupCode(index);
					}
				}
				catch (Throwable x)
				{
					Debug.debug(x);
				}
			}
		}
	}

	@Override
	public Tag getValue(final int code)
	{
		if (overrides != null)
		{
			// Codes outside the array, or slots with no override, are answered by the base style.
			if (code < overrides.length && code >= 0)
			{
				Tag o = overrides[code];
				if (o != null)
					return o;
			}
		}
		return super.getValue(code);
	}

	@Override
	public Tag getValue(String name)
	{
		return getValue(DimStyle.getCodeFor(version, name));
	}

}
