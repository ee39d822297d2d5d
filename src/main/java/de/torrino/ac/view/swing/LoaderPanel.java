/*
 * Shows a vertical stack of load-progress rows, one per addLoader call, and turns exceptions into
 * translated messages. Each row is handed out as a Document, so a loader reports progress, log
 * lines, warnings and exceptions through it, and the row passes the matching Swing updates to
 * SwingUtil.runInEventThread. A row can spawn nested collapsible rows through subLogger.
 * allFinished reports done once every top-level row has received finish.
 */
package de.torrino.ac.view.swing;

import de.torrino.cad.Document;
import de.torrino.i18n.LocalizedException;
import de.torrino.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Panel displayed while the file is loading.
 */
public final class LoaderPanel extends JPanel
{
    /**
     * Returns a translated error message for <code>ex</code> in the current locale.
     * @param ex The exception, not <code>null</code>.
     * @return The translated message (if possible).
     */
    public static String localizedError(Throwable ex)
    {
        // Uses the locale that Messages holds at call time.
        return localizedError(Messages.currentLocale(), ex);
    }

    /**
     * Returns a translated error message for <code>ex</code>.
     * @param locale The locale to translate to.
     * @param ex The exception, not <code>null</code>.
     * @return The translated message (if possible).
     */
    public static String localizedError(Locale locale, Throwable ex)
    {
        // LocalizedExceptions localize themselves and skip the error# lookup
        // entirely.
        if (ex instanceof LocalizedException)
        {
            return ((LocalizedException)ex).localize(locale);
        }
        // The key uses the exact runtime class name, so a subclass of an exception that has its
        // own entry does not match it and lands in the catch below. The arguments are %0 the
        // message, %1 the localized message and %2 the canonical class name.
        try
        {
            return Messages.formatFor(locale, "error#" + ex.getClass().getName(), ex.getMessage(), ex.getLocalizedMessage(), ex.getClass().getCanonicalName());
        }
        catch (MissingResourceException nosuch)
        {
            // Here %2 is the plain class name rather than the canonical one.
            return Messages.formatFor(locale, "error#FALLBACK", ex.getMessage(), ex.getLocalizedMessage(), ex.getClass().getName());
        }
    }

    public LoaderPanel()
    {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }
    /**
     * Adds a non-collapsible row that always shows its name, bar and message log, and returns it
     * as the loader's Document. Unlike subLogger, the row is added directly rather than through
     * runInEventThread.
     */
    public Document addLoader(String name)
    {
        final ProgressRow row = new ProgressRow(name, false);
        add(row);
        return row;
    }

