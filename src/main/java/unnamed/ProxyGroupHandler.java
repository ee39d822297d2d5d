package unnamed;

import de.torrino.i18n.LocalizedException;

import java.util.function.Consumer;

/**
 * Until a short with code 280 arrives, any value throws; after that, every value goes to the group
 * listener, which is never replaced.
 */
final class ProxyGroupHandler implements RecordListener {
    private RecordListener delegate;
    final Consumer consumer;
    final String name;

    ProxyGroupHandler(Consumer consumer, String groupCode) {
        this.consumer = consumer;
        this.name = groupCode;
    }

    @Override
    public boolean handleDouble(short code, double value, ParseContext context) {
        if (delegate != null)
            return delegate.handleDouble(code, value, context);

        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean handleShort(short code, short value, ParseContext context) {
        if (delegate != null)
            return delegate.handleShort(code, value, context);

        if (code == 280) {
            delegate = new ShortGroupListener(this, value);
            return true;
        }
        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean handleInt(short code, int value, ParseContext context) {
        if (delegate != null)
            return delegate.handleInt(code, value, context);

        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean handleLong(short code, long value, ParseContext context) {
        if (delegate != null)
            return delegate.handleLong(code, value, context);

        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean handleString(short code, String value, ParseContext context) {
        if (delegate != null)
            return delegate.handleString(code, value, context);

        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean handleBytes(short code, byte[] value, ParseContext context) {
        if (delegate != null)
            return delegate.handleBytes(code, value, context);

        throw new LocalizedException("err!UnexpectedGroup", code);
    }

    @Override
    public boolean finish(ParseContext context) {
        // Finishing without ever seeing code 280 counts as success.
        return delegate == null || delegate.finish(context);
    }
}
