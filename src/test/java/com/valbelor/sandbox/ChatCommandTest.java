/*
 * Checks InputHandler.runCommand's reply strings and the settings each command changes, and how
 * keyUp and keyDown treat Escape, P and D. The class does not extend FakeGame, so setUp only
 * installs the fake Gdx services and shared state through FakeGame.files(), and the one test that
 * needs a world and a player builds it itself. Because SandboxGame's flags and screen are static,
 * tearDown resets the ones the tests touch so that no test leaks into the next.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Input.Keys;
import com.valbelor.sandbox.entity.ChaserEnemy;
import com.valbelor.sandbox.entity.PhysicsActor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.objenesis.ObjenesisStd;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chat's slash commands, run as Enter runs them with the chat open. */
public class ChatCommandTest {
    private InputHandler input;

    @Before
    public void setUp() throws Exception {
        FakeGame.files();
        // files() switches cheats on, so this has to come after it for the first test to start
        // with cheats off.
        SandboxGame.cheatsEnabled = false; // the cheat switch
        input = new InputHandler();
    }

    @After
    public void tearDown() {
        // Tiles and the SandboxGame flags outlive each test object; the last two tests set
        // gameStarted, paused and gameScreen.
        FakeGame.clear();
        SandboxGame.gameStarted = false;
        SandboxGame.paused = false;
        SandboxGame.gameScreen = null;
    }

    @Test
    public void cheatCommandsAreUnknownUntilCheatsAreOnThenToggleTheirSetting() {
        // With cheats off a cheat command is reported as unknown and godMode stays false; after
        // /cheatmode the same command flips the setting, and its reply says which way.
        assertEquals("Command not found !", input.runCommand("/godmode"));
        assertFalse(Settings.instance.godMode);
        assertEquals("Enabling cheats", input.runCommand("/cheatmode"));
        assertEquals("Enabling godmode", input.runCommand("/godmode"));
        assertTrue(Settings.instance.godMode);
        assertEquals("Disabling godmode", input.runCommand("/godmode"));
        assertFalse(Settings.instance.godMode);
    }

    @Test
    public void gameSpeedIsAppliedWithinItsRange() {
        // Cheats are turned on directly rather than through /cheatmode.
        SandboxGame.cheatsEnabled = true;
        input.runCommand("/gamespeed 2.5");
        assertEquals(2.5f, Settings.instance.timeScale, 0f);
        // Both rejected values leave the earlier 2.5 in place, as the last assertion checks.
        assertEquals("Enter a value between 0.01 and 4", input.runCommand("/gamespeed 5"));
        assertEquals("The game speed must be a number (0.01 to 4)", input.runCommand("/gamespeed fast"));
        assertEquals(2.5f, Settings.instance.timeScale, 0f);
    }

    @Test
    public void nameOfThreeToFifteenCharactersIsTaken() {
        // "Bob" has 3 characters, the lower bound, so it is accepted; "Al" has 2 and is refused
        // without replacing the name.
        assertEquals("Name changed to Bob", input.runCommand("/name Bob"));
        assertEquals("Your name must be between 3 and 15 characters!", input.runCommand("/name Al"));
        // A second space makes one word too many.
        assertEquals("Command not found !", input.runCommand("/name  Ann"));
        assertEquals("Bob", SandboxGame.playerName);
    }

    @Test
    public void spawnmobPutsTheMobsAboveThePlayerOrRefuses() throws Exception {
        // world() calls files() again, which switches cheats back on, and builds the player and
        // the mob list used below.
        FakeGame.world();
        GameScreen.playerSession.player.x = 100;
        GameScreen.playerSession.player.y = 200;
        List<PhysicsActor> mobs = GameScreen.chunkManager.entityManager.entities;
        // Each refusal spawns nothing, so the list is still empty before the valid command.
        assertEquals("Enter a valid mob name", input.runCommand("/spawnmob dragon 3"));
        assertEquals("Enter a value between 1 and 1000", input.runCommand("/spawnmob wolf 1001"));
        assertEquals("The last value must be a number", input.runCommand("/spawnmob wolf many"));
        assertEquals(0, mobs.size());

        assertEquals("Spawning 3 wolf...", input.runCommand("/spawnmob wolf 3"));
        assertEquals(3, mobs.size());
        assertTrue(mobs.get(0) instanceof ChaserEnemy);
        // With the player at (100, 200), the mobs appear at x = 100 and y = 200 + 50 = 250.
        assertEquals(100f, mobs.get(0).x, 0f);
        assertEquals(250f, mobs.get(0).y, 0f);
    }

    @Test
    public void escapeDoesNotPauseWhileTheChatIsOpen() {
        SandboxGame.gameStarted = true;
        // Objenesis makes the screen without running its constructor, so only the chatOpen field
        // set here matters.
        SandboxGame.gameScreen = new ObjenesisStd().newInstance(GameScreen.class);
        SandboxGame.gameScreen.chatOpen = true;
        input.keyUp(Keys.ESCAPE);
        assertFalse(SandboxGame.paused);
        SandboxGame.gameScreen.chatOpen = false;
        input.keyUp(Keys.ESCAPE);
        assertTrue(SandboxGame.paused);
    }

    @Test
    public void aKeyLetGoWhilePausedIsNoLongerHeld() {
        SandboxGame.gameStarted = true;
        SandboxGame.gameScreen = new ObjenesisStd().newInstance(GameScreen.class);
        // D's release falls between two P releases, so it arrives while the game is paused, and it
        // still clears rightHeld.
        input.keyDown(Keys.D);
        assertTrue(input.rightHeld);
        input.keyUp(Keys.P);
        input.keyUp(Keys.D);
        input.keyUp(Keys.P);
        assertFalse(input.rightHeld);
    }
}
