/*
 * Turns pointer input into edits and actions on a MapRenderer layer. updateFromPointer converts
 * the mouse position into a tile, and handleInput measures the distance from the player to that
 * tile. handleInput then sends blocks to placeBlockAction and sends tools, weapons and the empty
 * hand to applyAction. Placing and removing a block send an NBlockModification when NetworkManager
 * is connected, then set the tile locally and re-autotile it and its four neighbours. handleInput
 * stores tileX, tileY, time, selectedId and slotIndex in fields, and the private methods read them
 * from there, so those methods only make sense after handleInput has run.
 */
package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.valbelor.hexboxserver.NBlockModification;

public final class BlockPlacer {
    public static BlockPlacer instance;
    
    /**
     * lastTile starts at (0,0). The first call aimed at any other tile, or at a map whose layer
     * flag is not false, therefore reloads durability.
     */
    public BlockPlacer() {
        lastTile = new Vector2(0, 0);
    }

    /**
     * Minimum gap between two placements, in the same unit as the time passed to handleInput.
     * Under halfSpeed it is divided by 100.
     */
    private float placeDelay = 0.1F;
    /**
     * lastActionTime gates repeated applyAction steps by the item's delay. lastPlaceTime gates
     * placement by placeDelay.
     */
    private float lastActionTime, lastPlaceTime;

    /**
     * Default reach in world units, at 16 units per tile, so 160 is ten tiles. It applies to the
     * empty hand and to block placement; items use their own maxRange.
     */
    public static float reachDistance = 160; 
    public boolean consumesItem = true;

    /**
     * The cursor tile. updateFromPointer sets it, and the shift-aim rays in handleInput may
     * replace it.
     */
    int tileX, tileY;
    
    /**
     * selectedBlock is the tile id to place; it is reset to zero on every handleInput call.
     * slotIndex receives handleInput's id argument and indexes toolbar.slots for decrements.
     * selectedId receives its slot argument, the item whose definition drives applyAction.
     */
    private int
        selectedBlock, slotIndex, selectedId;
    /**
     * Vector from the player's rootPosition to the centre of the cursor tile. cursorDistance is
     * its length and is compared against reach.
     */
    Vector2 cursorOffset = new Vector2();
    private float cursorDistance = 0;
    private boolean isTouching = false;
    /**
     * Hits left on the current tile. Each dig step subtracts the tool's power, and the tile is
     * removed once this reaches zero or below.
     */
    private int durability = 1;
    private Vector2 lastTile;
    private float time;
    private boolean lastLayer;
    private Tile blockType;

    /**
     * Sets the tile before autotiling so the autotiler sees the new tile. The four neighbours are
     * re-run because their edge shapes depend on this tile. No packet is sent here, so this method
     * can also apply edits that arrive from elsewhere.
     */
    public final void placeBlock(final int x, final int y, final int blockId,
                                 MapRenderer map) {
        setTileAt(map, TileSet.instance.blocks[blockId],
                  TileSet.instance.airLayer, x, y);
        TileAutotiler.instance.autotileTile(map, x, y);
        TileAutotiler.instance.autotileTile(map, x + 1, y);
        TileAutotiler.instance.autotileTile(map, x, y + 1);
        TileAutotiler.instance.autotileTile(map, x - 1, y);
        TileAutotiler.instance.autotileTile(map, x, y - 1);
    }

    /**
     * The packet carries id 0, the same value breakBlock treats as "no block". The packet goes out
     * before the local break, and only when connected.
     */
    public final void removeBlock(final int x, final int y, MapRenderer map) {
        if (NetworkManager.instance.connected) {
            final NBlockModification blockPacket = new NBlockModification();
            blockPacket.id = 0;
            blockPacket.x = x;
            blockPacket.y = y;
            blockPacket.layer = map.layer;
            NetworkManager.instance.sendPacket(blockPacket);
        }
        
        breakBlock(x, y, map);
    }

