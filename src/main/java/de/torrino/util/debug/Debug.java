package de.torrino.util.debug;

import de.torrino.i18n.Messages;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Static debug logging, filtered by a bit mask of levels.
 * Messages are patterns with {@code %0}, {@code %1}, ... placeholders; a throwable logs its stack trace.
 */
public final class Debug {

    /** Level bit of trace output. */
    public static final long TRACE = 1;
    /** Level bit of debugging output. */
    public static final long DEBUG = 2;
    /** Level bit of plain messages. */
    public static final long MESSAGE = 4;
    /** Level bit of warnings. */
    public static final long WARNING = 8;
    /** Level bit of errors. */
    public static final long ERROR = 16;
    /** Level bit of messages echoed from the application's message log. */
    public static final long LOG = 32;
    /** Level bit that adds the stack traces of logged throwables. */
    public static final long STACK_TRACES = 64;

    /**
     * Receives each message that passes the mask.
     */
    @FunctionalInterface
    public interface Listener {
        /**
         * @param message    the formatted message
         * @param stackTrace the frame of the logging call, as {@link StackTraceElement#toString()} gives it
         */
        void messageLogged(String message, String stackTrace);
    }

    /**
     * By default everything except TRACE and LOG is enabled, and throwables are logged with stack
     * traces. volatile so a setMask on one thread is seen by logging on others.
     */
    private static volatile long mask = DEBUG | MESSAGE | WARNING | ERROR | STACK_TRACES;
    /**
     * Copy-on-write lets listeners be added while emit iterates, without locking.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private static JFrame debugWindow;
    private static JTextArea debugText;

    private Debug() {
    }

    /** Sets the mask of enabled level bits. */
    public static void setMask(long newMask) {
        mask = newMask;
    }

    /** Adds a listener for the messages that pass the mask. */
    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Adds a listener for the messages that pass the mask. */
    public static void addMessageListener(Listener listener) {
        addListener(listener);
    }

    private static boolean enabled(long level) {
        // A level is a single bit; a message passes when its bit is set in the mask.
        return (mask & level) != 0;
    }

    /** Whether trace output is enabled. */
    public static boolean isTracing() {
        return enabled(TRACE);
    }

    /** Whether trace output is enabled. */
    public static boolean isTraceEnabled() {
        return isTracing();
    }

    /** Whether trace output is enabled. */
    public static boolean isEnabled() {
        return isTracing();
    }

    /** Whether debugging output is enabled. */
    public static boolean isDebugging() {
        return enabled(DEBUG);
    }

    /** Whether plain messages are enabled. */
    public static boolean isMessageEnabled() {
        return enabled(MESSAGE);
    }

    /** Logs a trace message or object. */
    public static void trace(Object msg, Object... args) {
        emit(TRACE, msg, args);
    }

    /** Logs a throwable at trace level. */
    public static void traceException(Throwable t) {
        emit(TRACE, t);
    }

    /** Logs a debugging message or object. */
    public static void debug(Object msg, Object... args) {
        emit(DEBUG, msg, args);
    }

    /** Logs a value that is being inspected. */
    public static void dump(Object value) {
        emit(DEBUG, "dump: %0", value);
    }

    /** Logs a plain message or object. */
    public static void message(Object msg, Object... args) {
        emit(MESSAGE, msg, args);
    }

    /** Logs a plain message or object. */
    public static void info(Object msg, Object... args) {
        emit(MESSAGE, msg, args);
    }

    /** Logs a plain message or object. */
    public static void log(Object msg, Object... args) {
        emit(MESSAGE, msg, args);
    }

    /** Logs a plain message or object. */
    public static void logMessage(Object msg, Object... args) {
        emit(MESSAGE, msg, args);
    }

    /** Logs a text from the application's message log. */
    public static void messageLog(Object msg, Object... args) {
        emit(LOG, msg, args);
    }

    /** Logs a warning message or object. */
    public static void warn(Object msg, Object... args) {
        emit(WARNING, msg, args);
    }

    /** Logs a warning message. */
    public static void warnMessage(Object msg, Object... args) {
        emit(WARNING, msg, args);
    }

    /** Logs a throwable as a warning. */
    public static void warnException(Throwable t) {
        emit(WARNING, t);
    }

    /** Logs an error message or object. */
    public static void error(Object msg, Object... args) {
        emit(ERROR, msg, args);
    }

    /** Logs an error message. */
    public static void errorFormatted(Object msg, Object... args) {
        emit(ERROR, msg, args);
    }

    /** Logs a throwable as an error. */
    public static void exception(Throwable t) {
        emit(ERROR, t);
    }

    /** Logs a throwable as an error. */
    public static void logException(Throwable t) {
        emit(ERROR, t);
    }

    /** Logs an error with the current stack when the condition does not hold. */
    public static void check(boolean condition) {
        if (!condition) {
            // The new AssertionError carries the stack of this call, which is logged in full when
            // STACK_TRACES is enabled.
            emit(ERROR, new AssertionError("Check failed"));
        }
    }

    /** Logs an error with the current stack when the condition does not hold. */
    public static void assertTrue(boolean condition) {
        check(condition);
    }

    /** Short description of a throwable: its class and message. */
    public static String describe(Throwable t) {
        return t.getMessage() == null ? t.getClass().getName() : t.getClass().getName() + ": " + t.getMessage();
    }

    /** The stack trace of a throwable as text. */
    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    /**
     * The window that shows all messages logged since it was first requested.
     *
     * @param clear whether to empty its text first
     */
    public static synchronized JFrame getDebugWindow(boolean clear) {
        // Created once under the class lock. debugText exists only from the first request on, so
        // earlier messages never reach the window.
        if (debugWindow == null) {
            debugWindow = new JFrame("Debug");
            debugText = new JTextArea();
            debugText.setEditable(false);
            debugWindow.add(new JScrollPane(debugText));
            debugWindow.setSize(800, 500);
        }
        if (clear) {
            debugText.setText("");
        }
        return debugWindow;
    }

    private static void emit(long level, Object msg, Object... args) {
        if (!enabled(level)) {
            return;
        }
        String text;
        if (msg instanceof Throwable) {
            Throwable t = (Throwable) msg;
            // For throwables the arguments are ignored; STACK_TRACES chooses between the full
            // trace and class plus message.
            text = enabled(STACK_TRACES) ? getStackTrace(t) : describe(t);
        } else {
            // Without arguments the message is printed as it is, so a literal %0 stays unchanged.
            text = args.length == 0 ? String.valueOf(msg) : Messages.substitute(String.valueOf(msg), args);
        }
        // A method that logs through another public method moves the index by one: for assertTrue,
        // [1] is check and [2] is assertTrue itself, not its caller.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // [0] is this method, [1] the public logging method, [2] its caller.
        String caller = stack.length > 2 ? stack[2].toString() : "";
        // Every message that passes the mask goes to standard error as well as to the listeners.
        System.err.println(text);
        for (Listener l : listeners) {
            l.messageLogged(text, caller);
        }
        if (debugText != null) {
            // Appended later on the event thread, so the window keeps emit order but lags behind
            // standard error.
            SwingUtilities.invokeLater(() -> debugText.append(text + "\n"));
        }
    }
}
