/*
 * Round-trips Settings through DataLoader in the directory from FakeGame.files. Constructing a
 * DataLoader writes settings.json, save stores the changed values, and load must bring them back
 * after a fresh Settings is created, so the checked values come from what load reads.
 */
package com.valbelor.sandbox;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings are written with their defaults when absent, saved, and read back at start. */
public class SettingsTest {
    @Test
    public void settingsAreWrittenAndReadBack() throws Exception {
        File local = FakeGame.files();
        new DataLoader();
        assertTrue(new File(local, "settings.json").exists());

        Settings.instance.dayLevel = 0.25f;
        Settings.instance.shadowQuality = 5;
        Settings.instance.godMode = true;
        DataLoader.save();

        new Settings();
        DataLoader.load();
        assertEquals(0.25f, Settings.instance.dayLevel, 0);
        assertEquals(5, Settings.instance.shadowQuality);
        assertTrue(Settings.instance.godMode);
    }
}