    /**
     * Does nothing on a tile with id 0. The effect and the drop read the tile before it is
     * cleared, so they must stay before setTileAt. The drop sits at the tile centre in pixels plus
     * up to 5 units of random jitter; for example, x=3 gives 56 up to 61.
     */
    public final void breakBlock(final int x, final int y, MapRenderer map) {
        if (map.getTile(x, y).id != 0) {
            playBreakEffect(x, y, map);
            final ItemDrop drop = GameScreen.entityManager.spawn(map.getTile(x, y).blockId, (x << 4) + 8 + (float) (Math.random() * 5), (y << 4) + 8);
            GameScreen.entityManager.add(drop);
            setTileAt(map, TileSet.instance.emptyTile, TileSet.instance.airLayer,
                      x, y);
            TileAutotiler.instance.autotileTile(map, x, y);
            TileAutotiler.instance.autotileTile(map, x + 1, y);
            TileAutotiler.instance.autotileTile(map, x, y + 1);
            TileAutotiler.instance.autotileTile(map, x - 1, y);
            TileAutotiler.instance.autotileTile(map, x, y - 1);
        }
    }

    // True when an entity stands on the cursor tile or, if checked, the player would collide with a filled tile there.
    private boolean isCursorOccupied(final boolean checkPlayer) {
        boolean isBlocked = false;
        if (checkPlayer) {
            // Temporarily swaps a fill tile into the cursor cell, keeping the same meta value, to
            // ask the player's collider whether a solid block there would overlap the player. It
            // then puts the original tile back. This swap calls setTile with false, unlike
            // setTileAt.
            final Tile tile = Game2.world.foreground.getTile(tileX, tileY);
            final int layer = Game2.world.foreground.getMeta(tileX, tileY);
            Game2.world.foreground.setTile(tileX, tileY, TileSet.instance.fillTile, layer, false);
            if (GameScreen.playerSession.player.collider.isColliding())
                isBlocked = true;
            Game2.world.foreground.setTile(tileX, tileY, tile, layer, false); 
        }
        // Returns false only when the collision test did not block and no entity occupies the
        // tile.
        if (!isBlocked && TileMap.entityAt(tileX, tileY) == null)
            return false; 
        return true;
    }

    /**
     * Texture, sound and pitch all come from the tile currently at (x,y). The method is used for
     * partial digs as well as just before a break. x<<4 converts tiles to pixels.
     */
    private void playBreakEffect(final int x, final int y, MapRenderer map) {
        GameScreen.particleEmitter.emit(5, Assets.instance.blockTextures[map.getTile(x, y).id], (x << 4) + 8, (y << 4) + 8);
        Sounds.play(Sounds.instance.blockSounds[map.getTile(x, y).soundIndex],
                    1.0F, map.getTile(x, y).pitch, x << 4, y << 4);
        TileAutotiler.instance.autotileTile(map, x, y);
    }
    
    /**
     * Every cell of the sizeX by sizeY footprint, growing right and up from (x,y), must be empty
     * on the foreground with no entity. Each column must also stand on a solid tile at y-1. For
     * example, a 2x3 item at (10,5) checks x 10 to 11 and y 5 to 7, plus the floor tiles (10,4)
     * and (11,4).
     */
    public final boolean canFitStructure(final int blockId, final int x, final int y) {
        boolean canBuild = true;
        for (int dx = 0; dx < BlockDefinitions.instance.getDef(blockId).sizeX; dx++) {
            for (int dy = 0; dy < BlockDefinitions.instance.getDef(blockId).sizeY; dy++) {
                if (!Game2.world.foreground.getTile(x + dx, y + dy).empty || TileMap.entityAt(x + dx, y + dy) != null)
                    canBuild = false;
            }
            if (!Game2.world.foreground.getTile(x + dx, y - 1).solid)
                canBuild = false;
        }
        return canBuild;
    }
    
    // False when a free 2x2 area stands on top tiles.
    public final boolean isSpaceBlocked(final int x, final int y) {
        if (Game2.world.foreground.getTile(x, y).empty &&
            Game2.world.foreground.getTile(x + 1, y).empty &&
            TileMap.entityAt(x, y) == null &&
            TileMap.entityAt(x + 1, y) == null && 
            Game2.world.foreground.getTile(x, y + 1).empty &&
            Game2.world.foreground.getTile(x + 1, y + 1).empty &&
            TileMap.entityAt(x, y + 1) == null &&
            TileMap.entityAt(x + 1, y + 1) == null &&
            Game2.world.foreground.getTile(x, y - 1).isTop &&
            Game2.world.foreground.getTile(x + 1, y - 1).isTop) {
            return false;
        }
        return true;
    }

