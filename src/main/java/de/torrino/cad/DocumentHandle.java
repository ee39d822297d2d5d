package de.torrino.cad;

import de.torrino.ac.database.ReadErrorData;

import java.util.concurrent.Future;

/**
 * Abstraction of a document as an object.
 */
public abstract class DocumentHandle
{
    /**
     * Listener interface for changes of state.
     */
    public interface StateListener
    {
        /**
         * Called with both the previous and the new state of the source handle.
         */
        void loadStateChanged(DocumentHandle source, LoadState oldState, LoadState newState);
    }

    /** The load state of a handle. */
    public enum LoadState
    {
        /** Unknown state. */
        Unknown        (false, false, false, false),
        /** A reference is being resolved. */
        Resolving      (false, false, false, false),
        /** The reference cannot be resolved. */
        Unavailable    (true,  false, false, false),
        /** The document data is currently loaded. */
        Loading        (false, true,  false, false),
        /** The document could not be loaded. */
        Error          (true,  true,  false, true),
        /** The document has been successfully loaded. */
        Loaded         (true,  true,  true,  false)
        ;
        /**
         * Unavailable, Error and Loaded are settled; Loading, Error and Loaded are flagged busy.
         */
        private final boolean settled;
        private final boolean busy;
        /**
         * Only Loaded is usable, and only Error is failed.
         */
        private final boolean usable;
        private final boolean failed;

        LoadState(boolean settled, boolean busy, boolean usable, boolean failed)
        {
            this.settled = settled;
            this.busy = busy;
            this.usable = usable;
            this.failed = failed;
        }

        /**
         * @return {@code true} if this state is settled
         */
        public boolean isSettled()
        {
            return this.settled;
        }

        /**
         * @return {@code true} if this state is flagged as busy
         */
        public boolean isBusy()
        {
            return this.busy;
        }

        /**
         * @return {@code true} if this state indicates that the {@link DocumentHandle#getContent() content} is ready to be used
         */
        public boolean isUsable()
        {
            return this.usable;
        }
    }

    /**
     * These abstract methods are package-private, so only classes in this package can implement
     * DocumentHandle.
     */
    abstract void bindTo(ProxyTask owner);

    abstract void setHidden(boolean hidden);

    abstract void setLocked(boolean locked);

    public abstract String getName();

    public abstract boolean isOpen();

    public abstract boolean isModified();

    public abstract boolean addListener(StateListener listener);

    public abstract LoadState getState();

    public abstract Drawing getContext();

    public abstract String getPath();

    public abstract String getDisplayName();

    /**
     * Loads in the background; the returned future yields the drawing.
     */
    public abstract Future<Drawing> loadAsync();

    public abstract Drawing getContent();

    public abstract Throwable getError();

    /**
     * Initiates loading of the document.
     * @param app loader of the document
     * @param options for control loading
     * @param errors data collector for occurring errors
     */
    abstract void load(DocumentLoader app, DrawingOptions options, ReadErrorData errors);
}
