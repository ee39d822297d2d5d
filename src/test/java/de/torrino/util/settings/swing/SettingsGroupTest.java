/*
 * Saves a nested settings group to a throwaway preferences node and loads it back, checking that
 * an integer, a boolean, a choice, a path list and the tab index survive the round trip. It also
 * checks that a setting's change listener sees its preference key and fires only on real changes.
 * Each test instance gets its own node, which is removed afterwards.
 */
package de.torrino.util.settings.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The viewer's settings are saved to the preferences and loaded back through their group.
 */
class SettingsGroupTest {

  /**
   * The nanoTime suffix keeps runs from sharing a node.
   */
  private final Preferences prefs = Preferences.userRoot().node("drawingviewer-test-" + System.nanoTime());

  @AfterEach
  void removeNode() throws Exception {
    prefs.removeNode();
  }

  @Test
  void savedSettingsAreLoadedBack() {
    final IntegerSetting segments = new IntegerSetting("SEGMENTS", "ppSegments", 108, 4, 65536, 4, false);
    final BooleanPreference monochrome = new BooleanPreference("MONO", "ppMono", false);
    final ChoiceValue<String> codePage = new ChoiceValue<>("ANSI_1252", "CODEPAGE", "ppCodePage",
        ChoiceValue.plainLabeler(), List.of("ANSI_1252", "ANSI_1251"));
    final PathListSetting dirs = new PathListSetting("DIRS_", "ppDirs", List.of("/a"), PathListSetting.Mode.DirectoriesOnly);
    // The outer group holds an inner group of three settings plus the path list, so saving and
    // loading must go through both levels.
    final SettingsGroup group = new SettingsGroup("pgAll", true,
        new SettingsGroup("pgView", false, segments, monochrome, codePage), dirs);

    segments.setValue(64);
    monochrome.setValue(true);
    // Index 1 of the possible values is ANSI_1251, the value expected after loading.
    codePage.setValue(codePage.getPossibleValues(null).get(1));
    dirs.setValue(List.of("/fonts", "/more fonts"));
    group.setTabIndex(1);
    // Everything set above, tab index included, is written here.
    group.save(prefs);

    segments.setValue(8);
    monochrome.setValue(false);
    codePage.setValue(codePage.getPossibleValues(null).get(0));
    // Removes "/fonts", so the load must restore both paths.
    dirs.removeAt(0);
    group.setTabIndex(0);
    // Every value was changed after saving, so each assertion below can only pass if it was read
    // back from the node.
    group.load(prefs);

    assertEquals(64, segments.getValue());
    assertTrue(monochrome.getValue());
    assertEquals("ANSI_1251", codePage.getSelected().getValue());
    assertEquals(List.of("/fonts", "/more fonts"), dirs.getValue());
    assertEquals(1, group.getTabIndex());
  }

  @Test
  void changesReachListenersUnderThePreferenceKey() {
    final DoubleSetting radius = new DoubleSetting("PICK_RADIUS", "ppPickRadius", 2, 0.5, 25, 0.5, true);
    final StringBuilder seen = new StringBuilder();
    // The listener writes key=value, which shows the name under which the change was fired.
    radius.addListener(e -> seen.append(e.getPropertyName()).append('=').append(e.getNewValue()));
    radius.setValue(3);
    // 3.0 equals the value already set, so no second event is fired and only one entry is
    // recorded.
    radius.setValue(3.0);
    assertEquals("PICK_RADIUS=3.0", seen.toString());
  }
}
