package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * The GLSL programs (files under shaders/) and the light texture the light shaders read. Created
 * in SandboxGame.create before the sprite batches, which take shader as their shader.
 */
public final class Shaders {
    public static Shaders instance;

    /** Light map size in tiles, enough for a view 4096 px wide. */
    public static final int lightMapSize = 256;

    /** Default sprite batch shader. */
    public ShaderProgram shader;
    /** Multiplies each pixel by the light of the tile under it (shadow quality 4). */
    public ShaderProgram lightShader;
    /** The same with the light softened over half a tile (shadow quality 5). */
    public ShaderProgram altLightShader;
    /** Draws the framebuffer through the ripple-distorted mesh. */
    public ShaderProgram finalShader;
    /** Red tint of a hurt actor. */
    public ShaderProgram hurtShader;
    /** White silhouette of a form that is being switched to. */
    public ShaderProgram outlineShader;

    /** One texel per tile around the camera, filled by prepare(); bound to texture unit 1. */
    public Texture lightTexture;
    private Pixmap lightPixels;
    /**
     * Offset from the light texture's first texel to the screen's lower-left corner, and the
     * texture's size, both in tiles divided by the camera zoom: the shader measures the screen in
     * unzoomed camera units.
     */
    public Vector2 lightOffset = new Vector2();
    public float lightArrayWidth = lightMapSize, lightArrayHeight = lightMapSize;

    public Shaders() {
        shader = load("shaders/batch.vert", "shaders/batch.frag");
        lightShader = load("shaders/batch.vert", "shaders/light.frag");
        altLightShader = load("shaders/batch.vert", "shaders/light_alt.frag");
        finalShader = load("shaders/final.vert", "shaders/final.frag");
        hurtShader = load("shaders/batch.vert", "shaders/hurt.frag");
        outlineShader = load("shaders/batch.vert", "shaders/outline.frag");

        lightPixels = new Pixmap(lightMapSize, lightMapSize, Pixmap.Format.RGBA8888);
        lightPixels.setColor(Color.WHITE);
        lightPixels.fill();
        lightTexture = new Texture(lightPixels);
        lightTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    }

    private static ShaderProgram load(String vertex, String fragment) {
        ShaderProgram program = new ShaderProgram(Gdx.files.internal(vertex), Gdx.files.internal(fragment));
        if (!program.isCompiled()) {
            Gdx.app.error("Shaders", fragment + ": " + program.getLog());
        }
        return program;
    }

    /**
     * Copies the light of the tiles the camera sees (and one more all round) into lightTexture,
     * row 0 being the lowest row, and sets lightOffset and the light array size for the shader.
     */
    public final void prepare() {
        OrthographicCamera camera = GameScreen.camera;
        float zoom = camera.zoom;
        float left = camera.position.x - camera.viewportWidth * zoom / 2;
        float bottom = camera.position.y - camera.viewportHeight * zoom / 2;
        int originX = MathUtils.floor(left / 16) - 1;
        int originY = MathUtils.floor(bottom / 16) - 1;
        int columns = Math.min(lightMapSize, MathUtils.ceil(camera.viewportWidth * zoom / 16) + 3);
        int rows = Math.min(lightMapSize, MathUtils.ceil(camera.viewportHeight * zoom / 16) + 3);
        for (int i = 0; i < columns; i++) {
            for (int j = 0; j < rows; j++) {
                int tileY = MathUtils.clamp(originY + j, 0, Game2.worldState.height - 1);
                Vector3 light = GameUtils.getTileLight(originX + i, tileY);
                lightPixels.drawPixel(i, j, Color.rgba8888(light.x, light.y, light.z, 1));
            }
        }
        lightTexture.draw(lightPixels, 0, 0);
        lightOffset.set((left / 16 - originX) / zoom, (bottom / 16 - originY) / zoom);
        lightArrayWidth = lightMapSize / zoom;
        lightArrayHeight = lightMapSize / zoom;
    }

    /**
     * Gives the world batch the light shader chosen by the shadow quality while shader lights are
     * on, else the default shader.
     */
    public final void prepareShader() {
        if (Settings.instance.shadowsEnabled && Settings.instance.lightsEnabled) {
            if (Settings.instance.shadowQuality == 5) {
                SandboxGame.spriteBatch.setShader(altLightShader);
            } else {
                SandboxGame.spriteBatch.setShader(lightShader);
            }
        } else {
            SandboxGame.spriteBatch.setShader(shader);
        }
    }

    /** Back to the world shader after the hurt shader. */
    public final void reset() {
        prepareShader();
    }

    public static void enableOutline() {
        SandboxGame.spriteBatch.setShader(instance.outlineShader);
    }

    public static void resetShader() {
        SandboxGame.spriteBatch.setShader(instance.shader);
    }
}
