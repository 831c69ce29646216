/*
 * Converts a screen position to tile indices through the game camera's unprojection.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public final class TileUtils {
    static {
        new OrthographicCamera();
    }
    public static Vector2 screenToTile(float x, float y) {
        Vector3 tc = new Vector3(x, y, 0);
        GameScreen.camera.unproject(tc);
        // World x 40 gives 40 / 16 = 2.5, cast to 2; the cast truncates toward zero, so -8 also
        // gives 0.
        return new Vector2((int)(tc.x / 16.0F), (int)(tc.y / 16.0F));
    }
}
