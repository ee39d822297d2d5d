package de.torrino.util;

import de.torrino.util.debug.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Looks in the background for a newer version of the program and downloads its jar.
 * <p>
 * The version text at {@link Callback#getVersionUrl()} holds the newest version, optionally followed
 * by the lowest Java feature version it needs, e.g. {@code 3.16.19 17}. The callback decides
 * whether to download and restart.
 */
public final class UpdateChecker {

    private UpdateChecker() {
    }

    /**
     * The decisions and notifications of an update check; versions are texts.
     */
    public interface Callback {
        /** The version that runs now. */
        String getCurrentVersion();

        /** Whether the version found on the server is newer than the current one. */
        boolean isNewer(String downloadedVersion);

        /** The URL of the version text. */
        String getVersionUrl();

        /** The URL of the changes between the versions, or null. */
        String getChangeLogUrl(String currentVersion, String downloadedVersion);

        /** The URL of the jar of the new version. */
        String getDownloadUrl(String currentVersion, String downloadedVersion);

        /** The file name of the program's jar. */
        String getJarName();

        /** The file to put the download into, or null for the jar the program runs from. */
        File getTargetFile();

        /** A newer version exists but needs a newer Java. */
        void updateNotPossible(URL urlOfChanges, String currentVersion, String downloadedVersion);

        /** No newer version exists. */
        void upToDate();

        /** Whether the newer version shall be downloaded. */
        boolean shouldDownload(String currentVersion, String downloadedVersion);

        /** Whether the program shall restart after the update. */
        boolean shouldRestart(String currentVersion, String downloadedVersion);

        /** The update takes effect with the next start. */
        void restartNeeded(String currentVersion, String downloadedVersion);

        /** The check or download failed. */
        void onError(String currentVersion, String downloadedVersion, String url, Exception errorWhenContactingServer);

        /** The check or download failed with an I/O error. */
        void onIoError(String currentVersion, String downloadedVersion, String url, IOException errorWhenContactingServer);

        /** Versions that are never offered, or null. */
        String[] getExcludedVersions();

        /**
         * Installs a downloaded jar, by default by copying it to the target file.
         *
         * @return whether the update is installed, so a restart makes sense
         */
        default boolean handleDownload(File downloadFile) throws IOException {
            // A null target file means replacing the jar this class was loaded from, and only if
            // its file name equals getJarName(). When run from class folders runningJar gives null
            // and the exception below follows.
            File target = getTargetFile() != null ? getTargetFile() : runningJar(getJarName());
            if (target == null) {
                throw new IOException("Cannot locate " + getJarName() + " to replace");
            }
            // copy closes the input stream. The temporary file is deleted only after a non-empty
            // copy; otherwise it is left to deleteOnExit.
            boolean copied = copy(Files.newInputStream(downloadFile.toPath()), target);
            if (copied && !downloadFile.delete()) {
                Debug.warn("Cannot remove temporary file %0", downloadFile);
            }
            return copied;
        }
    }

    /**
     * A version text compared by its dotted numbers; parts that are no numbers count as 0.
     */
    public static final class VersionNumber implements Comparable<VersionNumber> {
        private final int[] parts;

        /** Parses the dotted numbers of the text. */
        public VersionNumber(String text) {
            // Splits at dots, plus, minus and whitespace. Example: "3.16.19-beta" gives [3, 16,
            // 19, 0], since "beta" is no number.
            String[] p = text.trim().split("[.+\\-\\s]");
            parts = new int[p.length];
            for (int i = 0; i < p.length; i++) {
                try {
                    parts[i] = Integer.parseInt(p[i]);
                } catch (NumberFormatException e) {
                    parts[i] = 0;
                }
            }
        }

        @Override
        public int compareTo(VersionNumber o) {
            // Missing trailing parts count as 0, so "1.2" equals "1.2.0". Parts compare as
            // numbers, so "1.10" is higher than "1.9".
            for (int i = 0; i < Math.max(parts.length, o.parts.length); i++) {
                int a = i < parts.length ? parts[i] : 0;
                int b = i < o.parts.length ? o.parts[i] : 0;
                if (a != b) {
                    return Integer.compare(a, b);
                }
            }
            return 0;
        }
    }

    /** Starts the check in a background thread. */
    public static void check(Callback callback) {
        Thread t = new Thread(() -> run(callback), "update-check");
        // A daemon thread, so a check still waiting on the server does not keep the program from
        // ending.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Copies the stream into the file and closes the stream.
     *
     * @return whether any bytes were copied
     */
    public static boolean copy(InputStream in, File target) throws IOException {
        try (InputStream input = in; OutputStream out = Files.newOutputStream(target.toPath())) {
            // transferTo returns the number of bytes copied; an empty download gives false.
            return input.transferTo(out) > 0;
        }
    }

    /** The jar of the given name that this class was loaded from, or null. */
    static File runningJar(String jarName) {
        try {
            File f = new File(UpdateChecker.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            // Only a regular file named like the program's jar is returned; a class folder or a
            // jar with another name gives null.
            return f.isFile() && f.getName().equals(jarName) ? f : null;
        } catch (URISyntaxException | SecurityException | NullPointerException e) {
            return null;
        }
    }

    static void run(Callback cb) {
        String current = cb.getCurrentVersion();
        // Stays null until the version text is read, so error callbacks get null for failures
        // before that.
        String newest = null;
        String url = cb.getVersionUrl();
        try {
            String[] versionInfo = readVersionText(url);
            newest = versionInfo[0];
            String[] excluded = cb.getExcludedVersions();
            // Excluded versions match only the exact first word of the version text.
            if (!cb.isNewer(newest) || (excluded != null && Arrays.asList(excluded).contains(newest))) {
                cb.upToDate();
                return;
            }
            // The second word is the lowest Java feature version needed. Example: "3.16.19 17" on
            // Java 11 gives 17 > 11, so updateNotPossible. A second word that is no number throws
            // NumberFormatException, which ends in onError.
            if (versionInfo.length > 1 && Integer.parseInt(versionInfo[1]) > Runtime.version().feature()) {
                String changes = cb.getChangeLogUrl(current, newest);
                cb.updateNotPossible(changes == null ? null : new URL(changes), current, newest);
                return;
            }
            if (!cb.shouldDownload(current, newest)) {
                return;
            }
            // url now names the download, so errors from here on report that address.
            url = cb.getDownloadUrl(current, newest);
            File download = File.createTempFile("update", ".jar");
            download.deleteOnExit();
            // An empty download or an install that returns false ends the check without
            // restartNeeded.
            if (!copy(new URL(url).openStream(), download) || !cb.handleDownload(download)) {
                return;
            }
            if (cb.shouldRestart(current, newest)) {
                // The jar is resolved the same way as in the default handleDownload, so the
                // restart starts the file that was replaced.
                restart(cb.getTargetFile() != null ? cb.getTargetFile() : runningJar(cb.getJarName()));
            } else {
                cb.restartNeeded(current, newest);
            }
        } catch (IOException e) {
            cb.onIoError(current, newest, url, e);
        } catch (RuntimeException e) {
            cb.onError(current, newest, url, e);
        }
    }

    /** The whitespace separated words of the first line of the version text. */
    private static String[] readVersionText(String url) throws IOException {
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8))) {
            String line = r.readLine();
            if (line == null || line.isBlank()) {
                throw new IOException("Empty version text at " + url);
            }
            // Only the first line counts; of its words only the first two are used.
            return line.trim().split("\\s+");
        }
    }

    /** Starts the jar with the running Java and ends this program. */
    private static void restart(File jar) throws IOException {
        if (jar == null) {
            throw new IOException("No jar to restart");
        }
        List<String> command = new ArrayList<>();
        // The running Java executable if the system reports its path, else "java" found on the
        // path.
        command.add(ProcessHandle.current().info().command().orElse("java"));
        command.add("-jar");
        command.add(jar.getAbsolutePath());
        // The new process shares this console. This program exits right after starting it, without
        // waiting.
        new ProcessBuilder(command).inheritIO().start();
        System.exit(0);
    }
}
