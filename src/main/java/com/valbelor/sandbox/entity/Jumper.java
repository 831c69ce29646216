/*
 * Drives an enemy that moves freely on both axes toward the player and fires three-shot spreads.
 * updateAi turns the vector from the gun muzzle to the player, plus a randomly re-rolled drift,
 * into the target velocity (velocityX2, velocityY2). When initialized is set, updateMotion instead
 * shapes that velocity from accelX and gravity, which the walk and on* methods write. An attack is
 * begun either by updateAi's timer or by attackNearby, and onPreUpdate plays it out over 1.3
 * seconds, spawning projectiles once at the 1.0 second mark. onPreUpdate also advances the body
 * animation and writes both sprite layers on every call.
 */
package com.valbelor.sandbox.entity;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.valbelor.sandbox.Assets;
import com.valbelor.sandbox.CollisionSurface;
import com.valbelor.sandbox.GameScreen;
import com.valbelor.sandbox.MirroredRectangles;
import com.valbelor.sandbox.SandboxGame;

public final class Jumper extends PhysicsActor {

    /**
     * Seconds between body animation frames; at 0.06 the body loop advances about 16 times a
     * second.
     */
    private float frameInterval = 0.06f;

    /**
     * Time unit of the attack timeline in onPreUpdate; its stages fall at multiples 8 to 13 of it,
     * so 0.8 s to 1.3 s after the attack starts.
     */
    private float attackInterval = 0.1f;
    private float lastFrameTime = 0;
    private int frameIndex = 0;
    /**
     * Arm sprite index; 2 is the resting pose the attack timeline returns to, while 0, 1 and 3 are
     * used during an attack.
     */
    private int armIndex = 2;

    private float baseJumpTime = 1f;
    /**
     * Delay after lastJumpTime before updateAi rolls a new attack or drift; starting at
     * baseJumpTime with lastJumpTime 0 puts the first roll once totalTime passes 1.
     */
    private float nextJumpTime = baseJumpTime;
    private float lastJumpTime = 0f;
    /**
     * Random drift added to the steering by updateAi; zeroed when an attack starts and overwritten
     * with toPlayer 0.8 s into an attack.
     */
    private float jumpVelocityX = 0;
    private float jumpVelocityY = 0;
    /**
     * Muzzle position relative to x, y; both the aim vector and the projectile spawn point are
     * measured from here.
     */
    private Vector2 gunOffset = new Vector2(180, 30);

    /**
     * Muzzle-to-player vector rebuilt on each updateAi call; onPreUpdate also copies it into the
     * drift mid-attack.
     */
    private Vector2 toPlayer = new Vector2();
    private float attackStartTime = 0;
    private boolean attacking = false;
    /**
     * False while the current attack's volley is still pending, so the spawn in onPreUpdate
     * happens once per attack.
     */
    private boolean attackReady = true;

    public Jumper() {
        this.extraSpeed = 120;
        this.variant = 1;
        // Layer 0 is the body and layer 1 the arm; onPreUpdate replaces both by index on every
        // call, so this order must hold.
        frames.add(Assets.sprites.jumperFrames[frameIndex]);
        frames.add(Assets.sprites.jumperArmFrames[armIndex]);
        setFrame(0);
        this.posX = 320 - velocityX;
        this.maxHealth = 500f;
        this.health = 500f;
        // Hitboxes and collider are mirrored about posX + velocityX, which with posX = 320 -
        // velocityX is always 320.
        this.hitboxes = new MirroredRectangles(posX + velocityX);
        this.hitboxes.addRect(new Rectangle(124, 24, 20, 60));
        this.hitboxes.addRect(new Rectangle(130, 62, 24, 36));
        this.hitboxes.addRect(new Rectangle(132, 94, 32, 20));
        this.hitboxes.addRect(new Rectangle(162, 102, 36, 32));
        this.collider = new CollisionSurface(hitboxes.rects, posX + velocityX);
    }


