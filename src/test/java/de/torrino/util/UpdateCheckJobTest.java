/*
 * Runs the whole update check against a local HTTP server that serves a version text and a jar.
 * Each test sets the version text, then runs the check with a Recorder callback that reports
 * 3.16.15 as current and logs each decision. The expected outcomes are a download followed by a
 * restart notice, up to date, not possible because of the Java version, and an I/O error when the
 * server is down. The handlers read versionText at request time, so a test can change it between
 * runs against the same server.
 */
package de.torrino.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update check against a version text and a jar served on this machine.
 */
class UpdateCheckJobTest {

  /**
   * Bytes served as the jar; a completed download must leave exactly these in the target file.
   */
  private static final byte[] JAR = "new jar".getBytes(StandardCharsets.UTF_8);

  private HttpServer server;
  /**
   * Read by the version handler on each request, so it must be set before UpdateChecker.run.
   */
  private String versionText;

  @TempDir
  Path dir;

  @BeforeEach
  void startServer() throws IOException {
    // Binds to a free loopback port; base() reads the chosen port back.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/version.txt", exchange -> reply(exchange, versionText.getBytes(StandardCharsets.UTF_8)));
    server.createContext("/drawingviewer.jar", exchange -> reply(exchange, JAR));
    server.start();
  }

  /**
   * The body length is sent before the body, and closing the stream completes the response.
   */
  private static void reply(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws IOException {
    exchange.sendResponseHeaders(200, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  @AfterEach
  void stopServer() {
    // Runs after every test, including the one that has already stopped the server.
    server.stop(0);
  }

  /**
   * Builds the address from the actual bound port, so both URLs of the callback reach this server.
   */
  private String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @Test
  void newerVersionIsDownloadedToTheTarget() throws IOException {
    // 3.17.0 is newer than the current 3.16.15, so the checker asks to download.
    versionText = "3.17.0";
    final Recorder callback = new Recorder(dir.resolve("drawingviewer.jar").toFile());
    UpdateChecker.run(callback);
    // shouldDownload returns true and shouldRestart returns false, so the log ends with
    // restartNeeded and no restart.
    assertEquals(List.of("shouldDownload 3.16.15 3.17.0", "restartNeeded"), callback.events);
    // The target file must hold exactly the jar bytes the server sent.
    assertArrayEquals(JAR, Files.readAllBytes(callback.target.toPath()));
  }

  @Test
  void sameVersionIsUpToDateAndTooNewJavaIsNotPossible() {
    // The served version equals the current one, so only upToDate is recorded.
    versionText = "3.16.15";
    final Recorder upToDate = new Recorder(dir.resolve("a.jar").toFile());
    UpdateChecker.run(upToDate);
    assertEquals(List.of("upToDate"), upToDate.events);

    // The second token asks for a Java feature release one above the running JVM, so the newer
    // 4.0.0 cannot be installed.
    versionText = "4.0.0 " + (Runtime.version().feature() + 1);
    final Recorder tooNew = new Recorder(dir.resolve("b.jar").toFile());
    UpdateChecker.run(tooNew);
    assertEquals(List.of("updateNotPossible 4.0.0"), tooNew.events);
  }

  @Test
  void unreachableServerReportsAnIoError() {
    versionText = "3.17.0";
    final Recorder callback = new Recorder(dir.resolve("c.jar").toFile());
    // Stopping the server first makes the version request fail, which must reach only onIoError
    // and not onError.
    server.stop(0);
    UpdateChecker.run(callback);
    assertEquals(1, callback.events.size());
    assertEquals("onIoError", callback.events.get(0));
  }

  /** Records what the check reports, like the callbacks of the viewer's command line. */
  private class Recorder implements UpdateChecker.Callback {
    /**
     * Event names in call order; a few include the versions passed to the callback.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Each test gives its own file under the temporary directory, so downloads do not overlap.
     */
    final File target;

    Recorder(File target) {
      this.target = target;
    }

    @Override
    public String getCurrentVersion() {
      // The fixed current version that every served version text is compared with.
      return "3.16.15";
    }

    @Override
    public boolean isNewer(String downloadedVersion) {
      // Compares parsed version numbers, so 3.17.0 counts as newer than 3.16.15.
      return new UpdateChecker.VersionNumber(downloadedVersion).compareTo(new UpdateChecker.VersionNumber(getCurrentVersion())) > 0;
    }

    @Override
    public String getVersionUrl() {
      return base() + "/version.txt";
    }

    @Override
    public String getChangeLogUrl(String currentVersion, String downloadedVersion) {
      // No change log address is given.
      return null;
    }

    @Override
    public String getDownloadUrl(String currentVersion, String downloadedVersion) {
      return base() + "/drawingviewer.jar";
    }

    @Override
    public String getJarName() {
      return "drawingviewer.jar";
    }

    @Override
    public File getTargetFile() {
      return target;
    }

    @Override
    public void updateNotPossible(URL urlOfChanges, String currentVersion, String downloadedVersion) {
      events.add("updateNotPossible " + downloadedVersion);
    }

    @Override
    public void upToDate() {
      events.add("upToDate");
    }

    @Override
    public boolean shouldDownload(String currentVersion, String downloadedVersion) {
      events.add("shouldDownload " + currentVersion + " " + downloadedVersion);
      return true;
    }

    @Override
    public boolean shouldRestart(String currentVersion, String downloadedVersion) {
      // Returning false leads the checker to report restartNeeded instead of restarting.
      return false;
    }

    @Override
    public void restartNeeded(String currentVersion, String downloadedVersion) {
      events.add("restartNeeded");
    }

    @Override
    public void onError(String currentVersion, String downloadedVersion, String url, Exception error) {
      events.add("onError");
    }

    @Override
    public void onIoError(String currentVersion, String downloadedVersion, String url, IOException error) {
      events.add("onIoError");
    }

    @Override
    public String[] getExcludedVersions() {
      // Null means no version is excluded.
      return null;
    }
  }
}