    /**
     * With an empty hand, the dig defaults apply: power 1, delay 0.3 and reach reachDistance.
     * Otherwise the selected definition supplies them, with stepDistance used as the delay. An
     * occupied cursor is handled first, for trees and furniture. Only if that did nothing does the
     * delay-gated action chosen by actionType run.
     */
    private void applyAction(MapRenderer map, boolean emptyHand) {
        boolean skipAction = false;
        boolean allowAction = true;
        float size = 1;
        float delay = 0.3F;
        int actionType = BlockDefinitions.instance.digAction;
        float reach = reachDistance; 
        
        if (!emptyHand) {
            skipAction = BlockDefinitions.instance.getDef(selectedId).skipAction;
            allowAction = BlockDefinitions.instance.getDef(selectedId).allowAction;
            size = BlockDefinitions.instance.getDef(selectedId).power;
            delay = BlockDefinitions.instance.getDef(selectedId).stepDistance;
            actionType = BlockDefinitions.instance.getDef(selectedId).actionType;
            reach = BlockDefinitions.instance.getDef(selectedId).maxRange;
        }
        // Auto-target rays are cast on every call while not touching, outside the delay gate.
        if (actionType == BlockDefinitions.instance.orbAction) {
            if (!isTouching) {
                if (BlockDefinitions.instance.getDef(selectedId).autoTarget)
                    Game2.world.lighting.castRays(GameScreen.playerSession.player.aimTip,
                                                 GameScreen.playerSession.player.toMouse,
                                                 BlockDefinitions.instance.getDef(selectedId).effectId,
                                                 2, 2, 2, false, 0);
            }
        }
        
        // halfSpeed divides the delay here by 10, so 0.3 becomes 0.03.
        if (Settings.instance.unlimited)
            reach = 100000;
        if (Settings.instance.halfSpeed)
            delay = delay / 10;
        if (!map.getTile(tileX, tileY).blocked) {
            boolean noAction = true;
            // Passing false skips the player-collision swap, so only an entity on the tile counts.
            if (isCursorOccupied(false) && !skipAction) {
                // A tree loses trunk health first, then sways more and more until it falls.
                final Tree tree = TileMap.typeAt(tileX, tileY) == TileMap.treeType ? (Tree) TileMap.entityAt(tileX, tileY) : null;
                if (tree != null && allowAction && isTouching) {
                    if (!tree.falling && tree.trunkHealth >= 0) {
                        // The damage is size*6*deltaTime per call. With size 1 at deltaTime 1/60,
                        // that is 0.1 per call. Tree hits run on every call while touching and
                        // ignore the delay.
                        tree.trunkHealth -= size / 4.0F * 0.08F * 300.0F * SandboxGame.deltaTime;
                    }
                    else if (tree.falling && tree.fallHealth >= 0) {
                        // The swing limit in degrees grows as fallHealth drops: 2 at fallHealth
                        // 100 and 6 at 0. Speed is size/4*2500/(fallHealth+40); for size 1 at
                        // fallHealth 100, that is about 4.46 per call.
                        if (tree.sprite.getRotation() > (100.0F - tree.fallHealth) / 25.0F + 2.0F && tree.swingRight)
                            tree.swingRight = false;
                        if (tree.sprite.getRotation() < -((100.0F - tree.fallHealth) / 25.0F + 2.0F) && !tree.swingRight)
                            tree.swingRight = true;
                        if (tree.swingRight)
                            tree.rotate(size / 4.0F * 2500.0F / (tree.fallHealth + 40.0F));
                        else
                            tree.rotate(size / 4.0F * -2500.0F / (tree.fallHealth + 40.0F));
                        tree.fallHealth -= size / 4.0F * 0.08F * 300.0F * SandboxGame.deltaTime;
                    }
                    // Clearing noAction stops furniture handling and the timed action from also
                    // running on the same call.
                    noAction = false;
                    lastActionTime = time;
                }
                final BlockEntity furniture = TileMap.typeAt(tileX, tileY) == TileMap.furnitureType ? (BlockEntity) TileMap.entityAt(tileX, tileY) : null;
                // noAction is cleared even when canBeRemoved fails, so digging never reaches a
                // tile covered by furniture.
                if (noAction && furniture != null && allowAction && isTouching && reach >= cursorDistance) {
                    if (furniture.canBeRemoved()) {
                        furniture.removable = true;
                        Sounds.play(Sounds.instance.blockSounds[1], 1.0F, 1.0F, tileX << 4, tileY << 4);
                        // The drop y is the furniture's base in pixels plus half its height
                        // (height*8). For example, tileY 5 with height 2 gives 80+16=96.
                        final ItemDrop drop = GameScreen.entityManager.spawn(furniture.blockId, (tileX << 4) + 8 + (float) (Math.random() * 5),
                                (furniture.tileY << 4) + (furniture.height << 3));
                        GameScreen.entityManager.add(drop);
                        lastActionTime = time;
                    }
                    noAction = false;
                }
            }
            // lastActionTime is stamped before choosing a branch, so the delay counts from this
            // attempt even if the branch does nothing.
            if (noAction && time > lastActionTime + delay) {
                lastActionTime = time;
                if (actionType == BlockDefinitions.instance.digAction &&
                    reach >= cursorDistance) {
                    if (!map.getTile(tileX, tileY).empty) {
                        // The int field takes a float subtraction through the compound cast. With
                        // durability 3 and power 1, two steps play the break effect and the third
                        // removes the block.
                        durability -= size;
                        if (durability <= 0)
                            removeBlock(tileX, tileY, map);
                        else
                            playBreakEffect(tileX, tileY, map);
                    }
                }
                else if (actionType == BlockDefinitions.instance.plantAction &&
                         reach >= cursorDistance) {
                    if (canFitStructure(selectedId, tileX, tileY)) {
                        int x = tileX;
                        int y = tileY;
                        // x wraps horizontally by one map width, and y is clamped. With mapWidth
                        // 400, x=-3 becomes 397 and x=402 becomes 2.
                        if (x >= Game2.world.mapWidth)
                            x -= Game2.world.mapWidth;
                        if (x < 0)
                            x = Game2.world.mapWidth + x;
                        if (y < 0)
                            y = 0;
                        if (y >= Game2.world.mapHeight)
                            y = Game2.world.mapHeight - 1;
                        final BlockEntity placed = new BlockEntity(x, y, selectedId);
                        placed.occupantType = TileMap.furnitureType;
                        if (BlockDefinitions.instance.getDef(selectedId).ownedByPlayer)
                            placed.owner = GameScreen.playerSession.player;
                        placed.init();
                        // The entity is registered in the grid cell given by dividing x and y by
                        // cellSize, modulo the grid size. With cellSize 32, x=397 lands in column
                        // 12. It is also added to allObjects, and one item is taken from the slot.
                        GameScreen.chunkManager.grid.cells[x / GameScreen.chunkManager.grid.cellSize % GameScreen.chunkManager.grid.cells.length][y / GameScreen.chunkManager.grid.cellSize % GameScreen.chunkManager.grid.cells[0].length].add(placed);
                        GameScreen.chunkManager.grid.allObjects.add(placed);
                        GameScreen.toolbar.slots[slotIndex][0].count--;
                        GameUtils.updateWorld();
                    }
                }
                else if (actionType == BlockDefinitions.instance.treeAction &&
                         reach >= cursorDistance) {
                    // A false result means a free 2x2 area on top tiles, which is where a tree is
                    // planted.
                    if (!isSpaceBlocked(tileX, tileY)) {
                        GameScreen.chunkManager.trees.plant(tileX, tileY, 0, 20.0F);
                        GameScreen.toolbar.slots[slotIndex][0].count--;
                        GameUtils.updateWorld();
                    }
                }
                else if (actionType == BlockDefinitions.instance.orbAction) {
                    // Fires only when the raycast from the body pivot to the aim tip returns a
                    // negative x. The friendlyFire setting is passed to Orb inverted.
                    if (BlockDefinitions.instance.getDef(selectedId).firesProjectile && isTouching &&
                        GameUtils.raycast(GameScreen.playerSession.player.pivot.x, GameScreen.playerSession.player.pivot.y,
                                          GameScreen.playerSession.player.aimTip.x, GameScreen.playerSession.player.aimTip.y, 4.0F).x < 0.0F) {
                        GameScreen.chunkManager.projectiles.active.add(new Orb(GameScreen.playerSession.player.aimTip.x,
                                GameScreen.playerSession.player.aimTip.y,
                                GameScreen.playerSession.player.toMouse.x,
                                GameScreen.playerSession.player.toMouse.y,
                                BlockDefinitions.instance.getDef(selectedId).projectileType,
                                BlockDefinitions.instance.getDef(selectedId).damage,
                                !Settings.instance.friendlyFire,
                                GameScreen.playerSession.player));
                    }
                }
                else if (actionType == BlockDefinitions.instance.throwAction) {
                    // removeItems sits last in the && chain, so ammo is taken only after the touch
                    // and raycast checks pass.
                    if (isTouching &&
                        GameUtils.raycast(GameScreen.playerSession.player.pivot.x, GameScreen.playerSession.player.pivot.y,
                                          GameScreen.playerSession.player.aimTip.x, GameScreen.playerSession.player.aimTip.y, 4.0F).x < 0.0F &&
                        GameScreen.toolbar.removeItems(BlockDefinitions.instance.getDef(selectedId).ammoId, 1)) {
                        GameScreen.chunkManager.projectiles.throwItem(GameScreen.playerSession.player.aimTip.x,
                                GameScreen.playerSession.player.aimTip.y,
                                GameScreen.playerSession.player.aimDirection.x * 10.0F,
                                GameScreen.playerSession.player.aimDirection.y * 10.0F,
                                BlockDefinitions.instance.getDef(selectedId).ammoId,
                                GameScreen.playerSession.player,
                                BlockDefinitions.instance.getDef(selectedId).damage);
                    }
                }
                else if (actionType == BlockDefinitions.instance.gunAction && InputHandler.instance.fireHeld) {
                    if (isTouching && !BlockDefinitions.instance.getDef(selectedId).locked) {
                        if (BlockDefinitions.instance.getDef(selectedId).canShoot) {
                            GameScreen.chunkManager.projectiles.shoot(GameScreen.playerSession.player,
                                    GameScreen.playerSession.player.handPosition.x,
                                    GameScreen.playerSession.player.handPosition.y,
                                    GameScreen.playerSession.player.shootTarget.x,
                                    GameScreen.playerSession.player.shootTarget.y,
                                    BlockDefinitions.instance.getDef(selectedId).bulletSpeed,
                                    BlockDefinitions.instance.getDef(selectedId).bulletSpread,
                                    BlockDefinitions.instance.getDef(selectedId).bulletCount);
                        }
                    }
                    else {
                        // Rewinds the stamp to time-delay, so the next call that is touching is
                        // not held back by this one.
                        lastActionTime -= delay;
                    }
                }
            }
        }
    }
    
