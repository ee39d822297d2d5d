package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.torrino.util.debug.Debug;

/**
 * Starts the program again in a new Java virtual machine with better memory settings, and ends
 * this one when the new one has ended.
 */
public final class Relauncher {
    /** System property which marks a relaunched virtual machine, so it is not relaunched again. */
    private static final String RELAUNCHED = "relauncher.relaunched";

    private Relauncher() {
    }

    /**
     * Relaunch the program, unless this virtual machine is already a relaunched one. When the
     * relaunch fails, the program just goes on in this virtual machine.
     *
     * @param mainClass main class
     * @param args      command line arguments
     */
    public static void relaunch(Class<?> mainClass, String[] args) {
        // Boolean.getBoolean reads a system property. The child gets it set to true by the -D
        // option below, which stops a chain of launches.
        if (Boolean.getBoolean(RELAUNCHED)) {
            return;
        }
        final List<String> command = new ArrayList<>();
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // Lets the new heap grow to 75 percent of the machine's memory.
        command.add("-XX:MaxRAMPercentage=75");
        command.add("-D" + RELAUNCHED + "=true");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add(mainClass.getName());
        command.addAll(Arrays.asList(args));
        try {
            // inheritIO makes the child use this process's console streams.
            final Process process = new ProcessBuilder(command).inheritIO().start();
            // The child's exit code becomes this process's exit code. On either exception the
            // method returns and the program carries on here.
            System.exit(process.waitFor());
        } catch (IOException e) {
            Debug.error(e);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, which waitFor clears when it throws.
            Thread.currentThread().interrupt();
            Debug.error(e);
        }
    }
}
