/*
 * Controls a ground enemy that moves only in hops: updateAi, walkLeft, walkRight and jump set a
 * horizontal speed and call jump2 for an upward speed, and updateMotion applies gravity and zeroes
 * horizontal speed once it is back on the ground. It wanders with random hops on a slow timer
 * until takeHit switches it to chasing, which raises its top speed, hops toward the player and
 * deals contact damage paced by sightTimer. turnTimer is restamped while the walker is in the air,
 * and every hop checks it first. attackNearby damages the actor the tile map records under the
 * walker when their hitboxes overlap.
 */
package com.valbelor.sandbox.entity;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.valbelor.sandbox.Assets;
import com.valbelor.sandbox.Cooldown;
import com.valbelor.sandbox.CollisionSurface;
import com.valbelor.sandbox.Gravity;
import com.valbelor.sandbox.GameScreen;
import com.valbelor.sandbox.MirroredRectangles;
import com.valbelor.sandbox.SandboxGame;
import com.valbelor.sandbox.TileMap;
import com.valbelor.sandbox.GameUtils;

import java.util.ArrayList;

public final class Walker extends PhysicsActor {

    /**
     * Base of both shootTimer delay formulas, in seconds rather than a speed: idle hops wait (3 +
     * r) × 1.6 and chase hops ((3/8) + r) × 3/10.
     */
    private float walkSpeed = 3;

    /**
     * Gates hop decisions in updateAi; its cooldown is re-rolled after each use and set to 0 by
     * takeHit, so a hit brings an immediate reaction.
     */
    private Cooldown shootTimer = new Cooldown(walkSpeed);
    private Cooldown turnTimer;
    /**
     * Gates the contact-damage check while chasing; a landed hit restamps its lastUse.
     */
    private Cooldown sightTimer;

    private int frameIndex = 0;
    private boolean chasing = false;
    /**
     * Copy of !onGround from the last updateMotion; it picks the sprite frame.
     */
    private boolean airborne = false;
    private Vector2 toPlayer = new Vector2();
    /**
     * Top speed once chasing; takeHit copies it into maxSpeed, so the constructor's 200 applies
     * only until the first hit.
     */
    private float maxSpeed2 = 300f;

    public Walker(){
        new Cooldown(0.05f);
        turnTimer = new Cooldown(0.3f);
        new Cooldown(0.1f);
        sightTimer = new Cooldown(1);
        this.variant = 3;
        this.maxSpeed = 200;
        frames.add(Assets.sprites.walkerFrames[frameIndex]);
        setFrame(0);
        this.posX = 0;
        this.health = 50f;
        this.maxHealth = 50f;
        this.hitboxes = new MirroredRectangles(posX + velocityX);
        this.hitboxes.addRect(new Rectangle(6, 5, 48, 22));
        // The collider is narrower than the hitbox, spanning x 18 to 46 against 6 to 54.
        this.collider = new CollisionSurface(new Rectangle(18, 5, 28, 22), posX + velocityX);
        this.collider.mirrorOverride = true;
        this.solid = false;
    }

    @Override
    public final void takeHit(float amount, float knockback, float sourceX, float sourceY){
        // Zeroing the cooldown lets the next updateAi hop at once; the base takeHit runs after the
        // switch to chasing.
        shootTimer.cooldown = 0;
        this.chasing = true;
        maxSpeed = maxSpeed2;
        super.takeHit(amount, knockback, sourceX, sourceY);
    }

    @Override
    public final void updateAi(){

        if(chasing){
           if(onGround && shootTimer.tryUse()){
               // Chase delay is (0.375 + r) × 0.3, so 0.11 to 0.41 s for r in [0, 1).
               shootTimer.cooldown = (float)(((walkSpeed / 8) + Math.random()) * walkSpeed / 10);
               toPlayer.x = GameScreen.playerSession.player.position.x - (this.x + this.velocityX / 2);
               toPlayer.y = GameScreen.playerSession.player.position.y - (this.y + this.velocityY / 2);
               // Beyond 720 units the walker stops chasing, but the hop below still happens on
               // this call.
               if(toPlayer.len() > 720){
                   chasing = false;
               }

               // Hops toward the player by the sign of toPlayer.x, at the raised maxSpeed.
               if(onGround && turnTimer.isReady()){
                   jump2();
                   if(toPlayer.x < 0){
                       velocityX2 = -maxSpeed;
                       jump2();
                   }else{
                       velocityX2 = maxSpeed;
                       jump2();
                   }
               }
           }

           // Each walker box is shifted into the player's frame by subtracting the player's
           // position and offset and adding the walker's, then tested against the player's boxes.
           // The break leaves only the inner loop, but hit stays true.
           if(sightTimer.isReady()){
               boolean hit = false;
               ArrayList<Rectangle> playerBoxes = GameScreen.playerSession.getHitboxes();
               Rectangle rectangle = new Rectangle();
               ArrayList<Rectangle> walkerBoxes = this.hitboxes.getRects(this.flipped);
               for(int i = 0; i < playerBoxes.size(); i++){
                    for(int j = 0; j < walkerBoxes.size(); j++){
                        rectangle.x = (walkerBoxes.get(j).x - (GameScreen.playerSession.player.x + GameScreen.playerSession.playerOffsetX)) + this.x;
                        rectangle.y = (walkerBoxes.get(j).y - (GameScreen.playerSession.player.y + GameScreen.playerSession.playerOffsetY)) + this.y;
                        rectangle.width = walkerBoxes.get(j).width;
                        rectangle.height = walkerBoxes.get(j).height;
                        if(playerBoxes.get(i).overlaps(rectangle)){
                            hit = true;
                            break;
                        }
                    }
               }

               if(hit){
                   // Restamping lastUse spaces contact hits by sightTimer's period; the hit
                   // carries no knockback.
                   sightTimer.lastUse = SandboxGame.totalTime;
                   GameScreen.playerSession.applyHit(attackPower, 0, this.x + this.velocityX / 2, this.y + this.velocityY / 2);
               }
           }

        }else{
            if(airborne && velocityX2 == 0){
                velocityX2 = -velocityX2;
            }
            // Idle hop every 4.8 to 6.4 s: with airborne still set and the collider reporting
            // contact, it stops nine times in ten; otherwise it hops left or right at even odds.
            if(onGround && shootTimer.tryUse()){
                shootTimer.cooldown = (float)((walkSpeed + Math.random()) * 1.6f);

                if(airborne && collider.isColliding() && Math.random() > 0.1){
                    velocityX2 = 0;
                }else if(Math.random() > 0.5){
                    velocityX2 = -maxSpeed;
                    jump2();
                }else{
                    velocityX2 = maxSpeed;
                    jump2();
                }
            }
        }
    }

