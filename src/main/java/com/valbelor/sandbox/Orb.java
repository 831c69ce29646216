/*
 * Runs a projectile that each frame moves through the tile world, hits the player session or a
 * map-registered actor, lights its surroundings and, when enabled, removes terrain blocks. The
 * constructor sets velocity and colour by kind (0 to 4) and chooses either a sprite or two pooled
 * particle effects. render calls super.render, then update, then draw, so movement happens inside
 * the render pass. explode marks the orb exploded and sets age to lifetime, which starts the fade
 * and removal timers. Frame time, the map, lighting and settings all come from static shared
 * state.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import com.valbelor.sandbox.entity.PhysicsActor;

import java.util.ArrayList;

public final class Orb extends Entity {
    private TextureRegion texture;
    public boolean useSprite = true;
    /**
     * Seconds since spawn, advanced by scaled frame time; explode resets it to lifetime.
     */
    private float age = 0.0f;
    private float lifetime = 5.0f;
    private float power = 1.0f;
    /**
     * Makes draw call primaryEffect.start only once, on the first drawn frame.
     */
    private boolean effectStarted = false;
    /**
     * Once set, hit tests and position updates stop, but velocity changes and block removal at the
     * last position continue.
     */
    private boolean exploded = false;
    private boolean faded = false;
    private Entity owner;
    /**
     * Selects the behaviour branches below, and indexes the effect pool arrays when particle
     * effects are used.
     */
    private int kind = 0;
    private float posX2, posY;
    private Vector2 velocity = new Vector2();
    /**
     * Light colour and sprite tint; kind 4 sets Vector3.Zero, and the reference checks against
     * Vector3.Zero skip lighting and additive blending.
     */
    private Vector3 color = new Vector3(0.2f, 1.0f, 0.2f);
    /**
     * Scales light strength, e.g. kind 0 adds (0.2, 1, 0.2) × 2.5 = (0.5, 2.5, 0.5).
     */
    private float size = 2.5f;
    /**
     * Obtained from the pools only when the orb is not drawn as a sprite.
     */
    ParticleEffectPool.PooledEffect primaryEffect, secondaryEffect;

    public Orb(float startX, float startY,
               float direceiton, float directionY,
               int kind, float power, boolean effect, Entity owner) {

        this.power = power;
        this.owner = owner;
        this.age  = 0.0F;
        this.velocity.x = direceiton;
        this.velocity.y = directionY;
        // Kind 0 starts slow and speeds up in update, e.g. (800, 0) becomes (100, 0).
        if (kind == 0) {
            this.velocity.y /= 8.0f;
            this.velocity.x /= 8.0f;
        }
        if (kind == 1) {
            // Kind 1 is launched upward against its gravity, e.g. directionY 50 gives 250.
            this.velocity.y = directionY * 2.0f + 150;
            this.color = new Vector3(1.0f, 0.4f, 0.24f);
        } else if (kind == 2) {
            this.velocity.y = directionY * 2.0f + 100;
            this.color = new Vector3(0.8f, 0.2f, 0.8f);
        } else if (kind == 3) {
            lifetime = 10;
            this.color = new Vector3(0.4f, 0.4f, 1.0f);
        } else if (kind == 4) {
            // Kind 4 moves at twice the given speed and has no light.
            this.velocity.y = directionY * 2.0f;
            this.velocity.x = direceiton * 2.0f;
            this.color = Vector3.Zero;
        }

        this.posX2 = startX;
        this.posY = startY;
        this.kind = kind;
        this.useSprite = effect;
        if (this.useSprite) {
            this.texture = Assets.instance.orbTexture;
        } else {
            // Pool index is kind, so kind must lie within the pool arrays when effect is false.
            this.primaryEffect = GameScreen.chunkManager.effects.primaryPools[kind].obtain();
            this.secondaryEffect = GameScreen.chunkManager.effects.secondaryPools[kind].obtain();
        }
    }
    
    @Override
    public final void render(SpriteBatch spriteBatch) {
        // The base render runs before this orb's update and draw in every frame.
        super.render(spriteBatch);
        update();
        draw(spriteBatch);
    }

    // Advances the orb by one frame: age, hits, motion by kind, light and breaking tiles.
    public final void update() {
        age += SandboxGame.deltaTime;
        
        // With lifetime 5, the orb explodes after 5 s, stops glowing after 5.2 s and is marked
        // removable after 6 s; an earlier explode restarts that timeline from impact.
        if (age > lifetime && !exploded)
            explode();

        if (age > lifetime + 1.0f)
            removable = true;

        if (age > lifetime + 0.20f)
            faded = true;

        int hitMob;

        if (!exploded) {
            hitMob = 0;
            ArrayList<Rectangle> playerHitboxes = GameScreen.playerSession.getHitRects();
            // The owner never hits itself; hitboxes are relative to player position plus offset,
            // so the orb point is moved into that frame.
            if (GameScreen.playerSession.entity != owner) {
                for (int i = 0; i < playerHitboxes.size(); i++) {
                    if ((playerHitboxes.get(i).contains(this.posX2 - (GameScreen.playerSession.player.x + GameScreen.playerSession.offsetX), this.posY - (GameScreen.playerSession.player.y + GameScreen.playerSession.offsetY)))) {
                        hitMob = 1;
                        break;
                    }
                }

                if (hitMob == 1) {
                    GameScreen.playerSession.takeHit(power, 0, this.posX2, this.posY);
                    explode();
                }
            }

            // World coordinates map to tiles 16 units wide; the marker means an entity occupies
            // that cell, whose hitboxes are then checked in its own frame, mirrored by its flip
            // state.
            if (TileMap.typeAt((int) (this.posX2 / 16.0f), (int) (this.posY / 16.0f)) == TileMap.entityMarker) {
                PhysicsActor hitEntity = (PhysicsActor) TileMap.entityAt((int) (this.posX2 / 16.0f), (int) (this.posY / 16.0f));
                if (hitEntity != owner) {
                    boolean hitboxMisaligned = false;
                    ArrayList<Rectangle> hitboxes = hitEntity.hitboxes.getRects(hitEntity.flipped);
                    for (int hb = 0; hb < hitboxes.size(); hb++) {
                        if ((hitboxes.get(hb).contains(this.posX2 - hitEntity.x, this.posY - hitEntity.y))) {
                            hitboxMisaligned = true;
                            break;
                        }
                    }
                    if (hitboxMisaligned) {
                        explode();
                        hitEntity.takeHit(power, 0, this.posX2, this.posY);
                    }
                }
            }

            // only kind 2 bounces, moving and colliding on each axis separately
            if (kind != 2) {
                this.posX2 += this.velocity.x * SandboxGame.deltaTime;
                this.posY += this.velocity.y * SandboxGame.deltaTime;
                // A solid tile stops a non-bouncing orb only when terrain is indestructible;
                // otherwise it keeps going and the block removal below digs through.
                if (Game2.world.map.getTile(GameUtils.floorToInt(this.posX2/16.0f), GameUtils.floorToInt(this.posY/16.0f)).solid) {
                    if (!Settings.instance.destructibleTerrain)
                        explode();
                }
            } else {
                // Kind 2 moves X first, then Y using the possibly reverted X, so a wall hit and a
                // floor hit bounce independently; each bounce keeps 80% speed, e.g. vy −300
                // becomes 240.
                float oldPosX = this.posX2;
                float oldPosY = this.posY;
                this.posX2 += this.velocity.x * SandboxGame.deltaTime;
                if (Game2.world.map.getTile(GameUtils.floorToInt(this.posX2/16.0f), GameUtils.floorToInt(this.posY/16.0f)).solid) {
                    this.velocity.x = -this.velocity.x * 0.80f;
                    this.posX2 = oldPosX;
                }
                this.posY += this.velocity.y * SandboxGame.deltaTime;
                if (Game2.world.map.getTile(GameUtils.floorToInt(this.posX2/16.0f), GameUtils.floorToInt(this.posY/16.0f)).solid) {
                    this.velocity.y = -this.velocity.y * 0.80f;
                    this.posY = oldPosY;
                }
            }

            if (color != Vector3.Zero) {
                float tVal = size;
                Game2.world.lighting.addSampleWorld(this.posX2, this.posY, color.x * tVal, color.y * tVal, color.z * tVal);
            }

        } else if(!faded) {
            // After exploding, the light is 1.2 times brighter until faded.
            if (color != Vector3.Zero) {
                Game2.world.lighting.addSampleWorld(this.posX2, this.posY, color.x * size * 1.2f, color.y * size * 1.2f, color.z * size * 1.2f);
            }
        }

        // kind 0 applies acceleration
        if (kind == 0) {
            // Speed grows by 700 per second, e.g. 11.2 more at a 0.016 s frame.
            float length = velocity.len();
            velocity.setLength(length + 700 * SandboxGame.deltaTime);
        }

        // gravity
        if (kind == 1) {
            velocity.y -= 500.0f * SandboxGame.deltaTime;
        }
        
        // apply gravity and air resistance
        if (kind == 2) {
            this.velocity.x *= 1.0f - 0.1f * SandboxGame.deltaTime;
            this.velocity.y -= 700.0f * SandboxGame.deltaTime;
        }
        
        // guided
        if (kind == 3 && !Gdx.input.isButtonPressed(Input.Buttons.RIGHT)) {
            Vector2 target = GameUtils.getMouseWorld();
            Vector2 direction = new Vector2(target.x - this.posX2, target.y - this.posY).setLength(3000.0f);
            velocity.x += direction.x * SandboxGame.deltaTime;
            velocity.y += direction.y * SandboxGame.deltaTime;
        }

        if (kind != 3) {
            // Total speed is capped at 1000; the guided orb instead caps each axis at ±600, so its
            // diagonal speed can reach about 849.
            this.velocity.clamp(0.0f, 1000.0f);
        } else {
            // guided orb
            this.velocity.x = Math.min(Math.max(velocity.x, -600), 600);
            this.velocity.y = Math.min(Math.max(velocity.y, -600), 600);
        }

        // destroy terrain
        if (Settings.instance.destructibleTerrain) {
            int posX = GameUtils.floorToInt(this.posX2/16.0f);
            int posY = GameUtils.floorToInt(this.posY/16.0f);
            // Rows 0 and 1 and the top two rows are never removed, and empty tiles (id 0) are
            // skipped.
            if (posY > 1 && posY < Game2.world.height - 2 && Game2.world.map.getTile(posX, posY).id != 0) {
                BlockPlacer.instance.removeBlock(posX, posY, Game2.world.map);
            }
        }
    }

    private void draw(SpriteBatch spriteBatch) {
        // Particle orbs move both effects to the orb each frame; the secondary effect only
        // advances after explode has started it.
        if (!this.useSprite) {
            this.primaryEffect.setPosition(this.posX2, this.posY);
            this.secondaryEffect.setPosition(this.posX2, this.posY);
            if (!this.effectStarted) {
                this.effectStarted = true;
                this.primaryEffect.start();
            }
            this.primaryEffect.update(SandboxGame.deltaTime);
            if (this.exploded) this.secondaryEffect.update(SandboxGame.deltaTime);
            this.primaryEffect.draw(spriteBatch);
            this.secondaryEffect.draw(spriteBatch);
        } else {
            if (color != Vector3.Zero) {
                // Coloured sprites blend additively, and the default blend and white tint are
                // restored afterward so later draws are unaffected.
                spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
            }
            spriteBatch.setColor(color.x, color.y, color.z, 1.0f);

            if(!exploded)
               spriteBatch.draw(this.texture, this.posX2 - 4, this.posY - 4, 8, 8);

            spriteBatch.setColor(Color.WHITE);
            if (color != Vector3.Zero)
                spriteBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }
    
    private void explode() {
        if (!this.useSprite) {
            // Turning off continuous emission lets the primary effect die out instead of looping.
            this.primaryEffect.getEmitters().get(0).setContinuous(false);
            this.secondaryEffect.start();
        }
        if (Settings.instance.particleEffects) {
            // Kind 4 uses the larger ripple parameters.
            if (kind == 4) {
                WaterSurface.instance.addRipple(posX2, posY, 500, 0.70f, 1.5f);
            } else {
                WaterSurface.instance.addRipple(posX2, posY, 100, 0.60f, 0.4f);
            }
        }
        this.exploded = true;
        this.age = lifetime;
    }

    @Override
    public final float getPosX() {
        return posX2;
    }

    @Override
    public final float getPosY() {
        return posY;
    }

    @Override
    public final void setPosX(float newX) {
        this.posX2 = newX;
    }

    @Override
    public final void setPosY(float newY) {
        this.posY = newY;
    }
}
