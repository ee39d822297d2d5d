/*
 * Splits a string around regex matches and returns the pieces as a List. It also works as an
 * untyped ComposableFunction that casts its argument to String.
 */
package unnamed;

import java.util.List;
import java.util.regex.Pattern;

public class RegexSplitter implements ComposableFunction {
	private final Pattern pattern;

	public RegexSplitter(Pattern pattern) {
		this.pattern = pattern;
	}

	/**
	 * Compiles the expression here, so a malformed pattern throws PatternSyntaxException at
	 * construction rather than at split time.
	 */
	public RegexSplitter(String pattern) {
		this(Pattern.compile(pattern));
	}

	public List<String> split(String input) {
		// Pattern.split with no limit drops trailing empty strings. For example, "a,b,," split on
		// "," yields [a, b].
		return Lists.fromArray(pattern.split(input));
	}

	@Override
	public Object apply(Object t) {
		return split((String) t);
	}
}
