/*
 * Keeps enemies in a wrapping grid of cells, each cellSize tiles square with 16 world units to a
 * tile, so that only the 3×3 cells around the camera are updated and drawn. spawn wraps or clamps
 * the position, creates the actor for a variant number and files it both in its cell and in
 * entities. render runs the nearby cells' actors, then drives each remote player's actor from its
 * input, then moves any nearby actor whose position now falls in another cell. Actors outside the
 * 3×3 block are neither updated nor moved between cells.
 */
package com.valbelor.sandbox.entity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.valbelor.sandbox.Game2;
import com.valbelor.sandbox.GameScreen;
import com.valbelor.sandbox.SandboxGame;
import com.valbelor.sandbox.TileMap;
import com.valbelor.sandbox.GameUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class MobManager {

    /**
     * Every actor made by spawn; render itself walks only the grid.
     */
    public List<PhysicsActor> entities;
    /**
     * Indexed [cellX][cellY]; each list holds the actors whose position falls in that cell, kept
     * current by the move pass in render for cells near the camera.
     */
    public List<PhysicsActor>[][] grid;
    /**
     * Remote-controlled actors keyed by an integer, updated in render after the grid actors.
     */
    public HashMap<Integer, RemotePlayer> remotePlayers;

    /**
     * Cell edge in tiles; 100 tiles is 1600 world units.
     */
    public int cellSize = 100;

    public MobManager(){

        remotePlayers = new HashMap();
        // Integer division drops a partial last cell, so a world 1050 tiles wide gets 10 columns.
        grid = new ArrayList[Game2.worldState.width / cellSize][Game2.worldState.height / cellSize];
        int i, j;
        for(i = 0; i < grid.length; i++){
            for(j = 0; j < grid[0].length; j++){
                grid[i][j] = new ArrayList();
            }
        }
        entities = new ArrayList();
    }

    public final void spawn(float newX, float newY, int variant){

        // Wraps X once into [0, width × 16) and clamps Y to [0, height × 16 - 16]. Example: in a
        // world 1000 tiles wide, x = 16100 becomes 100 and x = -50 becomes 15950.
        newX = newX < Game2.worldState.width << 4? newX: newX - (Game2.worldState.width << 4);
        newX = newX >= 0? newX: (Game2.worldState.width << 4) + newX;
        newY = newY >= 0? newY: 0;
        newY = newY < Game2.worldState.height << 4? newY: (Game2.worldState.height << 4) - 16;

        PhysicsActor newEntity;
        // Variant 1 builds a Jumper, 3 a Walker, and any other value a ChaserEnemy.
        if(variant == 1){
            newEntity = new Jumper();
        }else if(variant == 3){
            newEntity = new Walker();
        }else{
            newEntity = new ChaserEnemy();
        }
        newEntity.x = newX;
        newEntity.y = newY;
        newEntity.occupantType = TileMap.entityMarker;
        // Units divided by 16 give the tile, and the tile divided by cellSize gives the cell. For
        // example, x = 1700 is tile 106, which is cell 1. A strip left over past the last whole
        // cell wraps into the first, as the move pass does.
        grid[GameUtils.floorToInt(newX / 16) / cellSize % grid.length][GameUtils.floorToInt(newY / 16) / cellSize % grid[0].length].add(newEntity);
        entities.add(newEntity);

    }

    public final void render(SpriteBatch batch){

        int i, j;
        // Camera cell, found with the same units-to-tile-to-cell steps as spawn.
        int cameraX = GameUtils.floorToInt((GameScreen.camera.position.x / 16) / cellSize);
        int cameraY = GameUtils.floorToInt((GameScreen.camera.position.y / 16) / cellSize);

        // A neighbour index of -1, or one past the end, wraps to the opposite edge, so the block
        // spans the world seam.
        for(i = cameraX - 1; i <= cameraX + 1; i++){
            int xSlot = i;
            if(xSlot < 0){
                xSlot = grid.length + xSlot;
            }else{
                if(xSlot >= grid.length){
                    xSlot = xSlot - grid.length;
                }
            }
            for(j = cameraY - 1; j <= cameraY + 1; j++){
                int ySlot = j;
                if(ySlot < 0){
                    ySlot = grid[0].length + ySlot;
                }else{
                    if(ySlot >= grid[0].length){
                        ySlot = ySlot - grid[0].length;
                    }
                }

                // Draws the base, updates, then draws each actor; positions can change here, and
                // the pass at the end refiles actors into their new cells.
                for(int k = 0; k < grid[xSlot][ySlot].size(); k++){
                    grid[xSlot][ySlot].get(k).renderBase(batch);
                    grid[xSlot][ySlot].get(k).update();
                    grid[xSlot][ySlot].get(k).render(batch);
                }

            }

        }


        //input
        for(RemotePlayer binding : remotePlayers.values()){
            // Each remote actor's input maps onto its controls: Q/D walk, S/Z call onLand/onStart
            // with onWallHit when neither is held, and the mouse buttons call onBlockHit or
            // onEnter unless paused.
            binding.owner.renderBase(batch);
            binding.owner.onPostUpdate();

            if(binding.input.Q){
                binding.owner.walkLeft();
            }else if(binding.input.D){
                binding.owner.walkRight();
            }else{
                binding.owner.stopWalking();
            }

            if(binding.input.S){
                binding.owner.onLand();
            }else if(binding.input.Z){
                binding.owner.onStart();
            }else{
                binding.owner.onWallHit();
            }

            if(binding.input.Left && !SandboxGame.paused){
                binding.owner.onBlockHit();
            }

            if(binding.input.Right && !SandboxGame.paused){
                binding.owner.onEnter();
            }

            // mousePos is taken as relative to the actor, so the target is offset by the actor's
            // position.
            binding.owner.setTarget(new Vector2(binding.input.mousePos.x + binding.owner.x, binding.input.mousePos.y + binding.owner.y));
            binding.owner.update();
            binding.owner.render(SandboxGame.spriteBatch);
        }


        //move enemies to correct lists

        for(i = cameraX - 1; i <= cameraX + 1; i++){
            int xSlot = i;
            if(xSlot < 0){
                xSlot = grid.length + xSlot;
            }else{
                if(xSlot >= grid.length){
                    xSlot = xSlot - grid.length;
                }
            }
            for(j = cameraY - 1; j <= cameraY + 1; j++){
                int ySlot = j;
                if(ySlot < 0){
                    ySlot = grid[0].length + ySlot;
                }else{
                    if(ySlot >= grid[0].length){
                        ySlot = ySlot - grid[0].length;
                    }
                }

                // Runs backward so that removing index k does not shift the actors still to be
                // checked.
                for(int k = grid[xSlot][ySlot].size() - 1; k >= 0; k--){
                    int newSlotX = GameUtils.floorToInt(grid[xSlot][ySlot].get(k).x / 16) / cellSize;

                    if(newSlotX < 0){
                        newSlotX = grid.length + newSlotX;
                    }else{
                        if(newSlotX >= grid.length){
                            newSlotX = newSlotX - grid.length;
                        }
                    }
                    int newSlotY = GameUtils.floorToInt(grid[xSlot][ySlot].get(k).y / 16) / cellSize;

                    if(newSlotY < 0){
                        newSlotY = grid[0].length + newSlotY;
                    }else{
                        if(newSlotY >= grid[0].length){
                            newSlotY = newSlotY - grid[0].length;
                        }
                    }

                    // A moved actor is appended to its new cell; if that cell comes later in this
                    // pass, it is checked again there and stays.
                    if(newSlotX != xSlot || newSlotY != ySlot){
                        grid[newSlotX][newSlotY].add(grid[xSlot][ySlot].get(k));
                        grid[xSlot][ySlot].remove(k);
                    }
                }

            }

        }

    }

}