    @Override
    public final void updateAi(){

        // The +15 and +35 shift the aim point on the player; clamp keeps the length between 100
        // and 300 (a zero vector stays zero), so the steering below works on bounded input.
        toPlayer.x = (GameScreen.playerSession.player.position.x - (x + gunOffset.x)) + 15;
        toPlayer.y = (GameScreen.playerSession.player.position.y - (y + gunOffset.y)) + 35;
        toPlayer.clamp(100, 300);

        // either start an attack or pick a new random drift
        if(lastJumpTime + nextJumpTime < SandboxGame.totalTime){
            // Even odds. An attack stops drifting and waits 2 to 3 s before the next roll; a drift
            // waits 0.6 to 1.2 s and picks X in [-100, 100) and Y in [0, 250).
            if(Math.random() > 0.5){
                attacking = true;
                attackStartTime = SandboxGame.totalTime;
                attackReady = false;
                jumpVelocityX = 0;
                jumpVelocityY = 0;
                nextJumpTime = (float)(baseJumpTime + 1f + Math.random());
                lastJumpTime = SandboxGame.totalTime;
            }else{
                nextJumpTime = (float)((baseJumpTime + Math.random()) * 0.6f);
                lastJumpTime = SandboxGame.totalTime;
                jumpVelocityX = (float)((Math.random() * 200) - 100);
                jumpVelocityY = (float)(Math.random() * 250);
            }
        }

        // Facing changes only while isFalling() is true, with a 20 unit dead zone so it does not
        // flicker when the player is straight above or below.
        if(!flipped && toPlayer.x < -20 && isFalling()){
            flipped = true;
        }else if(flipped && toPlayer.x > 20 && isFalling()){
            flipped = false;
        }

        // Velocity is rebuilt from zero on each call, so none of the previous frame's steering
        // carries over.
        this.velocityX2 = 0;
        this.velocityY2 = 0;

        // Player above: the full offset plus drift pushes up. Far below (under -250): the full
        // offset pulls down. Closer below: the offset is damped to a fifth or a third and the
        // drift doubled; toPlayer.y = -150 with jumpVelocityY = 100 gives -50 + 200 = 150.
        if(toPlayer.y > 0){
            this.velocityY2 += toPlayer.y + 5;
            this.velocityY2 += jumpVelocityY;
        }else if(toPlayer.y < -250){
            this.velocityY2 += toPlayer.y;
        }else if(toPlayer.y > -100){
            this.velocityY2 += toPlayer.y / 5;
            this.velocityY2 += jumpVelocityY * 2;
        }else{
            this.velocityY2 += toPlayer.y / 3;
            this.velocityY2 += jumpVelocityY * 2;
        }

        // Outside ±700 the raw offset is used; within ±200 it is divided by 5, otherwise by 3,
        // both plus twice the drift. Example: toPlayer.x = 250 with jumpVelocityX = -50 gives 83.3
        // - 100 = -16.7.
        if(toPlayer.x < -700 || toPlayer.x > 700){
            this.velocityX2 += toPlayer.x;
        }else{
            if(toPlayer.x > -200 && toPlayer.x < 200){
                this.velocityX2 += toPlayer.x / 5;
                this.velocityX2 += jumpVelocityX * 2;
            }else{
                this.velocityX2 += toPlayer.x / 3;
                this.velocityX2 += jumpVelocityX * 2;
            }
        }

        // Halves both components when the aim vector is shorter than 20.
        if(toPlayer.len() < 20){
            this.velocityY2 = this.velocityY2 / 2;
            this.velocityX2 = this.velocityX2 / 2;
        }
    }


    @Override
    public final void updateMotion() {

        // Everything here runs only when initialized is set; otherwise velocityX2 and velocityY2
        // stay as updateAi wrote them.
        if(initialized){
            if(!SandboxGame.paused){
                // Faces the target, switching only while falling; the target is compared against x
                // + extraSpeed + 38.
                if(this.x + this.extraSpeed + 38 > this.target.x){
                    if(!flipped && this.isFalling()){
                        flipped = true;
                    }
                }else if(flipped && this.isFalling()){
                    flipped = false;
                }
            }

            //accelx
            if(accelX == 0){
                // With no horizontal thrust, velocityX2 decays toward zero at 3 × maxSpeed per
                // second and stops at zero instead of overshooting.
                if(velocityX2 > 0){
                    velocityX2 -= SandboxGame.deltaTime * this.maxSpeed * 3;
                    if(velocityX2 < 0){
                        velocityX2 = 0;
                    }
                }else{
                    velocityX2 += SandboxGame.deltaTime * this.maxSpeed * 3;
                    if(velocityX2 > 0){
                        velocityX2 = 0;
                    }
                }
            }
            //gravity
            if(gravity == 0){
                // The same decay on the vertical axis at 3 × maxFallSpeed per second, used when
                // gravity is zero, which onWallHit sets.
                if(velocityY2 > 0){
                    velocityY2 -= SandboxGame.deltaTime * this.maxFallSpeed * 3;
                    if(velocityY2 < 0){
                        velocityY2 = 0;
                    }
                }else{
                    velocityY2 += SandboxGame.deltaTime * this.maxFallSpeed * 3;
                    if(velocityY2 > 0){
                        velocityY2 = 0;
                    }
                }
            }

            //accelx
            velocityX2 += accelX * SandboxGame.deltaTime;
            // Thrust is applied, then both components are clamped: X to ±maxSpeed and Y to
            // ±maxFallSpeed.
            velocityY2 += gravity * SandboxGame.deltaTime;

            if(velocityY2 < -maxFallSpeed) {
                velocityY2 = -maxFallSpeed;
            }
            if(velocityY2 > maxFallSpeed) {
                velocityY2 = maxFallSpeed;
            }

            if(velocityX2 > maxSpeed) {
                velocityX2 = maxSpeed;
            }else if(velocityX2 < -maxSpeed) {
                velocityX2 = -maxSpeed;
            }
        }
    }

    @Override
    public final void walkRight(){
        // Walking is horizontal thrust; stopWalking zeroes it, and updateMotion then decays the
        // velocity.
        accelX = (maxSpeed * 3.0f);
    }

