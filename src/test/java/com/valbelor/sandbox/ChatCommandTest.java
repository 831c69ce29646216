package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl.LwjglFiles;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.valbelor.sandbox.entity.ChaserEnemy;
import com.valbelor.sandbox.entity.PhysicsActor;
import com.valbelor.sandbox.entity.Worm;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.objenesis.ObjenesisStd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The chat's slash commands, run as Enter runs them with the chat open. */
public class ChatCommandTest {
    private InputHandler input;

    @Before
    public void setUp() {
        Settings.instance = new Settings();
        SandboxGame.soundEnabled = false;
        SandboxGame.playerName = "John";
        input = new InputHandler();
    }

    @After
    public void tearDown() {
        Assets.instance = null;
        SandboxGame.mainMenu = null;
        SandboxGame.gameStarted = false;
        SandboxGame.paused = false;
    }

    @Test
    public void cheatCommandTogglesItsSettingOnceCheatsAreOn() {
        assertEquals("Enabling cheats", input.runCommand("/cheatmode"));
        assertEquals("Enabling godmode", input.runCommand("/godmode"));
        assertTrue(Settings.instance.godMode);
        assertEquals("Disabling godmode", input.runCommand("/godmode"));
        assertFalse(Settings.instance.godMode);
    }

    @Test
    public void cheatCommandsAreUnknownWithCheatsOff() {
        assertEquals("Command not found !", input.runCommand("/godmode"));
        assertFalse(Settings.instance.godMode);
    }

    @Test
    public void gameSpeedIsAppliedWithinItsRange() {
        SandboxGame.soundEnabled = true;
        input.runCommand("/gamespeed 2.5");
        assertEquals(2.5f, Settings.instance.timeScale, 0f);
        assertEquals("Enter a value between 0.01 and 4", input.runCommand("/gamespeed 5"));
        assertEquals("The game speed must be a number (0.01 to 4)", input.runCommand("/gamespeed fast"));
        assertEquals(2.5f, Settings.instance.timeScale, 0f);
    }

    @Test
    public void nameOfThreeToFifteenCharactersIsTaken() {
        assertEquals("Name changed to Bob", input.runCommand("/name Bob"));
        assertEquals("Your name must be between 3 and 15 characters!", input.runCommand("/name Al"));
        assertEquals("Bob", SandboxGame.playerName);
    }

    @Test
    public void spawnmobPutsTheMobsAboveThePlayer() {
        inWorld();
        assertEquals("Spawning 3 wolf...", input.runCommand("/spawnmob wolf 3"));
        assertEquals(3, GameScreen.chunkManager.entityManager.entities.size());
        PhysicsActor wolf = (PhysicsActor) GameScreen.chunkManager.entityManager.entities.get(0);
        assertTrue(wolf instanceof ChaserEnemy);
        assertEquals(100f, wolf.x, 0f);
        assertEquals(250f, wolf.y, 0f);
    }

    @Test
    public void spawnmobRefusesAnUnknownMobOrAnAmountOutOfRange() {
        inWorld();
        assertEquals("Enter a valid mob name", input.runCommand("/spawnmob dragon 3"));
        assertEquals("Enter a value between 1 and 1000", input.runCommand("/spawnmob wolf 1001"));
        assertEquals("The last value must be a number", input.runCommand("/spawnmob wolf many"));
        assertEquals(0, GameScreen.chunkManager.entityManager.entities.size());
    }

    @Test
    public void unknownCommandIsAnswered() {
        assertEquals("Command not found !", input.runCommand("/fly"));
        // A known command with a second space has one word too many.
        assertEquals("Command not found !", input.runCommand("/name  Bob"));
        assertEquals("John", SandboxGame.playerName);
    }

    @Test
    public void escapeDoesNotPauseWhileTheChatIsOpen() {
        SandboxGame.gameStarted = true;
        SandboxGame.mainMenu = new ObjenesisStd().newInstance(GameScreen.class);
        SandboxGame.mainMenu.chatOpen = true;
        input.keyUp(Keys.ESCAPE);
        assertFalse(SandboxGame.paused);
        SandboxGame.mainMenu.chatOpen = false;
        input.keyUp(Keys.ESCAPE);
        assertTrue(SandboxGame.paused);
    }

    /**
     * The smallest world the light map takes (three of its 250-tile chunks each way), with its object
     * map, and the player standing at (100, 200). No art is loaded: the player, the art holder (and
     * the game screen above) are made without their constructors; the mob frames are empty regions.
     */
    private static void inWorld() {
        Gdx.files = new LwjglFiles();
        new TileSet();
        new Game2("calmap2", 750, 750);
        GameScreen.chunkManager = new TileMap();
        ObjenesisStd bare = new ObjenesisStd();
        Assets.instance = bare.newInstance(Assets.class);
        Assets.instance.chaserFrames = new TextureRegion[] { new TextureRegion(), new TextureRegion() };
        GameScreen.playerSession = bare.newInstance(PlayerSession.class);
        GameScreen.playerSession.player = bare.newInstance(Worm.class);
        GameScreen.playerSession.player.x = 100;
        GameScreen.playerSession.player.y = 200;
    }
}
