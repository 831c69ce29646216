/*
 * Starts the desktop build: a 1280 by 720 window titled Sandbox, with SandboxGame run by the LWJGL
 * backend.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

/** Desktop start: opens the game's window. */
public final class DesktopLauncher {
    public static void main(String[] args) {
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.width = 1280;
        config.height = 720;
        config.title = "Sandbox";
        // The backend calls SandboxGame's lifecycle methods once the window exists.
        new LwjglApplication(new SandboxGame(), config);
    }
}
