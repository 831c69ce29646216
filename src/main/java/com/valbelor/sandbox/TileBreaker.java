package com.valbelor.sandbox;

/**
 * The name Projectile breaks tiles by: BlockPlacer.removeBlock.
 */
final class TileBreaker {
	static TileBreaker instance = new TileBreaker();

	final void breakTile(int x, int y, MapRenderer map) {
		BlockPlacer.instance.removeBlock(x, y, map);
	}
}
