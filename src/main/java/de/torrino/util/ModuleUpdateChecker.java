package de.torrino.util;

import de.torrino.version.Version;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * {@link UpdateChecker} for programs whose versions are {@link Version}s.
 */
public final class ModuleUpdateChecker {

    private ModuleUpdateChecker() {
    }

    /**
     * The decisions and notifications of an update check, see {@link UpdateChecker.Callback};
     * a downloaded version that cannot be parsed is null.
     */
    public interface Callback {
        /** The version that runs now. */
        Version getCurrentVersion();

        /** Whether the version found on the server is newer than the current one. */
        boolean isNewer(Version downloadedVersion);

        /** The URL of the version text. */
        String getVersionUrl();

        /** The URL of the changes between the versions, or null. */
        String getChangeLogUrl(Version currentVersion, Version downloadedVersion);

        /** The URL of the jar of the new version. */
        String getDownloadUrl(Version currentVersion, Version downloadedVersion);

        /** The file name of the program's jar. */
        String getJarName();

        /** The file to put the download into, or null for the jar the program runs from. */
        File getTargetFile();

        /** A newer version exists but needs a newer Java. */
        void updateNotPossible(URL urlOfChanges, Version currentVersion, Version downloadedVersion);

        /** No newer version exists. */
        void upToDate();

        /** Whether the newer version shall be downloaded. */
        boolean shouldDownload(Version currentVersion, Version downloadedVersion);

        /** Whether the program shall restart after the update. */
        boolean shouldRestart(Version currentVersion, Version downloadedVersion);

        /** The update takes effect with the next start. */
        void restartNeeded(Version currentVersion, Version downloadedVersion);

        /** The check or download failed. */
        void onError(Version currentVersion, Version downloadedVersion, String url, Exception errorWhenContactingServer);

        /** The check or download failed with an I/O error. */
        void onIoError(Version currentVersion, Version downloadedVersion, String url, IOException errorWhenContactingServer);

        /** Versions that are never offered, or null. */
        String[] getExcludedVersions();
    }

    /** Starts the check in a background thread. */
    public static void check(Callback cb) {
        // Adapts this callback to the text-based one: downloaded version texts are parsed with
        // Version.parse. The current version always comes from cb.getCurrentVersion(), so the
        // callback gets its own object back rather than a reparsed text.
        UpdateChecker.check(new UpdateChecker.Callback() {
            @Override
            public String getCurrentVersion() {
                // String.valueOf turns a null version into the text "null" instead of throwing.
                // The methods below ignore the current version text anyway.
                return String.valueOf(cb.getCurrentVersion());
            }

            @Override
            public boolean isNewer(String downloadedVersion) {
                // A text that gives no Version counts as not newer, so the check ends with
                // upToDate and never reaches the download steps.
                Version v = Version.parse(downloadedVersion);
                return v != null && cb.isNewer(v);
            }

            @Override
            public String getVersionUrl() {
                return cb.getVersionUrl();
            }

            @Override
            public String getChangeLogUrl(String currentVersion, String downloadedVersion) {
                // Only reached after isNewer accepted the downloaded text.
                return cb.getChangeLogUrl(cb.getCurrentVersion(), Version.parse(downloadedVersion));
            }

            @Override
            public String getDownloadUrl(String currentVersion, String downloadedVersion) {
                return cb.getDownloadUrl(cb.getCurrentVersion(), Version.parse(downloadedVersion));
            }

            @Override
            public String getJarName() {
                return cb.getJarName();
            }

            @Override
            public File getTargetFile() {
                return cb.getTargetFile();
            }

            @Override
            public void updateNotPossible(URL urlOfChanges, String currentVersion, String downloadedVersion) {
                cb.updateNotPossible(urlOfChanges, cb.getCurrentVersion(), Version.parse(downloadedVersion));
            }

            @Override
            public void upToDate() {
                cb.upToDate();
            }

            @Override
            public boolean shouldDownload(String currentVersion, String downloadedVersion) {
                // Only reached after isNewer accepted the downloaded text and the Java version
                // check passed.
                return cb.shouldDownload(cb.getCurrentVersion(), Version.parse(downloadedVersion));
            }

            @Override
            public boolean shouldRestart(String currentVersion, String downloadedVersion) {
                return cb.shouldRestart(cb.getCurrentVersion(), Version.parse(downloadedVersion));
            }

            @Override
            public void restartNeeded(String currentVersion, String downloadedVersion) {
                cb.restartNeeded(cb.getCurrentVersion(), Version.parse(downloadedVersion));
            }

            @Override
            public void onError(String currentVersion, String downloadedVersion, String url, Exception e) {
                // The downloaded text is null here when the failure happened before the version
                // text was read.
                cb.onError(cb.getCurrentVersion(), Version.parse(downloadedVersion), url, e);
            }

            @Override
            public void onIoError(String currentVersion, String downloadedVersion, String url, IOException e) {
                cb.onIoError(cb.getCurrentVersion(), Version.parse(downloadedVersion), url, e);
            }

            @Override
            public String[] getExcludedVersions() {
                // UpdateChecker compares these with the downloaded text as exact strings, not as
                // Versions.
                return cb.getExcludedVersions();
            }
        });
    }
}
