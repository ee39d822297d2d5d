/*
 * Gives each deletion choice a fixed short code: each prompting variant carries the negated code
 * of its direct counterpart, and Retain is zero.
 */
package de.torrino.ac.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Possible deletion options with their numeric codes.
 */
public enum DeleteOption
{
	Retain(0),
	DeleteProfileCurves(1),
	DeleteAll(2),
	DeleteSolid(3),
	PromptDeleteProfileCurves(-1),
	PromptDeleteAll(-2),
	PromptDeleteSolid(-3);

	private final short code;

	private static final Map<Short, DeleteOption> BY_CODE = new HashMap<>();

	DeleteOption(int code)
	{
		this.code = (short) code;
	}

	public short getCode()
	{
		return code;
	}

	/**
	 * Runs after every constant is built, so values() is complete when BY_CODE is filled.
	 */
	static
	{
		for (DeleteOption o : DeleteOption.values())
		{
			BY_CODE.put(o.getCode(), o);
		}
	}
}
