package de.torrino.cad;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import de.torrino.i18n.Messages;

import unnamed.AtomicCounter;
import unnamed.Counter;
import unnamed.WriteListener;

/**
 * <code>Document</code> is an interface to pass log messages and progress information
 * to a managing instance.
 */
public interface Document extends WriteListener {

    /**
     * A hard-coded log entry containing only '=' characters, used as a separator.
     */
    public static final LogEntry SEPARATOR = new LogEntry("================");

    /**
     * A singleton that formats messages but does not actually log anything.
     */
    public static final Document NULL_LOGGER = new NullLogger();

    /**
     * Writes a message to the document's progress log.
     */
    String log(String str);

    /**
     * Writes a message to the document's progress log.
     * The message text is a localization key.
     */
    String logKey(String key);

    /**
     * Writes a message to the document's progress log.
     * The message text is a format with the provided arguments.
     */
    String logFormat(String format, Object... args);

    /**
     * Writes a warning message to the document's progress log.
     */
    String warn(String str);

    /**
     * Writes a warning message to the document's progress log.
     * The message text is a localization key.
     */
    String warnKey(String key);

    /**
     * Writes a warning message to the document's progress log.
     * The message text is a format with the provided arguments.
     */
    String warnFormat(String format, Object... args);

    /**
     * Starts a logging group.
     */
    void startGroup();

    /**
     * Ends a logging group started by {@link #startGroup()}.
     */
    void endGroup();

    /**
     * Adds an exception to the document's progress log.
     */
    void logException(Throwable t);

    /**
     * Returns a logger for the given topic.
     */
    Document subLogger(String topicDescription);

    /**
     * Tells that the logged task has ended.
     */
    void finish();

    /**
     * Tells that the task goes on while its share done is not known.
     */
    void setIndeterminate();

    /**
     * Reports that {@code done} of {@code total} steps are done.
     */
    default void progress(long done, long total) {
        setProgress(total <= 0 ? 1 : Math.min(1, (double) done / total));
    }

    /**
     * Reports that {@code done} of {@code total} steps are done.
     */
    default void setProgress(long done, long total) {
        progress(done, total);
    }

    /**
     * Reports the share of the task done, from 0 to 1.
     */
    default void setProgressFraction(double fraction) {
        setProgress(fraction);
    }

    /**
     * Shows a message given by its localization key; a text that is no key, like a model's name,
     * is shown as it is.
     */
    default void showMessage(String key) {
        log(Messages.getHint(key));
    }

    /**
     * Shows a message given by a localized format and its arguments.
     */
    default void showMessage(String key, Object[] args) {
        logFormat(key, args);
    }

    /**
     * Shows a short hint text; an empty hint clears the shown text.
     */
    default void showHint(String hint) {
        log(hint);
    }



    static class LogBuffer {
        private final List<LogEntry> entries = new LinkedList<LogEntry>();
        /**
         * Counts warnings only; plain messages never touch it.
         */
        private final Counter notifier = new AtomicCounter();


        /**
         * A null message is dropped: no entry is stored, the counter is unchanged and null is
         * returned.
         */
        public LogEntry addEntry(String msg, boolean isWarning)
        {
            if (msg != null) {
                LogEntry entry = new LogEntry(msg, isWarning);
                entries.add(entry);
                if (isWarning) {
                    notifier.increment();
                }
                return entry;
            }
            return null;
        }

        /**
         * Returns the live list, not a copy, so callers see later additions and can modify it.
         */
        public List<LogEntry> getEntries()
        {
            return entries;
        }

    }


    /**
     * A single log message. Part of a {@link LogBuffer}.
     * Those can either be regular messages or warnings.
     */
    static class LogEntry implements Serializable
    {
        // --------------------------------------------------> Instance variables
        /**
         * The finished-up message text.
         */
        private final String message;
        /**
         * True if this entry is a warning.
         */
        private final boolean warning;
        /**
         * The instant the log message was added.
         */
        private final long timestamp;
        // --------------------------------------------------> Constructors

        LogEntry(String text)
        {
            // Used for SEPARATOR; a timestamp of 0 marks an entry with no real time.
            message = text;
            warning = false;
            timestamp = 0;
        }

        public LogEntry(String text, boolean isWarning) {
            this.message = text;
            this.warning = isWarning;
            // Records when the entry was built, which is when the message was logged.
            timestamp = System.currentTimeMillis();
        }
        // -------------------------------------------------->
        /**
         * Returns the message text.
         *
         * @return the message text
         */
        public String getMessage()
        {
            return message;
        }


        /**
         * Returns true if the entry describes a warning.
         *
         * @return true if it's a warning
         */
        public boolean isWarning()
        {
            return warning;
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        public String toString()
        {
            return message;
        }
    }

