package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The light map: open sky above the surface takes the day's light, buried rock stays dark. */
public class DaylightTest {
    private Game2 world;
    private int surface;
    /** The view's centre in world units and its scale: a 1280x720 window shows 80 x scale tiles across. */
    private float cx, cy, scale = 1;

    @Before
    public void makeWorld() throws Exception {
        FakeGame.files();
        world = new Game2("calmap2", 2000, 1500);
        surface = world.groundY;
        for (int x = 0; x < world.width; x++) {
            for (int y = 0; y <= surface; y++) {
                world.foreground.tiles[x][y] = TileSet.instance.stone;
                world.background.tiles[x][y] = TileSet.instance.stone;
            }
        }
        // The view centred on the surface at column 400 (Matrix4 is native, so no real projection).
        cx = 400 << 4;
        cy = surface << 4;
        GameScreen.camera = new OrthographicCamera() {
            @Override
            public Vector3 unproject(Vector3 screen) {
                return screen.set(cx + (screen.x - 640) * scale, cy + (360 - screen.y) * scale, 0);
            }
        };
    }

    @Test
    public void theSkyIsLitByDayAndBuriedRockIsDark() {
        for (int i = 0; i < 40; i++) world.lighting.step();

        assertEquals(Settings.current.dayLevel, GameUtils.getTileLight(400, surface + 15).x, 1e-4);
        assertTrue(GameUtils.getTileLight(400, surface).x > 0.5f);
        assertEquals(0, GameUtils.getTileLight(400, surface - 25).x, 0);
    }

    /** A frame too short for a step can move the lit chunks away from last step's ray light. */
    @Test
    public void theViewMovingOnAFrameWithoutAStepKeepsTheLightMapRunning() {
        world.lighting.step();
        world.lighting.castRays(new Vector2(cx, cy), new Vector2(1, 0), 10, 1, 1, 1, false, 0);
        world.lighting.step();
        SandboxGame.deltaTime = 0.001f;
        cx = 1100 << 4;
        world.lighting.step();
        SandboxGame.deltaTime = FakeGame.DT;
        for (int i = 0; i < 40; i++) world.lighting.step();
        assertEquals(Settings.current.dayLevel, GameUtils.getTileLight(1100, surface + 15).x, 1e-4);
    }

    /** Zoomed out the light map stands still, and the lights of those frames are not kept for later. */
    @Test
    public void lightsAddedWhileZoomedOutAreDropped() {
        scale = 3;
        for (int i = 0; i < 10; i++) {
            world.lighting.addSampleWorld(400 << 4, (surface - 25) << 4, 1, 1, 1);
            world.lighting.step();
        }
        scale = 1;
        world.lighting.step();
        assertEquals(0, GameUtils.getTileLight(400, surface - 25).x, 0);
    }
}
