package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.StreamUtils;
import com.valbelor.sandbox.entity.ChaserEnemy;
import com.valbelor.sandbox.entity.MobManager;
import com.valbelor.sandbox.entity.Jumper;
import com.valbelor.sandbox.entity.MeshData;
import com.valbelor.sandbox.entity.PhysicsActor;
import com.valbelor.sandbox.entity.Walker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * The world: its size, the front and back tile layers, the light map, the rows that split it into
 * underground, surface, sky and the pre-made area, and the files it is saved to. y grows upward:
 * row 0 is the bottom of the world, the pre-made area fills the top rows of the first columns.
 */
public final class Game2 {
	public static Game2 worldState;
	/** Second names of worldState, assigned with it. */
	public static Game2 world;
	public static Game2 instance;

	/** Save chunks: each layer is saved as chunksX by chunksY files of chunkWidth by chunkHeight tiles. */
	public static int chunkWidth = 250;
	public static int chunkHeight = 250;
	public static int chunksX;
	public static int chunksY;

	/** The pre-made area: columns below caveEdgeX, the caveDepth top rows; the wall stands left of wallColumn. */
	public static int wallColumn;
	public static int caveEdgeX;
	public static int caveDepth;

	public String name;
	public int width;
	public int height;

	public MapRenderer foreground;
	public MapRenderer background;
	public LightMap lighting;

	/** Rows: the sky ends under the border band at surfaceY + 15, the ground rises from groundY. */
	public int surfaceY;
	public int groundY;
	public int seaLevel;
	public int surfaceLevel;

	/** True when no saved world exists, so the loader generates one. */
	public boolean generate;

	public String topCompressed;
	public String bottomCompressed;
	public int[][] topIds;
	public int[][] bottomIds;
	private int topWidth;
	private int topHeight;

	public FileHandle folder;
	public FileHandle[][] saveFront;
	public FileHandle[][] saveBack;
	/** Trees (TileLayers), placed objects (MapData) and mobs (entity.MeshData), as JSON. */
	public FileHandle spawnFile;
	public FileHandle layersFile;
	public FileHandle decorFile;
	/** Written by finish() once a generated world is fully saved. */
	public FileHandle infoFile;

	// Other names of the members above, kept equal by the constructor and setLayers.
	public MapRenderer frontLayer, mapRenderer, terrain, tiles, map, mainLayer;
	public MapRenderer backLayer, tileMap;
	public int widthTiles, worldWidth, mapWidth;
	public int heightTiles, mapHeight, layerCount;
	public LightMap lights, light;

	public Game2(String map, int w, int h) {
		worldState = this;
		world = this;
		instance = this;
		Core.worldState = this;
		Level.current = this;
		WorldConfig.size = this;

		name = map;
		width = w;
		height = h;
		widthTiles = worldWidth = mapWidth = w;
		heightTiles = mapHeight = layerCount = h;

		chunksX = width / chunkWidth;
		chunksY = height / chunkHeight;
		Core.chunkCols = chunksX;
		Core.chunkRows = chunksY;

		// The generator's base surface row sits 800 rows below the top: 1700 on 2500 rows.
		MapLoader.timeLimit = height - 800;

		readPremadeArea(Gdx.files.internal("maps/" + map + ".json"));
		caveEdgeX = topWidth;
		wallColumn = caveEdgeX;
		caveDepth = topHeight;
		surfaceY = height - caveDepth - 35;
		seaLevel = MapLoader.timeLimit;
		surfaceLevel = MapLoader.timeLimit - 35;
		groundY = MapLoader.timeLimit;

		folder = Gdx.files.local("save/" + map);
		saveFront = new FileHandle[chunksX][chunksY];
		saveBack = new FileHandle[chunksX][chunksY];
		for (int x = 0; x < chunksX; x++) {
			for (int y = 0; y < chunksY; y++) {
				saveFront[x][y] = folder.child("front_" + x + "_" + y + ".txt");
				saveBack[x][y] = folder.child("back_" + x + "_" + y + ".txt");
			}
		}
		spawnFile = folder.child("trees.json");
		layersFile = folder.child("objects.json");
		decorFile = folder.child("mobs.json");
		infoFile = folder.child("world.json");
		generate = !infoFile.exists();

		setLayers(new MapRenderer(true), new MapRenderer(false));

		// Built last: it sizes its grid from this world, reached through worldState.
		lighting = new LightMap();
		lights = light = lighting;
	}

	/**
	 * The pre-made area the map name stands for: maps/NAME.json holds its width and height and its
	 * top (front) and bottom (back) layers, each base64 of zlib of the tile ids, columns outer.
	 */
	private void readPremadeArea(FileHandle file) {
		JsonValue area = new JsonReader().parse(file);
		topWidth = area.getInt("width");
		topHeight = area.getInt("height");
		topCompressed = topWidth + " " + topHeight + " " + area.getString("top");
		bottomCompressed = topWidth + " " + topHeight + " " + area.getString("bottom");
	}

	/** Points the front and back layer and all their other names at the given layers. */
	public final void setLayers(MapRenderer front, MapRenderer back) {
		foreground = frontLayer = mapRenderer = terrain = tiles = map = mainLayer = front;
		background = backLayer = tileMap = back;
	}