    /**
     * An implementation of <code>Document</code> that only formats and localizes the messages
     * and returns them without logging.
     */
    static class NullLogger implements Document
    {
        /**
         * The locale to use for formatting and localization.
         */
        private final Locale locale;


        /**
         * A null locale is passed unchanged to Messages for every translation and format.
         */
        public NullLogger()
        {
            this(null);
        }

        NullLogger(Locale locale)
        {
            this.locale = locale;
        }


        public String log(String msg)
        {
            return msg;
        }

        public String logKey(String key)
        {
            return de.torrino.i18n.Messages.translate(key, locale);
        }

        public String logFormat(String fmt, Object... args)
        {
            return Messages.formatLocalized(locale, fmt, args);
        }

        public String warn(String msg)
        {
            // Warnings are wrapped by the "defaultWarningMask" message; the key variants translate
            // or format first and then wrap.
            return Messages.translateWith("defaultWarningMask", msg, locale);
        }

        public String warnKey(String key)
        {
            return Messages.translateWith("defaultWarningMask", Messages.translate(key, locale), locale);
        }

        public String warnFormat(String fmt, Object... args)
        {
            return Messages.translateWith("defaultWarningMask", Messages.formatLocalized(locale, fmt, args), locale);
        }

        public void finish()
        {
            // nothing to do
        }

        public void setProgress(double progress)
        {
            // intentionally ignored
        }

        public void setIndeterminate()
        {
            // intentionally ignored
        }

        public void startGroup()
        {
            // nothing to do
        }

        public void endGroup()
        {
            // nothing to do
        }

        public void logException(Throwable t)
        {
            // nothing to do
        }

        /**
         * Has no state, so one instance serves every topic.
         */
        public Document subLogger(String w)
        {
            return this;
        }
    }

    /**
     * Base implementation of a <code>Document</code> that merely forwards the messages to the argument,
     * but also keeps a local log.
     */
    static abstract class ForwardingLogger extends LogBuffer implements Document
    {
        private Document delegate;

        ForwardingLogger(Document delegate)
        {
            this.delegate = delegate;
        }

        /**
         * The delegate runs first and the text it returns is stored, so the local log holds the
         * finished text rather than the raw key or format. If the delegate returns null, nothing
         * is stored.
         */
        public String log(String str)
        {
            String result = delegate.log(str);
            addEntry(result, false);
            return result;
        }

        public String logKey(String key)
        {
            String result = delegate.logKey(key);
            addEntry(result, false);
            return result;
        }

        public String logFormat(String format, Object... args)
        {
            String result = delegate.logFormat(format, args);
            addEntry(result, false);
            return result;
        }

        /**
         * Stored with the warning flag set, which also increments the warning counter in
         * LogBuffer.
         */
        public String warn(String str)
        {
            String result = delegate.warn(str);
            addEntry(result, true);
            return result;
        }

        public String warnKey(String key)
        {
            String result = delegate.warnKey(key);
            addEntry(result, true);
            return result;
        }

        public String warnFormat(String format, Object... args)
        {
            String result = delegate.warnFormat(format, args);
            addEntry(result, true);
            return result;
        }

        public void finish()
        {
            delegate.finish();
        }

        public void setProgress(double progress)
        {
            delegate.setProgress(progress);
        }

        public void setIndeterminate()
        {
            delegate.setIndeterminate();
        }

        /**
         * Group, progress, finish and exception calls go only to the delegate and leave no local
         * entry.
         */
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

        public Document subLogger(String w)
        {
            return null;
        }

        public Document getDelegate()
        {
            return delegate;
        }
    }

    /**
     * A simple implementation of a <code>Document</code> that prints out to the console.
     */
    static final Document CONSOLE_LOGGER = new Document()
    {
        // Every message type ends here, so warnings print exactly like plain messages, with no
        // marker.
        public String log(String str)
        {
            System.out.println(str);
            return str;
        }

        public String logKey(String key)
        {
            // Translates with the default locale, as this logger has no locale of its own.
            return log(Messages.translateDefault(key));
        }

        public String logFormat(String format, Object... args)
        {
            return log(Messages.format(format, args));
        }

        public String warn(String str)
        {
            return log(str);
        }

        public String warnKey(String key)
        {
            return logKey(key);
        }

        public String warnFormat(String format, Object... args)
        {
            return logFormat(format, args);
        }

        public void finish()
        {
            // nothing to do
        }

        public void setProgress(double progress)
        {
            // nothing to do
        }

        public void setIndeterminate()
        {
            // nothing to do
        }

        public Document subLogger(String w)
        {
            return this;
        }

        public void startGroup()
        {
            // nothing to do
        }

        public void endGroup()
        {
            // nothing to do
        }

        public void logException(Throwable t)
        {
            // nothing to do
        }
    };

}
