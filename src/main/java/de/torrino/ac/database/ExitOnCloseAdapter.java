/*
 * Terminates the JVM with status 0 as soon as the watched window begins closing.
 */
package de.torrino.ac.database;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseAdapter extends WindowAdapter {
    @Override
    public void windowClosing(final WindowEvent e) {
        System.exit(0);
    }
}
