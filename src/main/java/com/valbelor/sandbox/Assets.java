package com.valbelor.sandbox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Every texture and region the screens and renderers draw. Created once in SandboxGame.create,
 * after TileSet.instance (the tile atlas follows each tile's frame layout). The files live under
 * gfx/ on the classpath.
 */
public final class Assets {
    public static Assets instance;
    /** Mob frames of the insect forms, read as Assets.sprites; set by the Sprites constructor. */
    public static Sprites sprites;

    /** Position of one tile's frame block in quarterTiles, in texture pixels. */
    public static final class TileOffset {
        public int atlasX;
        public int atlasY;

        TileOffset(int atlasX, int atlasY) {
            this.atlasX = atlasX;
            this.atlasY = atlasY;
        }
    }

    /** Tile ids are stored as signed bytes, so 128 ids at most. */
    public static final int tileIdCount = 128;
    /** Frames per tile: the alternate layout has 16 shapes of 3 variants (TileSet.altSingle + 2 = 47 the last), 9 to a row. */
    public static final int tileFrameCount = 48;
    /** A frame is 8x8 pixels in a 10x10 cell; a tile's block is 9x6 cells. */
    public static final int tileCell = 10, tileBlockWidth = 90, tileBlockHeight = 60, tileBlocksPerRow = 16;

    // menu (ConnectScreen): parallax layers drawn 1280 wide, the sky 2000 wide
    public Texture skyTexture, cloudTexture, hillTexture, nearTexture, midTexture, farTexture;
    public TextureRegion playRegion, hostRegion, connectRegion, fieldRegion, selectionRegion, cursorRegion;
    /** Chat input background. */
    public TextureRegion backgroundRegion;
    // menu under the SplashScreen names
    public TextureRegion playButton;
    public Texture background, clouds, sky, trees, hills, ground;

    // loading screen
    public Texture loadingBar, loadingBackground;
    public Texture loadingFrame0, loadingFrame1, loadingFrame2, loadingFrame3, loadingFrame4, loadingFrame5, loadingFrame6;
    public TextureRegion loadingTitle, loadingOverlay;

    // autosave spinner: the outer ring stands still, the inner ring turns
    public Texture outerRingTexture, innerRingTexture;
    /** LoadingAnimation's names, which are swapped: innerRing is the still ring. */
    public Texture innerRing, outerRing;

    // HUD
    public TextureRegion healthBarFrame, healthBarBackground, healthBarTrail, healthBarFill;
    public TextureRegion cursorRing;
    /** White, tinted by the caller. */
    public TextureRegion blank, blankRegion;
    public Texture hitboxTexture;

    // in-game parallax background
    public TextureRegion nightSkyRegion, daySkyRegion, hillRegion, treeRegion, cloudRegion, groundRegion;
    // the same layers under TextureSet's names
    public TextureRegion handTexture, hookTexture, headTexture, armTexture, bodyTexture, hipTexture, footTexture;

    // tiles
    /** The tile atlas, drawn in 4x4 quarters when neighbouring lights differ. */
    public Texture quarterTiles;
    public TileOffset[] tileAtlasOffsets;
    /** [tile id][frame]; tiles is the same array. */
    public TextureRegion[][] tileRegions, tiles;
    /** Frame 0 of each tile, for break chips. */
    public TextureRegion[] blockTextures;
    // outlines around a tile; the letters name the sides (Left, Right, Up, Down) they reach over
    public TextureRegion edgeAll, edgeLRU, edgeLRD, edgeLR, edgeLUD, edgeLU, edgeLD, edgeL;
    public TextureRegion edgeRUD, edgeRU, edgeRD, edgeR, edgeUD, edgeU, edgeD;
    public TextureRegion[] grassSprites;
    /** Seams between tile materials, by Tile.score. */
    public TextureRegion[] verticalEdges, horizontalEdges;

    // dropped-item icons: 32 columns by 2 rows each (ids below 1000 and from 1000)
    public Texture tileSheet, itemSheet;

    // trees: trunk (4 frames), left leaves (4), right leaves (4), crown (1)
    public TextureRegion firstSheet, secondSheet, thirdSheet, fourthSheet;
    public TextureRegion sheetA, sheetB, sheetC, sheetD;

    // player parts, 26x26 frames drawn at 52x52
    public TextureRegion[] hatTextures, legTextures, waistTextures, armTextures;
    public TextureRegion[][] bodyFrames, headTextures;
    // worn and held items, by the item's index fields
    public TextureRegion[] hatOverlays, weaponTextures, toolTextures;
    public TextureRegion[][] backItemFrames;

    // wolf form
    public TextureRegion[] chaserFrames;

    public TextureRegion orbTexture;

    // item defaults (hook head and rope)
    public TextureRegion defaultIconRegion, defaultIcon;
    public Texture defaultIconTexture, defaultTexture;

    public Assets() {
        skyTexture = load("gfx/menu/sky.png");
        cloudTexture = load("gfx/menu/clouds.png");
        hillTexture = load("gfx/menu/hills.png");
        nearTexture = load("gfx/menu/near.png");
        midTexture = load("gfx/menu/mid.png");
        farTexture = load("gfx/menu/far.png");
        playRegion = region("gfx/menu/play.png");
        hostRegion = region("gfx/menu/host.png");
        connectRegion = region("gfx/menu/connect.png");
        fieldRegion = region("gfx/menu/field.png");
        selectionRegion = region("gfx/ui/selection.png");
        cursorRegion = region("gfx/ui/cursor.png");
        backgroundRegion = region("gfx/ui/chat.png");
        playButton = playRegion;
        background = skyTexture;
        clouds = cloudTexture;
        sky = hillTexture;
        trees = nearTexture;
        hills = midTexture;
        ground = farTexture;

        loadingBar = load("gfx/loading/bar.png");
        loadingBackground = load("gfx/loading/background.png");
        loadingFrame0 = load("gfx/loading/frame0.png");
        loadingFrame1 = load("gfx/loading/frame1.png");
        loadingFrame2 = load("gfx/loading/frame2.png");
        loadingFrame3 = load("gfx/loading/frame3.png");
        loadingFrame4 = load("gfx/loading/frame4.png");
        loadingFrame5 = load("gfx/loading/frame5.png");
        loadingFrame6 = load("gfx/loading/frame6.png");
        loadingTitle = region("gfx/loading/title.png");
        loadingOverlay = region("gfx/loading/overlay.png");

        outerRingTexture = load("gfx/hud/ring_outer.png");
        innerRingTexture = load("gfx/hud/ring_inner.png");
        innerRing = outerRingTexture;
        outerRing = innerRingTexture;

        healthBarFrame = region("gfx/hud/health_frame.png");
        healthBarBackground = region("gfx/hud/health_background.png");
        healthBarTrail = region("gfx/hud/health_trail.png");
        healthBarFill = region("gfx/hud/health_fill.png");
        cursorRing = region("gfx/hud/cursor_ring.png");
        hitboxTexture = load("gfx/hud/blank.png");
        blank = new TextureRegion(hitboxTexture);
        blankRegion = blank;

        nightSkyRegion = region("gfx/background/night_sky.png");
        daySkyRegion = region("gfx/background/day_sky.png");
        hillRegion = region("gfx/background/hills.png");
        treeRegion = region("gfx/background/trees.png");
        cloudRegion = region("gfx/background/clouds.png");
        groundRegion = region("gfx/background/ground.png");
        handTexture = cloudRegion;
        hookTexture = daySkyRegion;
        headTexture = nightSkyRegion;
        armTexture = hillRegion;
        bodyTexture = treeRegion;
        hipTexture = groundRegion;
        footTexture = groundRegion;

        loadTiles();

        Texture edges = load("gfx/tiles/edges.png");
        // One row, 4 px of margin per outlined side: 8 + 4 + 4 px wide with both L and R.
        edgeAll = new TextureRegion(edges, 0, 0, 16, 16);
        edgeLRU = new TextureRegion(edges, 16, 0, 16, 12);
        edgeLRD = new TextureRegion(edges, 32, 0, 16, 12);
        edgeLR = new TextureRegion(edges, 48, 0, 16, 8);
        edgeLUD = new TextureRegion(edges, 64, 0, 12, 16);
        edgeLU = new TextureRegion(edges, 76, 0, 12, 12);
        edgeLD = new TextureRegion(edges, 88, 0, 12, 12);
        edgeL = new TextureRegion(edges, 100, 0, 12, 8);
        edgeRUD = new TextureRegion(edges, 112, 0, 12, 16);
        edgeRU = new TextureRegion(edges, 124, 0, 12, 12);
        edgeRD = new TextureRegion(edges, 136, 0, 12, 12);
        edgeR = new TextureRegion(edges, 148, 0, 12, 8);
        edgeUD = new TextureRegion(edges, 160, 0, 8, 16);
        edgeU = new TextureRegion(edges, 168, 0, 8, 12);
        edgeD = new TextureRegion(edges, 176, 0, 8, 12);
        grassSprites = row("gfx/tiles/grass.png", 8, 16);
        verticalEdges = row("gfx/tiles/seams_vertical.png", 2, 8);
        horizontalEdges = row("gfx/tiles/seams_horizontal.png", 8, 2);

        tileSheet = load("gfx/items/tile_icons.png");
        itemSheet = load("gfx/items/item_icons.png");

        firstSheet = region("gfx/trees/trunk.png");
        secondSheet = region("gfx/trees/leaves_left.png");
        thirdSheet = region("gfx/trees/leaves_right.png");
        fourthSheet = region("gfx/trees/crown.png");
        sheetA = firstSheet;
        sheetB = secondSheet;
        sheetC = thirdSheet;
        sheetD = fourthSheet;

        hatTextures = row("gfx/player/hats.png", 26, 26);
        legTextures = row("gfx/player/legs.png", 26, 26);
        waistTextures = row("gfx/player/waists.png", 26, 26);
        armTextures = row("gfx/player/arms.png", 26, 26);
        bodyFrames = grid("gfx/player/bodies.png", 26, 26);
        headTextures = grid("gfx/player/heads.png", 26, 26);
        hatOverlays = row("gfx/items/hat_overlays.png", 26, 26);
        weaponTextures = row("gfx/items/weapons.png", 26, 26);
        toolTextures = row("gfx/items/tools.png", 26, 26);
        backItemFrames = grid("gfx/items/back_items.png", 26, 26);

        chaserFrames = row("gfx/mobs/chaser.png", 40, 20);

        orbTexture = region("gfx/orb.png");

        defaultIconTexture = load("gfx/items/default_icon.png");
        defaultIconRegion = new TextureRegion(defaultIconTexture);
        defaultIcon = defaultIconRegion;
        defaultTexture = defaultIconTexture;
    }

    /**
     * Cuts the tile atlas. Tile id i owns the block at column i % 16, row i / 16. A tile with the
     * alternate layout (Tile.consumed) has 48 frames, 9 to a row; the others have 10 frames,
     * 3 to a row, and frame k of them is frame k % 10 (the tens digit of their meta is a rotation).
     */
    private void loadTiles() {
        quarterTiles = load("gfx/tiles/tiles.png");
        tileAtlasOffsets = new TileOffset[tileIdCount];
        tileRegions = new TextureRegion[tileIdCount][tileFrameCount];
        blockTextures = new TextureRegion[tileIdCount];
        for (int id = 0; id < tileIdCount; id++) {
            TileOffset offset = new TileOffset((id % tileBlocksPerRow) * tileBlockWidth, (id / tileBlocksPerRow) * tileBlockHeight);
            tileAtlasOffsets[id] = offset;
            boolean alternate = TileSet.instance.tiles.length > id && TileSet.instance.tiles[id] != null && TileSet.instance.tiles[id].consumed;
            for (int k = 0; k < tileFrameCount; k++) {
                int column = alternate ? k % 9 : (k % 10) % 3;
                int row = alternate ? k / 9 : (k % 10) / 3;
                tileRegions[id][k] = new TextureRegion(quarterTiles, offset.atlasX + column * tileCell, offset.atlasY + row * tileCell, 8, 8);
            }
            blockTextures[id] = tileRegions[id][0];
        }
        tiles = tileRegions;
    }

    static Texture load(String name) {
        return new Texture(Gdx.files.internal(name));
    }

    static TextureRegion region(String name) {
        return new TextureRegion(load(name));
    }

    /** Frames of a sheet, left to right then top to bottom, in one array. */
    static TextureRegion[] row(String name, int width, int height) {
        TextureRegion[][] cells = grid(name, width, height);
        TextureRegion[] frames = new TextureRegion[cells.length * cells[0].length];
        for (int y = 0; y < cells.length; y++) {
            System.arraycopy(cells[y], 0, frames, y * cells[0].length, cells[0].length);
        }
        return frames;
    }

    /** [row][column] frames of a sheet. */
    static TextureRegion[][] grid(String name, int width, int height) {
        return TextureRegion.split(load(name), width, height);
    }
}
