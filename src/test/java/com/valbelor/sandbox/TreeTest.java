package com.valbelor.sandbox;

import com.valbelor.sandbox.entity.Worm;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class TreeTest extends FakeGame {
    private static final int X = 50, Y = FLOOR_ROW;

    @Before
    public void setUp() {
        SandboxGame.deltaTime = 0.1f;
    }

    /** One frame as GameScreen runs it for the trees: occupants cleared, trees registered, updated. */
    private static void frame() {
        TileMap.clearTiles();
        for (Tree tree : GameScreen.chunkManager.trees.effects) tree.markSolidTiles();
        for (Tree tree : GameScreen.chunkManager.trees.effects) tree.update();
    }

    /** Every drop is carried to the player and picked up. */
    private static void pickUpAll() throws Exception {
        Worm p = GameScreen.playerSession.player;
        for (ItemDrop drop : drops()) {
            drop.setPosX(p.x + p.velocityX / 2);
            drop.setPosY(p.y + p.velocityY / 2);
            drop.update();
        }
    }

    /** A planted sapling grows after its delay; chopped down it falls and breaks into wood. */
    @Test
    public void saplingGrowsAndIsChoppedDownIntoWood() throws Exception {
        GameScreen.chunkManager.trees.plant(X, Y, 0, 20f);
        Tree tree = GameScreen.chunkManager.trees.effects.get(0);
        frame();
        assertEquals(TileMap.treeType, TileMap.typeAt(X, Y));
        assertFalse(tree.falling);
        for (int i = 0; i < 320 && !tree.falling; i++) frame();
        assertTrue(tree.fallen);
        assertSame(tree, TileMap.entityAt(X, Y + 6));

        // BlockPlacer sways a grown tree while its fallHealth runs out
        tree.fallHealth -= 101;
        for (int i = 0; i < 2000 && !tree.removable; i++) frame();
        assertTrue(tree.removable);
        assertTrue(drops().size() > 6);
        pickUpAll();
        assertTrue(GameScreen.toolbar.countOf(TileSet.instance.wood.id) >= 6);
    }

    /** A sapling chopped before it has grown comes off as a sapling item. */
    @Test
    public void choppedSaplingDropsItself() throws Exception {
        GameScreen.chunkManager.trees.plant(X, Y, 0, 20f);
        Tree tree = GameScreen.chunkManager.trees.effects.get(0);
        tree.trunkHealth -= 2;
        frame();
        assertTrue(tree.removable);
        pickUpAll();
        assertEquals(1, GameScreen.toolbar.countOf(Items.sapling));
    }

    /** A sapling needs open space above it; with a block in the way it keeps waiting. */
    @Test
    public void saplingUnderABlockDoesNotGrow() {
        fill(X, Y + 10, X, Y + 10);
        GameScreen.chunkManager.trees.plant(X, Y, 0, 20f);
        Tree tree = GameScreen.chunkManager.trees.effects.get(0);
        for (int i = 0; i < 600; i++) frame();
        assertFalse(tree.fallen);
        assertFalse(tree.removable);
    }
}
