/*
 * Fills a recent-files list past its limit and checks that only the newest ten remain, newest
 * first. It then saves the list to a throwaway preferences node and loads it into a fresh setting.
 * A menu created before the load must pick up the loaded entries.
 */
package de.torrino.util.settings.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

class RecentFilesSettingTest
{
    @Test
    void keepsTheNewestTenAcrossSaveAndLoad() throws Exception
    {
        final RecentFilesSetting recent = new RecentFilesSetting("RECENT_FILES", "ppRecentFiles");
        // f0 to f11 are twelve files, so f0 and f1 fall off and f11 down to f2 remain.
        for (int i = 0; i < 12; i++) {
            recent.addFile("f" + i + ".dwg");
        }
        // Opening a listed file again moves it to the front.
        recent.addFile("f5.dwg");
        final List<String> expected = List.of("f5.dwg", "f11.dwg", "f10.dwg", "f9.dwg", "f8.dwg", "f7.dwg",
                "f6.dwg", "f4.dwg", "f3.dwg", "f2.dwg");
        assertEquals(expected, recent.getFiles());

        // The nanoTime suffix gives each run its own node, so earlier runs leave nothing behind.
        final Preferences prefs = Preferences.userRoot().node("de/torrino/test/recent" + System.nanoTime());
        try {
            recent.save(prefs);
            final RecentFilesSetting loaded = new RecentFilesSetting("RECENT_FILES", "ppRecentFiles");
            final JMenu menu = loaded.createMenu(file -> { }, Locale.ENGLISH);
            // The menu is built before loading, so it starts empty.
            assertEquals(0, menu.getItemCount());
            loaded.load(prefs);
            assertEquals(expected, loaded.getFiles());
            // The menu follows the loaded list.
            final List<String> items = new ArrayList<>();
            for (int i = 0; i < menu.getItemCount(); i++) {
                items.add(menu.getItem(i).getText());
            }
            // The menu items now match the loaded list in order.
            assertEquals(expected, items);
        } finally {
            // The node is removed even when an assertion fails.
            prefs.removeNode();
        }
    }
}
