/*
 * Starts the viewer's main class in a separate JVM with no screen and checks that the -version,
 * -release and -help switches print their text and exit with 0. run builds the command line from
 * the running JVM's home and class path, so the child loads the same classes.
 */
package de.torrino.ac.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class CaffViewerTest
{
    /** Runs the viewer with the arguments in a JVM without a screen and returns its output. */
    private static String run(int expectedExit, String... args) throws Exception
    {
        final String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // The five fixed slots are the launcher, the headless flag, -cp, the class path and the
        // main class; the caller's arguments follow.
        final String[] command = new String[args.length + 5];
        command[0] = java;
        command[1] = "-Djava.awt.headless=true";
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        command[4] = CaffViewer.class.getName();
        System.arraycopy(args, 0, command, 5, args.length);
        // Merging stderr into stdout lets a single stream hold every message the child prints.
        final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read to its end before waiting, so the child cannot block on a full pipe.
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // The output becomes the failure message, so an unexpected exit shows what the viewer
        // printed.
        assertEquals(expectedExit, process.exitValue(), out);
        return out;
    }

    @Test
    void versionReleaseAndHelpNeedNoWindow() throws Exception
    {
        assertTrue(run(0, "-version").startsWith(ViewerConstants.VERSION), "version");
        assertEquals(ViewerConstants.RELEASE_DATE, run(0, "-release").trim());
        final String help = run(0, "-help");
        assertTrue(help.contains(ViewerConstants.VERSION) && help.contains("-uptodate"), help);
    }
}
