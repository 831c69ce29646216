package com.valbelor.sandbox;

/**
 * The tile table: one shared Tile per tile type, indexed by its id, plus the autotile frame
 * numbers. Saves store a tile id in a signed byte, so ids run from 0 to 127. A tile's sheet row
 * holds ten frames; its meta is frame + 10 × quarter turns, or for the alternate layout a plain
 * frame index, nine per row.
 */
public final class TileSet {
	public static TileSet instance;
	/** The same table, under the name the map layers use for the empty and out-of-bounds tiles. */
	public static TileSet empty;

	// Frames of the rotated layout. Tips use frame 0.
	public int fullVariant = 1;
	public int tunnelVariant = 2;
	public int cornerVariant = 3;
	public int wallVariant = 4;
	public int singleVariant = 5;

	// Frames of the alternate layout (Tile.consumed): each of the 16 shapes has three frames
	// from its base, 48 in all; the right tip uses 0 to 2. No shipped tile uses this layout.
	public int altFull = 3;
	public int altTopTip = 6;
	public int altBottomTip = 9;
	public int altLeftTip = 12;
	public int altHorizontalTunnel = 15;
	public int altVerticalTunnel = 18;
	public int altLeftTopCorner = 21;
	public int altRightTopCorner = 24;
	public int altLeftBottomCorner = 27;
	public int altRightBottomCorner = 30;
	public int altLeftWall = 33;
	public int altRightWall = 36;
	public int altTopWall = 39;
	public int altBottomWall = 42;
	public int altSingle = 45;

	/** Interior frames: a cell showing one of these hides the layer behind it. */
	public int rangeStart = altFull;
	public int periodicId = fullVariant;
	public int variantStart = altFull;
	public int variantIndex = fullVariant;

	/** Meta a placed or cleared cell gets before it is autotiled. */
	public int airLayer = 0;
	/** Meta reported outside the map: an interior frame. */
	public int outOfBoundsMeta = fullVariant;
	/** Frame drawn for the cave backdrop, frame shown for a block of the alternate layout, block preview frame. */
	public int tileFrame = fullVariant;
	public int altFrame = altSingle;
	public int frameIndex = fullVariant;

	/** Block ids 0 to typeCount - 1 are the ones a player can hold. */
	public int typeCount;

	public Tile[] tiles;
	public Tile[] blocks;
	public Tile[] types;

	public Tile air, dirt, grass, stone, sand, clay, snow, ice, moss, iron, ore, coal, gold;
	public Tile wood, planks, bricks, water, border;
	public Tile[] spikes;

	/** Other names: the empty fill, the out-of-bounds tile, grass, the temporary solid fill. */
	public Tile cave, ground, emptyTile, outOfBounds, decoration, fillTile;
	/** Crafting ingredients and results (RecipeTable). */
	public Tile baseBlock, rawBlock, splitBlock, packedBlock;
	/** Tile whose frames are the cave backdrop (its index is the tile row). */
	public Tile biome;

	public TileSet() {
		instance = this;
		empty = this;
		Blocks.instance = this;
		ItemRegistry.ids = this;

		tiles = new Tile[20];
		// id, name, solid, seam priority
		air = tile(0, "Air", false, 0);
		air.empty = true;
		air.passable = true;
		air.selected = true;
		air.checked = true;
		air.isolated = true;
		air.autotiled = false;
		air.supporting = false;
		air.ready = false;
		air.placeable = false;
		// Open space a sapling can grow into (Tree)
		air.highlighted = true;

		dirt = tile(1, "Dirt", true, 20);
		dirt.isTop = true;
		grass = tile(2, "Grass", true, 21);
		grass.isTop = true;
		grass.blockId = dirt.id;
		grass.group = grass.base = dirt;
		stone = tile(3, "Stone", true, 10);
		stone.durability = 3;
		stone.soundIndex = 2;
		sand = tile(4, "Sand", true, 30);
		sand.canFall = true;
		clay = tile(5, "Clay", true, 25);
		snow = tile(6, "Snow", true, 40);
		ice = tile(7, "Ice", true, 45);
		ice.friction = 0.25f;
		ice.pitch = 1.5f;
		moss = tile(8, "Moss", true, 22);
		iron = ore(9, "Iron");
		ore = ore(10, "Copper");
		coal = ore(11, "Coal");
		gold = ore(12, "Gold");
		wood = block(13, "Wood");
		planks = block(14, "Planks");
		bricks = block(15, "Bricks");
		bricks.durability = 3;
		bricks.soundIndex = 2;

		water = tile(16, "Water", false, 0);
		water.empty = true;
		water.selected = true;
		water.checked = true;
		water.isolated = true;
		water.autotiled = false;
		water.dirty = true;
		water.hasCooldown = true;
		water.ready = false;
		water.placeable = false;

		spikes = new Tile[] { tile(17, "Spikes", true, 11) };
		spikes[0].isolated = true;
		spikes[0].durability = 4;
		spikes[0].soundIndex = 2;

		Tile glowstone = tile(18, "Glowstone", true, 12);
		glowstone.luminous = true;
		glowstone.light = new float[] { 1.0f, 0.85f, 0.5f };
		glowstone.stats = glowstone.light;
		glowstone.isolated = true;
		typeCount = 19;

		// Past typeCount: never in the player's hands.
		border = tile(19, "Border", true, 5);
		border.blocked = true;
		border.connectable = true;
		border.placeable = false;
		border.checked = true;

		blocks = types = tiles;
		cave = ground = emptyTile = air;
		outOfBounds = border;
		decoration = grass;
		fillTile = border;
		baseBlock = stone;
		rawBlock = wood;
		splitBlock = planks;
		packedBlock = bricks;
		biome = stone;
	}

	private Tile tile(int id, String name, boolean solid, int priority) {
		Tile t = new Tile();
		t.id = t.cost = t.index = t.blockId = id;
		t.name = name;
		t.solid = t.enabled = solid;
		t.empty = false;
		t.passable = !solid;
		t.autotiled = true;
		t.supporting = true;
		t.placeable = true;
		t.mergesAll = true;
		t.ready = true;
		t.maxValue = priority;
		t.score = 0;
		t.durability = 1;
		t.pitch = 1;
		t.friction = 1;
		t.light = new float[3];
		t.group = t.base;
		tiles[id] = t;
		return t;
	}

	private Tile ore(int id, String name) {
		Tile t = tile(id, name, true, 15);
		t.durability = 4;
		t.soundIndex = 3;
		t.isolated = true;
		return t;
	}

	/** Blocks made by the player: they join only blocks of their own kind. Sounds: 0 soft, 1 wood, 2 stone, 3 metal. */
	private Tile block(int id, String name) {
		Tile t = tile(id, name, true, 50);
		t.isolated = true;
		t.mergesAll = false;
		t.soundIndex = 1;
		return t;
	}
}
