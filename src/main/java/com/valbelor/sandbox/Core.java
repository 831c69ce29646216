package com.valbelor.sandbox;

/**
 * Second holder of the world (Game2.worldState) and of its save-chunk counts, assigned by the
 * Game2 constructor.
 */
public final class Core {
	public static Game2 worldState;
	public static int chunkCols;
	public static int chunkRows;
}
