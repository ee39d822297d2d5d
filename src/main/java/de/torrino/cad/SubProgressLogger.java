package de.torrino.cad;

/**
 * <code>SubProgressLogger</code> is a wrapper around a {@link Document} that doesn't go all the way from 0.0 to 1.0,
 * but just some subsection. A progress x is passed to the delegate as from + x * (to - from).
 * Logging and finishing are relayed to the delegate.
 */
public class SubProgressLogger implements Document
{
    // -------------------------------------------------->
    // Instance variables
    // -------------------------------------------------->
    private final Document delegate;
    /**
     * span holds to - from rather than to itself, so setProgress needs one multiply and one add
     * per call.
     */
    private final double from, span;
    // -------------------------------------------------->
    // Constructors
    // -------------------------------------------------->
    public SubProgressLogger(Document delegate, double from, double to)
    {
        // Rejects from below 0, to above 1, or from greater than to; from equal to to passes and
        // gives a span of 0.
        if (from < 0 || from > to || to > 1) {
            throw new IllegalArgumentException("0 <= from < to <= 1.0");
        }
        this.delegate = delegate;
        this.from = from;
        this.span = to - from;
    }

    public void finish()
    {
        delegate.finish();
    }

    public void setIndeterminate()
    {
        delegate.setIndeterminate();
    }

    public void setProgress(double progress)
    {
        // Maps the local range onto the delegate's range; with from 0.25 and to 0.75, a local 0.5
        // becomes 0.25 + 0.5 * 0.5 = 0.5. The value is not clamped.
        delegate.setProgress(from + progress * span);
    }

    public String logKey(String key)
    {
        return delegate.logKey(key);
    }

    public String log(String str)
    {
        return delegate.log(str);
    }

    public String logFormat(String format, Object... args)
    {
        return delegate.logFormat(format, args);
    }

    public String warn(String str)
    {
        return delegate.warn(str);
    }

    public String warnKey(String key)
    {
        return delegate.warnKey(key);
    }

    public String warnFormat(String format, Object... args)
    {
        return delegate.warnFormat(format, args);
    }

    public void startGroup()
    {
        delegate.startGroup();
    }

    public void endGroup()
    {
        delegate.endGroup();
    }

    public void logException(Throwable t)
    {
        delegate.logException(t);
    }

    /**
     * Returns itself, so a sub topic reports progress in this same subrange.
     */
    public Document subLogger(String w)
    {
        return this;
    }
}
