package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public final class WorldUtils2 {
    static {
        new OrthographicCamera();
    }

    /**
     * Converts screen pixels to world tile coordinates through the shared camera, truncating to
     * 16-unit tiles. For example, world x 40 becomes tile 2.
     */
    public static Vector2 screenToWorld(float screenX, float screenY) {
        Vector3 worldPos = new Vector3(screenX, screenY, 0.0f);
        GameScreen.camera.unproject(worldPos);
        return new Vector2((int) (worldPos.x / 16f), (int) (worldPos.y / 16f));
    }
}
