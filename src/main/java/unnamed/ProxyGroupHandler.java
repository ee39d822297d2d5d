/*
 * Listener for a group whose values are accepted only after a code 280 short. That short creates a
 * ConsumerAdapter from this handler and the value, and every later call of any type goes to that
 * adapter. Before it, every other group throws an unexpected-group error, and validation either
 * passes or defers to the adapter.
 */
package unnamed;

import de.torrino.i18n.LocalizedException;

import java.util.function.Consumer;

final class ProxyGroupHandler implements RecordListener {
    private RecordListener delegate;
    /**
     * A raw Consumer, so it takes any value type; DxfBuilders.buildNamedCodeGroup passes a
     * Consumer of NamedValue.
     */
    final Consumer consumer;
    final String name;

    ProxyGroupHandler(Consumer consumer, String groupCode) {
        this.consumer = consumer;
        this.name = groupCode;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        if (delegate != null)
            return delegate.readDouble(code, value, context);

        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        if (delegate != null)
            return delegate.readShort(code, value, context);

        // Code 280 with value 2, for instance, creates ConsumerAdapter(this, 2); other shorts
        // before that throw, rather than returning false as the anonymous listener in DxfBuilders
        // does.
        if (code == 280) {
            delegate = new ConsumerAdapter(this, value);
            return true;
        }
        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
        if (delegate != null)
            return delegate.readInt(code, value, context);

        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean readLong(short code, long value, ParseContext context) {
        if (delegate != null)
            return delegate.readLong(code, value, context);

        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        if (delegate != null)
            return delegate.readString(code, value, context);

        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean readBytes(short code, byte[] value, ParseContext context) {
        if (delegate != null)
            return delegate.readBytes(code, value, context);

        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean validate(ParseContext context) {
        // Valid when no 280 group arrived at all, so an empty group passes; otherwise the adapter
        // decides.
        return delegate == null || delegate.validate(context);
    }
}
