package unnamed;

import java.util.Stack;

/**
 * Helper class to operate the {@linkplain ReaderHandler} stack in a
 * {@code ParseContext} attribute.
 */
public class ReaderStacks {
    /**
     * Only static helpers; not to be instantiated.
     */
    private ReaderStacks() {}

    /**
     * Sets a new empty {@code ReaderStack} in the specified {@code ParseContext}.
     * @param context parsing context
     */
    public static void init(ParseContext context) {
        // Replaces any existing stack, discarding readers already pushed.
        context.setAttribute("ReaderStack", new Stack<ReaderHandler>());
    }

    /**
     * Returns whether the specified {@code ParseContext} has an initialised
     * {@code ReaderStack}.
     * @param context parsing context
     */
    public static boolean hasStack(ParseContext context) {
        return context.getAttribute("ReaderStack") != null;
    }

    /**
     * Returns the topmost {@linkplain ReaderHandler} from the reader stack
     * in the {@code ParseContext}.
     * @param context parsing context
     * @return topmost reader from reader stack, or {@code null}
     */
    public static ReaderHandler currentReader(ParseContext context) {
        @SuppressWarnings("unchecked")
        Stack<ReaderHandler> stack = (Stack<ReaderHandler>) context.getAttribute("ReaderStack");
        // Returns null both when no stack is set and when the stack is empty.
        return stack != null ? (stack.isEmpty() ? null : stack.peek()) : null;
    }

    /**
     * Pushes a new reader onto the stack.
     * @param context parsing context containing the stack
     * @param reader reader to add
     */
    public static void pushReader(ParseContext context, ReaderHandler reader) {
        @SuppressWarnings("unchecked")
        Stack<ReaderHandler> stack = (Stack<ReaderHandler>) context.getAttribute("ReaderStack");
        // Requires init() first. With assertions disabled, a missing stack fails with a
        // NullPointerException.
        assert stack != null;
        stack.push(reader);
    }

    /**
     * Removes the topmost reader from the reader stack and notifies the
     * {@linkplain ReaderHandler#readChild(ParseContext, ReaderHandler) next reader}
     * in the stack.
     * <p>
     *     If there are no more readers on the stack, then no handler method
     *     will be called.
     * </p>
     * @param context parsing context
     */
    public static void popReader(ParseContext context) {
        @SuppressWarnings("unchecked")
        Stack<ReaderHandler> stack = (Stack<ReaderHandler>) context.getAttribute("ReaderStack");
        assert stack != null;
        // Throws EmptyStackException on an empty stack. The parent is notified only after the
        // child has been removed.
        ReaderHandler child = stack.pop();
        if (!stack.isEmpty()) {
            stack.peek().readChild(context, child);
        }
    }

    /**
     * Replaces the topmost reader of the reader stack with the specified
     * {@code newReader}.
     * @param context parsing context to modify
     * @param newReader new reader for stack
     */
    public static void replaceReader(ParseContext context, ReaderHandler newReader) {
        @SuppressWarnings("unchecked")
        Stack<ReaderHandler> stack = (Stack<ReaderHandler>) context.getAttribute("ReaderStack");
        assert stack != null;
        // Unlike popReader(), no parent is notified; the replacement is silent.
        stack.pop();
        stack.push(newReader);
    }
}
