/*
 * Entry point of the viewer: handles command-line modes, restores preferences, opens the main
 * window, loads the named files and optionally checks for updates. Single-argument switches print
 * version or release data, show help, or run the up-to-date check, and "-getupdate" with a file
 * runs a download. Both check modes end the JVM through System.exit, called from callbacks or from
 * a timeout fallback, with codes 0, 1 and 2 as listed in the help text. Other arguments go to the
 * window, except that "-selftest" and "-speedtest" with a path run tests instead of normal
 * loading.
 */
package de.torrino.ac.swing;

import de.torrino.i18n.Messages;
import de.torrino.util.ModuleUpdateChecker;
import de.torrino.util.UpdateChecker;
import de.torrino.util.debug.Debug;
import de.torrino.util.settings.swing.BooleanPreference;
import de.torrino.version.ModuleVersionService;
import de.torrino.version.Version;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import unnamed.Relauncher;

/**
 * Main class of the viewer.
 */
public class CaffViewer implements ViewerConstants {

	static {
		// Runs when the class is loaded, before main, so debug settings and the message bundle
		// used by the dialogs are in place first.
		Debug.setMask(94);
		Messages.load("de.torrino.ac.swing.CaffViewerResourceBundle");
	}

    /**
     * Read from preferences at startup; when true, main relaunches the process with the same
     * arguments.
     */
    static final BooleanPreference restartOnExit = new BooleanPreference("RESTART_VIEWER", "ppRestart", false);

	/**
	 * Prints usage and then ends the JVM with the given code: 0 for an explicit help request, 1
	 * when "-getupdate" lacks its file name.
	 */
	private static void printHelpAndExit(int exit) {
		System.out.printf("Drawing Viewer (aka drawingviewer for easier typing) Version %s from %s\n", VERSION, RELEASE_DATE);
		System.out.println("More info: https://viewer.example/projects/drawingviewer/");
		System.out.println();
		System.out.println("COMMAND LINE ARGUMENTS:");
		System.out.println("Usually all arguments are interpreted as paths or URLs of DWG and DXF files.");
		System.out.println("These files are loaded into the viewer after startup.");
		System.out.println();
		System.out.println("There are some special constellations which start completely different behavior:");

		System.out.println("-help");
		System.out.println("\tPrint out this help and exit.");
		System.out.println("-version");
		System.out.println("\tPrint out the current version and exit.");
		System.out.println("-release");
		System.out.println("\tPrint out the release date and exit.");

		System.out.println("-uptodate");
		System.out.println("\tCheck whether the viewer is up-to-date.\n" +
				"\tThis prints an according message and exits with a dedicated code:\n" +
				"\t0\tthere is a newer version available\n" +
				"\t1\tdrawingviewer is up-to-date, there is no newer version available\n" +
				"\t2\tan error occurred, up-to-date status is unknown");

		System.out.println("-getupdate <out.jar>");
		System.out.println("\tCheck whether an update is available and download it to file <out.jar>.\n" +
				"\tUsing drawingviewer.jar as output might result in strange behavior of already\n" +
				"\trunning viewer processes (including this one) and is therefore discouraged.\n" +
				"\tExit codes:\n" +
				"\t0\ta a newer version was available and is written to <out.jar>\n" +
				"\t1\tdrawingviewer is up-to-date, there is no newer version available\n" +
				"\t2\tan error occurred"
		);

		System.out.println("-selftest <file-path>");
        System.out.println("\tOnly for internal usage.");
		System.out.println("\tLoad the given file, perform a self test and exit.\n" +
				"\tExit codes other than 0 indicate a problem."
		);

		System.out.println("-speedtest <file-path>");
        System.out.println("\tOnly for internal usage.");
		System.out.println("\tLoad the given file, perform a speed test, print out the results and exit.");
		System.exit(exit);
	}

