package com.valbelor.sandbox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

/**
 * The player's items and the inventory panel. Slots are indexed [column][row]: rows 0-5 are the
 * inventory (row 0 is the hotbar the selected slot points into), row 6 columns 0-3 are the recipe
 * inputs and column 4 takes the crafted result, rows 7-12 show the chest the player stands on
 * (60 stacks, entry i at [i / 6][i % 6 + 7]). The button opens and closes the panel; while it is
 * open the world is not edited.
 */
public final class Toolbar {
	public static final int columns = 10;
	public static final int rows = 13;
	public static final int inventoryRows = 6;
	public static final int craftingRow = 6;
	public static final int chestRow = 7;
	public static final int maxStack = 999;

	public Slot[][] slots = new Slot[columns][rows];
	// Preview of the recipe result, shown in slot [4][6] while that slot is empty.
	public Slot output = new Slot();
	// The stack carried by the mouse while the panel is open.
	public Slot inventory = new Slot();

	public Sprite button = new Sprite();
	// True while the panel is closed: mouse buttons then edit the world.
	public boolean enabled = true;
	// Picked-up items are not taken while set.
	public boolean locked = false;
	public boolean craftable = false;
	// True while the player stands on a chest; lastBlock is that chest.
	public boolean placing = false;
	public BlockEntity lastBlock;

	private float slotPitch = 80;
	private float iconScale = 2;

