package com.valbelor.sandbox;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The hotbar shown while the inventory panel is closed: toolbar row 0, laid out where the open
 * panel (Toolbar.update) puts that row, with the selected slot marked. It fades in after E or I
 * (alpha). Its input processor hands keys and the mouse to the chat box while the chat is open.
 * Drawn by GameScreen with the UI camera.
 */
public final class Hud {
    /** Strip behind the hotbar. */
    public Sprite overlay;
    /** One cell per hotbar slot; a click over them does not reach the world. */
    public Sprite[] icons;
    /** The stack in each hotbar slot. */
    public StackSprite[] widgets;
    /** Mark over the selected slot. */
    public Sprite backdrop;
    /** Fade-in of the whole hotbar, 0 to 1. */
    public float alpha = 0;
    /** Added to SandboxGame.inputMux once the game screen shows. */
    public InputProcessor input;

    private static final float slotPitch = 80, cellSize = 72, iconScale = 2;

    public Hud() {
        overlay = new Sprite(Assets.instance.blank);
        overlay.setSize(Toolbar.columns * slotPitch + 12, slotPitch + 12);
        backdrop = new Sprite(Assets.instance.blank);
        backdrop.setSize(cellSize, cellSize);
        icons = new Sprite[Toolbar.columns];
        widgets = new StackSprite[Toolbar.columns];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new Sprite(Assets.instance.blank);
            icons[i].setSize(cellSize, cellSize);
            widgets[i] = new StackSprite(0);
            widgets[i].setSpriteScale(iconScale);
        }

        input = new InputProcessor() {
            private Stage chatStage() {
                final GameScreen screen = SandboxGame.gameScreen;
                return screen != null && screen.chatOpen ? screen.chat.stage : null;
            }

            public boolean keyDown(int keycode) {
                final Stage stage = chatStage();
                return stage != null && stage.keyDown(keycode);
            }

            public boolean keyUp(int keycode) {
                final Stage stage = chatStage();
                return stage != null && stage.keyUp(keycode);
            }

            public boolean keyTyped(char character) {
                final Stage stage = chatStage();
                return stage != null && stage.keyTyped(character);
            }

            public boolean touchDown(int screenX, int screenY, int pointer, int button) {
                final Stage stage = chatStage();
                return stage != null && stage.touchDown(screenX, screenY, pointer, button);
            }

            public boolean touchUp(int screenX, int screenY, int pointer, int button) {
                final Stage stage = chatStage();
                return stage != null && stage.touchUp(screenX, screenY, pointer, button);
            }

            public boolean touchDragged(int screenX, int screenY, int pointer) {
                final Stage stage = chatStage();
                return stage != null && stage.touchDragged(screenX, screenY, pointer);
            }

            public boolean mouseMoved(int screenX, int screenY) {
                final Stage stage = chatStage();
                return stage != null && stage.mouseMoved(screenX, screenY);
            }

            public boolean scrolled(int amount) {
                final Stage stage = chatStage();
                return stage != null && stage.scrolled(amount);
            }
        };
    }

    /**
     * Takes the hotbar stacks again after the toolbar changed (GameUtils.updateWorld).
     */
    public final void update() {
        for (int i = 0; i < widgets.length; i++) {
            widgets[i].textureIndex = GameScreen.toolbar.slots[i][0].itemId;
            widgets[i].refreshRegion();
        }
    }

    /**
     * Lays the hotbar out under the top edge (UI coordinates: centre x and top y of the view) and
     * advances the fade. Everything turns transparent while the inventory panel is open, which
     * draws the same row itself.
     */
    public final void update(final float centreX, final float topY, final float dt) {
        alpha = Math.min(1, alpha + dt * 2);
        final float shown = GameScreen.toolbar.enabled ? alpha : 0;

        final float left = centreX - Toolbar.columns * slotPitch / 2;
        final float y = topY - 260;
        overlay.setPosition(left - 10, y - 10);
        overlay.setColor(0, 0, 0, 0.3f * shown);
        for (int i = 0; i < icons.length; i++) {
            final Slot slot = GameScreen.toolbar.slots[i][0];
            icons[i].setPosition(left + i * slotPitch - 4, y - 4);
            icons[i].setColor(0, 0, 0, 0.5f * shown);
            if (widgets[i].textureIndex != slot.itemId) {
                widgets[i].textureIndex = slot.itemId;
                widgets[i].refreshRegion();
            }
            widgets[i].setSpritePosition(left + i * slotPitch, y);
            widgets[i].sprite.setAlpha(slot.isEmpty() ? 0 : shown);
            widgets[i].count = shown > 0 && !slot.isEmpty() ? slot.count : 0;
        }
        backdrop.setPosition(left + GameScreen.playerSession.selectedSlot * slotPitch - 4, y - 4);
        backdrop.setColor(0.9f, 0.8f, 0.4f, 0.35f * shown);
    }
}