    // Resolves the tile under the mouse, then handles the input.
    public final void updateFromPointer(final int slot, final int id, MapRenderer map, final float time, final boolean touching) {
        // consumesItem is reset to true on every pointer update. Floor division by 16 maps
        // negative world coordinates to negative tiles, so -1 pixel becomes tile -1.
        consumesItem = true;
        final Vector3 tempVec = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
        GameScreen.camera.unproject(tempVec);
        tileX = GameUtils.floorToInt(tempVec.x / 16.0F);
        tileY = GameUtils.floorToInt(tempVec.y / 16.0F);
        handleInput(slot, id, map, time, touching);
    }
    
    /**
     * slot is the item id and id is the toolbar index. Nothing happens unless tileY>1, tileY is
     * below the world height, tileX lies within the map width (with a 1000-tile margin when the
     * camera is bounded), and the player is not in a cave area. Non-dig items above 999 go to
     * applyAction. Ids from 1 to 999 are placed as blocks when they are in reach and isPlaceable,
     * or when unlimited is set. The empty hand and dig items take the else branch.
     */
    public final boolean handleInput(final int slot, final int id, MapRenderer map, final float time, final boolean touching) {
        boolean doAction = false;
        isTouching = touching;
        slotIndex = id;
        this.time = time;
        selectedId = slot;
        selectedBlock = 0;
        int offset = 0;
        if (GameScreen.cameraBounded)
            offset = 1000;
        if (tileX >= -offset && 
            tileY > 1 && 
            tileX < map.width + offset && 
            tileY < Game2.world.height &&
            !GameScreen.isPlayerInCaveArea()) {
            if (slot != 0 && (
                              BlockDefinitions.instance.getDef(slot).actionType
                              != BlockDefinitions.instance.digAction)) {
                if (slot > 999) {
                    cursorOffset.x = (tileX << 4) + 8 - GameScreen.playerSession.player.rootPosition.x;
                    cursorOffset.y = (tileY << 4) + 8 - GameScreen.playerSession.player.rootPosition.y;
                    cursorDistance = cursorOffset.len();
                    applyAction(map, false);
                }
                else {
                    cursorOffset.x = (tileX << 4) + 8 - GameScreen.playerSession.player.rootPosition.x;
                    cursorOffset.y = (tileY << 4) + 8 - GameScreen.playerSession.player.rootPosition.y;
                    cursorDistance = cursorOffset.len();
                    if ((reachDistance >= cursorDistance &&
                         isPlaceable(map, tileX, tileY, slot)) ||
                        Settings.instance.unlimited) {
                        selectedBlock = slot;
                        doAction = placeBlockAction(map);
                    }
                }
            }
            else {
                // While shift is held, the target snaps to the nearest tile hit along the mouse
                // direction. That hit must lie within the smaller of the item's range plus 8 and
                // the distance to the cursor tile.
                if (InputHandler.instance.shiftHeld) {
                    Vector2 playerToMouse = new Vector2(GameUtils.getMouseWorld()).sub(GameScreen.playerSession.player.pivot);
                    float max = BlockDefinitions.instance.getDef(slot).maxRange + 8;
                    if (Settings.instance.unlimited)
                        max = 1000000;
                    Vector2 closestEntity = new Vector2(1000000, 1000000);
                    Vector2 bestHit = new Vector2(-1, -1);
                    float maxDistance = new Vector2((tileX << 4) + 8 - GameScreen.playerSession.player.rootPosition.x, (tileY << 4) + 8 - GameScreen.playerSession.player.rootPosition.y).len();
                    float dist = Math.min(max, maxDistance);
                    // Casts seven parallel rays from the player's body and keeps the nearest reachable tile hit.
                    for (int i = 0; i < 7; i++) {
                        float step = 9;
                        float x = GameScreen.playerSession.player.rootPosition.x;
                        // The seven ray origins sit 9 units apart, starting 22 below the root:
                        // offsets -22, -13, -4, 5, 14, 23 and 32.
                        float y = GameScreen.playerSession.player.rootPosition.y - 22 + i * step;
                        Vector2 hit = new Vector2(GameUtils.findTileTowardPoint(x, y, playerToMouse.x, playerToMouse.y, 4));
                        if (hit.y >= 0) {
                            Vector2 hitOffset = new Vector2(hit.x * 16.0F + 8.0F - GameScreen.playerSession.player.rootPosition.x, hit.y * 16.0F + 8.0F - GameScreen.playerSession.player.rootPosition.y); 
                            if (closestEntity.len() > hitOffset.len() && dist >= hitOffset.len()) {
                                closestEntity = hitOffset;
                                bestHit = hit;
                            }
                        }
                    }
                    if (bestHit.y >= 0) {
                        // Adding 0.1 before flooring keeps a hit coordinate that lands just under
                        // an integer on the intended tile.
                        tileX = GameUtils.floorToInt(bestHit.x + 0.1F);
                        tileY = GameUtils.floorToInt(bestHit.y + 0.1F);
                    }
                }
                // Durability reloads only when the tile or the layer changes, so mining progress
                // carries across calls on the same tile.
                if (tileX != lastTile.x || tileY != lastTile.y || lastLayer != map.layer) {
                    durability = getTileAt(map, tileX, tileY).durability;
                    lastTile.x = tileX;
                    lastTile.y = tileY;
                }
                cursorOffset.x = (tileX << 4) + 8 - GameScreen.playerSession.player.rootPosition.x;
                cursorOffset.y = (tileY << 4) + 8 - GameScreen.playerSession.player.rootPosition.y;
                cursorDistance = cursorOffset.len();
                if (slot == 0)
                    applyAction(map, true);
                if (slot > 999) {
                    if (BlockDefinitions.instance.getDef(slot).actionType == BlockDefinitions.instance.digAction)
                        applyAction(map, false);
                }
            }
        }
        // Updated on every call, even when the cursor was out of bounds.
        lastLayer = map.layer;
        new Vector2(tileX, tileY);
        return doAction;
    }
    
