package com.valbelor.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The left button places the block in hand and digs with an empty hand (BlockPlacer). */
public class BlockEditingTest extends FakeGame {
    private TileSet t;

    @Before
    public void setUp() {
        t = TileSet.instance;
        // a floor of planks under the player, who stands at tile (200, 101)
        for (int x = 190; x < 215; x++) BlockPlacer.instance.placeBlock(x, 100, t.planks.id, world.foreground);
        GameScreen.playerSession.spawn(200 << 4, 101 << 4);
    }

    @Test
    public void placedBlockIsAutotiledAndDigsOutAsItsItem() throws Exception {
        Toolbar toolbar = GameScreen.toolbar;
        toolbar.slots[0][0].itemId = t.planks.id;
        toolbar.slots[0][0].count = 5;
        PlayerSession player = GameScreen.playerSession;
        player.selectedSlot = 0;
        player.refreshSelection();
        int floorMeta = world.foreground.getMeta(205, 100);

        BlockPlacer placer = BlockPlacer.instance;
        placer.tileX = 205;
        placer.tileY = 101;
        assertTrue(placer.handleInput(player.selectedId, player.selectedSlot, world.foreground, 1, true));
        assertEquals(t.planks, world.foreground.getTile(205, 101));
        assertEquals(4, toolbar.slots[0][0].count);
        // re-shaped: the new block is a top wall, the floor under it a top tip
        assertEquals(t.wallVariant, world.foreground.getMeta(205, 101));
        assertEquals(20, world.foreground.getMeta(205, 100));

        // the empty hotbar slot 1 is the bare hand: it digs
        player.selectedSlot = 1;
        player.refreshSelection();
        assertEquals(0, player.selectedId);
        assertFalse(placer.handleInput(player.selectedId, player.selectedSlot, world.foreground, 2, true));
        assertEquals(t.air, world.foreground.getTile(205, 101));
        assertEquals(floorMeta, world.foreground.getMeta(205, 100));

        List<ItemDrop> drops = drops();
        assertEquals(1, drops.size());
        Field item = ItemDrop.class.getDeclaredField("itemId");
        item.setAccessible(true);
        assertEquals(t.planks.id, item.getInt(drops.get(0)));

        // the background keeps its own tiles
        assertEquals(t.air, world.background.getTile(205, 101));
    }

    @Test
    public void aPickaxeWearsEachBlockDownFromItsOwnDurability() {
        // bricks take 3 hits of the power-1 pickaxe, and a second brick as many as the first
        BlockPlacer.instance.placeBlock(205, 100, t.bricks.id, world.foreground);
        BlockPlacer.instance.placeBlock(206, 100, t.bricks.id, world.foreground);
        BlockPlacer placer = BlockPlacer.instance;
        float time = 1;
        for (int x = 205; x <= 206; x++) {
            placer.tileX = x;
            placer.tileY = 100;
            for (int hit = 1; hit <= 3; hit++) {
                assertEquals(t.bricks, world.foreground.getTile(x, 100));
                placer.handleInput(1001, 0, world.foreground, time++, true);
            }
            assertEquals(t.air, world.foreground.getTile(x, 100));
        }
    }
}
