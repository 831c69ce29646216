/*
 * Exercises Toolbar together with PlayerSession and BlockPlacer in the FakeGame world, with the
 * player spawned on the floor before each test. slots is indexed [column][row]. Row 0 is the
 * hotbar that selectedSlot and the wheel move over. Row 6 holds the four crafting inputs, with the
 * result in column 4, and rows 7 and up show an open chest. After selectedSlot is set by hand,
 * refreshSelection must run so that selectedId and the player's current item follow it.
 */
package com.valbelor.sandbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Hotbar selection, using up items, the six recipes and a chest (Toolbar, PlayerSession). */
public class ToolbarTest extends FakeGame {
    private TileSet t;
    private Toolbar toolbar;

    @Before
    public void setUp() {
        t = TileSet.instance;
        toolbar = GameScreen.toolbar;
        // Spawning first gives GameScreen.playerSession the player whose currentItemId the
        // selection checks read.
        GameScreen.playerSession.spawn(200 << 4, FLOOR_TOP);
    }

    @Test
    public void digitsAndWheelPickASlotAndItemsAreUsedUp() {
        toolbar.addItem(1001);
        // Twelve single additions end up as one stack of 12 in slot 1, as the count left there
        // after consume shows.
        for (int i = 0; i < 12; i++) toolbar.addItem(1030);
        // hotbar: pickaxe, 12 arrows, and 3 more arrows in slot 6
        toolbar.slots[5][0].itemId = 1030;
        toolbar.slots[5][0].count = 3;
        PlayerSession player = GameScreen.playerSession;

        player.selectedSlot = 1; // key 2
        player.refreshSelection();
        assertEquals(1030, player.selectedId);
        assertEquals(1030, player.player.currentItemId);

        SandboxGame.gameStarted = true;
        SandboxGame.paused = false;
        InputHandler.instance.scrolled(-2);
        // From slot 1, scrolling -2 lands on 9 and then +1 on 0, so the selection wraps both ways
        // over ten slots; slot 9 is empty, so selectedId is 0.
        assertEquals(9, player.selectedSlot);
        assertEquals(0, player.selectedId);
        InputHandler.instance.scrolled(1);
        assertEquals(0, player.selectedSlot);
        assertEquals(1001, player.selectedId);

        // the selected stack first, then the others
        player.selectedSlot = 5;
        player.refreshSelection();
        // consume(1030, 4) takes all 3 from the selected slot 5 first, then 1 from slot 1, leaving
        // 11 there.
        toolbar.consume(1030, 4);
        assertEquals(0, toolbar.slots[5][0].itemId);
        assertEquals(11, toolbar.slots[1][0].count);
        // Emptying the selected stack clears selectedId without another refreshSelection call.
        assertEquals(0, player.selectedId);
        // Asking for 12 with only 11 left fails and takes nothing, because asking for exactly 11
        // then succeeds and leaves none.
        assertFalse(toolbar.removeItems(1030, 12));
        assertTrue(toolbar.removeItems(1030, 11));
        assertEquals(0, toolbar.countOf(1030));
    }

    @Test
    public void aRecipeCraftsIntoTheResultSlot() {
        int stone = t.stone.id, wood = t.wood.id;
        // one recipe whose slots must match in place, one whose ingredients may lie anywhere
        int[][] recipes = {
            {stone, stone, stone, stone, t.bricks.id, 1},
            {0, stone, wood, 0, Items.instance.bundledItem, 8},
        };
        // toggle opens the panel, and each updateWorld call after a layout lets craftable and
        // output reflect the grid.
        toolbar.toggle();
        for (int[] recipe : recipes) {
            for (int col = 0; col < 4; col++) {
                toolbar.slots[col][6].itemId = recipe[col];
                // Each used input gets 2 items, so one craft leaves exactly 1 in each, as checked
                // below; empty slots get count 0.
                toolbar.slots[col][6].count = recipe[col] == 0 ? 0 : 2;
            }
            GameUtils.updateWorld();
            assertTrue(toolbar.craftable);
            assertEquals(recipe[4], toolbar.output.itemId);
            // The first click on the result slot crafts into it, the second moves the result into
            // toolbar.inventory, and resetSelection runs before the next layout.
            toolbar.click(4, 6);
            assertEquals(recipe[4], toolbar.slots[4][6].itemId);
            assertEquals(recipe[5], toolbar.slots[4][6].count);
            for (int col = 0; col < 4; col++) if (recipe[col] != 0) assertEquals(1, toolbar.slots[col][6].count);
            // nothing more is offered while the result waits in its slot
            assertFalse(toolbar.craftable);
            toolbar.click(4, 6);
            assertEquals(recipe[4], toolbar.inventory.itemId);
            toolbar.resetSelection();
        }
        // The grid now holds the leftovers of the second recipe, empty, stone, wood, plus a wood
        // in column 3; this matches neither recipe, so craftable stays false.
        toolbar.slots[3][6].itemId = wood;
        toolbar.slots[3][6].count = 1;
        GameUtils.updateWorld();
        assertFalse(toolbar.craftable);
    }

    @Test
    public void chestKeepsWhatIsPutInIt() {
        toolbar.slots[0][0].itemId = 1020;
        toolbar.slots[0][0].count = 1;
        toolbar.slots[3][2].itemId = t.stone.id;
        toolbar.slots[3][2].count = 40;
        PlayerSession player = GameScreen.playerSession;
        player.selectedSlot = 0;
        player.refreshSelection();
        BlockPlacer.instance.tileX = 205;
        BlockPlacer.instance.tileY = FLOOR_ROW;
        // Placing with the selected item at tile 205 adds the chest to grid.allObjects, marks
        // column 206 as well in the occupant map and takes the single item out of slot 0.
        BlockPlacer.instance.handleInput(player.selectedId, player.selectedSlot, world.foreground, 1, true);
        BlockEntity chest = GameScreen.chunkManager.grid.allObjects.get(0);
        assertEquals(1020, chest.blockId);
        assertSame(chest, TileMap.entityAt(206, FLOOR_ROW));
        assertEquals(0, toolbar.slots[0][0].itemId);

        // standing on it opens it (GameScreen), then the panel moves a stack in
        toolbar.lastBlock = chest;
        toolbar.placing = true;
        toolbar.toggle();
        // Clicking (3, 2) picks up the 40 stone, and clicking the chest cell puts them into that
        // stack.
        toolbar.click(3, 2);
        // chest stack i shows at column i / 6, row i % 6 + 7: [2][8] is stack 13
        toolbar.click(2, 8);
        // The chest keeps each stack's item id in timers and its count in cooldowns, indexed by
        // stack, and a non-empty chest cannot be removed.
        assertEquals(t.stone.id, chest.timers[13]);
        assertEquals(40, chest.cooldowns[13]);
        assertFalse(chest.canBeRemoved());

        // A second click with nothing held takes the whole stack back into toolbar.inventory and
        // leaves the chest count at 0.
        toolbar.click(2, 8);
        assertEquals(0, chest.cooldowns[13]);
        assertEquals(40, toolbar.inventory.count);
    }
}