    /**
     * An empty panel counts as finished. Only top-level rows are checked, so finish on a nested
     * sub-row has no effect here. The cast holds because addLoader is the only method here that
     * adds to this panel.
     */
    public boolean allFinished()
    {
        for (Component c : getComponents())
        {
            if (!((ProgressRow)c).finished)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Holds one load's display and acts as its Document sink. The progress and log methods change
     * Swing parts only inside lambdas passed to runInEventThread.
     */
    private static class ProgressRow extends JPanel implements Document
    {
        private final JLabel toggleLabel;
        /**
         * Holds the row's own display first, either the expanded box or the collapsed bar,
         * followed by any sub-rows from subLogger.
         */
        private final Box contentBox;
        private final Box expandedBox;
        private final MessageLogPane messageArea;
        private final JProgressBar progressBar;
        private final JProgressBar collapsedBar;
        private boolean expanded;
        /**
         * Together with progressScale, this maps a caller's 0..1 progress onto the bar: into the
         * first half by default, and into the second half after startGroup.
         */
        private double baseProgress = 0d;
        private double progressScale = 0.5;
        /**
         * Time in ms of the last indeterminate update that got through.
         */
        private long lastRepaint;
        private boolean finished = false;

        /**
         * Non-collapsible rows show the expanded box at once. Collapsible rows, used for
         * sub-loggers, start collapsed, showing only a bar labelled with the file name, and toggle
         * on a left click on the marker label.
         */
        ProgressRow(String fileName, boolean collapsible)
        {
            super(new BorderLayout());

            toggleLabel = new JLabel();
            final Box boxbox = Box.createVerticalBox();
            boxbox.add(toggleLabel);
            boxbox.add(Box.createVerticalGlue());
            add(boxbox, BorderLayout.WEST);

            contentBox = Box.createVerticalBox();
            expandedBox = Box.createVerticalBox();

            final JLabel fileNameLabel = new JLabel(fileName, SwingConstants.LEADING);
            // A range of 0..1000 gives a resolution of a tenth of a percent.
            progressBar = new JProgressBar(0, 1000);
            messageArea = new MessageLogPane(fileName);
            final Box bbb = Box.createHorizontalBox();
            bbb.add(fileNameLabel);
            bbb.add(Box.createHorizontalGlue());
            expandedBox.add(bbb);
            expandedBox.add(progressBar);
            expandedBox.add(new JScrollPane(messageArea));

            add(contentBox, BorderLayout.CENTER);
            if (collapsible)
            {
                toggleLabel.addMouseListener(new MouseAdapter()
                {
                    @Override
                    public void mouseClicked(MouseEvent e)
                    {
                        if (e.getButton() == MouseEvent.BUTTON1)
                        {
                            setExpanded(!expanded);
                        }
                    }
                });
                collapsedBar = new JProgressBar();
                collapsedBar.setString(fileName);
                collapsedBar.setStringPainted(true);
                expanded = false;
                toggleLabel.setText("\u25b6");
                contentBox.add(collapsedBar, BorderLayout.CENTER);
            }
            else
            {
                collapsedBar = null;
                contentBox.add(expandedBox, BorderLayout.CENTER);
            }
        }

        void setExpanded(boolean newExpanded)
        {
            // Only rows built with collapsible true have a collapsed bar, so this rejects rows
            // from addLoader.
            if (collapsedBar == null)
            {
                throw new InternalError("Cannot expand/collapse non-collapsible FileLoaderPanel!");
            }
            if (newExpanded == expanded)
            {
                return;
            }
            expanded = newExpanded;
            if (newExpanded)
            {
                contentBox.remove(collapsedBar);
                // Inserting at index 0 keeps the row's own display above any sub-rows already in
                // contentBox.
                contentBox.add(expandedBox, BorderLayout.CENTER, 0);
                toggleLabel.setText("\u25bc");
            }
            else
            {
                contentBox.remove(expandedBox);
                contentBox.add(collapsedBar, BorderLayout.CENTER, 0);
                toggleLabel.setText("\u25b6");
            }
        }

        @Override
        public void setIndeterminate()
        {
            long now = System.currentTimeMillis();
            // At most one update per 100 ms; lastRepaint starts at 0, so the first call always
            // goes through.
            if (now - lastRepaint > 100)
            {
                lastRepaint = now;
                de.torrino.util.SwingUtil.runInEventThread(() -> {
                    progressBar.setIndeterminate(true);
                    progressBar.setValue(1);
                    progressBar.setString(" ");
                    if (collapsedBar != null)
                    {
                        collapsedBar.setIndeterminate(true);
                        collapsedBar.setValue(1);
                    }
                });
            }
        }

        @Override
        public void setProgress(double progress)
        {
            // With the defaults, progress 0.4 gives 1000 × (0.4 × 0.5 + 0) = 200. After
            // startGroup, it gives 1000 × (0.2 + 0.5) = 700. The value is computed on the caller's
            // thread, so the lambda captures a fixed number.
            final int value = (int)Math.round(1000d * (progress * progressScale + baseProgress));
            // Unlike setIndeterminate, this is not throttled: every call queues a GUI update.
            de.torrino.util.SwingUtil.runInEventThread(() -> {
                progressBar.setIndeterminate(false);
                progressBar.setValue(value);
                // For a value of 700 out of 1000, the percent is 0.7, shown as "70%". At zero, a
                // single space is shown instead of "0%".
                if (progressBar.getPercentComplete() > 0d)
                {
                    progressBar.setString((int)Math.round(100 * progressBar.getPercentComplete())+"%");
                }
                else
                {
                    progressBar.setString(" ");
                }
                if (collapsedBar != null)
                {
                    collapsedBar.setIndeterminate(false);
                    collapsedBar.setValue(value);
                }
            });
        }

        /**
         * The entry is built on the caller's thread, and only the append is queued.
         */
        private void postMessage(String msg, boolean warning)
        {
            final Document.LogEntry entry = new Document.LogEntry(msg, warning);
            de.torrino.util.SwingUtil.runInEventThread(() -> messageArea.appendMessage(entry));
        }

        /**
         * Returns its argument so a caller can log the text and reuse it in one expression. A null
         * text is skipped but still returned. warn works the same way.
         */
        @Override
        public String log(String txt)
        {
            if (txt != null)
            {
                postMessage(txt, false);
            }
            return txt;
        }

        @Override
        public String logKey(String key)
        {
            return log(Messages.translate(key));
        }

        @Override
        public String logFormat(String key, Object... args)
        {
            return log(Messages.format(key, args));
        }

        @Override
        public String warn(String txt)
        {
            if (txt != null)
            {
                postMessage(txt, true);
            }
            return txt;
        }

        @Override
        public String warnKey(String key)
        {
            return warn(Messages.translate(key));
        }

        @Override
        public String warnFormat(String key, Object... args)
        {
            return warn(Messages.format(key, args));
        }

        /**
         * Sets both fields to fixed values, so repeated calls do not shift further. Later
         * setProgress values land in 500..1000.
         */
        @Override
        public void startGroup() {
            progressScale = 0.5d;
            baseProgress = 0.5d;
        }

        @Override
        public void finish() {
            // The load has ended, so the row no longer holds up allFinished.
            finished = true;
        }

        @Override
        public void endGroup() {
            // The load goes on after a group, so the row stays unfinished until finish.
        }

        @Override
        public void logException(final Throwable e)
        {
            // Exceptions are always shown as warning entries, translated in the current locale.
            de.torrino.util.SwingUtil.runInEventThread(() -> messageArea.appendMessage(new Document.LogEntry(localizedError(e), true)));
        }

        /**
         * The new row goes into this row's contentBox below its own display. Because the add is
         * queued, the caller gets the row before it is on screen.
         */
        @Override
        public Document subLogger(String name)
        {
            final ProgressRow row = new ProgressRow(name, true);
            de.torrino.util.SwingUtil.runInEventThread(() -> contentBox.add(row));
            return row;
        }
    }
}
