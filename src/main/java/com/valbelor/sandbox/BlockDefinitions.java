package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

/**
 * The item registry: one Perk per item id, read from data/items.json. Ids below 1000 are the
 * block items of the tile types (TileSet), ids from 1000 the other items. An item's kind
 * (Perk.maxStack, also read as actionType and category) says what using it does. Icons are not
 * loaded here: an item's texture is looked up the first time it is asked for, once the item
 * frames exist.
 */
public final class BlockDefinitions {
	public static BlockDefinitions instance;

	// Item kinds. 1, the Perk default, does nothing when used: blocks are placed, equipment is worn.
	public int noAction = 1;
	public int digAction = 2;
	public int plantAction = 3;
	public int treeAction = 4;
	public int orbAction = 5;
	public int throwAction = 6;
	public int gunAction = 7;
	/** Dig items that charge and fire a beam (Perk.posY > 0) while held. */
	public int drillType = digAction;
	/** The kinds under the names of the placement preview: digging, furniture, saplings. */
	public int CATEGORY_TOOL = digAction;
	public int CATEGORY_WEAPON = plantAction;
	public int CATEGORY_BUILD = treeAction;

	public Perk[] items;
	/** The empty item: no id, nothing worn. */
	public Perk none;
	public Perk emptyPerk;
	/** Beam sprites by Perk.count; no shipped item uses one (count 0). */
	public TextureRegion[] itemSprites = new TextureRegion[0];

	public BlockDefinitions() {
		this(Gdx.files.internal("data/items.json"));
	}

	public BlockDefinitions(FileHandle file) {
		instance = this;
		ItemDatabase.instance = this;
		ItemRegistry.instance = this;

		none = emptyPerk = new Perk();
		none.id = 0;

		JsonValue root = new JsonReader().parse(file);
		Json json = new Json();
		json.setIgnoreUnknownFields(true);

		int last = 0;
		for (JsonValue item = root.child; item != null; item = item.next) {
			last = Math.max(last, item.getInt("id"));
		}
		items = new Perk[last + 1];
		for (JsonValue item = root.child; item != null; item = item.next) {
			Perk perk = new Perk();
			json.readFields(perk, item);
			perk.maxStack = kind(item.getString("action", "none"));
			String slot = item.getString("slot", "");
			perk.isHelmet = slot.equals("helmet");
			perk.isArmor = slot.equals("armour");
			perk.locked = slot.equals("gloves");
			perk.isLeggings = slot.equals("leggings");
			perk.isHook = slot.equals("hook");
			perk.link();
			items[perk.id] = perk;
		}
	}

	private int kind(String action) {
		if (action.equals("dig")) return digAction;
		if (action.equals("plant")) return plantAction;
		if (action.equals("tree")) return treeAction;
		if (action.equals("orb")) return orbAction;
		if (action.equals("throw")) return throwAction;
		if (action.equals("gun")) return gunAction;
		return noAction;
	}

	/**
	 * The item of that id, or the empty item for an id no item has. The item's frame is filled in
	 * on the first call after the item frames exist.
	 */
	public final Perk getDef(int id) {
		Perk perk = id >= 0 && id < items.length && items[id] != null ? items[id] : none;
		if (perk.texture == null && GameScreen.entityManager != null && perk != none) {
			perk.texture = perk.region = perk.frame = GameScreen.entityManager.getRegion(id);
		}
		return perk;
	}

	public final Perk getItem(int id) {
		return getDef(id);
	}

	public final Perk get(int id) {
		return getDef(id);
	}
}