	/**
	 * Decodes a pre-made layer: "width height data", data being base64 of zlib of width × height
	 * tile ids, one byte each, columns outer. Returns the ids as [column][row].
	 */
	public static int[][] readLayer(String layer) throws IOException {
		String[] parts = layer.split(" ");
		int w = Integer.parseInt(parts[0]);
		int h = Integer.parseInt(parts[1]);
		int[][] ids = new int[w][h];
		InputStream in = new InflaterInputStream(new ByteArrayInputStream(Base64Coder.decode(parts[2])));
		try {
			for (int x = 0; x < w; x++) {
				for (int y = 0; y < h; y++) {
					int b = in.read();
					if (b < 0) throw new IOException("pre-made layer too short");
					ids[x][y] = b;
				}
			}
		} finally {
			StreamUtils.closeQuietly(in);
		}
		return ids;
	}

	/**
	 * Writes each chunk of the layer that changed since the last save, or whose file is missing, as
	 * base64 of zlib of its tile ids, one byte each, columns outer (what MapLoader.loadMapTiles
	 * reads). front tells the layer, as in loadMapTiles.
	 */
	public static void saveLayer(FileHandle[][] parts, MapRenderer layer, boolean front) throws IOException {
		for (int cx = 0; cx < chunksX; cx++) {
			for (int cy = 0; cy < chunksY; cy++) {
				if (!layer.dirtyChunks[cx][cy] && parts[cx][cy].exists()) continue;
				layer.dirtyChunks[cx][cy] = false;
				parts[cx][cy].writeString(encodeChunk(layer, cx, cy), false);
			}
		}
	}

	static String encodeChunk(MapRenderer layer, int cx, int cy) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DeflaterOutputStream out = new DeflaterOutputStream(bytes);
		for (int x = cx * chunkWidth; x < (cx + 1) * chunkWidth; x++) {
			for (int y = cy * chunkHeight; y < (cy + 1) * chunkHeight; y++) {
				out.write(layer.tiles[x][y].id);
			}
		}
		out.close();
		return new String(Base64Coder.encode(bytes.toByteArray()));
	}

	/** Saves the layers, then the trees, placed objects and mobs. Runs on exit. */
	public final void save() throws IOException {
		saveLayer(saveFront, foreground, true);
		saveLayer(saveBack, background, false);
		saveObjects();
	}

	/** The autosave, run every 120 s off the render thread. */
	public final void process() throws IOException {
		save();
	}

	/** After generation, once both layers are saved: marks the world as existing. */
	public final void finish() throws IOException {
		infoFile.writeString(new Json().toJson(new int[] { width, height }), false);
		generate = false;
	}

	private void saveObjects() {
		TileMap objects = GameScreen.chunkManager;
		Json json = new Json();

		List trees = new ArrayList(objects.trees.effects);
		TileLayers treeData = new TileLayers();
		treeData.tileMeta = new int[trees.size()];
		treeData.tileFlags = new int[trees.size()];
		treeData.tileIds = new int[trees.size()];
		treeData.tileAlpha = new float[trees.size()];
		int n = 0;
		for (Object o : trees) {
			Tree tree = (Tree) o;
			if (tree.removable) continue;
			treeData.tileMeta[n] = tree.tileX;
			treeData.tileFlags[n] = tree.tileY;
			treeData.tileIds[n] = tree.seed;
			// A grown tree is saved with no delay, a sapling with what is left of its wait.
			treeData.tileAlpha[n] = tree.fallen ? 0 : Math.max(tree.growTimer, 0.01f);
			n++;
		}
		treeData.tileMeta = java.util.Arrays.copyOf(treeData.tileMeta, n);
		spawnFile.writeString(json.toJson(treeData), false);

		List placed = new ArrayList(objects.grid.allObjects);
		MapData objectData = new MapData();
		objectData.xs = new int[placed.size()];
		objectData.ys = new int[placed.size()];
		objectData.ids = new int[placed.size()];
		objectData.sizes = new int[placed.size()][];
		objectData.flags = new int[placed.size()][];
		objectData.values = new boolean[placed.size()];
		n = 0;
		for (Object o : placed) {
			BlockEntity block = (BlockEntity) o;
			if (block.removable) continue;
			objectData.xs[n] = block.tileX;
			objectData.ys[n] = block.tileY;
			objectData.ids[n] = block.blockId;
			objectData.sizes[n] = block.timers;
			objectData.flags[n] = block.cooldowns;
			objectData.values[n] = block.flipped;
			n++;
		}
		objectData.xs = java.util.Arrays.copyOf(objectData.xs, n);
		layersFile.writeString(json.toJson(objectData), false);

		MobManager mobs = objects.entityManager;
		List actors = new ArrayList(mobs.entities);
		MeshData mobData = new MeshData();
		mobData.xs = new float[actors.size()];
		mobData.ys = new float[actors.size()];
		mobData.indices = new int[actors.size()];
		n = 0;
		for (Object o : actors) {
			PhysicsActor actor = (PhysicsActor) o;
			// Mobs only (remote players live here too), as MobManager.spawn makes them again.
			int variant;
			if (actor instanceof Jumper) variant = 1;
			else if (actor instanceof Walker) variant = 3;
			else if (actor instanceof ChaserEnemy) variant = 0;
			else continue;
			if (actor.removable) continue;
			mobData.xs[n] = actor.x;
			mobData.ys[n] = actor.y;
			mobData.indices[n] = variant;
			n++;
		}
		mobData.xs = java.util.Arrays.copyOf(mobData.xs, n);
		decorFile.writeString(json.toJson(mobData), false);
	}
}
