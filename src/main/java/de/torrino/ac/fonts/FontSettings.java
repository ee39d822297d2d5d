/*
 * Holds the font configuration the resolver reads: which directories and candidate names to
 * search, the substitution switches, how locations are opened and how background searches are
 * scheduled. Implementations supply the abstract getters and their alias lists through
 * FontAliases. The constants provide shared locators, two schedulers and MINIMAL_SETTINGS, whose
 * basis directory comes from a bundled resource or a property. getFastLocations merges an
 * implementation's search directories with that shared basis directory and its own user font
 * directory.
 */
package de.torrino.ac.fonts;

import de.torrino.util.ImageUtils;
import de.torrino.util.debug.Debug;
import de.torrino.util.io.FileOpener;
import de.torrino.util.io.FileOrUrlLocator;
import de.torrino.util.io.Locator;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import unnamed.TaskLifecycle;
import unnamed.TaskScheduler;
import unnamed.ThreadPriority;

public interface FontSettings extends FontAliases {
    /**
     * Source to find file contents by file name.
     */
    Locator FILE_OPENER = new FileOpener();

    /**
     * Source to find file contents by file name or URL.
     */
    Locator RESOURCE_OPENER = new FileOrUrlLocator();

    /**
     * The same object as RESOURCE_OPENER, so it accepts both file names and URLs.
     */
    Locator DEFAULT_OPENER = RESOURCE_OPENER;

    TaskScheduler DEFAULT_SCHEDULER = TaskScheduler.IMMEDIATE;
    /**
     * Starts every task on a new thread of its own and ignores priority and mark. Nothing is ever
     * queued, so submit returns -1 instead of a sequence number and the two remove methods report
     * -1 and false.
     */
    TaskScheduler THREAD_SCHEDULER = new TaskScheduler() {
        @Override
        public long submit(ThreadPriority priority, Object mark, Runnable task) {
            new Thread(task).start();
            return -1;
        }

        @Override
        public long submitGuarded(ThreadPriority priority, TaskLifecycle taskLifecycle, Runnable task) {
            // onQueued runs on the caller's thread before the thread starts. onStart and onEnd run
            // on the new thread, and the finally block still calls onEnd when the task throws.
            taskLifecycle.onQueued();
            return submit(priority, taskLifecycle, () -> {
                taskLifecycle.onStart();
                try {
                    task.run();
                } finally {
                    taskLifecycle.onEnd();
                }
            });
        }

        @Override
        public int removeByMark(Object mark) {
            return -1;
        }

        @Override
        public boolean removeBySequence(long sequence) {
            return false;
        }
    };
    BasisFontSettings MINIMAL_SETTINGS = new BasisFontSettings() {
        // Both fields are set once, in the initializer below, when MINIMAL_SETTINGS is created.
        private final String BASIS_DIR;
        private final boolean TTF4SHX;

        {
            // The basis directory is the resource's URL cut after its last slash, e.g.
            // ".../de/torrino/ac/fonts/txt.dvft" becomes ".../de/torrino/ac/fonts/". It may stay null if
            // neither the resource nor the property is found.
            final URL _basisDir = FontResolver.class.getResource("/de/torrino/ac/fonts/txt.dvft");
            String basisDir;
            if (_basisDir != null) {
                basisDir = _basisDir.toExternalForm();
                int lastSlash = basisDir.lastIndexOf('/');
                if (lastSlash >= 0) {
                    basisDir = basisDir.substring(0, lastSlash + 1);
                }
            } else {
                Debug.warn("Unable to find /de/torrino/ac/fonts/txt.dvft, trying defaultFontSource");
                basisDir = ImageUtils.getStringProperty("defaultFontSource", (String) null);
            }
            if (basisDir == null) {
                Debug.warn("No basis font dir found, will most probably not be able to display TEXTs!");
            } else {
                Debug.message("MINIMAL_SETTINGS: Using basic font dir: " + basisDir);
            }
            BASIS_DIR = basisDir;

            // The property is read only once, at creation, and defaults to true when unset.
            TTF4SHX = ImageUtils.getBooleanProperty("ac.ttf4shx", true);
        }

        // With no user font directory and no candidate names, FontResolver.lookupFont never starts
        // a background search for these settings, because that search needs a non-empty candidate
        // list.
        @Override
        public File getUserFontDir() {
            return null;
        }

        @Override
        public Collection<String> getSearchDirs() {
            return Collections.emptyList();
        }

        @Override
        public Collection<String> getCandidateNames() {
            return Collections.emptyList();
        }

        @Override
        public boolean isTtfSubstituteAllowed() {
            return true;
        }

        @Override
        public boolean isAutoSubstitute() {
            return true;
        }

        @Override
        public boolean isTtf4ShxEnabled() {
            return TTF4SHX;
        }

        @Override
        public String getSubstitute(String fontName) {
            // No substitutions by default
            return null;
        }

        // Copies the fixed DEFAULT_ALIASES table into the target map, replacing entries with the
        // same names.
        @Override
        public void addAliases(final Map<String, FontTypes.FontEncoding> aliases) {
            DEFAULT_ALIASES.addAliases(aliases);
        }

        @Override
        public String getBasisDir() {
            return BASIS_DIR;
        }

        @Override
        public String getDefaultShxName() {
            return "txt.shx";
        }

        @Override
        public String getDefaultTtfName() {
            return "arial.ttf";
        }

        @Override
        public Locator getLocationOpener() {
            return DEFAULT_OPENER;
        }

        @Override
        public TaskScheduler getScheduler() {
            // Every background font search made with these settings therefore runs on a fresh
            // thread.
            return THREAD_SCHEDULER;
        }

        @Override
        public ThreadPriority getThreadPriority() {
            return ThreadPriority.Medium;
        }
    };

    File getUserFontDir();

    /**
     * List of directories to use, first to last.
     *
     * @return A collection of directories to use.
     */
    default Collection<String> getFastLocations() {
        // The basis directory always comes from MINIMAL_SETTINGS, so every implementation shares
        // it.
        final String ac_ttf = MINIMAL_SETTINGS.getBasisDir();
        final File userFontDir = this.getUserFontDir();
        final Collection<String> searchDirs = this.getSearchDirs();
        // When both extras are missing, the implementation's own collection is returned as it is.
        if (ac_ttf == null && userFontDir == null) {
            return searchDirs;
        } else {
            // The order is search directories first, then the basis directory, then the user font
            // directory. For example, dirs [a, b], a basis dir B and a user dir /u give [a, b, B,
            // /u]. The two extra slots are counted in the capacity.
            final Collection<String> fl = new ArrayList<>(searchDirs.size() + 2);
            fl.addAll(searchDirs);
            if (ac_ttf != null) {
                fl.add(ac_ttf);
            }
            if (userFontDir != null) {
                fl.add(userFontDir.getPath());
            }
            return fl;
        }
    }

    Collection<String> getSearchDirs();

    Collection<String> getCandidateNames();

    boolean isTtfSubstituteAllowed();

    boolean isAutoSubstitute();

    boolean isTtf4ShxEnabled();

    String getSubstitute(final String fontName);

    String getDefaultShxName();

    String getDefaultTtfName();

    Locator getLocationOpener();

    TaskScheduler getScheduler();

    ThreadPriority getThreadPriority();

    /**
     * getFastLocations calls getBasisDir only on MINIMAL_SETTINGS, never on other implementations.
     */
    interface BasisFontSettings extends FontSettings {
        String getBasisDir();
    }
}