	public Toolbar() {
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				slots[col][row] = new Slot();
			}
		}
		new RecipeTable();
		// No art exists for the button: a flat square.
		button = new Sprite(Assets.instance.blank);
		button.setSize(64, 64);
		button.setColor(0.55f, 0.4f, 0.2f, 0.9f);
	}

	/**
	 * Same as GameUtils.updateWorld: recipe, empty stacks, icons, chest write-back, selection.
	 */
	public static void refresh() {
		GameUtils.updateWorld();
	}

	/**
	 * Opens or closes the inventory panel. A stack still on the mouse goes back first.
	 */
	public final void toggle() {
		enabled = !enabled;
		if (enabled) resetSelection();
	}

	/**
	 * Adds one item of id: onto a stack of the same id with room, else into the first empty
	 * inventory slot (row by row, hotbar first). Id 0 is the empty hand and is never stored.
	 * Returns false when there is no room.
	 */
	public final boolean addItem(int id) {
		if (id == 0) return false;
		Slot free = null;
		for (int row = 0; row < inventoryRows; row++) {
			for (int col = 0; col < columns; col++) {
				Slot slot = slots[col][row];
				if (slot.itemId == id && slot.count > 0 && slot.count < maxStack) {
					slot.count++;
					return true;
				}
				if (free == null && slot.isEmpty()) free = slot;
			}
		}
		if (free == null) return false;
		free.itemId = id;
		free.count = 1;
		return true;
	}

	/**
	 * One picked-up item of id.
	 */
	public final void pickUp(int id) {
		addItem(id);
	}

	/**
	 * True when the inventory has no room for one more item of id.
	 */
	public final boolean isFull(int id) {
		for (int row = 0; row < inventoryRows; row++) {
			for (int col = 0; col < columns; col++) {
				Slot slot = slots[col][row];
				if (slot.isEmpty()) return false;
				if (slot.itemId == id && slot.count < maxStack) return false;
			}
		}
		return true;
	}

	/**
	 * Number of items of id in the inventory rows.
	 */
	public final int countOf(int id) {
		int total = 0;
		for (int row = 0; row < inventoryRows; row++) {
			for (int col = 0; col < columns; col++) {
				if (slots[col][row].itemId == id) total += slots[col][row].count;
			}
		}
		return total;
	}

	/**
	 * Takes up to n items of id from the inventory, the selected hotbar slot first.
	 */
	public final void consume(int id, int n) {
		Slot selected = slots[GameScreen.playerSession.selectedSlot][0];
		if (selected.itemId == id) {
			int taken = Math.min(n, selected.count);
			selected.count -= taken;
			n -= taken;
		}
		for (int row = 0; row < inventoryRows && n > 0; row++) {
			for (int col = 0; col < columns && n > 0; col++) {
				Slot slot = slots[col][row];
				if (slot.itemId == id && slot.count > 0) {
					int taken = Math.min(n, slot.count);
					slot.count -= taken;
					n -= taken;
				}
			}
		}
		refresh();
	}

	/**
	 * Takes n items of id only if that many are there; returns whether it did.
	 */
	public final boolean removeItems(int id, int n) {
		if (id == 0 || countOf(id) < n) return false;
		consume(id, n);
		return true;
	}

	/**
	 * Rotates the six inventory rows by one, so the next row becomes the hotbar.
	 */
	public final void cycle() {
		for (int col = 0; col < columns; col++) {
			Slot first = slots[col][0];
			for (int row = 0; row < inventoryRows - 1; row++) {
				slots[col][row] = slots[col][row + 1];
			}
			slots[col][inventoryRows - 1] = first;
		}
		refresh();
	}

	/**
	 * Puts the stack carried by the mouse back into the inventory.
	 */
	public final void resetSelection() {
		if (inventory.isEmpty()) return;
		while (inventory.count > 0 && addItem(inventory.itemId)) inventory.count--;
		if (inventory.count <= 0) inventory.clear();
		refresh();
	}

	/**
	 * Crafts once when slot [4][6] is empty and the inputs match a recipe: one item is taken from
	 * every filled input and the result stack is put into [4][6].
	 */
	public final boolean craft() {
		Slot result = slots[4][craftingRow];
		if (!result.isEmpty()) return false;
		int[] recipe = RecipeTable.instance.lookup(slots[0][craftingRow], slots[1][craftingRow],
			slots[2][craftingRow], slots[3][craftingRow]);
		if (recipe[0] == 0) return false;
		for (int col = 0; col < 4; col++) {
			if (slots[col][craftingRow].itemId != 0) slots[col][craftingRow].count--;
		}
		result.itemId = recipe[0];
		result.count = recipe[1];
		refresh();
		return true;
	}

	/**
	 * A click on a panel slot: crafts on the empty result slot, otherwise swaps the slot with the
	 * stack on the mouse, or merges them when both hold the same item.
	 */
	public final void click(int col, int row) {
		Slot slot = slots[col][row];
		if (row == craftingRow && col == 4 && slot.isEmpty() && inventory.isEmpty()) {
			craft();
			return;
		}
		if (slot.itemId == inventory.itemId && !slot.isEmpty() && !inventory.isEmpty()) {
			int moved = Math.min(inventory.count, maxStack - slot.count);
			slot.count += moved;
			inventory.count -= moved;
			if (inventory.count <= 0) inventory.clear();
		} else {
			int id = slot.itemId, n = slot.count;
			slot.itemId = inventory.itemId;
			slot.count = inventory.count;
			inventory.itemId = id;
			inventory.count = n;
		}
		refresh();
	}

	/**
	 * True when slot [col][row] is shown and takes clicks: the inventory rows and the recipe slots
	 * while the panel is open, the chest rows only while a chest is open.
	 */
	public final boolean isShown(int col, int row) {
		if (enabled) return false;
		if (row < inventoryRows) return true;
		if (row == craftingRow) return col <= 4;
		return placing;
	}

	/**
	 * Lays the panel out under the top edge (UI coordinates, centreX and topY of the view) and
	 * handles a left click on a slot.
	 */
	public final void update(float centreX, float topY) {
		float left = centreX - columns * slotPitch / 2;
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				// The crafting row and the chest rows sit a little apart from the inventory.
				float gap = row >= craftingRow ? 30 : 0;
				if (row >= chestRow) gap += 30;
				slots[col][row].x = left + col * slotPitch;
				slots[col][row].y = topY - 260 - row * slotPitch - gap;
			}
		}
		output.x = slots[4][craftingRow].x;
		output.y = slots[4][craftingRow].y;

		Vector2 mouse = GameUtils.getMouseWorld();
		inventory.x = mouse.x - 32;
		inventory.y = mouse.y - 32;

		if (!enabled && InputHandler.instance.leftPressed) {
			for (int col = 0; col < columns; col++) {
				for (int row = 0; row < rows; row++) {
					Slot slot = slots[col][row];
					// The cell drawn behind the stack: 4 units around it, slotPitch - 8 wide.
					if (isShown(col, row) && mouse.x >= slot.x - 4 && mouse.x < slot.x + slotPitch - 12
						&& mouse.y >= slot.y - 4 && mouse.y < slot.y + slotPitch - 12) {
						click(col, row);
						return;
					}
				}
			}
		}
	}

	/**
	 * Draws the open panel: slot backgrounds, stacks, the recipe preview and the stack on the mouse.
	 */
	public final void render(SpriteBatch batch) {
		if (enabled) return;
		Color color = new Color(batch.getColor());
		float size = slotPitch - 8;
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				if (!isShown(col, row)) continue;
				if (row == 0 && col == GameScreen.playerSession.selectedSlot)
					batch.setColor(0.9f, 0.8f, 0.4f, 0.6f);
				else if (row >= chestRow) batch.setColor(0.35f, 0.25f, 0.1f, 0.6f);
				else batch.setColor(0, 0, 0, 0.5f);
				batch.draw(Assets.instance.blank, slots[col][row].x - 4, slots[col][row].y - 4, size, size);
			}
		}
		batch.setColor(color);
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				if (isShown(col, row)) slots[col][row].render(batch, iconScale);
			}
		}
		if (craftable && slots[4][craftingRow].isEmpty()) {
			output.count = 1;
			if (output.icon != null) output.icon.sprite.setAlpha(0.5f);
			output.render(batch, iconScale);
		}
		inventory.render(batch, iconScale);
	}
}
