package com.valbelor.sandbox;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Settings are written with their defaults when absent, saved, and read back at start. */
public class SettingsTest {
    @Test
    public void settingsAreWrittenAndReadBack() throws Exception {
        File local = FakeWorldFiles.install();
        new DataLoader();
        assertTrue(new File(local, "settings.json").exists());

        Settings played = Settings.instance;
        played.dayLevel = 0.25f;
        played.shadowQuality = 5;
        played.godMode = true;
        DataLoader.save();
        assertSame(played, Settings.current);

        new Settings();
        Settings read = DataLoader.json.fromJson(Settings.class, DataLoader.settingsFile.readString());
        assertEquals(0.25f, read.dayLevel, 0);
        assertEquals(5, read.shadowQuality);
        assertTrue(read.godMode);

        new Settings();
        DataLoader.load();
        assertEquals(5, Settings.current.shadowQuality);
    }
}
