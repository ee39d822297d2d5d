/*
 * Turns a sequence of tags into one typed value. resolve is fed one tag at a time together with a
 * properties map that it may fill, and it answers with a ResolveResult. When no tag yields a
 * value, createValue builds one from the gathered map or returns null.
 */
package unnamed;

import java.util.Map;

public interface ValueResolver<T>
{
    ResolveResult<T> resolve(Tag tag, Map<String, Object> properties);
    Valued<T> createValue(Map<String, Object> properties);

    class ResolveResult<S>
    {
        /**
         * Shared result meaning no value yet; its value is null, so hasValue is false.
         */
        private static final ResolveResult<Object> EMPTY = new ResolveResult<>(null, false);
        private final Valued<S> value;
        /** Whether reading ends after this value. */
        private final boolean stop;

        private ResolveResult(final Valued<S> value, final boolean stop)
        {
            this.value = value;
            this.stop = stop;
        }

        public boolean hasValue()
        {
            return value != null;
        }

        public boolean isStop()
        {
            return stop;
        }

        public Valued<S> getValue()
        {
            return value;
        }

        public static <U> ResolveResult<U> empty()
        {
            // The unchecked cast suits any U because EMPTY carries no value.
            return (ResolveResult<U>)EMPTY;
        }

        public static <U> ResolveResult<U> of(final Valued<U> value)
        {
            return new ResolveResult<>(value, false);
        }

        /**
         * Sets stop to true; AbstractValueReader then returns false from the read call that
         * produced it.
         */
        public static <U> ResolveResult<U> ofStop(final Valued<U> value)
        {
            return new ResolveResult<>(value, true);
        }
    }
}
