package com.valbelor.sandbox;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The menu's Connect check and button clicks. */
public class MenuTest {
    @Before
    public void setUp() {
        FakeAudio.install();
        Sounds.instance = new Sounds();
    }

    @Test
    public void connectAcceptsFourNumbersUpTo255() {
        assertTrue(GameUtils.isValidIpAddress("192.168.0.255"));
    }

    @Test
    public void connectRejectsOtherText() {
        assertFalse(GameUtils.isValidIpAddress("10.0.0"));
        assertFalse(GameUtils.isValidIpAddress("10.0.256.1"));
        assertFalse(GameUtils.isValidIpAddress("10.0.-1.1"));
        assertFalse(GameUtils.isValidIpAddress("10.0.a.1"));
    }

    @Test
    public void clickInsideAButtonHitsAndClicks() {
        Button button = button();
        assertTrue(button.containsPoint(150, 80));
        assertEquals(1, FakeAudio.of(Sounds.instance.clickSound).plays);
    }

    @Test
    public void clickOnAnEdgeOrOutsideMisses() {
        Button button = button();
        assertFalse(button.containsPoint(100, 80));
        assertFalse(button.containsPoint(150, 110));
        assertFalse(button.containsPoint(320, 80));
        assertEquals(0, FakeAudio.of(Sounds.instance.clickSound).plays);
    }

    /** 200 x 60 at (100, 50), as the menu places its buttons from their regions. */
    private static Button button() {
        Button button = new Button();
        button.x = 100;
        button.y = 50;
        button.width = 200;
        button.height = 60;
        return button;
    }
}