    @Override
    public final void walkLeft(){
        accelX = -(maxSpeed * 3.0f);
    }

    @Override
    public final void stopWalking(){
        accelX = 0;
    }

    @Override
    public final void onStart(){
        // Vertical thrust: onStart pushes up, onLand pushes down and onWallHit removes it;
        // MobManager maps a remote player's Z, S and neither-key states onto these three.
        gravity = (maxFallSpeed * 3.0f);
    }

    @Override
    public final void onLand(){
        gravity = -(maxFallSpeed * 3.0f);
    }

    @Override
    public final void onWallHit(){
        gravity = 0;
    }


    @Override
    public final void attackNearby(){
        // Starts the same timeline as updateAi's attack, but leaves the drift and the jump timer
        // unchanged.
        attacking = true;
        attackStartTime = SandboxGame.totalTime;
        attackReady = false;
    }



    @Override
    public final void onPreUpdate() {

        if(attacking){

            // Fires once 1.0 s has passed; attackReady, cleared at the start of every attack,
            // blocks further volleys.
            if(attackStartTime + attackInterval * 10 < SandboxGame.totalTime && !attackReady){

                attackReady = true;
                Vector2 projectileVector;

                // Without initialized the muzzle aims at the player; with it, at target, which
                // MobManager sets from the mouse for remote players.
                if(!initialized){
                    projectileVector = new Vector2(GameScreen.playerSession.player.position.x - (x + gunOffset.x), GameScreen.playerSession.player.position.y - (y + gunOffset.y)).setLength(800);
                }else{
                    projectileVector = new Vector2(target.x - (x + gunOffset.x), target.y - (y + gunOffset.y)).setLength(800);
                }

                // The 50 is added after the length is set to 800, so shots lean upward.
                projectileVector.y = projectileVector.y + 50;
                float angle = projectileVector.angle();
                // Unflipped, the angle is kept in [280, 360) or [0, 40]; flipped, in [140, 260].
                // Example: an unflipped angle of 60 becomes 40, so the three shots go at 40, 55
                // and 25 degrees.
                if(!flipped) {
                    if (angle > 180) {
                        if (angle < 280) {
                            angle = 280;
                        }
                    } else {
                        if (angle > 40) {
                            angle = 40;
                        }
                    }
                    projectileVector.setAngle(angle);
                }else{
                    if (angle > 180) {
                        if (angle > 260) {
                            angle = 260;
                        }

                    } else {
                        if (angle < 140) {
                            angle = 140;
                        }
                    }
                    projectileVector.setAngle(angle);
                }

                // The owner passed to spawn is this actor, or the local player when initialized is
                // set.
                PhysicsActor entity = this;
                if(initialized){
                    entity = GameScreen.playerSession.player;
                }

                GameScreen.chunkManager.projectiles.spawn(x + gunOffset.x, y + gunOffset.y, projectileVector.x, projectileVector.y, 1, entity, attackPower);
                // Rotating +15 and then -30 puts the side shots at +15 and -15 degrees around the
                // centre shot.
                projectileVector.rotate(15);
                GameScreen.chunkManager.projectiles.spawn(x + gunOffset.x, y + gunOffset.y, projectileVector.x, projectileVector.y, 1, entity, attackPower);
                projectileVector.rotate(-30);
                GameScreen.chunkManager.projectiles.spawn(x + gunOffset.x, y + gunOffset.y, projectileVector.x, projectileVector.y, 1, entity, attackPower);
            }

            // Tested from the latest stage down, so the first true test wins: 0 before 0.8 s, 1
            // (when the drift takes toPlayer), 2, 3 at the volley, 2, 1, then rest at 1.3 s when
            // the attack ends.
            if(attackStartTime + attackInterval * 13 < SandboxGame.totalTime){
                armIndex = 2;
                attacking = false;
            }else if(attackStartTime + attackInterval * 12 < SandboxGame.totalTime){
                armIndex = 1;
            }else if(attackStartTime + attackInterval * 11 < SandboxGame.totalTime){
                armIndex = 2;
            }else if(attackStartTime + attackInterval * 10 < SandboxGame.totalTime){
                armIndex = 3;
            }else if(attackStartTime + attackInterval * 9 < SandboxGame.totalTime){
                armIndex = 2;
            }else if(attackStartTime + attackInterval * 8 < SandboxGame.totalTime){
                armIndex = 1;
                jumpVelocityX = toPlayer.x;
                jumpVelocityY = toPlayer.y;
            }else{
                armIndex = 0;
            }
        }

        // Body frames advance every frameInterval and wrap to 0 past the end of jumperFrames,
        // whether or not an attack runs.
        if(frameInterval + lastFrameTime < SandboxGame.totalTime){
            lastFrameTime = SandboxGame.totalTime;
            frameIndex++;
            if(frameIndex >= Assets.sprites.jumperFrames.length){
                frameIndex = 0;
            }
        }
        frames.set(0, Assets.sprites.jumperFrames[frameIndex]);
        frames.set(1, Assets.sprites.jumperArmFrames[armIndex]);

    }


}