	/**
	 * Reports whether a newer version exists and ends the process: 0 when shouldDownload is
	 * reached, 1 from upToDate. The error callbacks are empty, so errors end in the timeout path
	 * below with code 2.
	 */
	private static void checkUpToDate() {
		ModuleUpdateChecker.check(new ModuleUpdateChecker.Callback() {
			@Override
			public Version getCurrentVersion() {
				return ModuleVersion.VERSION;
			}

			@Override
			public boolean isNewer(Version currentVersion) {
				return currentVersion.isNewerThan(ModuleVersion.VERSION);
			}

			@Override
			public String getVersionUrl() {
				return "https://viewer.example/projects/drawingviewer/version.txt";
			}

			@Override
			public String getChangeLogUrl(Version currentVersion, Version downloadedVersion) {
				return null;
			}

			@Override
			public String getDownloadUrl(Version currentVersion, Version downloadedVersion) {
				return "https://viewer.example/projects/drawingviewer/drawingviewer.jar";
			}

			@Override
			public String getJarName() {
				return "drawingviewer.jar";
			}

			@Override
			public File getTargetFile() {
				return new File("foo.jar");
			}

			@Override
			public void updateNotPossible(URL urlOfChanges, Version currentVersion, Version downloadedVersion) {

			}

			@Override
			public void upToDate() {
				System.out.println("Version is up-to-date.");
				System.exit(1);
			}

			@Override
			public boolean shouldDownload(Version currentVersion, Version downloadedVersion) {
				// Exits before any download starts, so this mode never fetches the file.
				System.out.printf("There is a newer version %s available (current: %s).\n", downloadedVersion, currentVersion);
				System.exit(0);
				return false;
			}

			@Override
			public boolean shouldRestart(Version currentVersion, Version downloadedVersion) {
				return false;
			}

			@Override
			public void restartNeeded(Version currentVersion, Version downloadedVersion) {

			}

			@Override
			public void onError(Version currentVersion, Version downloadedVersion, String url, Exception errorWhenContactingServer) {

			}

			@Override
			public void onIoError(Version currentVersion, Version downloadedVersion, String url, IOException errorWhenContactingServer) {

			}

			@Override
			public String[] getExcludedVersions() {
				return null;
			}
		});
		// Fallback after check returns: if no callback has ended the process within five seconds,
		// a timeout is reported and the exit code is 2.
		try {
			Thread.sleep(5000);
			System.err.printf("Connection to URL %s timed out!\n", "https://viewer.example/projects/drawingviewer/version.txt");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(2);
	}

	/**
	 * Fetches a newer release into the given file and exits with 0 on success, 1 if already
	 * current, and 2 on any failure or timeout.
	 */
	private static void downloadUpdate(final String outputFile) {
		try {
			// Canonicalizing first means a bad path fails here with code 2 before any network
			// access.
			final File output = new File(outputFile).getCanonicalFile();
			UpdateChecker.check(new UpdateChecker.Callback() {
				@Override
				public String getCurrentVersion() {
					return VERSION;
				}

				@Override
				public boolean isNewer(String downloadedVersion) {
					// A version counts as newer only when it compares strictly greater, so an
					// equal version is up-to-date.
					return new UpdateChecker.VersionNumber(downloadedVersion).compareTo(new UpdateChecker.VersionNumber(VERSION)) > 0;
				}

				@Override
				public String getVersionUrl() {
					return "https://viewer.example/projects/drawingviewer/version.txt";
				}

				@Override
				public String getChangeLogUrl(String currentVersion, String downloadedVersion) {
					return null;
				}

				@Override
				public String getDownloadUrl(String currentVersion, String downloadedVersion) {
					return "https://viewer.example/projects/drawingviewer/drawingviewer.jar";
				}

				@Override
				public String getJarName() {
					return "drawingviewer.jar";
				}

				@Override
				public File getTargetFile() {
					return output;
				}

				@Override
				public void updateNotPossible(URL urlOfChanges, String currentVersion, String downloadedVersion) {
					System.err.println("Although there is a newer version the update is not possible because it requires a newer Java version!");
					System.exit(2);
				}

				@Override
				public void upToDate() {
					System.out.println("Version is up-to-date.");
					System.exit(1);
				}

				@Override
				public boolean shouldDownload(String currentVersion, String downloadedVersion) {
					System.out.printf("Newer version %s available (current: %s).\n", downloadedVersion, currentVersion);
					System.out.println("Starting download.");
					return true;
				}

				@Override
				public boolean shouldRestart(String currentVersion, String downloadedVersion) {
					// Restart is refused; the update is only written to the requested file.
					restartNeeded(currentVersion, downloadedVersion);
					return false; // never restart!
				}

				@Override
				public void restartNeeded(String currentVersion, String downloadedVersion) {

				}

				@Override
				public boolean handleDownload(final File downloadFile) {
					try {
						// The checker's temporary download is copied to the target; a false result
						// means nothing was downloaded, which exits with 2.
						final boolean downloaded = UpdateChecker.copy(Files.newInputStream(downloadFile.toPath()), output);
						if (downloaded) {
							// A failed delete of the temporary file only warns; the download still
							// counts as successful.
							if (!downloadFile.delete()) {
								System.err.printf("WARNING! Couldn't remove temporary download file %s!", downloadFile);
							}
						} else {
							System.err.println("Nothing downloaded!");
							System.exit(2);
						}
					} catch (IOException e) {
						System.err.printf("Failure when copying temporary download file %s to target %s!\n", downloadFile, output);
						e.printStackTrace();
						System.exit(2);
					}
					System.out.printf("Successfully downloaded %s.\n", output);
					System.exit(0);
					return false;
				}

				@Override
				public void onError(String currentVersion, String downloadedVersion, String url, Exception errorWhenContactingServer) {
					System.err.printf("An error occurred during downloading from %s:\n", url);
					errorWhenContactingServer.printStackTrace();
					System.exit(2);
				}

				@Override
				public void onIoError(String currentVersion, String downloadedVersion, String url, IOException errorWhenContactingServer) {
					// I/O errors share the generic error handling, so they also exit with 2.
					onError(currentVersion, downloadedVersion, url, (Exception)errorWhenContactingServer);
				}

				@Override
				public String[] getExcludedVersions() {
					return null;
				}
			});
		} catch (IOException e) {
			System.err.printf("Cannot canonize file %s!\n", outputFile);
			e.printStackTrace();
			System.exit(2);
		}
		// Same fallback as the up-to-date check, with fifteen seconds to allow for the download.
		try {
			Thread.sleep(15000);
			System.err.println("Sorry! Timed out!");
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		System.exit(2);
	}


	/**
	 * Command-line modes are handled before preferences or the window exist, so they run without a
	 * GUI.
	 */
	public static void main(String[] args) {
		// Process special arguments first
		if (args.length == 1) {
			// An unrecognized single argument falls out of the switch and is later treated as a
			// file or directory to open.
			switch (args[0]) {
				case "-version":
					System.out.println(VERSION);
					// Prints each registered module's name right-aligned in 32 columns, followed
					// by its version.
					ModuleVersionService.services().forEachRemaining(
							p -> System.out.printf("%32s: %s\n", p.getModuleName(), p.getModuleVersion())
					);
					System.exit(0);
					break;
				case "-release":
					System.out.println(RELEASE_DATE);
					System.exit(0);
					break;
				case "-uptodate":
					checkUpToDate();
					// We never reach here
					break;
				// "-getupdate" alone lacks its target file, so help is printed and the process
				// exits with 1.
				case "-getupdate":
					System.err.println("-getupdate requires another argument: the name of the file which is downloaded!");
					System.out.println();
					printHelpAndExit(1);
					break;
				case "-help":
				case "-?":
				case "-h":
				case "-H":
					printHelpAndExit(0);
					break;
				default:
					break;
				// Unrecognized option: skip to next handling
			} // End switch
		}
		// Checked after the single-argument switch, so it applies only with exactly two arguments.
		if (args.length == 2 && "-getupdate".equals(args[0])) {
			downloadUpdate(args[1]);
			// We never reach here
		}
		Preferences prefs;
		// A SecurityException here means user preferences are unavailable; the window is then
		// created with null preferences.
		try {
			prefs = Preferences.userNodeForPackage(CaffViewer.class);
			restartOnExit.load(prefs);
		} catch (SecurityException noUserPrefs) {
			Debug.error(noUserPrefs);
			prefs = null;
		}


		// Relaunch happens before any window is created.
		if (restartOnExit.getValue()) {
			Relauncher.relaunch(CaffViewer.class, args);
		}

		try {
			// Menu-bar and application-name properties are set before the window is built; a
			// SecurityException just leaves them unset.
			System.setProperty("apple.laf.useScreenMenuBar", "true");
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Drawing Viewer");
		} catch (SecurityException ignored) {
			// This means we cannot modify system properties. Too bad for that: we don't care.
		}
		final ViewerFrame window = new ViewerFrame(null, null, prefs);
		window.setVisible(true);

		// Process test command
		if (args.length == 2) {
			if ("-selftest".equals(args[0])) {
				window.runTextTest(args[1]);
				return;
			} else if ("-speedtest".equals(args[0])) {
				window.runPerformanceTest(args[1]);
				return;
			}
		}

		// Normality
		File folderToOpen = null;
		for (String fn : args) {
			// A leading "+" is stripped and the file is loaded with the flag true; plain paths
			// load with false.
			if (fn.startsWith("+")) {
				window.loadFile(fn.substring(1), true);
			} else {
				final File file = new File(fn);
				// Directories are not loaded directly, and only the last one named is remembered.
				if (file.isDirectory()) {
					folderToOpen = file;
				} else {
					window.loadFile(fn, false);
				}
			}
		}
		// The remembered directory is stored in ViewerFrame.loadDir before openFile is called.
		if (folderToOpen != null) {
			ViewerFrame.loadDir.setFile(folderToOpen);
			window.openFile();
		}

		// Runs only when the user setting enables it; these callbacks interact with the visible
		// window instead of exiting.
		if (ViewerFrame.checkUpdate.getValue()) {
			UpdateChecker.check(new UpdateChecker.Callback() {
				@Override
				public String getCurrentVersion() {
					return VERSION;
				}

				@Override
				public boolean isNewer(String expectedVersion) {
					return new UpdateChecker.VersionNumber(expectedVersion).compareTo(new UpdateChecker.VersionNumber(VERSION)) > 0;
				}

				@Override
				public String getVersionUrl() {
					return "https://viewer.example/projects/drawingviewer/version.txt";
				}

				@Override
				public String getChangeLogUrl(String oldVersion, String newVersion) {
					return null;
				}

				@Override
				public String getDownloadUrl(String oldVersion, String newVersion) {
					return "https://viewer.example/projects/drawingviewer/drawingviewer.jar";
				}

				@Override
				public String getJarName() {
					return "drawingviewer.jar";
				}

				@Override
				public File getTargetFile() {
					// No target file is given here, unlike the command-line download.
					return null;
				}

				@Override
				public boolean shouldDownload(String oldVersion, String newVersion) {
					// With automatic updates on, the download proceeds without a prompt.
					if (ViewerFrame.autoUpdate.getValue()) return true;
					// The options array puts the yes answer first, and its index 0 equals
					// OK_OPTION, so choosing no or closing the dialog returns false.
					return JOptionPane.showOptionDialog(
							window,
							new Object[]{
									Messages.format("versionDownloadInfo", newVersion, oldVersion),
									Messages.format("versionDownloadQuestion", newVersion, oldVersion),
							},
							Messages.format("versionDownloadTitle", newVersion, oldVersion),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							new Object[]{
									Messages.format("versionDownloadAnswerYes", newVersion, oldVersion),
									Messages.format("versionDownloadAnswerNo", newVersion, oldVersion),
							},
							Messages.format("versionDownloadAnswerYes", newVersion, oldVersion)
					) == JOptionPane.OK_OPTION;
				}

				@Override
				public void upToDate() {

				}

				@Override
				public boolean shouldRestart(String oldVersion, String newVersion) {
					// With automatic updates on, no restart is requested, and restartNeeded below
					// also stays silent.
					if (ViewerFrame.autoUpdate.getValue()) return false;
					return (JOptionPane.showOptionDialog(
							window,
							new Object[]{
									Messages.format("versionRestartInfo", newVersion, oldVersion),
									Messages.format("versionRestartQuestion", newVersion, oldVersion),
							},
							Messages.format("versionRestartTitle", newVersion, oldVersion),
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE,
							null,
							new Object[]{
									Messages.format("versionRestartAnswerYes", newVersion, oldVersion),
									Messages.format("versionRestartAnswerNo", newVersion, oldVersion),
							},
							Messages.format("versionRestartAnswerYes", newVersion, oldVersion)
					) == JOptionPane.OK_OPTION);
				}

				@Override
				public void updateNotPossible(URL urlOfChanges, String oldVersion, String newVersion) {
					// The change log from the given URL is shown in a 640 by 480 scrolling pane;
					// if it fails to load, the pane shows a formatted failure message instead.
					final JTextPane textPane = new JTextPane();
					final JScrollPane changeLog = new JScrollPane(textPane);
					changeLog.setMinimumSize(new Dimension(640, 480));
					changeLog.setPreferredSize(new Dimension(640, 480));
					try {
						textPane.setPage(urlOfChanges);
					} catch (IOException loadFailure) {
						textPane.setText(Messages.format("versionInfoLoadFailure", urlOfChanges, loadFailure));
					}

					JOptionPane.showMessageDialog(window,
							new Object[]{
							Messages.format("versionUpdateNotPossibleInfo", newVersion, oldVersion),
									changeLog,
                            }
					);
				}

				@Override
				public void restartNeeded(String oldVersion, String newVersion) {
					if (ViewerFrame.autoUpdate.getValue()) return;
					JOptionPane.showMessageDialog(window,
							new Object[] {
									Messages.format("versionNeedRestartBaseInfo", newVersion, oldVersion),
									Messages.format("versionNeedRestartExtInfo", newVersion, oldVersion),
							}
					);
				}

				@Override
				public void onError(String oldVersion, String newVersion, String url, Exception errorWhenContactingServer) {
					// Errors only show a dialog, and startup continues.
					window.showErrorDialog(Messages.format("versionErrorNotFound", newVersion, oldVersion, url, errorWhenContactingServer.getLocalizedMessage()));
				}

				@Override
				public void onIoError(String oldVersion, String newVersion, String url, IOException errorWhenContactingServer) {
					window.showErrorDialog(Messages.format("versionErrorNotIO", newVersion, oldVersion, url, errorWhenContactingServer.getLocalizedMessage()));
				}

				@Override
				public String[] getExcludedVersions() {
					return null;
				}
			});
            
        }
	} // main
}
