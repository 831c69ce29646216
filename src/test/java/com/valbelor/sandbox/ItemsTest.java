package com.valbelor.sandbox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The item data ships every item the game hands out, and one for each action and each slot. */
public class ItemsTest {
    @Test
    public void itemDataDefinesTheStartingInventoryActionsAndSlots() throws Exception {
        FakeWorldFiles.install();
        BlockDefinitions items = new BlockDefinitions();
        for (int id = 1001; id <= 1033; id++) assertNotSame("item " + id, items.none, items.getDef(id));
        for (int id = 1; id < TileSet.instance.typeCount; id++) {
            assertEquals(TileSet.instance.tiles[id].name, items.getDef(id).name);
            assertNotEquals(items.digAction, items.getDef(id).actionType);
        }
        int[] kinds = { items.digAction, items.plantAction, items.treeAction, items.orbAction, items.throwAction, items.gunAction };
        for (int kind : kinds) {
            boolean found = false;
            for (Perk p : items.items) found |= p != null && p.actionType == kind && p.category == kind;
            assertTrue("action " + kind, found);
        }
        int helmet = 0, armour = 0, gloves = 0, leggings = 0, hook = 0;
        for (Perk p : items.items) {
            if (p == null) continue;
            if (p.isHelmet && p.hidden) helmet++;
            if (p.isArmor && p.paid) armour++;
            if (p.isGloves && p.locked) gloves++;
            if (p.isLeggings && p.bought) leggings++;
            if (p.isHook && p.loaded) hook++;
        }
        assertTrue(helmet > 0 && armour > 0 && gloves > 0 && leggings > 0 && hook > 0);
        Perk bow = items.getItem(1031);
        assertTrue(items.getDef(bow.ammoId) != items.none);
        assertSame(items.none, items.getDef(5000));
    }
}