    /**
     * Upward speed for one hop is a third of maxFallSpeed plus up to a fifth more; with
     * maxFallSpeed 600 that is 200 to 320.
     */
    private void jump2(){
        velocityY2 = maxFallSpeed / 3 + (SandboxGame.random.nextFloat() * maxFallSpeed / 5);
    }


    @Override
    public final void updateMotion() {

        // Gravity.strength per second pulls velocityY2 down; only the fall is clamped, so upward
        // speed stays as jump2 set it.
        velocityY2 -= (Gravity.strength * SandboxGame.deltaTime);
        // flipped here means moving right: it is set when velocityX2 > 0 and cleared when it is <
        // 0, and zero keeps the facing.
        if(this.flipped && velocityX2 < 0){
            this.flipped = false;
        }else if(!this.flipped && velocityX2 > 0){
            this.flipped = true;
        }

        if(velocityY2 < -this.maxFallSpeed) {
            velocityY2 = -this.maxFallSpeed;
        }

        if(velocityX2 > maxSpeed){
            velocityX2 = maxSpeed;
        }else if(velocityX2 < -maxSpeed){
            velocityX2 = -maxSpeed;
        }

        // On the ground and not rising, horizontal speed is dropped so each hop ends where it
        // lands; in every other frame turnTimer.lastUse is restamped.
        if(onGround && velocityY2 < 1){
            velocityX2 = 0;
        }else{
            turnTimer.lastUse = SandboxGame.totalTime;
        }

        if(onGround){
            airborne = false;
        }else{
            airborne = true;
        }

    }

    @Override
    public final void walkRight(){
        // Hops right only from the ground with turnTimer ready; otherwise the call does nothing.
        if(onGround && turnTimer.isReady()){
            jump2();
            velocityX2 = maxSpeed;
        }

    }

    @Override
    public final void walkLeft(){
        if(onGround && turnTimer.isReady()) {
            jump2();
            velocityX2 = -maxSpeed;
        }
    }

    @Override
    public final void stopWalking(){}

    @Override
    public final void jump(){
        // Hops in the facing direction: right when flipped, left otherwise.
        if(onGround && turnTimer.isReady()) {
            jump2();
            if(!flipped){
                velocityX2 = -maxSpeed;
            }else{
                velocityX2 = maxSpeed;
            }
        }
    }


    @Override
    public final void attackNearby(){
        // Acts only when the tile under the walker's centre matches TileMap.entityMarker. The object
        // there is taken as the entity to test.
        if(TileMap.typeAt(GameUtils.floorToInt((this.x + this.velocityX / 2) / 16), GameUtils.floorToInt((this.y + this.velocityY / 2) / 16)) == TileMap.entityMarker){
            PhysicsActor entity = (PhysicsActor)TileMap.entityAt(GameUtils.floorToInt((this.x + this.velocityX / 2) / 16), GameUtils.floorToInt((this.y + this.velocityY / 2) / 16));

            // Same overlap test as the chase contact check, with the walker boxes shifted into the
            // found entity's frame; a hit carries knockback 0.5.
            boolean hit = false;
            ArrayList<Rectangle> playerBoxes = entity.hitboxes.getRects(entity.flipped);
            Rectangle rectangle = new Rectangle();
            ArrayList<Rectangle> walkerBoxes = this.hitboxes.getRects(this.flipped);
            for(int i = 0; i < playerBoxes.size(); i++){
                for(int j = 0; j < walkerBoxes.size(); j++){
                    rectangle.x = (walkerBoxes.get(j).x - entity.x) + this.x;
                    rectangle.y = (walkerBoxes.get(j).y - entity.y) + this.y;
                    rectangle.width = walkerBoxes.get(j).width;
                    rectangle.height = walkerBoxes.get(j).height;
                    if(playerBoxes.get(i).overlaps(rectangle)){
                        hit = true;
                        break;
                    }
                }
            }

            if(hit){
                entity.takeHit(attackPower, 0.5f, this.x + this.velocityX / 2, this.y + this.velocityY / 2);
            }

        }
    }



    @Override
    public final void onPreUpdate() {

        // Frame 1 while airborne, frame 0 on the ground.
        if(airborne){
            frameIndex = 1;
        }else{
            frameIndex = 0;
        }

        frames.set(0, Assets.sprites.walkerFrames[frameIndex]);

    }


}
