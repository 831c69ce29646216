/*
 * Checks GameUtils.isValidIpAddress, which needs four parts that are numbers from 0 to 255, and
 * Button.containsPoint. The button test first calls FakeGame.files() so that Sounds.instance holds
 * the counting sound proxies, which lets it count click sounds.
 */
package com.valbelor.sandbox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The menu's Connect check and button clicks. */
public class MenuTest {
    @Test
    public void connectTakesFourNumbersUpTo255Only() {
        assertTrue(GameUtils.isValidIpAddress("192.168.0.255"));
        assertFalse(GameUtils.isValidIpAddress("10.0.0"));
        assertFalse(GameUtils.isValidIpAddress("10.0.256.1"));
        assertFalse(GameUtils.isValidIpAddress("10.0.-1.1"));
        assertFalse(GameUtils.isValidIpAddress("10.0.a.1"));
    }

    @Test
    public void aClickInsideAButtonHitsAndSoundsOnEdgesAndOutsideItMisses() throws Exception {
        FakeGame.files();
        // 200 x 60 at (100, 50), as the menu places its buttons from their regions.
        Button button = new Button();
        button.x = 100;
        button.y = 50;
        button.width = 200;
        button.height = 60;
        // (100, 80) lies on the left edge and (150, 110) on the top edge (50 + 60); both miss and
        // play no sound, while a point inside hits and plays the click once.
        assertFalse(button.containsPoint(100, 80));
        assertFalse(button.containsPoint(150, 110));
        assertEquals(0, FakeGame.played(Sounds.instance.clickSound).plays);
        assertTrue(button.containsPoint(150, 80));
        assertEquals(1, FakeGame.played(Sounds.instance.clickSound).plays);
    }
}
