package com.valbelor.sandbox;

/**
 * Ids of the items the code names (the crafting results and the sapling); the records are in
 * data/items.json.
 */
public final class Items {
	public static final int sapling = 1015;

	public static Items instance = new Items();

	public int leaf = sapling;
	/** Crafting results (RecipeTable): stick, stone pickaxe, throwing stones, chest. */
	public int pairedItem = 1034;
	public int mixedItem = 1035;
	public int bundledItem = 1030;
	public int packedItem = 1020;
}