    /**
     * Placement needs all of the following: the cursor must not be occupied, with the
     * player-collision test only for solid blocks and skipped on the background; the tile must not
     * be blocked; a block that needs support must have a solid background tile behind it;
     * placeDelay must have elapsed; the target must be empty; and the block itself must not be
     * empty. Returns true only when a block was placed.
     */
    private boolean placeBlockAction(MapRenderer map) {
        boolean doAction = false;
        lastActionTime = time;
        blockType = TileSet.instance.blocks[selectedBlock];
        if ((!isCursorOccupied(blockType.solid) || map == Game2.world.background) &&
            !getTileAt(map, tileX, tileY).blocked) { 
            if (!TileSet.instance.blocks[selectedBlock].needsSupport || 
                getTileAt(Game2.world.background, tileX, tileY).solid) {
                float delay = placeDelay;
                // halfSpeed divides this delay by 100, so 0.1 becomes 0.001; applyAction divides
                // by only 10.
                if (Settings.instance.halfSpeed)
                    delay = delay / 100;
                if (time > lastPlaceTime + delay &&
                    getTileAt(map, tileX, tileY).empty &&
                    !blockType.empty) {
                    lastPlaceTime = time;
                    if (NetworkManager.instance.connected) {
                        final NBlockModification blockPacket = new NBlockModification();
                        blockPacket.id = selectedBlock;
                        blockPacket.x = tileX;
                        blockPacket.y = tileY;
                        blockPacket.layer = map.layer;
                        NetworkManager.instance.sendPacket(blockPacket);
                    }
                    placeBlock(tileX, tileY, selectedBlock, map);
                    if (consumesItem)
                        GameScreen.toolbar.slots[slotIndex][0].count--;
                    GameUtils.updateWorld();
                    doAction = true;
                }
            }
        }
        
        return doAction;
    }
    
