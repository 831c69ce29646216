package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The light map: open sky above the surface takes the day's light, buried rock stays dark. */
public class DaylightTest {
    @Test
    public void theSkyIsLitByDayAndBuriedRockIsDark() throws Exception {
        FakeGame.files();
        Game2 world = new Game2("calmap2", 2000, 1500);
        int surface = world.groundY;
        for (int x = 0; x < world.width; x++) {
            for (int y = 0; y <= surface; y++) {
                world.foreground.tiles[x][y] = TileSet.instance.stone;
                world.background.tiles[x][y] = TileSet.instance.stone;
            }
        }
        // A 1280x720 view centred on the surface at column 400 (Matrix4 is native, so no real projection).
        final float cx = 400 << 4, cy = surface << 4;
        GameScreen.camera = new OrthographicCamera() {
            @Override
            public Vector3 unproject(Vector3 screen) {
                return screen.set(cx + screen.x - 640, cy + 360 - screen.y, 0);
            }
        };
                for (int i = 0; i < 40; i++) world.lighting.update();

        assertEquals(Settings.current.dayLevel, GameUtils.getTileLight(400, surface + 15).x, 1e-4);
        assertTrue(GameUtils.getTileLight(400, surface).x > 0.5f);
        assertEquals(0, GameUtils.getTileLight(400, surface - 25).x, 0);
    }
}
