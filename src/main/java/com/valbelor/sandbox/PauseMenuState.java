package com.valbelor.sandbox;

/**
 * State of the pause menu. SandboxGame closes the menu on every unpaused frame (enabled, not
 * visible, active); HudOverlay.renderPauseMenu opens it while the game is paused.
 */
public final class PauseMenuState {
    public static PauseMenuState instance;

    /** True while the pause menu is closed and the game runs. */
    public boolean enabled = false;
    /** True while the pause menu is shown. */
    public boolean visible = false;
    /** True after the menu opened or closed, until its layout has been rebuilt. */
    public boolean active = true;
}