    /**
     * A non-solid block can always go. A solid block needs a solid tile at the same spot on the
     * other layer, or a solid neighbour on its own layer. For example, a solid foreground block
     * with empty background and air on all four sides is refused.
     */
    public static boolean isPlaceable(MapRenderer map, final int x, final int y, final int id) {
        if (!TileSet.instance.blocks[id].solid) {
            return true;
        }
        else if (map == Game2.world.foreground &&
                 Game2.world.background.getTile(x, y).solid) {
            return true;
        }
        else if (map == Game2.world.background && 
                 Game2.world.foreground.getTile(x, y).solid) {
            return true;
        }
        else {
            if (map.getTile(x + 1, y).solid) {
                return true;
            } else if (map.getTile(x, y + 1).solid) {
                return true;
            } else if (map.getTile(x - 1, y).solid) {
                return true;
            } else if (map.getTile(x, y - 1).solid) {
                return true;
            }
        }
        
        return false;
    }

    private static Tile getTileAt(MapRenderer map, final int x, final int y) {
        return map.getTile(x, y);
    }
    
    /**
     * Permanent edits in this class pass true as the last setTile flag. The temporary swap in
     * isCursorOccupied calls setTile directly with false.
     */
    private static void setTileAt(MapRenderer map, final Tile tile, final int layer,
                                  final int x, final int y) {
        map.setTile(x, y, tile, layer, true);
    }
}
