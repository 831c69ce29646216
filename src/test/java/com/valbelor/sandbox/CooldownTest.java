package com.valbelor.sandbox;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CooldownTest {

    /** The network send timers fire once per period of the game clock and then re-arm. */
    @Test
    public void isElapsedFiresOncePerPeriod() {
        SandboxGame.totalTime = 10f;
        Cooldown timer = new Cooldown(0.1f);
        assertFalse(timer.isElapsed());
        SandboxGame.totalTime = 10.15f;
        assertTrue(timer.isElapsed());
        assertFalse(timer.isElapsed());
        SandboxGame.totalTime = 10.3f;
        assertTrue(timer.isElapsed());
    }
}
